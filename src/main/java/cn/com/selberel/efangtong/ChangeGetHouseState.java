/*
 * Lets the user add or edit one house-purchase record. The screen has a purchase-state spinner, a
 * chain of spinners for city, area, project, phase and building filled from newhouseAPI, a unit
 * spinner of 0 to 9 and a room-number field. onCreate binds the views and theme, registers
 * listeners, then init loads the stored token and user info and fills the city and unit lists.
 * Each selection in the chain queries the next level, and when type is 1 with an index above 0,
 * every fill method preselects the value stored in userInfo.getBuyinfo().get(index). Saving maps
 * the selected positions back to ids and sends them on a worker thread, and myMessageHandler
 * reports the result on the UI thread.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import android.widget.Toast;

import cn.com.selberel.efangtong.json.CityInfo;
import cn.com.selberel.efangtong.json.OrientationCity;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** 购房状态修改
 */
public class ChangeGetHouseState extends Activity {
	private boolean userlogin;// 用户登录与否
	/**
	 * Comes from the intent extra "type"; the save handler may overwrite it with the edited
	 * record's id, and it is sent to the server as is.
	 */
	private int type;//状态
	/**
	 * Position in userInfo.getBuyinfo() of the record being edited; together with type==1, a value
	 * above 0 turns on preselection in every fill method.
	 */
	private int index;//当前索引
	private ArrayList<String> listcity;//市
	private ArrayList<String> listloupan;//楼盘
	private ArrayList<String> listqihao;//期号
	private ArrayList<String> listloudong;//楼栋
	private ArrayList<String> listdanyuan;//单元
	private ArrayList<String> listquyu;//区域
	private String userId; // 用户ID
	private String accesstoken; // 登录令牌串
	/**
	 * Written by the save worker thread and read by myMessageHandler after the message that thread
	 * sends; null means the call failed or threw.
	 */
	cn.com.selberel.efangtong.json.Exception.Show_Exception show_Exception;//异常
	private cn.com.selberel.efangtong.json.UserInfo.Info userInfo;//用户信息
	private RelativeLayout topLayout;
	private Drawable drawable;
	private InputStream is;
	private Skin skin;
	private Button back;//返回按钮
	private Button okButton;//保存
	private Spinner stateSpinner;//购房状态选择按钮
	/**
	 * These fields keep the last API result for each level, so a spinner position can be mapped
	 * back to the id at the same index of getResult().
	 */
	private CityInfo qihaolist;//期号列表
	private CityInfo loudonglist;//楼栋列表
	private CityInfo loulist;//楼盘列表
	private CityInfo quyulist;//区域列表
	/**
	 * Its results sit one place below their spinner positions, because listcity starts with a
	 * blank entry.
	 */
	private OrientationCity citylist;//市列表
	private String skinFileName;
	private Spinner quyuSpinner;//区域按钮
	private Spinner loupanSpinner;//楼盘按钮
	private Spinner qihaoSpinner;//期号按钮
	private Spinner loudongSpinner;//楼栋按钮
	private Spinner citySpinner;//市按钮
	private Spinner danyuanSpinner;//单元按钮
	private EditText fanghaoEditText;//房号
	private ArrayAdapter<String> adapter;//适配器
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;
	
	/**
	 * 楼栋
	 */
	public AdapterView.OnItemSelectedListener loudong=new AdapterView.OnItemSelectedListener(){
		// Building is the last level of the chain, so a selection here loads nothing further.
		public void onItemSelected(
			AdapterView<?> parent, View v, int position, long id) {
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	/**
	 * 期号
	 */
	public AdapterView.OnItemSelectedListener qihao=new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(
			AdapterView<?> parent, View v, int position, long id) {
			// Runs only when a city and a real project are chosen; the project id is read at the
			// project spinner's position, which lines up with loulist because listloupan was built
			// from it in order.
			if (!citySpinner.getSelectedItem().equals("") && !loupanSpinner.getSelectedItem().equals("暂无此信息") && loulist != null && loulist.getResult() != null) {
				// Subtracting 1 skips the blank first city entry, e.g. spinner position 3 reads
				// citylist result 2.
				Integer cityId = citylist.getResult().get(citySpinner.getSelectedItemPosition() - 1).getCityid();
				int houseid = loulist.getResult().get(loupanSpinner.getSelectedItemPosition()).getId();
				// The phase id stays 0 when the phase spinner shows the placeholder or no phase
				// list was loaded, and searchloudong then queries with num 0.
				int qihaoId = 0;
				if (!qihaoSpinner.getSelectedItem().toString().equals("暂无此信息") && qihaoSpinner.getSelectedItem() != null && qihaolist != null && qihaolist.getResult() != null) {
					qihaoId = qihaolist.getResult().get(position).getId();
				}
				searchloudong(cityId,houseid,qihaoId);
			}
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	/**
	 * 楼盘
	 */
	public AdapterView.OnItemSelectedListener loupan=new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(
			AdapterView<?> parent, View v, int position, long id) {
			// Loads the phases of the chosen project; a blank city or the placeholder project
			// stops the chain here.
			if (!citySpinner.getSelectedItem().equals("") && !loupanSpinner.getSelectedItem().equals("暂无此信息") && loulist != null && loulist.getResult() != null) {
				Integer cityId = citylist.getResult().get(citySpinner.getSelectedItemPosition() - 1).getCityid();
				int houseid = loulist.getResult().get(position).getId();	
				searchqihao(cityId,houseid);
			}	
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	/**
	 * 区域
	 */
	public AdapterView.OnItemSelectedListener quyu=new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {	
			String city = (String)citySpinner.getSelectedItem();	
			// Loads the projects of the chosen area; skipped when the city is blank, the area list
			// holds only the placeholder, or no area list was loaded.
			if (!citySpinner.getSelectedItem().equals("") && !quyuSpinner.getSelectedItem().equals("暂无此信息") && quyulist != null && quyulist.getResult() != null) {
				Integer cityId = citylist.getResult().get(citySpinner.getSelectedItemPosition() - 1).getCityid();
				int homag = quyulist.getResult().get(position).getId();
				searchCities(cityId, homag);	
			}
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	/**
	 * 市
	 */
	public AdapterView.OnItemSelectedListener city=new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			// Position 0 is the blank entry, so only a real city loads its areas, with position -
			// 1 mapping to the matching citylist result.
			if (!citySpinner.getSelectedItem().equals("") ) {
				int homag = citylist.getResult().get(position-1).getCityid();
				searchquyu(homag);
			}
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	/**
	 * 购房状态
	 */
	public AdapterView.OnItemSelectedListener state=new AdapterView.OnItemSelectedListener(){
		public void onItemSelected(
			AdapterView<?> parent, View v, int position, long id) {
			
			// Position 0 of the state list disables the room number and every location spinner;
			// any other state enables them.
			if(position!=0){
				fanghaoEditText.setEnabled(true);
				citySpinner.setEnabled(true);
				loupanSpinner.setEnabled(true);
				loudongSpinner.setEnabled(true);
				qihaoSpinner.setEnabled(true);
				danyuanSpinner.setEnabled(true);
				quyuSpinner.setEnabled(true);
			}else{
				fanghaoEditText.setEnabled(false);
				citySpinner.setEnabled(false);
				loupanSpinner.setEnabled(false);
				loudongSpinner.setEnabled(false);
				qihaoSpinner.setEnabled(false);
				danyuanSpinner.setEnabled(false);
				quyuSpinner.setEnabled(false);
			}
			
			
		}
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.changeusergethousestate);
	// findViews must run first, since setListener and init use the bound views; listeners are set
	// before init so the selection events that follow the adapters set in init reach the chain.
	findViews();
	setListener();
	init();
}
/**
 * 绑定控件
 */
public void findViews(){
	back=(Button)findViewById(R.id.back);
	okButton=(Button)findViewById(R.id.ok);
	stateSpinner=(Spinner)findViewById(R.id.goufangzhuangtai);
	citySpinner=(Spinner)findViewById(R.id.suozaichengshi);
	loupanSpinner=(Spinner)findViewById(R.id.loupan);
	fanghaoEditText=(EditText)findViewById(R.id.fanghao);
	topLayout=(RelativeLayout)findViewById(R.id.top);
	quyuSpinner=(Spinner)findViewById(R.id.quyu);
	qihaoSpinner=(Spinner)findViewById(R.id.qihao);
	loudongSpinner=(Spinner)findViewById(R.id.loudong);
	danyuanSpinner=(Spinner)findViewById(R.id.danyuan);
		
	// Called after back and topLayout are bound, because changeTheme sets both backgrounds.
	changeTheme();
}
/**
 *  切换主题
 */
	private void changeTheme() {
		skin = new Skin(this);//已选主题
		skinFileName = skin.getSkinContext();
		// The header background is menulayoutbg.png inside the asset folder named by the skin; if
		// it cannot be opened the stack trace is printed and the header background is not changed.
		try {
			is = getResources().getAssets().open(skinFileName+"/"+"menulayoutbg.png");// 获取切换后的背景图片
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The back button's background follows the skin name, with any name other than black or
		// blue using the default.
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}		
	}
	
/**
 * Reads the stored token and user id (default "0"), fetches the user's info and returns early if
 * it is null, leaving the spinners without adapters. type and index must be set before searchCity
 * and searchdanyuan, which read both to decide on preselection.
 */
public void init(){
	
	SharedPreferences settings = getSharedPreferences("userinfo",MODE_PRIVATE);
	userlogin = settings.getBoolean("userstate", false);//是否登录
	accesstoken = settings.getString("accesstoken", null);// 登录令牌串
	userId = settings.getString("userId", "0");
	/*
	 * 调用api读取用户信息
	 */
	userInfo = newhouseAPI.userInfo(Integer.parseInt(userId),Integer.parseInt(userId),3,accesstoken);
	if (userInfo == null) {
		return;
	}
	
	type=getIntent().getExtras().getInt("type");
	
	
	adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, 
			 getResources().getStringArray(R.array.items_select_gethousestate));     
	adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
	stateSpinner.setAdapter(adapter1);
	
	
	/**
	 * 若点击的某一个栏目，联动及房号灰掉
	 */
	try{
		// index falls back to 0 if reading it throws.
		index=getIntent().getExtras().getInt("index");
	}catch(Exception e){
		index=0;
	}
	searchCity();
	searchdanyuan();	
	// A new record, or editing the record at index 0, starts the lower levels with one blank entry
	// sharing adapter2, until a city selection replaces them.
	if(type==0||(type==1&&index==0)){
		ArrayList<String> arraylist = new ArrayList<String>();
		arraylist.add("");
		adapter2=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraylist);     
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
		 
		loupanSpinner.setAdapter(adapter2);
		loudongSpinner.setAdapter(adapter2);
		qihaoSpinner.setAdapter(adapter2);
		quyuSpinner.setAdapter(adapter2);
	}
	// Edit mode: selects the state whose text equals the record's state, and shows its room number
	// unless that is null, empty or the text "null".
	if (type==1&&index>0) {
		index=getIntent().getExtras().getInt("index"); 
		if(userInfo.getBuyinfo()!=null){
			for (int i = 0; i < getResources().getStringArray(R.array.items_select_gethousestate).length; i++) {
				if (getResources()
						.getStringArray(R.array.items_select_gethousestate)[i]
						.equals(userInfo.getBuyinfo().get(index).getState())) {
					stateSpinner.setSelection(i);
				}
			}
			//修改
			if(userInfo.getBuyinfo().get(index).getNum()!=null&&!userInfo.getBuyinfo().get(index).getNum().equals("")&&!userInfo.getBuyinfo().get(index).getNum().equals("null")){
				fanghaoEditText.setText(userInfo.getBuyinfo().get(index).getNum());//修改
			}
		}
	}
	// Enables all inputs when the selected state text is 首次购房; the state listener also sets them
	// from the selected position.
	if(stateSpinner.getSelectedItem().equals("首次购房")){
		fanghaoEditText.setEnabled(true);
		citySpinner.setEnabled(true);
		loupanSpinner.setEnabled(true);
		loudongSpinner.setEnabled(true);
		qihaoSpinner.setEnabled(true);
		danyuanSpinner.setEnabled(true);
		quyuSpinner.setEnabled(true);
	}
	
}
/**
 * 注册各种监听器
 */
	public void setListener() {
		// Wires each spinner to its chain listener; the building listener does nothing.
		back.setOnClickListener(btnbackClickListener);
		okButton.setOnClickListener(btnokClickListener);
		stateSpinner.setOnItemSelectedListener(state);
		quyuSpinner.setOnItemSelectedListener(quyu);
		loupanSpinner.setOnItemSelectedListener(loupan);
		qihaoSpinner.setOnItemSelectedListener(qihao);
		fanghaoEditText.setOnTouchListener(shiClickListener);
		citySpinner.setOnItemSelectedListener(city);
		loudongSpinner.setOnItemSelectedListener(loudong);
	}
	/**
	 * Queries level 2 for the city id and rebuilds the area spinner from the result names. When
	 * the call returns null or no result list, the old adapter stays although listquyu is reset;
	 * an empty result shows the single placeholder entry, which the area listener treats as no
	 * choice.
	 */
	public void searchquyu(int id){
		quyulist = newhouseAPI.cityInfo(id, 2);
		listquyu=new ArrayList<String>();
		if(quyulist != null && quyulist.getResult()!=null){
			if(quyulist.getResult().size()>0){
				for(int i=0;i<quyulist.getResult().size();i++){
					listquyu.add(quyulist.getResult().get(i).getName());
				}
				ArrayAdapter<String> quyuadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listquyu);     
				quyuadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
				quyuSpinner.setAdapter(quyuadapter);
				/**
				 *修改的话进行绑定
				 */
				if(type==1&&index>0){
					index=getIntent().getExtras().getInt("index"); 
					if(userInfo.getBuyinfo()!=null){
						for(int i=0;i<listquyu.size();i++){
							if(userInfo.getBuyinfo().get(index).getArea().equals(listquyu.get(i).toString())){
								quyuSpinner.setSelection(i);
							}
						}
					}
				}
				
			}else{
				listquyu.add("暂无此信息");
				ArrayAdapter<String> quyuadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listquyu);     
				quyuadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
				quyuSpinner.setAdapter(quyuadapter);
			}
		}		
	}
	/**
	 * Same pattern as searchquyu at level 4, keyed by city and project id; the edited record's
	 * value is matched with getLssue().
	 */
	public void searchqihao(int cid,int house){
		qihaolist = newhouseAPI.cityInfos(cid, 4, house, 0, 0);
		listqihao=new ArrayList<String>();
		if(qihaolist != null && qihaolist.getResult()!=null){
			if(qihaolist.getResult().size()>0){
				for(int i=0;i<qihaolist.getResult().size();i++){
					listqihao.add(qihaolist.getResult().get(i).getName());
				}
				ArrayAdapter<String> qihaoadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listqihao);     
				qihaoadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
				qihaoSpinner.setAdapter(qihaoadapter);
				/**
				 *修改的话进行绑定
				 */
				if (type==1&&index>0) {
					index=getIntent().getExtras().getInt("index"); 
					if(userInfo.getBuyinfo()!=null){
						for(int i=0;i<listqihao.size();i++){
							if(userInfo.getBuyinfo().get(index).getLssue().equals(listqihao.get(i).toString())){
								qihaoSpinner.setSelection(i);
							}
						}
					}
				}
			}else{
				listqihao.add("暂无此信息");
				ArrayAdapter<String> qihaoadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listqihao);     
				qihaoadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
				qihaoSpinner.setAdapter(qihaoadapter);
			}
		}				
	}
	/**
	 * Level 5, keyed by city, project and phase id (num), and matched against getBuild().
	 */
	public void searchloudong(int cid,int house, int num){
		loudonglist = newhouseAPI.cityInfos(cid, 5, house,0, num);
		listloudong=new ArrayList<String>();
		if(loudonglist != null && loudonglist.getResult()!=null){
			if(loudonglist.getResult().size()>0){
				for(int i=0;i<loudonglist.getResult().size();i++){
					listloudong.add(loudonglist.getResult().get(i).getName());
				}
				ArrayAdapter<String> loudongadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listloudong);     
				loudongadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
				loudongSpinner.setAdapter(loudongadapter);
				/**
				 *修改的话进行绑定
				 */
				if (type==1&&index>0) {
					index=getIntent().getExtras().getInt("index"); 
					if(userInfo.getBuyinfo()!=null){
						for(int i=0;i<listloudong.size();i++){
							if(userInfo.getBuyinfo().get(index).getBuild().equals(listloudong.get(i).toString())){
								loudongSpinner.setSelection(i);
							}
						}
					}
				}
			}else{
				listloudong.add("暂无此信息");
				ArrayAdapter<String> loudongadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listloudong);     
				loudongadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
				loudongSpinner.setAdapter(loudongadapter);	
			}
		}
	}
	/**
	 * Fills the city spinner from newhouseAPI.orientation() after a leading blank entry, so a null
	 * response leaves only the blank.
	 */
	public void searchCity(){
		/**
		 * 首先获取定位市
		 */
		listcity = new ArrayList<String>();
		 citylist = newhouseAPI.orientation();
		listcity.add("");
		for (int i = 0; citylist != null && i < citylist.getResult().size(); i++) {
			listcity.add(citylist.getResult().get(i).getCity());
		}
		adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, listcity);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		citySpinner.setAdapter(adapter);
		/**
		 *修改的话进行绑定
		 */
		if (type==1&&index>0) {
			index=getIntent().getExtras().getInt("index");
			if(userInfo.getBuyinfo()!=null){
				for(int i=0;i<listcity.size();i++){
					if(userInfo.getBuyinfo().get(index).getLocation().equals(listcity.get(i).toString())){
						citySpinner.setSelection(i);
					}
				}
			}
		}
	}
	/**
	 * Level 3 lists projects for a city and area id, with the project argument 0; the edited
	 * record is matched against getHouse().
	 */
	public void searchCities(int cid,int area){
		loulist = newhouseAPI.cityInfos(cid, 3, 0, area, 0);
		listloupan=new ArrayList<String>();
		if(loulist != null && loulist.getResult()!=null){
			if(loulist.getResult().size()>0){
				for(int i=0;i<loulist.getResult().size();i++){
					listloupan.add(loulist.getResult().get(i).getName());
				}
				ArrayAdapter<String> louadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listloupan);     
				louadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
				loupanSpinner.setAdapter(louadapter);
				/**
				 *修改的话进行绑定
				 */
				if (type==1&&index>0) {
					index=getIntent().getExtras().getInt("index"); 
					if(userInfo.getBuyinfo()!=null){
						for(int i=0;i<listloupan.size();i++){
							if(userInfo.getBuyinfo().get(index).getHouse().equals(listloupan.get(i).toString())){
								loupanSpinner.setSelection(i);
							}
						}
					}
				}
			}else{
				listloupan.add("暂无此信息");
				ArrayAdapter<String> louadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listloupan);     
				louadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
				loupanSpinner.setAdapter(louadapter);
			}
		}
	}
	/**
	 * Unit numbers are fixed, the strings 0 to 9, so no API call is made and position i always
	 * holds the value i.
	 */
	public void searchdanyuan(){
		listdanyuan=new ArrayList<String>();
		for(int i=0;i<10;i++){
			listdanyuan.add(i+"");
		}
			ArrayAdapter<String> danyuanadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listdanyuan);     
			danyuanadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);     
			danyuanSpinner.setAdapter(danyuanadapter);
			/**
			 *修改的话进行绑定
			 */
			if (type==1&&index>0) {
				index=getIntent().getExtras().getInt("index"); 
				if(userInfo.getBuyinfo()!=null){
					for(int i=0;i<listdanyuan.size();i++){
						// Compares the record's integer unit with each parsed entry, so a stored
						// unit outside 0 to 9 leaves the default selection.
						if(userInfo.getBuyinfo().get(index).getUnit()==Integer.parseInt(listdanyuan.get(i).toString())){
							danyuanSpinner.setSelection(i);
						}
					}
				}
			}
	}
	/**
	 * Returning false lets the EditText still handle the touch itself, after it has been made
	 * focusable.
	 */
	public View.OnTouchListener shiClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			/**
			 * 点击后，任何时候都可以弹出键盘
			 */
			fanghaoEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	/**
	 * Created on the UI thread, so handleMessage runs there and can touch views once the worker
	 * thread's call ends. The dialog is closed for any message, and only what 1 is acted on.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();// 关闭对话框
			switch (msg.what) {
				case 1:
					if (show_Exception == null) {
						ToastUtil.showMessage(ChangeGetHouseState.this, "修改失败", Toast.LENGTH_SHORT);
						break;
					}
					// Code 0 is success: the keyboard is hidden, the completion value from the
					// response is saved to userinfo, and the screen closes with RESULT_OK; any
					// other code shows the server's message and keeps the screen open.
					if (show_Exception.getCode() == 0) {
						ToastUtil.showMessage(ChangeGetHouseState.this, "修改成功", Toast.LENGTH_SHORT);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 软键盘关闭
						imm.hideSoftInputFromWindow(fanghaoEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						SharedPreferences settings = getSharedPreferences(
								"userinfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();// 操作userinfo
						
						editor.putInt("completion", show_Exception.getCompletion());// 更新完整度
						editor.commit();//保存
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						ChangeGetHouseState.this.finish();// 关闭该界面
					} else {
						ToastUtil.showMessage(ChangeGetHouseState.this,show_Exception.getMsg(), Toast.LENGTH_SHORT);
					}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 保存事件
	 */
	public View.OnClickListener btnokClickListener = new View.OnClickListener() {
		// Maps each selection back to an id: the selected position indexes the list last loaded
		// for that level, and a blank, placeholder or missing list gives 0.
		public void onClick(View v) {
			String house = "";
			int unit = 0;
			int lssue =0;
			String build = "";
			String num = "";
			
			boolean isText1 = true;
			boolean isText2 = true;
			
			// When editing a stored record, type is replaced by that record's id and sent as the
			// record key; type keeps that value afterwards, and the later type==1 checks read it.
			if (type == 1) {
				if (index > 0) {//点击的是不是默认的
					type=userInfo.getBuyinfo().get(index).getId();
				}

			}
		
			if (qihaoSpinner.getSelectedItem() != null&& !qihaoSpinner.getSelectedItem().equals("暂无此信息")&&!qihaoSpinner.getSelectedItem().equals("") && qihaolist != null && qihaolist.getResult() != null) {
				lssue = qihaolist.getResult().get(qihaoSpinner.getSelectedItemPosition()).getId();
			}else{
				lssue = 0;
			}
			if (loudongSpinner.getSelectedItem() != null&& !loudongSpinner.getSelectedItem().equals("暂无此信息")&&!loudongSpinner.getSelectedItem().equals("") && loudonglist != null && loudonglist.getResult() != null) {
				build = loudonglist.getResult().get(loudongSpinner.getSelectedItemPosition()).getId()+"";
			}else{
				build = "0";		
			}
			if (loupanSpinner.getSelectedItem() != null&& !loupanSpinner.getSelectedItem().equals("暂无此信息")&&!loupanSpinner.getSelectedItem().equals("") && loulist != null && loulist.getResult() != null) {
				house = loulist.getResult().get(loupanSpinner.getSelectedItemPosition()).getId()+"";
			}else{
				house = "0";		
			}
			if (danyuanSpinner.getSelectedItem() != null&&!danyuanSpinner.getSelectedItem().equals("")) {
				// Unit entries are the strings 0 to 9, e.g. position 4 gives unit 4.
				unit = Integer.parseInt((String)danyuanSpinner.getSelectedItem());
			}else{
				unit = 0;		
			}
			// A blank room number is sent as an empty string.
			if (fanghaoEditText.getText().toString().trim() != null&&!fanghaoEditText.getText().toString().trim().equals("")) {
				num = fanghaoEditText.getText().toString().trim();
			}else{
				num = "";
			}
			if (isText1 && isText2) {
				// Without a network CheckNet returns false and the click does nothing more.
				if(CheckNet.checkNet(ChangeGetHouseState.this)){
					//显示正在等待的对话框
					DialogUtil.showDialog1(ChangeGetHouseState.this);
					// Values are copied into finals so the worker thread can read them; house here
					// is always a numeric string, either an id or 0.
					final int house1 = Integer.parseInt(house);
					final String build1 = build;
					final int unit1 = unit;
					final String  num1= num;
					final int lssue1 = lssue;
					Thread thread = new Thread() {
						public void run() {
							Looper.prepare();
							try {
								// The state sent is the spinner position plus one, e.g. position 2
								// is sent as 3, and the record key goes in as type.
								show_Exception = newhouseAPI.setUserInfo(3,
										"", "", "", "", "", "", "", "",
										0,
										"", "", "", "", "", "",
										0,
										stateSpinner.getSelectedItemPosition() + 1,//购房状态
										"",
										house1, //楼盘id
										build1 + "",//楼栋id
										unit1, // 单元号
										num1, // 房号
										accesstoken, 
										0,
										0,
										0,
										type,
										lssue1, //期号
										"0");
								
							} catch (Exception e) {
								// Any exception is reported like a null response, as 修改失败.
								show_Exception = null;

							} finally {
								// Sent from finally so the waiting dialog is always closed,
								// whatever the call did.
								myMessageHandler
								.sendEmptyMessage(1);
							}
						}
					};
					thread.start();//开启线程
				}
			}
		}	
	};
	/**
	 * The on-screen back button also returns RESULT_OK, as a successful save does, so the result
	 * code alone does not tell the caller whether anything changed.
	 */
	public View.OnClickListener btnbackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/* 重写按钮事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// Menu opens Setting for a result, with request code 0.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(ChangeGetHouseState.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are consumed, other keys keep their default handling. Back closes with
		// RESULT_OK only on its first press, and Menu opens Setting.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
