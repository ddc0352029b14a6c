/*
 * Drives the account screens end to end under Robolectric, against the ApiServer stub that App
 * starts. Each test reaches a screen from a tab of the main screen's grid, or starts it directly.
 * It then types, clicks and checks field errors, toasts, the server's stored users and rows, and
 * the "userinfo" preferences. cell() and fromSettings() reach screens through the shared grid.
 * open() keeps the intent of a screen started for a result, so receiveResult can later hand its
 * answer back to the caller. rules() runs a table of bad inputs against a form's checks. The tests
 * share one server and the preferences file, so each uses its own user names, and App.until runs
 * the main looper until an asynchronous step has finished.
 */
package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.selberel.efangtong.internet.HttpUtils;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.wheelview.WheelView;
import server.ApiServer;

/** Account, profile, purchase information, settings and tools, from the main screen's grids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

	/**
	 * The same preferences file the screens keep the login state in; mode 0 is
	 * Context.MODE_PRIVATE.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
	}

	/**
	 * The tab is clicked first because it decides which cells the one gvmodel grid holds. The cell
	 * is then built fresh from the adapter, so its text reflects the current state: cell 0 of the
	 * settings tab reads 用户登录 before login and 注销 after it.
	 */
	private static View cell(NewHouse main, int tab, int cell) {
		main.findViewById(tab).performClick();
		GridView grid = (GridView) main.findViewById(R.id.gvmodel);
		return grid.getAdapter().getView(cell, null, grid);
	}

	/** NewHouse → 设置 → the cell → its screen. */
	private static <T extends Activity> T fromSettings(int cell, Class<T> screen) throws Exception {
		// The server must be pointed at before the main screen starts, so the screen's requests
		// reach this sandbox's stub.
		App.server();
		NewHouse main = App.start(NewHouse.class, null);
		cell(main, R.id.main_setting, cell).performClick();
		return App.next(main, screen);
	}

	/** Opens the screen that the activity started for a result, keeping the intent for its answer. */
	private static <T extends Activity> T open(Activity from, int button, Class<T> screen, Intent[] started) {
		from.findViewById(button).performClick();
		// The started intent is stored in started[0] because receiveResult later needs that same
		// intent to deliver the screen's answer. getNextStartedActivity also takes it off the
		// queue.
		started[0] = shadowOf(from).getNextStartedActivity();
		return App.start(screen, started[0]);
	}

	private static void toast(String text) {
		// Waits instead of reading once, because the toast is shown after a worker thread answers.
		// Only the latest toast counts, so an earlier toast with the same text would pass at once.
		App.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		// String.valueOf turns a missing error into the text "null", so a field without an error
		// fails the assertEquals with a readable message.
		return String.valueOf(((TextView) a.findViewById(id)).getError());
	}

	private static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
	}

	private static Object selected(Activity a, int id) {
		return ((Spinner) a.findViewById(id)).getSelectedItem();
	}

	/** Each rule: the fields' texts, then the field that shows the message, then the message. */
	private static void rules(Activity a, int button, int[] fields, Object[][] rules) {
		// For each row, the first fields.length entries are typed into the fields in order, the
		// next entry is the id of the field expected to show the error, and the last is the
		// message. For example, {"a", "", R.id.username, msg} types "a" and "", clicks, and
		// expects msg on username. Rows run one after another on the same form, so each row
		// replaces every field's text.
		for (Object[] rule : rules) {
			for (int i = 0; i < fields.length; i++) {
				type(a, fields[i], (String) rule[i]);
			}
			a.findViewById(button).performClick();
			// Only the named field's error is read; errors left on other fields by earlier rows
			// are not checked.
			assertEquals(rule[fields.length + 1], error(a, (Integer) rule[fields.length]));
		}
	}

	@Test
	public void loginFromTheSettingsTabShowsTheLoggedInGrid() throws Exception {
		App.server();
		// The user must exist on the server before the login screen can succeed with "right1".
		newhouseAPI.register("acctlogin", "right1");
		NewHouse main = App.start(NewHouse.class, null);
		View first = cell(main, R.id.main_setting, 0);
		assertEquals("用户登录", ((TextView) first.findViewById(R.id.key)).getText());
		first.performClick();
		Intent sent = shadowOf(main).getNextStartedActivity();
		UserLogin login = App.start(UserLogin.class, sent);
		// "a" is one character, below the username's 2 to 16. "1234" is four characters, below the
		// password's minimum of 5.
		rules(login, R.id.login, new int[] { R.id.username, R.id.password },
				new Object[][] { { "a", "", R.id.username, "请输入2-16个长度的用户名" },
						{ "acctlogin", "1234", R.id.password, "请输入5-16个长度的密码" } });
		// A password of valid length but wrong value passes the form's checks, and the server's
		// refusal comes back as a toast.
		type(login, R.id.password, "wrong1");
		login.findViewById(R.id.login).performClick();
		toast("用户名或密码错误");
		type(login, R.id.password, "right1");
		// Ticks auto-login before the successful login, so the flag is stored and can be checked
		// after the screen finishes.
		login.findViewById(R.id.aotologin).performClick();
		login.findViewById(R.id.login).performClick();
		// The preferences are read only after the login screen finishes, which happens once the
		// login has been stored.
		App.until(login::isFinishing);
		assertEquals(App.server().userNamed("acctlogin").token, prefs().getString("accesstoken", null));
		// what ReFresh reads at the next start
		assertTrue(prefs().getBoolean("autologin", false));
		// The main screen gets the login screen's answer through the intent it started. After
		// that, its first settings cell has become 注销.
		shadowOf(main).receiveResult(sent, Activity.RESULT_OK, new Intent());
		assertEquals("注销", ((TextView) cell(main, R.id.main_setting, 0).findViewById(R.id.key)).getText());
	}

	@Test
	public void registerChecksEachRuleThenLogsTheNewUserIn() throws Exception {
		App.server();
		newhouseAPI.register("accttaken", "taken1");
		UserLogin login = App.start(UserLogin.class, null);
		login.findViewById(R.id.register).performClick();
		UserRegister reg = App.next(login, UserRegister.class);
		reg.findViewById(R.id.userdetal).performClick();
		UserServiceAgreement agreement = App.next(reg, UserServiceAgreement.class);
		assertTrue(text(agreement, R.id.service).startsWith("用户服务协议\n\n一、总则"));
		// Each row fixes one more field than the row before, so the checks show in this order:
		// name empty, name length, password empty, password length, repeat empty, mismatch. The
		// last row uses a taken name, so the following click with a matching repeat reaches the
		// server.
		rules(reg, R.id.register, new int[] { R.id.username, R.id.password, R.id.repassword },
				new Object[][] { { "", "", "", R.id.username, "用户名不能为空" },
						{ "a", "", "", R.id.username, "请输入2-16个长度的用户名" },
						{ "acctnew", "", "", R.id.password, "密码不能为空" },
						{ "acctnew", "abc", "", R.id.password, "请输入5-16个长度的密码" },
						{ "acctnew", "abcde", "", R.id.repassword, "确认密码不能为空" },
						{ "accttaken", "abcde", "abcdf", R.id.repassword, "两次输入密码不一致" } });
		type(reg, R.id.repassword, "abcde");
		reg.findViewById(R.id.register).performClick();
		// A duplicate name passes every field check and is refused by the server as a toast.
		toast("用户名已存在");
		// a password with '&', and a space that the checks trim
		type(reg, R.id.username, "acctnew");
		type(reg, R.id.password, "ab&cd ");
		type(reg, R.id.repassword, "ab&cd ");
		reg.findViewById(R.id.register).performClick();
		toast("恭喜您注册成功 ！");
		// A successful registration moves on to the main screen and stores the new user's token.
		App.next(reg, NewHouse.class);
		assertEquals(App.server().userNamed("acctnew").token, prefs().getString("accesstoken", null));
		// A login with only "ab" is refused, so the stored password is not just the text before
		// '&'.
		assertEquals("用户名或密码错误", newhouseAPI.Login("acctnew", "ab").get(0));
	}

	@Test
	public void profileTakesANewPhotoAndSavesTheForm() throws Exception {
		App.login("acctprofile", "pass11");
		// Cell 4 of the settings grid opens the profile screen.
		UserInfo info = fromSettings(4, UserInfo.class);
		assertEquals("acctprofile", text(info, R.id.name));
		info.findViewById(R.id.changeimage).performClick();
		// In the photo dialog, item 1 starts the gallery picker; item 0, used below, starts the
		// camera.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(info).getNextStartedActivity();
		// the gallery's answer, as the device would give it
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver returns these PNG bytes for the uri, so the screen reads a
		// 40x40 red picture as the picked photo.
		shadowOf(info.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		toast("头像修改成功");
		ApiServer.User user = App.server().userNamed("acctprofile");
		String first = user.info.get("photo").getAsString();
		// The server stores the uploaded photo's path under ApiServer.PICTURES, starting with
		// "upload".
		assertTrue(first.startsWith(ApiServer.PICTURES + "upload"));
		// then the camera's small picture, on a device with a card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info.findViewById(R.id.changeimage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		pick = shadowOf(info).getNextStartedActivity();
		// The camera's answer carries the bitmap itself in the "data" extra, not a uri.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The stored path moving away from the gallery upload's path shows that a second upload
		// took place.
		App.until(() -> !first.equals(user.info.get("photo").getAsString()));
		// Puts the storage state back, so the rest of the test runs without a card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		Intent[] edit = new Intent[1];
		ChangeUserInfo form = open(info, R.id.change, ChangeUserInfo.class, edit);
		// "zs@" has no domain and "138" is too short for a phone number. In the first row the
		// phone is still empty, yet the expected error is on the mail field.
		rules(form, R.id.ok, new int[] { R.id.realname, R.id.mail, R.id.telehpone },
				new Object[][] { { "张三", "zs@", "", R.id.mail, "请输入的正确的邮箱" },
						{ "张三", "zs@example.com", "138", R.id.telehpone, "请输入正确的号码" } });
		type(form, R.id.telehpone, "13800000000");
		((RadioGroup) form.findViewById(R.id.selectsex)).check(R.id.boy);
		form.findViewById(R.id.ok).performClick();
		App.until(form::isFinishing);
		toast("修改成功");
		// The profile refreshes from the form only when it gets the form's answer through the
		// intent kept in edit[0]. The sex then reads 男 from the boy button.
		shadowOf(info).receiveResult(edit[0], Activity.RESULT_OK, new Intent());
		assertEquals("张三|男|13800000000|zs@example.com", text(info, R.id.realname) + "|" + text(info, R.id.sex) + "|"
				+ text(info, R.id.telephone) + "|" + text(info, R.id.mail));
		// the next visit shows the kept photo, fetched from the server
		UserInfo again = App.start(UserInfo.class, null);
		// The photo is fetched in the background, so the test waits. It samples pixel (20, 20),
		// the middle of the 40x40 red picture, and accepts red above 240 with green below 16,
		// which allows for scaling or compression. A drawable that is not a BitmapDrawable counts
		// as pixel 0 and keeps the wait going.
		App.until(() -> {
			Drawable shown = ((ImageView) again.findViewById(R.id.setimage)).getDrawable();
			int px = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(20, 20) : 0;
			return Color.red(px) > 240 && Color.green(px) < 16;
		});
	}

	@Test
	public void passwordChangeChecksItsRulesAndOnlyTheNewOneAndItsTokenWork() throws Exception {
		// App.login returns the new user's id as text.
		int id = Integer.parseInt(App.login("acctpass", "oldpass"));
		String token = prefs().getString("accesstoken", null);
		// the server's own rules: the old password and the token's own id
		assertEquals("原密码错误", newhouseAPI.setPassword(id, "oldpas", "newpass", token).getMsg());
		// id + 1 belongs to no user of this token, so the server answers as if nobody were logged
		// in.
		assertEquals("请先登录", newhouseAPI.setPassword(id + 1, "oldpass", "newpass", token).getMsg());
		// as UserLogin keeps them with 记住密码
		prefs().edit().putString("username", "acctpass").putString("userpass", "oldpass").commit();
		ChangePassWord screen = fromSettings(3, ChangePassWord.class);
		// The old password "oldpas" is wrong. While a password is kept in preferences, the form
		// catches this itself and shows it as a field error, not a server toast.
		rules(screen, R.id.ok, new int[] { R.id.oldpassword, R.id.newpassword, R.id.repassword },
				new Object[][] { { "", "", "", R.id.oldpassword, "请输入原密码" },
						{ "oldpass", "", "", R.id.newpassword, "请输入新密码" },
						{ "oldpass", "abc", "", R.id.newpassword, "请输入5-16个长度的新密码" },
						{ "oldpass", "newpass", "newpas", R.id.repassword, "两次输入的密码不一致" },
						{ "oldpas", "newpass", "newpass", R.id.oldpassword, "原密码输入错误" } });
		type(screen, R.id.oldpassword, "oldpass");
		screen.findViewById(R.id.ok).performClick();
		App.until(screen::isFinishing);
		// A successful Login returns four entries, and a refused one returns its message at index
		// 0.
		assertEquals(4, newhouseAPI.Login("acctpass", "newpass").size());
		assertEquals("用户名或密码错误", newhouseAPI.Login("acctpass", "oldpass").get(0));
		// The change issues a new token, which the screen stores in place of the old one.
		assertEquals(App.server().userNamed("acctpass").token, prefs().getString("accesstoken", null));
		// the old token went with the old password
		assertEquals("请先登录", newhouseAPI.setPassword(id, "newpass", "newpass2", token).getMsg());

		// after a login without 记住密码 the server checks the old password
		UserLogin login = App.start(UserLogin.class, null);
		type(login, R.id.username, "acctpass");
		type(login, R.id.password, "newpass");
		((CheckBox) login.findViewById(R.id.remeberpassword)).setChecked(false);
		login.findViewById(R.id.login).performClick();
		App.until(login::isFinishing);
		ChangePassWord again = App.start(ChangePassWord.class, null);
		// With no kept password, a wrong old password reaches the server and comes back as a
		// toast.
		type(again, R.id.oldpassword, "newpas");
		type(again, R.id.newpassword, "third3");
		type(again, R.id.repassword, "third3");
		again.findViewById(R.id.ok).performClick();
		toast("原密码错误");
		type(again, R.id.oldpassword, "newpass");
		again.findViewById(R.id.ok).performClick();
		App.until(again::isFinishing);
		assertEquals(App.server().userNamed("acctpass").token, prefs().getString("accesstoken", null));
		assertNull("kept only with 记住密码", prefs().getString("userpass", null));
	}

	@Test
	public void purchaseInformationChecksItsFieldsAndSaves() throws Exception {
		App.login("acctbuy", "buy111");
		// Cell 5 of the settings grid shows the purchase information.
		UserGetHouseInfo shown = fromSettings(5, UserGetHouseInfo.class);
		Intent[] edit = new Intent[1];
		ChangeUserGetHouseInfo form = open(shown, R.id.change, ChangeUserGetHouseInfo.class, edit);
		// "12.5" is not a whole number, and "1000" has more than three digits. Once both are
		// valid, the city is the next missing field, and its error shows on yixiangchengshi.
		rules(form, R.id.ok, new int[] { R.id.gerenshouru, R.id.jiatingrenshu },
				new Object[][] { { "12.5", "1000", R.id.gerenshouru, "请输入整数" },
						{ "12", "1000", R.id.jiatingrenshu, "请输入正数并且小于或等于3位的数" },
						{ "12", "3", R.id.yixiangchengshi, "请选择意向城市" } });
		// the birthday from the date wheels
		form.findViewById(R.id.chushenriqi).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Pressing on the birthday field opens a dialog of date wheels, and the wheels are found
		// from the root of its confirm button. Year item 90 reads 1990, and month item 4 with day
		// item 5 read 05-06, as the check at the end shows.
		View wheels = ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).getRootView();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(4);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(5);
		wheels.findViewById(R.id.btn_datetime_sure).performClick();
		// two cities from SelectCity
		Intent[] pick = new Intent[1];
		// SelectCity is started for a result, and its intent is kept in pick for the answer.
		SelectCity cities = open(form, R.id.select, SelectCity.class, pick);
		ListView list = (ListView) cities.findViewById(R.id.listViewcity);
		// Clicking rows 0 and 1 selects two cities, which come back as 合肥,芜湖.
		list.getAdapter().getView(0, null, list).performClick();
		list.getAdapter().getView(1, null, list).performClick();
		cities.findViewById(R.id.ok).performClick();
		// The cities are handed back in SelectCity's own result intent.
		shadowOf(form).receiveResult(pick[0], Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		type(form, R.id.jiatingshouru, "30");
		type(form, R.id.mianji, "90");
		type(form, R.id.jiage, "8000");
		int[] spinners = { R.id.xueli, R.id.wuyeleibie, R.id.shi, R.id.ting, R.id.wei };
		// These positions show as 本科, 住宅 and 3室1厅1卫 in the final check.
		int[] positions = { 3, 1, 2, 1, 1 };
		for (int i = 0; i < spinners.length; i++) {
			select(form, spinners[i], positions[i]);
		}
		// an empty household size is sent as 0
		type(form, R.id.jiatingrenshu, "");
		form.findViewById(R.id.ok).performClick();
		App.until(form::isFinishing);
		// The info screen reloads only when it gets the form's answer through the intent kept in
		// edit[0].
		shadowOf(shown).receiveResult(edit[0], Activity.RESULT_OK, new Intent());
		String all = "";
		for (int id : new int[] { R.id.time, R.id.education, R.id.numberperple, R.id.meimcome, R.id.houseimcome,
				R.id.likecity, R.id.area, R.id.price, R.id.tenementtype, R.id.flat }) {
			all += text(shown, id) + "|";
		}
		// Income 12 shows as 12 万元, and the emptied household size as 0 人.
		assertEquals("1990-05-06|本科|0 人|12 万元|30 万元|合肥,芜湖|90 平方米|8000 元|住宅|3室1厅1卫|", all);
	}

	/** The rows of 邻里会: state | city | estate | room. */
	private static List<String> records(UserGetHouseState screen) {
		// A "|" follows every field, so a row with only a state reads "首次购房||||".
		ListView list = (ListView) screen.findViewById(R.id.statelist);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String line = "";
			for (int id : new int[] { R.id.gethousestate, R.id.location, R.id.loupan, R.id.housenumber }) {
				line += ((TextView) row.findViewById(id)).getText() + "|";
			}
			out.add(line);
		}
		return out;
	}

	private static void clickRow(UserGetHouseState screen, int row, int id) {
		ListView list = (ListView) screen.findViewById(R.id.statelist);
		// Builds the row fresh and clicks the button inside it.
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
	}

	/**
	 * Opens the record form from the button (or the row's button: 修改, or 邻里会 of a row with no estate, which
	 * asks first), picks, saves and hands the result back.
	 */
	private static void record(UserGetHouseState screen, int row, int button, int state, int city, String room) {
		Intent started;
		// A negative row means the button is on the screen itself, not in a row.
		if (row < 0) {
			screen.findViewById(button).performClick();
		} else {
			clickRow(screen, row, button);
		}
		// A row's neighbour button without an estate asks first. The form starts only after the
		// positive button, so the test waits for the started intent.
		if (button == R.id.neighbour) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			App.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		}
		started = shadowOf(screen).getNextStartedActivity();
		ChangeGetHouseState form = App.start(ChangeGetHouseState.class, started);
		// A city above 0 means a new record, so a state, a city and unit item 3 are picked. City 0
		// keeps the choices of the record being edited.
		if (city > 0) {
			select(form, R.id.goufangzhuangtai, state);
			select(form, R.id.suozaichengshi, city);
			select(form, R.id.danyuan, 3);
		}
		// the cascade city → district → estate → phase → building from system/cityinfo
		App.until(() -> "1号楼".equals(selected(form, R.id.loudong)));
		type(form, R.id.fanghao, room);
		form.findViewById(R.id.ok).performClick();
		App.until(form::isFinishing);
		// Hands RESULT_OK back to the status screen through the intent it started.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void purchaseStatusAddsEditsDeletesAndSearchesNeighbours() throws Exception {
		App.login("acctstate", "state1");
		// Cell 6 of the settings grid opens the purchase status list.
		UserGetHouseState screen = fromSettings(6, UserGetHouseState.class);
		// row 0 is the fixed 首次购房 entry: deleting it resets it
		assertEquals(List.of("首次购房||||"), records(screen));
		// Deleting row 0 still reports success, and the row stays in the list.
		clickRow(screen, 0, R.id.shanchu);
		toast("删除成功！");
		// State 1 and city 1 become 二次购房 in 合肥, as the next list check shows.
		record(screen, 0, R.id.neighbour, 1, 1, "502");
		assertEquals(2, records(screen).size());
		// The screen's own change button adds a record: state 2 and city 2 give 多次购房 in 芜湖.
		record(screen, -1, R.id.change, 2, 2, "502");
		assertEquals(List.of("首次购房||||", "二次购房|合肥|翠湖花园|一期1号楼栋3单元502室|",
				"多次购房|芜湖|梧桐花园|一期1号楼栋3单元502室|"), records(screen));
		// editing the last record starts from its choices
		record(screen, 2, R.id.xiugai, 0, 0, "1201");
		assertEquals("多次购房|芜湖|梧桐花园|一期1号楼栋3单元1201室|", records(screen).get(2));
		clickRow(screen, 1, R.id.shanchu);
		toast("删除成功！");
		assertEquals(List.of("首次购房||||", "多次购房|芜湖|梧桐花园|一期1号楼栋3单元1201室|"), records(screen));
		// Row 1 now has an estate, so its neighbour button opens FriendsSearch at once, without a
		// dialog.
		clickRow(screen, 1, R.id.neighbour);
		Intent neighbours = shadowOf(screen).getNextStartedActivity();
		assertEquals(FriendsSearch.class.getName(), neighbours.getComponent().getClassName());
		// FriendsSearch gets type 4, the estate's name and the estate id 24.
		assertEquals("4 梧桐花园 24", neighbours.getIntExtra("type", 0) + " " + neighbours.getStringExtra("housename")
				+ " " + neighbours.getIntExtra("houseid", 0));
		// the buyers of that estate: so far only this user
		ListView found = (ListView) App.start(FriendsSearch.class, neighbours).findViewById(R.id.listViewfriends);
		// The result list loads in the background; the wait ends once a row named acctstate is
		// present.
		App.until(() -> {
			for (int i = 0; found.getAdapter() != null && i < found.getAdapter().getCount(); i++) {
				TextView name = (TextView) found.getAdapter().getView(i, null, found).findViewById(R.id.name);
				if (name != null && name.getText().toString().equals("acctstate")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void settingsShowAboutSendFeedbackAndKeepTheSkin() throws Exception {
		// Cell 7 of the settings grid opens Setting.
		Setting setting = fromSettings(7, Setting.class);
		setting.findViewById(R.id.guanyu).performClick();
		assertEquals(setting.getString(R.string.about), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		setting.findViewById(R.id.yonghufankui).performClick();
		UserFeedBack feedback = App.next(setting, UserFeedBack.class);
		feedback.findViewById(R.id.ok).performClick();
		toast("反馈内容不能为空");
		type(feedback, R.id.yonghufankui, "希望增加房贷计算");
		feedback.findViewById(R.id.ok).performClick();
		App.until(feedback::isFinishing);
		// Exactly one post of type 4 holds the typed text.
		assertEquals(1, App.server().rows("posts", p -> p.get("type").getAsInt() == 4
				&& p.get("text").getAsString().equals("希望增加房贷计算")).size());

		setting.findViewById(R.id.pifushezhi).performClick();
		// skin2 is the black skin. The choice is kept, so screens opened afterwards use it.
		App.next(setting, ShinSetting.class).findViewById(R.id.skin2).performClick();
		// a screen opened after it (or at the next start) has the black title bar and back button
		UserGetHouseInfo later = App.start(UserGetHouseInfo.class, null);
		// The title bar's background is compared with the black asset by one pixel.
		Bitmap bar = ((BitmapDrawable) later.findViewById(R.id.top).getBackground()).getBitmap();
		Bitmap black = BitmapFactory.decodeStream(later.getAssets().open("black/menulayoutbg.png"));
		assertEquals(black.getPixel(1, 1), bar.getPixel(1, 1));
		// The back button's background is created from the black animation resource.
		assertEquals(R.anim.change_back_black_bg, shadowOf(later.findViewById(R.id.back).getBackground())
				.getCreatedFromResId());
	}

	@Test
	public void buyingToolsLoadTheServersPage() throws Exception {
		App.server();
		NewHouse main = App.start(NewHouse.class, null);
		// Cell 4 of the interact tab opens BuyHouseTool.
		cell(main, R.id.main_ineract, 4).performClick();
		BuyHouseTool tools = App.next(main, BuyHouseTool.class);
		String url = shadowOf((WebView) tools.findViewById(R.id.wv)).getLastLoadedUrl();
		assertEquals("http://api.sample-host.example/api/phone/tools/tools.aspx", url);
		// Fetching the same address through HttpUtils returns the tools page, which contains
		// 房贷计算器.
		assertTrue(HttpUtils.getData(url).contains("房贷计算器"));
	}
}
