/*
 * Shows the news categories for the stored city with their subscriber counts, lets the user tick
 * categories, and sends the ticked set as the user's subscriptions. onCreate binds the views and
 * applies the skin, reads the optional "backtrue" extra and the saved login values, then loads the
 * list. getListviewDate fetches the categories and rebuilds selectlist, a list of tick flags kept
 * index-for-index with the categories, which MyAdapter reads and toggles per row. The OK listener
 * joins the ticked ids through getbackdata, submits them and reloads on success; when backtrue is
 * 1 it then returns RESULT_OK and closes.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.NewsSort;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TakeInfomation extends Activity{
	private Button backButton;//返回按钮
	private Button payhoustButton;//设置关注楼盘按钮
	private Button okButton;//确定按钮
	private Button takeinfomationButton;//消息比率按钮
	private ListView listView;//要显示的listview
	private MyAdapter adapter;//适配器
	private RelativeLayout topLayout;
	private Drawable drawable;
	private InputStream is;
	private Skin skin;
	private String skinFileName;//皮肤名
	private String accesstoken = null;//局部变量 记录令牌
	private String userId;//用户userID
	private boolean userlogin = false;//用户状态
	private NewsSort list;//领域接口
	private int cityid;//城市id
	/**
	 * One flag per entry of list.getResult(), at the same index; rebuilt on every load, so taps
	 * not yet submitted are lost by a reload.
	 */
	private List<Boolean> selectlist = new ArrayList<Boolean>();//传递
	
	private List<Integer> selectListId;//选中的栏目id
	/**
	 * Only the value 1 makes the OK button close the screen with RESULT_OK after submitting; any
	 * other value keeps it open.
	 */
	private int backtrue = 0;//确定返回
	/**
	 * Count of categories already subscribed when the list was last loaded, shown in the button
	 * label; row taps do not change it.
	 */
	private int total = 0;//领域总数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.takeinfomation);
		
		findViews();
		// When the intent has no extras, getExtras() returns null and the call throws, so the
		// catch treats the launch as backtrue 0.
		try{
			Intent intent = getIntent();
			backtrue = intent.getExtras().getInt("backtrue");
		}catch(Exception e){
			backtrue = 0;
		}
		
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);//是否登录 
		userId = settings.getString("userId", "0");
		accesstoken = settings.getString("accesstoken", null);//获得令牌
		
		// A transparent cache colour hint lets the list background show through while scrolling.
		listView.setCacheColorHint(0);
		getListviewDate();
		setListener();
	}
	
	//设置主题
	private void changeTheme(){
		// The skin name picks an asset folder from which the header background and the title
		// button image are loaded; the back button and list selector choose a black, blue or
		// default variant. A missing asset is only logged, and that view keeps its layout
		// background.
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		
		try{
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		}catch(IOException e){
			e.printStackTrace();
		}
		
		//返回按钮
		if(skinFileName.equals("black")){
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		}else if(skinFileName.equals("blue")){
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		}else{
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
		
		try{
			is = getResources().getAssets().open(skinFileName+"/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			takeinfomationButton.setBackgroundDrawable(drawable);
		}catch(IOException e){
			e.printStackTrace();
		}
		
		//listview的item焦点
		if(skinFileName.equals("black")){
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		}else if(skinFileName.equals("blue")){
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		}else{
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}
	
	/**
	 * Reads the stored city id (3401 when none is saved) and sends it with the numeric userId and
	 * token. Every successful call replaces list, the adapter and selectlist together, so all
	 * three stay the same length.
	 */
	public void getListviewDate(){//得到listview的数据
		//得到选择的城市
		total = 0;
		SharedPreferences settings = getSharedPreferences("selectposition", MODE_PRIVATE);
		cityid = settings.getInt("cityid", 3401);
		NewsSort sorts = newhouseAPI.newsort(cityid, Integer.parseInt(userId), accesstoken);//新闻领域接口，取得领域列表
		// Without the categories (no network, or the request failed) the screen closes, and a
		// reload keeps the list already shown until then.
		if (sorts == null || sorts.getResult() == null) {
			finish();
			return;
		}
		list = sorts;

		// A new adapter is set on each load so the rows are redrawn from the new result.
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		
		//如果已经选择过，则返回原列表
		selectlist = new ArrayList<Boolean>();//传递
		// A category starts ticked when getSubscribed() is 1; for example flags 1, 0, 1 give
		// selectlist [true, false, true] and the label "订阅资讯(2)".
		for(int i=0;i<list.getResult().size();i++){
			if(list.getResult().get(i).getSubscribed() == 1){
				selectlist.add(true);
				total++;
			}else{
				selectlist.add(false);
			}
		}
		
		takeinfomationButton.setText("订阅资讯"+"("+total+")");
	}
	
	/**
	 * Must run after setContentView, and it calls changeTheme last because that method uses the
	 * views found here.
	 */
	public void findViews(){
		backButton = (Button)findViewById(R.id.back);//返回按钮
		payhoustButton = (Button)findViewById(R.id.guanzhuloupan);//设置关注楼盘按钮
		okButton = (Button)findViewById(R.id.ok);//确定按钮
		listView = (ListView)findViewById(R.id.dingyue);//订阅的listview
		takeinfomationButton = (Button)findViewById(R.id.dingyuzixun);//消息比率按钮
		topLayout = (RelativeLayout)findViewById(R.id.top);
		
		changeTheme();
	}
	
	/**
	 * Without a network the request is skipped, but the screen still closes when backtrue is 1.
	 * Ticked ids 5 and 9 are sent as "5|9|"; result code 0 counts as success, and any other code
	 * shows the server's message.
	 */
	public OnClickListener okClickListener = new OnClickListener(){
		public void onClick(View v) {
			if(CheckNet.checkNet(TakeInfomation.this)){
				try{
					String backdata = getbackdata();
					//确定订阅，取消订阅同一接口，如果backdata为空，即为取消所有订阅。
					//其他情况为将backdata中的数据置为订阅。
					if(backdata == null || backdata.equals("")){
						backdata = "0";
					}
					cn.com.selberel.efangtong.json.Exception.Show_Exception result =
						newhouseAPI.subscribe
						(Integer.parseInt(userId), accesstoken, backdata, 1);
					if(result != null){
						if(result.getCode() == 0){
							ToastUtil.showMessage(TakeInfomation.this, "订阅成功", Toast.LENGTH_SHORT);
							// Reloading redraws the ticks and the label count from the server's
							// saved state.
							getListviewDate();
						}else{
							ToastUtil.showMessage(TakeInfomation.this, result.getMsg(), Toast.LENGTH_SHORT);
						}
					}else{
						ToastUtil.showMessage(TakeInfomation.this, "订阅失败", Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
					e.printStackTrace();
					ToastUtil.showMessage(TakeInfomation.this, "订阅失败", Toast.LENGTH_SHORT);
				}
			}
			if(backtrue == 1){
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
	
	/**
	 * Opens MessageSetting and closes this screen without setting a result.
	 */
	public OnClickListener payhouseClickListener = new OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(TakeInfomation.this, MessageSetting.class);
			startActivity(intent);
			finish();
		}
		
	};
	
	/**
	 * Returns RESULT_OK without submitting, so ticks that were not sent are discarded.
	 */
	public OnClickListener backClickListener = new OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	public void setListener(){
		backButton.setOnClickListener(backClickListener);
		payhoustButton.setOnClickListener(payhouseClickListener);
		okButton.setOnClickListener(okClickListener);
	}
	
	/**
	 * Rows read the activity's list and selectlist by position, so both must describe the same
	 * categories in the same order.
	 */
	public class MyAdapter extends BaseAdapter{
		private Context _conContext;
		
		public MyAdapter(Context con) {
			_conContext = con;
		}

		public int getCount() {
			// Reports no rows until the first successful load has set list.
			return list == null?0:list.getResult().size();
		}

		/**
		 * Returns the position itself, not the category object.
		 */
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View conView,ViewGroup parent){
			// A fresh row is inflated on every call and the recycled view is ignored, so each
			// row's click listener holds its own ImageView and position.
			View view = LayoutInflater.from(_conContext).inflate(R.layout.friendlist_item, null);
			
			try{
				TextView name = (TextView)view.findViewById(R.id.name);//领域名称
				TextView numTextView = (TextView)view.findViewById(R.id.num);//数目
				numTextView.setVisibility(TextView.VISIBLE);
				numTextView.setText(list.getResult().get(position).getNum()+"人订阅");
				name.setText(list.getResult().get(position).getCatname());
				
				final ImageView imageView = (ImageView)view.findViewById(R.id.select);
				
				if(selectlist.get(position)){//默认是否被选择过
					imageView.setVisibility(TextView.VISIBLE);
				}else{
					imageView.setVisibility(TextView.INVISIBLE);
				}
				
				// A tap flips only the local flag and the tick image; nothing reaches the server
				// until OK is pressed.
				view.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						if(selectlist.get(position) == false){//如果没有被选中
							imageView.setVisibility(TextView.VISIBLE);
							selectlist.set(position,true);
						}else{//如果已经被选中
							selectlist.set(position,false);
							imageView.setVisibility(TextView.INVISIBLE);
						}
					}
				});
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return view;
		}
	}
	
	/**
	 * Joins the cid of each ticked category with a trailing "|", for example cids 12 and 30 give
	 * "12|30|"; returns an empty string when nothing is ticked.
	 */
	public String getbackdata(){//得到返回的值
		String backdata = "";
		for(int i=0;i<list.getResult().size();i++){
			if(selectlist.get(i).equals(true)){
				backdata += list.getResult().get(i).getCid()+"|";
			}
		}
		return backdata;
	}
	
	/**
	 * A back press that is not a repeat behaves like the back button; menu opens Setting with
	 * request code 0.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {//返回键的监听
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if(keyCode == KeyEvent.KEYCODE_MENU){//设置键的监听
			Intent intent = new Intent();
			intent.setClass(TakeInfomation.this, Setting.class);
			startActivityForResult(intent,0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
