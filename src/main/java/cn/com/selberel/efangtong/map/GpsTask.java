/*
 * Gets one location for the callback by combining a background lookup with live provider updates.
 * Three pieces of state link the steps: location keeps what a listener delivered while the
 * background step ran, done makes sure the callback fires at most once, and the task's FINISHED
 * status tells the listener whether onPostExecute has already run.
 */
package cn.com.selberel.efangtong.map;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 定位任务: 先取最近一次的定位, 没有时等待定位服务送来新位置, 超时后通知回调.
 * 等待在主线程里进行(不占用后台线程), 回调都在主线程里执行.
 */
public class GpsTask extends AsyncTask<Void, Void, Location> {
	private Activity activity;
	private GpsTaskCallBack callBack;
	private long timeout;
	private LocationManager locationManager;
	private Handler handler = new Handler(Looper.getMainLooper());
	// 已经通知过回调
	private boolean done;
	// 后台取最近定位时送到的新位置
	private Location location;

	private LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location l) {
			location = l;
			// Status turns FINISHED only after onPostExecute returns, so earlier updates are just
			// stored for it to pick up, and later ones end the wait.
			if (getStatus() == Status.FINISHED) {
				finish(l);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private Runnable timeOut = new Runnable() {
		public void run() {
			finish(null);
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
				// Zero time and zero distance ask for every update; with no looper given, the
				// callbacks arrive on this main thread.
				locationManager.requestLocationUpdates(provider, 0, 0, listener);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Location doInBackground(Void... params) {
		return GpsLocation.getLocationPrivider(activity);
	}

	@Override
	protected void onPostExecute(Location result) {
		if (result == null) {
			result = location;
		}
		if (result != null) {
			finish(result);
		} else {
			// The timeout counts from here: with timeout 10000 and no update, gpsConnectedTimeOut
			// runs 10 s after onPostExecute.
			handler.postDelayed(timeOut, timeout);
		}
	}

	private void finish(Location result) {
		if (done) {
			return;
		}
		done = true;
		handler.removeCallbacks(timeOut);
		locationManager.removeUpdates(listener);
		if (result != null) {
			callBack.gpsConnected(result);
		} else {
			callBack.gpsConnectedTimeOut("定位超时");
		}
	}

	@Override
	protected void onCancelled() {
		// Status also turns FINISHED after cancellation, so done is what stops a late update from
		// reaching the callback.
		done = true;
		handler.removeCallbacks(timeOut);
		locationManager.removeUpdates(listener);
	}
}
