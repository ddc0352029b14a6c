/*
 * Finds the device's last known location. It asks the LocationManager for the best enabled
 * provider under fine-accuracy, low-power criteria and reads that provider's cached fix. When that
 * fix is missing, it falls back to the network provider's cached fix. No new fix is requested, so
 * the result may be stale or null.
 */
package cn.com.selberel.efangtong.map;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class GpsLocation {
	private static LocationManager locationManager;
	/**
	 * Both static fields are overwritten on each call and keep the manager and provider name from
	 * the latest call.
	 */
	private static String strLocationPrivider = "";

	public static Location getLocationPrivider(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location retLocation = null;
		try {
			Criteria criteria = new Criteria();
			// 获得较好的精确度
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// 不需要获得海拔高度
			criteria.setAltitudeRequired(false);
			// 不需要获得方向
			criteria.setBearingRequired(false);
			// 不需要获得速度
			criteria.setSpeedRequired(false);
			// 允许收费
			criteria.setCostAllowed(true);
			// 获得较低的电源消耗
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			strLocationPrivider = locationManager.getBestProvider(criteria, true);
			retLocation = locationManager.getLastKnownLocation(strLocationPrivider);

			if (retLocation == null) {
				retLocation = locationManager.getLastKnownLocation("network");
			}
		} catch (Exception ex) {
			// Any failure is only logged, and the method returns whatever location it found by
			// then, possibly null.
			ex.printStackTrace();
		}
		return retLocation;
	}
}
