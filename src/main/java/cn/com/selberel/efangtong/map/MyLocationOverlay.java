/*
 * Places pins on the ShowMapActivity map. Tapping a pin moves that activity's popup view to the
 * pin and shows the first two comma-separated fields of its title on two lines. insert adds an
 * item and calls populate so the ItemizedOverlay base reloads items through size and createItem.
 * Unlike the NearByActivity overlays, it sets no click action on the popup and keeps shadows.
 */
package cn.com.selberel.efangtong.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.ShowMapActivity;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyLocationOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> arrayList = new ArrayList<OverlayItem>();
	private ShowMapActivity context;
	private Drawable drawable;
	TextView textView;
	int id;

	public MyLocationOverlay(Drawable drawable) {
		super(drawable);
	}

	/**
	 * Only this constructor sets context and drawable, which onTap and draw need. The context must
	 * be a ShowMapActivity, or the cast throws.
	 */
	public MyLocationOverlay(Drawable drawable, Context context) {
		this(drawable);

		this.context = (ShowMapActivity) context;
		this.drawable = drawable;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return arrayList.get(i);
	}

	@Override
	public int size() {
		return arrayList.size();
	}

	/**
	 * 添加map图钉事件
	 * 
	 * @param pOverlayItem
	 */
	public void insert(OverlayItem pOverlayItem) {
		arrayList.add(pOverlayItem);
		populate();
	}

	/**
	 * 触发图钉事件----这里用于显示信息
	 */
	@Override
	protected boolean onTap(int index) {
		MapView.LayoutParams geoLP = (MapView.LayoutParams) context.view.getLayoutParams();

		geoLP.point = arrayList.get(index).getPoint();
		context.mapView.updateViewLayout(context.view, geoLP);

		context.view.setVisibility(View.VISIBLE);
		TextView textView = (TextView) context.view.findViewById(R.id.box);
		TextView textView2 = (TextView) context.view.findViewById(R.id.box2);
		textView2.setVisibility(View.VISIBLE);

		// Field 0 goes to the first line and field 1 to the second; a one-field title leaves the
		// second line unset.
		String[] strings = arrayList.get(index).getTitle().toString().split(",", -1);

		if (strings[0] != null) {
			textView.setText(strings[0]);
		}
		if (strings.length > 1 && strings[1] != null) {
			textView2.setText(strings[1]);
		}
		return super.onTap(index);
	}

	/**
	 * 绘图
	 */
	@Override
	public void draw(Canvas canvas, MapView pMapView, boolean pShadow) {
		// Passing pShadow through draws both the shadow pass and the marker pass.
		// boundCenterBottom sets the marker's bounds so that its bottom centre sits on the point.
		super.draw(canvas, pMapView, pShadow);
		boundCenterBottom(drawable);
	}

}
