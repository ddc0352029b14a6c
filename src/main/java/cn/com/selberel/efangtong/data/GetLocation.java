/*
 * Activity that returns the last known position from the best enabled provider wanting fine
 * accuracy and low power, with cost allowed and no altitude or bearing. getLocation first calls
 * openGPSSettings, which shows a toast and opens location settings when GPS is off. It does not
 * wait for the user before querying, and it returns null when no provider matches or the chosen
 * one has no cached fix.
 */
package cn.com.selberel.efangtong.data;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import cn.com.selberel.efangtong.util.ToastUtil;

import com.google.android.maps.MapActivity;

/**
 * 获得当前的GPS值
 *
 */
public class GetLocation extends MapActivity {
  private LocationManager locationManager;
  private Location location;
  private String provider;

  /**
   * MapActivity requires this; false reports that no route is displayed.
   */
  protected boolean isRouteDisplayed() {
    return false;
  }

  /**
   * GPS开启方法
   */
  private void openGPSSettings() {
    LocationManager alm = (LocationManager) this
        .getSystemService(Context.LOCATION_SERVICE);
    // Returns at once when GPS is on. Otherwise it shows a toast and opens the location source
    // settings screen.
    if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
      return;
    }
    ToastUtil.showMessage(GetLocation.this, "请开启GPS！", Toast.LENGTH_SHORT);
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    startActivityForResult(intent, 0);

  }

  /**
   * 获取当前的GPS值
   */
  public Location getLocation() {
    openGPSSettings();
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setCostAllowed(true);
    criteria.setPowerRequirement(Criteria.POWER_LOW);
    // true limits the choice to enabled providers, so the result is null when none of them is on.
    provider = locationManager.getBestProvider(criteria, true);
    // Only the cached fix is read; no new location update is requested.
    location = provider == null ? null : locationManager.getLastKnownLocation(provider);
    return location;
  }
}
