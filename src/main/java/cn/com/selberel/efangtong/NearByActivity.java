/*
 * Shows a map centred on the device's position, with markers for nearby listings or people of one
 * chosen category: new homes, second-hand homes, rentals, friends or users. onCreate reads the
 * saved city and coordinates and the login data, builds the tab bar and zoom controls, and wires
 * the listeners. onStart starts a GPS lookup. Each fix, tab click or radius choice starts a worker
 * thread that calls drawMyLocation and then drawOtherLocation. Those two calls share the fields n
 * (radius index), type (category) and location, and they fill the map's overlay list. When the
 * thread ends, it posts message 0 to handler, which redraws the map on the UI thread.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.selberel.efangtong.json.LocationSearch;
import cn.com.selberel.efangtong.map.GpsTask;
import cn.com.selberel.efangtong.map.GpsTaskCallBack;
import cn.com.selberel.efangtong.map.MyLocationOverItem;
import cn.com.selberel.efangtong.map.MyOverLay;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class NearByActivity extends MapActivity {
	private MyOverLay myOverItem;
	public View view;

	public MapView mapView;
	private Button newhouse;
	private Button oldhouse;
	private Button renthouse;
	private Button friend;
	/**
	 * Last position delivered by the GPS callback; while it is null, no search runs and the map
	 * falls back to a stored or fixed centre.
	 */
	private Location location;

	private Button myfriend;
	private Button setlimit;
	private MapController mapController;

	private int cityid;
	private String lon;
	private String lat;
	/**
	 * Reverse-geocoded address text of the last position, used as the title of the own-position
	 * marker. As a field it keeps its old value when a later geocoding attempt fails.
	 */
	private String add;
	/**
	 * Index into items, the radius choices; the default 1 selects "1km". It is also the value
	 * passed to the search and the key for the zoom level.
	 */
	private int n = 1;

	private Skin skin;
	private String skinFileName;
	private InputStream is;
	private Drawable drawable;
	private RelativeLayout topLayout;
	Button back;

	/** 1:新房;2:二手房;3:租房;4:好友;5:用户; */
	private int type = 1;
	private String userId;
	private boolean userlogin = false;
	private String accesstoken = null;
	/**
	 * Launch extra: 0 opens on the new-home tab, any other value opens on the friends tab.
	 */
	int start = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.nearby);
		// getData must run after findView, because it styles the buttons, and before zoom, which
		// centres the map on the cityid, lat and lon that getData loads.
		checkGPS();
		findView();
		getData();
		zoom();
		textView();
		setListener();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so a new GPS lookup starts on every return
		// to this screen.
		currentlocation();
	}

	private void checkGPS() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Only prompts; if the user declines, the screen still works with network or stored
		// positions.
		if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			new AlertDialog.Builder(NearByActivity.this)
					.setTitle("提示")
					.setIcon(R.drawable.logo)
					.setMessage("开启GPS，可以获取较精确的定位！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent intent = new Intent(
											Settings.ACTION_SETTINGS);
									// The result of the settings screen is not read:
									// onActivityResult only delegates to super.
									startActivityForResult(intent, 0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	/*
	 * 查找视图控件
	 */
	private void findView() {
		mapView = (MapView) findViewById(R.id.nmap);
		newhouse = (Button) findViewById(R.id.newhouse);
		oldhouse = (Button) findViewById(R.id.old);
		renthouse = (Button) findViewById(R.id.rent);
		friend = (Button) findViewById(R.id.friend);
		myfriend = (Button) findViewById(R.id.myfriend);
		back = (Button) findViewById(R.id.nback);
		setlimit = (Button) findViewById(R.id.limit);
		topLayout = (RelativeLayout) findViewById(R.id.relate);
		changeTheme();
	}

	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The back and range buttons pick their background by skin name: "black" and "blue" have
		// their own resources, and any other name gets the default.
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
		
		
		if (skinFileName.equals("black")) {
			setlimit.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if (skinFileName.equals("blue")) {
			setlimit.setBackgroundResource(R.anim.change_btn_blue_bg);
		} else {
			setlimit.setBackgroundResource(R.anim.change_btn_bg);
		}		
	}

	private void getData() {
		SharedPreferences settings2 = getSharedPreferences("selectposition", Context.MODE_PRIVATE);
		// Used when no city was ever saved. zoom and drawMyLocation treat this value as "use the
		// fixed fallback point".
		int defaultValue = 3401;
		cityid = settings2.getInt("cityid", defaultValue);
		lon = settings2.getString("lon", null);
		lat = settings2.getString("lat", null);

		// 用户登陆信息
		SharedPreferences settings = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");

		// start为0时默认显示新房，否则显示好友
		try {
			// With no extras, getExtras() returns null and the call throws. The empty catch then
			// leaves start at 0, which selects the new-home tab.
			start = getIntent().getExtras().getInt("start");
		} catch (Exception e) {
		}

		// Only the tab highlight and type change here; no data is loaded until a GPS fix or a tab
		// click.
		if (start == 0) {
			tab_select(newhouse);
			tab_unselect(friend);
			tab_unselect(oldhouse);
			tab_unselect(renthouse);
			tab_unselect(myfriend);
		} else {
			type = 4;
			tab_select(myfriend);
			tab_unselect(newhouse);
			tab_unselect(oldhouse);
			tab_unselect(renthouse);
			tab_unselect(friend);
		}
	}

	public void tab_select(Button select_tab) {
		try {
			is = this.getResources().getAssets().open(skinFileName + "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		select_tab.setTextColor(Color.WHITE);
		select_tab.setBackgroundDrawable(drawable);
	}

	public void tab_unselect(Button unselect_tab) {
		unselect_tab.setTextColor(Color.BLACK);
		unselect_tab.setBackgroundColor(Color.TRANSPARENT);
	}

	/*
	 * 控制按钮的视图及设定地图的中心点
	 */
	private void zoom() {
		mapController = mapView.getController();
		mapView.setStreetView(true);
		LinearLayout zoomLayout = (LinearLayout) findViewById(R.id.nzoom);
		View zoomView = mapView.getZoomControls();
		zoomLayout.addView(zoomView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Starting zoom; the first search replaces it with the level for the chosen radius.
		mapController.setZoom(12);

		// GeoPoint takes integer microdegrees, so stored decimal degrees are multiplied by 1E6.
		// For example, lat "31.5" becomes 31500000. If either string is missing, the fixed point
		// is used; a malformed string throws NumberFormatException.
		if (cityid == 3401) {
			GeoPoint point = new GeoPoint(31862000, 117271000);
			mapController.animateTo(point);
			mapController.setCenter(point);
		} else {
			if (lon != null && lat != null) {
				GeoPoint point = new GeoPoint(
						(int) (Double.parseDouble(lat) * 1E6),
						(int) (Double.parseDouble(lon) * 1E6));
				mapController.animateTo(point);
				mapController.setCenter(point);
			} else {
				GeoPoint point = new GeoPoint(31862000, 117271000);
				mapController.animateTo(point);
				mapController.setCenter(point);
			}
		}
	}

	private void textView() {
		// The popup layout sits in the map at the bottom centre with no geographic anchor. It
		// starts hidden, and each map touch-down or tab switch hides it again.
		view = super.getLayoutInflater().inflate(R.layout.mapdialog, null);
		mapView.addView(view, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		view.setVisibility(View.GONE);

	}

	private void setListener() {
		mapView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setVisibility(View.GONE);
					break;
				}
				// Returning false lets the MapView still handle the touch, so panning and zooming
				// keep working.
				return false;
			}
		});

		setlimit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(NearByActivity.this)
						.setSingleChoiceItems(items, n,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Stores the chosen radius index before the worker thread
										// reads n.
										n = which;
										DialogUtil
												.showDialog(NearByActivity.this);
										// The search runs off the UI thread. The loading dialog is
										// closed in finally, so it closes even when the search
										// throws.
										new Thread() {

											@Override
											public void run() {

												try {
													drawMyLocation(n);
													// Unlike the tab handlers, this does not clear the
													// overlays first. It relies on drawMyLocation, which
													// clears them only when a position is known.
													drawOtherLocation(n, type);
												} catch (Exception e) {
													e.printStackTrace();
												} finally {
													// 关闭Dialog
													DialogUtil.closeDialog();
												}
												// Posted even after a failure, so the map is always
												// redrawn once the thread ends.
												Message m = new Message();
												m.what = 0;
												handler.sendMessage(m);
											}

										}.start();
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						// show() builds the dialog itself, so the separate create() result is
						// discarded.
						dialog.create();
						dialog.show();
					}
				});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				// Returns RESULT_OK with an empty intent, the same result the back key gives.
				finish();
			}
		});

		myfriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_select(myfriend);
				tab_unselect(newhouse);
				tab_unselect(oldhouse);
				tab_unselect(renthouse);
				tab_unselect(friend);
				view.setVisibility(View.GONE);
				SharedPreferences settings = getSharedPreferences("userinfo",
						Context.MODE_PRIVATE);
				userlogin = settings.getBoolean("userstate", false);
				// The login flag is read again on each click, so a login made after onCreate takes
				// effect here.
				if (userlogin) {
					DialogUtil.showDialog(NearByActivity.this);
					new Thread() {
						public void run() {
							try {
								type  = 4;
								// userId is refreshed from preferences because the friends search
								// sends the logged-in user's id.
								userId = settings.getString("userId", "0");
								// Clearing first drops the markers of the previous category before
								// the new ones are added.
								mapView.getOverlays().clear();
								drawMyLocation(n);
								drawOtherLocation(n, type);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// 关闭Dialog
								DialogUtil.closeDialog();
							}
							Message m = new Message();
							m.what = 0;
							handler.sendMessage(m);
						}
					}.start();
				} else {
					// Without a login, the friends tab is highlighted but nothing is loaded.
					LocalMeth.login(NearByActivity.this);
				}
			}
		});
		newhouse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_select(newhouse);
				tab_unselect(myfriend);
				tab_unselect(oldhouse);
				tab_unselect(renthouse);
				tab_unselect(friend);
				view.setVisibility(View.GONE);
				DialogUtil.showDialog(NearByActivity.this);
				new Thread() {
					public void run() {
						try {
							type = 1;
							mapView.getOverlays().clear();
							drawMyLocation(n);
							drawOtherLocation(n, type);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// 关闭Dialog
							DialogUtil.closeDialog();
						}
						Message m = new Message();
						m.what = 0;
						handler.sendMessage(m);
					}
				}.start();
			}
		});
		oldhouse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_select(oldhouse);
				tab_unselect(myfriend);
				tab_unselect(newhouse);
				tab_unselect(renthouse);
				tab_unselect(friend);
				view.setVisibility(View.GONE);
				DialogUtil.showDialog(NearByActivity.this);
				new Thread() {
					public void run() {
						try {
							type = 2;
							mapView.getOverlays().clear();
							drawMyLocation(n);
							drawOtherLocation(n, type);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// 关闭Dialog
							DialogUtil.closeDialog();
						}
						Message m = new Message();
						m.what = 0;
						handler.sendMessage(m);
					}
				}.start();
			}
		});
		renthouse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tab_select(renthouse);
				tab_unselect(myfriend);
				tab_unselect(oldhouse);
				tab_unselect(newhouse);
				tab_unselect(friend);
				view.setVisibility(View.GONE);
				DialogUtil.showDialog(NearByActivity.this);
				new Thread() {

					public void run() {
						try {
							type = 3;
							mapView.getOverlays().clear();
							drawMyLocation(n);
							drawOtherLocation(n, type);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// 关闭Dialog
							DialogUtil.closeDialog();
						}
						Message m = new Message();
						m.what = 0;
						handler.sendMessage(m);
					}
				}.start();
			}
		});
		
		friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_select(friend);
				tab_unselect(myfriend);
				tab_unselect(oldhouse);
				tab_unselect(renthouse);
				tab_unselect(newhouse);
				view.setVisibility(View.GONE);
				DialogUtil.showDialog(NearByActivity.this);
				new Thread() {
					public void run() {
						try {
							type = 5;
							mapView.getOverlays().clear();
							drawMyLocation(n);
							drawOtherLocation(n, type);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// 关闭Dialog
							DialogUtil.closeDialog();
						}
						Message m = new Message();
						m.what = 0;
						handler.sendMessage(m);
					}
				}.start();
			}
		});

	}

	/*
	 * gps自动获取当前位置
	 */
	private void currentlocation() {
		// The value 30 * 1000 (30000) is passed to GpsTask. On each fix the position is stored,
		// and the current category is searched around it.
		GpsTask gpstask = new GpsTask(this, new GpsTaskCallBack() {
			@Override
			public void gpsConnected(Location gpsdata) {
				location = gpsdata;
				DialogUtil.showDialog(NearByActivity.this);
				new Thread() {
					public void run() {
						try {
							drawMyLocation(n);
							drawOtherLocation(n, type);
							// postInvalidate is safe to call from this worker thread; the handler
							// message below also triggers a redraw on the UI thread.
							mapView.postInvalidate();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// 关闭Dialog
							DialogUtil.closeDialog();
						}
						Message m = new Message();
						m.what = 0;
						handler.sendMessage(m);
					}
				}.start();
			}

			@Override
			public void gpsConnectedTimeOut(String msg) {
				// A null message shows no toast; otherwise a fixed suffix is appended before it is
				// shown.
				if (msg != null) {
					msg += "有问题";
					ToastUtil.showMessage(NearByActivity.this, msg);
				}
			}
		}, 30 * 1000);
		gpstask.execute();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}



	private void drawMyLocation(int n) {
		// Radius indices come in pairs that share a zoom level: 0–1 → 17, 2–3 → 16, and so on down
		// to 10–11 → 12. For example, n = 4 ("3km") gives zoom 15. An index outside 0–11 leaves
		// the zoom unchanged.
		if (n == 0 || n == 1) {
			mapController.setZoom(17);
		} else if (n == 2 || n == 3) {
			mapController.setZoom(16);
		} else if (n == 4 || n == 5) {
			mapController.setZoom(15);
		} else if (n == 6 || n == 7) {
			mapController.setZoom(14);
		} else if (n == 8 || n == 9) {
			mapController.setZoom(13);

		} else if (n == 10 || n == 11) {
			mapController.setZoom(12);
		}

		// With no GPS fix, the map is centred the same way as in zoom(), and no own-position
		// marker is drawn.
		if (location != null) {
			updateLocation(location);
		} else {
			ToastUtil.showMessage(NearByActivity.this, "无法定位您的位置！");
			if (cityid == 3401) {
				GeoPoint point = new GeoPoint(31862000, 117271000);
				mapController.animateTo(point);
				mapController.setCenter(point);
			} else {
				if (lon != null && lat != null) {
					GeoPoint point = new GeoPoint(
							(int) (Double.parseDouble(lat) * 1E6),
							(int) (Double.parseDouble(lon) * 1E6));
					mapController.animateTo(point);
					mapController.setCenter(point);
				} else {
					GeoPoint point = new GeoPoint(31862000, 117271000);
					mapController.animateTo(point);
					mapController.setCenter(point);
				}
			}
		}
		// Stores the index so later handlers reuse the same radius.
		this.n = n;
	}

	/*
	 * 以当前定位为中心并标注当前位置
	 */
	public void updateLocation(Location loc) {
		// Keeps its own copy, so later changes to the caller's Location object do not move the
		// stored position.
		location = new Location(loc);
		GeoPoint point = new GeoPoint(
				(int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		mapController.animateTo(point);
		mapController.setCenter(point);
		// Asks for at most one address, using Chinese-locale names. An IOException only skips the
		// address and leaves add unchanged.
		Geocoder gc = new Geocoder(NearByActivity.this, Locale.CHINA);
		List<Address> listAddress;
		try {
			listAddress = gc.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			StringBuilder sb = new StringBuilder();
			if (listAddress.size() > 0) {
				Address address = listAddress.get(0);
				// Locality and thoroughfare are joined with no separator; if either is null,
				// string concatenation inserts the text "null".
				sb.append(address.getLocality() + address.getThoroughfare());
				this.add = sb.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Drawable draw = getResources().getDrawable(R.drawable.map_direction);
		myOverItem = new MyOverLay(draw, this);
		// The fallback title is set only when no address was ever found, because add survives
		// between calls.
		if (add == null) {
			add = "无法显示您的位置信息!";
		}
		myOverItem.insert(new OverlayItem(point, add, null));
		// Clearing here removes every overlay, including earlier search results. That is why
		// drawOtherLocation must run after this method and not before.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(myOverItem);

	}

	/*
	 * 加载附近的房源或用户
	 */
	private void drawOtherLocation(int n, int type) {
		if (n == 0 || n == 1) {
			mapController.setZoom(17);
		} else if (n == 2 || n == 3) {
			mapController.setZoom(16);
		} else if (n == 4 || n == 5) {
			mapController.setZoom(15);
		} else if (n == 6 || n == 7) {
			mapController.setZoom(14);
		} else if (n == 8 || n == 9) {
			mapController.setZoom(13);

		} else if (n == 10 || n == 11) {
			mapController.setZoom(12);
		}

		// Search results go into a separate overlay from the own-position marker, so both stay on
		// the map together.
		Drawable drawable = getResources().getDrawable(R.drawable.fic_map);
		MyLocationOverItem myOverItem = new MyLocationOverItem(drawable, this);
		int num = type;
		String info = null;
		switch (num) {
		case 1:
			info = "新房";
			break;
		case 2:
			info = "二手房";
			break;
		case 3:
			info = "租房";
			break;
		case 4:
			info = "好友";
			break;
		case 5:
			info = "用户";
			break;
		}
		// 用户标注的类型与好友相同
		if (num == 5) {
			num = 4;
		}
		if (num > 0) {
			if (location != null) {
				// The search needs a GPS fix. With location null, nothing is queried and no
				// message is shown. The query sends the original type, so 5 stays 5 even though
				// num was changed to 4.
				LocationSearch search = newhouseAPI.locationSearch(
						Integer.parseInt(userId), location.getLongitude(),
						location.getLatitude(),
						type, n, cityid, 1, 100);
				// Zero matches produce a toast naming the category instead of an empty overlay.
				// The results overlay is added only when there are matches.
				if (search.getTotal() != 0) {
					for (int i = 0; i < search.getResult().size(); i++) {
						GeoPoint point = new GeoPoint(
								(int) (search.getResult().get(i).getLatitude() * 1E6),
								(int) (search.getResult().get(i).getLongitude() * 1E6));
						// Each marker's title packs the name, pid, marker type (num), text and
						// picture URL into one comma-separated string. Because of this, a comma
						// inside any field changes how the parts line up.
						myOverItem
								.insert(new OverlayItem(
										point,
										search.getResult().get(i).getName()
												+ ","
												+ search.getResult().get(i).getPid()
												+ "," + num + ","
												+ search.getResult().get(i).getText()
												+ ","
												+ search.getResult().get(i).getPic_url(),
										null));
					}
					// Added after the own-position overlay that updateLocation inserted, so the
					// result markers are drawn on top of it.
					mapView.getOverlays().add(myOverItem);
				} else {
					ToastUtil.showMessage(NearByActivity.this, "无此条件下的"
							+ info + "信息");
				}
			}
			this.n = n;
		}
	}


	/**
	 * Radius labels shown by the range dialog. The selected position is the n passed to the search
	 * and mapped to a zoom level.
	 */
	String[] items = { "0.5km", "1km", "1.5km", "2km", "3km", "4km", "5km",
			"6km", "7km", "8km", "9km", "10km" };

	@Override
	protected void onActivityResult(int requestCodel, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCodel, resultCode, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; repeated back events are still
		// consumed, but do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		// The menu key opens Setting; its result is not read.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(NearByActivity.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are consumed here; other keys, including volume keys, reach the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread. That is where the worker threads' what = 0 messages trigger a map redraw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mapView.invalidate();
				break;
			}
			// Any other what value only falls through to the default handling.
			super.handleMessage(msg);
		}
	};

}
