/*
 * Robolectric tests drive the home screen through list paging, pull refresh, tabs and their grids,
 * the city choice, the nearby and single-house maps, the update check and logout. The nested
 * Places shadow answers Geocoder lookups with the list that standAt stores. standAt also grants
 * the location permissions and feeds a GPS fix to the shadowed LocationManager. Most tests enter
 * through main(), which calls App.server() and waits until the home list holds rows, then act by
 * clicks and poll App.until for results that arrive asynchronously.
 */
package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;


/** The main screen, cities, location, the maps, the version update and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainJobsTest.Places.class)
public class MainJobsTest {

	/** The device's geocoder: every Geocoder answers with the address set here. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Starts as an empty list, so a test that never calls standAt gets no address back;
		 * standAt swaps in a one-element list.
		 */
		static List<Address> at = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			// The coordinates and the max count are ignored: whatever list is stored is returned
			// as is.
			return at;
		}
	}

	/** The device stands at (lon, lat), in the town and street given. */
	private static void standAt(double lon, double lat, String town, String street) {
		Context app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted before the fix is simulated, so the app's location
		// requests are not refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lon);
		fix.setLatitude(lat);
		// The fix is stamped with the current time so it does not look stale to code that compares
		// fix times.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Address a = new Address(Locale.CHINA);
		a.setLocality(town);
		a.setThoroughfare(street);
		// List.of gives an immutable one-address list that replaces the shared one for every later
		// lookup in this test.
		Places.at = List.of(a);
	}

	private static NewHouse main() throws Exception {
		App.server();
		// The test server is set up first so the screen's first list request has something to
		// answer it.
		NewHouse main = App.start(NewHouse.class, null);
		ListView list = (ListView) main.findViewById(R.id.listviewtuijian);
		// Blocks until the first page has arrived; callers can then count rows without racing the
		// load.
		App.until(() -> rows(list) > 0);
		return main;
	}

	private static int rows(ListView list) {
		// Two adapter entries are not house rows and are taken off, so an adapter of 12 entries
		// counts as 10 houses; no adapter yet counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** The labels of the grid shown; each cell has its icon. */
	private static List<String> grid(NewHouse main) {
		GridView grid = (GridView) main.findViewById(R.id.gvmodel);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is inflated fresh with a null convertView, so the check sees what the
			// adapter builds, not the grid's recycled children.
			View cell = grid.getAdapter().getView(i, null, grid);
			// Fails the whole call if any cell lacks its icon background.
			assertNotNull(cell.findViewById(R.id.item).getBackground());
			out.add(((TextView) cell.findViewById(R.id.key)).getText().toString());
		}
		return out;
	}

	private static void tap(NewHouse main, int cell) {
		GridView grid = (GridView) main.findViewById(R.id.gvmodel);
		// Clicks a freshly built cell rather than a grid child, so this relies on the adapter
		// setting the click handler on the cell view itself.
		grid.getAdapter().getView(cell, null, grid).performClick();
	}

	/** A tap on the map's centre, where the pin of the place at the centre stands. */
	private static void tapCentre(MapView map) {
		// The map is drawn once onto an offscreen bitmap of its own size before the touch is
		// dispatched.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down then up at the horizontal centre and four pixels above the vertical centre form
			// a single tap.
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() / 2f, map.getHeight() / 2f - 4, 0));
		}
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With no alert shown yet this returns an empty string, so a contains() check inside
		// App.until keeps waiting instead of throwing.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void homeListLoadsMoreRefreshesAndOpensAHouse() throws Exception {
		NewHouse main = main();
		ListView list = (ListView) main.findViewById(R.id.listviewtuijian);
		Button more = (Button) main.findViewById(R.id.loadmore);
		// Pages hold 10 houses and the server has 23: 10, then 20, then 23. The short last page
		// hides the load-more button.
		assertEquals(10, rows(list));
		more.performClick();
		App.until(() -> rows(list) == 20);
		more.performClick();
		App.until(() -> rows(list) == 23);
		assertEquals(View.GONE, more.getVisibility());
		// drag the list down from its top past the header and let go
		float y = 10;
		// The drag starts at y=10 and moves in steps of 20 until past 600 times the screen
		// density. At density 1 that is 30 moves ending at y=610. The refresh drops back to the
		// first page of 10.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		while (y < 600 * main.getResources().getDisplayMetrics().density) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y += 20, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		App.until(() -> rows(list) == 10);
		more.performClick();
		App.until(() -> rows(list) == 20);
		// Adapter position 11 is the 11th house, the first of the second page, because position 0
		// is not a house row.
		assertEquals("[住宅]明珠花园", text(list.getAdapter().getView(11, null, list), R.id.title));
		// another tab and back keeps the rows, and more goes on from them
		main.findViewById(R.id.main_setting).performClick();
		// Switching to settings and back must keep the 20 loaded rows, and the next load more
		// continues from row 21 to 23.
		main.findViewById(R.id.main).performClick();
		ListView again = (ListView) main.findViewById(R.id.listviewtuijian);
		App.until(() -> rows(again) == 20);
		main.findViewById(R.id.loadmore).performClick();
		App.until(() -> rows(again) == 23);
		// Position 1 is the first house; its id 1 must travel as the newhouseId extra.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewHouseDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("newhouseId", 0));
		// with the server out of reach, more ends and hides its button
		NewHouse unreached = main();
		Button stuck = (Button) unreached.findViewById(R.id.loadmore);
		// Pointing the HTTP proxy at port 1 makes the next request fail, so load more gives up and
		// hides its button.
		System.setProperty("http.proxyPort", "1");
		stuck.performClick();
		App.until(() -> stuck.getVisibility() == View.GONE);
		// Calls App.server() again so later tests do not run with the failing proxy setting.
		App.server();
	}

	@Test
	public void eachTabShowsItsGridAndAskedLoginsPrompt() throws Exception {
		NewHouse main = main();
		main.findViewById(R.id.main_message).performClick();
		assertEquals(List.of("网站推荐", "楼盘关注", "销售关注", "订阅资讯", "私信"), grid(main));
		tap(main, 1);
		// 楼盘关注 needs a login, so tapping it without one raises the login dialog instead of opening
		// a screen.
		assertEquals(main.getText(R.string.logintitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		main.findViewById(R.id.main_ineract).performClick();
		// Only the first six labels are checked, so cells added after 好友 do not break the test.
		assertEquals(List.of("附近", "咨询", "活动", "网友评论", "购房工具", "好友"), grid(main).subList(0, 6));
		main.findViewById(R.id.main_info).performClick();
		assertEquals(List.of("资讯", "销售信息", "新房", "二手房", "租房"), grid(main));
		// Cell 2 of the info grid is 新房, which opens the house list.
		tap(main, 2);
		assertEquals(NewHouseList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_setting).performClick();
		// With no login the settings grid starts with the login entry;
		// logoutClearsTheLoginAndShowsTheLoginItem checks the logged-in case.
		assertEquals("用户登录", grid(main).get(0));
	}

	@Test
	public void aNewUserChoosesACityAndTheHomeListFollows() throws Exception {
		NewHouse main = main();
		// a new user: the city dialog opens by itself, with no place located yet
		Dialog cities = ShadowDialog.getLatestDialog();
		ListView names = (ListView) cities.findViewById(R.id.lvselectcity);
		assertEquals(3, names.getAdapter().getCount());
		// No fix was simulated, so asking for the current location ends in the prompt to choose a
		// city.
		cities.findViewById(R.id.btnnowlocation).performClick();
		App.until(() -> "请选择城市".equals(ShadowToast.getTextOfLatestToast()));
		// List position 1 is 芜湖; choosing it stores city id 3402 and the name under selectposition
		// and relabels the change-city button.
		names.performItemClick(null, 1, 1);
		assertEquals(3402, prefs("selectposition").getInt("cityid", 0));
		assertEquals("芜湖", prefs("selectposition").getString("location", null));
		assertEquals("芜湖", ((Button) main.findViewById(R.id.changecity)).getText().toString());
		// The home list reloads for the new city, which has 4 houses.
		App.until(() -> rows((ListView) main.findViewById(R.id.listviewtuijian)) == 4);
	}

	@Test
	public void theLocatedCityCanBeTaken() throws Exception {
		standAt(117.4740, 32.9760, "蚌埠", "胜利路");
		NewHouse main = main();
		Dialog cities = ShadowDialog.getLatestDialog();
		Button here = (Button) cities.findViewById(R.id.btnnowlocation);
		// The located town comes from the Places shadow and becomes the button's label once the
		// reverse lookup finishes.
		App.until(() -> here.getText().toString().equals("蚌埠"));
		here.performClick();
		// Taking the located city stores 蚌埠 as city 3403, whose home list has 3 houses.
		assertEquals(3403, prefs("selectposition").getInt("cityid", 0));
		assertEquals("蚌埠", ((Button) main.findViewById(R.id.changecity)).getText().toString());
		App.until(() -> rows((ListView) main.findViewById(R.id.listviewtuijian)) == 3);
		// the located city has no stored centre: the map opens on the default one, then on the user
		main.findViewById(R.id.main_ineract).performClick();
		tap(main, 0);
		NearByActivity near = App.next(main, NearByActivity.class);
		// Two overlays mean the map has added its second one; the index 1 overlay is the one
		// holding the house pins.
		App.until(() -> near.mapView.getOverlays().size() == 2);
	}

	@Test
	public void selectCityReturnsTheTickedNames() throws Exception {
		App.server();
		// The citylist extra arrives with 合肥 already ticked.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SelectCity.class).putExtra("citylist", "合肥");
		SelectCity screen = App.start(SelectCity.class, in);
		ListView list = (ListView) screen.findViewById(R.id.listViewcity);
		// Clicking row 2 ticks 蚌埠 as well; the result joins the ticked names with commas in list
		// order.
		list.getAdapter().getView(2, null, list).performClick();
		screen.findViewById(R.id.ok).performClick();
		assertEquals("合肥,蚌埠", shadowOf(screen).getResultIntent().getStringExtra("selectcity"));
	}

	@Test
	public void nearbyPinsTheHousesAroundAndOpensOne() throws Exception {
		standAt(117.2730, 31.8620, "合肥", "长江路");
		NewHouse main = main();
		main.findViewById(R.id.main_ineract).performClick();
		tap(main, 0);
		NearByActivity near = App.next(main, NearByActivity.class);
		App.until(() -> near.mapView.getOverlays().size() == 2);
		// within 1 km: 翠湖花园 where the user stands, 锦绣公馆 and 天鹅山庄
		assertEquals(3, ((ItemizedOverlay<?>) near.mapView.getOverlays().get(1)).size());
		// The user stands on 翠湖花园, so its pin sits at the map centre and the tap opens its info
		// box.
		tapCentre(near.mapView);
		assertEquals(View.VISIBLE, near.view.getVisibility());
		assertEquals("翠湖花园", text(near.view, R.id.box));
		assertEquals("蜀山区11号", text(near.view, R.id.box2));
		// Tapping the box opens the house detail with the tapped house's id.
		near.view.findViewById(R.id.nearlin).performClick();
		Intent detail = shadowOf(near).getNextStartedActivity();
		assertEquals(NewHouseDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("newhouseId", 0));
		// a second-hand pin, which has no picture
		near.findViewById(R.id.old).performClick();
		App.until(() -> near.mapView.getOverlays().size() == 2
				&& ((ItemizedOverlay<?>) near.mapView.getOverlays().get(1)).size() == 6);
		tapCentre(near.mapView);
		assertEquals("翠湖花园", text(near.view, R.id.box));
	}

	@Test
	public void nearbyWithoutAFixSaysSo() throws Exception {
		App.server();
		// No fix is simulated here, so the screen can only wait for its location.
		App.start(NearByActivity.class, null);
		// Advancing the main looper by 31 seconds lets the location wait run out and raise the
		// timeout toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		App.until(() -> "定位超时有问题".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aHouseOnTheMap() throws Exception {
		// The map extra holds longitude and latitude joined by a vertical bar, in that order.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ShowMapActivity.class).putExtra("map",
				"117.2730|31.8620").putExtra("name", "翠湖花园").putExtra("address", "蜀山区11号").putExtra("sell", "");
		ShowMapActivity map = App.start(ShowMapActivity.class, in);
		tapCentre(map.mapView);
		assertEquals("翠湖花园", text(map.view, R.id.box));
		assertEquals("蜀山区11号", text(map.view, R.id.box2));
		// Coordinates 0|0 cannot be placed, so the screen only toasts and shows no house.
		App.start(ShowMapActivity.class, in.putExtra("map", "0|0"));
		App.until(() -> "无法在地图上显示该地址！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingChecksForUpdatesAndInstallsTheNewOne() throws Exception {
		// Setting the server's first version record to code 2 makes the installed app look out of
		// date.
		App.server().table("versions").get(0).getAsJsonObject().addProperty("code", "2");
		try {
			Setting setting = App.start(Setting.class, null);
			setting.findViewById(R.id.jiachagengxin).performClick();
			App.until(() -> message().contains("发现新版本"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The download is expected in the app's external files directory under this file name.
			File apk = new File(setting.getExternalFilesDir(null), "efangtong.apk");
			App.until(() -> !setting.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
			// The downloaded package starts with the bytes PK, read back as text.
			assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), "GBK"));
			// Code 1 again matches the installed version, so the next check reports no update.
			App.server().table("versions").get(0).getAsJsonObject().addProperty("code", "1");
			setting.findViewById(R.id.jiachagengxin).performClick();
			App.until(() -> message().contains("已是最新版本"));
		} finally {
			// Thread.interrupted() clears any interrupt status left on the test thread before the
			// server is touched again.
			Thread.interrupted();
			// The record is set back to code 1 even if an assertion failed, so later tests see no
			// pending update.
			App.server().table("versions").get(0).getAsJsonObject().addProperty("code", "1");
		}
	}

	@Test
	public void logoutClearsTheLoginAndShowsTheLoginItem() throws Exception {
		// Logging in first makes the settings grid's first cell read 注销 instead of the login
		// entry.
		App.login("mainjobs1", "secret");
		NewHouse main = main();
		main.findViewById(R.id.main_setting).performClick();
		assertEquals("注销", grid(main).get(0));
		tap(main, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the logout work posted by the confirm button before the
		// stored state is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The default true means the test fails if the userstate key is missing rather than set to
		// false.
		assertEquals(false, prefs("userinfo").getBoolean("userstate", true));
		assertEquals("用户登录", grid(main).get(0));
	}

}
