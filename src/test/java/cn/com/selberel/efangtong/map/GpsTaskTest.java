/*
 * Runs GpsTask on a Robolectric Activity with location permissions granted and records which of
 * its two callbacks fires: a simulated GPS fix must arrive through gpsConnected, and with no fix a
 * 300 ms limit must end in gpsConnectedTimeOut. The callback writes into fields that
 * waitForCallBack polls.
 */
package cn.com.selberel.efangtong.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsTaskTest {
	private Activity activity;
	private Location fix;
	private String timeOut;
	/**
	 * JUnit makes a new instance for each test, so fix and timeOut start null every time.
	 */
	private GpsTaskCallBack callBack = new GpsTaskCallBack() {
		public void gpsConnected(Location location) {
			fix = location;
		}

		public void gpsConnectedTimeOut(String msg) {
			timeOut = msg;
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Test
	public void handsOnFixFromProvider() throws Exception {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The 10000 ms limit is beyond the 5000 ms of looper time waitForCallBack can advance, so
		// only the fix can end this wait.
		new GpsTask(activity, callBack, 10000).execute();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.862);
		location.setLongitude(117.271);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
		waitForCallBack();
		assertNull(timeOut);
		assertEquals(31.862, fix.getLatitude(), 1e-9);
		assertEquals(117.271, fix.getLongitude(), 1e-9);
	}

	@Test
	public void timesOutWithoutFix() throws Exception {
		new GpsTask(activity, callBack, 300).execute();
		waitForCallBack();
		assertNull(fix);
		assertNotNull(timeOut);
	}

	/**
	 * Runs at most 250 rounds, each advancing the main looper 20 ms and sleeping 20 ms of real
	 * time for work off the main thread, about 5 s of both; it stops once either callback has
	 * stored a value and returns silently if neither did.
	 */
	private void waitForCallBack() throws InterruptedException {
		for (int i = 0; i < 250 && fix == null && timeOut == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
