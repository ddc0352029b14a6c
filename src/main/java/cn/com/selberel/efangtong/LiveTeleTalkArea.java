/*
 * Shows the discussion thread of one live session, whose id and state come from the launching
 * Intent, under a header filled from newhouseAPI.liveShow. Pages of discussions are fetched with
 * newhouseAPI.searchDiscuss into the shared fields discussList, total and visiableItemCount. The
 * fetch runs on a worker thread for the first load and refreshes, on the click thread for
 * load-more, and in a timed LooperThread. Each path posts message 1 to handler, whose updateview
 * hands the data to MyAdapter. The refresh interval is picked in a dialog and kept in the
 * REFSHTIME preferences; its thread starts in onStart and is interrupted in onStop.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.data.BaseDate;
import cn.com.selberel.efangtong.json.DiscussList;
import cn.com.selberel.efangtong.json.Live;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;
import cn.com.selberel.efangtong.view.MyGallery;
import cn.com.selberel.efangtong.view.MyImageView;
import cn.com.selberel.efangtong.view.NetImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 实时电话讨论区
 */
public class LiveTeleTalkArea extends Activity {
	private ListView listView;

	/**
	 * Count reported by the server. It is replaced on each load and set to 0 on a failed fetch;
	 * updateview compares it with visiableItemCount to decide whether more pages exist.
	 */
	private int total = 30; // 远程查询总数
	/**
	 * Rows requested per page, passed to every searchDiscuss call.
	 */
	private int currentnumber = new BaseDate().getCurrentnumber(); // 单次查询数据量
	/**
	 * Rows currently held in discussList; updateview passes this to the adapter as its row count.
	 */
	private int visiableItemCount = 0; // 实际查询数据量
	/**
	 * Page most recently requested. Load-more increments it, and the refresh thread and
	 * onActivityResult refetch this same page.
	 */
	private int page = 1; // 查询页
	private MyAdapter adapter;

	private boolean userlogin = false; // 判断用户是否已登录

	/**
	 * Static so that ImageAdapter1 can size the full-screen image; set in findViews.
	 */
	public static int screenWidth; // 获取屏幕的宽
	public static int screenHeight; // 获取屏幕的高

	private DiscussList discussList;

	private MyButtomButton refreshButton;// 刷新时间按钮

	private Button liveteleareaButton;// 正在直播按钮

	private Button liveteletaleareaButton;// 讨论区按钮

	private MyButtomButton starttalkButton;// 发表讨论按钮

	/**
	 * Bitmap of the last tapped row image, shown by ImageAdapter1.
	 */
	private Bitmap myBitmap;

	private int liveId;

	private Live.Live_Show live_Show;

	/**
	 * Only passed on to LiveTeleArea when switching tabs.
	 */
	private int state = 1; // 直播状态

	/**
	 * Loop condition of LooperThread; cleared when the user picks no refresh and set again for any
	 * interval.
	 */
	private boolean isRefsh = true;

	private Button refresh;// 刷新按钮

	/**
	 * Index 0 to 4 into the dialog choices, persisted under refshSign; getData and the dialog both
	 * map it to refshTime.
	 */
	private int refshSign; // 存储刷新时间标志

	private SharedPreferences refshTimeInformation; // 存储刷新时间

	/**
	 * Refresh interval in milliseconds; 0 means no timed refresh.
	 */
	private int refshTime;

	/**
	 * Null when no timer runs; onStop and the dialog clear it so that a new thread can be started
	 * later.
	 */
	private Thread refshThread; // 用于刷新时间线程

	private MyGallery gallery;

	private View loadMoreView; // 加载更多View

	private Button loadmoreButton; // 加载更多按钮

	private RelativeLayout topLayout; // 顶部

	private RelativeLayout relaLayout;

	Drawable drawable; // 背景图片

	private InputStream is; // 皮肤资源输入流

	private String skinFileName; // 皮肤文件位置

	private Skin skin;

	private Button back;//返回按钮

	private String accesstoken;

	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.liveteletalkarea);
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		// Runs before the list is set up; it reads the Intent extras and fetches the header on
		// this thread.
		getData();
		// The footer starts hidden; updateview shows it only while fewer rows are loaded than
		// total.
		loadMoreView = getLayoutInflater().inflate(
				R.layout.loadmore,
				null);
		loadmoreButton = (Button) loadMoreView
				.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadmoreButton.setText("加载中...");
				// The page is advanced before the fetch; loadMoreData rolls it back when there is
				// no network.
				page = page + 1;
				loadMoreData();
			}
		});
		loadmoreButton.setVisibility(View.GONE); // 设置加载更多按钮隐藏
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		// A transparent cache hint keeps the skinned background visible while scrolling.
		listView.setCacheColorHint(0);
		// Paging restarts at the first page before the initial load.
		page = 1;
		getListViewAdapter(page);
		setListener();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean("userstate",
				false);
		// 获取刷新时间标志
		refshTimeInformation = getSharedPreferences("REFSHTIME", MODE_PRIVATE);
		refshSign = refshTimeInformation.getInt("refshSign", 0);
		// Maps the stored index to milliseconds; for example, index 3 gives 30000. An unknown
		// index leaves refshTime at its initial 0, so nothing refreshes.
		switch (refshSign) {
		case 0:
			refshTime = 0;
			break;
		case 1:
			refshTime = 5000;
			break;
		case 2:
			refshTime = 10000;
			break;
		case 3:
			refshTime = 30000;
			break;
		case 4:
			refshTime = 60000;
			break;
		default:
			break;
		}
		Intent intent = getIntent();
		// The launching Intent must carry liveId and state extras; getInt gives 0 for a missing
		// key.
		liveId = intent.getExtras().getInt("liveId");
		state = intent.getExtras().getInt("state");
		// With no network, or if the call throws, live_Show stays null and the header keeps its
		// layout defaults.
		if (CheckNet.checkNet(this))
			try {
				live_Show = newhouseAPI.liveShow(liveId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// 未获取到直播信息时不填充顶部信息
		if (live_Show == null)
			return;
		TextView titleTextView = (TextView) findViewById(R.id.talketopic);
		titleTextView.setText(live_Show.getTitle());
		TextView time = (TextView) findViewById(R.id.time);
		time.setText(live_Show.getStart_at());
		TextView whoTextView = (TextView) findViewById(R.id.who);
		whoTextView.setText(live_Show.getName());
		// Opens the profile of the session's uid, passing the stored userId as the viewer. userId
		// defaults to "0", so parseInt succeeds when no one is logged in.
		whoTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalMeth.toUserInfo(LiveTeleTalkArea.this,
						Integer.parseInt(userId), live_Show.getUid());
			}
		});
	}

	/**
	 * 加载更多数据
	 */
	public void loadMoreData() {
		// The fetch runs on the calling thread, here the click handler. It then posts message 1,
		// so the screen updates through the same path as the other loads.
		if (CheckNet.checkNet(this)) {
			DiscussList newsearchnews = null;
			try {
				Log.i("开始调用网站推荐接口", "start");
				// Requests the page number that the click has already advanced.
				newsearchnews = newhouseAPI.searchDiscuss(liveId,page,
						currentnumber);
				Log.i("网站推荐获取总数", String.valueOf(total));
			} catch (Exception e) { // 捕获网络连接异常
				e.printStackTrace();
				Log.i("infomationitem", "Exception");
				// On failure both counters drop to 0. After the recount below, visiableItemCount
				// is not below total, so updateview hides the footer.
				visiableItemCount = 0;
				total = 0;
			}
			if (newsearchnews != null) {
				// A page without a result list ends paging: total is set to the rows already held,
				// so the two counts match and the footer is hidden.
				if (newsearchnews.getResult() == null)
					total = visiableItemCount;
				else {
					// New rows are appended, so discussList keeps every page loaded so far.
					discussList.getResult().addAll(
							newsearchnews.getResult());
				}
			} else {
				total = visiableItemCount;
			}
			// For example, with 10 rows held and a page of 10 appended, the count becomes 20; with
			// total 30 the footer stays visible.
			visiableItemCount = discussList.getResult().size();
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message); // 通知更新UI界面
		} else {
			// Undoes the increment from the click, so the next tap requests the same page again.
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	/**
	 * 获取ListView的adapter
	 */
	public void getListViewAdapter(final int page) {
		// Without network nothing is fetched and no message is sent, so the list keeps its old
		// contents.
		if (CheckNet.checkNet(this)) {
			DialogUtil.showDialog(this);
			// The fetch runs off the main thread. The wait dialog shown above is closed in finally
			// whether or not the call succeeds.
			new Thread() {
				public void run() {
					try {
						Log.i("searchDiscuss", "start");
						// Replaces discussList outright, dropping any rows appended by load-more,
						// so only the requested page is shown afterwards.
						discussList = newhouseAPI
								.searchDiscuss(liveId,page,
										currentnumber);
						total = discussList.getTotal();
						Log.i("searchDiscuss total", total + "");
						if (discussList.getResult() == null)
							visiableItemCount = 0;
						else
							visiableItemCount = discussList.getResult().size();
						Log.i("visiableItemCount", visiableItemCount + "");
						Log.i("infomatonitem total", String.valueOf(total));
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("infomationitem", "exception");
						total = 0;
					} finally {
						DialogUtil.closeDialog(); // 关闭等待Dialog
					}
				}
			}.start();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// For case 0, msg.obj must be a list holding a Bitmap first and then the ImageView to
			// show it in.
			@SuppressWarnings("unchecked")
			List<Object> list;
			switch (msg.what) {
			case 0:
				list = (List<Object>) msg.obj;
				Bitmap bitmap = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				iv.setImageBitmap(bitmap);
				break;
			case 1:
				// updateview runs only when doNetLoadFail returns true; NetLoadFail receives the
				// total from the load just finished.
				NetLoadFail netLoadFail = new NetLoadFail(
						LiveTeleTalkArea.this, total);
				boolean b = netLoadFail.doNetLoadFail();
				if (b)
					updateview();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 更新ListView的显示
	 */
	private void updateview() {
		// For example, 10 rows held with total 30 shows the footer, while 30 of 30 hides it.
		if (visiableItemCount < total) {
			loadmoreButton.setVisibility(View.VISIBLE);
			// 还有未显示的记录，显示加载更多按钮
			loadmoreButton.setText("点击加载更多");
			Log.i("load more", "true");
		} else {
			loadmoreButton.setVisibility(View.GONE);
			Log.i("load more", "false");
		}
		adapter.discussList = discussList;
		adapter.visiableItemCount = visiableItemCount;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fills the header the same way getData does; live_Show must be non-null when this is called.
	 */
	public void getDate() {
		TextView titleTextView = (TextView) findViewById(R.id.talketopic);
		titleTextView.setText(live_Show.getTitle());
		TextView time = (TextView) findViewById(R.id.time);
		time.setText(live_Show.getStart_at());
		TextView whoTextView = (TextView) findViewById(R.id.who);
		whoTextView.setText(live_Show.getName());
		whoTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalMeth.toUserInfo(LiveTeleTalkArea.this,
						Integer.parseInt(userId), live_Show.getUid());
			}
		});
	}

	/**
	 * 控件的获取
	 */
	private void findViews() {
		// The display size goes into the static fields used by the full-screen image.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth(); // 获取屏幕宽度
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false); // 取消竖直渐变边框
		gallery.setHorizontalFadingEdgeEnabled(false);// 取消水平渐变边框
		back=(Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listviewtaolunqu);
		liveteleareaButton = (Button) findViewById(R.id.zhengzaizhibo);
		liveteletaleareaButton = (Button) findViewById(R.id.taolunqu);
		refreshButton = (MyButtomButton) findViewById(R.id.shuaxinshijian);
		refresh = (Button) findViewById(R.id.refresh);
		starttalkButton = (MyButtomButton) findViewById(R.id.fabiaotaolun);
		starttalkButton.setTextViewText("发表讨论");
		starttalkButton.setImageResource(R.drawable.bottom_icon_16_addthread);
		refreshButton.setTextViewText("刷新时间");
		refreshButton.setImageResource(R.drawable.bottom_icon_13_refresh);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout = (RelativeLayout) findViewById(R.id.rela);
		// Called last because it styles views that were found above.
		changeTheme();// 更换主题
	}

	/**
	 * 更换主题
	 */
	private void changeTheme() {
		// getSkinContext names an asset folder of skin images. Each image below loads in its own
		// try, so a missing file leaves only that view unstyled.
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The back button takes a drawable resource per skin name; any name other than black or
		// blue gets the default.
		if (skinFileName.equals("black"))
			back.setBackgroundResource(R.anim.change_back_black_bg);
		else if (skinFileName.equals("blue"))
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		else
			back.setBackgroundResource(R.anim.change_back_bg);
		try {
			is = getResources().getAssets().open(
					skinFileName + "/skin_tab_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			relaLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			is = getResources().getAssets()
					.open(skinFileName + "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			liveteletaleareaButton.setBackgroundDrawable(drawable);

		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			is = getResources().getAssets().open(
					skinFileName + "/skin_btn_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			refresh.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		back.setOnClickListener(backClickListener);
		liveteleareaButton.setOnClickListener(liveClickListener);
		starttalkButton.setOnClickListener(starttalkClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		refresh.setOnClickListener(btnrefreshClickListener);
	}

	public OnClickListener backClickListener = new OnClickListener() {//返回按钮监听

		@Override
		public void onClick(View v) {
			// Back first closes an open image gallery; only a second press leaves, returning
			// RESULT_OK to the caller.
			if (gallery.getVisibility() == View.VISIBLE)
				gallery.setVisibility(View.GONE);
			else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	public OnClickListener liveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Switches to the live tab for the same session and finishes this screen, so the two
			// tabs replace each other instead of stacking.
			intent.setClass(LiveTeleTalkArea.this, LiveTeleArea.class);
			Bundle bundle = new Bundle();
			bundle.putInt("liveId", liveId);
			bundle.putInt("state", state);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}

	};

	public OnClickListener btnrefreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reloads from the first page, discarding extra pages loaded earlier.
			page = 1;
			getListViewAdapter(1);
		}

	};

	public OnClickListener starttalkClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Login state is read again on each click, since the user may have logged in after
			// onCreate.
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(LiveTeleTalkArea.this, LiveTeleSeminar.class);
				Bundle bundle = new Bundle();
				bundle.putInt("liveId", liveId);
				intent.putExtras(bundle);
				// Request code 2 makes onActivityResult reload the list when the post screen
				// returns.
				LiveTeleTalkArea.this.startActivityForResult(intent, 2);
			} else {
				LocalMeth.login(LiveTeleTalkArea.this);
			}
		}

	};

	public OnClickListener refreshClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ChangeRefreshTime();
		}

	};

	public OnClickListener whoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Performs the same profile action as the header name click.
			LocalMeth.toUserInfo(LiveTeleTalkArea.this,
					Integer.parseInt(userId), live_Show.getUid());
		}

	};

	/**
	 * 检测各个页面的返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the result code, using the current page field; when page is above 1,
		// only that page is refetched.
		if (requestCode == 2) {
			getListViewAdapter(page);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更改刷新时间
	 */
	private void ChangeRefreshTime() {
		// Item order matches the refshSign indices and the refshTime values below, and the current
		// sign preselects an item.
		String[] item = { "不刷新", "5秒", "10秒", "30秒", "1分钟" };
		AlertDialog ad = new AlertDialog.Builder(LiveTeleTalkArea.this)
				.setTitle("设置刷新时间").setSingleChoiceItems(item, refshSign,
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Each choice stores its index before acting, so getData restores
								// the interval on the next launch.
								refshSign = which;
								switch (which) {
								case 0:
									refshTime = 0;
									// 存储刷新时间标志
									refshTimeInformation.edit()
											.putInt("refshSign", refshSign)
											.commit();
									// Interrupt wakes a sleeping thread, and the cleared isRefsh
									// also ends the loop if the thread is mid-fetch.
									if (refshThread != null
											&& refshThread.isAlive()) {
										refshThread.interrupt();
										refshThread = null;
									}
									isRefsh = false; // 取消线程循环
									break;
								case 1:
									refshTime = 5000;
									// 存储刷新时间标志
									refshTimeInformation.edit()
											.putInt("refshSign", refshSign)
											.commit();
									isRefsh = true;
									// A thread that is already running keeps going and reads the
									// new refshTime at its next sleep; a new one starts only when
									// none exists.
									if (refshThread == null) {
										refshThread = new LooperThread();
										refshThread.start();
									}
									break;
								case 2:
									refshTime = 10000;
									// 存储刷新时间标志
									refshTimeInformation.edit()
											.putInt("refshSign", refshSign)
											.commit();
									isRefsh = true;
									if (refshThread == null) {
										refshThread = new LooperThread();
										refshThread.start();
									}
									break;
								case 3:
									refshTime = 30000;
									// 存储刷新时间标志
									refshTimeInformation.edit()
											.putInt("refshSign", refshSign)
											.commit();
									isRefsh = true;
									if (refshThread == null) {
										refshThread = new LooperThread();
										refshThread.start();
									}
									break;
								case 4:
									refshTime = 60000;
									// 存储刷新时间标志
									refshTimeInformation.edit()
											.putInt("refshSign", refshSign)
											.commit();
									isRefsh = true;
									if (refshThread == null) {
										refshThread = new LooperThread();
										refshThread.start();
									}
									break;
								default:
									break;
								}
								// Any pick closes the dialog at once.
								dialog.cancel();
							}
						}).setNegativeButton("取消",
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		ad.show();
	}


	/*
	 * 处理返回键和菜单键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores the auto-repeat of a held key. Back and menu are reported as
		// handled; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (gallery.getVisibility() == View.VISIBLE)
				gallery.setVisibility(View.GONE);
			else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);

		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Interrupting ends the thread. The reference is dropped so the dialog or onStart starts
		// a new thread next time.
		if (refshThread != null && refshThread.isAlive()) {
			refshThread.interrupt();
			refshThread = null;
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		// Each visible period gets a fresh thread, because onStop interrupted and dropped the
		// previous one.
		if (refshTime != 0) // 如果设置刷新时间为0，则不刷新
		{
			refshThread = new LooperThread();
			refshThread.start();
		}
		super.onStart();
	}

	/**
	 * 定时刷新的循环线程
	 */
	class LooperThread extends Thread {
		@Override
		public void run() {
			super.run();
			// isRefsh and refshTime are read on every pass, so changes made in the dialog take
			// effect on the next cycle.
			while (isRefsh) {
				try {
					// Waits first, so the first timed fetch comes one interval after the thread
					// starts.
					Thread.sleep(refshTime);
					try {
						Log.i("searchDiscuss", "start");
						// Refetches the current page, replacing discussList as getListViewAdapter
						// does; the results reach the list through message 1.
						discussList = newhouseAPI
								.searchDiscuss(liveId,page,
										currentnumber);
						total = discussList.getTotal();
						Log.i("searchDiscuss total", total + "");
						if (discussList.getResult() == null)
							visiableItemCount = 0;
						else
							visiableItemCount = discussList.getResult().size();
						Log.i("visiableItemCount", visiableItemCount + "");
						Log.i("infomatonitem total", String.valueOf(total));
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("infomationitem", "exception");
						total = 0;
					}
				} catch (InterruptedException e) {
					// onStop and the dialog interrupt the thread to end it.
					return;
				}
			}
		}
	}

	/**
	 * Builds one row per loaded discussion. getCount uses the count that updateview copied, so
	 * rows never go past that snapshot.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context _conContext;
		// The rows that the list shows. The workers replace the screen's fields of these names,
		// and updateview copies them here on the main thread, just before the list is told.
		private DiscussList discussList;
		private int visiableItemCount;

		public MyAdapter(Context context) {
			_conContext = context;
		}

		@Override
		public int getCount() {
			return visiableItemCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(_conContext).inflate(
					R.layout.liveteletalkarea_item, null);
			TextView contentTextView = (TextView) convertView
					.findViewById(R.id.content);
			contentTextView.setText(discussList.getResult().get(position)
					.getContent());
			TextView timeTextView = (TextView) convertView
					.findViewById(R.id.time);
			timeTextView.setText(discussList.getResult().get(position)
					.getUpdate_at());
			final NetImageView imageView = (NetImageView) convertView
					.findViewById(R.id.image);
			// The gallery gets a one-item adapter and asks for that item at its next layout, after
			// myBitmap has been set from the tapped image.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gallery.setVisibility(View.VISIBLE);
					gallery.setAdapter(new ImageAdapter1(LiveTeleTalkArea.this));
					gallery.setSelection(0);
					myBitmap = Util.drawableToBitmap(imageView
							.getDrawable());
				}

			});
			// picture holds image URLs separated by "|". Only the first is shown, and an empty
			// string hides the image.
			if (!discussList.getResult().get(position).getPicture()
					.equals("")) {
				String[] mImageString = discussList.getResult().get(position)
						.getPicture().split("\\|");
				imageView.setImgUrl(mImageString[0]);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
			TextView whoTextView = (TextView) convertView.findViewById(R.id.who);
			whoTextView.setText(discussList.getResult().get(position).getName());
			whoTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the profile for this discussion's id, with the stored userId as the
					// viewer.
					LocalMeth.toUserInfo(LiveTeleTalkArea.this, Integer
							.parseInt(userId), discussList.getResult()
							.get(position).getId());
				}
			});
			return convertView;
		}

	}

	/**
	 * Gallery adapter with exactly one item: the tapped row's bitmap, sized to the screen.
	 */
	public class ImageAdapter1 extends BaseAdapter {
		private Context mContext;

		public ImageAdapter1(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is made on each call, using the screen dimensions stored by findViews.
			MyImageView imageView = new MyImageView(mContext, screenWidth,
					screenHeight);

			imageView.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			imageView.setImageBitmap(myBitmap);

			imageView.setBackgroundResource(R.color.listview_item);

			return imageView;
		}
	}

}
