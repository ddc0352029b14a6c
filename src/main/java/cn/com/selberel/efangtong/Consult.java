/*
 * Shows a paged list of consultation questions fetched with newhouseAPI.askSearchs. Five tab
 * buttons choose the searchType, a footer button appends further pages, and the list's refresh
 * listener reloads page 1. Each fetch runs off the UI thread, in a plain Thread or GetDataTask,
 * and writes askList, total and visiableItemCount. It then posts message 1 to handler, whose
 * updateview copies askList into the adapter and sets the footer state on the UI thread. Login
 * state, token and userId are re-read from the "userinfo" preferences before each fetch, and the
 * three personal tabs call LocalMeth.login instead of loading when the user is logged out.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.json.AskList;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class Consult extends Activity{
	
	private Button backButton;
	private MyListView listView;
	private Button refresh;
	private Button waitresolveButton,resolveButton,myproblemButton,partakeButton,friendproblemButton,loadmoreButton;
	private RelativeLayout topLayout,relaLayout;
	private AskList askList;
	private MyAdapter adapter;
	SQLHandle handle;
	/**
	 * Item count reported by the server for the current tab. It is compared with visiableItemCount
	 * to decide whether the footer offers more, and failures reset it to 0.
	 */
	private int total=0;
	/**
	 * Page size sent with every askSearchs call.
	 */
	private int currentnumber=10;
	private int daijieju=1;//待解决 未解决
	private int yijieju=2;  //已解决  已关闭
	private int wodezixun=3;
	private int wocanyude=4;
	private int haoyouzixun=5;
	/**
	 * One of the five tab codes above. Every fetch sends it, so it must be set before
	 * getListViewAdapter is called.
	 */
	private int searchType=1;
	private String accesstoken=null;
	private boolean userlogin=false;
	/**
	 * Page number, starting at 1. Tab changes, refreshes and returning screens reset it to 1; the
	 * footer click increments it, and loadMoreData undoes that when there is no network.
	 */
	private int page=1; 
	private String userId;
	/**
	 * Size of askList's current result. It drives the footer state and bounds which row clicks
	 * open a detail screen.
	 */
	private int visiableItemCount=0;
	private Skin skin;
    /**
     * The stream and drawable fields are shared by every skin asset load. A failed load therefore
     * leaves drawable holding the image from the last successful load.
     */
    private InputStream is;
    private String skinFileName;
	private Drawable drawable;
	/**
	 * Added as a footer before any adapter is set on the list, which older Android versions
	 * require.
	 */
	private View loadMoreView;

	/**
	 * Startup order matters: findViews runs changeTheme, which sets skinFileName, and tab_select
	 * needs that value to build the highlighted tab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consult);
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId= settings.getString("userId", "0");
		handle=new SQLHandle(this);	
		//刷新加载更多内容
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton=(Button)loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page is advanced before loadMoreData runs, which fetches that page and steps
				// it back if there is no network.
				page++;
				loadmoreButton.setText("加载中...");
				loadMoreData();
			}
		});
		// Starts with a null result, so the adapter built from it reports 0 rows until the first
		// load finishes.
		askList=new AskList(null,0);
		loadmoreButton.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// The adapter is not attached here. updateview attaches it after the first load reaches
		// the handler.
		adapter = new MyAdapter(this,askList);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page=1;
				new GetDataTask().execute();
			}
		});
		searchType=daijieju;
		page=1;
	    // The first load is the daijieju tab, page 1, with the progress dialog shown.
	    getListViewAdapter(page);
		tab_select(waitresolveButton);
		setListener();
	}
	/**
	 * This does its network work on the calling thread. It always fetches page 1 with the stored
	 * userId and token for every tab, unlike getListViewAdapter, which sends none for the two
	 * public tabs. On failure total becomes 0 and no message is sent, so the list stays as it was.
	 */
	public void getListViewAdapterRefresh(int page){
		// Without network nothing is fetched and the list and counts stay as they are.
		if (!CheckNet.checkNet(Consult.this)) {
		} else {
			SharedPreferences settings = getSharedPreferences("userinfo",Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", null);
			userId= settings.getString("userId", "0");
			try{
				Log.i("consult", "start");
			    AskList newhouselist=newhouseAPI.askSearchs(searchType, 1, currentnumber, accesstoken, Integer.parseInt(userId));
			    total=newhouselist.getTotal();
			    // Page 1 replaces the whole result, so pages appended earlier are dropped. Callers
			    // reset page to 1 to match.
			    askList.setResult(newhouselist.getResult());
			    askList.setTotal(newhouselist.getTotal());
			    if(askList.getResult()==null){
			    	visiableItemCount=0;
			    }else {
			    	visiableItemCount=askList.getResult().size();
				}
				Log.i("visiableItemCount",""+visiableItemCount);
				Log.i("total",String.valueOf(total));
				Message message = new Message();
	        	message.what = 1;
	        	handler.sendMessage(message);
			}catch(Exception e){
				e.printStackTrace();
				Log.i("consult", "exception");
				total=0;
			}
		}
	}
	/**
	 * Appends the next page to askList on a new thread; page must already be advanced. For
	 * example, with 10 rows shown and total 25, a click fetches page 2. The merged list then has
	 * 20 rows, and since 20 is less than 25 the footer stays visible.
	 */
	public void loadMoreData() {
		if (!CheckNet.checkNet(Consult.this)) {
			page--;
			loadmoreButton.setText("点击加载更多");
		} else {
			new Thread() {
				public void run() {
					SharedPreferences settings = getSharedPreferences(
							"userinfo", Activity.MODE_PRIVATE);
					userlogin = settings.getBoolean("userstate", false);
					accesstoken = settings.getString("accesstoken", null);
					userId = settings.getString("userId", "0");

					try {
						AskList newaskList = newhouseAPI.askSearchs(searchType, page, currentnumber,accesstoken, Integer.parseInt(userId));
						Log.i("newaskList", String.valueOf(total));
						// An empty page sets total to the rows already shown. updateview then sees
						// equal counts and hides the footer.
						if (newaskList.getResult() == null) {
							total=visiableItemCount;
						}else{
							// Existing rows go first and new ones after them, so rows already on
							// screen keep their positions.
							LinkedList<AskList.Search_Ask> merged = new LinkedList<AskList.Search_Ask>(askList.getResult());
							merged.addAll(newaskList.getResult());
							askList.setResult(merged);
						}		
						visiableItemCount = askList.getResult().size();
					} catch (Exception e) {
						Log.i("Exception", "");
						visiableItemCount = 0;
						total = 0;
					}
					handler.sendEmptyMessage(1);
				};
			}.start();
		}
	}
	/**
	 * Loads one page for the current searchType on a new thread and replaces askList with it. The
	 * progress dialog opens on the calling thread and is closed in finally on both outcomes.
	 * Without network nothing happens: no dialog and no change. The parameter shadows the page
	 * field.
	 */
	public void getListViewAdapter(final int page) {
		SharedPreferences settings = getSharedPreferences("userinfo",Activity.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		// The default of getString only covers a missing key. This covers a null stored under the
		// key.
		if(userId==null){
			userId="0";
		}
		if (!CheckNet.checkNet(Consult.this)){
		} 
		else {
			DialogUtil.showDialog(this);
			new Thread() {
				@Override
				public void run() {
					try {
						// The unresolved and resolved tabs are fetched as user 0 with no token,
						// whatever the login state.
						boolean all = searchType == daijieju||searchType==yijieju;
						Log.i("consult", "start");
						AskList newhouselist = newhouseAPI.askSearchs(
								searchType, page, currentnumber, all ? null : accesstoken,
								all ? 0 : Integer.valueOf(userId));
						total = newhouselist.getTotal();
						askList.setResult(newhouselist.getResult());
						askList.setTotal(newhouselist.getTotal());
						if (askList.getResult() == null) {
							visiableItemCount = 0;
						} else {
							visiableItemCount = askList.getResult().size();
						}
						Log.i("visiableItemCount", "" + visiableItemCount);
						Log.i("total", String.valueOf(total));
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("consult", "exception");
						// No message is sent on failure, so the previous list and footer stay on
						// screen.
						total = 0;
					} finally {
						DialogUtil.closeDialog();
					}
				}
			}.start();
		}
	}	
	/**
	 * Created with the activity, so it handles messages on the UI thread. Message 1 is the only
	 * code handled; NetLoadFail receives total and its result decides whether updateview runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				NetLoadFail netLoadFail = new NetLoadFail(Consult.this,total);
				if (netLoadFail.doNetLoadFail() == true) {
					updateview();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Sets the footer from the two counts, then pushes data to the adapter. With 10 of 25 rows the
	 * footer is visible and offers more; with 25 of 25 it is hidden. With 0 rows it is visible,
	 * unclickable and shows the no-data text whatever total is, because that check runs second and
	 * overrides the first.
	 */
	private void updateview() {
		if (visiableItemCount < total) {
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
		}else {
			loadmoreButton.setVisibility(View.GONE);
		}
		if(visiableItemCount==0){
			loadmoreButton.setClickable(false);
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("暂无数据");
		}
		else{
			loadmoreButton.setClickable(true);
		}
		// The adapter is put on the list only once; later updates just notify it.
		adapter.setList(askList);
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 选中tab
	 */
	public void tab_select(Button button) {
		// Reads meun2.png from the skin's asset folder on every call.
		try {
			is = getResources().getAssets().open(skinFileName+"/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(drawable);
	}

	/**
	 * 未选tab
	 */
	public void tab_unselect(Button button) {
		button.setTextColor(Color.BLACK);
		button.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * changeTheme uses topLayout, relaLayout, backButton, refresh and listView, so it must run
	 * after all of them are looked up.
	 */
	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listviewzixun);
		refresh = (Button) findViewById(R.id.refresh);
		waitresolveButton = (Button) findViewById(R.id.btndaijiejue);
		resolveButton = (Button) findViewById(R.id.btnyijiejue);
		myproblemButton = (Button) findViewById(R.id.btnwodezixun);
		partakeButton = (Button) findViewById(R.id.btnwodecanyu);
		friendproblemButton = (Button) findViewById(R.id.bthaoyouzixun);
		refresh.setText("发表咨询");
		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout = (RelativeLayout) findViewById(R.id.rela);
		changeTheme();
	}
	/**
	 * skinFileName names an asset folder. "black" and "blue" pick matching resources, and any
	 * other name gets the defaults. A failed asset load is logged and leaves that background
	 * unchanged.
	 */
	private void changeTheme() {
		skin=new Skin(this);
		skinFileName=skin.getSkinContext();
		// 目录
		try {
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(skinFileName.equals("black")){
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		}else if(skinFileName.equals("blue")){
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		}else{
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
		try {
			is = getResources().getAssets().open(skinFileName+"/skin_tab_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			relaLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(skinFileName.equals("black")){
			refresh.setBackgroundResource(R.anim.change_btn_black_bg);
		}else if(skinFileName.equals("blue")){
			refresh.setBackgroundResource(R.anim.change_btn_blue_bg);
		}else{
			refresh.setBackgroundResource(R.anim.change_btn_bg);
		}
		if(skinFileName.equals("black")){
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		}else if(skinFileName.equals("blue")){
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		}else {
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}
	public void setListener() {
		backButton.setOnClickListener(backClickListener);
		listView.setOnItemClickListener(listviewItemClickListener);
		refresh.setOnClickListener(startClickListener);
		myproblemButton.setOnClickListener(myproblemClickListener);
		partakeButton.setOnClickListener(partakeClickListener);
		friendproblemButton.setOnClickListener(friendClickListener);
		resolveButton.setOnClickListener(resolveClickListener);
		waitresolveButton.setOnClickListener(waitingClickListener);
	}
	
	/**
	 * Clearing the token has no lasting effect, because getListViewAdapter re-reads it from
	 * preferences and sends none for this tab anyway.
	 */
	public View.OnClickListener resolveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tab_unselect(waitresolveButton);
			tab_unselect(myproblemButton);
			tab_unselect(partakeButton);
			tab_unselect(friendproblemButton);
			tab_select(resolveButton);
			searchType=yijieju;
			accesstoken=null;
			page=1;
			getListViewAdapter(page);
		}
	};
	public View.OnClickListener waitingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tab_unselect(resolveButton);
			tab_unselect(myproblemButton);
			tab_unselect(partakeButton);
			tab_unselect(friendproblemButton);
			tab_select(waitresolveButton);
			searchType=daijieju;
			accesstoken=null;
			page=1;
			getListViewAdapter(page);
		}
	};
	/**
	 * Only a logged-in user switches to this tab. Otherwise the login screen opens, and searchType
	 * and the highlighted tab stay as they were.
	 */
	public View.OnClickListener myproblemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			userId = settings.getString("userId", "0");
			if (userlogin) {
				tab_unselect(resolveButton);
				tab_unselect(waitresolveButton);
				tab_unselect(partakeButton);
				tab_unselect(friendproblemButton);
				tab_select(myproblemButton);
				accesstoken = settings.getString("accesstoken", null);
				searchType = wodezixun;
				page=1;
				getListViewAdapter(page);
			} else {
				LocalMeth.login(Consult.this);
			}
		}
	};
	/**
	 * Same login gate as myproblemClickListener, for the wocanyude tab.
	 */
	public View.OnClickListener partakeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo",
					Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				tab_unselect(resolveButton);
				tab_unselect(waitresolveButton);
				tab_unselect(myproblemButton);
				tab_unselect(friendproblemButton);
				tab_select(partakeButton);
				searchType = wocanyude;
				accesstoken = settings.getString("accesstoken", null);
				page=1;
				getListViewAdapter(page);
			} else {
				LocalMeth.login(Consult.this);
			}
		}
	};
	/**
	 * Same login gate, for the haoyouzixun tab.
	 */
	public View.OnClickListener friendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo",Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				tab_unselect(partakeButton);
				tab_unselect(waitresolveButton);
				tab_unselect(myproblemButton);
				tab_unselect(resolveButton);
				tab_select(friendproblemButton);
				searchType = haoyouzixun;
				accesstoken = settings.getString("accesstoken", null);
				page=1;
				getListViewAdapter(page);
			} else {
				LocalMeth.login(Consult.this);
			}
		}
	};

	/**
	 * Opens the publish screen with request code 2 for a logged-in user. When it returns,
	 * onActivityResult reloads page 1.
	 */
	public View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo",Activity.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(Consult.this, ConsultPublish.class);
				startActivityForResult(intent, 2);
			} else {
				LocalMeth.login(Consult.this);
			}
		}
	};

	/**
	 * A detail screen opens only when rows are loaded and the position is at most
	 * visiableItemCount. The id is read through arg0's own adapter, which may be a wrapper around
	 * MyAdapter since the list has a footer. It is sent as consultId with request code 3.
	 */
	public AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			System.out.println("visiableItemCount="+visiableItemCount);
			System.out.println("arg2="+arg2);
			if(visiableItemCount>0&&arg2<=visiableItemCount){
				Intent intent = new Intent();
				intent.setClass(Consult.this, ConsultDetail.class);
				Bundle bundle = new Bundle();
				bundle.putInt("consultId",(int) (((Adapter) arg0.getAdapter()).getItemId(arg2)));
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);
			}
		}		       
	};

	/**
	 * Finishes with RESULT_OK and an empty intent, as the back key does.
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every returning screen (settings 0, publish 2, detail 3) reloads page 1, off the UI
		// thread as pull-to-refresh does.
		page = 1;
		new GetDataTask().execute();
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes, with RESULT_OK. Back and menu are reported as handled;
		// other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
    /**
     * 自定义适配器
     */
    public class MyAdapter extends BaseAdapter {
    	
		private Context _conContext;
		/**
		 * The adapter's own wrapper. Row counts come from it, not from askList, so the list on
		 * screen changes only when updateview calls setList.
		 */
		private AskList _aAskList;

		/**
		 * Wraps the given result and total in a new AskList. The caller must then notify or attach
		 * the adapter.
		 */
		public void setList(AskList aa) {
			this._aAskList = new AskList(aa.getResult(), aa.getTotal());
		}

		public MyAdapter(Context context, AskList aa) {
			this._conContext = context;
			this._aAskList = new AskList(aa.getResult(), aa.getTotal());
		}

		@Override
		public int getCount() {
			// A null result, as before the first load, counts as zero rows.
			if (_aAskList.getResult() == null) {
				return 0;
			} else {
				return _aAskList.getResult().size();
			}
		}

		@Override
		public Object getItem(int position) {
			return _aAskList.getResult().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the question's server id, which the item click sends as consultId.
			return _aAskList.getResult().get(position).getId();
		}

		/**
		 * Rows are reused through the ViewHolder kept in the view's tag. Click listeners are set
		 * again on every bind so they capture this position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder vHolder;
			final LayoutInflater factory = LayoutInflater	.from(_conContext);
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = factory.inflate(R.layout.consult_item, null);
				vHolder.houseTextView = (TextView) convertView .findViewById(R.id.housedetail);
				vHolder.titleTextView = (TextView) convertView .findViewById(R.id.problem);
				vHolder.whoTextView = (TextView) convertView .findViewById(R.id.who);
				vHolder.timeTextView = (TextView) convertView.findViewById(R.id.time);
				vHolder.imageView = (ImageView) convertView .findViewById(R.id.type);
				vHolder.replyTextView = (TextView) convertView.findViewById(R.id.resultnumber);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			try{
				// A hid below 1 hides the house line. Otherwise it shows the house name and opens
				// NewHouseDetail with that hid.
				if (_aAskList.getResult().get(position).getHid() <1)
				{
					vHolder.houseTextView.setVisibility(View.GONE);
				} else {
					vHolder.houseTextView.setVisibility(View.VISIBLE);
					vHolder.houseTextView.setText(_aAskList.getResult().get(position).getHouse());
					vHolder.houseTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(Consult.this,NewHouseDetail.class);
							Bundle bundle = new Bundle();
							bundle.putInt("newhouseId", _aAskList.getResult().get(position).getHid());
							intent.putExtras(bundle);
							startActivityForResult(intent, 0);
							
						}
					});
					
				}
				vHolder.titleTextView.setText(_aAskList.getResult().get(position).getTitle());
				vHolder.whoTextView.setText(_aAskList.getResult().get(position).getUser());
				vHolder.whoTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the viewer's stored userId first and the row's uid second.
						LocalMeth.toUserInfo(Consult.this, Integer.parseInt(userId), _aAskList.getResult().get(position).getUid());
					}
				});
				vHolder.timeTextView.setText(_aAskList.getResult().get(position).getDate());
				// Any exception while reading the reply count shows 0 instead of failing the whole
				// row.
				try{
					Log.i(" askList.getResult().get(position).getReply()", ""+ _aAskList.getResult().get(position).getReply());
					vHolder.replyTextView.setText("回答数("+_aAskList.getResult().get(position).getReply()+")");
				}catch(Exception e){
					vHolder.replyTextView.setText("回答数(0)");
				}
				// A solve value of 0 picks one icon; any other value picks the other.
				if (_aAskList.getResult().get(position).getSolve() == 0) {
					vHolder.imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.q_fail_s));
				} else {
					vHolder.imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.q_read_l));
				}
			}catch(Exception e){
				e.printStackTrace();
    			Log.i("异常","exception");
    			total=_aAskList.getResult().size();
    			Message message = new Message();
            	message.what = 1;
            	handler.sendMessage(message);
			}		
			return convertView;
		}
	}	

	public final class ViewHolder {
		public TextView houseTextView;
		public TextView titleTextView, whoTextView, timeTextView,replyTextView;
		public ImageView imageView;
	}

    /**
	 * 下拉刷新
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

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
			// Ends the list's refresh state on the UI thread whether or not the fetch succeeded.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
