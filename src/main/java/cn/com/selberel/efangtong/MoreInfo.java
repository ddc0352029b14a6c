/*
 * Lists the news categories after the first four returned by newhouseAPI.newsort for the saved
 * city and user, styled by the current skin. onCreate finds the views, which also applies the
 * theme, then reads login and city settings from shared preferences and fetches the categories.
 * Only after that does it attach the adapter and listeners. The adapter and the item click
 * listener both add 4 to the row position to index the shared newsSort result, so row 0 shows
 * result item 4. The back button or back key finishes with RESULT_OK, and the menu key opens
 * Setting.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.json.NewsSort;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;

public class MoreInfo extends Activity{
	private Button backButton;
	private ListView listView;
	private RelativeLayout topLayout;
	private Skin skin;
	private String skinFileName;
	private Drawable drawable;
	private InputStream is;
	private NewsSort newsSort;
	private String accesstoken = null;
	private String userId;
	private boolean userlogin = false;
	private int cityid;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moreinfo);
		// Must run before setListener, which uses the view fields assigned here.
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo",Context.MODE_PRIVATE); 
		userlogin = settings.getBoolean("userstate",false);
		// The stored value is passed to Integer.parseInt below, so it has to be numeric; "0" is
		// used when nothing is saved.
		userId = settings.getString("userId","0");
		if(userId==null)
		{
			userId = "0";
		}
		SharedPreferences citySelect = this.getSharedPreferences("selectposition", Context.MODE_PRIVATE);
		// Falls back to 3401 when no city has been saved.
		cityid = citySelect.getInt("cityid", 3401);
		
		accesstoken = settings.getString("accesstoken",null);
		newsSort = newhouseAPI.newsort(cityid,Integer.parseInt(userId),accesstoken);
		MyAdapter adapter = new MyAdapter(getApplication()); 
		listView.setAdapter(adapter);
		// A cache color hint of 0 is transparent, so the list does not paint an opaque color over
		// its background while scrolling.
		listView.setCacheColorHint(0); 
		setListener();
	}
	
	/**
	 * Reads skinFileName + "/menulayoutbg.png" from assets; for the skin "blue" that is
	 * blue/menulayoutbg.png, along with the blue back button and selector. Any skin other than
	 * black or blue gets the default resources. On an IOException the top bar keeps its existing
	 * background.
	 */
	private void changeTheme(){
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is,null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e){
			e.printStackTrace();
		}
		if(skinFileName.equals("black"))
		{
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		}
		else if(skinFileName.equals("blue"))
		{
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		}
		else
		{
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
		if(skinFileName.equals("black"))
		{
			listView.setSelector(this.getResources().getDrawable(R.drawable.item_black));
		}
		else if(skinFileName.equals("blue"))
		{
			listView.setSelector(this.getResources().getDrawable(R.drawable.item_blue));
		}
		else
		{
			listView.setSelector(this.getResources().getDrawable(R.drawable.item));
		}
		
	}
	
	public void findViews()
	{
		backButton = (Button)findViewById(R.id.back);
		listView = (ListView)findViewById(R.id.morelistview);
		topLayout = (RelativeLayout)findViewById(R.id.top);
		changeTheme();
	}
	
	public void setListener()
	{
		backButton.setOnClickListener(backClickListener);
		listView.setOnItemClickListener(listviewItemClickListener);
	}
	
	/*
	 * 菜单中返回键处理
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Checking for a repeat count of 0 means a held-down back key finishes the activity only
		// once.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			Intent i =new Intent();
			this.setResult(RESULT_OK,i);
			this.finish();
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
	    	Intent i = new Intent();
			i.setClass(MoreInfo.this,Setting.class);
			this.startActivityForResult(i,0);
			return true;
		}
		// Other keys are passed on to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	//滑动界面事件监听
	public OnItemClickListener listviewItemClickListener = new OnItemClickListener(){
		public void onItemClick(AdapterView<?> l, View v, int position,
				long id) {
			Intent i = new Intent();
			i.setClass(MoreInfo.this,InfomationItem.class);
			Bundle bl = new Bundle();
			// Tapping the first row sends infotypef 4 and the catname of result item 4.
			bl.putInt("infotypef", position+4);
			bl.putString("name", ((NewsSort.sort)newsSort.getResult().get(position+4)).getCatname());
			i.putExtras(bl);
			MoreInfo.this.startActivityForResult(i,0);
		}
	};
	
	public Button.OnClickListener backClickListener = new Button.OnClickListener(){
		public void onClick(View v){
			Intent i =new Intent();
			MoreInfo.this.setResult(RESULT_OK,i);
			MoreInfo.this.finish();
		}
	};

	
	public class MyAdapter extends BaseAdapter{
		private Context _conContext;
	
		public MyAdapter(Context context){
			_conContext = context;
		}
		public int getCount(){
			// Returns 0 rows when either the result or its list is null. Otherwise the first four
			// entries are skipped, e.g. 10 categories give 6 rows.
			return newsSort == null || newsSort.getResult() == null ? 0 : newsSort.getResult().size()-4; 
		}
		
		public Object getItem(int position){
			return newsSort.getResult().get(position+4);
		}
		/**
		 * The row position itself serves as the id.
		 */
		public long getItemId(int id){
			return id;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = LayoutInflater.from(_conContext);
			View view = li.inflate(R.layout.moreinfo_item, null);
			//layout中每项文本控件绑定数据项各域
			TextView textview = (TextView)view.findViewById(R.id.name);
			// Uses the same +4 offset as getItem, so the text matches the entry that a click
			// opens.
			textview.setText(((NewsSort.sort)newsSort.getResult().get(position+4)).getCatname());
			return view; 
		} 	
	}
	
}
