/*
 * Builds the new-house search form, with spinners for price, type, size, layout, city and district
 * plus a keyword, and passes the choices to NewHouseList as a string list. The stored city id
 * preselects the city; the city and district lists come from newhouseAPI calls made in onCreate
 * and in the city listener. Picking a city reloads the district spinner through searchquyu. The OK
 * button packs seven strings in a fixed order under the "search" key. The back button and back key
 * both open NewHouseList without extras and finish.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.com.selberel.efangtong.json.CityInfo;
import cn.com.selberel.efangtong.json.OrientationCity;
import cn.com.selberel.efangtong.json.UserInfo;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class NewHouseSearch extends Activity
{
	private Button backButton;
	private Button okButton;
	private Spinner priceSpinner;
	private Spinner huxing;
	private Spinner mianji;
	private Spinner areaSpinner;
	private Spinner city;
	LinkedList<String> areaStrings;

	private ArrayAdapter<String> adapter;
	/**
	 * Null when orientation() returns null; the city spinner is then empty and OK does nothing.
	 */
	private OrientationCity citylist;
	private CityInfo quyulist;
	/**
	 * Created once in onCreate and filled by okClickListener just before it leaves.
	 */
	private ArrayList<String> list;
	private EditText keyword;
	private Spinner typeSpinner;
	private int cityid;
	private boolean userlogin;
	private String userId;
	private String accesstoken;
	private UserInfo.Info userInfo;
	private Skin skin;
	private String skinFileName;
	private Drawable drawable;
	private InputStream is;
	private RelativeLayout topLayout;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.newhousesearch);//为activity设置layout

		final SharedPreferences settings = getSharedPreferences("selectposition", MODE_PRIVATE);//获得偏好设置
		findViews();
		// Falls back to 3401 when no city id has been stored.
		cityid = settings.getInt("cityid", 3401);
		
		SharedPreferences preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userlogin = preferences.getBoolean("userstate", false);
		accesstoken = preferences.getString("accesstoken", null);
		// Defaults to "0" so the parseInt calls below still succeed with no stored user; a
		// non-numeric value would throw NumberFormatException.
		userId = preferences.getString("userId", "0");
		userInfo = newhouseAPI.userInfo(Integer.parseInt(userId), Integer.parseInt(userId), 3, accesstoken);
		
		list = new ArrayList<String>();

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,//Resources对象，可以通过一个Context实现类(如Activity)的实例方法getResources()和getContext().getResources()获得一个Resource对象
				this.getResources().getStringArray(R.array.items_select_price));//getStringArray(int id)根据一个给定的资源id，返回一个string数组
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//从list或spinner的pop-up window中设置界面样式

		// Only the chosen position is sent on OK, not the price text.
		priceSpinner.setAdapter(adapter);//渲染

		ArrayList<String> list2 = new ArrayList<String>();
		int selected = 0;
		citylist = newhouseAPI.orientation();
		// The null check leaves the spinner empty on a failed call; selected stays 0 when no city
		// matches the stored id, so the first city shows.
		for (int n = 0; citylist != null && n < citylist.getResult().size(); n++)
		{
			list2.add(((OrientationCity.City) citylist.getResult().get(n)).getCity());
			if (((OrientationCity.City) citylist.getResult().get(n)).getCityid() == cityid)
			{
				selected = n;
			}
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list2);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		city.setAdapter(adapter);
		city.setSelection(selected);

		// Loads districts for the stored id, which may not be the city shown when no match was
		// found.
		searchquyu(cityid);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				this.getResources().getStringArray(R.array.items_select_housetype));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typeSpinner.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				this.getResources().getStringArray(R.array.items_searchhouse_huxing));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		huxing.setAdapter(adapter);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				this.getResources().getStringArray(R.array.items_searchhouse_mianji));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mianji.setAdapter(adapter);
		setListener();
	}

	/**
	* 根据城市id获取该城市的区域列表，并显示在areaSpinner中，第一项为“全部”。
	* @param id
	*/
	public void searchquyu(int id)
	{
		quyulist = newhouseAPI.cityInfo(id, 2);
		ArrayList<String> list = new ArrayList<String>();
		// "全部" holds index 0, so the district at spinner position p is result index p-1.
		list.add("全部");
		if (quyulist.getResult() != null)
		{
			for (int n = 0; n < quyulist.getResult().size(); n++)
			{
				list.add(((CityInfo.City_Info) quyulist.getResult().get(n)).getName());
			}

			ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// When getResult is null the spinner keeps its previous adapter.
			areaSpinner.setAdapter(adapter4);
		}

	}

	public AdapterView.OnItemSelectedListener cityItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{

		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			// Position indexes the city result directly, because list2 was built in the same
			// order.
			int m = ((OrientationCity.City) citylist.getResult().get(position)).getCityid();
			searchquyu(m);
		}

		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};
	/**
	* 给keyword输入框添加监听事件，使得这个输入框能够持有焦点
	*/
	public View.OnTouchListener keywordListener = new View.OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent event)
		{
			// Returns false so the touch still reaches the EditText's own handling.
			keyword.setFocusableInTouchMode(true);
			return false;
		}
	};

	public View.OnClickListener okClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			// Without a city list there is no city id to send, so the click is ignored.
			if (citylist == null)
			{
				return;
			}
		    //将搜索的楼盘信息添加到List中
			list.add(keyword.getText().toString());
			list.add("" + priceSpinner.getSelectedItemPosition());
			// Position 0 is "全部", sent as district "0".
			if (areaSpinner.getSelectedItemPosition() == 0 || quyulist.getResult() == null)
			{
				list.add("0");
			}
			else
			{
				// The -1 skips the leading "全部"; e.g. position 3 reads result index 2.
				list.add("" + ((CityInfo.City_Info) quyulist.getResult().get(areaSpinner.getSelectedItemPosition() - 1)).getId());
			}
			list.add("" + typeSpinner.getSelectedItemPosition());
			list.add("" + mianji.getSelectedItemPosition());
			list.add("" + huxing.getSelectedItemPosition());

			// Sends the selected city's id, not its spinner position.
			list.add("" + ((OrientationCity.City) citylist.getResult().get(city.getSelectedItemPosition())).getCityid());
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before leaving so it does not stay over the next screen.
			imm.hideSoftInputFromWindow(keyword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();//获得intent实例化
			intent.setClass(NewHouseSearch.this, NewHouseList.class); //显示出NewHouseList页面
			Bundle bundle = new Bundle();//数据是以键值对的形式存在
			bundle.putStringArrayList("search", list);//将list列表添加到bundle中，即要在NewHouseList查询的
			intent.putExtras(bundle);//将bundle放入intent
			startActivity(intent);//启动
			// Finishing removes the form, so back from the results does not return here.
			finish();
		}
	};

	public View.OnClickListener backClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keyword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			// Opens the list with no extras, unlike the OK button.
			intent.setClass(NewHouseSearch.this, NewHouseList.class);
			startActivity(intent);
			finish();
		}
	};

	public void findViews()
	{
		backButton = (Button) findViewById(R.id.back);//按钮
		areaSpinner = (Spinner) findViewById(R.id.quyu);
		priceSpinner = (Spinner) findViewById(R.id.jiage);
		huxing = (Spinner) findViewById(R.id.huxing);
		mianji = (Spinner) findViewById(R.id.mianji);
		okButton = (Button) findViewById(R.id.ok);
		keyword = (EditText) findViewById(R.id.guanjianci);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		typeSpinner = (Spinner) findViewById(R.id.leixing);
		city = (Spinner) findViewById(R.id.chengshi);
		// Runs last because it styles topLayout and backButton.
		changeTheme();
	}

	public void setListener()
	{
		backButton.setOnClickListener(backClickListener);
		okButton.setOnClickListener(okClickListener);
		keyword.setOnTouchListener(keywordListener);
		city.setOnItemSelectedListener(cityItemSelectedListener);
	}

	private void changeTheme()
	{

		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		//actionbg
		try
		{
			is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			// On IOException only the stack trace is logged and the header keeps its layout
			// background.
			topLayout.setBackgroundDrawable(drawable);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		//back
		if (skinFileName.equals("black"))
		{
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		}
		else if (skinFileName.equals("blue"))
		{
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		}
		else
		{
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}

	}

	/**
	 * Back and menu are consumed, other keys keep their default handling. Back on the first press acts like the back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keyword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			intent.setClass(NewHouseSearch.this, NewHouseList.class);
			startActivity(intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			// Menu opens Setting for a result, whether or not the key repeats.
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

}
