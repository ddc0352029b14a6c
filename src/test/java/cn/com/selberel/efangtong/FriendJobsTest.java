/*
 * Exercises the friend screens against the stubs/api server: search, requests, remarks, shielding
 * and deleting friends, groups, the black list, site messages, recommendations, and followed and
 * subscribed news. Who is logged in is whoever App.login stored last, so tests switch users by
 * calling it again, and token() reads that user's token. friends() makes two users friends through
 * the API and leaves the first logged in. rows() unwraps list adapters that carry a header or
 * footer. After each test, settleToasts clears ToastUtil's static toast.
 */
package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.selberel.efangtong.util.SdOperate;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.lang.reflect.Field;

/** Friends, groups, the black list, site messages and my messages against stubs/api. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendJobsTest {

	/** NewHouse → the tab → the grid cell → the screen. */
	private static <T extends Activity> T fromMain(int tab, int cell, Class<T> screen) {
		NewHouse main = App.start(NewHouse.class, null);
		main.findViewById(tab).performClick();
		GridView grid = (GridView) main.findViewById(R.id.gvmodel);
		grid.getAdapter().getView(cell, null, grid).performClick();
		return App.next(main, screen);
	}

	private static ListAdapter rows(ListView list) {
		App.until(() -> list.getAdapter() != null);
		ListAdapter a = list.getAdapter();
		// A list with a header or footer wraps its adapter. Unwrapping counts only the data rows,
		// not a load-more footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void toast(String expected) {
		App.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void yes() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
	}

	private static String token() {
		return prefs().getString("accesstoken", null);
	}

	/** a asks b (through the API, as FriendsSearch does), b passes; returns b's id. */
	private static int friends(String a, String b) throws Exception {
		// b is registered first; a logs in last, so token() is a's when a sends the request.
		int bid = Integer.parseInt(App.login(b, "pw"));
		String aid = App.login(a, "pw");
		assertEquals(0, newhouseAPI.applyFriend(bid, Integer.parseInt(aid), 1, token()).getCode());
		// Switches to b, so the pass is sent with b's token.
		App.login(b, "pw");
		assertEquals(0, newhouseAPI.friendPass(Integer.parseInt(aid), bid, 1, token()).getCode());
		// Leaves a logged in for the caller.
		App.login(a, "pw");
		return bid;
	}

	/** ToastUtil keeps its toast in a static field: one from an earlier test must not be shown again. */
	@After
	public void settleToasts() throws Exception {
		// Gives late worker threads time to post their toasts, and runs them on the main looper
		// before the field is cleared.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Field f = ToastUtil.class.getDeclaredField("toast");
		f.setAccessible(true);
		// The static field is emptied through reflection; a null receiver is used because the
		// field is static.
		f.set(null, null);
	}

	@Test
	public void findAskPassThenRemarkShieldAndDelete() throws Exception {
		// The friend is registered first, so the search finds it. The asker logs in second and is
		// the user the screens act as.
		App.login("fj_b1", "pw");
		App.login("fj_a1", "pw");
		Friends home = fromMain(R.id.main_ineract, 5, Friends.class);
		home.findViewById(R.id.searchfriend).performClick();
		FriendsSearch search = App.next(home, FriendsSearch.class);
		search.findViewById(R.id.btnsearch).performClick();
		toast("请输入搜索关键字");
		((EditText) search.findViewById(R.id.searchkey)).setText("fj_b1");
		search.findViewById(R.id.btnsearch).performClick();
		ListView found = (ListView) search.findViewById(R.id.listViewfriends);
		App.until(() -> found.getAdapter() != null && rows(found).getCount() == 1);
		View b = row(found, 0);
		assertEquals("fj_b1", text(b, R.id.name));
		b.findViewById(R.id.dodo).performClick();
		toast("您已成功发送好友申请,请等待对方确认");

		App.login("fj_b1", "pw");
		// Cell 4 of the message tab lists the friend request for fj_b1.
		SiteNote note = fromMain(R.id.main_message, 4, SiteNote.class);
		ListView notes = (ListView) note.findViewById(R.id.listduanxin);
		App.until(() -> notes.getAdapter() != null && rows(notes).getCount() == 1);
		View ask = row(notes, 0);
		assertEquals("fj_a1", text(ask, R.id.whoname));
		ask.findViewById(R.id.pass).performClick();
		toast("已添加为好友");

		App.login("fj_a1", "pw");
		Friends list = App.start(Friends.class, null);
		ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.friends);
		// Group 0 is the friends list and group 1 is the black list.
		Friends.ExpendAdapter a = (Friends.ExpendAdapter) groups.getExpandableListAdapter();
		assertEquals("我的好友", a.getGroup(0));
		assertEquals("黑名单", a.getGroup(1));
		View friend = a.getChildView(0, 0, false, null, groups);
		assertEquals("fj_b1", text(friend, R.id.username));
		friend.findViewById(R.id.remark).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.groupname)).setText("老同学");
		d.findViewById(R.id.ok).performClick();
		toast("备注修改成功");
		// A new child view is built after each change, because the earlier view still shows the
		// old state.
		friend = ((Friends.ExpendAdapter) groups.getExpandableListAdapter()).getChildView(0, 0, false, null, groups);
		assertEquals("fj_b1(老同学)", text(friend, R.id.username));
		friend.findViewById(R.id.mask).performClick();
		yes();
		toast("屏蔽好友成功");
		friend = ((Friends.ExpendAdapter) groups.getExpandableListAdapter()).getChildView(0, 0, false, null, groups);
		assertEquals("取消屏蔽", text(friend, R.id.mask));

		friend.findViewById(R.id.send).performClick();
		SiteNoteSendMessage write = App.next(list, SiteNoteSendMessage.class);
		// The message screen opens with the friend already filled in as the receiver.
		assertEquals("fj_b1", text(write.getWindow().getDecorView(), R.id.reciiver));
		friend.performClick();
		FriendOperate op = App.next(list, FriendOperate.class);
		assertEquals("fj_b1", text(op.getWindow().getDecorView(), R.id.username));
		op.findViewById(R.id.send).performClick();
		write = App.next(op, SiteNoteSendMessage.class);
		assertEquals("fj_b1", text(write.getWindow().getDecorView(), R.id.reciiver));
		op.findViewById(R.id.deletefriend).performClick();
		yes();
		toast("删除好友成功");
		// The operation screen finishes itself once the friend is deleted.
		assertTrue(op.isFinishing());
		list = App.start(Friends.class, null);
		groups = (ExpandableListView) list.findViewById(R.id.friends);
		assertEquals(0, groups.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void groupsAddRenameDelete() throws Exception {
		App.login("fj_a2", "pw");
		Friends home = App.start(Friends.class, null);
		home.findViewById(R.id.manage).performClick();
		FriendsGroup screen = App.next(home, FriendsGroup.class);
		ListView list = (ListView) screen.findViewById(R.id.listviewgroup);
		// A new user starts with two groups.
		App.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		screen.findViewById(R.id.xinzengfenzu).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ok).performClick();
		toast("组名不能为空");
		((EditText) d.findViewById(R.id.groupname)).setText("同事");
		d.findViewById(R.id.ok).performClick();
		toast("组添加成功");
		App.until(() -> list.getAdapter().getCount() == 3);
		View g = list.getAdapter().getView(2, null, list);
		assertEquals("同事", text(g, R.id.froupname));
		g.findViewById(R.id.changename).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.groupname)).setText("同学");
		d.findViewById(R.id.ok).performClick();
		toast("修改组名成功");
		App.until(() -> text(list.getAdapter().getView(2, null, list), R.id.froupname).equals("同学"));
		list.getAdapter().getView(2, null, list).findViewById(R.id.delete).performClick();
		yes();
		toast("组删除成功");
		App.until(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void blackListAddSearchAndTakeOff() throws Exception {
		App.login("fj_c3", "pw");
		App.login("fj_a3", "pw");
		Friends home = App.start(Friends.class, null);
		home.findViewById(R.id.blackfriends).performClick();
		Friends_BlackList black = App.next(home, Friends_BlackList.class);
		ListView list = (ListView) black.findViewById(R.id.listViewfriends);
		App.until(() -> list.getAdapter() != null);
		black.findViewById(R.id.btnsearch).performClick();
		toast("请输入搜索关键字");
		((EditText) black.findViewById(R.id.searchkey)).setText("fj_c3");
		// On this screen, searching a name puts that user on the black list directly.
		black.findViewById(R.id.btnsearch).performClick();
		toast("成功加入黑名单");
		App.until(() -> rows(list).getCount() == 1);
		View c = row(list, 0);
		assertEquals("fj_c3", text(c, R.id.name));
		c.findViewById(R.id.dodo).performClick();
		toast("删除成功");
		App.until(() -> rows(list).getCount() == 0);
	}

	@Test
	public void writeToAChosenFriendThenReadDeleteAndSentTab() throws Exception {
		friends("fj_a4", "fj_b4");
		SiteNote note = App.start(SiteNote.class, null);
		note.findViewById(R.id.fasongduanxin).performClick();
		SiteNoteSendMessage send = App.next(note, SiteNoteSendMessage.class);
		send.findViewById(R.id.ok).performClick();
		toast("收信人不能为空");
		send.findViewById(R.id.adduser).performClick();
		// Peeking leaves the intent in the queue, so App.next can still take it. asked is the same
		// intent that receiveResult needs.
		Intent asked = shadowOf(send).peekNextStartedActivity();
		SelectFriendList pick = App.next(send, SelectFriendList.class);
		pick.findViewById(R.id.ok).performClick();
		toast("请选择好友");
		ListView friends = (ListView) pick.findViewById(R.id.listViewfriend);
		// The select mark stays invisible until the row is clicked.
		assertEquals(View.INVISIBLE, friends.getAdapter().getView(0, null, friends).findViewById(R.id.select).getVisibility());
		friends.getAdapter().getView(0, null, friends).performClick();
		assertEquals(View.VISIBLE, friends.getAdapter().getView(0, null, friends).findViewById(R.id.select).getVisibility());
		pick.findViewById(R.id.ok).performClick();
		// The picker answers with result code 2 and returns the friend's name under "reserve".
		assertEquals(2, shadowOf(pick).getResultCode());
		Intent chosen = shadowOf(pick).getResultIntent();
		assertEquals("fj_b4", chosen.getStringExtra("reserve"));
		shadowOf(send).receiveResult(asked, 2, chosen);
		assertEquals("fj_b4", text(send.getWindow().getDecorView(), R.id.reciiver));
		send.findViewById(R.id.ok).performClick();
		toast("主题不能为空不能为空");
		((EditText) send.findViewById(R.id.messagetopic)).setText("周末看房");
		send.findViewById(R.id.ok).performClick();
		toast("内容不能为空");
		((EditText) send.findViewById(R.id.content)).setText("一起去翠湖花园吧");
		send.findViewById(R.id.ok).performClick();
		toast("发送成功");

		note.findViewById(R.id.yifasong).performClick();
		ListView notes = (ListView) note.findViewById(R.id.listduanxin);
		// the tab shows 系统's message until its own list arrives
		App.until(() -> rows(notes).getCount() == 1 && !text(row(notes, 0), R.id.who).equals("系统"));
		assertEquals("fj_b4", text(row(notes, 0), R.id.who));

		App.login("fj_b4", "pw");
		NewHouse main = App.start(NewHouse.class, null);
		main.findViewById(R.id.main_message).performClick();
		// The unread count shows on the main screen's message tab for fj_b4.
		App.until(() -> main.findViewById(R.id.numbercount).getVisibility() == View.VISIBLE);
		note = App.start(SiteNote.class, null);
		note.findViewById(R.id.haoyou).performClick();
		ListView inbox = (ListView) note.findViewById(R.id.listduanxin);
		App.until(() -> rows(inbox).getCount() == 1);
		View m = row(inbox, 0);
		assertEquals("周末看房", text(m, R.id.title));
		assertEquals("一起去翠湖花园吧", text(m, R.id.content));
		m.findViewById(R.id.delete).performClick();
		yes();
		toast("删除成功");
		App.until(() -> rows(inbox).getCount() == 0);
	}

	@Test
	public void aRecommendationOpensItsHouseAndShowsInMyMessages() throws Exception {
		int b = friends("fj_a5", "fj_b5");
		// The ids are joined with "|" and house 1 is recommended; code 0 means accepted.
		assertEquals(0, newhouseAPI.recommend(b + "|", 1, token(), 2).getCode());
		App.login("fj_b5", "pw");
		SiteNote note = App.start(SiteNote.class, null);
		note.findViewById(R.id.tuijian).performClick();
		ListView notes = (ListView) note.findViewById(R.id.listduanxin);
		App.until(() -> rows(notes).getCount() == 1);
		View r = row(notes, 0);
		assertEquals("翠湖花园", text(r, R.id.title));
		r.findViewById(R.id.title).performClick();
		Intent open = shadowOf(note).getNextStartedActivity();
		assertEquals(NewHouseDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("newhouseId", 0));

		prefs().edit().putInt("completion", 80).commit();
		MyMessage mine = fromMain(R.id.main_message, 0, MyMessage.class);
		ListView list = (ListView) mine.findViewById(R.id.listviewwodexiaoxi);
		App.until(() -> list.getAdapter() != null && rows(list).getCount() == 1);
		View h = row(list, 0);
		assertEquals("翠湖花园", text(h, R.id.title));
		assertEquals("fj_a5", text(h, R.id.who));
		h.findViewById(R.id.titlepic).performClick();
		android.widget.Gallery gallery = (android.widget.Gallery) mine.findViewById(R.id.gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(1, gallery.getAdapter().getCount());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gallery.getAdapter().getView(0, null, gallery);
		// bitMapList slot 0 is filled once the gallery's picture has been fetched.
		App.until(() -> mine.bitMapList.get(0) != null);
		// opened again, the gallery fetches its picture again
		SdOperate.deleteimage();
		h.findViewById(R.id.titlepic).performClick();
		gallery.getAdapter().getView(0, null, gallery);
		App.until(() -> mine.bitMapList.get(0) != null);
	}

	@Test
	public void followedNewsSubscribedNewsFollowersAndUnfollowing() throws Exception {
		App.login("fj_b7", "pw");
		// fj_b7 and fj_a7 both follow house 1, and fj_a7 also follows 7. This gives three followed
		// news items, two houses in the settings list, and a shared follow.
		newhouseAPI.setFocus(1, 1, 1, token());
		int a = Integer.parseInt(App.login("fj_a7", "pw"));
		newhouseAPI.setFocus(1, 1, 1, token());
		newhouseAPI.setFocus(7, 1, 1, token());
		newhouseAPI.subscribe(a, token(), "1", 2);
		MyMessage focus = fromMain(R.id.main_message, 1, MyMessage.class);
		ListView news = (ListView) focus.findViewById(R.id.listviewwodexiaoxi);
		App.until(() -> news.getAdapter() != null && rows(news).getCount() == 3);
		View n = row(news, 0);
		// The news order is not relied on, so the rows are searched by title.
		for (int i = 1; !text(n, R.id.title).equals("小编看房：翠湖花园实地探访"); i++) {
			n = row(news, i);
		}
		n.performClick();
		assertEquals(1, shadowOf(focus).getNextStartedActivity().getIntExtra("infoId", 0));

		MyMessage rss = fromMain(R.id.main_message, 3, MyMessage.class);
		ListView sub = (ListView) rss.findViewById(R.id.listviewwodexiaoxi);
		// Subscribed news shows ten rows at first; load more brings the count to twelve.
		App.until(() -> sub.getAdapter() != null && rows(sub).getCount() == 10);
		assertEquals("小编看房", text(row(sub, 0), R.id.type));
		sub.findViewById(R.id.loadmore).performClick();
		App.until(() -> rows(sub).getCount() == 12);

		Friends home = App.start(Friends.class, null);
		home.findViewById(R.id.gongtongguanzhu).performClick();
		FriendsSearch search = App.next(home, FriendsSearch.class);
		ListView found = (ListView) search.findViewById(R.id.listViewfriends);
		App.until(() -> found.getAdapter() != null && rows(found).getCount() == 2);
		row(found, 0).performClick();
		// After the click the list settles with fj_b7 first. That row shows the dodo button, while
		// the second row's button is gone.
		App.until(() -> rows(found).getCount() == 2 && text(row(found, 0), R.id.name).equals("fj_b7"));
		assertEquals(View.VISIBLE, row(found, 0).findViewById(R.id.dodo).getVisibility());
		assertEquals(View.GONE, row(found, 1).findViewById(R.id.dodo).getVisibility());

		MessageSetting set = fromMain(R.id.main_setting, 1, MessageSetting.class);
		ListView houses = (ListView) set.findViewById(R.id.dingyuzixunlistview);
		App.until(() -> houses.getAdapter() != null && rows(houses).getCount() == 2);
		// Two followed houses, 1 and 7, give the total of 2.
		assertEquals("您关注的楼盘共有2个", text(set.getWindow().getDecorView(), R.id.total));
		// Closing row 0 unfollows its house, leaving one row.
		row(houses, 0).findViewById(R.id.close).performClick();
		toast("取消关注成功");
		App.until(() -> rows(houses).getCount() == 1);
		set.findViewById(R.id.dingyuzixun).performClick();
		// The subscribe button opens TakeInfomation.
		assertEquals(TakeInfomation.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

}
