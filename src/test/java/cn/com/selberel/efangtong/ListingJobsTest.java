/*
 * Checks the second-hand and rental screens under Robolectric: lists are reached through the main
 * screen's grid, read into their titles plus the footer's state, paged with the load-more footer,
 * reloaded by a pull gesture and searched through forms of spinners. Detail tests log in two
 * accounts, then check calls, pictures, maps, error reports and recommendations, reading the posts
 * table through App.server(). The fixed screen qualifiers give every test the same layout size.
 * Offline cases clear the active network and put it back afterwards.
 */
package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Second-hand and rental listings, run from the main screen's 信息 tab against stubs/api. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListingJobsTest {
	/** NewHouse → 信息 → the grid cell of the icon → the list screen. */
	private static <T extends Activity> T fromMain(String icon, Class<T> screen) throws Exception {
		// App.server() first, then the main screen's main_info tab brings up the grid of icons.
		App.server();
		NewHouse main = App.start(NewHouse.class, null);
		main.findViewById(R.id.main_info).performClick();
		GridView grid = (GridView) main.findViewById(R.id.gvmodel);
		// The cell is built by the grid's adapter and clicked directly: position 3 for 二手房,
		// position 4 for any other icon name.
		grid.getAdapter().getView(icon.equals("二手房") ? 3 : 4, null, grid).performClick();
		return App.next(main, screen);
	}

	/** The rows' titles once the footer no longer says 加载中; the footer's text last. */
	private static List<String> rows(ListView list) {
		Button more = (Button) list.findViewById(R.id.loadmore);
		// The first wait needs more than two entries, or 暂无数据 when nothing matched; the second
		// waits until the footer is hidden or no longer says 加载中....
		App.until(() -> list.getAdapter().getCount() > 2 || more.getText().toString().equals("暂无数据"));
		App.until(() -> more.getVisibility() != View.VISIBLE || !more.getText().toString().equals("加载中..."));
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// Only rows with a title view count, so head and footer entries add no title.
			if (row.findViewById(R.id.title) != null) {
				out.add(((TextView) row.findViewById(R.id.title)).getText().toString());
			}
		}
		// The footer's text, or "-" when it is hidden; a first page of ten titles thus reads as 11
		// entries.
		out.add(more.getVisibility() == View.VISIBLE ? more.getText().toString() : "-");
		return out;
	}

	/** A finger pulling the list down from its top (touch mode, as on a device: the list keeps its head), until the head folds again. */
	private static void pull(ListView list) {
		// Touch mode is switched on by hand and the list scrolled to its top, so the drag starts
		// at the head.
		list.getViewRootImpl().touchModeChanged(true);
		list.setSelection(0);
		App.until(() -> true);
		long t = SystemClock.uptimeMillis();
		// Down at y 0, a move to y 600 after 50 ms and an up at 100 ms: a drag long enough to open
		// the head.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		// The head is the first child of position 0's view; the wait ends when its height is back
		// to 0.
		View head = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		App.until(() -> head.getLayoutParams().height == 0);
	}

	@Test
	public void secondHandListPagesRefreshesAndListsAnEstate() throws Exception {
		SecondHouse screen = fromMain("二手房", SecondHouse.class);
		ListView list = (ListView) screen.findViewById(R.id.listviewsecondhouse);
		List<String> shown = rows(list);
		// Ten titles and the footer's text.
		assertEquals(11, shown.size());
		assertEquals("[个人]翠湖花园二室一厅68平出售", shown.get(0));
		assertEquals("点击加载更多", shown.get(10));
		list.findViewById(R.id.loadmore).performClick();
		// After the second page, index 12 is the last title and the footer is hidden, so "-" comes
		// at index 13.
		App.until(() -> list.getAdapter().getCount() > 12);
		shown = rows(list);
		assertEquals("[中介]枫林广场二室一厅75平出售", shown.get(12));
		assertEquals("-", shown.get(13));
		pull(list);
		// The pull reloads the first page only, back to 11 entries.
		App.until(() -> rows(list).size() == 11);

		// 翠湖花园's detail: its count of listings, a click opens them
		NewHouseDetail house = App.start(NewHouseDetail.class, new Intent().putExtra("newhouseId", 1));
		// The detail's secondhouse view shows the estate's count, 2个, once loaded.
		App.until(() -> house.findViewById(R.id.secondhouse) != null
				&& ((TextView) house.findViewById(R.id.secondhouse)).getText().toString().equals("2个"));
		house.findViewById(R.id.secondhouse).performClick();
		SecondHouse estate = App.next(house, SecondHouse.class);
		ListView listings = (ListView) estate.findViewById(R.id.listviewsecondhouse);
		List<String> of = rows(listings);
		// Two listings plus the footer entry.
		assertEquals(3, of.size());
		// pulled, it reloads the estate's listings
		pull(listings);
		// The pull must give back exactly the same rows.
		assertEquals(of, rows(listings));
	}

	/** Picks the keyword and the spinners' positions on a search form, searches; the results' list. */
	private static ListView search(Activity form, String keyword, int rooms, int price, int size, int district,
			int source, Class<? extends Activity> results, int list) {
		((EditText) form.findViewById(R.id.guanjianci)).setText(keyword);
		// ids and at are parallel: rooms, price, size, district and source go to huxing, jiage,
		// mianji, quyu and laiyuan in that order.
		int[] ids = { R.id.huxing, R.id.jiage, R.id.mianji, R.id.quyu, R.id.laiyuan };
		int[] at = { rooms, price, size, district, source };
		for (int i = 0; i < ids.length; i++) {
			((Spinner) form.findViewById(ids[i])).setSelection(at[i]);
		}
		form.findViewById(R.id.btnsearch).performClick();
		// The results screen is the one the form started; its list is found by the given id.
		return (ListView) App.next(form, results).findViewById(list);
	}

	@Test
	public void secondHandSearchShowsOnlyMatches() throws Exception {
		SecondHouse all = fromMain("二手房", SecondHouse.class);
		all.findViewById(R.id.search).performClick();
		// 三室, 100-150万, any size, 包河区, 中介
		ListView found = search(App.next(all, SecondHouseSearch.class), "", 3, 4, 0, 2, 2, SecondHouse.class,
				R.id.listviewsecondhouse);
		// One title and a hidden footer.
		assertEquals("[[中介]锦绣公馆三室二厅110平出售, -]", rows(found).toString());
		// Position 1 opens the one match, with secondhouseId 4.
		found.performItemClick(null, 1, 0);
		Intent open = shadowOf((Activity) found.getContext()).getNextStartedActivity();
		assertEquals(SecondHouseDetail.class.getName() + " 4", open.getComponent().getClassName() + " "
				+ open.getIntExtra("secondhouseId", 0));
		all.findViewById(R.id.search).performClick();
		// A keyword with no match and every spinner at 0: no titles, only 暂无数据.
		assertEquals("[暂无数据]", rows(search(App.next(all, SecondHouseSearch.class), "没有这个", 0, 0, 0, 0, 0,
				SecondHouse.class, R.id.listviewsecondhouse)).toString());
	}

	@Test
	public void secondHandDetailDialsShowsPicturesReportsAndRecommends() throws Exception {
		// lst_a2 logs in only to give friend its value; lst_a, logged in last, is the account
		// acting.
		String friend = App.login("lst_a2", "pw1");
		App.login("lst_a", "pw1");
		SecondHouseDetail detail = App.start(SecondHouseDetail.class, new Intent().putExtra("secondhouseId", 4));
		App.until(() -> detail.findViewById(R.id.jiage) != null);
		assertEquals("价格：128万元", ((TextView) detail.findViewById(R.id.jiage)).getText().toString());

		detail.findViewById(R.id.callphone).performClick();
		AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要拨打0551-60041004吗？", shadowOf(call).getMessage().toString());
		// Confirming starts a tel: intent with the number from the message.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.until(() -> true);
		assertEquals("tel:0551-60041004", shadowOf(detail).getNextStartedActivity().getData().toString());

		detail.findViewById(R.id.tupian).performClick();
		GridView pictures = (GridView) detail.findViewById(R.id.gridViewimage);
		assertEquals(2, pictures.getAdapter().getCount());
		// The second thumbnail's own view is passed to the click; the full-size gallery and its
		// page view then show.
		pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.gallery).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pageView).getVisibility());

		report(detail, "价格不实");
		JsonObject post = last("posts");
		// The report is read back as the last row of posts: type 9, pid 4 for this listing.
		assertEquals("9 4 价格不实", post.get("type") + " " + post.get("pid") + " " + post.get("text").getAsString());

		recommend(detail, friend);
	}

	private static void report(Activity detail, String text) {
		detail.findViewById(R.id.btnerror).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.errorcontent)).setText(text);
		d.findViewById(R.id.ok).performClick();
		// Waits on the success toast, so the post exists when the caller reads it.
		App.until(() -> "举报发表成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The friend picker's answer as it gives it (result 2, the ids with a trailing "|"). */
	private static void recommend(Activity detail, String friend) {
		// The toast text before the tap is kept, so the wait ends only when a different toast text
		// appears.
		String before = ShadowToast.getTextOfLatestToast();
		detail.findViewById(R.id.recomment).performClick();
		// The picker is started for a result, so it is read from the for-result queue.
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(SelectFriendList.class.getName(), pick.getComponent().getClassName());
		shadowOf(detail).receiveResult(pick, 2, new Intent().putExtra("uId", friend + "|"));
		App.until(() -> !java.util.Objects.equals(before, ShadowToast.getTextOfLatestToast()));
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
	}

	private static JsonObject last(String table) throws Exception {
		// Reads the table twice: once for its size and once for its last row.
		return App.server().table(table).get(App.server().table(table).size() - 1).getAsJsonObject();
	}

	@Test
	public void rentalListAndSearch() throws Exception {
		RentHouse all = fromMain("租房", RentHouse.class);
		ListView list = (ListView) all.findViewById(R.id.listviewrenthouse);
		// Index 10 is the footer, after ten titles.
		assertEquals("点击加载更多", rows(list).get(10));
		// load more without a network takes its step back, so the next one asks for page 2
		ConnectivityManager net = (ConnectivityManager) all.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		// Offline, the tap fails at once and the footer returns to its idle text without a wait.
		list.findViewById(R.id.loadmore).performClick();
		assertEquals("点击加载更多", ((Button) list.findViewById(R.id.loadmore)).getText().toString());
		shadowOf(net).setActiveNetworkInfo(online);
		list.findViewById(R.id.loadmore).performClick();
		App.until(() -> list.getAdapter().getCount() > 12);
		// Twelve titles and the footer's entry.
		assertEquals(13, rows(list).size());
		all.findViewById(R.id.search).performClick();
		// 书香, 二室, 1000-1500元, 50-70平方米, any district, 中介
		ListView found = search(App.next(all, RentHouseSearch.class), "书香", 2, 3, 2, 0, 2, RentHouse.class,
				R.id.listviewrenthouse);
		assertEquals("[[中介]书香大厦二室一厅58平出租, -]", rows(found).toString());
		found.performItemClick(null, 1, 0);
		Intent open = shadowOf((Activity) found.getContext()).getNextStartedActivity();
		// The one match opens renthouseId 9.
		assertEquals(9, open.getIntExtra("renthouseId", 0));
	}

	@Test
	public void rentalDetailShowsMapReportsAndRecommends() throws Exception {
		String friend = App.login("lst_b2", "pw1");
		App.login("lst_b", "pw1");
		RentHouseDetail detail = App.start(RentHouseDetail.class, new Intent().putExtra("renthouseId", 2));
		App.until(() -> detail.findViewById(R.id.jiage) != null);
		assertEquals("价格：1600元/月", ((TextView) detail.findViewById(R.id.jiage)).getText().toString());
		detail.findViewById(R.id.tupian).performClick();
		assertEquals(2, ((GridView) detail.findViewById(R.id.gridViewimage)).getAdapter().getCount());
		// gaikuang is tapped first, then dizhi starts ShowMapActivity with the listing's map
		// extra.
		detail.findViewById(R.id.gaikuang).performClick();
		detail.findViewById(R.id.dizhi).performClick();
		assertEquals("117.2730|31.8620", App.next(detail, ShowMapActivity.class).getIntent().getStringExtra("map"));
		report(detail, "已出租");
		// Type 9 again, pid 2 for this rental.
		assertEquals("9 2", last("posts").get("type") + " " + last("posts").get("pid"));
		recommend(detail, friend);
	}

	@Test
	public void aListingThatIsGoneSaysSoAndCloses() throws Exception {
		App.server();
		// For id 999 the load ends in an alert, and its positive button must finish the screen.
		SecondHouseDetail detail = App.start(SecondHouseDetail.class, new Intent().putExtra("secondhouseId", 999));
		App.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.until(() -> true);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aListingOpenedOfflineLetsItsTabsAndCallBe() throws Exception {
		App.server();
		ConnectivityManager net = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		// The finally block puts the network back even if a check fails.
		try {
			Activity rent = App.start(RentHouseDetail.class, new Intent().putExtra("renthouseId", 2));
			Activity second = App.start(SecondHouseDetail.class, new Intent().putExtra("secondhouseId", 4));
			for (Activity detail : new Activity[] { rent, second }) {
				// Each screen opened offline has its tabs and call button tapped in turn.
				for (int id : new int[] { R.id.tupian, R.id.xiangqing, R.id.gaikuang, R.id.callphone }) {
					detail.findViewById(id).performClick();
				}
				// No dialog may have appeared at all, and neither screen may be finishing.
				assertTrue(!detail.isFinishing() && ShadowDialog.getLatestDialog() == null);
			}
		} finally {
			shadowOf(net).setActiveNetworkInfo(online);
		}
	}
}
