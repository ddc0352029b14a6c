/*
 * Lists the logged-in user's house-purchase records, with edit, delete and find-neighbour actions
 * on each row. onCreate binds the views (findViews also applies the skin), then init reads login
 * data from the "userinfo" preferences and, when the network check passes, fetches user info
 * through newhouseAPI. init turns the buy records into maps in mData and sets a new MyAdapter that
 * reads mData directly. Editing or adding opens ChangeGetHouseState with request code 3, and
 * onActivityResult calls init again for that code; a successful delete calls init directly. Both
 * the back button and the back key finish with RESULT_OK.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.UserInfo.BuyInfo;
import cn.com.selberel.efangtong.json.UserInfo.Info;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserGetHouseState extends Activity {

	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Rows built by getData, all with the same thirteen keys; never empty once set, because an
	 * empty record list still yields one placeholder row.
	 */
	private List<Map<String, Object>> mData;
	private Button changeinfoButton, back;
	Show_Exception show_Exception;
	private TextView loupanTextView;
	private RelativeLayout topLayout;
	private Skin skin;
	private String skinFileName;
	private Drawable drawable;
	private InputStream is;
	private String userId, accesstoken;
	private Info userInfo;
	private boolean userlogin;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usergethousestate_main);
		findViews();
		init();
		setListener();
	}

	/**
	 * Needs findViews to have assigned topLayout, back and changeinfoButton first. The top-bar
	 * background is menulayoutbg.png from the asset folder named after the current skin; if that
	 * asset cannot be opened, only the stack trace is printed and the layout keeps its default
	 * background.
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only "black" and "blue" have their own button backgrounds; any other skin name falls
		// back to the default pair.
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
		if (skinFileName.equals("black")) {
			changeinfoButton.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if (skinFileName.equals("blue")) {
			changeinfoButton.setBackgroundResource(R.anim.change_btn_blue_bg);
		} else {
			changeinfoButton.setBackgroundResource(R.anim.change_btn_bg);
		}
	}

	private void init(){
		// With no network nothing changes, so the list keeps whatever adapter and data it already
		// had.
		if (CheckNet.checkNet(this)) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", null);
			// A missing userId defaults to "0", which parses to user 0; the same id is passed as
			// both of the first two arguments.
			userId = settings.getString("userId", "0");
			userInfo = newhouseAPI.userInfo(Integer.parseInt(userId),
					Integer.parseInt(userId), 3, accesstoken);
			// A failed fetch leaves the previous mData and adapter in place, so after a failed
			// reload the old rows stay visible.
			if (userInfo == null) {
				return;
			}
			mData = getData(userInfo.getBuyinfo());
			// A fresh adapter is set on every successful call, which makes the ListView rebuild
			// every row from the new mData.
			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);
			// A transparent cache colour hint keeps the list background visible while scrolling.
			listView.setCacheColorHint(0);
		}
	}

	/**
	 * Each BuyInfo becomes one map, so two records give two rows. Zero records give a single
	 * placeholder row with a fixed state text, empty strings and zero ids, so the list never shows
	 * as blank.
	 */
	private List<Map<String, Object>> getData(
			LinkedList<BuyInfo> linkedList) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		if (linkedList.size() > 0) {
			for (BuyInfo buyInfo : linkedList) {
				map = new HashMap<String, Object>();
				map.put("state", buyInfo.getState()); // 购房状态
				map.put("location", buyInfo.getLocation());
				map.put("cityid", buyInfo.getCityid()); // 城市id
				map.put("area", buyInfo.getArea()); // 板块名字
				map.put("aid", buyInfo.getAid()); // 板块id
				map.put("house", buyInfo.getHouse());
				map.put("hid", buyInfo.getHid());
				map.put("build", buyInfo.getBuild()); // 几号楼
				map.put("num", buyInfo.getNum()); // 房间号
				map.put("unit", buyInfo.getUnit());
				map.put("id", buyInfo.getId());
				map.put("lssue", buyInfo.getLssue()); // 几期
				map.put("lid", buyInfo.getLid());
				list.add(map);
			}
			return list;
		} else {
			map = new HashMap<String, Object>();
			map.put("state", "首次购房"); // 购房状态
			map.put("location", "");
			map.put("cityid", 0); // 城市id
			map.put("area", ""); // 板块名字
			map.put("aid", 0); // 板块id
			map.put("house", "");
			map.put("hid", 0);
			map.put("build", ""); // 几号楼
			map.put("num", ""); // 房间号
			map.put("unit", 0);
			map.put("id", 0);
			map.put("lssue", ""); // 几期
			map.put("lid", 0);
			list.add(map);
			return list;
		}
	}

	/**
	 * Reads the activity's mData on every call rather than holding a copy, so its count and rows
	 * follow whatever list init last stored.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		/**
		 * Every row reports id 0; rows are told apart only by position.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row each time and ignores the recycled view v. The loupanTextView field
		 * is overwritten with the label of whichever row was built last.
		 */
		public View getView(final int position, View v, ViewGroup p) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.usergethousestate, null);
			TextView state = (TextView) view.findViewById(R.id.gethousestate);
			TextView city = (TextView) view.findViewById(R.id.location);
			loupanTextView = (TextView) view.findViewById(R.id.loupan);
			TextView fanghaoTextView = (TextView) view
					.findViewById(R.id.housenumber);
			Button xiugai = (Button) view.findViewById(R.id.xiugai);
			Button shanchu = (Button) view.findViewById(R.id.shanchu);
			TextView findneighborTextView = (TextView) view
					.findViewById(R.id.neighbour);
			state.setText(mData.get(position).get("state").toString());
			if (mData.get(position).get("location").toString() != null) {
				city.setText(mData.get(position).get("location").toString());
			} else {
				city.setText("");
			}
			if (mData.get(position).get("house").toString() != null) {
				loupanTextView.setText(mData.get(position).get("house")
						.toString());
			} else {
				loupanTextView.setText("");
			}
			// msg joins the parts that are present, each with its suffix. Example: lssue "A",
			// house non-empty, build "3", unit 0, num "501" gives "A3栋501室". The placeholder row
			// has everything empty and unit 0, so it gives "".
			String msg = "";
			if (mData.get(position).get("lssue").toString() != null&&
					!mData.get(position).get("lssue").toString().equals("")) {
				msg += mData.get(position).get("lssue").toString();
			}
			// The building part depends on house being non-empty, not on build.
			if (mData.get(position).get("house").toString() != null&&
					!mData.get(position).get("house").toString().equals("")) {
				msg += mData.get(position).get("build").toString() + "栋";
			}
			// A unit of 0 counts as no unit, so the placeholder row and any record with unit 0
			// show no unit part.
			if (mData.get(position).get("unit").toString() != null&&
					!mData.get(position).get("unit").toString().equals("")&&
					!mData.get(position).get("unit").toString().equals("0")) {
				msg += mData.get(position).get("unit").toString() + "单元";
			}
			if (mData.get(position).get("num").toString() != null&&
					!mData.get(position).get("num").toString().equals("")) {
				msg += mData.get(position).get("num").toString() + "室";
			}
			fanghaoTextView.setText(msg);
			fanghaoTextView.setVisibility(View.VISIBLE);
			// 修改事件
			xiugai.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("index", position);
					bundle.putInt("id",Integer.parseInt(mData.get(position).get("id").toString()));
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					intent.setClass(UserGetHouseState.this,
							ChangeGetHouseState.class);
					startActivityForResult(intent, 3);
				}
			});
			// 删除事件
			shanchu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Mode 3 with mostly blank arguments; the access token and the row's record id
					// are the only values taken from this screen.
					show_Exception = newhouseAPI
							.setUserInfo(
									3,
									"",
									"",
									"",
									"",
									"",
									"",
									"",
									"",
									0,
									"",
									"",
									"",
									"",
									"",
									"",
									0,
									0,
									"",
									0,
									"",
									0,
									"",
									accesstoken,
									0,
									0,
									0,
									Integer.parseInt(mData.get(position)
											.get("id").toString()), 0, "0");
					// Code 0 means success: a toast, then init reloads the list. Any other code
					// shows the server's message, and a null result shows nothing.
					if (show_Exception != null && show_Exception.getCode() == 0) {
						ToastUtil.showMessage(UserGetHouseState.this, "删除成功！");
						init();
					} else if (show_Exception != null) {
						// Duration 0 is Toast.LENGTH_SHORT.
						Toast.makeText(UserGetHouseState.this,
								show_Exception.getMsg(), 0).show();
					}

				}
			});
			// 找邻居事件搜索此楼盘的好友
			findneighborTextView.setOnClickListener(new View.OnClickListener() {
				// hid is parsed from the map value's string form; setListen decides whether a
				// search is possible.
				public void onClick(View v) {
					String housename=mData.get(position).get("house").toString();
					int houseid=Integer.parseInt(mData.get(position).get("hid").toString());
					setListen(housename, houseid);
				}
			});
			return view;
		}
	}

	/**
	 * The list is reloaded for request 3 whatever resultCode says. Exceptions are caught so a
	 * failed reload only logs. Request 0 (friend search, settings) reloads nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 (friend search, settings) is left out on purpose, because those screens do not
		// change the records.
		if (requestCode == 3) {
			try {
				init();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Must run before init and setListener, which use these views; changeTheme depends on all four
	 * assignments above it.
	 */
	public void findViews() {
		back = (Button) findViewById(R.id.back);
		changeinfoButton = (Button) findViewById(R.id.change);
		listView = (ListView) findViewById(R.id.statelist);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		changeTheme();
	}

	public void setListener() {
		back.setOnClickListener(btnbackClickListener);
		changeinfoButton.setOnClickListener(btnchageinfoClickListener);
	}

	/**
	 * Opens the change screen with type 0 and no index or id, unlike a row edit, which sends type
	 * 1 and the record id. Request 3 makes the list reload on return.
	 */
	public View.OnClickListener btnchageinfoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			intent.setClass(UserGetHouseState.this, ChangeGetHouseState.class);
			startActivityForResult(intent, 3);
		}
	};

	/**
	 * 搜索朋友点击事件
	 */
	public void setListen(String housename ,int houseid) {
		if(housename!=null&&!housename.equals("")){
		Intent intent = new Intent();
		intent.setClass(this, FriendsSearch.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", 4);
		bundle.putString("housename", housename);
		bundle.putInt("houseid",houseid);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
		}else{
			new AlertDialog.Builder(this)
			.setMessage("您还没有填写楼盘信息 请填写后搜索！")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Confirming goes to the change screen under request 3, so the list is
							// reloaded once the house details have been entered.
							Intent intent = new Intent();
							intent.setClass(UserGetHouseState.this, ChangeGetHouseState.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", 0);
							intent.putExtras(bundle);
							startActivityForResult(intent, 3);
							dialog.dismiss();
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	/**
	 * Returns an empty intent with RESULT_OK, the same as onKeyDown does for the back key.
	 */
	public View.OnClickListener btnbackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			UserGetHouseState.this.setResult(Activity.RESULT_OK, intent);
			UserGetHouseState.this.finish();
		}
	};

	/**
	 * Keys other than back and menu keep their default handling. The first back press finishes
	 * with RESULT_OK, the same as the back button, and the menu key opens Setting.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(UserGetHouseState.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Returning true consumes back and menu. A repeated back event while the key is held
		// neither finishes nor reaches super, and all other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
