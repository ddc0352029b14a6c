// Stand-in for the maps add-on (com.google.android.maps), which no registry serves: only the
// members this app calls, compiled with the app. It draws no map tiles.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of pins that share one marker. Subclasses hand out the items through createItem/size
 * and call populate() after a change; a tap on a marker reaches onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	// Replaced as a whole by populate(), which may run on a worker thread while the map draws.
	private volatile List<Item> items = new ArrayList<Item>();
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
		shadowPaint.setColor(0x50000000);
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads every item again through createItem. */
	protected final void populate() {
		List<Item> list = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	/** Called when the marker of item index is tapped; true means the tap was handled. */
	protected boolean onTap(int index) {
		return true;
	}

	/** Puts the drawable's bottom centre on the point it is drawn at. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	/** Puts the drawable's centre on the point it is drawn at. */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	/** Draws the marker at each item's point; the shadow pass draws a flat oval under it. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Rect b = markerBounds();
		if (b == null) {
			return;
		}
		Point p = new Point();
		for (Item item : items) {
			if (item.getPoint() == null) {
				continue;
			}
			mapView.toPixels(item.getPoint(), p);
			if (shadow) {
				canvas.drawOval(new RectF(p.x - b.width() / 2f, p.y - b.height() / 8f,
						p.x + b.width() / 2f, p.y + b.height() / 8f), shadowPaint);
			} else {
				canvas.save();
				canvas.translate(p.x, p.y);
				defaultMarker.draw(canvas);
				canvas.restore();
			}
		}
	}

	/** Hands a tap at (x, y) to onTap of the topmost item whose marker holds it. */
	boolean tap(float x, float y, MapView mapView) {
		Rect b = markerBounds();
		if (b == null) {
			return false;
		}
		List<Item> list = items;
		Point p = new Point();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getPoint() == null) {
				continue;
			}
			mapView.toPixels(list.get(i).getPoint(), p);
			if (b.contains((int) x - p.x, (int) y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	private Rect markerBounds() {
		if (defaultMarker == null) {
			return null;
		}
		if (defaultMarker.getBounds().isEmpty()) {
			boundCenterBottom(defaultMarker);
		}
		return defaultMarker.getBounds();
	}
}
