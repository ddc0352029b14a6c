/*
 * A callback pair: one method receives a Location, the other a timeout message.
 */
package cn.com.selberel.efangtong.map;

import android.location.Location;

public interface GpsTaskCallBack {
	 void gpsConnected(Location location);
     void gpsConnectedTimeOut(String msg);
}
