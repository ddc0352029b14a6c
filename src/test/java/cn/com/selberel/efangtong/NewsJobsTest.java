/*
 * Robolectric tests on a fixed 360 by 640 dp screen cover the news tabs, search, detail, comments
 * and subscriptions, and the house activities with their apply form. Each test logs in or starts
 * the server through App, opens a screen, clicks through the helpers at the end of the class and
 * polls App.until for results. The helpers count list rows without header and footer, find the
 * load-more footer, and flatten visible text into a string joined with bars. Failures are made by
 * setting http.proxyPort to 1, by removing the active network, or by routing requests through a
 * separate ApiServer that answers with an error; each is undone before the test goes on.
 */
package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.com.selberel.efangtong.util.newhouseAPI;
import server.ApiServer;

/** News, their search, detail, comments and subscriptions; house activities and applying to one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewsJobsTest {

	@Test
	public void newsTabsPageSubscribeAndMore() throws Exception {
		// The returned uid is used below to find this user's subscription rows on the server.
		String uid = App.login("nw_tabs", "pw");
		Infomation info = App.start(Infomation.class, null);
		ListView list = (ListView) info.findViewById(R.id.listviewinfomation);
		App.until(() -> rows(list) == 10);
		assertTrue(shows(info).contains("资讯-小编看房"));
		// a load more that fails leaves the button to ask for the same page again
		System.setProperty("http.proxyPort", "1");
		click(footer(list));
		App.until(() -> shows(footer(list)).equals("点击加载更多|"));
		// With the server back, the repeated request brings the remaining 2 rows, 10 plus 2 making
		// 12.
		App.server();
		click(footer(list));
		App.until(() -> rows(list) == 12);
		// a reply without rows (here a failure) leaves an empty tab, and the next tab still opens
		ApiServer failing = new ApiServer(0);
		failing.on("news/search", r -> ApiServer.error(1, "系统繁忙"));
		failing.useAsProxy();
		click(info.findViewById(R.id.btndichanlicai));
		App.until(() -> shows(footer(list)).equals("暂无数据|"));
		App.server();
		// The normal server is restored before the failing one stops, so no request lands on a
		// stopped proxy.
		failing.stop();
		click(info.findViewById(R.id.btnloushidongtai));
		App.until(() -> rows(list) == 2);
		click(info.findViewById(R.id.dingyu));
		toast("订阅成功");
		// Exactly one subscription row must exist for this user, with category id 2.
		assertEquals(1, App.server().rows("subscriptions", x -> x.get("uid").getAsString().equals(uid)
				&& x.get("cid").getAsInt() == 2).size());
		assertTrue(shows(info).contains("取消订阅"));

		click(info.findViewById(R.id.btnmore));
		MoreInfo more = App.next(info, MoreInfo.class);
		ListView kinds = (ListView) more.findViewById(R.id.morelistview);
		// MoreInfo lists 3 further kinds; row 2 opens 特价房快讯 with its single item.
		assertEquals(3, kinds.getAdapter().getCount());
		kinds.performItemClick(null, 2, 0);
		InfomationItem item = App.next(more, InfomationItem.class);
		ListView items = (ListView) item.findViewById(R.id.listviewinfomation);
		App.until(() -> rows(items) == 1);
		assertTrue(shows(item).contains("资讯-特价房快讯"));
		// a subscription stands after 刷新, so the next tap cancels it
		click(item.findViewById(R.id.dingyu));
		toast("订阅成功");
		// After the refresh the screen must still show the subscription, so the tap below cancels
		// it.
		click(item.findViewById(R.id.refresh));
		App.until(() -> App.workersEnded(InfomationItem.class));
		click(item.findViewById(R.id.dingyu));
		ApiServer server = App.server();
		// The cancel leaves only the category 2 subscription made earlier, so the count goes from
		// 2 back to 1.
		App.until(() -> server.rows("subscriptions", x -> x.get("uid").getAsString().equals(uid)).size() == 1);
		assertTrue(shows(item).contains("订阅资讯"));
	}

	@Test
	public void searchCountsTheTabsMatchesAndWantsAKeyword() throws Exception {
		App.server();
		Infomation info = App.start(Infomation.class, null);
		App.until(() -> rows((ListView) info.findViewById(R.id.listviewinfomation)) == 10);
		click(info.findViewById(R.id.searchinfomation));
		InfomationSearch search = App.next(info, InfomationSearch.class);
		TextView count = (TextView) search.findViewById(R.id.txtsearchnumber);
		// The count text is filled once the first search has answered, before the empty-keyword
		// check runs.
		App.until(() -> count.getText().length() > 0);
		click(search.findViewById(R.id.btnsearch));
		// An empty keyword is refused with a toast and no search.
		toast("请输入搜索关键字");
		((EditText) search.findViewById(R.id.searchkey)).setText("公馆");
		click(search.findViewById(R.id.btnsearch));
		// 4 in the city, one of them 特价房快讯: the search keeps to the tab's category
		App.until(() -> count.getText().toString().equals("共有3条符合条件的资讯"));
		App.until(() -> rows((ListView) search.findViewById(R.id.listViewsearch)) == 3);
		// a picture that fails to download leaves no empty file to stand in for it later
		File picture = new File(Environment.getExternalStorageDirectory(), "download_image/"
				+ URLEncoder.encode("http://api.service.example/pic/news/7a.jpg", "UTF-8"));
		// Waits for the first download of the picture to finish before removing it.
		App.until(() -> picture.length() > 0);
		picture.delete();
		System.setProperty("http.proxyPort", "1");
		// With the proxy broken, building row 1 again starts a new download of the deleted
		// picture, which fails; the download must leave no file behind.
		ListView found = (ListView) search.findViewById(R.id.listViewsearch);
		((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter().getView(1, null, found);
		App.until(() -> App.workersEnded(InfomationSearch.class));
		App.server();
		assertFalse(picture.exists());
	}

	@Test
	public void detailShowsCollectsReportsAndTakesAComment() throws Exception {
		App.login("nw_detail", "pw");
		InfomationDetail detail = App.start(InfomationDetail.class, new Intent().putExtra("infoId", 3));
		// Waits for the detail to load, then checks its source line and the empty-comments text.
		App.until(() -> shows(detail).contains("小编看房：天鹅山庄工地直击"));
		assertTrue(shows(detail).contains("本站原创") && shows(detail).contains("暂无评论！"));
		WebView web = (WebView) detail.findViewById(R.id.contentdetail);
		String body = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(body.contains("看施工进度") && body.contains("pic/news/3a.jpg"));
		// Opening a picture link from the body switches to the gallery and its page view instead
		// of loading the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.service.example/pic/news/3a.jpg");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.gallery).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pageView).getVisibility());

		click(detail.findViewById(R.id.collect));
		toast("收藏成功");
		// the favourites are kept on the phone, so they show without a network too
		ConnectivityManager net = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// A null active network makes the screens see no connection; the saved NetworkInfo is put
		// back below.
		shadowOf(net).setActiveNetworkInfo(null);
		InfomationCollect fav = App.start(InfomationCollect.class, null);
		ListView favs = (ListView) fav.findViewById(R.id.shoucangxinxi);
		// The favourite is read from storage on the phone, so the list fills with the one item
		// even without a network.
		App.until(() -> favs.getAdapter() != null && favs.getAdapter().getCount() == 1);
		// the news tabs need their categories, so without a network the screen closes
		assertTrue(App.start(Infomation.class, null).isFinishing());
		// a detail opened without a network has nothing to keep or count
		InfomationDetail none = App.start(InfomationDetail.class, new Intent().putExtra("infoId", 3));
		// These clicks run with no network only to show they do not fail; nothing is checked
		// afterwards.
		click(none.findViewById(R.id.collect));
		click(none.findViewById(R.id.repley));
		shadowOf(net).setActiveNetworkInfo(online);
		// Volume keys must not be consumed by the favourites screen.
		assertFalse("volume keys go on to the system", fav.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		View row = favs.getAdapter().getView(0, null, favs);
		assertTrue(shows(row).contains("小编看房：天鹅山庄工地直击"));
		// The cancel button on the row removes the favourite, and the list empties.
		click(row.findViewById(R.id.cancelcollect));
		toast("取消收藏成功");
		App.until(() -> favs.getAdapter().getCount() == 0);

		// recommending: the friends' list (SelectFriendList) hands back the chosen ids
		Object friend = newhouseAPI.register("nw_friend", "pw").get(0);
		click(detail.findViewById(R.id.recomment));
		Intent pick = shadowOf(detail).peekNextStartedActivityForResult().intent;
		// The result carries the friend's id followed by a bar, the form the friends list hands
		// back.
		shadowOf(detail).receiveResult(pick, 2, new Intent().putExtra("uId", friend + "|"));
		toast("推荐成功");
		click(detail.findViewById(R.id.btnerror));
		write(ShadowDialog.getLatestDialog(), R.id.errorcontent, "开盘时间写错了");
		toast("纠错提交成功");
		click(detail.findViewById(R.id.btnaddrepley));
		// A comment of a single space counts as empty and is refused.
		write(ShadowDialog.getLatestDialog(), R.id.content, " ");
		toast("请填写评论内容");
		write(ShadowDialog.getLatestDialog(), R.id.content, "工地很整洁");
		toast("评论添加成功");
		// A posted comment opens a fresh detail, which counts 1 comment and 0 agrees.
		InfomationDetail again = App.next(detail, InfomationDetail.class);
		App.until(() -> shows(again).contains("评论(1)"));
		assertTrue(shows(again).contains("支持(0)"));
	}

	@Test
	public void commentsPageTakeOneAndAgree() throws Exception {
		App.login("nw_comments", "pw");
		// Ten comments are seeded on the server so the first page is full, 10 rows.
		for (int i = 0; i < 10; i++) {
			newhouseAPI.sendComment(4, null, "第" + i + "条", null, null, 0, 8, 1, null);
		}
		Intent open = new Intent().putExtra("id", 4).putExtra("type", 1).putExtra("title", "资讯");
		InfomationComment comments = App.start(InfomationComment.class, open);
		ListView list = (ListView) comments.findViewById(R.id.listviewrepley);
		App.until(() -> rows(list) == 10);
		// The refresh button opens the comment dialog here.
		click(comments.findViewById(R.id.refresh));
		write(ShadowDialog.getLatestDialog(), R.id.content, "");
		toast("请填写评论内容");
		write(ShadowDialog.getLatestDialog(), R.id.content, "第十一条");
		toast("评论发表成功");
		// After the new comment the footer shows, and clicking it brings the 11th row.
		App.until(() -> footer(list).getVisibility() == View.VISIBLE);
		click(footer(list));
		App.until(() -> rows(list) == 11);
		// Adapter position 1 is the comment just posted, as the server check on 第十一条 below
		// confirms.
		View first = list.getAdapter().getView(1, null, list);
		click(first.findViewById(R.id.support));
		toast("支持成功");
		assertEquals("支持(1)", ((TextView) first.findViewById(R.id.support)).getText().toString());
		assertEquals(1, App.server().find("posts", "text", "第十一条").get("agree").getAsInt());
	}

	@Test
	public void subscriptionsTickAndSendTheSet() throws Exception {
		String uid = App.login("nw_take", "pw");
		// A subscription exists before the screen opens, so it starts with 1 and shows row 2 as
		// ticked.
		newhouseAPI.subscribe(Integer.parseInt(uid), App.server().userNamed("nw_take").token, "3", 2);
		TakeInfomation take = App.start(TakeInfomation.class, null);
		ListView list = (ListView) take.findViewById(R.id.dingyue);
		assertEquals(7, list.getAdapter().getCount());
		assertTrue(shows(take).contains("订阅资讯(1)"));
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.select).getVisibility());
		// Row 0 gets ticked and row 2 unticked, so OK sends only category 1 and the count stays at
		// 1.
		click(list.getAdapter().getView(0, null, list));
		click(list.getAdapter().getView(2, null, list));
		click(take.findViewById(R.id.ok));
		toast("订阅成功");
		assertTrue(shows(take).contains("订阅资讯(1)"));
		assertEquals("1", App.server().rows("subscriptions", x -> x.get("uid").getAsString().equals(uid)).get(0)
				.get("cid").getAsString());
		// with the server out of reach there are no categories to tick, and the screen closes
		System.setProperty("http.proxyPort", "1");
		// Without the server there are no categories to list, so the screen finishes at once.
		assertTrue(App.start(TakeInfomation.class, null).isFinishing());
		App.server();
	}

	@Test
	public void activitiesListDetailAndApply() throws Exception {
		App.login("nw_act", "pw");
		NewHouseActivity acts = App.start(NewHouseActivity.class, null);
		ListView list = (ListView) acts.findViewById(R.id.listViewhuodong);
		App.until(() -> rows(list) == 10);
		click(footer(list));
		App.until(() -> rows(list) == 12);
		// Position 2 with its own item id opens that activity's detail.
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		NewHouseActivityDetail detail = App.next(acts, NewHouseActivityDetail.class);
		App.until(() -> shows(detail).contains("当前报名人数：0"));
		assertTrue(shows(detail).contains("锦绣公馆团购会") && shows(detail).contains("报名截止时间：2030-07-15"));
		// The apply button starts the form for a result; the same intent then opens the form
		// screen by hand.
		click(detail.findViewById(R.id.lijibaoming));
		Intent to = shadowOf(detail).peekNextStartedActivityForResult().intent;
		NewHouseActivityApply apply = App.start(NewHouseActivityApply.class, to);
		WebView web = (WebView) apply.findViewById(R.id.wv);
		// a link to another host opens in the browser, away from the page's script bridge
		String form = shadowOf(web).getLastLoadedUrl();
		// A link to another host must not replace the form: the loaded URL stays and a view intent
		// goes out instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
		assertEquals(form, shadowOf(web).getLastLoadedUrl());
		assertEquals(Intent.ACTION_VIEW, shadowOf(apply).getNextStartedActivity().getAction());
		// the browser's part: the page's form, filled in and sent, then the app's script reads #code
		String page = fetch(shadowOf(web).getLastLoadedUrl(), null);
		assertTrue(page.contains("name=\"id\" value=\"2\"") && page.contains("name=\"tel\""));
		// The form is posted to the same URL with its query string removed; the name is
		// percent-encoded in GBK.
		String answer = fetch(shadowOf(web).getLastLoadedUrl().replaceAll("\\?.*", ""), "id=2&name="
				+ URLEncoder.encode("张三", "GBK") + "&tel=13800000000");
		// The reply carries code 0 in the code element that the page's script reads.
		assertTrue(answer.contains("<div id=\"code\">0</div>"));
		// A history entry is pushed before the handler runs, then the back button must finish the
		// form screen.
		shadowOf(web).pushEntryToHistory("applied");
		((NewHouseActivityApply.Handler) shadowOf(web).getJavascriptInterface("handler")).show("0");
		click(apply.findViewById(R.id.back));
		assertTrue(apply.isFinishing());
		// Returning RESULT_OK to the detail makes it reload, and the count rises to 1.
		shadowOf(detail).receiveResult(to, Activity.RESULT_OK, new Intent());
		App.until(() -> shows(detail).contains("当前报名人数：1"));
	}

	private static String fetch(String url, String form) throws Exception {
		// With a form, the request sends the form as the body; without one it is a plain GET.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			// The form is already percent-encoded and so plain ASCII, which ISO-8859-1 writes byte
			// for byte.
			c.getOutputStream().write(form.getBytes("ISO-8859-1"));
		}
		// Replies are decoded as GBK, matching the encoding the test expects from the server's
		// pages.
		return new String(c.getInputStream().readAllBytes(), "GBK");
	}

	private static void write(Dialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
		// Fills the field, presses the dialog's OK, and runs the posted work through click.
		click(dialog.findViewById(R.id.ok));
	}

	private static void click(View v) {
		v.performClick();
		// Idling the main looper runs the work posted by the click before the caller checks the
		// result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void toast(String text) {
		// Waits for the latest toast, so an earlier toast with other text keeps the wait going.
		App.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The rows of a list without its header and footer. */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Returns -1 when no adapter is set yet, so a wait for 0 rows is not met before the list
		// is built.
		return a == null ? -1 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}

	private static View footer(ListView list) {
		// The last adapter entry is the footer; its loadmore view is returned.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.loadmore);
	}

	private static String shows(Activity a) {
		return shows(a.getWindow().getDecorView());
	}

	private static String shows(View v) {
		// A hidden view and all views under it add nothing, so text inside gone rows or buttons is
		// not found.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Each visible text view adds its text and a bar, depth first, so a footer alone reads as
		// 点击加载更多|.
		StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.append(shows(((ViewGroup) v).getChildAt(i)));
		}
		return out.toString();
	}
}
