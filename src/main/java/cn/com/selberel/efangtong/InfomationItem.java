/*
 * Shows a paged list of news items for one category and lets the user subscribe to that category,
 * open an item, search, view favourites or open settings. The intent's "infotypef" value is an
 * index into the category list from newhouseAPI.newsort, and that category's cid drives every
 * newhouseAPI.searchNewss call. Background threads fetch pages into the shared searchNews object
 * and then post message 1. On the main thread, handler uses that message to refresh the subscribe
 * label and hand a fresh copy of the data to MyAdapter. The fields page, total and
 * visiableItemCount are written by those threads and read by handler, so the footer's "load more"
 * state depends on them being set before message 1 is posted.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.NewsSort;
import cn.com.selberel.efangtong.json.SearchNews;
import cn.com.selberel.efangtong.json.SearchNews.Search_News;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.MyListView.OnRefreshListener;
import cn.com.selberel.efangtong.view.NetImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class InfomationItem extends Activity{

	private Button back,refresh;
	private MyListView listView;
	private MyAdapter adapter;	
	/**
	 * total is the item count the server reports, currentnumber is the page size sent to
	 * searchNewss, searchType is the category index from the intent, page is 1-based, and
	 * visiableItemCount is how many items are loaded; updateListView offers more only while
	 * visiableItemCount < total.
	 */
	private int total=0,currentnumber=10,searchType=0,page=1,visiableItemCount=0;
	private MyButtomButton mycollectButton,takeinfoButton;
	private MyButtomButton searchinfoButton;
	private SearchNews searchNews;
	private NewsSort newsSort;
	private Button loadmoreButton;
	private View loadMoreView;
	private String accesstoken=null,userId;
	/**
	 * takeinfo mirrors whether the current category is subscribed; takeinfoClickListener uses it
	 * to choose between openinfo and closeinfo.
	 */
	private boolean userlogin=false,takeinfo=false;
	private int cityid;
	private Skin skin;
	private String skinFileName;
	private RelativeLayout topLayout;
	private Drawable drawable;
	private InputStream is;
	private TextView infotypeTextView;
	
	/**
	 * Re-reads the login state from the "userinfo" preferences on each click and, if logged in,
	 * sends subscribe with action 0 for the current category. On code 0 it overwrites the
	 * category's cid with 0, so later getCid calls for this category return 0.
	 */
	public View.OnClickListener takeinfcloseClickListener =new Button.OnClickListener(){

		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin=settings.getBoolean("userstate", false);
			userId=settings.getString("userId", "0");
			accesstoken=settings.getString("accesstoken", null);
			if(userlogin)
			{
				Show_Exception subscribe=newhouseAPI.subscribe(Integer.parseInt(userId),accesstoken,newsSort.getResult().get(searchType).getCid()+"",0);
				ToastUtil.showMessage(InfomationItem.this, subscribe.getMsg(), Toast.LENGTH_SHORT);
				if(subscribe.getCode()==0)
				{
					newsSort.getResult().get(searchType).setCid(0);
					takeinfoButton.setTextViewText("订阅资讯");
				}
			}
			else {
				LocalMeth.login(InfomationItem.this);
			}
		
			
		}
		
	};
	
	/**
	 * Same flow as the listener above but with action 2, and on success it sets the category's cid
	 * to 1 and switches to the unsubscribe label.
	 */
	public View.OnClickListener  takeiinfoClickListene=new Button.OnClickListener(){

		@Override
		public void onClick(View v) {
	
			
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin=settings.getBoolean("userstate", false);
			userId=settings.getString("userId", "0");
			accesstoken=settings.getString("accesstoken", null);
			if(userlogin)
			{
				Show_Exception subscribe=newhouseAPI.subscribe(Integer.parseInt(userId),accesstoken,newsSort.getResult().get(searchType).getCid()+"",2);
				ToastUtil.showMessage(InfomationItem.this, subscribe.getMsg(), Toast.LENGTH_SHORT);
				if(subscribe.getCode()==0)
				{
					newsSort.getResult().get(searchType).setCid(1);
					takeinfoButton.setTextViewText("取消订阅");
				}
			}
			else {
				LocalMeth.login(InfomationItem.this);
			}
		}
		
	};
	
	/**
	 * Preferences are read on every click, so a login completed in another activity takes effect
	 * without recreating this one; a logged-out user is sent to LocalMeth.login instead.
	 */
	public View.OnClickListener takeinfoClickListener =new Button.OnClickListener(){

		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin=settings.getBoolean("userstate", false);
			userId=settings.getString("userId", "0");
			accesstoken=settings.getString("accesstoken", null);
			if(userlogin)
			{
				if(takeinfo==false)
					openinfo();
				else {
					closeinfo();
				}
			}
			else {
				LocalMeth.login(InfomationItem.this);
			}
		
			
		}
		
	};
	
	/**
	 * Resetting page to 1 makes getListViewAdapter replace the list with the first page rather
	 * than append.
	 */
	public View.OnClickListener btnrefreshClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			page=1;
			getListViewAdapter(page);	
		}
		
	};
	
public View.OnClickListener infomationcollectClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(InfomationItem.this, InfomationCollect.class);
			startActivityForResult(intent, 0);	
		}
		
	};
	
public View.OnClickListener searchinfOnClickListener=new View.OnClickListener(){

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(InfomationItem.this, InfomationSearch.class);

		Bundle bundle = new Bundle();
		// The search screen receives the category's cid, not the searchType index used inside this
		// class.
		bundle.putInt("searchinfotype",newsSort.getResult().get(searchType).getCid());
		
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);	
	}
	
};


public AdapterView.OnItemClickListener listviewItemClickListener=new AdapterView.OnItemClickListener(){

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
		// A click is acted on only when items are loaded and the position is no greater than
		// visiableItemCount; the adapter item supplies the id passed to InfomationDetail as
		// "infoId".
		if(visiableItemCount>0&&arg2<=visiableItemCount){
			SearchNews.Search_News sMsg=(Search_News) ((Adapter)arg0.getAdapter()).getItem(arg2);
			Intent intent = new Intent();
			intent.setClass(InfomationItem.this, InfomationDetail.class);

			Bundle bundle = new Bundle();
			bundle.putInt("infoId", sMsg.getId());
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		
	}
	
};

	public View.OnClickListener btnbackClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Back hands RESULT_OK with an empty intent to the caller before finishing.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			InfomationItem.this.finish();
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViews must run right after setContentView, because it binds every view that the
		// later steps and changeTheme use.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.infomationitem);
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin=settings.getBoolean("userstate", false);
		userId=settings.getString("userId", "0");
		// cityid comes from the separate "selectposition" preferences and is sent with every
		// category and search request.
		cityid = getSharedPreferences("selectposition", MODE_PRIVATE).getInt("cityid", 3401);
		accesstoken=settings.getString("accesstoken", null);
		Intent intent=getIntent();
		// The extras must carry "name" for the title and "infotypef" for the category index;
		// without them getExtras or the later list lookups fail.
		String typeName=intent.getExtras().getString("name");
		searchType=intent.getExtras().getInt("infotypef");
		infotypeTextView.setText("资讯-"+typeName);
		
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		// page is incremented before loadMoreData runs, and loadMoreData decrements it again if
		// the request cannot be made or fails.
		loadmoreButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadmoreButton.setText("加载中...");
				page++;
				loadMoreData();
			}
		});
		
		// The footer is added once but stays hidden until updateListView decides from total and
		// visiableItemCount whether to show it.
		loadmoreButton.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		// searchNews starts with a null result and total 0, so the adapter counts 0 rows until the
		// first page arrives; the adapter is attached to the list only in updateListView.
		searchNews=new SearchNews(null, 0);
		adapter=new MyAdapter(this, searchNews);
        listView.setCacheColorHint(0);
		listView.setonRefreshListener(new OnRefreshListener() {
			
			// Pull-to-refresh resets page to 1 and reloads on a GetDataTask instead of the dialog
			// thread used by getListViewAdapter.
			public void onRefresh() {
				page=1;
				new GetDataTask().execute();
			}
		});
		
		page=1;
		getListViewAdapter(page);
		
		setListener();
		
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	

	
/**
 * Runs synchronously on the GetDataTask worker and shows no dialog. Unlike getListViewAdapter it
 * never loads newsSort, so it depends on the first load having succeeded; any exception only sets
 * total to 0 and posts no message. When offline it does nothing.
 */
public void getListViewAdapterRefresh(final int page){
	
	
	boolean check=CheckNet.checkNet(this);
	try {
		
		if(check)
		{
			SearchNews s= newhouseAPI.searchNewss(null,newsSort.getResult().get(searchType).getCid(), cityid, page, currentnumber);
			searchNews.setResult(s.getResult());
			searchNews.setTotal(s.getTotal());
			total=searchNews.getTotal();
			if(searchNews.getResult()==null)
				visiableItemCount=0;
			else
				visiableItemCount=searchNews.getResult().size();
			Log.i("visiableItemCount", ""+visiableItemCount);
			Log.i("infomatonitem total", String.valueOf(total));
			Message message=new Message();
			message.what=1;
			handler.sendMessage(message);
	    }
		
	}catch (Exception e) {
		Log.i("infomationitem","exception");
		total=0;
	}
	
}
	
/**
 * The skin name selects the asset folder for the header image "<skin>/menulayoutbg.png" and the
 * resource sets for the back button, refresh button and list selector. "black" and "blue" each
 * have their own resources, and any other name falls back to the default ones. An IOException
 * leaves the header background unchanged.
 */
private void changeTheme()
{
	
	skin = new Skin(this);
	skinFileName=skin.getSkinContext();
	
	try {
	      is = getResources().getAssets().open(
	    		  new StringBuilder(String.valueOf(skinFileName)).append("/menulayoutbg.png").toString());
	      drawable = Drawable.createFromStream(is, null);
	      is.close();
	      topLayout.setBackgroundDrawable(drawable);
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	
	if(skinFileName.equals("black"))
	back.setBackgroundResource(R.anim.change_back_black_bg);
	else if(skinFileName.equals("blue")) {
		back.setBackgroundResource(R.anim.change_back_blue_bg);
	}	
	else {
		back.setBackgroundResource(R.anim.change_back_bg);
	}	
	if(skinFileName.equals("black"))
	refresh.setBackgroundResource(R.anim.change_btn_black_bg);
	else if(skinFileName.equals("blue")) {
		refresh.setBackgroundResource(R.anim.change_btn_blue_bg);
	}	
	else {
		refresh.setBackgroundResource(R.anim.change_btn_bg);
	}
	
	if(skinFileName.equals("black"))
	listView.setSelector(getResources().getDrawable(R.drawable.item_black));
	else if(skinFileName.equals("blue")) {
		listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
	}	
	else {
		listView.setSelector(getResources().getDrawable(R.drawable.item));
	}

	
	
}	


	
/**
 * Fetches the current page on a new thread and appends it to searchNews. A null result is read as
 * the end of the data: total is cut to the loaded count so the footer hides. For example, with
 * total 25 and 20 loaded, page 3 returning 5 items gives 25 of 25 and the button is hidden. When
 * offline, page is rolled back at once and the button label is restored.
 */
public void loadMoreData(){
	final boolean check=CheckNet.checkNet(this);
	if(check)
	{
		new Thread(){
	        public void run(){
	            try {
	            	SearchNews newsearchnews=newhouseAPI.searchNewss(null,newsSort.getResult().get(searchType).getCid(), cityid, page, currentnumber);
	            	// total is replaced by the server's figure on every page, so a changed server
	            	// count changes whether more pages are offered.
	            	total=newsearchnews.getTotal();
	            	if(newsearchnews.getResult()==null)
	            	{
	            		total=visiableItemCount;
	            	}
	            	else {
						// Appends to a copy of the list held by searchNews, so the first page must
						// have loaded a non-null result before more pages are requested.
						LinkedList<Search_News> merged=new LinkedList<Search_News>(searchNews.getResult());
						merged.addAll(newsearchnews.getResult());
						searchNews.setResult(merged);
					}
	            	// visiableItemCount is recomputed from the merged list before message 1 is
	            	// posted, because handler reads it to decide the footer state.
	            	visiableItemCount=searchNews.getResult().size();
	            	handler.sendEmptyMessage(1);
	            } catch(Exception e){
					
					e.printStackTrace();
					Log.i("infomationitem","Exception");
					// The page that failed is asked for again on the next tap.
					page--;
					handler.sendEmptyMessage(1);
				} 
	        }
	    }.start();
	 } else {
		page--;
		loadmoreButton.setText("点击加载更多");
	 }
}
	
/**
 * Shows the progress dialog and loads on a worker thread. The category list is fetched only while
 * newsSort is still null, so only the first successful call requests it; later calls reuse it. The
 * requested page replaces the current result instead of being appended. On any exception total
 * becomes 0 and no message is posted, and the dialog is always closed in finally. When offline it
 * neither shows a dialog nor loads anything.
 */
public void getListViewAdapter(final int page)
{
	
	final boolean check=CheckNet.checkNet(this);
	if(check)
	{
		DialogUtil.showDialog(this);
	 new Thread(){
         public void run(){
        
 			try {
 				if(newsSort==null)
 				newsSort=newhouseAPI.newsort(cityid, Integer.parseInt(userId), accesstoken);
 				SearchNews s= newhouseAPI.searchNewss(null,newsSort.getResult().get(searchType).getCid(), cityid, page, currentnumber);
 				searchNews.setResult(s.getResult());
 	            searchNews.setTotal(s.getTotal());
 				total=searchNews.getTotal();
 				if(searchNews.getResult()==null)
 					visiableItemCount=0;
 				else
 				visiableItemCount=searchNews.getResult().size();
 				Message message=new Message();
 				message.what=1;
 				handler.sendMessage(message);
 			}catch (Exception e) {
 				Log.i("infomationitem","exception");
 				total=0;
 			}finally
 			{
 				DialogUtil.closeDialog();
 			}
 		
         }
     }.start();
	

	}
}
	
	
// message 1: data loaded, refresh the subscribe button (first page only) and the list
private Handler handler = new Handler(){  
    public void handleMessage(Message msg) { 
          
		switch(msg.what){  
        case 1:
        	// The list and label are updated only when NetLoadFail's doNetLoadFail returns true
        	// for the current total.
        	NetLoadFail netLoadFail=new NetLoadFail(InfomationItem.this, total);
        	if(netLoadFail.doNetLoadFail())
        	{
        		// The subscribe label is read from newsSort only while page is 1, so loading more
        		// pages does not reset it.
        		if(page==1)
        			updateUI();
        		
        		updateListView();	
        	}
        		
        	
        	
        	break;
        }  
        super.handleMessage(msg);  
    }  
      
};
	
/**
 * Binds the views, gives the three bottom buttons their labels and icons, and applies the theme
 * last, because changeTheme needs topLayout, back, refresh and listView.
 */
public void findViews(){
	
		refresh =(Button) findViewById(R.id.refresh);
		back=(Button) findViewById(R.id.back);
		listView=(MyListView) findViewById(R.id.listviewinfomation);
		
		  searchinfoButton= (MyButtomButton)findViewById(R.id.searchinfomation);
		  mycollectButton=(MyButtomButton)findViewById(R.id.infomationcollect);
		  takeinfoButton=(MyButtomButton)findViewById(R.id.dingyu);
		  infotypeTextView=(TextView) findViewById(R.id.infotype);
		  searchinfoButton.setTextViewText("资讯搜索");
	      searchinfoButton.setImageResource(R.drawable.bottom_icon_1_search);		
	      mycollectButton.setTextViewText("我的收藏");
	      mycollectButton.setImageResource(R.drawable.bottom_icon_2_fav);
	      takeinfoButton.setTextViewText("订阅资讯");
	      takeinfoButton.setImageResource(R.drawable.bottom_icon_3_rss);
	      topLayout=(RelativeLayout) findViewById(R.id.top);
		  changeTheme();
	}

/**
 * Only these six listeners are attached here; takeinfoButton uses takeinfoClickListener, which
 * toggles through openinfo and closeinfo.
 */
public void setListener(){
	back.setOnClickListener(btnbackClickListener);
	listView.setOnItemClickListener(listviewItemClickListener);
	searchinfoButton.setOnClickListener(searchinfOnClickListener);
	mycollectButton.setOnClickListener(infomationcollectClickListener);
	refresh.setOnClickListener(btnrefreshClickListener);
	takeinfoButton.setOnClickListener(takeinfoClickListener);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Only request code 2 reloads the category list and the subscribe state; the
	// startActivityForResult calls in this class all pass 0.
	if(requestCode==2)
	{
		SharedPreferences settings=getSharedPreferences("userinfo",MODE_PRIVATE);
		userlogin=settings.getBoolean("userstate", false);
	    userId=settings.getString("userId", "0");
        // Runs on the main thread and reuses the accesstoken field, which is not re-read from
        // preferences here.
        newsSort=newhouseAPI.newsort(cityid, Integer.parseInt(userId), accesstoken);
		
		if(userlogin)
		{
			
			if(newsSort.getResult().get(searchType).getSubscribed()==1)
			{
				
				takeinfoButton.setTextViewText("取消订阅");
				takeinfo=true;
			}
			else {
				
				takeinfoButton.setTextViewText("订阅资讯");
				takeinfo=false;
			}
			
		}else {
			takeinfoButton.setTextViewText("订阅咨询");
			takeinfo=false;
		}
	}
	super.onActivityResult(requestCode, resultCode, data);
}
	
/**
 * Sends subscribe with action 2 and returns silently on a null response. On code 0 it updates both
 * takeinfo and the category's subscribed flag, so a later updateUI shows the same state.
 */
private void openinfo()
  {
  	Show_Exception subscribe=newhouseAPI.subscribe(Integer.parseInt(userId),accesstoken,newsSort.getResult().get(searchType).getCid()+"",2);
  	if(subscribe==null)
  		return;
  	ToastUtil.showMessage(this, subscribe.getMsg(), Toast.LENGTH_SHORT);
  	Log.i("code", ""+subscribe.getCode());
  	if(subscribe.getCode()==0)
  	{
  		takeinfo=true;
  		newsSort.getResult().get(searchType).setSubscribed(1);
  		takeinfoButton.setTextViewText("取消订阅");
  	}
  }
/**
 * Mirror of openinfo with action 0: on code 0 it clears takeinfo and sets the category's
 * subscribed flag to 0.
 */
private void closeinfo()
 {
 	Show_Exception subscribe=newhouseAPI.subscribe(Integer.parseInt(userId),accesstoken, newsSort.getResult().get(searchType).getCid()+"",0);
 	if(subscribe==null)
 		return;
 	ToastUtil.showMessage(this, subscribe.getMsg(), Toast.LENGTH_SHORT);
 	if (subscribe.getCode()==0)
 	{
 		takeinfo=false;
 		newsSort.getResult().get(searchType).setSubscribed(0);
 		takeinfoButton.setTextViewText("订阅资讯");
 	}
 }
	
private void updateUI()
{
	// When logged in, the label follows the category's getSubscribed value of 1 or any other
	// value; when logged out it always shows the not-subscribed label and clears takeinfo.
	if(userlogin)
	{
		
		if(newsSort.getResult().get(searchType).getSubscribed()==1)
		{
			takeinfoButton.setTextViewText("取消订阅");
			takeinfo=true;
		}
		else {
			
			takeinfoButton.setTextViewText("订阅资讯");
			takeinfo=false;
		}
		
	}else {
		takeinfoButton.setTextViewText("订阅咨询");
		takeinfo=false;
	}
}
private void updateListView()
{
	  // With total 25 and 10 loaded, the footer shows the load-more text; once 25 are loaded it is
	  // hidden.
	  if (visiableItemCount<total)
      {
       	loadmoreButton.setVisibility(View.VISIBLE);
		loadmoreButton.setText("点击加载更多");
		Log.i("load more", "true");
      }
      else {
    	  loadmoreButton.setVisibility(View.GONE);
    	  Log.i("load more", "false");
      }
  
      // This check runs after the one above so it can override it: with no items the footer is
      // shown but not clickable and shows the no-data text.
      if(visiableItemCount==0){
    	  loadmoreButton.setClickable(false);
          loadmoreButton.setVisibility(View.VISIBLE);
          loadmoreButton.setText("暂无数据");
      }
      else {
    	loadmoreButton.setClickable(true);
      }
	  
      // The adapter gets a fresh wrapper of searchNews on each update, and setAdapter runs only
      // the first time because onCreate never attached it.
      adapter.setList(searchNews);
      if (listView.getAdapter() == null)
      {
          listView.setAdapter(adapter);
      }
      else {
    	  adapter.notifyDataSetChanged();
	  }
}
	
/**
 * Holds a row's views in the row's tag, so recycled rows skip findViewById.
 */
public final class ViewHolder{
	
		public TextView titleTextView;
		public TextView infoTextView;
		public TextView timeTextView;
		public NetImageView imageView;
	}

/**
 * Keeps its own SearchNews wrapper built from a result and total, so rows change only after
 * setList is called with the activity's searchNews.
 */
public class MyAdapter extends BaseAdapter{

	private Context _conContext;
	private SearchNews _sNews;
	public MyAdapter(Context context,SearchNews s){
		_conContext = context;
		_sNews=new SearchNews(s.getResult(), s.getTotal());	
	}
	

	private void setList(SearchNews s)
	{
		_sNews=new SearchNews(s.getResult(), s.getTotal());	
	}
	@Override
	public int getCount() {
		// A null result counts as zero rows, which is the state before the first page arrives.
		return _sNews.getResult()==null?0:_sNews.getResult().size();
	}

	@Override
	public Object getItem(int arg0) {
		return _sNews.getResult().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return _sNews.getResult().get(arg0).getId();
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView reuses the ViewHolder in its tag; a new row is inflated and gets
		// a holder.
		ViewHolder viewHolder;
		LayoutInflater factory = LayoutInflater.from(_conContext);  
		if(convertView==null)
		{
			viewHolder=new ViewHolder();
			
			convertView = factory.inflate(R.layout.infomation_item, null);
		
			viewHolder.titleTextView=(TextView) convertView.findViewById(R.id.title);
			viewHolder.imageView=(NetImageView)convertView.findViewById(R.id.image);
			viewHolder.infoTextView	=(TextView)convertView.findViewById(R.id.info);	
			viewHolder.timeTextView	=(TextView)convertView.findViewById(R.id.time);
							
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		Search_News ss = (Search_News) getItem(position);

		try {
			viewHolder.titleTextView.setText(ss.getTitle().toString());
			String info=ss.getText().toString();
			viewHolder.timeTextView.setText(ss.getUpdate_at().toString());
		    // Rows with no picture hide the image and keep 40 characters of text; rows with a
		    // picture keep 32. For example, 50 characters of text with a picture show the first 32
		    // plus "...".
		    if(ss.getPic_sl().equals("")){
				
		    	viewHolder.imageView.setVisibility(View.GONE);
		    	if(info.length()>40)
		    	info=info.substring(0, 40)+"...";
			}
		    else {
		    	viewHolder.imageView.setVisibility(View.VISIBLE);
			    // pic_sl may hold several URLs separated by '|'; only the first is loaded into the
			    // NetImageView.
			    String imageStrings[] = ss.getPic_sl().split("\\|");
			    viewHolder.imageView.setImgUrl(imageStrings[0]);
			    if(info.length()>32)
			    info=info.substring(0, 32)+"...";
			}
		    viewHolder.infoTextView.setText(info);
		    }catch (Exception e) {
		    	// The first failure while binding a row cuts total down to the loaded count and
		    	// posts message 1, so updateListView hides the load-more button. Once total is cut,
		    	// a row that fails again posts nothing, or each redraw would post once more.
		    	if(total!=visiableItemCount){
		    	total=visiableItemCount;
		    	Message message=new Message();
				message.what=1;
				handler.sendMessage(message);
		    	}
			}
		
		return convertView;
	}

}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Only the first back event finishes the activity, so held-key repeats do not. Back and
	   // menu are reported as handled; other keys keep their default handling.
	   if ((keyCode == KeyEvent.KEYCODE_BACK)
			   && (event.getRepeatCount() == 0)) {
		   Intent intent = new Intent();
		   setResult(RESULT_OK, intent);  
		   this.finish();	  
	     }
	   switch (keyCode) {
		// Menu opens Setting with request code 0, so its result does not trigger the reload in
		// onActivityResult.
		case KeyEvent.KEYCODE_MENU:
			Intent intent = new Intent();
			intent.setClass(InfomationItem.this, Setting.class);	
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	    return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
}

/**
 * Runs the pull-to-refresh load off the main thread, then ends the list's refresh state in
 * onPostExecute on the main thread, even when offline or when the load failed.
 */
private class GetDataTask extends AsyncTask<Void, Void, Void> {
	// 后台处理部分
	@Override
	protected Void doInBackground(Void... params) {
		try {
			getListViewAdapterRefresh(1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result is always null; the data reaches the list through handler message 1, not
		// through this task's result.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listView.onRefreshComplete();
		super.onPostExecute(result);
	}

}

}
