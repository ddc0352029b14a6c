/*
 * Shows a paged list of live broadcasts for the city saved in preferences, with tab buttons that
 * switch between three searches: current, past and the user's own. Loading runs on plain worker
 * threads that call newhouseAPI.liveSearch and write into the shared liveList, total and
 * visiableItemCount fields. Each thread then posts message 1 to the main-thread handler, which
 * runs updateview to copy liveList into MyAdapter and show or hide the load-more footer. onCreate
 * builds the views and footer before onStart issues the first load. Every tab switch or
 * pull-to-refresh resets page to 1 before reloading.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.data.BaseDate;
import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.json.LiveList;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.NetImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * 直播列表
 * 
 */
public class LiveTelecast  extends Activity{

	private Button livetelemycasteButton;// 我的直播
	/**
	 * Read once when the class loads and passed as the third argument of every liveSearch call in
	 * this class.
	 */
	private static int  currentnumber = new BaseDate().getCurrentnumber();
	private Drawable drawable;
	private InputStream is;
	private Skin skin;
	private  String  skinFileName;
	private View loadMoreView;// 加载更多view
	private Button loadmoreButton;// 加载更多按钮
	private MyAdapter adapter;
	private Button backButton;
	private RelativeLayout topLayout;
	private RelativeLayout  relaLayout;
	/**
	 * Total item count reported by the server for the current search; updateview compares it with
	 * visiableItemCount to decide whether more pages exist.
	 */
	private  int  total=0;
	private  boolean userlogin=false;
	private MyListView listView;
	private  int  page=1;
	private Button refresh;
	private Button livetelecastedButton;
	private Button livetelecasttingButton;
	private LiveList  liveList;
	/**
	 * Number of items currently held in liveList. It gates item clicks and the load-more footer,
	 * and is 0 after a failed first-page load.
	 */
	private  int visiableItemCount=0;
	private  int searchType=1;//1正在直播 2历史直播 3 我的
	private  String accesstoken;//access_token
	/**
	 * Static, so it is shared across instances; only the load-more overload of liveSearch receives
	 * it.
	 */
	private  static SQLHandle handle;
	//SD卡路径
	private static final String ALBUM_PATH  = Environment.getExternalStorageDirectory() + "/download_image";
	
	private int cityid=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livetelecaset);
		// 获取城市
		SharedPreferences	shared=getSharedPreferences("selectposition", Context.MODE_PRIVATE);
		// Falls back to city 3401 when no city has been chosen yet.
		cityid=shared.getInt("cityid", 3401);
		SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);//登录标识
		accesstoken=settings.getString("accesstoken", null);
		userId = settings.getString("userId",""+0);
		findViews();
		// findViews must run first, because setDate attaches the footer to listView and hides
		// loadmoreButton, both of which findViews looks up.
		setDate();
		init();
		setListener();
	}
	/**
	 * Reloads page 1 each time the activity becomes visible, so returning from login, broadcast or
	 * settings screens refreshes the list.
	 */
	protected void onStart() {
		page = 1;
		getListViewNoCacheAdapter(page);
		super.onStart();
	}
	
	// 初始化
	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listViewzhibo);
		refresh = (Button) findViewById(R.id.refresh);
		refresh.setText("发起直播");
		livetelecastedButton= (Button) findViewById(R.id.lishizhibo);
		livetelecasttingButton = (Button) findViewById(R.id.zhengzaizhibo);
		// The footer is inflated on its own, so its button is found through loadMoreView rather
		// than the activity layout.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout = (RelativeLayout) findViewById(R.id.rela);
		livetelemycasteButton =(Button) findViewById(R.id.mylishizhibo);
		changeTheme();
	}

	// 提供相关数据
	private void setDate() {
		handle=new SQLHandle(this);
		// Stays hidden until updateview learns from total whether another page exists.
		loadmoreButton.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);// 设置列表底部视图
		listView.setFooterDividersEnabled(false);
		// Starts with a null result, so MyAdapter.getCount returns 0 until the first load
		// finishes.
		liveList = new LiveList(null, 0);
		adapter = new MyAdapter(this, liveList);
		listView.setCacheColorHint(0);
		
		// 下拉刷新
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh always restarts from the first page.
				page = 1;
				new GetDataTask().execute();
			}
		});
	}
	
	/**
	 * The task does no background work itself: onPreExecute starts the thread-based load, and
	 * onPostExecute then closes the refresh header as soon as the empty background step returns,
	 * without waiting for that thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			getListViewNoCacheAdapter(page);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/**
	 * Built on the main thread as an instance field, so its messages run on the UI thread. Worker
	 * threads therefore send messages here instead of touching views themselves. Message 0 carries
	 * a two-element list of bitmap then ImageView; message 1 means the list data changed.
	 */
	private  Handler  handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				List<?>  list=(List<?>) msg.obj;
				Bitmap   bitmap=(Bitmap) list.get(0);
				ImageView  iv=(ImageView) list.get(1);
				iv.setImageBitmap(bitmap);
				break;
			case 1:
				// updateview runs only when NetLoadFail.doNetLoadFail, given the current total,
				// returns true.
				NetLoadFail netLoadFail=new NetLoadFail(LiveTelecast.this, total);
				if(netLoadFail.doNetLoadFail()){
					updateview();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Skin assets live in a folder named by the skin. Each image is loaded separately, so one
	 * missing file only logs and leaves that view unchanged. Only "black" and "blue" get dedicated
	 * button and selector styles; any other name gets the defaults.
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName= skin.getSkinContext();
		
		try {
			is = getResources().getAssets().open(skinFileName+ "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			topLayout.setBackgroundDrawable(drawable);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (skinFileName.equals("black")) {
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
		try {
			is = getResources().getAssets().open(skinFileName+ "/skin_tab_bg.png");
			drawable = Drawable.createFromStream(is, null);
			relaLayout.setBackgroundDrawable(drawable);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (skinFileName.equals("black")) {
			refresh.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if (skinFileName.equals("blue")) {
			refresh.setBackgroundResource(R.anim.change_btn_blue_bg);
		} else {
			refresh.setBackgroundResource(R.anim.change_btn_bg);
		}

		try {
			is = getResources().getAssets().open(skinFileName+ "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			// Paints the "now live" tab as selected, matching the initial searchType of 1.
			livetelecasttingButton.setBackgroundDrawable(drawable);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		

		if (skinFileName.equals("black")) {
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		} else if (skinFileName.equals("blue")) {
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		} else {
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}
	private  String  userId;
	/**
	 * Re-reads the login flag from preferences; onCreate has already set it the same way.
	 */
	public void init(){
		SharedPreferences	shared=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userlogin=shared.getBoolean("userstate", false);
		
	}
	// 加载更多
	public void loadMoreData(final int page){
		if (CheckNet.checkNet(this)) {
			final Thread t = new Thread() {
				public void run() {
					try {
						LiveList news =  newhouseAPI.liveSearch(searchType,page,currentnumber, handle,cityid,accesstoken);
					// An empty page sets total equal to the loaded count. Example: 20 loaded and
					// no more results gives total 20, so updateview hides the load-more button.
					if(news.getResult()==null){
						total=visiableItemCount;
					}else {
						LinkedList<LiveList.Living> merged = new LinkedList<LiveList.Living>(liveList.getResult());
						merged.addAll(news.getResult());
						liveList.setResult(merged);
					}
					} catch (Exception e) {
						total = 0;
					}
					// Runs after both the success and the failure path, so the handler always
					// receives message 1 with the count refreshed.
					visiableItemCount=liveList.getResult().size();
					handler.sendEmptyMessage(1);
				};
			};
			t.start();
		} else {
			// Undoes the page++ made by the click listener, because no request was sent.
			LiveTelecast.this.page--;
			loadmoreButton.setText("点击加载更多");
		}
	}
	// 加载首页
	private void getListViewNoCacheAdapter(final int page) {
		if (CheckNet.checkNet(this)) {
			// 显示提示框
			DialogUtil.showDialog(this);
			final Thread t = new Thread() {
				public void run() {
					try {
						LiveList  ll = newhouseAPI.liveSearch(searchType,1,currentnumber,cityid, accesstoken); 
						LiveTelecast.this.liveList.setResult(ll.getResult());
						LiveTelecast.this.liveList.setTotal(ll.getTotal());
						LiveTelecast.this. total=ll.getTotal();
						if(LiveTelecast.this.liveList.getResult()==null){
							visiableItemCount=0;
						}else {
							visiableItemCount=LiveTelecast.this.liveList.getResult().size();	
						}
						Log.i("visiableItemCount",""+visiableItemCount);
						Log.i("total",String.valueOf(total));
						// Sent only on success; a failed request leaves the counts at 0 but does
						// not refresh the list or footer.
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
						total = 0;
						visiableItemCount=0;
						
					} finally {
						// 关闭提示框
						DialogUtil.closeDialog();
					}
				};
			};
			t.start();
		}
	}

	

	// 监听事件
	public void setListener() {
		
		backButton.setOnClickListener(backClickListener);
		listView.setOnItemClickListener(listviewItemClickListener);
		refresh.setOnClickListener(staticliveClickListener);
		livetelecastedButton.setOnClickListener(livetelecastedClickListener);
		livetelecasttingButton.setOnClickListener(livetelecastingClickListener);
		loadmoreButton.setOnClickListener(loadmoreButtonClickListener);
		livetelemycasteButton.setOnClickListener(mylivicase);
	}

	/*
	 * 设置选中效果
	 */
	public void tab_select(Button button) {
		// 设置字体颜色
		button.setTextColor(Color.WHITE);
		try {
			is = getResources().getAssets().open(skinFileName+ "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			button.setBackgroundDrawable(drawable);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/*
	 * 设置未选中效果
	 */
	public void tab_unselect(Button button) {
		// 设置字体颜色
		button.setTextColor(Color.BLACK);
		button.setBackgroundColor(Color.TRANSPARENT);
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns RESULT_OK to the caller and closes the screen; repeated key events from a
		// held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// Menu opens the settings screen and waits for its result.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}

		// Back and menu are reported as handled; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 加载更多
	 */
	public  View.OnClickListener  loadmoreButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!CheckNet.checkNet(LiveTelecast.this)) {
				return;
			}
			loadmoreButton.setText("加载中...");
			page++;
			loadMoreData(page);
		}
	};
	
	/*
	 * 我的直播
	 */
	private View.OnClickListener mylivicase=new View.OnClickListener() {
		
		public void onClick(View v) {
			// Login state is read again on each click, since the user may have logged in on
			// another screen since onCreate.
			SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);//登录标识
			accesstoken = settings.getString("accesstoken", null);
			if(userlogin){
				tab_select(livetelemycasteButton);
				tab_unselect(livetelecasttingButton);
				tab_unselect(livetelecastedButton);
				searchType = 3;
				page=1;
				getListViewNoCacheAdapter(page);
			}else{
				// Not logged in: hands off to the shared login helper instead of switching tabs.
				LocalMeth.login(LiveTelecast.this);
			}
		}
	};
	
/*
 * 发 起直播
 */
public View.OnClickListener staticliveClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		// Checks the stored login flag at click time. Logged-in users go straight to the
		// start-broadcast screen; others get a dialog that can open the login screen.
		SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);//登录标识
		if (userlogin) {
			Intent intent = new Intent();
			intent.setClass(LiveTelecast.this, LiveTeleState.class);
			startActivityForResult(intent, 0);
		} else {
			new AlertDialog.Builder(LiveTelecast.this).setTitle(
					getText(R.string.logintitle).toString()).setIcon(R.drawable.logo)
					.setMessage(getText(R.string.loginmessage).toString()).setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent();
									intent.setClass(LiveTelecast.this, UserLogin.class);
									startActivityForResult(intent, 0);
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
};

	/**
	 * 正在直播
	 */
	public View.OnClickListener livetelecastingClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			tab_select(livetelecasttingButton);
			tab_unselect(livetelecastedButton);
			tab_unselect(livetelemycasteButton);
			searchType=1;
			page=1;
			getListViewNoCacheAdapter(page);
		}
	};
	
	/**
	 * 历史直播
	 */
	public View.OnClickListener livetelecastedClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			tab_select(livetelecastedButton);
			tab_unselect(livetelecasttingButton);
			tab_unselect(livetelemycasteButton);
			searchType = 2;
			page=1;
			getListViewNoCacheAdapter(page);
		}
	};

	
	/*
	 * 查看直播 or 历史直播
	 */
	public AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores clicks while no items are loaded; otherwise positions up to
			// visiableItemCount open the broadcast.
			if(visiableItemCount>0){
				if (position <= visiableItemCount) {
				LiveList.Living _lList = (LiveList.Living) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.setClass(LiveTelecast.this, LiveTeleArea.class);
				Bundle bundle = new Bundle();
				// The broadcast screen receives the item's id as "liveId" and its isend flag as
				// "state".
				bundle.putInt("liveId", _lList.getId());
				bundle.putInt("state", _lList.getIsend());
				intent.putExtras(bundle);
				// 采用异步返回结果
				startActivityForResult(intent, 0);
				}
			}
		}
	};

	
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	/*
	 * 数据适配器
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Holds its own LiveList wrapper, so the list only changes here when updateview calls
		 * setLiveList.
		 */
		private Context _conContext;
		private LiveList _liveList;
	
		/**
		 * Wraps the activity's current result list and total in a new LiveList each time
		 * updateview runs.
		 */
		public void setLiveList(LiveList ll){
			this._liveList=new LiveList(ll.getResult(), ll.getTotal());
		}
		public MyAdapter(Context context, LiveList ll) {
			_conContext = context;
			_liveList=new LiveList(ll.getResult(), ll.getTotal());
		}
		public int getCount() {
			// A null result counts as an empty list rather than failing.
			return _liveList.getResult()==null?0:_liveList.getResult().size();
		}
		public Object getItem(int position) {
			return _liveList.getResult().get(position);
		}
		public long getItemId(int position) {
			return _liveList.getResult().get(position).getId();
		}
		
		/**
		 * Reuses recycled rows through ViewHolder. Any exception while binding a row is caught, so
		 * one bad item cannot break the list.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = factory.inflate(R.layout.livetelecaset_item, null);
				// 图像
				viewHolder.imageView = (NetImageView) convertView.findViewById(R.id.image);
				// 标题
				viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.whoTextView = (TextView) convertView.findViewById(R.id.who);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time);
				viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			LiveList.Living living=_liveList.getResult().get(position);
			try {
				// An empty image URL shows the bundled no-photo drawable instead of a network
				// load.
				if (!living.getImage().equals("")) {
					viewHolder.imageView.setImgUrl(living.getImage()); // 加载网络图片
				} else {
					viewHolder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.nophoto));
				}
				
				viewHolder.titleTextView.setText(living.getTitle());
				viewHolder.timeTextView.setText(living.getUpdate_at());
				viewHolder.whoTextView.setText(living.getUser());
				
				// Tapping the author opens their profile, passing the stored userId (saved as "0"
				// when absent) and the row's uid.
				viewHolder.whoTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//查看
						LocalMeth.toUserInfo(LiveTelecast.this, Integer.parseInt(userId),_liveList.getResult().get(position).getUid());
					}
				});
				// The type label is set only on the "mine" tab: isend 0 shows past, isend 1 shows
				// live, and other values leave the text unchanged.
				if (searchType==3&&living.getIsend()==0) {
					viewHolder.typeTextView.setText("历史直播");
				} else if (searchType==3&&living.getIsend()==1) {
					viewHolder.typeTextView.setText("正在直播");
				}
			} catch (Exception e) {
				// After a binding failure, total is set to the loaded size and message 1 is sent,
				// so updateview reruns and hides load-more.
				Log.i("数据适配出现异常", "685");
				total=_liveList.getResult().size();
				Message  message=new Message();
				message.what=1;
				handler.sendMessage(message);
			}
			return convertView;
		}
	}
	/**
	 * Example: with 20 items loaded and total 35, load-more is shown; with 35 of 35, it is hidden.
	 */
	private void updateview() {
		if (visiableItemCount < total) {
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
			Log.i("load more","true");
		} else {
			loadmoreButton.setVisibility(View.GONE);
			Log.i("load more","false");
		}
		// An empty result overrides the check above, reusing the footer as an unclickable "no
		// data" label.
		if (visiableItemCount == 0) {
			loadmoreButton.setClickable(false);
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("暂无数据");
		} else {
			loadmoreButton.setClickable(true);
		}
		adapter.setLiveList(liveList);
		// The adapter is attached on the first update; later updates only notify it of changes.
		if (listView.getAdapter()==null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public final class ViewHolder { // 我们定义一个类用来描述 我们每个对象的结构
		public NetImageView imageView; // 图像
		public TextView titleTextView; // 标题
		public TextView whoTextView; // 主播
		public TextView typeTextView; // 类型
		public TextView timeTextView; // 时间
	}
	
	/**
	 * 保存图片到SD卡
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException { 
		// Writes the bitmap as a JPEG into ALBUM_PATH, creating the folder and the file when they
		// are missing. Failures while writing are thrown to the caller.
		Log.i("saveFile ALBUM_PATH",ALBUM_PATH);
        File dirFile = new File(ALBUM_PATH);
        if(!dirFile.exists()){
            // mkdir creates only the last folder level, so the external storage root must already
            // exist.
            dirFile.mkdir();
            if (dirFile.canRead()) {
				Log.i("sd read", "true");
			}else {
				Log.i("sd read", "false");
			}
			if (dirFile.canWrite()) {
				Log.i("sd write", "true");
			}else {
				Log.i("sd write", "false");
			}
        }
        File myCaptureFile = new File(ALBUM_PATH + "/" + fileName); 
        Log.i("myCaptureFile",myCaptureFile.toString());
        if (myCaptureFile.exists()) {
        	Log.i("myCaptureFile", "true");
		}else {
			Log.i("myCaptureFile", "false");
			myCaptureFile.createNewFile(); 
		}
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile)); 
        // Quality 80 on the 0-100 JPEG scale; the stream is flushed and closed afterwards.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos); 
        bos.flush(); 
        bos.close();
      
    } 
}
