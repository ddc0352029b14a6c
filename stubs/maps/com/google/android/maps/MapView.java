// Stand-in for the maps add-on (com.google.android.maps), which no registry serves: only the
// members this app calls, compiled with the app. It draws no map tiles: a plain background,
// the overlays and the child views placed at their points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the centre, the zoom and the overlays that the code sets. A point is placed on screen
 * by a plain linear projection (256 * 2^zoom pixels for 360 degrees around the centre). A tap
 * goes to the topmost ItemizedOverlay whose marker holds it.
 */
public class MapView extends ViewGroup {
	private static final int BACKGROUND = 0xFFE8E4D8;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = MapController.MIN_ZOOM;
	private final MapController controller = new MapController(this);
	// The screens change the overlays from worker threads while the map draws.
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private ZoomControls zoomControls;
	private final int touchSlop;
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** There are no tiles, so no street layer to show. */
	public void setStreetView(boolean on) {
	}

	/** Plus and minus buttons that step the zoom. */
	public View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom - 1);
				}
			});
		}
		return zoomControls;
	}

	/** Centre or zoom changed; may be called off the main thread. */
	void moved() {
		post(new Runnable() {
			public void run() {
				requestLayout();
			}
		});
		postInvalidate();
	}

	Point toPixels(GeoPoint gp, Point out) {
		double pixelsPerE6 = 256.0 * Math.pow(2, zoom) / 360.0 / 1E6;
		GeoPoint c = center;
		out.x = getWidth() / 2 + (int) Math.round((gp.getLongitudeE6() - c.getLongitudeE6()) * pixelsPerE6);
		out.y = getHeight() / 2 - (int) Math.round((gp.getLatitudeE6() - c.getLatitudeE6()) * pixelsPerE6);
		return out;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay o : overlays) {
			o.draw(canvas, this, true);
		}
		for (Overlay o : overlays) {
			o.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					Overlay o = overlays.get(i);
					if (o instanceof ItemizedOverlay && ((ItemizedOverlay<?>) o).tap(event.getX(), event.getY(), this)) {
						break;
					}
				}
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * A child's bottom centre goes to its point, or to the bottom centre of the map when it has
	 * no point (BOTTOM_CENTER is the only alignment the app uses).
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null) {
				toPixels(lp.point, p);
			} else {
				p.set(getWidth() / 2, getHeight());
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.BOTTOM_CENTER);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
