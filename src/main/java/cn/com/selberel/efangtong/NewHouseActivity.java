/*
 * Shows a paged list of activity entries fetched through newhouseAPI, switching between two search
 * types with two tab buttons, and loads each row's picture from a cache on external storage or
 * from the network. onCreate reads login data, builds the list footer and calls
 * getListViewAdapter, which fetches page 1 on a worker thread into the shared activityList,
 * visiableItemCount and total fields. The worker then posts a what=1 message, and the handler runs
 * NetLoadFail and updateview on the main thread, which hands activityList to MyAdapter and sets
 * the footer button. Pull-to-refresh, the load-more footer and returns from other screens reuse
 * this path. Image downloads post what=0 messages that set the bitmap on the row's ImageView.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.json.ActivityList;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewHouseActivity extends Activity
{

	private Button backButton;
	private Button selectlikecityButton;
	private Button activitingButton;
	private Button historyButton;
	private MyListView listView;
	private Drawable drawable;
	private String skinFileName;
	private Skin skin;
	private InputStream is;
	private MyAdapter adapter;
	private ActivityList activityList;
	/**
	 * Item count the server reports for the current search; updateview compares it with
	 * visiableItemCount to decide whether more pages exist.
	 */
	private int total = 20;
	/**
	 * Page size sent with every activitySearchs call.
	 */
	private int currentnumber = 10;
	/**
	 * The two searchType values sent to the API: zhengzaijingixng (1) is used at start and by
	 * activitingButton, lishihuodong (2) by historyButton.
	 */
	private int lishihuodong = 2;
	private int zhengzaijingixng = 1;
	private int searchType = 1;
	/**
	 * Shared by all rows and overwritten on each getView call; only element 0 is used, right after
	 * the split.
	 */
	private String imagetitles[];
	private String accesstoken = null;
	private boolean userlogin = false;
	private View loadMoreView;
	private Button loadmoreButton;
	private int page = 1;
	/**
	 * Number of rows held in activityList after the last fetch, written by worker threads and read
	 * by updateview and the item click listener.
	 */
	private int visiableItemCount = 0;
	private int userid;
	private int cityid = 0;
	private RelativeLayout topLayout;
	private RelativeLayout relaLayout;
	/**
	 * One flat cache folder; getImage and saveFile name each file after its URL-encoded image URL.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_image";
	/**
	 * Built while the activity is constructed on the main thread, so its messages run on the main
	 * thread, where views may be touched.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Sent by the image download thread; the list must hold the bitmap at index 0 and
				// the target ImageView at index 1.
				case 0:
					List<?> list = (List<?>) msg.obj;
					Bitmap bitmap = (Bitmap) list.get(0);
					ImageView iv = (ImageView) list.get(1);
					iv.setImageBitmap(bitmap);
					break;
				// Sent after every list fetch; updateview runs only when NetLoadFail.doNetLoadFail
				// returns true for the current total.
				case 1:
					NetLoadFail netLoadFail = new NetLoadFail(
							NewHouseActivity.this, total);
					if (netLoadFail.doNetLoadFail())
					{
						updateview();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as the platform requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitvity);
		// findViews runs changeTheme, which sets skinFileName; tab_select below opens its asset
		// from that folder, so this call must come first.
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		// Throws NumberFormatException if the stored userId is not numeric; "0" is used when
		// nothing is stored.
		userid = Integer.parseInt(settings.getString("userId", "0"));
		accesstoken = settings.getString("accesstoken", "");
		tab_select(activitingButton);
		tab_unselect(historyButton);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// page is incremented before loadMoreData starts, because the worker thread reads
				// the field to choose the page to request.
				loadmoreButton.setText("加载中...");
				page++;
				loadMoreData();
			}
		});
		// An empty list with total 0, so getCount returns 0 and later fetches have an object to
		// fill.
		activityList = new ActivityList(null, 0);
		// The footer stays hidden until updateview has counted the first page.
		loadmoreButton.setVisibility(View.GONE);
		// The footer is added while the list still has no adapter; updateview attaches the adapter
		// after the first fetch.
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		adapter = new MyAdapter(this, activityList);
		// A transparent cache colour hint keeps the skinned background from being painted over
		// while scrolling.
		listView.setCacheColorHint(0);
		listView
				.setonRefreshListener(new MyListView.OnRefreshListener()
				{
					public void onRefresh()
					{
						// Resets the field so the next load-more after a refresh asks for page 2.
						page = 1;
						new GetDataTask().execute();
					}
				});
		searchType = zhengzaijingixng;
		page = 1;
		getListViewAdapter(page);
		setListener();
	}

	/**
	 * Same fetch as getListViewAdapter but run directly on the caller's thread with no progress
	 * dialog; GetDataTask calls it from doInBackground. The page parameter shadows the field. When
	 * there is no network nothing is fetched and no message is sent.
	 */
	public void getListViewAdapterRefresh(int page)
	{
		// Re-read on every fetch so a city or login changed on another screen takes effect; the
		// fixed default is used when nothing is saved.
		cityid = getSharedPreferences("selectposition", MODE_PRIVATE).getInt(
				"cityid", 3401);
		SharedPreferences settings = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		userid = Integer.parseInt(settings.getString("userId", "0"));
		accesstoken = settings.getString("accesstoken", "");
		boolean checkNet = CheckNet.checkNet(NewHouseActivity.this);
		try
		{
			if (checkNet)
			{
				ActivityList aa = null;
				if (userlogin)
				{
					aa = newhouseAPI.activitySearchs(searchType, page,
							currentnumber, userid, cityid, accesstoken);
				}
				else
				{
					aa = newhouseAPI.activitySearchs(searchType, page,
							currentnumber, cityid);
				}
                // If activitySearchs returns null, aa.getResult throws, the catch sets total to 0
                // and no message is sent.
                activityList.setResult(aa.getResult());
                activityList.setTotal(aa.getTotal());
				total = aa.getTotal();
				if (aa.getResult() == null)
				{
					visiableItemCount = 0;
				}
				else
				{
					visiableItemCount = aa.getResult().size();
				}
				Log.i("visiableItemCount", visiableItemCount + "");
				Log.i("total", String.valueOf(total));
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}
		catch (Exception e)
		{
			// A failure leaves activityList and visiableItemCount as they were, so the list keeps
			// its old rows.
			Log.i("activigy接口出现异常", "ddd");
			total = 0;
		}
	}

	/**
	 * Runs the refresh off the main thread, then tells MyListView in onPostExecute, on the main
	 * thread, that the refresh has ended, whether or not it succeeded.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				getListViewAdapterRefresh(1);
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
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Every screen started for result from here (detail, city choice, settings) leads back to a
	 * reload of page 1 of the current searchType, whatever the codes are.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		page = 1;
		getListViewAdapter(page);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the rows of its own ActivityList wrapper; updateview replaces that wrapper through
	 * setLIst before each notifyDataSetChanged, so rows change only on the main thread.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private Context _conContext;
		private ActivityList _ActivityList;

		public void setLIst(ActivityList aa)
		{
			_ActivityList = new ActivityList(aa.getResult(),aa.getTotal());
		}

		public MyAdapter(Context context, ActivityList aa)
		{
			_conContext = context;
			_ActivityList = new ActivityList(aa.getResult(),aa.getTotal());
		}

		public int getCount()
		{
			return _ActivityList.getResult() == null ? 0 : _ActivityList.getResult().size();
		}

		/**
		 * Returns the position itself, not the row object.
		 */
		public Object getItem(int arg0)
		{
			return arg0;
		}

		/**
		 * The activity's id, which the item click listener passes to the detail screen.
		 */
		public long getItemId(int arg0)
		{
			return ((ActivityList.Search_Activity) _ActivityList.getResult().get(arg0)).getId();
		}

		/**
		 * Inflates a new row on each call, without reusing convertView, and starts a new image
		 * lookup for it each time.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(_conContext).inflate(
					R.layout.activity_item, null);
			TextView titleTextView = (TextView) view.findViewById(R.id.title);
			titleTextView.setText(((ActivityList.Search_Activity) _ActivityList.getResult().get(position)).getName());
			TextView endtimeTextView = (TextView) view.findViewById(R.id.time);
			endtimeTextView.setText("报名截止："
					+ ((ActivityList.Search_Activity) _ActivityList.getResult().get(position)).getEndtime());
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// pic_sl holds one or more image URLs separated by "|"; an empty string shows the
			// nophoto drawable, otherwise the first URL is loaded.
			if (!((ActivityList.Search_Activity) _ActivityList.getResult().get(position)).getPic_sl().equals(""))
			{
				imagetitles = ((ActivityList.Search_Activity) _ActivityList.getResult().get(position)).getPic_sl().split(
						"\\|");
				try
				{
					getImage(imagetitles[0], imageView);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.i("getImage(imagetitles[0], imageView)", "exception");
				}
			}
			else
			{
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.nophoto));
			}
			return view;
		}
	}

	/**
	 * Fetches the next page on a worker thread with the searchType, cityid and login fields left
	 * by the last full fetch, and appends it to activityList. Example: 20 rows loaded and total
	 * 35; page 3 brings 10 more, visiableItemCount becomes 30 and updateview keeps the footer
	 * shown.
	 */
	public void loadMoreData()
	{
		new Thread()
		{
			public void run()
			{
				ActivityList newactivityList = null;
				try
				{
					Log.i("start", "start");
					if (userlogin)
					{
						newactivityList = newhouseAPI.activitySearchs(
								searchType, page, currentnumber, userid,
								cityid, accesstoken);
					}
					else
					{
						newactivityList = newhouseAPI.activitySearchs(
								searchType, page, currentnumber, cityid);
					}
					Log.i("total", String.valueOf(total));
				}
				catch (Exception e)
				{
					Log.i("开始调用acitiviy接口出现异常", "");
					// After an exception newactivityList stays null, so the branch below runs too
					// and total ends at 0; with 20 rows loaded updateview then sees 20 < 0 false
					// and hides the footer.
					visiableItemCount = 0;
					total = 0;
				}
				if (newactivityList == null || newactivityList.getResult() == null)
				{
					// An empty or missing page makes total equal the rows already held, so
					// updateview hides the footer. Example: 20 rows and no result: total becomes
					// 20, 20 < 20 is false.
					total = visiableItemCount;
				}
				else
				{
					// New rows go after the earlier pages' rows in a new list, so the list the
					// adapter holds is not changed off the main thread.
					LinkedList<ActivityList.Search_Activity> merged = new LinkedList<ActivityList.Search_Activity>(activityList.getResult());
					merged.addAll(newactivityList.getResult());
					activityList.setResult(merged);
				}
				visiableItemCount = activityList.getResult().size();
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Full reload used at start, on tab change and on return from other screens: reads city and
	 * login settings, shows the progress dialog and fetches the page on a worker thread. With no
	 * network no dialog appears and the list is left unchanged.
	 */
	public void getListViewAdapter(final int page)
	{
		cityid = getSharedPreferences("selectposition", MODE_PRIVATE).getInt(
				"cityid", 3401);
		SharedPreferences settings = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		userid = Integer.parseInt(settings.getString("userId", "0"));
		accesstoken = settings.getString("accesstoken", "");
		boolean checkNet = CheckNet.checkNet(NewHouseActivity.this);
		if (checkNet)
		{
			DialogUtil.showDialog(this);
			new Thread()
			{
				public void run()
				{
					try
					{
						Log.i("开始调用网站推荐接口", "start");
						ActivityList aa = null;
						if (userlogin)
						{
							aa = newhouseAPI.activitySearchs(searchType, page,
									currentnumber, userid, cityid, accesstoken);
						}
						else
						{
							aa = newhouseAPI.activitySearchs(searchType, page,
									currentnumber, cityid);
						}
						// The result list replaces earlier pages rather than adding to them.
						activityList.setResult(aa.getResult());
						activityList.setTotal(aa.getTotal());
						total = aa.getTotal();
						if (aa.getResult() == null)
						{
							visiableItemCount = 0;
						}
						else
						{
							visiableItemCount = aa.getResult().size();
						}
						Log.i("visiableItemCount", visiableItemCount + "");
						Log.i("total", String.valueOf(total));
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					catch (Exception e)
					{
						Log.i("activigy接口出现异常", "ddd");
						total = 0;
					}
					finally
					{
						// Closes the dialog on success and on failure.
						DialogUtil.closeDialog();
					}
				}
			}.start();
		}
	}

	/**
	 * Must run on the main thread; the handler calls it after each fetch. Example: total 25 and 20
	 * rows shows "load more"; 25 rows hides the button; 0 rows overrides both and shows a
	 * non-clickable "no data" footer.
	 */
	private void updateview()
	{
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
		adapter.setLIst(activityList);
		// The adapter is attached on the first update only; later updates only notify it.
		if (listView.getAdapter() == null)
		{
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	public void findViews()
	{
		backButton = (Button) this.findViewById(R.id.back);
		listView = (MyListView) this.findViewById(R.id.listViewhuodong);
		selectlikecityButton = (Button) this.findViewById(R.id.yixiangchengshi);
		activitingButton = (Button) this.findViewById(R.id.zhengzaijingxing);
		historyButton = (Button) this.findViewById(R.id.lishihuodong);
		topLayout = (RelativeLayout) this.findViewById(R.id.top);
		relaLayout = (RelativeLayout) this.findViewById(R.id.rela);
		changeTheme();
	}

	/**
	 * skinFileName names an asset folder holding the top bar and tab bar backgrounds; "black" and
	 * "blue" pick matching button and selector resources, and any other name falls back to the
	 * defaults. A missing asset only leaves that layout's background unchanged.
	 */
	private void changeTheme()
	{
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try
		{
			is = this.getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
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
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		}
		else if (skinFileName.equals("blue"))
		{
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		}
		else
		{
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
		try
		{
			is = this.getResources().getAssets().open(
					skinFileName + "/skin_tab_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			relaLayout.setBackgroundDrawable(drawable);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (skinFileName.equals("black"))
		{
			selectlikecityButton.setBackgroundResource(R.anim.change_btn_black_bg);
		}
		else if (skinFileName.equals("blue"))
		{
			selectlikecityButton.setBackgroundResource(R.anim.change_btn_blue_bg);
		}
		else
		{
			selectlikecityButton.setBackgroundResource(R.anim.change_btn_bg);
		}
		if (skinFileName.equals("black"))
		{
			listView.setSelector(this.getResources().getDrawable(
					R.drawable.item_black));
		}
		else if (skinFileName.equals("blue"))
		{
			listView.setSelector(this.getResources().getDrawable(
					R.drawable.item_blue));
		}
		else
		{
			listView.setSelector(this.getResources().getDrawable(
					R.drawable.item));
		}
	}

	public void setListener()
	{
		backButton.setOnClickListener(backClickListener);
		listView.setOnItemClickListener(listviewItemClickListener);
		selectlikecityButton.setOnClickListener(selectlikeClickListener);
		activitingButton.setOnClickListener(activiingClickListener);
		historyButton.setOnClickListener(historyactivityClickListener);
	}
	/**
	 * Both tab listeners swap the tab highlight, set searchType and reload from page 1.
	 */
	public View.OnClickListener activiingClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			tab_select(activitingButton);
			tab_unselect(historyButton);
			searchType = zhengzaijingixng;
			page = 1;
			getListViewAdapter(page);
		}
	};
	public View.OnClickListener historyactivityClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			tab_select(historyButton);
			tab_unselect(activitingButton);
			searchType = lishihuodong;
			page = 1;
			getListViewAdapter(page);
		}
	};
	public View.OnClickListener selectlikeClickListener = new View.OnClickListener()
	{

		// Login state is read again at click time, so a login made elsewhere is honoured without
		// restarting this screen.
		public void onClick(View v)
		{
			SharedPreferences settings = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			if (userlogin)
			{
				Intent intent = new Intent();
				intent.setClass(NewHouseActivity.this,
						ChangeUserGetHouseInfo.class);
				startActivityForResult(intent, 0);
			}
			else
			{
				LocalMeth.login(NewHouseActivity.this);
			}
		}
	};
	public AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3)
		{
			// Ignores clicks while no rows are loaded and clicks at positions beyond
			// visiableItemCount.
			if (visiableItemCount > 0)
			{
				if (arg2 <= visiableItemCount)
				{
					Intent intent = new Intent();
					intent.setClass(NewHouseActivity.this,
							NewHouseActivityDetail.class);
					Bundle bundle = new Bundle();
					// Asks the list's own adapter for the item id, which for MyAdapter rows is the
					// activity's id.
					bundle.putInt("activityId", (int) arg0.getAdapter().getItemId(
							arg2));
					bundle.putInt("searchType", searchType);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		}
	};
	public View.OnClickListener backClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * Highlights a tab with white text and the skin's meun2.png; skinFileName must already be set.
	 * If the asset cannot be read, the last drawable loaded into the shared field is used.
	 */
	public void tab_select(Button button)
	{
		try
		{
			is = this.getResources().getAssets().open(
					skinFileName + "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		button.setTextColor(Color.WHITE);
		button.setBackgroundDrawable(drawable);
	}

	public void tab_unselect(Button button)
	{
		button.setTextColor(Color.BLACK);
		button.setBackgroundColor(Color.TRANSPARENT);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// Opens the settings screen for result, so returning from it reloads the list through
		// onActivityResult.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			Intent intent = new Intent();
			intent.setClass(NewHouseActivity.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are consumed, other keys keep their default handling. Back finishes only on
		// its first press, not on auto-repeat.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	private void getImage(final String img, final ImageView imageView)
	{
		URL imgurl = null;
		try
		{
			imgurl = new URL(img);
		}
		catch (MalformedURLException e1)
		{
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		final String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		// use the cached copy on external storage when present, otherwise download it
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)
				&& mFile.exists())
		{
			Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);
			imageView.setImageBitmap(bmp);
		}
		else
		{
			Log.i("Sd", ALBUM_PATH);
			new Thread()
			{
				public void run()
				{
					Message msg = new Message();
					msg.what = 0;
					Bitmap bmp = null;
					URL imUrl;
					try
					{
						imUrl = new URL(img);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes at a quarter of the width and height, so an 800x600 image
						// arrives as 200x150; this reduced bitmap is what gets cached.
						options.inSampleSize = 4;
						URLConnection conn = imUrl.openConnection();
						InputStream is;
						is = conn.getInputStream();
						bmp = BitmapFactory.decodeStream(is, null, options);
						if (bmp != null && bmp.isRecycled())
							bmp.recycle();
						is.close();
					}
					catch (MalformedURLException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					try
					{
						// The bitmap is posted only after saveFile succeeds; if the download or
						// the save fails, the row keeps the image its layout had.
						if (bmp != null
								&& !fileName
										.equals(""))
						{
							saveFile(
									bmp,
									fileName);
							List<Object> list = new ArrayList<Object>();
							list.add(bmp);
							list.add(imageView);
							msg.obj = list;
							handler.sendMessage(msg);
						}
						Log.i("image save", "succeed");
					}
					catch (IOException e)
					{
						e.printStackTrace();
						Log.i("image save", "fail");
					}
				}
			}.start();
		}
	}

	/**
	 * Creates one folder level under the storage root if missing, then writes the bitmap as JPEG
	 * at quality 80, replacing any earlier file with the same name. Because the saved bitmap is
	 * already reduced, later cache hits decode the small copy without further scaling.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException
	{
		Log.i("saveFile ALBUM_PATH", ALBUM_PATH);
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists())
		{
			dirFile.mkdir();
			if (dirFile.canRead())
			{
				Log.i("sd read", "true");
			}
			else
			{
				Log.i("sd read", "false");
			}
			if (dirFile.canWrite())
			{
				Log.i("sd write", "true");
			}
			else
			{
				Log.i("sd write", "false");
			}
		}
		File myCaptureFile = new File(ALBUM_PATH + "/" + fileName);
		Log.i("myCaptureFile", myCaptureFile.toString());
		if (myCaptureFile.exists())
		{
			Log.i("myCaptureFile", "true");
		}
		else
		{
			Log.i("myCaptureFile", "false");
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}
}
