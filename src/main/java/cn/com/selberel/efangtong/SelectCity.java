/*
 * Lets the user tick cities from the list returned by newhouseAPI.orientation and returns the
 * ticked names as a comma-separated string. Cities named in the incoming "citylist" extra start
 * ticked. selectlist maps each list index to its ticked state and is shared by MyAdapter, which
 * reads and toggles it on row clicks, and getbackdata, which turns it into the result string. OK
 * returns the string as the "selectcity" extra. The back button and back key return RESULT_OK with
 * no extras. onCreate also reads login data from the "userinfo" preferences and fetches user info
 * with it.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.json.OrientationCity;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectCity extends Activity {
	/** 顶部的布局 */
	private RelativeLayout topLayout;

	/** 返回 */
	private Button back;

	/** 确定 */
	private Button ok;

	private ListView listView;

	private MyAdapter adapter;

	private ArrayList<String> list;

	private InputStream is;

	private Drawable drawable;

	/** 更换主题 */
	private Skin skin;

	private String skinFileName;

	private OrientationCity citylist;

	/**
	 * Keys run from 0 to list.size()-1, one per city, so index i matches list.get(i).
	 */
	private Map<Integer, Boolean> selectlist;

	// 选中的城市名称，以逗号分隔
	private String string = "";

	// 访问令牌
	private String accesstoken = null;

	// 用户id
	private String userId;

	// 用户信息
	private cn.com.selberel.efangtong.json.UserInfo.Info userInfo;

	// 用户是否登录
	private boolean userlogin = false;

	/**
	 * setResult stores this intent object, so the extras added before finish still go out with it.
	 */
	public OnClickListener okClickListener = new OnClickListener() {

		public void onClick(View v) {

			// 返回的intent数据
			Intent intent = new Intent();
			// 设置返回数据
			setResult(RESULT_OK, intent);

			// 将选择的城市名称返回

			Bundle bundle = new Bundle();

			// getbackdata fills the string field before it is put in the bundle.
			getbackdata();

			bundle.putString("selectcity", string);

			intent.putExtras(bundle);
			SelectCity.this.finish();

		}

	};

	/**
	 * Returns RESULT_OK with an empty intent, so the caller gets no "selectcity" value.
	 */
	public OnClickListener backClickListener = new OnClickListener() {

		public void onClick(View v) {

			// 返回的intent数据
			Intent intent = new Intent();
			// 设置返回数据
			setResult(RESULT_OK, intent);
			SelectCity.this.finish();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.citylist);

		findViews();

		// If orientation returns null, the loop guard leaves the list empty.
		list = new ArrayList<String>();

		// 请求所有的城市列表
		citylist = newhouseAPI.orientation();

		// 将citylist的城市放到list中
		for (int n = 0; citylist != null && n < citylist.getResult().size(); n++) {
			list.add(citylist.getResult().get(n).getCity());
		}

		Intent intent = getIntent();

		// 获取存储的用户id
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = sharedPreferences.getBoolean("userstate", false);
		userId = sharedPreferences.getString("userId", "0");
		// userId defaults to "0", so the parseInt below gets a number when nothing is stored;
		// accesstoken may stay null.
		accesstoken = sharedPreferences.getString("accesstoken", null);

		// 访问用户信息
		userInfo = newhouseAPI.userInfo(Integer.parseInt(userId), Integer
				.parseInt(userId), 2, accesstoken);

		String selcitystring = null;

		// If the intent has no extras, the exception is swallowed and selcitystring stays null.
		try {

			Bundle bundle = intent.getExtras();
			selcitystring = bundle.getString("citylist");

		} catch (Exception e) {
		}

		String[] citystring = null;

		if (selcitystring != null) {
			citystring = selcitystring.split(",");
		}

		selectlist = new HashMap<Integer, Boolean>();

		// Every city starts unticked before the incoming names are matched.
		for (int i = 0; i < list.size(); i++) {
			selectlist.put(i, false);
		}
		// 将已经选择的城市列表的标志放入
		try {
			// Each incoming name ticks every list index with an equal name; with "A,C" and list
			// [A,B,C], indexes 0 and 2 become true. When no list was passed, the null array throws
			// here, the exception is caught, and all entries stay false.
			for (int i = 0; i < citystring.length; i++) {
				String string = citystring[i];

				for (int j = 0; j < list.size(); j++) {
					String stringlist = list.get(j);
					if (string.equals(stringlist)) {
						selectlist.put(j, true);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		// A transparent cache hint keeps the list from filling its background with a solid color
		// while scrolling.
		listView.setCacheColorHint(0x00000000);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}

		});
		setListener();

	}

	/**
	 * 更改主题
	 */
	private void changeTheme() {

		// Besides the header and back button, the skin also sets the row selector drawable.
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (skinFileName.equals("black"))
			back.setBackgroundResource(R.anim.change_back_black_bg);
		else if (skinFileName.equals("blue"))
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		else
			back.setBackgroundResource(R.anim.change_back_bg);

		// 改变listview被点击后的背景

		if (skinFileName.equals("black"))
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		else if (skinFileName.equals("blue"))
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		else
			listView.setSelector(getResources().getDrawable(R.drawable.item));

	}

	public class MyAdapter extends BaseAdapter {

		private Context _conContext;

		/** 保存上下文 */
		public MyAdapter(Context context) {
			this._conContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself; rows are read through selectlist and list by position.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call, and the click listener is bound to this
			// position.
			final View view = LayoutInflater.from(_conContext).inflate(
					R.layout.friendlist_item, null);

			// 设置listview里的控件

			try {
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setText(list.get(position));
				final ImageView imageView = ((ImageView) view
						.findViewById(R.id.select));

				// The tick marker's visibility mirrors the stored state, so rows recreated while
				// scrolling show the right state.
				if (selectlist.get(position)) {
					imageView.setVisibility(View.VISIBLE);
				} else {
					imageView.setVisibility(View.INVISIBLE);
				}

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap flips the stored flag and the marker together, without rebuilding
						// the list.
						if (selectlist.get(position).equals(false)) {
							selectlist.put(position, true);
							imageView.setVisibility(ImageView.VISIBLE);
						} else {
							selectlist.put(position, false);
							imageView.setVisibility(ImageView.INVISIBLE);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	/**
	 * 返回选择的城市列表
	 */
	public void getbackdata() {
		// Ticked names are joined with a trailing comma in index order: [A,C] gives "A,C,".
		String citystring = "";
		for (int i = 0; i < selectlist.size(); i++) {
			if (selectlist.get(i).equals(true)) {
				citystring += list.get(i) + ",";
			}
		}

		if (citystring != null) {
			// split drops trailing empty strings, so "A,C," gives [A,C], which is rejoined as
			// "A,C". With nothing ticked, "" splits to one empty element and the result stays "".
			String[] splitcity = citystring.split(",");

			for (int i = 0; i < splitcity.length; i++) {
				if (i == splitcity.length - 1) {
					string += splitcity[i];
				} else {
					string += splitcity[i] + ",";
				}
			}

		}
	}

	/** 对组件进行初始化 */
	private void findViews() {
		back = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listViewcity);
		ok = (Button) findViewById(R.id.ok);
		topLayout = (RelativeLayout) findViewById(R.id.top);

		changeTheme();
	}

	/** 为组件添加事件监听 */
	private void setListener() {
		back.setOnClickListener(backClickListener);
		ok.setOnClickListener(okClickListener);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Behaves like the back button: an empty RESULT_OK, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// 返回的intent数据
			Intent intent = new Intent();
			// 设置返回数据
			setResult(RESULT_OK, intent);
			SelectCity.this.finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);

		}
		// Back and menu are reported as handled; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}

}
