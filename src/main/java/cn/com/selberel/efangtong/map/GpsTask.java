package cn.com.selberel.efangtong.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 * 定位任务: 先取最近一次的定位, 没有时等待定位服务送来新位置, 超时后通知回调.
 * 回调都在主线程里执行.
 */
public class GpsTask extends AsyncTask<Void, Void, Location> {
	private static final long POLL = 200;

	private Activity activity;
	private GpsTaskCallBack callBack;
	private long timeout;
	private LocationManager locationManager;
	// 由主线程的监听器写入, 后台线程读取
	private volatile Location location;

	private LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location l) {
			location = l;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * @param timeout 等待定位的毫秒数
	 */
	public GpsTask(Activity activity, GpsTaskCallBack callBack, long timeout) {
		this.activity = activity;
		this.callBack = callBack;
		this.timeout = timeout;
	}

	@Override
	protected void onPreExecute() {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// 在开启的定位服务上监听新位置
		for (String provider : locationManager.getProviders(true)) {
			try {
				locationManager.requestLocationUpdates(provider, 0, 0, listener);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Location doInBackground(Void... params) {
		Location last = GpsLocation.getLocationPrivider(activity);
		if (last != null) {
			return last;
		}
		long end = System.currentTimeMillis() + timeout;
		try {
			while (location == null && !isCancelled() && System.currentTimeMillis() < end) {
				Thread.sleep(Math.min(POLL, Math.max(1, end - System.currentTimeMillis())));
			}
		} catch (InterruptedException e) {
			return null;
		}
		return location;
	}

	@Override
	protected void onPostExecute(Location result) {
		locationManager.removeUpdates(listener);
		if (result != null) {
			callBack.gpsConnected(result);
		} else {
			callBack.gpsConnectedTimeOut("定位超时");
		}
	}

	@Override
	protected void onCancelled() {
		locationManager.removeUpdates(listener);
	}
}
