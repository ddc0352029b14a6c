/*
 * Drives the new-house screens end to end under Robolectric: each test starts a screen through
 * App, waits with App.until for its background loads to fill the views, then clicks, types or
 * swipes and checks what the screen shows, what it starts and which rows App.server() holds
 * afterwards. Failure paths come from setting the http.proxyPort system property to 1 or clearing
 * the active network, and each such test calls App.server() or restores the network before the
 * steps meant to succeed. The static helpers at the end turn adapters and TextViews into plain
 * strings so assertions can compare text.
 */
package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.json.CommentList;
import cn.com.selberel.efangtong.json.SaleInfo;
import cn.com.selberel.efangtong.json.SearchHouse;
import cn.com.selberel.efangtong.util.newhouseAPI;

/** New houses — list, search, detail, photos, sale information — against stubs/api. */
@RunWith(RobolectricTestRunner.class)
public class HouseJobsTest {

	@Test
	public void theListPagesRefreshesAndOpensAHouse() throws Exception {
		App.server();
		// An empty Intent opens the unfiltered list.
		NewHouseList list = App.start(NewHouseList.class, new Intent());
		ListView view = (ListView) list.findViewById(R.id.listViewloupan);
		// The adapter is set before the first page arrives, so the wait also needs ten houses; the
		// later counts of 20 and 23 show pages of ten, with three houses on the third.
		App.until(() -> view.getAdapter() != null && names(view).size() == 10);
		// newest first
		assertEquals("新城广场", names(view).get(0));
		// Renames house 14 in the server's data only, so the new name can appear just after a
		// reload; the finally block restores the old name even if the wait fails.
		JsonObject newest = App.server().find("houses", "id", "14");
		newest.addProperty("name", "新城广场二期");
		try {
			long t = SystemClock.uptimeMillis();
			// A drag from y 10 to y 900 at the list's top is the pull that reloads the first page.
			view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 900, 0));
			view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
			App.until(() -> names(view).get(0).equals("新城广场二期"));
		} finally {
			newest.addProperty("name", "新城广场");
		}
		Button more = (Button) list.findViewById(R.id.loadmore);
		// a load more that fails leaves the button to ask for the same page again
		System.setProperty("http.proxyPort", "1");
		more.performClick();
		App.until(() -> more.getText().toString().equals("点击加载更多"));
		// App.server() is called before the retry, and the retry asks for the same page, not the
		// next: 10 plus 10 makes 20.
		App.server();
		more.performClick();
		App.until(() -> names(view).size() == 20);
		// The third page brings only three houses (23), and the button is then hidden.
		more.performClick();
		App.until(() -> names(view).size() == 23);
		assertEquals(View.GONE, more.getVisibility());
		// The chakanpanihang button reloads the list in another order, with 春晓山庄 first.
		list.findViewById(R.id.chakanpanihang).performClick();
		App.until(() -> names(view).get(0).equals("春晓山庄"));

		// Position 3 opens the house at names() index 2: the adapter holds one non-house entry
		// ahead of the houses, which names() skips.
		view.performItemClick(null, 3, 0);
		NewHouseDetail detail = App.next(list, NewHouseDetail.class);
		// text() returns null while the housename view is absent, so this polls until the detail
		// shows it.
		App.until(() -> text(detail, R.id.housename) != null);
		assertEquals(names(view).get(2), text(detail, R.id.housename));
	}

	@Test
	public void theSearchSendsEveryChoiceAndListsTheMatches() throws Exception {
		App.server();
		NewHouseSearch search = App.start(NewHouseSearch.class, null);
		// An always-true condition, just to let App.until run once before the form is filled.
		App.until(() -> true);
		((EditText) search.findViewById(R.id.guanjianci)).setText("翠湖");
		// 蜀山区, 住宅, 4000-6000元, 二室, 50-70平方米: house 1 of 合肥 only
		int[][] choices = { { R.id.quyu, 1 }, { R.id.leixing, 1 }, { R.id.jiage, 2 }, { R.id.huxing, 2 },
				{ R.id.mianji, 2 } };
		// Each pair is a spinner id and the position chosen in it.
		for (int[] c : choices) {
			((Spinner) search.findViewById(c[0])).setSelection(c[1]);
		}
		search.findViewById(R.id.ok).performClick();
		NewHouseList list = App.next(search, NewHouseList.class);
		ListView view = (ListView) list.findViewById(R.id.listViewloupan);
		App.until(() -> view.getAdapter() != null);
		assertEquals("[翠湖花园]", names(view).toString());
		assertEquals("共有1条符合条件的新房", text(list, R.id.searchcondition));

		// A fresh form left at its defaults matches all 23 houses, the same total the list paged
		// through above.
		NewHouseSearch all = App.start(NewHouseSearch.class, null);
		App.until(() -> true);
		all.findViewById(R.id.ok).performClick();
		NewHouseList every = App.next(all, NewHouseList.class);
		App.until(() -> "共有23条符合条件的新房".equals(text(every, R.id.searchcondition)));

		// a user in 芜湖 searches that city's houses
		RuntimeEnvironment.getApplication().getSharedPreferences("selectposition", 0).edit().putInt("cityid", 3402)
				.commit();
		// Started after cityid is set to 3402, this form finds only 梧桐花园 for 花园, while the first
		// search found 翠湖花园 of 合肥.
		NewHouseSearch wuhu = App.start(NewHouseSearch.class, null);
		App.until(() -> true);
		((EditText) wuhu.findViewById(R.id.guanjianci)).setText("花园");
		wuhu.findViewById(R.id.ok).performClick();
		ListView found = (ListView) App.next(wuhu, NewHouseList.class).findViewById(R.id.listViewloupan);
		App.until(() -> found.getAdapter() != null);
		assertEquals("[梧桐花园]", names(found).toString());
	}

	@Test
	public void theDetailShowsItsPanesAndOpensItsScreens() throws Exception {
		App.server();
		// detail() returns once the house name shows, so the panes below read loaded data.
		NewHouseDetail d = detail(1);
		assertEquals("住宅  尾盘", text(d, R.id.saletype));
		assertEquals("翠湖花园12号楼加推22套，均价4820元/平方米", text(d, R.id.partinfo));
		// Each opens() taps one view and checks only which screen it started, not that screen's
		// content.
		opens(d, R.id.gengduo, NewHouseSaleInfo.class);
		opens(d, R.id.addresstext, ShowMapActivity.class);
		opens(d, R.id.buynumber, FriendsSearch.class);
		opens(d, R.id.secondhouse, SecondHouse.class);
		// logged out: following asks to log in first
		d.findViewById(R.id.attention).performClick();
		assertEquals(d.getString(R.string.loginmessage),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		d.findViewById(R.id.jianjie).performClick();
		// Each tab loads its pane separately, so every tap is followed by its own wait.
		App.until(() -> text(d, R.id.textView1).startsWith("翠湖花园位于蜀山区"));
		d.findViewById(R.id.jiaotong).performClick();
		App.until(() -> "站点：黄山路站".equals(text(d, R.id.traffic_location)));
		assertTrue(text(d, R.id.traffic).contains("11路"));
		d.findViewById(R.id.xiangce).performClick();
		AdapterView<?> albums = (AdapterView<?>) d.findViewById(R.id.pic_gridview);
		App.until(() -> albums.getAdapter() != null);
		assertEquals(3, albums.getAdapter().getCount());
		// Tapping the third album starts a screen whose pictype extra is 5.
		albums.performItemClick(null, 2, 0);
		assertEquals(5, shadowOf(d).getNextStartedActivity().getExtras().getInt("pictype"));

		// questions (ask/list) and news (news/search) of the house open their screens
		d.findViewById(R.id.zixuning).performClick();
		// Only the class of the screen started by the first row is checked, here and for the news
		// tab below.
		ListView asks = (ListView) d.findViewById(R.id.listview);
		App.until(() -> asks.getAdapter() != null && asks.getAdapter().getCount() > 1);
		asks.performItemClick(null, 0, 0);
		assertEquals(ConsultDetail.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.findViewById(R.id.zixun).performClick();
		ListView news = (ListView) d.findViewById(R.id.listview);
		App.until(() -> news.getAdapter() != null && news.getAdapter().getCount() > 1);
		news.performItemClick(null, 0, 0);
		assertEquals(InfomationDetail.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aUserFollowsCommentsAgreesRecommendsAndReportsAnError() throws Exception {
		// hj_friend logs in only so its uid can be read; logging hj_user in again makes it the
		// account the detail acts for, and me is later parsed as its uid.
		String me = App.login("hj_user", "pw1");
		App.login("hj_friend", "pw2");
		String friend = String.valueOf(App.server().userNamed("hj_friend").uid);
		App.login("hj_user", "pw1");
		NewHouseDetail d = detail(2);
		opens(d, R.id.ask, ConsultPublish.class);
		Button follow = (Button) d.findViewById(R.id.attention);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		App.until(() -> "取消关注".equals(follow.getText().toString()));
		// Following is checked in the server's data too: one focus row whose uid is me.
		assertEquals(1, App.server().rows("focus", f -> f.get("uid").getAsString().equals(me)).size());

		// a comment: empty first, then with text
		d.findViewById(R.id.btnaddrepley).performClick();
		// The comment box is the latest dialog; its ok with an empty content field must only
		// toast.
		Dialog box = ShadowDialog.getLatestDialog();
		box.findViewById(R.id.ok).performClick();
		App.until(() -> "请填写评论内容".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) box.findViewById(R.id.content)).setText("楼间距很大");
		box.findViewById(R.id.ok).performClick();
		ListView comments = (ListView) d.findViewById(R.id.listview);
		App.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 1);
		CommentList.Comment_List c = (CommentList.Comment_List) comments.getAdapter().getItem(0);
		assertTrue(c.getCommenthtml().contains("楼间距很大"));
		// getView with a null convertView builds a new row for the first comment; the support tap
		// updates that row's own label to 支持(1).
		View row = comments.getAdapter().getView(0, null, comments);
		row.findViewById(R.id.support).performClick();
		assertEquals("支持(1)", ((TextView) row.findViewById(R.id.support)).getText().toString());

		// recommending to the friends that SelectFriendList hands back
		d.findViewById(R.id.recomment).performClick();
		// recomment starts SelectFriendList; receiveResult feeds back result code 2 with the
		// friend's uid followed by |, as the picker returns it.
		Intent pick = shadowOf(d).getNextStartedActivity();
		assertEquals(SelectFriendList.class.getName(), pick.getComponent().getClassName());
		shadowOf(d).receiveResult(pick, 2, new Intent().putExtra("uId", friend + "|"));
		App.until(() -> "推荐成功".equals(ShadowToast.getTextOfLatestToast()));

		d.findViewById(R.id.btnerror).performClick();
		Dialog error = ShadowDialog.getLatestDialog();
		((EditText) error.findViewById(R.id.errorcontent)).setText("电话号码有误");
		error.findViewById(R.id.ok).performClick();
		App.until(() -> "纠错发表成功".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one post matches: type 9, the typed text, and pid 2 for this house.
		assertEquals(1, App.server().rows("posts", p -> p.get("type").getAsInt() == 9
				&& p.get("text").getAsString().equals("电话号码有误") && p.get("pid").getAsInt() == 2).size());

		// two pages of comments; with the server out of reach, more ends and hides its button
		String token = getSharedPreferences().getString("accesstoken", null);
		// Eleven comments on house 4, sent through the API with this login's token, are more than
		// one page holds.
		for (int i = 0; i < 11; i++) {
			newhouseAPI.sendComment(4, null, "评论" + i, null, null, Integer.parseInt(me), 8, 2, token);
		}
		NewHouseDetail four = detail(4);
		four.findViewById(R.id.pinglun).performClick();
		ListView page = (ListView) four.findViewById(R.id.listview);
		// Eleven entries, the last of which, at position 10, carries the load-more button.
		App.until(() -> page.getAdapter() != null && page.getAdapter().getCount() == 11);
		Button more = (Button) page.getAdapter().getView(10, null, page).findViewById(R.id.loadmore);
		assertEquals(View.VISIBLE, more.getVisibility());
		// A failed next page hides the button instead of offering it again.
		System.setProperty("http.proxyPort", "1");
		more.performClick();
		App.until(() -> more.getVisibility() == View.GONE);
		App.server();
	}

	@Test
	public void thePhotosShowByKindWithAFullSizeView() throws Exception {
		App.server();
		// newhouseId and pictype choose the house and the kind of photo shown.
		NewHousePhoto photo = App.start(NewHousePhoto.class, new Intent().putExtra("newhouseId", 1).putExtra("pictype", 1));
		AdapterView<?> grid = (AdapterView<?>) photo.findViewById(R.id.gridViewimage);
		App.until(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		AdapterView<?> big = (AdapterView<?>) photo.findViewById(R.id.gallery);
		// Tapping the second thumbnail switches to the full-size gallery; its title follows the
		// gallery's selection, so it is polled.
		grid.performItemClick(null, 1, 1);
		// the gallery tells of its new selection on its next layout
		App.until(() -> text(photo, R.id.title_textview).equals("实景图2"));
		assertEquals(View.VISIBLE, photo.findViewById(R.id.pageView).getVisibility());
		// The gallery holds the same three photos as the grid.
		assertEquals(3, big.getAdapter().getCount());
	}

	@Test
	public void saleInformationPagesSearchesAndFollowsOnlyTheFollowedHouses() throws Exception {
		App.server();
		HouseSaleInfo all = App.start(HouseSaleInfo.class, new Intent());
		ListView view = (ListView) all.findViewById(R.id.listViewsaleinfo);
		// Twelve entries make the first page; after the second page the count is 22.
		App.until(() -> view.getAdapter() != null && view.getAdapter().getCount() == 12);
		// load more without a network takes its step back
		ConnectivityManager net = (ConnectivityManager) all.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the tap reaches no server and the button text is put back at
		// once, so no wait is needed.
		shadowOf(net).setActiveNetworkInfo(null);
		all.findViewById(R.id.loadmore).performClick();
		assertEquals("点击加载更多", ((Button) all.findViewById(R.id.loadmore)).getText().toString());
		shadowOf(net).setActiveNetworkInfo(online);
		all.findViewById(R.id.loadmore).performClick();
		// Page 2 is asked for again after the offline step back: 12 + 10 = 22.
		App.until(() -> view.getAdapter().getCount() == 22);
		((EditText) all.findViewById(R.id.searchkey)).setText("锦绣");
		all.findViewById(R.id.btnsearch).performClick();
		// The keyword search replaces the list: four entries, with 锦绣公馆 at position 1.
		App.until(() -> view.getAdapter().getCount() == 4);
		assertEquals("锦绣公馆", ((SaleInfo.Sale) view.getAdapter().getItem(1)).getHousename());

		view.performItemClick(null, 1, 0);
		NewHouseSaleInfo house = App.next(all, NewHouseSaleInfo.class);
		assertEquals("锦绣公馆", text(house, R.id.name));
		ListView notices = (ListView) house.findViewById(R.id.listviewsaleinfo);
		App.until(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 4);
		// a reload that fails and ends while the list is laid out: the list learns of it first
		System.setProperty("http.proxyPort", "1");
		// Calls the reload directly while requests fail, then lays the list out one pixel taller
		// so a layout pass runs as that failed reload ends.
		house.getListViewAdapterRefresh(1);
		notices.layout(0, 0, notices.getWidth(), notices.getHeight() + 1);
		App.server();
		// refresh starts a screen for the same house, whose newhouseId extra is 2.
		house.findViewById(R.id.refresh).performClick();
		assertEquals(2, shadowOf(house).getNextStartedActivity().getExtras().getInt("newhouseId"));
		// without a network the loading dialog closes all the same
		shadowOf(net).setActiveNetworkInfo(null);
		// The sale page is started again from the same intent while offline.
		App.start(NewHouseSaleInfo.class, house.getIntent());
		App.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(net).setActiveNetworkInfo(online);

		App.login("hj_sales", "pw3");
		// setFocus runs with the sales user's token, read from the userinfo preferences, before
		// the followed-only list (type 1) opens.
		newhouseAPI.setFocus(3, 1, 1, getSharedPreferences().getString("accesstoken", null));
		HouseSaleInfo mine = App.start(HouseSaleInfo.class, new Intent().putExtra("type", 1));
		ListView followed = (ListView) mine.findViewById(R.id.listViewsaleinfo);
		App.until(() -> followed.getAdapter() != null && followed.getAdapter().getCount() == 3);
		assertEquals("天鹅山庄", ((SaleInfo.Sale) followed.getAdapter().getItem(1)).getHousename());

		// a search that cannot reach the server says so
		System.setProperty("http.proxyPort", "1");
		// Searches again on the first sale screen and waits for its workers before App.server(),
		// so the request fails and the latest dialog carries the load-failure message.
		all.findViewById(R.id.btnsearch).performClick();
		App.until(() -> App.workersEnded(HouseSaleInfo.class));
		App.server();
		assertEquals("数据加载失败，请检查网络后重试！",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void aHouseThatCannotLoadOffersToTryAgain() throws Exception {
		App.server();
		System.setProperty("http.proxyPort", "1");
		NewHouseDetail d = App.start(NewHouseDetail.class, new Intent().putExtra("newhouseId", 1));
		// The detail's load must end while requests still fail, so the retry dialog is up before
		// App.server() is called.
		App.until(() -> App.workersEnded(NewHouseDetail.class));
		App.server();
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("加载失败,请重试", shadowOf(retry).getMessage().toString());
		// The positive button repeats the load, which now fills the house name.
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.until(() -> "翠湖花园".equals(text(d, R.id.housename)));
	}

	@Test
	public void theOtherHouseCallsAnswerForTheHouseAskedFor() throws Exception {
		App.server();
		// An SQLHandle over the Robolectric application, passed to the calls that take one.
		SQLHandle sql = new SQLHandle(org.robolectric.RuntimeEnvironment.getApplication());
		// The API calls are checked without a screen; this one picks the name of the third result.
		assertEquals("翠湖花园", newhouseAPI.housePrice(1, 1, 10, sql).getResult().get(2).getHousename());
		// TypeFlat has no getters: what it holds, as JSON
		assertTrue(new com.google.gson.Gson().toJson(newhouseAPI.searchTypeFlat(1)).contains("户型图2"));
		assertEquals("春晓山庄", newhouseAPI.houseorder(3401).getResult().get(0).getName());
		assertEquals("[梧桐花园, 铂悦广场]", names(newhouseAPI.searchHouses(3402, 2)).toString());
		assertEquals("[梧桐花园]", names(newhouseAPI.searchHouses("梧桐", 0, 0, 0, 0, 0, null, 0, 1, 10)).toString());
		// For ask and news only the totals are checked, and only against -1.
		assertNotEquals(-1, newhouseAPI.askHouse(1, 1, 10, sql).getTotal());
		assertNotEquals(-1, newhouseAPI.newsHouse(1, 1, 10, sql).getTotal());
	}

	/**
	 * Starts the detail for a house id and returns once the name view shows text.
	 */
	static NewHouseDetail detail(int id) {
		NewHouseDetail d = App.start(NewHouseDetail.class, new Intent().putExtra("newhouseId", id));
		App.until(() -> text(d, R.id.housename) != null);
		return d;
	}

	/**
	 * Taps a view and checks the class of the next activity the screen started.
	 */
	static void opens(Activity a, int id, Class<?> screen) {
		a.findViewById(id).performClick();
		assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The userinfo preferences, where the tests read the access token after a login.
	 */
	static android.content.SharedPreferences getSharedPreferences() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
	}

	/**
	 * Copies every adapter entry, non-house ones included, and leaves the filtering to
	 * names(List).
	 */
	static List<String> names(ListView view) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			rows.add(view.getAdapter().getItem(i));
		}
		return names(rows);
	}

	static List<String> names(SearchHouse s) {
		return names(new ArrayList<Object>(s.getResult()));
	}

	/**
	 * Keeps only SearchHouse.Search_House entries in adapter order; others are dropped, which is
	 * why list positions and name indexes can differ.
	 */
	static List<String> names(List<Object> rows) {
		List<String> out = new ArrayList<String>();
		rows.stream().filter(o -> o instanceof SearchHouse.Search_House)
				.forEach(o -> out.add(((SearchHouse.Search_House) o).getName()));
		return out;
	}

	/**
	 * Gives null when the screen has no such view yet, so waits can poll before the layout holds
	 * it.
	 */
	static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? null : v.getText().toString();
	}
}
