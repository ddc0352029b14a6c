package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.data.SQLHandle;
import cn.com.selberel.efangtong.json.HomeHouse;
import cn.com.selberel.efangtong.json.NewMsg;
import cn.com.selberel.efangtong.json.OrientationCity;
import cn.com.selberel.efangtong.map.GpsTask;
import cn.com.selberel.efangtong.map.GpsTaskCallBack;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.SdOperate;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MainButton;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.NetImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NewHouse extends Activity
{
	private LayoutInflater inflate;
	private String[] icons;
	private String[] items;
	private MainButton mainButton, messageButton, interactButton, infoButton,
			settingButton;
	private MyAdapter adapternews;
	private RelativeLayout middle;
	private MyGridViewAdapter adapter;
	private Button numbetcount;
	private MyListView listView;
	private Button selectype;
	private HomeHouse searchMsg;
	private Dialog mDialog1;
	private int total = 0;
	private int currentnumber = 10;
	private Button loadmoreButton;
	private boolean userlogin = false;
	private String accesstoken = null;
	private OrientationCity oCity = null;
	private Button nowpositionButton;
	private LocationManager locationManager;
	private Location location;
	private SQLHandle handle;
	private View loadMoreView;
	private Thread refshThread;
	private int page = 1;
	private int visiableItemCount = 0;
	private int currentpage = 1;
	private String userId;
	private String noreader = "0";
	private RelativeLayout topLayout;
	private String mylocation;
	private String nowaddress1 = "";
	Drawable drawable;
	private InputStream is;
	private String skinFileName;
	private Skin skin;
	long mStartRX;
	long mStartTX;
	private int screenWidth;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mStartRX = TrafficStats.getTotalRxBytes();
		mStartTX = TrafficStats.getTotalTxBytes();
		findViews();
		// getData() has not run yet, so userlogin still holds its field default of false here. The
		// else branch always runs at this point and hides the unread badge (8 is View.GONE).
		if (userlogin)
		{
			getnumbernew();
		}
		else
		{
			numbetcount.setVisibility(View.GONE);
		}
		init();
		setListener();
		getData();
		// By now getData() has loaded userlogin from the "userinfo" preferences. The five-minute
		// reload thread is started only for a stored login.
		if (userlogin)
		{
			refshThread = new LooperThread();
			refshThread.start();
		}
		// This must come before onStart(), whose changeTheme() call touches listView. Only
		// gethome() creates that list.
		gethome();
	}

	private void getData()
	{
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		userId = settings.getString("userId", "0");
		accesstoken = settings.getString("accesstoken", null);
		SharedPreferences settings1 = this.getSharedPreferences(
				"selectposition", MODE_PRIVATE);
		mylocation = settings1.getString("location", null);
		if (mylocation == null)
		{
			selectype.setText("切换城市");
		}
		else
		{
			selectype.setText(mylocation);
		}
	}

	public void getListViewAdapter(final int page)
	{
		DialogUtil.showDialog(this);
		new Thread()
		{
			public void run()
			{
				try
				{
					// If no city has been chosen, the cityid falls back to 3401. The same default
					// appears in every fetch in this class.
					int cityid = getSharedPreferences("selectposition", MODE_PRIVATE)
							.getInt("cityid", 3401);
					// This runs off the UI thread because getHomeHouse does network work. Its
					// result reaches the views only through handler message 3.
					HomeHouse ss = newhouseAPI.getHomeHouse(Integer
							.parseInt(userId), cityid, page, currentnumber,
							accesstoken);
					searchMsg.setResult(ss.getResult());
					searchMsg.setTotal(ss.getTotal());
					if (searchMsg.getResult() == null)
					{
						visiableItemCount = 0;
					}
					else
					{
						visiableItemCount = searchMsg.getResult().size();
					}
					total = searchMsg.getTotal();
					// The city list is fetched once and kept for the activity's life.
					// ChangePosition needs it, and message 3 may open that dialog right after
					// this.
					if (oCity == null)
						oCity = newhouseAPI.orientation();
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					total = 0;
					Log.i("newhouse", "exception");
				}
				finally
				{
					DialogUtil.closeDialog();
				}
			}
		}.start();
	}

	private void findViews()
	{
		mainButton = (MainButton) this.findViewById(R.id.main);
		messageButton = (MainButton) this.findViewById(R.id.main_message);
		interactButton = (MainButton) this.findViewById(R.id.main_ineract);
		infoButton = (MainButton) this.findViewById(R.id.main_info);
		settingButton = (MainButton) this.findViewById(R.id.main_setting);
		selectype = (Button) this.findViewById(R.id.changecity);
		middle = (RelativeLayout) this.findViewById(R.id.middle);
		topLayout = (RelativeLayout) this.findViewById(R.id.top);
		numbetcount = (Button) this.findViewById(R.id.numbercount);
		numbetcount.setVisibility(View.VISIBLE);
	}

	protected void onStart()
	{
		changeTheme();
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		// The combined status bar and title height is stored only while Util.topHeight is still 0.
		// For example, a 25 px status bar plus a 50 px title stores 75 under "topHeight".
		if (Util.topHeight == 0)
		{
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			int titleHeight = topLayout.getHeight();
			int aa = titleHeight + statusBarHeight;
			SharedPreferences userState = this.getSharedPreferences("syssetting",
					0);
			SharedPreferences.Editor editor = userState.edit();
			editor.putInt("topHeight", aa);
			editor.commit();
		}
		super.onPause();
	}

	protected void onRestart()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		super.onRestart();
	}

	/**
	 * Skin assets are read from a folder named by skinFileName. "black" and "blue" pick matching
	 * selectors, and any other name uses the default ones. If the background image is missing, the
	 * exception is only logged and the old background stays.
	 */
	private void changeTheme()
	{
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try
		{
			is = this.getResources().getAssets()
					.open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (skinFileName.equals("black"))
		{
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
			selectype.setBackgroundResource(R.anim.change_btn_black_bg);
		}
		else if (skinFileName.equals("blue"))
		{
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
			selectype.setBackgroundResource(R.anim.change_btn_blue_bg);
		}
		else
		{
			listView.setSelector(getResources().getDrawable(R.drawable.item));
			selectype.setBackgroundResource(R.anim.change_btn_bg);
		}
	}

	/**
	 * Each call inflates a new list with its own footer and listeners, and sets currentpage to 1
	 * for onActivityResult. searchMsg is created only on the first visit. Later visits reuse the
	 * loaded items through message 2 without a network call.
	 */
	public void gethome()
	{
		currentpage = 1;
		mainButton.setTextColor(0xffffffff);
		mainButton.setImageResource(R.drawable.nav_home_on);
		mainButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nav_on_bg));
		messageButton.setImageResource(R.drawable.nav_message);
		messageButton.setBackgroundColor(Color.TRANSPARENT);
		messageButton.setTextColor(0xffffffff);
		interactButton.setImageResource(R.drawable.nav_interaction);
		interactButton.setBackgroundColor(Color.TRANSPARENT);
		interactButton.setTextColor(0xffffffff);
		infoButton.setImageResource(R.drawable.nav_info);
		infoButton.setBackgroundColor(Color.TRANSPARENT);
		infoButton.setTextColor(0xffffffff);
		settingButton.setImageResource(R.drawable.nav_setting);
		settingButton.setBackgroundColor(Color.TRANSPARENT);
		settingButton.setTextColor(0xffffffff);
		inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflate.inflate(
				R.layout.main_main, null);
		listView = (MyListView) layout.findViewById(R.id.listviewtuijian);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		listView.setCacheColorHint(0);
		loadmoreButton.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		// page is bumped before the request, so loadMoreData asks for the next page, not the
		// current one.
		loadmoreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				page = page + 1;
				loadmoreButton.setText("加载中...");
				loadMoreData();
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				new GetDataTask().execute();
			}
		});
		// adapternews is null only before the first home visit. After that, switching tabs and
		// back keeps the pages already loaded.
		if (adapternews == null)
		{
			page = 1;
			searchMsg = new HomeHouse(null, 0);
			adapternews = new MyAdapter(this, searchMsg);
			getListViewAdapter(page);
		}
		else
		{
			adapternews = new MyAdapter(this, searchMsg);
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}
		listView.setOnItemClickListener(listviewItemClickListener);
		// This is called again here because the list was just replaced, and the skin selector
		// belongs to the old instance.
		changeTheme();
		middle.removeAllViews();
		middle.addView(layout);
	}

	/**
	 * This appends the next page to searchMsg's list. The footer click has already incremented
	 * page. The new count decides through message 2 whether the footer stays visible.
	 */
	public void loadMoreData()
	{
		new Thread()
		{
			public void run()
			{
				int cityid = getSharedPreferences("selectposition", MODE_PRIVATE).getInt(
						"cityid", 3401);
				SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
				userlogin = settings.getBoolean("userstate", false);
				accesstoken = settings.getString("accesstoken", null);
				userId = settings.getString("userId", "0");
				System.out.println("page=" + page);
				HomeHouse ss = newhouseAPI.getHomeHouse(Integer
						.parseInt(userId), cityid, page, currentnumber,
						accesstoken);
				// A failed or empty page sets total to the rows already held, so the footer hides.
				if (ss == null || ss.getResult() == null)
				{
					total = visiableItemCount;
				}
				else
				{
					// Each call appends up to currentnumber (10) more items. With total 25, the
					// counts go 10, 20, 25, and the footer hides once 25 is no longer below total.
					LinkedList<HomeHouse.Home> merged = new LinkedList<HomeHouse.Home>(searchMsg.getResult());
					merged.addAll(ss.getResult());
					searchMsg.setResult(merged);
				}
				visiableItemCount = searchMsg.getResult().size();
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * This does blocking network work on the caller's thread. It is called only from GetDataTask
	 * and from the background threads that ChangePosition starts. Unlike loadMoreData, it replaces
	 * the list with the given page.
	 */
	private void getlistviewdatarefresh(int page)
	{
		this.page = page;
		int cityid = getSharedPreferences("selectposition", MODE_PRIVATE).getInt(
				"cityid", 3401);
		HomeHouse ss = newhouseAPI.getHomeHouse(
				Integer.parseInt(userId), cityid, page, currentnumber,
				accesstoken);
		searchMsg.setResult(ss.getResult());
		searchMsg.setTotal(ss.getTotal());
		if (searchMsg.getResult() == null)
		{
			visiableItemCount = 0;
		}
		else
		{
			visiableItemCount = searchMsg.getResult().size();
		}
		total = searchMsg.getTotal();
		Message message = new Message();
		message.what = 2;
		handler.sendMessage(message);
	}

	/**
	 * This backs the pull-to-refresh gesture. Exceptions are swallowed in doInBackground, so
	 * onPostExecute always runs and the refresh header is always reset.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				getlistviewdatarefresh(1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// onPostExecute runs on the UI thread, which is why the list is touched here and not
			// in doInBackground.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Tab 2 is the subscription grid. A logged-in user gets the reload thread started once. A
	 * logged-out user gets the badge cleared through message 4.
	 */
	public void getmessage()
	{
		currentpage = 2;
		mainButton.setTextColor(0xffffffff);
		mainButton.setImageResource(R.drawable.nav_home);
		mainButton.setBackgroundColor(Color.TRANSPARENT);
		messageButton.setImageResource(R.drawable.nav_message_on);
		messageButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nav_on_bg));
		messageButton.setTextColor(0xffffffff);
		interactButton.setImageResource(R.drawable.nav_interaction);
		interactButton.setBackgroundColor(Color.TRANSPARENT);
		interactButton.setTextColor(0xffffffff);
		infoButton.setImageResource(R.drawable.nav_info);
		infoButton.setBackgroundColor(Color.TRANSPARENT);
		infoButton.setTextColor(0xffffffff);
		settingButton.setImageResource(R.drawable.nav_setting);
		settingButton.setBackgroundColor(Color.TRANSPARENT);
		settingButton.setTextColor(0xffffffff);
		inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflate.inflate(
				R.layout.main_infomation, null);
		GridView gridView = (GridView) layout.findViewById(R.id.gvmodel);
		userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean("userstate",
				false);
		icons = new String[]
		{ "fic_recommend.png", "fic_focus.png", "fic_salefocus.png",
				"fic_rss.png", "fic_message.png" };
		items = new String[]
		{ "网站推荐", "楼盘关注", "销售关注", "订阅资讯", "私信" };
		adapter = new MyGridViewAdapter(this, items, icons);
		gridView.setAdapter(adapter);
		middle.removeAllViews();
		middle.addView(layout);
		userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean("userstate",
				false);
		if (userlogin)
		{
			if (refshThread == null)
			{
				refshThread = new LooperThread();
				refshThread.start();
			}
			new Thread()
			{
				public void run()
				{
					getnumbernew();
				}
			}.start();
		}
		else
		{
			noreader = "0";
			handler.sendEmptyMessage(4);
		}
	}

	public void getintreact()
	{
		currentpage = 3;
		mainButton.setTextColor(0xffffffff);
		mainButton.setImageResource(R.drawable.nav_home);
		mainButton.setBackgroundColor(Color.TRANSPARENT);
		messageButton.setImageResource(R.drawable.nav_message);
		messageButton.setBackgroundColor(Color.TRANSPARENT);
		messageButton.setTextColor(0xffffffff);
		interactButton.setImageResource(R.drawable.nav_interaction_on);
		interactButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nav_on_bg));
		interactButton.setTextColor(0xffffffff);
		infoButton.setImageResource(R.drawable.nav_info);
		infoButton.setBackgroundColor(Color.TRANSPARENT);
		infoButton.setTextColor(0xffffffff);
		settingButton.setImageResource(R.drawable.nav_setting);
		settingButton.setBackgroundColor(Color.TRANSPARENT);
		settingButton.setTextColor(0xffffffff);
		inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflate.inflate(
				R.layout.main_infomation, null);
		GridView gridView = (GridView) layout.findViewById(R.id.gvmodel);
		userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean("userstate",
				false);
		icons = new String[]
		{ "fic_location.png", "fic_ask.png", "fic_activity.png",
				"fic_comment.png", "fic_tools.png", "fic_friend.png",
				"fic_topic.png", "fic_live.png" };
		items = new String[]
		{ "附近", "咨询", "活动", "网友评论", "购房工具", "好友", "话题", "直播" };
		adapter = new MyGridViewAdapter(this, items, icons);
		gridView.setAdapter(adapter);
		middle.removeAllViews();
		middle.addView(layout);
	}

	/**
	 * This makes no request. It only reloads the cached login fields from the "userinfo"
	 * preferences.
	 */
	private void getnumbernew()
	{
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		if (userlogin)
		{
			NewMsg newMsg = newhouseAPI.newMsg("", Integer.parseInt(userId), accesstoken);
			if (newMsg == null)
			{
				return;
			}
			noreader = newMsg.getNumber().split(",")[0];
			handler.sendEmptyMessage(4);
		}
	}

	public void getinfo()
	{
		currentpage = 4;
		mainButton.setTextColor(0xffffffff);
		mainButton.setImageResource(R.drawable.nav_home);
		mainButton.setBackgroundColor(Color.TRANSPARENT);
		messageButton.setImageResource(R.drawable.nav_message);
		messageButton.setBackgroundColor(Color.TRANSPARENT);
		messageButton.setTextColor(0xffffffff);
		interactButton.setImageResource(R.drawable.nav_interaction);
		interactButton.setBackgroundColor(Color.TRANSPARENT);
		interactButton.setTextColor(0xffffffff);
		infoButton.setImageResource(R.drawable.nav_info_on);
		infoButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nav_on_bg));
		infoButton.setTextColor(0xffffffff);
		settingButton.setImageResource(R.drawable.nav_setting);
		settingButton.setBackgroundColor(Color.TRANSPARENT);
		settingButton.setTextColor(0xffffffff);
		inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflate.inflate(
				R.layout.main_infomation, null);
		GridView gridView = (GridView) layout.findViewById(R.id.gvmodel);
		userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean("userstate",
				false);
		icons = new String[]
		{ "fic_news.png", "fic_saleinfo.png", "fic_newhouse.png",
				"fic_oldhouse.png", "fic_renthouse.png" };
		items = new String[]
		{ "资讯", "销售信息", "新房", "二手房", "租房" };
		adapter = new MyGridViewAdapter(this, items, icons);
		gridView.setAdapter(adapter);
		middle.removeAllViews();
		middle.addView(layout);
	}

	/**
	 * The first cell switches between logout and login depending on the stored state. The other
	 * seven cells are the same either way.
	 */
	public void getsetting()
	{
		currentpage = 5;
		mainButton.setTextColor(0xffffffff);
		mainButton.setImageResource(R.drawable.nav_home);
		mainButton.setBackgroundColor(Color.TRANSPARENT);
		messageButton.setImageResource(R.drawable.nav_message);
		messageButton.setBackgroundColor(Color.TRANSPARENT);
		messageButton.setTextColor(0xffffffff);
		interactButton.setImageResource(R.drawable.nav_interaction);
		interactButton.setBackgroundColor(Color.TRANSPARENT);
		interactButton.setTextColor(0xffffffff);
		infoButton.setImageResource(R.drawable.nav_info);
		infoButton.setBackgroundColor(Color.TRANSPARENT);
		infoButton.setTextColor(0xffffffff);
		settingButton.setImageResource(R.drawable.nav_setting_on);
		settingButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.nav_on_bg));
		settingButton.setTextColor(0xffffffff);
		inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflate.inflate(
				R.layout.main_infomation, null);
		GridView gridView = (GridView) layout.findViewById(R.id.gvmodel);
		userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean("userstate",
				false);
		if (userlogin)
		{
			icons = new String[]
			{ "fic_logout.png", "fic_messageset.png", "fic_fav.png",
					"fic_password.png", "fic_profile.png", "fic_purchase.png",
					"fic_status.png", "fic_setting.png" };
			items = new String[]
			{ "注销", "消息设置", "收藏夹", "修改密码", "个人资料", "置业信息", "邻里会", "系统设置" };
		}
		else
		{
			icons = new String[]
			{ "fic_login.png", "fic_messageset.png", "fic_fav.png",
					"fic_password.png", "fic_profile.png", "fic_purchase.png",
					"fic_status.png", "fic_setting.png" };
			items = new String[]
			{ "用户登录", "消息设置", "收藏夹", "修改密码", "个人资料", "置业信息", "邻里会",
					"系统设置" };
		}

		adapter = new MyGridViewAdapter(this, items, icons);
		gridView.setAdapter(adapter);
		middle.removeAllViews();
		middle.addView(layout);
	}

	/**
	 * Button labels are set here. The layout margins depend on screen width, so they are worked
	 * out at runtime.
	 */
	private void init()
	{
		mainButton.setTextViewText("首页");
		messageButton.setTextViewText("订阅");
		interactButton.setTextViewText("互动");
		infoButton.setTextViewText("资讯");
		settingButton.setTextViewText("设置");
		WindowManager windowManager = getWindowManager();
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		// The leftover screen width past 300 is split into 84 parts with integer division. At 480
		// px, (480-300)/84 = 2; at 720 px it is 5. The outermost buttons get double margins on
		// their outer sides. Widths under 384 px give 0, and widths under 300 px give negative
		// margins.
		int distance = (screenWidth - 300) / 84;
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mainButton
				.getLayoutParams();
		layoutParams1.setMargins(2 * distance, 0, distance, 0);
		mainButton.setLayoutParams(layoutParams1);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) messageButton
				.getLayoutParams();
		layoutParams2.setMargins(distance, 0, distance, 0);
		messageButton.setLayoutParams(layoutParams2);
		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) interactButton
				.getLayoutParams();
		layoutParams3.setMargins(distance, 0, distance, 0);
		interactButton.setLayoutParams(layoutParams3);
		RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) infoButton
				.getLayoutParams();
		layoutParams4.setMargins(distance, 0, distance, 0);
		infoButton.setLayoutParams(layoutParams4);
		RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) settingButton
				.getLayoutParams();
		layoutParams5.setMargins(distance, 0, distance * 2, 0);
		settingButton.setLayoutParams(layoutParams5);
	}

	public View.OnClickListener changecityClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// This opens the chooser only when no city dialog exists or the last one is closed, so
			// a second tap cannot stack dialogs.
			if (mDialog1 == null || !mDialog1.isShowing())
			{
				page = 1;
				new ChangePosition(NewHouse.this).show();
				// The GPS lookup starts alongside the dialog. When it resolves, message 5 fills
				// the dialog's "now position" button.
				getCurrentlocation();
			}
		}
	};

	private void setListener()
	{
		mainButton.setOnClickListener(this.homeClickListener);
		messageButton.setOnClickListener(this.messageClickListener);
		interactButton.setOnClickListener(this.interactClickListener);
		infoButton.setOnClickListener(this.infOnClickListener);
		settingButton.setOnClickListener(this.settingClickListener);
		selectype.setOnClickListener(this.changecityClickListener);
	}

	public View.OnClickListener homeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			gethome();
		}
	};
	public View.OnClickListener messageClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			getmessage();
		}
	};
	public View.OnClickListener interactClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			getintreact();
		}
	};
	public View.OnClickListener infOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			getinfo();
		}
	};
	public View.OnClickListener settingClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			getsetting();
		}
	};
	/**
	 * The item is fetched through arg0.getAdapter() and not adapternews. The list wraps its
	 * adapter for the footer, so positions have to be resolved through that wrapper.
	 */
	public AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3)
		{
			HomeHouse.Home sm = (HomeHouse.Home) arg0.getAdapter().getItem(
					arg2);
			Intent intent = new Intent();
			intent.setClass(NewHouse.this, NewHouseDetail.class);
			Bundle bundle = new Bundle();
			bundle.putInt("newhouseId", sm.getId());
			intent.putExtras(bundle);
			// Every screen is started for a result, so onActivityResult re-reads the login state
			// whenever the user comes back.
			startActivityForResult(intent, 0);
		}
	};

	// Re-reads the stored login data every five minutes
	class LooperThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			while (true)
			{
				try
				{
					Thread.sleep(300000);
					getnumbernew();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adapter for the home list. It draws from its own HomeHouse wrapper, which setList() rebuilds
	 * from searchMsg.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private HomeHouse _sMsg;
		private Context _conContext;

		private void setList(HomeHouse s)
		{
			_sMsg = new HomeHouse(s.getResult(), s.getTotal());
		}

		public MyAdapter(Context context, HomeHouse s)
		{
			_sMsg = new HomeHouse(s.getResult(), s.getTotal());
			_conContext = context;
		}

		public int getCount()
		{
			int i = 0;
			if (_sMsg.getResult() == null)
			{
				i = 0;
			}
			else
			{
				i = _sMsg.getResult().size();
				i = _sMsg.getResult().size();
			}
			return i;
		}

		public Object getItem(int arg0)
		{
			return _sMsg.getResult().get(arg0);
		}

		public long getItemId(int arg0)
		{
			return _sMsg.getResult().get(arg0).getId();
		}

		public View getView(final int position, View view, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			LayoutInflater factory = LayoutInflater.from(_conContext);
			if (view == null)
			{
				viewHolder = new ViewHolder();
				view = factory.inflate(R.layout.homeitem, null);
				viewHolder.titleTextView = (TextView) view
						.findViewById(R.id.title);
				viewHolder.priceTextView = (TextView) view
						.findViewById(R.id.price);
				viewHolder.addressTextView = (TextView) view
						.findViewById(R.id.address);
				viewHolder.imageView = (NetImageView) view
						.findViewById(R.id.image);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.titleTextView.setText("["
					+ _sMsg.getResult().get(position).getType() + "]"
					+ _sMsg.getResult().get(position).getName());
			Log.i("价格", _sMsg.getResult().get(position).getPrice() + "");
			// A price of "0" and the literal text "一房一价" render the same label. Any other value is
			// shown as an average price per square metre.
			if (_sMsg.getResult().get(position).getPrice().equals("0"))
			{
				viewHolder.priceTextView.setText("均价：一房一价");
			}
			else if (_sMsg.getResult().get(position).getPrice()
					.equals("一房一价"))
			{
				viewHolder.priceTextView.setText("均价：一房一价");
			}
			else
			{
				viewHolder.priceTextView.setText("均价:"
						+ _sMsg.getResult().get(position).getPrice() + "元/平方米");// 均价
			}
			// The address row shows the sales phone number. Tapping it asks for confirmation and
			// then dials it.
			viewHolder.addressTextView.setText(_sMsg.getResult().get(position)
					.getTel());
			// position is captured in the listener, so a recycled row always dials the number of
			// the item it currently shows.
			viewHolder.addressTextView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					callNumber(_sMsg.getResult().get(position).getTel());
				}
			});

			viewHolder.addressTextView.setTextColor(NewHouse.this.getResources()
					.getColor(R.color.click));
			viewHolder.addressTextView.setTextSize(15);
			TextView stateTextView = (TextView) view.findViewById(R.id.state);
			stateTextView.setVisibility(View.GONE);
			String imageStrings = _sMsg.getResult().get(position).getImage();
			viewHolder.imageView.setImgUrl(imageStrings);
			return view;
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById. The state view is still
	 * looked up on every call.
	 */
	public final class ViewHolder
	{
		public TextView titleTextView;
		public TextView priceTextView;
		public TextView addressTextView;
		public NetImageView imageView;
	}

	/**
	 * Adapter for the menu grids. Each icon file name does two jobs: it is the asset path under
	 * the skin folder and the key switchIn() dispatches on. The items and icons arrays must line
	 * up by index.
	 */
	public class MyGridViewAdapter extends BaseAdapter
	{
		private Context _conContext;
		private String[] _items;
		private String[] _icons;

		public MyGridViewAdapter(Context context, String[] items, String[] icons)
		{
			_conContext = context;
			_items = items;
			_icons = icons;
		}

		public int getCount()
		{
			return _items.length;
		}

		public Object getItem(int arg0)
		{
			return _items[arg0];
		}

		public long getItemId(int arg0)
		{
			return arg0;
		}

		public View getView(final int position, View convertView,
							ViewGroup parent)
		{
			LayoutInflater factory = LayoutInflater.from(_conContext);
			// A new cell is inflated on every call and convertView is ignored. The grids are small
			// and rebuilt on each tab switch.
			View view = factory.inflate(R.layout.main_gridview_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.item);
			try
			{
				is = getResources().getAssets().open(
						skinFileName + "/" + _icons[position]);
				drawable = Drawable.createFromStream(is, null);
				is.close();
				imageView.setBackgroundDrawable(drawable);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			TextView textView = (TextView) view.findViewById(R.id.key);
			textView.setText(_items[position]);
			final String type = _icons[position];
			final NewHouse mNewHouse = (NewHouse) _conContext;
			Button readerCanButton = (Button) view.findViewById(R.id.number);
			boolean isMess = type.equals("fic_message.png");
			// The unread badge appears only on the private-message cell, only when logged in, and
			// only when noreader is not "0".
			if (!noreader.equals("0") & isMess & userlogin)
			{
				readerCanButton.setVisibility(View.VISIBLE);
				readerCanButton.setText(noreader);
			}
			else
			{
				readerCanButton.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mNewHouse.switchIn(type);
				}
			});
			return view;
		}
	}

	/**
	 * The number is filtered through LocalMeth.filterPhone before it is placed in the tel: URI.
	 * ACTION_CALL dials immediately after the user confirms.
	 */
	private void callNumber(final String tel)
	{
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.logo)
				.setTitle("拨打电话确认")
				.setMessage("您确定要拨打" + tel + "吗？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int which)
							{
								String strInput = null;
								strInput = LocalMeth.filterPhone(tel);
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + strInput));
								startActivity(intent);
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int which)
							{
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * This dispatches a grid tap by icon file name. Most entries re-read the stored login state
	 * and send logged-out users to LocalMeth.login instead of opening the screen.
	 */
	public void switchIn(String type)
	{
		if (type.equals("fic_recommend.png"))
		{
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", "");
			int completion = settings.getInt("completion", 0);
			if (userlogin)
			{
				// A stored profile completion under 60 leads to the prompt for filling in purchase
				// details before recommendations open.
				if (completion < 60)
				{
					this.completegethouseinfo();
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(this, MyMessage.class);
					Bundle bundle = new Bundle();
					bundle.putInt("messageType", 1);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_focus.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, MyMessage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("messageType", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_salefocus.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, HouseSaleInfo.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_rss.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, MyMessage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("messageType", 3);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_fav.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, InfomationCollect.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_message.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, SiteNote.class);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_login.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, UserLogin.class);
			// Request code 2 makes onActivityResult rebuild the current tab, so grids and badges
			// reflect the new login.
			startActivityForResult(intent, 2);
		}
		else if (type.equals("fic_logout.png"))
		{
			new AlertDialog.Builder(this)
					.setTitle("退出登录确认")
					.setIcon(R.drawable.logo)
					.setMessage("您确定要退出登录吗？")
					.setPositiveButton(
							"确定",
							new android.content.DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									SharedPreferences userState = NewHouse.this
											.getSharedPreferences("userinfo",
													0);
									SharedPreferences.Editor editor = userState
											.edit();
									// Only the login flag is cleared; the token and user id stay
									// in preferences. getsetting() then redraws the grid with the
									// login icon in place of logout.
									editor.putBoolean("userstate", false);
									editor.commit();
									getsetting();
								}
							})
					.setNegativeButton(
							"取消",
							new android.content.DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									dialog.dismiss();
								}
							}).show();
		}
		else if (type.equals("fic_messageset.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, MessageSetting.class);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_password.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, ChangePassWord.class);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_profile.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, UserInfo.class);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_purchase.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, UserGetHouseInfo.class);
				startActivityForResult(intent, 0);

			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_status.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, UserGetHouseState.class);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(this);
			}
		}
		else if (type.equals("fic_setting.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_news.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, Infomation.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_saleinfo.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, HouseSaleInfo.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_newhouse.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, NewHouseList.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_oldhouse.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, SecondHouse.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_renthouse.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, RentHouse.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_location.png"))
		{
			try
			{
				// This probes for the maps add-on class. If it is missing, Class.forName throws,
				// and the user gets a toast instead of the nearby map.
				Class.forName("com.google.android.maps.MapActivity");
				Intent intent = new Intent();
				intent.setClass(this, NearByActivity.class);
				startActivityForResult(intent, 0);
			}
			catch (Exception e)
			{
				ToastUtil.showMessage(NewHouse.this,
						"您的手机不支持Add-on属性，暂不能使用地图!", Toast.LENGTH_SHORT);
			}
		}
		else if (type.equals("fic_live.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, LiveTelecast.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_ask.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, Consult.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_activity.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, NewHouseActivity.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_topic.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, Topic.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_comment.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, FriendComment.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_tools.png"))
		{
			Intent intent = new Intent();
			intent.setClass(this, BuyHouseTool.class);
			startActivityForResult(intent, 0);
		}
		else if (type.equals("fic_friend.png"))
		{
			userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean(
					"userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(this, Friends.class);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(this);
			}
		}
	}

	private void completegethouseinfo()
	{
		new AlertDialog.Builder(this)
				.setTitle("完善置业信息")
				.setIcon(R.drawable.logo)
				.setMessage("您没有完善置业信息，请先完善!")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int whichButton)
							{
								Intent intent = new Intent();
								intent.setClass(NewHouse.this,
										ChangeUserGetHouseInfo.class);
								startActivityForResult(intent, 0);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int whichButton)
							{
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Applies the current skin's selector to the city list in the chooser dialog.
	 */
	private void list(ListView lv)
	{
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		if (skinFileName.equals("black"))
		{
			lv.setSelector(getResources().getDrawable(R.drawable.item_black));
		}
		else if (skinFileName.equals("blue"))
		{
			lv.setSelector(getResources().getDrawable(R.drawable.item_blue));
		}
		else
		{
			lv.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The repeat-count check stops a held back key from opening several exit dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			Long tt = TrafficStats.getTotalRxBytes() - mStartRX;
			Long uu = TrafficStats.getTotalTxBytes() - mStartTX;
			// The cached images are deleted before the dialog appears, so this happens even if the
			// user cancels.
			SdOperate.deleteimage();
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			@SuppressWarnings("unused")
			AlertDialog dialog = alertbBuilder
					.setIcon(R.drawable.logo)
					.setTitle("退出确认")
					.setMessage("您确定要退出手机新地产吗？")
					.setPositiveButton(
							"确定",
							new android.content.DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
													int which)
								{
									SharedPreferences userState = NewHouse.this
											.getSharedPreferences("userinfo", MODE_PRIVATE);
									SharedPreferences.Editor editor = userState
											.edit();
									editor.clear();
									int nPid = android.os.Process.myPid();
									// Killing the process is what ends the app here. The activity
									// is never finished normally.
									android.os.Process.killProcess(nPid);
								}
							})
					.setNegativeButton(
							"取消",
							new android.content.DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
													int which)
								{
									dialog.cancel();
								}
							}).create();
			alertbBuilder.show();
		}
		// The menu key always opens the settings screen.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * With GPS off, this shows a toast and opens the general settings screen, not a
	 * location-specific one.
	 */
	private void openGPSSettings()
	{
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			ToastUtil.showMessage(NewHouse.this, "请开启GPS！", Toast.LENGTH_SHORT);
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivityForResult(intent, 0);
		}
	}

	private void getCurrentlocation()
	{
		// The timeout callback does nothing. If no fix arrives, the dialog's button keeps "未知",
		// and the user must pick a city from the list.
		GpsTask gpstask = new GpsTask(NewHouse.this, new GpsTaskCallBack()
		{
			public void gpsConnected(Location gpsdata)
			{
				updateBtnitem(gpsdata);
			}

			public void gpsConnectedTimeOut(String msg)
			{
			}

		}, 30000);
		gpstask.execute();
	}

	/**
	 * The fix is copied into the location field before the geocoder thread reads it.
	 * Looper.prepare is called so the thread has a looper.
	 */
	public void updateBtnitem(Location gpsdata)
	{
		location = new Location(gpsdata);
		new Thread()
		{
			public void run()
			{
				Looper.prepare();
				Geocoder gc = new Geocoder(NewHouse.this, Locale.CHINA);
				StringBuilder sb;
				List<Address> listAddress = null;
				try
				{
					listAddress = gc.getFromLocation(location.getLatitude(),
							location.getLongitude(), 10);
					sb = new StringBuilder();
					// Only the first address's locality is used. If the list is empty, nowaddress1
					// keeps its previous value, and message 5 matches against that.
					if (listAddress.size() > 0)
					{
						Address address = listAddress.get(0);
						sb.append(address.getLocality());
						nowaddress1 = sb.toString();
					}
				}
				catch (IOException e1)
				{
					nowaddress1 = "";
					e1.printStackTrace();
				}
				Log.i("nowaddress", nowaddress1 + "nowaddress");
				Message message = new Message();
				message.what = 5;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * This returns the best enabled provider's last known fix. It registers for updates every
	 * 60000 with a 10 m minimum distance, and the listener ignores them. If no provider is
	 * enabled, the previous location field is returned unchanged.
	 */
	private Location currentlocation()
	{
		LocationListener locationChange = new LocationListener()
		{
			public void onStatusChanged(String provider, int status,
										Bundle extras)
			{
			}

			public void onProviderEnabled(String provider)
			{
			}

			public void onProviderDisabled(String provider)
			{
			}

			@Override
			public void onLocationChanged(Location location)
			{
			}
		};
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null)
		{
			location = locationManager.getLastKnownLocation(provider);
			locationManager.requestLocationUpdates(provider, 60000, 10,
					locationChange);
		}
		return location;
	}

	/**
	 * This runs on the UI thread. Background fetches hand their results here by message code: 1
	 * locates and picks a city, 2 redraws the list after a change, 3 finishes the first page load,
	 * 4 updates the unread badge, 5 applies a geocoded city.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// locate the device and select the matching city
				case 1:
					String nowaddress = "";
					Location location = null;
					try
					{
						openGPSSettings();
						location = currentlocation();
						Geocoder gc = new Geocoder(NewHouse.this, Locale.CHINA);
						StringBuilder sb;
						List<Address> listAddress = null;
						try
						{
							listAddress = gc.getFromLocation(location
											.getLatitude(), location.getLongitude(),
									1);
							sb = new StringBuilder();
							if (listAddress.size() > 0)
							{
								Address address = listAddress.get(0);
								sb.append(address.getLocality());
								nowaddress = sb.toString();
							}
						}
						catch (IOException e1)
						{
							nowaddress = "";
							e1.printStackTrace();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Log.i("nowaddress", nowaddress + "nowaddress");
					// oCity must be loaded before this runs. Every matching city overwrites the
					// stored cityid, lon and lat.
					for (int i = 0; i < oCity.getResult().size(); i++)
					{
						Log.i("oCity.getResult().get(i).getCityid()", oCity
								.getResult().get(i).getCityid()
								+ "");
						if (nowaddress.equals(oCity.getResult().get(i)
								.getCity()))
						{
							nowpositionButton.setText(oCity.getResult().get(i)
									.getCity());
							SharedPreferences userState = NewHouse.this
									.getSharedPreferences("selectposition", MODE_PRIVATE);
							SharedPreferences.Editor editor = userState.edit();
							editor.putInt("cityid", oCity.getResult().get(i)
									.getCityid());
							editor.putString("lon", oCity.getResult().get(i)
									.getLon());
							editor.putString("lat", oCity.getResult().get(i)
									.getLat());
							editor.commit();
						}
					}
					break;
				// list data changed
				case 2:
					Log.i("total", total + "");
					if (visiableItemCount < total)
					{
						loadmoreButton.setVisibility(View.VISIBLE);
						loadmoreButton.setText("点击加载更多");
						Log.i("load more", "true");
					}
					else
					{
						loadmoreButton.setVisibility(View.GONE);
						Log.i("load more", "false");
					}
					// This runs after the more/less check and overrides it. An empty result always
					// shows the footer, but with "暂无数据" and not clickable.
					if (visiableItemCount == 0)
					{
						loadmoreButton.setClickable(false);
						loadmoreButton.setVisibility(View.VISIBLE);
						loadmoreButton.setText("暂无数据");
					}
					else
					{
						loadmoreButton.setClickable(true);
					}
					// The adapter keeps its own HomeHouse wrapper, so it must be handed searchMsg
					// again before it is notified. Otherwise it keeps drawing the old result.
					adapternews.setList(searchMsg);
					// The first fill attaches the adapter. Later fills only notify it, which keeps
					// the footer and scroll position.
					if (listView.getAdapter() == null)
					{
						listView.setAdapter(adapternews);
					}
					else
					{
						adapternews.notifyDataSetChanged();
					}
					break;
				// first page loaded
				case 3:
					if (visiableItemCount < total)
					{
						loadmoreButton.setVisibility(View.VISIBLE);
						loadmoreButton.setText("点击加载更多");
						Log.i("load more", "true");
					}
					else
					{
						loadmoreButton.setVisibility(View.GONE);
						Log.i("load more", "false");
					}
					adapternews.setList(searchMsg);
					if (listView.getAdapter() == null)
					{
						listView.setAdapter(adapternews);
					}
					else
					{
						adapternews.notifyDataSetChanged();
					}
					// "切换城市" is the placeholder getData() sets when no city has been saved.
					// Matching it here opens the city chooser on the first load only. The two
					// strings must stay identical.
					if (selectype.getText().equals("切换城市"))
					{
						new ChangePosition(NewHouse.this).show();
						getCurrentlocation();
					}
					break;
				// unread counter
				case 4:
					// noreader must hold an integer string. Values of 0 or below hide the badge.
					if (Integer.parseInt(noreader) > 0)
					{
						numbetcount.setText(noreader);
						numbetcount.setVisibility(View.VISIBLE);
					}
					else
					{
						numbetcount.setVisibility(View.GONE);
					}
					break;
				// address resolved from GPS
				case 5:
					// This matches the geocoded locality against the server's city names exactly,
					// and stores cityid on the first match. Unlike case 1 and a list pick, lon and
					// lat are left at their earlier values.
					for (int i = 0; oCity != null && i < oCity.getResult().size(); i++)
					{
						Log.i("oCity.getResult().get(i).getCityid()", oCity
								.getResult().get(i).getCityid()
								+ "");
						if (nowaddress1.equals(oCity.getResult().get(i)
								.getCity()))
						{
							nowpositionButton.setText(oCity.getResult().get(i)
									.getCity());
							SharedPreferences userState = NewHouse.this
									.getSharedPreferences("selectposition", MODE_PRIVATE);
							SharedPreferences.Editor editor = userState.edit();
							editor.putInt("cityid", oCity.getResult().get(i)
									.getCityid());
							editor.commit();
						}
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Every return from a child screen re-reads the login state. This keeps the reload thread and
	 * the unread badge in step with logins and logouts made elsewhere.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		userlogin = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean("userstate",
				false);
		if (userlogin)
		{
			// refshThread is never cleared, so at most one reload thread is started.
			if (refshThread == null)
			{
				refshThread = new LooperThread();
				refshThread.start();
			}
			new Thread()
			{
				public void run()
				{
					getnumbernew();
				}
			}.start();
		}
		else
		{
			noreader = "0";
			handler.sendEmptyMessage(4);
		}
		// Only the login screen (request code 2) triggers a rebuild of the tab recorded in
		// currentpage.
		if (requestCode == 2)
		{
			if (currentpage == 1)
			{
				gethome();
			}
			else if (currentpage == 2)
			{
				getmessage();
			}
			else if (currentpage == 3)
			{
				getintreact();
			}
			else if (currentpage == 4)
			{
				getinfo();
			}
			else if (currentpage == 5)
			{
				getsetting();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the city chooser into the shared mDialog1 and rebinds nowpositionButton, so the
	 * handler's messages 1 and 5 update whichever dialog was opened last.
	 */
	public class ChangePosition
	{
		public ChangePosition(Context context)
		{
			mDialog1 = new Dialog(context, R.style.TANCStyle);
			mDialog1.setContentView(R.layout.fixedposition);
			mDialog1.setFeatureDrawableAlpha(0, 0);
			nowpositionButton = (Button) mDialog1
					.findViewById(R.id.btnnowlocation);
			ListView selectpositionListView = (ListView) mDialog1
					.findViewById(R.id.lvselectcity);
			list(selectpositionListView);
			nowpositionButton.setText("未知");
			MySecectPositionAdapter adapter = null;
			// Without a fetched city list, the adapter stays null and the dialog shows an empty
			// list.
			if (oCity != null)
			{
				adapter = new MySecectPositionAdapter(oCity, NewHouse.this);
			}
			selectpositionListView.setAdapter(adapter);
			nowpositionButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// "未知" is the label set just above. Until a location fix replaces it, this
					// button only asks the user to pick a city.
					if (nowpositionButton.getText().toString().equals("未知"))
					{
						ToastUtil.showMessage(NewHouse.this, "请选择城市", Toast.LENGTH_SHORT);
					}
					else
					{
						mDialog1.dismiss();
						SharedPreferences userState = NewHouse.this
								.getSharedPreferences("selectposition", MODE_PRIVATE);
						SharedPreferences.Editor editor = userState.edit();
						// Only the city name is saved here. The cityid used by the next fetch is
						// the one message 5 stored when the geocoded name matched.
						mylocation = nowpositionButton.getText().toString();
						editor.putString("location", mylocation);
						editor.commit();
						selectype.setText(mylocation);
						new Thread()
						{
							public void run()
							{
								getlistviewdatarefresh(1);
							}
						}.start();
					}
				}
			});

			selectpositionListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3)
						{
							mDialog1.dismiss();
							SharedPreferences userState = NewHouse.this
									.getSharedPreferences("selectposition", MODE_PRIVATE);
							SharedPreferences.Editor editor = userState.edit();
							// arg2 indexes the outer oCity list. That list is in the same order as
							// the adapter's copy, so the row tapped is the city stored.
							editor.putInt("cityid", oCity.getResult()
									.get(arg2).getCityid());
							editor.putString("lon", oCity.getResult().get(arg2)
									.getLon());
							editor.putString("lat", oCity.getResult().get(arg2)
									.getLat());
							mylocation = oCity.getResult().get(arg2).getCity();
							editor.putString("location", mylocation);
							editor.commit();
							selectype.setText(mylocation);
							new Thread()
							{
								public void run()
								{
									getlistviewdatarefresh(1);
								}
							}.start();
						}
					});
		}

		public void show()
		{
			mDialog1.show();
		}

	}

	/**
	 * Adapter for the city chooser list. It reads city names from its own OrientationCity wrapper.
	 * A null result counts as zero rows.
	 */
	public class MySecectPositionAdapter extends BaseAdapter
	{
		private OrientationCity _oCity;
		private Context _conContext;

		public MySecectPositionAdapter(OrientationCity _o, Context context)
		{
			_oCity = new OrientationCity(_o.getResult(), _o.getTotal());
			_conContext = context;
		}

		public int getCount()
		{
			return _oCity.getResult() == null ? 0 : this._oCity.getResult()
					.size();
		}

		public Object getItem(int arg0)
		{
			return _oCity.getResult().get(arg0);
		}

		public long getItemId(int arg0)
		{
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			Log.i("position", position + "");
			View view;
			LayoutInflater factory = LayoutInflater.from(_conContext);
			if (convertView == null)
			{
				view = factory.inflate(R.layout.changecity_item, null);
			}
			else
			{
				view = convertView;
			}
			TextView textView = (TextView) view.findViewById(R.id.cityname);
			textView.setText(_oCity.getResult().get(position).getCity());
			return view;
		}
	}
}
