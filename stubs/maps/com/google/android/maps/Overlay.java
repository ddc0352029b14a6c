// Stand-in for the maps add-on (com.google.android.maps), which no registry serves: only the
// members this app calls, compiled with the app. It draws no map tiles.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map; MapView draws each overlay twice, shadow pass first.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
