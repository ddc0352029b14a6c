/*
 * Shows a rent search form whose spinners are filled from string-array resources and from the city
 * lists that newhouseAPI.cityInfo returns for the city id saved in preferences, then hands the
 * chosen filters to RentHouse. onCreate binds the views, applies the skin, builds each spinner's
 * adapter and only then attaches the listeners. The area and shangquan CityInfo results stay in
 * fields because the search handler maps selected spinner positions back to their ids. The search
 * button, the back button and the back key all open RentHouse and finish this screen, but only the
 * search path sends a filter bundle.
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

public class RentHouseSearch extends Activity{
	private Button back;//返回按钮
	private Button okButton; //查询按钮
	private EditText keyword; //房源搜索关键字
	private Spinner priceSpinner; //价格
	private Spinner mianjiSpinner;//面积
	private Spinner huxingSpinner; //户型  
	private Spinner areaSpinner; //区域
	private Spinner shangquanSpinner;//商圈
	private Spinner laiyuanSpinner;//来源
	private CheckBox jishouBox;//急售
	private CheckBox tuijian;//推荐
	/**
	 * Kept after onCreate so okClickListener can turn a spinner position into the matching result
	 * entry's id; they must stay the same lists the spinners were built from.
	 */
	private CityInfo area;
	private CityInfo shangquan;
	private CityInfo houses;
	private int cityid;
	/**
	 * Reused for every spinner; each spinner keeps its own adapter, so after onCreate this field
	 * refers only to the laiyuan one.
	 */
	private ArrayAdapter<String> adapter;
	private RelativeLayout topLayout;
	private Drawable drawable;
	private Skin skin;
	private InputStream is;
	private String skinFileName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.secondhousesearch); 
		// Must run before anything below, because the adapters, the skin and the listeners all use
		// the views it assigns.
		findViews();
		SharedPreferences settings = getSharedPreferences("selectposition", MODE_PRIVATE);
		// Falls back to 3401 when nothing has been saved under "cityid".
		cityid = settings.getInt("cityid", 3401);
		LinkedList<String> areaStrings = new LinkedList<String>();
		LinkedList<String> shangquanString = new LinkedList<String>();
		LinkedList<String> houseStrings = new LinkedList<String>();
		// Both lists start with "全部" so that spinner position 0 means no filter and position p
		// maps to result index p-1.
		areaStrings.add("全部");
		shangquanString.add("全部");
		// Type 2 feeds the area spinner and type 1 the shangquan spinner; the loops copy names in
		// result order, which the id lookup in okClickListener relies on.
		area = newhouseAPI.cityInfo(cityid, 2);
		for (int i = 0; i < area.getResult().size(); i++) {
			areaStrings.add(area.getResult().get(i).getName());
		}
		shangquan = newhouseAPI.cityInfo(cityid, 1);
		for (int j = 0; j < shangquan.getResult().size(); j++) {
			shangquanString.add(shangquan.getResult().get(j).getName());
		}
		houses = newhouseAPI.cityInfo(cityid, 3);
		for (int i = 0; i < houses.getResult().size(); i++) {
			houseStrings.add(houses.getResult().get(i).getName());
		}  
		adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item,  
			    getResources().getStringArray(R.array.items_searchhouse_huxing));  
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
         huxingSpinner.setAdapter(adapter);
        adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item,  
			    getResources().getStringArray(R.array.items_searchhouse_yuzu));  
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
         priceSpinner.setAdapter(adapter);
        adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item,  
			    getResources().getStringArray(R.array.items_searchhouse_mianji));  
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
         mianjiSpinner.setAdapter(adapter);
        adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, areaStrings);  
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
         areaSpinner.setAdapter(adapter);
        adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, shangquanString);  
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
         shangquanSpinner.setAdapter(adapter);
        adapter = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item,  
			    getResources().getStringArray(R.array.items_searchhouse_laiyuan));  
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
         laiyuanSpinner.setAdapter(adapter);
         // Listeners are attached last, after every spinner has its adapter.
         setListener();
		}
	
	private void findViews(){
		back=(Button)findViewById(R.id.back);
		okButton = (Button)findViewById(R.id.btnsearch);
		keyword = (EditText)findViewById(R.id.guanjianci);
		priceSpinner = (Spinner)findViewById(R.id.jiage);
		areaSpinner = (Spinner)findViewById(R.id.quyu);
		huxingSpinner=(Spinner)findViewById(R.id.huxing);
		mianjiSpinner=(Spinner)findViewById(R.id.mianji);
		shangquanSpinner = (Spinner)findViewById(R.id.shangquan);
		laiyuanSpinner=(Spinner)findViewById(R.id.laiyuan);
		tuijian =(CheckBox) findViewById(R.id.tuijian);
		jishouBox = (CheckBox)findViewById(R.id.jishou);
		topLayout = (RelativeLayout)findViewById(R.id.top);
		// Called here because it needs topLayout and back to be assigned already.
		changeTheme();
		
		
	}
	
	private void changeTheme()
	{
		skin = new Skin(this);
		// The skin name is used both as the asset folder for the header image and to choose the
		// back button background.
		skinFileName = skin.getSkinContext();
		
		// If the image cannot be opened, the stack trace is printed and the header keeps its
		// layout background; the back button is still styled below.
		try {
			is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// Any name other than "black" or "blue" gets the default back button background.
		if(skinFileName.equals("black"))
		{
			back.setBackgroundResource(R.anim.change_back_black_bg);
		}
		else if(skinFileName.equals("blue"))
		{
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		}
		else
		{
			back.setBackgroundResource(R.anim.change_back_bg);
		}	
	}
	
  
private void setListener()
{
	back.setOnClickListener(backClickListener);
	okButton.setOnClickListener(okClickListener);
	keyword.setOnTouchListener(keywordListener);

	  
}
	public OnTouchListener keywordListener =new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the EditText still handle this touch, so it can take focus on
			// the same tap.
			keyword.setFocusableInTouchMode(true);
		
			return false;
		}
	};
	
	public OnClickListener okClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When checkNet returns false nothing happens and the form stays open.
			if(CheckNet.checkNet(RentHouseSearch.this)){
				// RentHouse reads this list by position, nine entries in all: keyword, huxing,
				// price, mianji, area id, shangquan id, laiyuan, tuijian flag, jishou flag. Raw
				// spinner positions are sent for the resource-backed spinners, so they index those
				// string arrays.
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add(keyword.getText().toString().trim());
				arrayList.add(huxingSpinner.getSelectedItemPosition()+"");			
				arrayList.add(priceSpinner.getSelectedItemPosition()+"");
				arrayList.add(mianjiSpinner.getSelectedItemPosition()+"");
				// position 0 is "全部"; the others are shifted by one against the result list
				if(0==areaSpinner.getSelectedItemPosition()){
					arrayList.add("0");
				}else{
					// Example: position 3 in the area spinner reads result index 2 and sends that
					// entry's id.
					arrayList.add(area.getResult().get(areaSpinner.getSelectedItemPosition() - 1).getId() +"");
				}
				if(shangquanSpinner.getSelectedItemPosition()==0){
					arrayList.add("0");
				}else{
					arrayList.add(shangquan.getResult().get(shangquanSpinner.getSelectedItemPosition() - 1).getId()+"");
				}
				arrayList.add(laiyuanSpinner.getSelectedItemPosition()+"");
				// A checked box is sent as "1" and an unchecked one as "0"; jishou follows the
				// same rule.
				if(tuijian.isChecked()){
					arrayList.add("1");
				}else{
					arrayList.add("0");
				}
				if(jishouBox.isChecked()){
					arrayList.add("1");
				}else{
					arrayList.add("0");
				}
				
				InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before leaving so it does not stay over the next screen.
				imm.hideSoftInputFromWindow(keyword.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				Intent intent = new Intent();
				intent.setClass(RentHouseSearch.this, RentHouse.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("search", arrayList);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing here means going back from RentHouse does not return to this form.
				RentHouseSearch.this.finish();
			}
		}
	};
	
	public OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		
			// Opens RentHouse without a bundle, so no search filters are passed.
			Intent intent = new Intent();
			intent.setClass(RentHouseSearch.this, RentHouse.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press acts; repeats from a held key do nothing here but
		// are still reported as handled below.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keyword.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			intent.setClass(RentHouseSearch.this, RentHouse.class);
			startActivity(intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(RentHouseSearch.this, Setting.class);
			// The form stays underneath while Setting is shown, since this branch does not call
			// finish.
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
}
