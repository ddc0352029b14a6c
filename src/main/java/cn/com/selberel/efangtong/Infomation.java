/*
 * Shows a paged list of news items for the user's city, split into four categories fetched from
 * the server. Tabs switch the category, a footer button loads further pages, the list's refresh
 * callback and a refresh button reload page 1, and a bottom button toggles the subscription for
 * the current category. onCreate loads login data and the category list, builds the views and
 * starts the first fetch. Row fetches run on worker threads, write the shared searchNews rows
 * together with total and visiableItemCount, and then post message 1 to the handler, which redraws
 * the list and footer on the main thread. The current category is the searchType index into
 * newsSort, and page counts from 1.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Infomation extends Activity { 
	private Button moretype;
	
	private TextView showtitleTextView;
	/**
	 * Rows shown by the list; created once in onCreate, then refilled or extended by the fetch
	 * methods and handed to the adapter by updateListView.
	 */
	private SearchNews searchNews;
	private View loadMoreView;
	private Button loadmoreButton;
	private MyAdapter adapter;
	private NewsSort newsSort;
	private MyListView listView;
	/**
	 * Row count the server reports for the current category; compared with visiableItemCount to
	 * decide whether more pages remain. Written by worker threads and read on the main thread.
	 */
	private int total = 0;
	/**
	 * Page size sent with every row request, together with page.
	 */
	private int currentnumber = 10;
	private Button back, refresh;
	/**
	 * Kept as text and parsed with Integer.parseInt for every API call; the preference default is
	 * "0".
	 */
	private String userId;
	private boolean userlogin = false;		
	/**
	 * Index into newsSort's category list for the selected tab: 0 to 3, matching the four tab
	 * buttons labelled in findViews.
	 */
	private int searchType = 0;					
	/**
	 * One-based page of the current category; the load-more button raises it before fetching and
	 * lowers it again if the fetch cannot happen.
	 */
	private int page = 1;
	/**
	 * Number of rows currently held in searchNews; 0 makes the footer show the no-data text and
	 * makes list taps do nothing.
	 */
	private int visiableItemCount = 0;
	private int cityid;
	
	private MyButtomButton searchinfoButton,mycollectButton,takeinfoButton;
	private Button xiaobiankanfangButton,loushidongtaiButton,dujiabaodaoButton,dichanlicaiButton;
	private Skin skin;
	private String skinFileName;
	private LinearLayout relaLayout;
	private RelativeLayout topLayout;
	/**
	 * Shared by changeTheme and tab_select for loading skin images from assets; each load
	 * reassigns them.
	 */
	private Drawable drawable;
	private InputStream is;
	
	private String accesstoken = null;
	/**
	 * Whether the current category is subscribed; decides if the subscribe button subscribes or
	 * unsubscribes.
	 */
	private boolean takeinfo = false;
	/**
	 * Builds the screen in a fixed order: preferences, category list, views and skin, footer,
	 * adapter, listeners, and then the first fetch of page 1 of category 0.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.infomation);
		
		SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Login state, id and token come from the same preferences that the subscribe button reads
		// again on each tap.
		userlogin = settings.getBoolean("userstate", false);
		userId = settings.getString("userId", "0");
		accesstoken = settings.getString("accesstoken", null);
		cityid =  getSharedPreferences("selectposition", Context.MODE_PRIVATE).getInt("cityid", 3401);
		if(CheckNet.checkNet(this))
			newsSort = newhouseAPI.newsort(cityid,Integer.parseInt(userId),accesstoken);		
		// findViews reads the category names from newsSort, so the category list must be loaded
		// before this call; without it (no network, or the request failed) the screen closes.
		if (newsSort == null || newsSort.getResult() == null) {
			finish();
			return;
		}
		findViews();
		// searchType is still 0 here, so the title and the subscription state below both come from
		// the first category.
		showtitleTextView.setText("资讯-"+newsSort.getResult().get(0).getCatname());
		// A logged-in user is offered unsubscribing when the server marks the category with
		// subscribed equal to 1; a logged-out user is always offered subscribing.
		if(userlogin)
		{
			if(newsSort.getResult().get(searchType).getSubscribed() == 1){
				takeinfoButton.setTextViewText("取消订阅");
				takeinfo = true;
			}
			else {
				takeinfoButton.setTextViewText("订阅资讯");
				takeinfo = false;
			}
		}else {
			takeinfoButton.setTextViewText("订阅咨询");
			takeinfo = false;
		}

		// The footer row holds a single button that either loads the next page or, with no rows,
		// shows the no-data text.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is raised before fetching; loadMoreData lowers it again when the
				// request cannot be made or fails.
				page = page + 1;
				loadmoreButton.setText("加载中...");
				loadMoreData();
				
			}
		});
		// Starts with an empty row list and total 0 so the adapter can be built before any data
		// arrives.
		searchNews = new SearchNews(new LinkedList<Search_News>(), 0);
		loadmoreButton.setVisibility(View.GONE);
		// The footer is attached before any adapter is set, which ListView requires on older
		// platform versions; the adapter itself is attached only by updateListView once the first
		// reply arrives.
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		adapter = new MyAdapter(this, searchNews);
		listView.setCacheColorHint(0);
		// The list's refresh callback always reloads page 1 of the current category through
		// GetDataTask, which also ends the refresh indicator.
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
					page = 1;
					new GetDataTask().execute();
			}
		});
		// Resets the state the first fetch uses; tab_select needs the skin folder name that
		// changeTheme set inside findViews, so it must follow that call.
		searchType = 0;
		page = 1;
		tab_select(xiaobiankanfangButton);
		setListener();
		getListViewAdapter(page);
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so it runs on the
	 * main looper and lets worker threads hand UI updates back to it. Message 1 is the only case
	 * handled: NetLoadFail is given the current total and, when doNetLoadFail returns true, the
	 * list and footer are redrawn.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				NetLoadFail netLoadFail = new NetLoadFail(Infomation.this, total);
				if(netLoadFail.doNetLoadFail()){
					updateListView();
				}
				break;
			

			default:
				break;
			}
			super.handleMessage(msg);
			
		}

	};
	
	
	/**
	 * Fetches the given page of the current category synchronously and replaces all rows, so it
	 * must run off the main thread; GetDataTask and the refresh button's thread call it. On
	 * success it sets total and visiableItemCount from the reply and posts message 1. Without a
	 * network nothing changes; on an exception total becomes 0 and no redraw is posted.
	 */
	public void getListViewAdapterRefresh(final int page) {
		boolean checkNet = CheckNet.checkNet(this);
		try {
			if(checkNet){
				Log.i("infomation ", "start");
				SearchNews ss = newhouseAPI.searchNewss(null, newsSort.getResult().get(searchType).getCid(), cityid , page, currentnumber);
				// A reply without rows keeps an empty list, which the tabs empty in place.
				searchNews.setResult(ss.getResult() == null ? new LinkedList<Search_News>() : ss.getResult());
				searchNews.setTotal(ss.getTotal());
				total = ss.getTotal();
				if(ss.getResult() == null)
					visiableItemCount = 0;
				else {
					visiableItemCount = ss.getResult().size();
					
				}
				handler.sendEmptyMessage(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			total = 0;
		}
	}
	
	
	/**
	 * Runs the page-1 reload in the background and, back on the main thread, tells the list its
	 * refresh has finished, whether or not the reload succeeded.
	 */
	private  class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				getListViewAdapterRefresh(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sets the footer from visiableItemCount and total, then shows the rows. With 10 rows of 25
	 * the button reads load more; at 25 of 25 it is hidden; with 0 rows it is shown, not
	 * clickable, and reads no data. The adapter is attached on the first call and only notified
	 * after that.
	 */
	private void updateListView() {
		if(visiableItemCount < total){
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
			Log.i("load more", "true");
		}
		else {
			loadmoreButton.setVisibility(View.GONE);
			Log.i("load more", "false");
		}
		// This check runs after the one above, so the no-data text wins even when total is above
		// 0.
		if (visiableItemCount == 0) {
			loadmoreButton.setClickable(false);
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("暂无数据");
		} else {
			loadmoreButton.setClickable(true);
		}
		adapter.setList(searchNews);
		if(listView.getAdapter() == null)
			listView.setAdapter(adapter);
		else 
			adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Only request code 2 is handled: login state and user id are read again and the categories
	 * fetched again so the subscribe button matches the current category. The screens this
	 * activity starts itself all use request code 0, which is ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 2) {
			SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			userId = settings.getString("userId", "0");
			// Keeps the parseInt call below from receiving a null id.
			if(userId == null)
				userId = "0";
			newsSort = newhouseAPI.newsort(cityid,Integer.parseInt(userId),accesstoken);

			if(userlogin)
			{
				if(newsSort.getResult().get(searchType).getSubscribed() == 1){
					takeinfoButton.setTextViewText("取消订阅");
					takeinfo = true;
				}
				else {
					takeinfoButton.setTextViewText("订阅资讯");
					takeinfo = false;
				}
			}else {
				takeinfoButton.setTextViewText("订阅咨询");
				takeinfo = false;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * load more data.
	 */
	public void loadMoreData(){
		boolean checkNet = CheckNet.checkNet(this);
		if(checkNet){
			new Thread(){
				public void run() {
					try {
						Log.i("newsearchnews", "start");
						SearchNews newsearchnews = newhouseAPI.searchNewss(null, newsSort.getResult().get(searchType).getCid(), cityid, page, currentnumber);
						
						// Total is taken from each reply, so a count that changed on the server is
						// picked up.
						total = newsearchnews.getTotal();
						Log.i("newsearchnews total", String.valueOf(total));
						// An empty reply sets total to the rows already shown, so updateListView
						// hides the button instead of offering more pages.
						if(newsearchnews.getResult() == null)
							total = visiableItemCount;
						else {
							// A new list holding the old rows followed by the new ones replaces
							// the result, and updateListView later passes it to the adapter.
							LinkedList<Search_News> merged = new LinkedList<Search_News>(searchNews.getResult());
							merged.addAll(newsearchnews.getResult());
							searchNews.setResult(merged);
						}
						visiableItemCount = searchNews.getResult().size();
						handler.sendEmptyMessage(1);
						
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("infomation", "exception");
						// The page that failed is asked for again on the next tap.
						page--;
						handler.sendEmptyMessage(1);
					}finally {
						DialogUtil.closeDialog();
					}
				};
			}.start();
		} else {
			// Offline, the page raised by the click is taken back at once and the button text
			// restored, since no fetch is started.
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}
	
	/**
	 * Reads login data again on each tap, since login may have happened on another screen;
	 * logged-in users toggle the current category's subscription, others are sent to login.
	 */
	public OnClickListener takeinfoClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			userId = settings.getString("userId", "0");
			accesstoken = settings.getString("accesstoken", null);
			if(userlogin){
				if(takeinfo == false){
					openinfo();
				}else {
					closeinfo();
				}
			}else {
				LocalMeth.login(Infomation.this);
			}
		}
	};
	
	/**
	 * Reloads page 1 of the current category on a worker thread behind the progress dialog, which
	 * the finally block closes whether the reload worked or not.
	 */
	public OnClickListener btnrefreshClickListener = new OnClickListener() { 
		public void onClick(View v) {
			page = 1;
			DialogUtil.showDialog(Infomation.this);
			new Thread(){
				public void run() {
					try {
						getListViewAdapterRefresh(1);
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						DialogUtil.closeDialog();
					}
					
				}
			}.start();
			
		}
	};
	/**
	 * Selects the fourth category (index 3). The title comes from the category list held before it
	 * is fetched again, and this tab fetches it again even for logged-out users. The shared rows
	 * are emptied first; getListViewAdapter replaces them when its reply arrives, and until then
	 * the list holds none.
	 */
	public OnClickListener dichanlicaiClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tab_select(dichanlicaiButton);
			tab_unselect(dujiabaodaoButton);
			tab_unselect(loushidongtaiButton);
			tab_unselect(xiaobiankanfangButton);
			loadmoreButton.setVisibility(View.GONE);
			showtitleTextView.setText("资讯-"+newsSort.getResult().get(3).getCatname());
			searchType = 3;
			newsSort = newhouseAPI.newsort(cityid,Integer.parseInt(userId),accesstoken);
			if(userlogin)
			{
				if(newsSort.getResult().get(searchType).getSubscribed() == 1){
					takeinfoButton.setTextViewText("取消订阅");
					takeinfo = true;
				}
				else {
					takeinfoButton.setTextViewText("订阅资讯");
					takeinfo = false;
				}
			}else {
				takeinfoButton.setTextViewText("订阅咨询");
				takeinfo = false;
			}
			
			page = 1;
			searchNews.getResult().removeAll(searchNews.getResult());
			getListViewAdapter(page);
		}
	};
	/**
	 * Selects the third category (index 2); the category list is fetched again only for a
	 * logged-in user, whose subscription state is read from it.
	 */
	public OnClickListener dujiabaodaoClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tab_select(dujiabaodaoButton);
			tab_unselect(dichanlicaiButton);
			tab_unselect(loushidongtaiButton);
			tab_unselect(xiaobiankanfangButton);
			loadmoreButton.setVisibility(View.GONE);
			showtitleTextView.setText("资讯-"+newsSort.getResult().get(2).getCatname());
			searchType = 2;
			if(userlogin)
			{
				newsSort = newhouseAPI.newsort(cityid,Integer.parseInt(userId),accesstoken);
				if(newsSort.getResult().get(searchType).getSubscribed() == 1){
					takeinfoButton.setTextViewText("取消订阅");
					takeinfo = true;
				}
				else {
					takeinfoButton.setTextViewText("订阅资讯");
					takeinfo = false;
				}
			}else {
				takeinfoButton.setTextViewText("订阅咨询");
				takeinfo = false;
			}
			
			page = 1;
			searchNews.getResult().removeAll(searchNews.getResult());
			getListViewAdapter(page);
		}
	};
	/**
	 * Selects the second category (index 1) with the same steps as the other tabs.
	 */
	public OnClickListener loushidongtaiClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tab_select(loushidongtaiButton);
			tab_unselect(dujiabaodaoButton);
			tab_unselect(dichanlicaiButton);
			tab_unselect(xiaobiankanfangButton);
			loadmoreButton.setVisibility(View.GONE);
			searchType = 1;
			showtitleTextView.setText("资讯-"+newsSort.getResult().get(1).getCatname());
			if(userlogin)
			{
				newsSort = newhouseAPI.newsort(cityid,Integer.parseInt(userId),accesstoken);
				if(newsSort.getResult().get(searchType).getSubscribed() == 1){
					takeinfoButton.setTextViewText("取消订阅");
					takeinfo = true;
				}
				else {
					takeinfoButton.setTextViewText("订阅资讯");
					takeinfo = false;
				}
			}else {
				takeinfoButton.setTextViewText("订阅咨询");
				takeinfo = false;
			}
			
			page = 1;
			searchNews.getResult().removeAll(searchNews.getResult());
			getListViewAdapter(page);
		}
	};
	/**
	 * Selects the first category (index 0), the one shown when the screen opens.
	 */
	public OnClickListener xiaobiankanfangClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tab_select(xiaobiankanfangButton);
			tab_unselect(dujiabaodaoButton);
			tab_unselect(loushidongtaiButton);
			tab_unselect(dichanlicaiButton);
			searchType = 0;
			loadmoreButton.setVisibility(View.GONE);
			showtitleTextView.setText("资讯-"+newsSort.getResult().get(0).getCatname());
			if(userlogin)
			{
				newsSort = newhouseAPI.newsort(cityid,Integer.parseInt(userId),accesstoken);
				if(newsSort.getResult().get(searchType).getSubscribed() == 1){
					takeinfoButton.setTextViewText("取消订阅");
					takeinfo = true;
				}
				else {
					takeinfoButton.setTextViewText("订阅资讯");
					takeinfo = false;
				}
			}else {
				takeinfoButton.setTextViewText("订阅咨询");
				takeinfo = false;
			}
			
			page = 1;
			searchNews.getResult().removeAll(searchNews.getResult());
			getListViewAdapter(page);
		}
	};
	
	/**
	 * Opens the saved-items screen with request code 0, which onActivityResult ignores.
	 */
	public OnClickListener infomationcollectClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Infomation.this, InfomationCollect.class);
			startActivityForResult(intent, 0);
		}
	};
	/**
	 * Passes the current category's id to the search screen under the key searchinfotype.
	 */
	public OnClickListener searchinfOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Infomation.this, InfomationSearch.class);
			Bundle bundle = new Bundle();
			bundle.putInt("searchinfotype", newsSort.getResult().get(searchType).getCid());
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};
	/**
	 * Positions come from the list view's own adapter, which ListView wraps around MyAdapter once
	 * a footer is added. Taps do nothing while no rows are loaded or when the position is above
	 * the loaded row count; otherwise the tapped row's id goes to the detail screen as infoId.
	 */
	public OnItemClickListener listviewItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(visiableItemCount <=0)
				return;
			else {
				if(position <= visiableItemCount){
					Search_News sMsg = (Search_News) ((Adapter)parent.getAdapter()).getItem(position);
					Intent intent = new Intent();
					intent.setClass(Infomation.this, InfomationDetail.class);
					Bundle bundle = new Bundle();
					bundle.putInt("infoId", sMsg.getId());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}				
			}
		}
	};
	/**
	 * Returns RESULT_OK to the caller, as the back key does in onKeyDown.
	 */
	public OnClickListener btnbackClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			Infomation.this.setResult(RESULT_OK, intent);
			finish();
		}
	};
	public OnClickListener btnmoreClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Infomation.this, MoreInfo.class);
			startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * Shows the rows of a SearchNews wrapper it builds from the result list and total it is given;
	 * setList rebuilds that wrapper, and the list redraws only after notifyDataSetChanged or
	 * setAdapter.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context _conContext;

		public void setList(SearchNews ss) {
			_sSearchNews = new SearchNews(ss.getResult(), ss.getTotal());
		}

		private SearchNews _sSearchNews;

		// constructive function
		public MyAdapter(Context context, SearchNews ss) {
			_sSearchNews = new SearchNews(ss.getResult(), ss.getTotal());
			_conContext = context;
		}

		@Override
		public int getCount() {
			// A null result counts as no rows.
			return (_sSearchNews.getResult() == null) ? 0 : _sSearchNews
					.getResult().size();
		}

		@Override
		public Object getItem(int position) {
			return _sSearchNews.getResult().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the news id as the row id.
			return _sSearchNews.getResult().get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = factory.inflate(R.layout.infomation_item, null);
				viewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.imageView = (NetImageView) convertView
						.findViewById(R.id.image);
				viewHolder.infoTextView = (TextView) convertView
						.findViewById(R.id.info);
				viewHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.time);
				convertView.setTag(viewHolder);
				
			} else {
				
				viewHolder = (ViewHolder) convertView.getTag();
			}

		
			
			Search_News ss = (Search_News) getItem(position);

			viewHolder.titleTextView.setText(ss.getTitle().toString());
			String info = ss.getText().toString();
			viewHolder.timeTextView.setText(ss.getUpdate_at().toString());
			
				// Rows with no picture hide the image and keep up to 40 characters of text; rows
				// with a picture keep 32. Example: a 50-character text with a picture becomes its
				// first 32 characters followed by three dots.
				if(ss.getPic_sl().equals("")){
					viewHolder.imageView.setVisibility(View.GONE);
					if(info.length() > 40)
						info = info.substring(0, 40) + "..."; 
				}
				else {
					viewHolder.imageView.setVisibility(View.VISIBLE);
					// pic_sl may hold several image addresses separated by |; only the first is
					// shown.
					String[] imageStrings = ss.getPic_sl().split("\\|");
					viewHolder.imageView.setImgUrl(imageStrings[0]);
					if(info.length() > 32)
						info = info.substring(0, 32) + "..."; 
				}
		
			
			viewHolder.infoTextView.setText(info);
			
			return convertView;
		}
	}
	
	 /**
	  * Child views of one row, cached in the row's tag by getView.
	  */
	 public final class ViewHolder {		
			   public TextView titleTextView;
			   public NetImageView imageView;
			   public TextView timeTextView;
			   public TextView infoTextView;   
		  }  
	
	/**
	 * create list view adapter.
	 * 
	 * @param page
	 */
	public void getListViewAdapter(final int page) {
		boolean checkNet = CheckNet.checkNet(this);
		if(checkNet){
			DialogUtil.showDialog(this);
			new Thread(){
				public void run() {
					try {
						SearchNews ss = newhouseAPI.searchNewss(null, newsSort.getResult().get(searchType).getCid(), cityid , page, currentnumber);
						searchNews.setResult(ss.getResult() == null ? new LinkedList<Search_News>() : ss.getResult());
						searchNews.setTotal(ss.getTotal());
						total = ss.getTotal();
						if(ss.getResult() == null)
							visiableItemCount = 0;
						else {
							visiableItemCount = ss.getResult().size();
						}
						
						handler.sendEmptyMessage(1);
						
					} catch (Exception e) {
						e.printStackTrace();
						// A failed request sets total to 0 and posts no redraw.
						total = 0;
					}finally {
						DialogUtil.closeDialog();
					}
				};
			}.start();
		}
	}
	
	/**
	 * Binds the views and labels the four tabs from categories 0 to 3, so newsSort must hold at
	 * least four categories before this runs; it finishes by applying the skin.
	 */
	public void findViews() {
		moretype = (Button) findViewById(R.id.btnmore);
		back = (Button) findViewById(R.id.back);
		refresh = (Button) findViewById(R.id.refresh);
		listView = (MyListView) findViewById(R.id.listviewinfomation);
		searchinfoButton = (MyButtomButton) findViewById(R.id.searchinfomation);
		mycollectButton = (MyButtomButton) findViewById(R.id.infomationcollect);
		takeinfoButton = (MyButtomButton) findViewById(R.id.dingyu);
		xiaobiankanfangButton = (Button) findViewById(R.id.btnxiaobiankanfang);
		loushidongtaiButton	 = (Button) findViewById(R.id.btnloushidongtai);
		dujiabaodaoButton = (Button) findViewById(R.id.btndujiabaodao);
		dichanlicaiButton = (Button) findViewById(R.id.btndichanlicai);
		showtitleTextView = (TextView) findViewById(R.id.textView1);
		xiaobiankanfangButton.setText(newsSort.getResult().get(0).getCatname());
		loushidongtaiButton.setText(newsSort.getResult().get(1).getCatname());
		dujiabaodaoButton.setText(newsSort.getResult().get(2).getCatname());
		dichanlicaiButton.setText(newsSort.getResult().get(3).getCatname());
		searchinfoButton.setTextViewText("资讯搜索");
		searchinfoButton.setImageResource(R.drawable.bottom_icon_1_search);
		mycollectButton.setTextViewText("我的收藏");
		mycollectButton.setImageResource(R.drawable.bottom_icon_2_fav);
		takeinfoButton.setTextViewText("订阅资讯");
		takeinfoButton.setImageResource(R.drawable.bottom_icon_3_rss);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout = (LinearLayout) findViewById(R.id.rela);
		changeTheme();
	}
	
	/**
	 * Applies the skin named by Skin: background images come from the asset folder of that name,
	 * and button backgrounds and the list selector pick the black, blue or default resources. An
	 * asset that cannot be opened is logged and leaves that background unchanged.
	 */
	private void changeTheme(){
		skin = new Skin(this);
		skinFileName =  skin.getSkinContext();
		try {
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(skinFileName.equals("black"))
			back.setBackgroundResource(R.anim.change_back_black_bg);
		else 
			if(skinFileName.equals("blue"))
				back.setBackgroundResource(R.anim.change_back_blue_bg);
			else 
				back.setBackgroundResource(R.anim.change_back_bg);
		
		try {
			is = getResources().getAssets().open(skinFileName+"/skin_tab_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			relaLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		if(skinFileName.equals("black"))
			refresh.setBackgroundResource(R.anim.change_btn_black_bg);
		else 
			if(skinFileName.equals("blue"))
				refresh.setBackgroundResource(R.anim.change_btn_blue_bg);
			else 
				refresh.setBackgroundResource(R.anim.change_btn_bg);
		
		
		if(skinFileName.equals("black"))
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		else if(skinFileName.equals("blue")) 
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		else {
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	    
	}
	
	public void setListener() { 
		moretype.setOnClickListener(btnmoreClickListener);
		back.setOnClickListener(btnbackClickListener);
		listView.setOnItemClickListener(listviewItemClickListener);
		searchinfoButton.setOnClickListener(searchinfOnClickListener);
		xiaobiankanfangButton.setOnClickListener(xiaobiankanfangClickListener);
		loushidongtaiButton.setOnClickListener(loushidongtaiClickListener);
		dujiabaodaoButton.setOnClickListener(dujiabaodaoClickListener);
		dichanlicaiButton.setOnClickListener(dichanlicaiClickListener);
		refresh.setOnClickListener(btnrefreshClickListener);
		mycollectButton.setOnClickListener(infomationcollectClickListener);
		takeinfoButton.setOnClickListener(takeinfoClickListener);
	}
	
	/**
	 * Subscribes the current category for the user by sending its id and 2 to the server. A null
	 * reply changes nothing; code 0 shows a success message and switches the button to
	 * unsubscribing; any other code shows the server's message and keeps the state.
	 */
	private void openinfo() {
		cn.com.selberel.efangtong.json.Exception.Show_Exception
		exception = newhouseAPI.subscribe(Integer.parseInt(userId), accesstoken, newsSort.getResult().get(searchType).getCid()+""
				, 2);
		if(exception == null)
			return;
		if(exception.getCode() == 0){
			ToastUtil.showMessage(Infomation.this, "订阅成功", Toast.LENGTH_SHORT);
		}else {
			ToastUtil.showMessage(Infomation.this, exception.getMsg(), Toast.LENGTH_SHORT);
		}
		Log.i("code", exception.getCode()+"");
		if(exception.getCode() == 0){
			takeinfo = true;
			takeinfoButton.setTextViewText("取消订阅");
		}
	}
	
	
	/**
	 * Mirror of openinfo that sends 0; only code 0 switches the button back to subscribing.
	 */
	private void closeinfo() {
		cn.com.selberel.efangtong.json.Exception.Show_Exception
		exception = newhouseAPI.subscribe(Integer.parseInt(userId), accesstoken, newsSort.getResult().get(searchType).getCid()+""
				, 0);
		if(exception == null)
			return;
		if(exception.getCode() == 0){
			ToastUtil.showMessage(Infomation.this, "取消订阅成功", Toast.LENGTH_SHORT);
		}else {
			ToastUtil.showMessage(Infomation.this, exception.getMsg(), Toast.LENGTH_SHORT);
		}
		if(exception.getCode() == 0){
			takeinfo = false;
			takeinfoButton.setTextViewText("订阅资讯");
		}
	}
	
	/**
	 * Highlights a tab with the skin's tab image and white text. If the image cannot be opened,
	 * the drawable left in the shared field by the last load is used instead.
	 */
	public void tab_select(Button btn) {
		try {
			is = getResources().getAssets().open(skinFileName+"/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundDrawable(drawable);
		
	}
	/**
	 * Marks a tab as unselected: black text on a transparent background.
	 */
	public void tab_unselect(Button btn) {
		btn.setTextColor(Color.BLACK);
		btn.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Back without key repeat returns RESULT_OK and closes; menu opens the settings screen with
	 * request code 0.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if(keyCode == KeyEvent.KEYCODE_MENU){
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		} 
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
