/*
 * Shows a location pin on the NearByActivity map, and a tap on it reuses the activity's shared
 * popup in a reduced form. The popup shows the whole title as one line, hides the second line and
 * the image, and closes when clicked. Items go in through insert, which calls populate so the
 * ItemizedOverlay base re-reads size and createItem. draw centres the marker on its point instead
 * of anchoring its bottom.
 */
package cn.com.selberel.efangtong.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.NearByActivity;
import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.view.NetImageView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyOverLay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> arrayList = new ArrayList<OverlayItem>();
	private NearByActivity context;
	private Drawable drawable;

	String targe;

	public MyOverLay(Drawable drawable) {
		super(drawable);
	}

	/**
	 * Only this constructor sets context and drawable. The context must be a NearByActivity, or
	 * the cast throws.
	 */
	public MyOverLay(Drawable drawable, Context context) {
		this(drawable);

		this.context = (NearByActivity) context;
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
	protected boolean onTap(final int index) {

		MapView.LayoutParams geoLP = (MapView.LayoutParams) context.view.getLayoutParams();

		geoLP.point = arrayList.get(index).getPoint();
		context.mapView.updateViewLayout(context.view, geoLP);

		context.view.setVisibility(View.VISIBLE);
		TextView textView = (TextView) context.view.findViewById(R.id.box);
		// A title equal to the four-letter text "null" shows the fallback message; any other
		// title, even an empty one, is shown as it is.
		if (arrayList.get(index).getTitle().toString() != null && !arrayList.get(index).getTitle().toString().equals("null")) {
			textView.setText(arrayList.get(index).getTitle().toString());
		} else {
			textView.setText("暂无法获取您的位置信息！");
		}
		TextView textView2 = (TextView) context.view.findViewById(R.id.box2);
		// Hiding these clears what MyLocationOverItem may have shown, because both overlays fill
		// the same popup and image view of NearByActivity.
		textView2.setVisibility(View.GONE);

		NetImageView imageView = (NetImageView) context.findViewById(R.id.imageview);
		imageView.setVisibility(View.GONE);

		LinearLayout linearLayout = (LinearLayout) context.view.findViewById(R.id.nearlin);
		// This listener replaces any detail-opening click set by MyLocationOverItem, so a click
		// now only closes the popup.
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.view.setVisibility(View.GONE);
			}
		});

		return super.onTap(index);
	}

	/**
	 * 绘制图钉
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// boundCenter sets the marker's bounds so that its centre sits on the point.
		super.draw(canvas, mapView, false);
		boundCenter(drawable);
	}
}
