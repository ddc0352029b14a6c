/*
 * Exercises the comment wall (FriendComment), reached from cell 3 of the main screen's interact
 * grid. The test pages through the hot comments and agrees with the top one. It opens the estate
 * that comment is about and replies to it, then checks the 我的评论 and 好友评论 tabs. It ends by tapping
 * a tab with no network. rows() keeps reading the list until its comment items pass a test, and
 * returns their views. Server state for the friend tab is arranged through newhouseAPI and by
 * adding a row straight to the stub's friends table.
 */
package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import cn.com.selberel.efangtong.json.CommentList;
import cn.com.selberel.efangtong.util.newhouseAPI;

/** The comment wall and the rules of system/comment_list and user/agree. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentJobsTest {

	/** The wall's rows once they pass the test. */
	private static List<View> rows(FriendComment wall, Predicate<List<View>> test) {
		ListView list = (ListView) wall.findViewById(R.id.listviewfriend);
		List<View> out = new ArrayList<View>();
		App.until(() -> {
			out.clear();
			ListAdapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				// The adapter can hold items other than comments; only Comment_List items are
				// turned into views.
				if (a.getItem(i) instanceof CommentList.Comment_List) {
					out.add(a.getView(i, null, list));
				}
			}
			return test.test(out);
		});
		return out;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		App.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String html(View row) {
		// A reply's floors are rendered as HTML in the row's WebView, and this returns the last
		// data loaded into it.
		return shadowOf((WebView) row.findViewById(R.id.commentfloor)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theWallListsAgreesRepliesAndOpensWhatACommentIsAbout() throws Exception {
		String me = App.login("cmt_a", "pw1");
		NewHouse main = App.start(NewHouse.class, null);
		main.findViewById(R.id.main_ineract).performClick();
		GridView grid = (GridView) main.findViewById(R.id.gvmodel);
		grid.getAdapter().getView(3, null, grid).performClick();
		FriendComment wall = App.next(main, FriendComment.class);

		// The first page holds ten comments.
		List<View> hot = rows(wall, r -> r.size() == 10);
		Button more = (Button) wall.findViewById(R.id.loadmore);
		assertEquals("点击加载更多", more.getText().toString());
		// Keeps loading until the button hides. After each click it waits until the button is gone
		// or shows its idle label again.
		while (more.getVisibility() == View.VISIBLE) {
			more.performClick();
			App.until(() -> more.getVisibility() != View.VISIBLE || more.getText().toString().equals("点击加载更多"));
		}
		View top = hot.get(0);
		assertEquals("楼盘  翠湖花园", text(top, R.id.type));
		// Strips everything but digits, so "支持(3)" gives 3.
		int agree = Integer.parseInt(text(top, R.id.support).replaceAll("\\D", ""));
		top.findViewById(R.id.support).performClick();
		toast("支持成功");
		assertEquals("支持(" + (agree + 1) + ")", text(top, R.id.support));
		// the vote reloads every page shown, so there is still no more to load
		App.until(() -> App.workersEnded(FriendComment.class));
		assertEquals(View.GONE, more.getVisibility());

		top.findViewById(R.id.type).performClick();
		Intent opened = shadowOf(wall).getNextStartedActivity();
		assertEquals(NewHouseDetail.class.getName(), opened.getComponent().getClassName());
		// The top comment is about estate 1.
		assertEquals(1, opened.getIntExtra("newhouseId", 0));

		top.findViewById(R.id.repley).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.ok).performClick();
		toast("请填写评论内容");
		((EditText) add.findViewById(R.id.content)).setText("我也去看过了");
		add.findViewById(R.id.ok).performClick();
		toast("评论发表成功");
		// the wall reloads under its loading dialog: the next tab is tapped once that is gone
		App.until(() -> !ShadowDialog.getLatestDialog().isShowing());

		wall.findViewById(R.id.wodepinglun).performClick();
		List<View> mine = rows(wall, r -> r.size() == 1);
		assertEquals("cmt_a", text(mine.get(0), R.id.who));
		assertEquals("楼盘  翠湖花园", text(mine.get(0), R.id.type));
		String floor = html(mine.get(0));
		// The reply's HTML first quotes the first floor, then ends with the new text.
		assertTrue(floor, floor.contains("1楼<br/>交通很方便") && floor.endsWith("我也去看过了</body></html>"));

		String friend = App.login("cmt_b", "pw2");
		// Makes cmt_b a friend of cmt_a directly in the server's table, with uid as cmt_a and fid
		// as cmt_b.
		App.server().table("friends").add(App.server().gson.toJsonTree(
				java.util.Map.of("uid", Integer.parseInt(me), "fid", Integer.parseInt(friend))));
		String token = wall.getSharedPreferences("userinfo", 0).getString("accesstoken", "");
		// Logging in as cmt_b stored cmt_b's token, so the comment is posted as cmt_b. A code of 0
		// means accepted.
		assertEquals(0, newhouseAPI.sendComment(1, null, "活动很值得参加", null, null, Integer.parseInt(friend), 8,
				3, token).getCode());
		// Logs cmt_a in again, so the friend tab loads with cmt_a's token.
		App.login("cmt_a", "pw1");
		wall.findViewById(R.id.haoyoupinglun).performClick();
		rows(wall, r -> r.size() == 1 && text(r.get(0), R.id.who).equals("cmt_b")).get(0).findViewById(R.id.type).performClick();
		opened = shadowOf(wall).getNextStartedActivity();
		assertEquals(NewHouseActivityDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("activityId", 0));

		// without a network a tab leaves no loading dialog up
		ConnectivityManager net = (ConnectivityManager) wall.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// A null active network makes the screen see no connection. It is restored right after the
		// click.
		shadowOf(net).setActiveNetworkInfo(null);
		wall.findViewById(R.id.wodepinglun).performClick();
		shadowOf(net).setActiveNetworkInfo(online);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

}
