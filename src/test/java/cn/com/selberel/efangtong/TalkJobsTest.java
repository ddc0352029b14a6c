/*
 * Runs the question, answer, topic and live-session flows screen by screen against the stub
 * server, switching users with App.login and reading the current token from the userinfo
 * preferences. Each flow opens its screen from NewHouse's interaction grid or by an Intent extra,
 * fills fields, checks each validation toast, attaches a picture through pick, and follows the
 * started Activities with App.next. Where a screen reloads after a child returns, the child's
 * Intent is peeked beforehand and handed back with receiveResult. Results are also checked
 * straight through newhouseAPI searches, and the helpers unwrap header or footer adapters so
 * counts cover data rows only.
 */
package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.com.selberel.efangtong.json.AskDetail;
import cn.com.selberel.efangtong.json.AskList;
import cn.com.selberel.efangtong.json.LiveList;
import cn.com.selberel.efangtong.json.TopicList;
import cn.com.selberel.efangtong.util.newhouseAPI;

/** Questions, topics and live sessions, through their screens against stubs/api. */
@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {

	@Test
	public void askAQuestionAndSeeItListed() throws Exception {
		App.login("高提问", "pw");
		Consult consult = fromMain(Consult.class, 1);
		ListView list = (ListView) consult.findViewById(R.id.listviewzixun);
		// rows gives -1 until an adapter is set, so the wait cannot pass early; ten rows is one
		// full page, and load more must push the count past it.
		App.until(() -> rows(list) == 10);
		Button more = (Button) consult.findViewById(R.id.loadmore);
		assertEquals("点击加载更多", more.getText().toString());
		more.performClick();
		App.until(() -> rows(list) > 10);

		consult.findViewById(R.id.refresh).performClick();
		// Only peeked, so the Intent stays queued for App.next and can later be handed back as the
		// publish screen's result.
		Intent asked = shadowOf(consult).peekNextStartedActivity();
		ConsultPublish publish = App.next(consult, ConsultPublish.class);
		((EditText) publish.findViewById(R.id.zixunneirong)).setText("离学校有多远？");
		// Content alone is not enough: with the title empty the screen answers with a toast and
		// stays.
		publish.findViewById(R.id.ok).performClick();
		toast("咨询主题不能为空");
		((EditText) publish.findViewById(R.id.zixunzhuti)).setText("翠湖花园学区");
		pick(publish, R.id.benditupian);
		publish.findViewById(R.id.ok).performClick();
		App.until(() -> shadowOf(publish).peekNextStartedActivity() != null);
		ConsultDetail detail = App.next(publish, ConsultDetail.class);
		// The new detail shows the title in house and the text in content, and image1 is visible
		// because a picture was attached.
		App.until(() -> text(detail, R.id.house).equals("翠湖花园学区"));
		assertEquals("离学校有多远？", text(detail, R.id.content));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.image1).getVisibility());
		// back on the list, page 1 is loaded again and load more brings page 2
		shadowOf(consult).receiveResult(asked, Activity.RESULT_OK, new Intent());
		App.until(() -> rows(list) == 10);
		more.performClick();
		App.until(() -> rows(list) > 10);

		consult.findViewById(R.id.btnwodezixun).performClick();
		// The user is unique to this test, so the own list holds exactly the one question just
		// asked.
		App.until(() -> rows(list) == 1);
		assertEquals("翠湖花园学区", ((AskList.Search_Ask) item(list, 0)).getTitle());
		// on 待解决 the own name opens the own page
		consult.findViewById(R.id.btndaijiejue).performClick();
		App.until(() -> rows(list) == 10);
		// The row view is built straight from the unwrapped adapter, so its who view can be
		// clicked without the list being laid out.
		View own = data(list).getView(0, null, list);
		assertEquals("翠湖花园学区", text(own, R.id.problem));
		own.findViewById(R.id.who).performClick();
		App.next(consult, UserInfo.class);
	}

	@Test
	public void answerChooseTheBestAndClose() throws Exception {
		App.login("talkasker", "pw");
		// token() reads whoever is logged in at the moment of the call, so the asker's token is
		// taken now, before the next login.
		String asker = token();
		// The question is made through the API rather than the screens; the first element of
		// sendask's answer carries the new id.
		int id = ((AskDetail.Ask_Detail) newhouseAPI.sendask(0, "要交维修基金吗", "新房要交吗",
				null, null, 0, asker).get(0)).getId();
		App.login("talkanswer", "pw");
		ConsultDetail detail = App.start(ConsultDetail.class, new Intent().putExtra("consultId", id));
		App.until(() -> text(detail, R.id.house).equals("要交维修基金吗"));
		detail.findViewById(R.id.huida).performClick();
		ConsultAnswer answer = App.next(detail, ConsultAnswer.class);
		answer.findViewById(R.id.ok).performClick();
		toast("回答内容不能为空");
		((EditText) answer.findViewById(R.id.huidaneirong)).setText("要交，按面积算");
		pick(answer, R.id.benditupian);
		answer.findViewById(R.id.ok).performClick();
		App.until(() -> shadowOf(answer).peekNextStartedActivity() != null);
		ConsultDetail answered = App.next(answer, ConsultDetail.class);
		// One child in qitadaan is the single answer just given, and image is visible because that
		// answer carried a picture.
		App.until(() -> ((ViewGroup) answered.findViewById(R.id.qitadaan)).getChildCount() == 1);
		assertEquals(View.VISIBLE, answered.findViewById(R.id.image).getVisibility());
		// token() now belongs to the answerer, and this search must list the question answered.
		assertTrue(newhouseAPI.askSearchs(4, 1, 10, token(), 0).getResult().stream().anyMatch(q -> q.getId() == id));

		App.login("talkasker", "pw");
		ConsultDetail mine = App.start(ConsultDetail.class, new Intent().putExtra("consultId", id));
		// best is looked up again on each poll, as it may be absent or hidden until the detail has
		// loaded for its asker.
		App.until(() -> mine.findViewById(R.id.best) != null && mine.findViewById(R.id.best).isShown());
		mine.findViewById(R.id.best).performClick();
		toast("设置最佳答案成功");
		// Setting the best answer opens a fresh ConsultDetail, whose zuijiananan shows the chosen
		// answer's text.
		ConsultDetail solved = App.next(mine, ConsultDetail.class);
		App.until(() -> text(solved, R.id.zuijiananan).equals("要交，按面积算"));
		solved.findViewById(R.id.guanbizixun).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("咨询删除成功");
		AskList done = newhouseAPI.askSearchs(2, 1, 50, null, 0);
		// The closed question must come back from this null-token search, page 1 of 50, with solve
		// equal to 1.
		assertTrue(done.getResult().stream().anyMatch(q -> q.getId() == id && q.getSolve() == 1));

		// a question that did not load: settings, from the menu key, and back
		System.setProperty("http.proxyPort", "1");
		ConsultDetail failed = App.start(ConsultDetail.class, new Intent().putExtra("consultId", id));
		// Waiting for ConsultDetail's workers to end makes sure the failed load has happened
		// before App.server() is called again.
		App.until(() -> App.workersEnded(ConsultDetail.class));
		App.server();
		// The menu key starts an Activity for result; answering it with RESULT_OK and no data
		// returns to the failed screen, where guanbizixun stays GONE since no question loaded.
		failed.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(View.GONE, failed.findViewById(R.id.guanbizixun).getVisibility());
	}

	@Test
	public void postATopic() throws Exception {
		App.login("talktopic", "pw");
		// Grid position 6 opens Topic, where Consult used 1 and live sessions use 7.
		Topic topic = fromMain(Topic.class, 6);
		ListView list = (ListView) topic.findViewById(R.id.listviewtopic);
		App.until(() -> rows(list) == 10);
		topic.findViewById(R.id.loadmore).performClick();
		App.until(() -> rows(list) > 10);
		topic.findViewById(R.id.refresh).performClick();
		// Kept for the reload that receiveResult brings about once the topic is sent.
		Intent asked = shadowOf(topic).peekNextStartedActivity();
		TopicSend send = App.next(topic, TopicSend.class);
		send.findViewById(R.id.ok).performClick();
		toast("话题不能为空");
		((EditText) send.findViewById(R.id.leirong)).setText("今天签约了，开心！");
		pick(send, R.id.benditupian);
		// with the server out of reach the send fails, and the screen stays for another try
		System.setProperty("http.proxyPort", "1");
		send.findViewById(R.id.ok).performClick();
		toast("发送失败");
		App.server();
		// The same screen sends again once the server is back; the text and picture set before the
		// failure are still in place.
		send.findViewById(R.id.ok).performClick();
		toast("话题发送成功");
		shadowOf(topic).receiveResult(asked, Activity.RESULT_OK, new Intent());
		App.until(() -> "今天签约了，开心！".equals(((TopicList.Search_Topic) item(list, 0)).getTitle()));
		assertTrue(((TopicList.Search_Topic) item(list, 0)).getImage().startsWith("http://"));
		// the reload began again at page 1, so load more brings page 2
		topic.findViewById(R.id.loadmore).performClick();
		App.until(() -> rows(list) > 10);
	}

	@Test
	public void replyToAndForwardATopic() throws Exception {
		App.login("talkreply", "pw");
		TopicDetail detail = App.start(TopicDetail.class, new Intent().putExtra("topicId", 2));
		ListView list = (ListView) detail.findViewById(R.id.listviewhuati);
		// The stub's topic 2 must list two rows before the reply.
		App.until(() -> rows(list) == 2);
		detail.findViewById(R.id.repleybotton).performClick();
		Intent asked = shadowOf(detail).peekNextStartedActivity();
		TopicReply reply = App.next(detail, TopicReply.class);
		reply.findViewById(R.id.ok).performClick();
		toast("回复内容不能为空");
		((EditText) reply.findViewById(R.id.leirong)).setText("同意楼上");
		reply.findViewById(R.id.ok).performClick();
		toast("话题回复成功");
		// a reload that ends while the list is laid out: the list learns of the new row first
		detail.getListViewAdapterRefresh(1);
		list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
		// The result code handed back is 2, not RESULT_OK; the third row must appear after it.
		shadowOf(detail).receiveResult(asked, 2, new Intent());
		App.until(() -> rows(list) == 3);
		assertEquals("回复(2)", text(list.getAdapter().getView(1, null, list), R.id.comment));
		assertEquals("同意楼上", text(list.getAdapter().getView(2, null, list), R.id.content));

		detail.findViewById(R.id.zhuaizaihuati).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.reason)).setText("值得一看");
		dialog.findViewById(R.id.ok).performClick();
		toast("转载成功");
		// The forward is the first result of this search with the replier's token: its title is
		// the reason typed in the dialog and its first repr is the forwarded topic.
		TopicList.Search_Topic forward = newhouseAPI.topicSearchs(3, 1, 10, 0, token()).getResult().get(0);
		assertEquals("值得一看", forward.getTitle());
		assertEquals("合肥的房价今年会涨吗？", forward.getReprs().get(0).getTitle());
	}

	@Test
	public void startALiveSessionPostAndDiscuss() throws Exception {
		App.login("高主播", "pw");
		LiveTelecast lives = fromMain(LiveTelecast.class, 7);
		ListView list = (ListView) lives.findViewById(R.id.listViewzhibo);
		App.until(() -> rows(list) == 10);
		lives.findViewById(R.id.refresh).performClick();
		LiveTeleState state = App.next(lives, LiveTeleState.class);
		state.findViewById(R.id.ok).performClick();
		toast("直播主题不能为空");
		((EditText) state.findViewById(R.id.zhibozhuti)).setText("新盘开盘直播");
		// A title is still not enough: without a photo the screen asks for one with a toast.
		state.findViewById(R.id.ok).performClick();
		toast("添加现场照片");
		pick(state, R.id.benditupian);
		state.findViewById(R.id.ok).performClick();
		App.until(() -> shadowOf(state).peekNextStartedActivity() != null);
		LiveTeleArea area = App.next(state, LiveTeleArea.class);
		App.until(() -> text(area, R.id.talketopic).equals("新盘开盘直播"));
		// The running sessions, searched with these arguments, must now begin with the new one and
		// carry a server picture address.
		LiveList running = newhouseAPI.liveSearchs(1, 1, 10, 3401, null);
		assertEquals("新盘开盘直播", running.getResult().get(0).getTitle());
		assertTrue(running.getResult().get(0).getImage().startsWith("http://"));

		area.findViewById(R.id.btnsend).performClick();
		Intent asked = shadowOf(area).peekNextStartedActivity();
		LiveTeleSendMessage message = App.next(area, LiveTeleSendMessage.class);
		message.findViewById(R.id.ok).performClick();
		toast("直播消息不能为空");
		((EditText) message.findViewById(R.id.zhiboxiaoxi)).setText("现场人很多");
		message.findViewById(R.id.ok).performClick();
		toast("直播发送成功");
		shadowOf(area).receiveResult(asked, Activity.RESULT_OK, new Intent());
		ListView feed = (ListView) area.findViewById(R.id.listviewzhiboqu);
		// The count is 2 after the send, with the new message at position 1.
		App.until(() -> feed.getAdapter().getCount() == 2);
		assertEquals("现场人很多", text(feed.getAdapter().getView(1, null, feed), R.id.content));

		area.findViewById(R.id.btend).performClick();
		toast("成功结束直播");
		// After ending, the same search with 2 as first argument must list the session.
		assertEquals("新盘开盘直播", newhouseAPI.liveSearchs(2, 1, 10, 3401, null).getResult().get(0).getTitle());

		area.findViewById(R.id.taolunqu).performClick();
		LiveTeleTalkArea talk = App.next(area, LiveTeleTalkArea.class);
		talk.findViewById(R.id.fabiaotaolun).performClick();
		Intent seminar = shadowOf(talk).peekNextStartedActivity();
		LiveTeleSeminar post = App.next(talk, LiveTeleSeminar.class);
		post.findViewById(R.id.ok).performClick();
		toast("讨论类容不能为空");
		((EditText) post.findViewById(R.id.fabiaotaolun)).setText("价格多少？");
		post.findViewById(R.id.ok).performClick();
		toast("讨论发功成功");
		shadowOf(talk).receiveResult(seminar, Activity.RESULT_OK, new Intent());
		ListView discussion = (ListView) talk.findViewById(R.id.listviewtaolunqu);
		// the reload ends while the list is laid out: the list learns of the new row first
		while (!App.workersEnded(LiveTeleTalkArea.class)) {
			// Sleeping does not run the main looper, so the layout below comes before the main
			// thread handles what the workers finished.
			Thread.sleep(20);
		}
		discussion.layout(0, 0, discussion.getWidth(), discussion.getHeight() + 1);
		App.until(() -> rows(discussion) == 1);
		assertEquals("价格多少？", text(data(discussion).getView(0, null, discussion), R.id.content));

		// refreshing every 5 s: the discussion's thread ends when the screen stops and comes back
		// when it starts again; the live feed's ends when the screen closes
		RuntimeEnvironment.getApplication().getSharedPreferences("REFSHTIME", 0).edit().putInt("refshSign", 1).commit();
		// A fresh controller is built so its lifecycle can be stepped by hand; refshSign is
		// committed before setup so the new screen starts polling.
		ActivityController<LiveTeleTalkArea> talking = Robolectric.buildActivity(LiveTeleTalkArea.class, talk.getIntent()).setup();
		// refresher throws NoSuchElementException when no such thread is alive, which makes each
		// call an assertion that polling has begun.
		Thread polling = refresher(LiveTeleTalkArea.LooperThread.class);
		talking.pause().stop();
		// Stopping the screen must end its polling thread within the two-second join.
		polling.join(2000);
		assertFalse(polling.isAlive());
		talking.start().resume();
		// Starting again must bring up a new polling thread, found by the same lookup.
		refresher(LiveTeleTalkArea.LooperThread.class);
		ActivityController<LiveTeleArea> live = Robolectric.buildActivity(LiveTeleArea.class, area.getIntent()).setup();
		polling = refresher(LiveTeleArea.LooperThread.class);
		live.pause().stop().destroy();
		polling.join(2000);
		assertFalse(polling.isAlive());
		// The talk screen is stopped once more so its last polling thread does not run on past the
		// test.
		talking.pause().stop();
	}

	/**
	 * Scans every live thread in the JVM for one of the given class; if several match, any one of
	 * them may be returned.
	 */
	private static Thread refresher(Class<? extends Thread> type) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> type.isInstance(t) && t.isAlive()).findFirst().get();
	}

	/** The main screen's interaction grid opens the screen of the item. */
	private static <T extends Activity> T fromMain(Class<T> screen, int item) {
		// NewHouse is started afresh each time; main_ineract brings up gvmodel, and the item's
		// view built by getView is clicked directly, so the click goes to that view's own listener
		// rather than the grid's.
		NewHouse main = App.start(NewHouse.class, new Intent());
		main.findViewById(R.id.main_ineract).performClick();
		GridView grid = (GridView) main.findViewById(R.id.gvmodel);
		grid.getAdapter().getView(item, null, grid).performClick();
		return App.next(main, screen);
	}

	/**
	 * Returns null when no accesstoken is stored.
	 */
	private static String token() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0)
				.getString("accesstoken", null);
	}

	/** The gallery's answer: the screen asked for a picture, the device hands back one. */
	private static void pick(Activity screen, int button) throws IOException {
		// getNextStartedActivity takes the gallery Intent off the queue, so a later peek sees the
		// next Activity; the picture handed back is a 40×30 PNG in a temp file, as a file Uri.
		screen.findViewById(button).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivity();
		File f = File.createTempFile("talk", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private static void toast(String text) {
		// Only the latest toast is compared, so a message equal to the one shown last passes at
		// once.
		App.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListAdapter data(ListView list) {
		ListAdapter a = list.getAdapter();
		// ListView wraps its adapter in HeaderViewListAdapter once header or footer views are
		// added; unwrapping gives counts and items of data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(ListView list) {
		// -1 before any adapter is set keeps comparisons with row counts false instead of
		// throwing.
		return list.getAdapter() == null ? -1 : data(list).getCount();
	}

	private static Object item(ListView list, int i) {
		return data(list).getItem(i);
	}

	private static String text(Object in, int id) {
		// Works on an Activity or a row View; an id that is not found gives null here, and getText
		// then throws NullPointerException.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
