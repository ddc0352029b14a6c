// Stand-in for the maps add-on (com.google.android.maps), which no registry serves: only the
// members this app calls, compiled with the app. It draws no map tiles.
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView; subclasses say whether a route is shown.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
