/*
 * Draws house pins on the NearByActivity map. When a pin is tapped, it fills the activity's shared
 * popup view from the pin's title and sets the popup's click to open a detail screen. Items are
 * added through insert, which calls populate so the ItemizedOverlay base re-reads the backing list
 * through size and createItem. onTap moves the popup to the pin's point and shows the label,
 * second line and image. It then stores the parsed title fields and the type for the click
 * listener.
 */
package cn.com.selberel.efangtong.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.NearByActivity;
import cn.com.selberel.efangtong.NewHouseDetail;
import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.RentHouseDetail;
import cn.com.selberel.efangtong.SecondHouseDetail;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.view.NetImageView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyLocationOverItem extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> arrayList = new ArrayList<OverlayItem>();
	private NearByActivity context;
	private Drawable drawable;

	private String[] s;
	private String type;

	public MyLocationOverItem(Drawable drawable) {
		super(drawable);
	}

	/**
	 * Only this constructor sets context and drawable, which onTap and draw use. The context must
	 * be a NearByActivity, or the cast throws.
	 */
	public MyLocationOverItem(Drawable drawable, Context context) {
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
		// populate must follow each add so that the overlay's item cache matches the list before
		// any draw or tap.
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
		// These texts are replaced further down by the separate fields of the split title.
		textView.setText(arrayList.get(index).getTitle().toString());

		TextView textView2 = (TextView) context.view.findViewById(R.id.box2);
		textView2.setText(arrayList.get(index).getTitle().toString());
		textView2.setVisibility(View.VISIBLE);

		NetImageView imageView = (NetImageView) context.findViewById(R.id.imageview);

		// The title holds five fields, empty ones kept: 0 label, 1 numeric id, 2 type, 3 second
		// line, 4 image URL.
		s = arrayList.get(index).getTitle().toString().split(",", -1);

		// The split title needs at least five fields, or indexing s[3] and s[4] throws. An empty
		// field shows the placeholder text instead.
		if (s[0] != null && !s[0].equals("")) {
			textView.setText(s[0]);
		} else {
			textView.setText("无此信息");
		}

		if (s[3] != null && !s[3].equals("")) {
			textView2.setText(s[3]);
		} else {
			textView2.setText("无此信息");
		}

		// With an image URL the view loads that URL; otherwise it stays visible but shows the
		// built-in no-photo drawable.
		if (s[4] != null && !s[4].equals("")) {
			imageView.setVisibility(View.VISIBLE);

			imageView.setImgUrl(s[4]);
		} else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
		}

		// type and s are fields, so the listener reads the values left by the latest tap.
		type = s[2];

		LinearLayout linearLayout = (LinearLayout) context.view.findViewById(R.id.nearlin);
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.view.setVisibility(View.GONE);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Example: the title "A,42,2,B," gives type 2, so a click opens SecondHouseDetail
				// with secondhouseId 42 and request code 2. Types outside 1 to 4 only hide the
				// popup. A non-numeric type or id throws NumberFormatException.
				if (Integer.parseInt(type) == 1) {
					bundle.putInt("newhouseId", Integer.parseInt(s[1]));
					intent.setClass(context, NewHouseDetail.class);
					intent.putExtras(bundle);
					context.startActivityForResult(intent, 1);
				}
				if (Integer.parseInt(type) == 2) {
					bundle.putInt("secondhouseId", Integer.parseInt(s[1]));
					intent.setClass(context, SecondHouseDetail.class);
					intent.putExtras(bundle);
					context.startActivityForResult(intent, 2);
				}
				if (Integer.parseInt(type) == 3) {
					bundle.putInt("renthouseId", Integer.parseInt(s[1]));
					intent.setClass(context, RentHouseDetail.class);
					intent.putExtras(bundle);
					context.startActivityForResult(intent, 3);
				}
				if (Integer.parseInt(type) == 4) {
					// For type 4, the stored userId is read from the userinfo preferences,
					// defaulting to "0", and passed with s[1] to LocalMeth.toUserInfo.
					SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
					String userId = preferences.getString("userId", "0");
					LocalMeth.toUserInfo(context, Integer.parseInt(userId),Integer.parseInt(s[1]));
				}
			}
		});

		return super.onTap(index);
	}

	@Override
	public void draw(Canvas canvas, MapView pMapView, boolean pShadow) {
		// Drawing only on the non-shadow pass means the pins cast no shadow. boundCenterBottom
		// sets the marker's bounds so that its bottom centre sits on each point.
		if (!pShadow) {
			super.draw(canvas, pMapView, false);
		}
		boundCenterBottom(drawable);

	}

}
