/*
 * Shows a paged list of the signed-in user's messages of one kind, chosen by the "messageType"
 * intent extra, and opens the pictures of a message in a full-screen gallery. List pages are
 * fetched through newhouseAPI.userMsgSearchs on worker threads, which write the shared fields
 * searchMsg, total and visiableItemCount and then post message 1 to the main-thread handler. The
 * handler passes total to NetLoadFail and only then runs updateListView, which redraws the rows
 * and the footer button. The footer button appends the next page, pull-to-refresh reloads page 1
 * through an AsyncTask, and onStart reloads page 1 each time the screen is shown. Gallery pictures
 * come from an SD-card cache or are downloaded into bitMapList, and message 2 then refreshes the
 * gallery adapter.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.NewsSort;
import cn.com.selberel.efangtong.json.SearchMsg;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.SdOperate;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyGallery;
import cn.com.selberel.efangtong.view.MyImageView;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.NetImageView;
import cn.com.selberel.efangtong.view.PageIndicatorView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MyMessage extends Activity {
	private MyListView listView;
	private MyAdapter adapter;
	private Button back;
	private Button loadmoreButton;
	private Button refresh;
	private TextView typeTextView;
	private RelativeLayout topLayout;
	private View loadMoreView;
	/**
	 * Item count reported by the server. When a further page comes back empty or fails, it is set
	 * to the loaded count so that updateListView hides the footer.
	 */
	private int total = 0;
	/**
	 * Page size sent with every query.
	 */
	private int currentnumber = 10;
	private boolean userlogin = false;
	/**
	 * Message kind; init maps 1, 2 and 3 to a title and to the screen opened by the right-hand
	 * button.
	 */
	private int searchtype = 1;
	private String accesstoken = null;
	/**
	 * One-based page number. The footer click increments it before loading, loadMoreData steps it
	 * back when there is no network, and a refresh or onStart resets it to 1.
	 */
	private int page = 1;
	/**
	 * Number of rows now held in searchMsg. updateListView compares it with total to decide
	 * whether more pages exist.
	 */
	private int visiableItemCount = 0; // 当前数据项

	/**
	 * Id and class type of the row whose recommend link was tapped; they are kept here because the
	 * friend choice arrives later in onActivityResult.
	 */
	private int messageId = 0;
	private int type = 0;
	private SearchMsg searchMsg;
	private NewsSort newsSort;
	private int cityid;
	/**
	 * Cache folder for gallery pictures. Each file is named after its URL-encoded image URL.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_image";

	private Skin skin;
	private Drawable drawable;
	private InputStream is;
	private String skinFileName;
	private String userId;

	private ImageAdapter1 adapter1;
	private MyGallery gallerybig;
	int pagetoal = 0;
	private PageIndicatorView mPageView;

	/**
	 * Gallery pictures keyed by position. It is replaced with an empty map whenever a gallery
	 * opens, so no position shows a previous message's picture. The download threads fill it
	 * while the main thread reads it.
	 */
	public Map<Integer, Bitmap> bitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Per-position flag telling whether a gallery download has started. ImageAdapter1.getView
	 * unboxes the value, so every gallery position needs an entry; the picture click handler fills
	 * them before the adapter is set.
	 */
	private HashMap<Integer, Boolean> bigloadlistMap = new HashMap<Integer, Boolean>();

	/**
	 * Keeps the page indicator on the same position as the selected gallery picture.
	 */
	AdapterView.OnItemSelectedListener gallery_selectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			mPageView.setCurrentPage(position);
			gallerybig.setSelection(position);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViews must run before init, because init writes into typeTextView and refresh, and
		// changeTheme (called from findViews) styles views that findViews looks up.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
		setContentView(R.layout.mymessage);
		findViews();
		init();
		// 获取登陆状态
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Reads the login values again after init. Here an absent access token becomes "" instead
		// of init's null, so "" is what the queries receive.
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", "");
		userId = settings.getString("userId", "0");
		// When no city has been stored, 3401 is used. The same key is read again on each worker
		// thread.
		cityid = this.getSharedPreferences("selectposition", MODE_PRIVATE).getInt(
				"cityid", 3401);
		// Category list used by a row's type label to find the index of the tapped category;
		// Integer.parseInt needs userId to be numeric, and "0" is the fallback.
		newsSort = newhouseAPI.newsort(cityid,
				Integer.parseInt(userId), accesstoken);
		// 声明“更多”按钮
		loadMoreView = getLayoutInflater()
				.inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		// The button text changes at once so the tap is seen while the worker thread runs.
		// updateListView sets the text back when the page arrives.
		loadmoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadmoreButton.setText("加载中...");
				page++;
				loadMoreData();
			}
		});

		// Starts with no rows: the adapter reports a null result as zero items, and updateListView
		// attaches the adapter on the first update.
		searchMsg = new SearchMsg(null, 0); // 数据项填空
		loadmoreButton.setVisibility(View.GONE);
		// The footer is added here once and reused. Its button starts hidden until updateListView
		// knows the totals.
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);

		// 适配器与List绑定
		adapter = new MyAdapter(this, searchMsg);
		listView.setCacheColorHint(0);
		// 下拉刷新
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh returns to page 1, so a later load-more asks for page 2 again.
				page = 1;
				new GetDataTask().execute();
			}
		});

		setListener();
	}

	@Override
	protected void onStart() {
		// Every return to this screen, for example from a settings screen opened with request code
		// 0, replaces the list with page 1 and drops pages appended earlier.
		page = 1;
		getListViewAdapter(page);
		super.onStart();
	}

	/**
	 * The skin name picks an assets folder for the header background and one of three resource
	 * sets for the buttons and the list selector. Any name other than "black" or "blue" gets the
	 * default set. If the asset cannot be opened, the stack trace is printed and the header keeps
	 * its layout background.
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}

		if (skinFileName.equals("black")) {
			refresh.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if (skinFileName.equals("blue")) {
			refresh.setBackgroundResource(R.anim.change_btn_blue_bg);
		} else {
			refresh.setBackgroundResource(R.anim.change_btn_bg);
		}

		if (skinFileName.equals("black")) {
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		} else if (skinFileName.equals("blue")) {
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		} else {
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}

	/**
	 * Appends the next page on a worker thread. Example: with 10 rows loaded and total 25, page 2
	 * brings 10 more (20 < 25, button stays), page 3 brings 5 (25, button hidden). A null page or
	 * an exception sets total to the loaded count, which ends paging.
	 */
	public void loadMoreData() {
		if (CheckNet.checkNet(MyMessage.this)) {
			new Thread() {
				public void run() {
					try {
						int cityid = MyMessage.this.getSharedPreferences(
								"selectposition", MODE_PRIVATE).getInt("cityid",
								3401);
						SearchMsg newsearchMsg = newhouseAPI.userMsgSearchs(
								MyMessage.this.searchtype,
								MyMessage.this.accesstoken,
								MyMessage.this.page,
								MyMessage.this.currentnumber,
								Integer.parseInt(MyMessage.this.userId),
								cityid);
						if (newsearchMsg.getResult() == null) {
							MyMessage.this.total = MyMessage.this.visiableItemCount;
						} else {
							// Builds a list of the current rows followed by the new page and swaps
							// it into searchMsg with one set. The adapter picks it up when
							// updateListView calls setList.
							LinkedList<SearchMsg.Search_Msg> merged = new LinkedList<SearchMsg.Search_Msg>(MyMessage.this.searchMsg.getResult());
							merged.addAll(newsearchMsg.getResult());
							MyMessage.this.searchMsg.setResult(merged);
							MyMessage.this.visiableItemCount = MyMessage.this.searchMsg
									.getResult().size();
						}
					} catch (Exception e) {
						MyMessage.this.visiableItemCount = MyMessage.this.searchMsg
								.getResult().size();
						MyMessage.this.total = MyMessage.this.visiableItemCount;
					}
					// Sent whether or not the page arrived, so the footer text and visibility are
					// always recomputed.
					handler.sendEmptyMessage(UPDATEVIEW);
				}
			}.start();
		} else {
			// Takes back the increment made by the click, so the next tap asks for the same page
			// again.
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	/**
	 * 初次提取数据
	 * 
	 * @param page
	 */
	public void getListViewAdapter(final int page) {
		// With no network, nothing happens: no dialog and no list update. The page parameter
		// shadows the field of the same name.
		if (CheckNet.checkNet(MyMessage.this)) {
			DialogUtil.showDialog(this);
			new Thread() {
				public void run() {
					try {
						int cityid = MyMessage.this.getSharedPreferences(
								"selectposition", MODE_PRIVATE).getInt("cityid",
								3401);
						Log.i("mymessage", "start");
						SearchMsg ss = newhouseAPI.userMsgSearchs(
								MyMessage.this.searchtype,
								MyMessage.this.accesstoken, page,
								MyMessage.this.currentnumber,
								Integer.parseInt(MyMessage.this.userId),
								cityid);
						// Replaces the rows rather than appending, so pages loaded earlier are
						// dropped.
						MyMessage.this.searchMsg.setResult(ss.getResult());
						MyMessage.this.searchMsg.setTotal(ss.getTotal());
						MyMessage.this.total = MyMessage.this.searchMsg
								.getTotal();

						if (MyMessage.this.searchMsg.getResult() == null) {
							MyMessage.this.visiableItemCount = 0;
						} else {
							MyMessage.this.visiableItemCount = MyMessage.this.searchMsg
									.getResult().size();
						}
						Log.i("visiableItemCount", ""
								+ MyMessage.this.visiableItemCount);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("mymessage", "Exception");
						// On failure total becomes 0, and NetLoadFail receives that value when the
						// handler processes message 1.
						MyMessage.this.total = 0;
					} finally {
						DialogUtil.closeDialog();
					}
					// Sent after finally, so the progress dialog is already closed when the list
					// redraws.
					handler.sendEmptyMessage(UPDATEVIEW);
				}
			}.start();
		}
	}

	/**
	 * 更新内容展示视图
	 */
	private void updateListView() {
		Log.i("total", "" + total);
		// Example: 10 rows of 30 shows the "load more" text; 30 of 30 hides the button.
		if (visiableItemCount < total) {
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
			Log.i("load more", "true");
		} else {
			loadmoreButton.setVisibility(View.GONE);
			Log.i("load more", "false");
		}
		// Checked after the first branch so that an empty list overrides the hide. The footer then
		// stays visible with a non-clickable "no data" text.
		if (visiableItemCount == 0) {
			loadmoreButton.setClickable(false);
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("暂无数据");
		} else {
			loadmoreButton.setClickable(true);
		}
		// 适配器生成
		adapter.setList(searchMsg);
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on the caller's thread; GetDataTask calls it from doInBackground. It uses the cityid
	 * field read in onCreate, not a fresh preference read. On an exception no message is sent, so
	 * the rows stay as they were.
	 */
	public void getListViewAdapterRefresh(final int page) {
		if (CheckNet.checkNet(MyMessage.this)) {
			try {
				SearchMsg ss = newhouseAPI.userMsgSearchs(searchtype, accesstoken,
						page, currentnumber, Integer.parseInt(userId), cityid);
				searchMsg.setResult(ss.getResult());
				searchMsg.setTotal(ss.getTotal());
				total = ss.getTotal();
				if (ss.getResult() == null) {
					visiableItemCount = 0;
				} else {
					visiableItemCount = ss.getResult().size();
				}
				Message message = new Message();
				// 1 is the same value as UPDATEVIEW, so the handler runs the normal list update.
				message.what = 1;
				handler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Log.i("mymessage", "Exception");
				total = 0;
			}
		}
	}

	private void findViews() {
		back = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listviewwodexiaoxi);

		refresh = (Button) findViewById(R.id.refresh);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		typeTextView = (TextView) findViewById(R.id.type);

		gallerybig = (MyGallery) findViewById(R.id.gallery);
		gallerybig.setVerticalFadingEdgeEnabled(false);
		gallerybig.setHorizontalFadingEdgeEnabled(false);
		mPageView = (PageIndicatorView) this.findViewById(R.id.pageView);

		// Called last because it styles back, refresh, listView and topLayout, which must already
		// be found.
		changeTheme();
	}

	private void init() {
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		if (userId == null) {
			userId = "0";
		}
		// With no extras, bundle is null; the exception is caught and searchtype falls back to 1.
		// A bundle without the key yields 0, which matches no branch below, so the title and
		// button keep their layout defaults.
		Intent intent = getIntent();
		// 获取标记信息
		try {
			Bundle bundle = intent.getExtras();
			searchtype = bundle.getInt("messageType");
		} catch (Exception e) {
			searchtype = 1;
		}

		// Each branch sets the title and makes the right-hand button open a different screen with
		// request code 0.
		if (searchtype == 1) {
			typeTextView.setText("网站推荐");
			refresh.setText("置业信息");
			refresh.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyMessage.this,
							cn.com.selberel.efangtong.ChangeUserGetHouseInfo.class);
					startActivityForResult(intent, 0);
				}
			});
		}
		if (searchtype == 2) {
			typeTextView.setText("楼盘关注");
			refresh.setText("设置");
			refresh.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyMessage.this,
							cn.com.selberel.efangtong.MessageSetting.class);
					startActivityForResult(intent, 0);
				}
			});
		}
		if (searchtype == 3) {
			typeTextView.setText("订阅资讯");
			refresh.setText("设置");
			refresh.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyMessage.this,
							cn.com.selberel.efangtong.TakeInfomation.class);
					Bundle bundle = new Bundle();
					// The flag is passed to TakeInfomation as given.
					bundle.putInt("backtrue", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			});
		}
	}

	private void setListener() {
		back.setOnClickListener(backClickListener);
		gallerybig.setOnItemSelectedListener(gallery_selectListener);
	}

	public View.OnClickListener backClickListener = new Button.OnClickListener() {
		public void onClick(View v) {
			goBack();
		}
	};

	/**
	 * The first back press closes an open gallery and stays here. A back press with the gallery
	 * hidden finishes the screen with RESULT_OK and an empty intent.
	 */
	private void goBack() {
		if (gallerybig.getVisibility() == View.VISIBLE) {
			gallerybig.setVisibility(View.GONE);
			mPageView.setVisibility(View.GONE);
		} else {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key acts. Back and menu are reported as handled;
		// other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
		}
		// Unlike back, the menu key has no repeat check, so each menu key event starts the Setting
		// screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 启动意图
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * Same value as the handler's case 1, which the worker threads send.
	 */
	public int UPDATEVIEW = 0X01;
	/**
	 * Created as a field, so it runs on the main thread. Case 1 is the list update, gated by
	 * NetLoadFail using total. Case 2 comes from the picture threads; adapter1 is already set by
	 * then, because only its getView starts downloads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				NetLoadFail netLoadFail = new NetLoadFail(MyMessage.this,
						total);
				if (netLoadFail.doNetLoadFail()) {
					updateListView();
				}
				break;
			case 2:
				adapter1.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*
	 * 通过回调的Activity的方式将其它Activity提取信息到此
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 2 comes from a row's recommend link. The chosen friend id "uId" is sent
		// with the saved messageId and type, and a code of 0 shows the success toast; any other
		// code shows the server's message.
		if (requestCode == 2) {
			Bundle b = data.getExtras();
			try {
				String uId = (String) b.get("uId");
				if (uId != null) {
					Log.i("come in", "come in");
					cn.com.selberel.efangtong.json.Exception.Show_Exception show_Exception = newhouseAPI
							.recommend(uId, messageId, accesstoken, type);
					if (show_Exception.getCode() == 0) {
						ToastUtil.showMessage(MyMessage.this, "推荐成功", Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showMessage(MyMessage.this,
								show_Exception.getMsg(), Toast.LENGTH_SHORT);
					}
				}
			} catch (Exception e) {
				Log.i("Exception", "Exception");
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 实现类，继承BaseAdapter,设置自己定义的适配器
	 * 
	 */
	public class MyAdapter extends BaseAdapter {
		private SearchMsg _sSearchMsg;
		private Context _conContext;

		public void setList(SearchMsg ss) {
			_sSearchMsg = new SearchMsg(ss.getResult(), ss.getTotal());
		}

		public MyAdapter(Context context, SearchMsg ss) {
			_sSearchMsg = new SearchMsg(ss.getResult(), ss.getTotal());
			_conContext = context;
		}

		public int getCount() {
			// A null result counts as zero rows, so the empty starting SearchMsg shows no items.
			return _sSearchMsg.getResult() == null ? 0 : _sSearchMsg
					.getResult().size();
		}

		public Object getItem(int position) {
			return _sSearchMsg.getResult().get(position);
		}

		public long getItemId(int position) {
			return _sSearchMsg.getResult().get(position).getId();
		}

		/**
		 * Row views are recycled through ViewHolder. Every listener is set again on each bind so
		 * that it captures the position now shown, not the one the recycled view showed before.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			final LayoutInflater factory = LayoutInflater.from(_conContext);
			final ViewHolder viewHolder;
			if (view == null) {
				view = factory.inflate(R.layout.mymessage_item, null);
				viewHolder = new ViewHolder();
				viewHolder.typeTextView = (TextView) view
						.findViewById(R.id.type);
				viewHolder.titleTextView = (TextView) view
						.findViewById(R.id.title);
				viewHolder.contentTextView = (TextView) view
						.findViewById(R.id.content);
				viewHolder.timeTextView = (TextView) view.findViewById(R.id.time);
				viewHolder.whoTextView = (TextView) view.findViewById(R.id.who);
				viewHolder.imageView = (NetImageView) view
						.findViewById(R.id.titlepic);
				viewHolder.commentTextView = (TextView) view
						.findViewById(R.id.comment);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// 类型
			viewHolder.typeTextView.setText(_sSearchMsg.getResult().get(
					position).getCatname().toString());
			
			viewHolder.typeTextView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// 类别为1是资讯,进入对应的资讯类别界面
					if(_sSearchMsg.getResult().get(
							position).getClasstype() == 1 && newsSort != null && newsSort.getResult() != null){
						//获取json资讯类别内容(包括名称和相应的id)
						for(int i = 0; i < newsSort.getResult().size(); i++){
							if(newsSort.getResult().get(i).getCatname().equals(_sSearchMsg.getResult().get(position).getCatname())){
								Intent intent = new Intent();
								intent.setClass(MyMessage.this, InfomationItem.class);
								bundle.putInt("infotypef", i);
								bundle.putString("name", _sSearchMsg.getResult().get(
										position).getCatname().toString());
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);
							}
						}
					}
				}
			});

			// 标志
			viewHolder.titleTextView.setText(_sSearchMsg.getResult().get(
					position).getTitle().toString());
			Log.i("标题", _sSearchMsg.getResult().get(position).getTitle());
			// 内容
			Log.i("content", ""
					+ _sSearchMsg.getResult().get(position).getContext()
							.toString().length());
			// Content longer than 40 characters is cut to its first 40 followed by "..." ; a
			// 50-character text shows 40 characters and the dots.
			if (_sSearchMsg.getResult().get(position).getContext().toString()
					.length() > 40) {
				viewHolder.contentTextView.setText(_sSearchMsg.getResult()
						.get(position).getContext().substring(0, 40) + "...");
			} else {
				viewHolder.contentTextView.setText(_sSearchMsg.getResult().get(
						position).getContext());
			}
			Log.i("类容", _sSearchMsg.getResult().get(position).getContext());

			// 时间
			viewHolder.timeTextView.setText(_sSearchMsg.getResult().get(position).getDate()
					+ "");

			// 谁
			viewHolder.whoTextView.setText(_sSearchMsg.getResult().get(position) 
					.getUser().toString());
			// 图片
			String string = _sSearchMsg.getResult().get(position).getPics()
					.toString();
			if (!string.equals("")) {
				// The picture field is split on a literal "|" (escaped because split takes a
				// regex). "a.jpg|b.jpg" gives two pictures, and the first becomes the row
				// thumbnail.
				final String[] imageStrs = string.split("\\|");
				for (int i = 0; i < imageStrs.length; i++) {
					// Resets the download flags for as many positions as this row has pictures,
					// each time the row is bound.
					bigloadlistMap.put(i, false);
				}
				viewHolder.imageView.setImgUrl(imageStrs[0]);
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The new map starts empty for the gallery now opening.
						bitMapList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
						// The pictures are fetched afresh for the new map.
						for (int i = 0; i < imageStrs.length; i++) {
							bigloadlistMap.put(i, false);
						}
						gallerybig.setVisibility(View.VISIBLE);
						mPageView.setVisibility(View.VISIBLE);
						// One indicator page per picture URL of this row.
						mPageView.setTotalPage(imageStrs.length);

						adapter1 = new ImageAdapter1(MyMessage.this, imageStrs);
						gallerybig.setAdapter(adapter1);
					}
				});
			} else {
				viewHolder.imageView.setVisibility(View.GONE);
			}

			// 推荐
			TextView recommentTextView = (TextView) view
					.findViewById(R.id.recomment);
			recommentTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences settings = getSharedPreferences(
							"userinfo", MODE_PRIVATE);
					// Login state is read at tap time, so logging in elsewhere takes effect
					// without reloading the list.
					userlogin = settings.getBoolean("userstate", false);
					if (userlogin) {
						// Stored in fields because the friend choice comes back through
						// onActivityResult with request code 2.
						messageId = _sSearchMsg.getResult().get(position).getId();
						type = _sSearchMsg.getResult().get(position)
								.getClasstype();
						Intent intent = new Intent();
						intent.setClass(MyMessage.this,
								SelectFriendList.class);
						startActivityForResult(intent, 2);
					} else {
						LocalMeth.login(MyMessage.this);
					}
				}
			});
			

			viewHolder.commentTextView.setText("评论("
					+ _sSearchMsg.getResult().get(position).getComment() + ")");
			viewHolder.commentTextView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyMessage.this,
									InfomationComment.class);
							Bundle bundle = new Bundle();
							bundle.putInt("id", _sSearchMsg.getResult()
									.get(position).getId());
							bundle.putInt("type", _sSearchMsg.getResult()
									.get(position).getClasstype());
							bundle.putString("title", _sSearchMsg.getResult()
									.get(position).getTitle());
							intent.putExtras(bundle);
							startActivityForResult(intent, 0);
						}
					});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the row through the activity's adapter field. Class types other than
					// 1, 2 and 3 open nothing.
					SearchMsg.Search_Msg sMsg = (SearchMsg.Search_Msg) adapter.getItem(position);
					switch (sMsg.getClasstype()) {
					// 新闻
					case 1:
						Intent intent = new Intent();
						intent.setClass(MyMessage.this,
								cn.com.selberel.efangtong.InfomationDetail.class);
						Bundle bundle = new Bundle();
						bundle.putInt("infoId", sMsg.getId());
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
						break;
					// 楼盘
					case 2:
						Intent intent1 = new Intent();
						intent1.setClass(MyMessage.this,
								cn.com.selberel.efangtong.NewHouseDetail.class);
						Bundle bundle2 = new Bundle();
						bundle2.putInt("newhouseId", sMsg.getId());
						intent1.putExtras(bundle2);
						startActivityForResult(intent1, 0);
						break;
					// 二手房
					case 3:
						Intent intent2 = new Intent();
						intent2.setClass(MyMessage.this,
								cn.com.selberel.efangtong.SecondHouseDetail.class);
						Bundle bundle1 = new Bundle();
						bundle1.putInt("secondhouseId", sMsg.getId());
						intent2.putExtras(bundle1);
						startActivityForResult(intent2, 0);
						break;
					}
				}
			});
			return view;
		}
	}

	/**
	 * Holds one row's views; it is stored as the row view's tag so recycled rows skip the lookups.
	 */
	public final class ViewHolder {
		public TextView typeTextView;
		public TextView titleTextView;
		public TextView contentTextView;
		public NetImageView imageView;
		public TextView timeTextView;
		public TextView whoTextView;
		public TextView commentTextView;
	}

	/**
	 * 实现类，继承BaseAdapter,设置大图片的配置适配器
	 * 
	 */
	public class ImageAdapter1 extends BaseAdapter {
		private String[] images;
		private Context mContext;

		public ImageAdapter1(Context context, String[] _images) {
			mContext = context;
			this.images = _images;
		}

		public int getCount() {
			return images.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are not reused. A position without a bitmap shows the placeholder and starts at
		 * most one download, guarded by bigloadlistMap. Example: position 2 is bound, its flag
		 * turns true and getImage runs; a second bind before the picture arrives only shows the
		 * placeholder. Message 2 later calls notifyDataSetChanged, and the next bind builds the
		 * view from the stored bitmap.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MyImageView imageView;
			Bitmap bmp = null;
			if (null == bitMapList.get(position)) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.global_loadpic);
				imageView = new MyImageView(MyMessage.this,
						bmp.getWidth(), bmp.getHeight());
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
				imageView.setImageBitmap(bmp);
				if (!bigloadlistMap.get(position)) {
					bigloadlistMap.put(position, true);
					getImage(images[position], imageView, position);
				}
			} else {
				bmp = bitMapList.get(position);
				imageView = new MyImageView(mContext, bmp
						.getWidth(), bmp.getHeight());
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
				imageView.setImageBitmap(bmp);
			}
			imageView.setBackgroundResource(R.color.listview_item);
			return imageView;
		}
	}

	/**
	 * 用于更新listview上的图片.本函数只在SD卡可用的情况下执行
	 * 
	 * @param img
	 *            ，网络上的图片的路径
	 * @param imageView
	 *            ，imageview对象
	 * @param position
	 *            ，listview的内容位置
	 * 
	 */
	public void getImage(final String img, final ImageView imageView,
			final int position) {
		// Maps the URL to a cache file. If the SD card is present and the file exists, the picture
		// is decoded from disk, shown, stored in bitMapList and message 2 is posted. If the file
		// is missing, loadimage downloads it. Without an SD card nothing happens, and the
		// placeholder stays because the position's flag is already true.
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		// Percent-encoding turns the whole URL into one file name; for example "/" becomes "%2F"
		// and ":" becomes "%3A".
		String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		// 当SD卡存在或者SD卡可读的时候
		if (SdOperate.havesd()) {
			// 检查图片是否存在
			if (mFile.exists()) {
				// 图片存在则直接解析出该图片
				final Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/"
						+ fileName);
				if (null != bmp) {
					imageView.setImageBitmap(bmp);
				}
				// A null decode result is stored as well. The synchronized map wraps a HashMap,
				// which accepts null values, and getView then keeps showing the placeholder.
				new Thread() {
					public void run() {
						bitMapList.put(position, bmp);
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				// 下载并保存图片
				loadimage(img, imageView, position);
			}
		}
	}

	/**
	 * 下载，存储和将内容更新到主线程中.本函数只在SD卡可用的情况下执行
	 * 
	 * @param img
	 *            ，网络上的图片的路径
	 * @param imageView
	 *            ，imageview对象
	 * @param position
	 *            ，listview的内容位置
	 * 
	 */
	private void loadimage(final String img, final ImageView imageView,
			final int position) {
		// On a worker thread, the stream is saved under the encoded URL name and the bitmap is
		// read back through Util.catcheImg. Network or file errors are only printed; the
		// position's flag stays true, so that picture is not tried again while the gallery is
		// open.
		new Thread() {
			public void run() {
				Bitmap bmp = null;
				try {
					URL imUrl = new URL(img);
					URLConnection conn = imUrl.openConnection();
					InputStream is = conn.getInputStream();

					if (SdOperate.havesd()) {
						Util.saveFile(is, URLEncoder.encode(img));
						bmp = Util.catcheImg(img, bmp);

						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = position;
						// Stored before the message is sent, so the adapter refresh finds the
						// bitmap. The handler does not read arg1.
						bitMapList.put(position, bmp);
						handler.sendMessage(msg);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Pull-to-refresh runs the page-1 reload in doInBackground. onPostExecute runs on the main
	 * thread and ends the refresh animation whether or not the reload succeeded.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, Void> {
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
}
