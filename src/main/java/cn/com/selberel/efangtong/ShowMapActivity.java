/*
 * Shows one property's location on a Google map. onCreate does the following in order: it applies
 * the skin theme, reads the "map", "name" and "address" extras, and parses the coordinates. When
 * the coordinates parse, it centers the map at zoom 12 and adds a marker titled with name and
 * address; otherwise it shows a toast. A hidden popup view sits on the map, and any touch-down on
 * the map hides it. The back button and the back key finish with RESULT_OK, and the menu key opens
 * Setting.
 */
package cn.com.selberel.efangtong;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selberel.efangtong.map.MyLocationOverlay;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;

public class ShowMapActivity extends MapActivity {
	private GeoPoint point = null;
	private String map = null;
	private String address = null;
	private String name = null;
	private MapController mapController;
	private Button back;
	private MyLocationOverlay myOverItem;
	public MapView mapView;
	public View view;
	/**记录背景*/
	private Skin skin;
	private String skinFileName;
	private InputStream is;
	private Drawable drawable;
	private RelativeLayout topLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmap);
		back = (Button) findViewById(R.id.back);
		mapView = (MapView) findViewById(R.id.map);
		topLayout=(RelativeLayout)findViewById(R.id.relate);
		// This must run after back and topLayout are looked up, because changeTheme styles both.
		changeTheme();
		mapController = mapView.getController();
		mapView.setStreetView(true);
		Bundle b = this.getIntent().getExtras();
		map = b.getString("map");
		name=b.getString("name");
		address = b.getString("address");
		LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.zoom);
		View zoomView = mapView.getZoomControls();
		zoomLayout.addView(zoomView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view = super.getLayoutInflater().inflate(R.layout.mapdialog, null);
		// The popup is added with bottom-center alignment and no GeoPoint, then hidden straight
		// away.
		mapView.addView(view, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		view.setVisibility(View.GONE);
		mapController.setZoom(12);
		// 设置地图显示中心位置
		if (map.contains("|")) {
			String[] s = map.split("\\|");
			if (s[0].equals("0") || s[1].equals("0"))
				point = null;
			else
				point = new GeoPoint((int) (Double.parseDouble(s[1]) * 1e6),
						(int) (Double.parseDouble(s[0]) * 1e6));
		}
		// A missing address is replaced by a fixed message, so the marker title always has text
		// after the comma.
		if(address==null)
			address="无该楼盘地址信息！";
		if (point != null) {
			mapController.animateTo(point);
			mapController.setCenter(point);
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.fic_map);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			myOverItem = new MyLocationOverlay(drawable, this);
			myOverItem.insert(new OverlayItem(point, name+","+address, null));
			mapView.getOverlays().add(myOverItem);
		}else{
			ToastUtil.showMessage(this, "无法在地图上显示该地址！", Toast.LENGTH_SHORT);
		}
		back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				ShowMapActivity.this.finish();
			}
		});
		mapView.setOnTouchListener(new View.OnTouchListener() {

			// Returning false lets the MapView still pan and zoom on the gesture; ACTION_DOWN is
			// used only to hide the popup.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * MapActivity requires this method; it returns false because no route is drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first back event finishes the activity, not the
		// auto-repeats of a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			this.setResult(RESULT_OK, intent);
			ShowMapActivity.this.finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	/**改变背景及返回按钮样式方法*/
	private void changeTheme() {
		// Loads "<skin>/menulayoutbg.png" from assets for the top bar. If it cannot be opened, the
		// error is printed and the layout's own background stays. The back button style is picked
		// by skin name: "black", "blue", or the default style for any other name.
		skin=new Skin(this);
		skinFileName=skin.getSkinContext();
		try {
			is=this.getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable=drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		/**返回按钮样式随皮肤变化*/
		if(skinFileName.equals("black")){
			back.setBackgroundResource(R.anim.change_back_black_bg);
		}else if(skinFileName.equals("blue")){
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		}else{
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	
	}

}
