/*
 * Collects second-hand-house search criteria and opens SecondHouse with them. onCreate loads the
 * saved city id from preferences. It fills the area and business-district spinners from
 * newhouseAPI.cityInfo, each with a leading "全部" entry, and binds the other spinners to
 * string-array resources. On search, searchClickListener turns the widget state into a fixed-order
 * list of nine strings and passes it as the "search" extra. The back button, the back key and a
 * finished search all start SecondHouse and finish this screen. findViews must run after
 * setContentView, and it applies the skin through changeTheme.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.com.selberel.efangtong.json.CityInfo;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class SecondHouseSearch extends Activity {
	/**
	 * City id from the "selectposition" preferences, defaulting to 3401; it is the key for all
	 * three cityInfo lookups in onCreate.
	 */
	private int cityid;

	/** 关键词 */
	private EditText keyword;

	/** 搜索按钮 */
	private Button okButton;

	/** 户型 */
	private Spinner huxingSpinner;

	/** 价格 */
	private Spinner priceSpinner;

	/** 面积 */
	private Spinner mianjiSpinner;

	/** 区域 */
	private Spinner areaSpinner;

	/** 商圈 */
	private Spinner shangquanSpinner;

	/** 区域的地址 */
	private CityInfo area;

	/** 商圈的地址 */
	private CityInfo shangquan;

	/** 来源 */
	private Spinner laiyuanSpinner;

	/** 返回按钮 */
	private Button back;

	/** 楼盘的地址 */
	private CityInfo houses;

	/** spinner的数据 */
	private ArrayAdapter<String> adapter;

	private Skin skin;

	/**
	 * Folder name returned by Skin; it is the asset path prefix for the header image and also
	 * picks the back-button background.
	 */
	private String skinFileName;

	private ArrayList<String> list;

	private RelativeLayout topLayout;

	/**
	 * Its checked state becomes the eighth search value, "1" or "0".
	 */
	private CheckBox tuijian;
	
	/**
	 * Its checked state becomes the ninth and last search value, "1" or "0".
	 */
	private CheckBox jishouBox;

	/**
	 * Opened and closed inside changeTheme only.
	 */
	private InputStream is;

	private Drawable drawable;

	/** 定义确认事件 */
	public OnClickListener searchClickListener = new OnClickListener() {

		// List order is fixed: keyword, house type, price, size, area id, district id, source,
		// then the two checkbox flags.
		public void onClick(View v) {

			// If CheckNet reports no network, nothing is sent and the screen stays open.
			if (CheckNet.checkNet(SecondHouseSearch.this)) {
				ArrayList<String> arrayList = new ArrayList<String>();

				arrayList.add(keyword.getText().toString().trim());
				// The spinner position is sent, not the label; picking the third item sends "2".
				arrayList.add(huxingSpinner.getSelectedItemPosition() + "");
				arrayList.add(priceSpinner.getSelectedItemPosition() + "");
				arrayList.add(mianjiSpinner.getSelectedItemPosition() + "");
				// Position 0 is the "全部" entry added in onCreate, so it sends "0" instead of an
				// id.
				if (areaSpinner.getSelectedItemPosition() == 0) {
					arrayList.add("0");
				} else {

					// Real entries are shifted by one, so position 3 reads area.getResult().get(2)
					// and sends that entry's id.
					arrayList.add(area.getResult()
							.get(areaSpinner.getSelectedItemPosition() - 1)
							.getId()
							+ "");
				}
				// Uses the same offset-by-one mapping as the area spinner, through the shangquan
				// result list.
				if (shangquanSpinner.getSelectedItemPosition() == 0) {
					arrayList.add("0");
				} else {

					arrayList
							.add(shangquan.getResult()
									.get(shangquanSpinner
											.getSelectedItemPosition() - 1)
									.getId()
									+ "");
				}
				arrayList.add(laiyuanSpinner.getSelectedItemPosition() + "");

				// Checkbox states are encoded as "1" for checked and "0" for unchecked.
				if (tuijian.isChecked()) {
					arrayList.add("1");
				} else {
					arrayList.add("0");
				}
				if(jishouBox.isChecked()) {
					arrayList.add("1");
				} else {
					arrayList.add("0");
				}

				// Closes the soft keyboard before this activity finishes.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keyword.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				Intent intent = new Intent();
				intent.setClass(SecondHouseSearch.this, SecondHouse.class);
				Bundle bundle = new Bundle();

				bundle.putStringArrayList("search", arrayList);
				// Only the search path sends extras; the back paths start SecondHouse with an
				// empty intent.
				bundle.putString("type", "0");
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing here means a return from SecondHouse does not land back on this form.
				SecondHouseSearch.this.finish();
			}

		}
	};

	/** 关键词输入框获取焦点 */
	public OnTouchListener keworidListener = new OnTouchListener() {

		// Returning false lets the EditText still handle the touch itself, for cursor placement
		// and focus.
		public boolean onTouch(View v, MotionEvent event) {
			keyword.setFocusableInTouchMode(true);
			return false;
		}
	};

	/** 定义返回事件 */
	public OnClickListener backClickListener = new OnClickListener() {

		// Same exit as the back key in onKeyDown: hide the keyboard, open SecondHouse with no
		// extras, finish.
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keyword.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			Intent intent = new Intent();
			intent.setClass(SecondHouseSearch.this, SecondHouse.class);

			startActivity(intent);
			SecondHouseSearch.this.finish();

		}
	};

	/** 程序的入口 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView; the platform rejects it once
		// content is set.
		setContentView(R.layout.secondhousesearch);

		// findViews needs the inflated layout, so it follows setContentView.
		findViews();
		SharedPreferences share = getSharedPreferences("selectposition",
				Context.MODE_PRIVATE);
		cityid = share.getInt("cityid", 3401);

		LinkedList<String> areaStrings = new LinkedList<String>();

		LinkedList<String> shangquanString = new LinkedList<String>();
		LinkedList<String> houseStrings = new LinkedList<String>();

		// The placeholder at index 0 is why searchClickListener subtracts one from the selected
		// position.
		areaStrings.add("全部");
		shangquanString.add("全部");

		// 区域的网络交互

		area = newhouseAPI.cityInfo(cityid, 2);

		for (int n = 0; n < area.getResult().size(); n++) {
			areaStrings.add(area.getResult().get(n).getName());
		}

		// Areas and districts come from the same call with different type codes (2 and 1); the
		// results are kept in fields for the id lookup at search time.
		shangquan = newhouseAPI.cityInfo(cityid, 1);

		for (int n = 0; n < shangquan.getResult().size(); n++) {
			shangquanString.add(shangquan.getResult().get(n).getName());

		}

		houses = newhouseAPI.cityInfo(cityid, 3);

		for (int n = 0; n < houses.getResult().size(); n++) {
			houseStrings.add(houses.getResult().get(n).getName());
		}

		// The one adapter field is reassigned for each spinner; each spinner keeps its own
		// instance.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.getResources()
						.getStringArray(R.array.items_searchhouse_huxing));
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		huxingSpinner.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.getResources()
						.getStringArray(R.array.items_select_oldprice));
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		priceSpinner.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.getResources()
						.getStringArray(R.array.items_searchhouse_mianji));
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		mianjiSpinner.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, areaStrings);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		areaSpinner.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, shangquanString);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		shangquanSpinner.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.getResources()
						.getStringArray(R.array.items_searchhouse_laiyuan));
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		laiyuanSpinner.setAdapter(adapter);

		// Listeners are attached last, after every spinner has its adapter.
		setListener();

	}

	/** 对组件进行初始化 */
	private void findViews() {
		back = (Button) findViewById(R.id.back);
		keyword = (EditText) findViewById(R.id.guanjianci);
		okButton = (Button) findViewById(R.id.btnsearch);
		priceSpinner = (Spinner) findViewById(R.id.jiage);
		areaSpinner = (Spinner) findViewById(R.id.quyu);
		huxingSpinner = (Spinner) findViewById(R.id.huxing);
		mianjiSpinner = (Spinner) findViewById(R.id.mianji);
		shangquanSpinner = (Spinner) findViewById(R.id.shangquan);
		laiyuanSpinner = (Spinner) findViewById(R.id.laiyuan);
		tuijian = (CheckBox) findViewById(R.id.tuijian);
		jishouBox = (CheckBox) findViewById(R.id.jishou);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		// changeTheme uses topLayout and back, so it must follow their lookups.
		changeTheme();
	}

	/**
	 * 根据主题更换各个界面的样式
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		// If the skin image is missing, the IOException is only printed and the header keeps its
		// layout background.
		try {
			is = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			topLayout.setBackgroundDrawable(drawable);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any skin name other than "black" or "blue" gets the default back-button background.
		if (skinFileName.equals("black"))
			back.setBackgroundResource(R.anim.change_back_black_bg);
		else if (skinFileName.equals("blue"))
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		else
			back.setBackgroundResource(R.anim.change_back_bg);
	}

	/** 为组件添加事件 */
	private void setListener() {
		back.setOnClickListener(backClickListener);
		keyword.setOnTouchListener(keworidListener);
		okButton.setOnClickListener(searchClickListener);
	}

	/**
	 * Back with repeat count 0 leaves for SecondHouse. Menu opens Setting.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keyword.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			Intent intent = new Intent();
			intent.setClass(SecondHouseSearch.this, SecondHouse.class);

			startActivity(intent);
			SecondHouseSearch.this.finish();
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {

			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			// Setting is started for a result with request code 0.
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

}
