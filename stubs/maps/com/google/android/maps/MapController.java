// Stand-in for the maps add-on (com.google.android.maps), which no registry serves: only the
// members this app calls, compiled with the app. It draws no map tiles.
package com.google.android.maps;

/**
 * Moves the centre and sets the zoom of its MapView. Safe to call from a worker thread: the
 * map is only asked to redraw through postInvalidate.
 */
public class MapController {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom, kept within 1..21, and returns the zoom now in use. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		mapView.moved();
		return mapView.zoom;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.moved();
	}

	/** Without tiles there is nothing to animate: the centre moves at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
