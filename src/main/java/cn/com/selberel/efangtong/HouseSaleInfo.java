/*
 * Shows a paged list of new-house sale entries fetched through newhouseAPI, either as a searchable
 * list or, when the "type" extra is 1, as a followed list without search. Each fetch runs off the
 * UI thread (a plain Thread, or GetDataTask for pull-to-refresh) and writes into the shared
 * saleInfo, visiableItemCount and total fields. It then posts message 0 to the handler, which on
 * the UI thread runs NetLoadFail and, when that returns true, calls updateview to rebind the
 * adapter and set the footer button. Search and refresh restart at page 1, while the footer button
 * advances page and appends the next page to the rows already held. User preferences are read
 * again before each request.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.json.SaleInfo;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * 新房销售信息列表页面
 */
public class HouseSaleInfo extends Activity
{
	private String accesstoken = null;
	private MyAdapter adapter;
	private Button backButton;
	private InputStream is;
	private MyListView listView;
	private View loadMoreView;
	private Button loadmoreButton;
	private RelativeLayout topLayout;
	private Skin skin;
	private String skinFileName;
	private Drawable drawable;
	/**
	 * Shared by the worker threads and the UI thread: workers replace its row list and total, and
	 * updateview hands it to the adapter.
	 */
	private SaleInfo saleInfo;
	private boolean userlogin = false;
	private Button search;
	private EditText searchkey;
	/**
	 * One-based page number, raised by the footer button, reset to 1 by search and refresh, and
	 * lowered again when load-more finds no network.
	 */
	private int page = 1;
	/**
	 * Row count reported by the server; -1 after a failed refresh. It is compared with
	 * visiableItemCount to decide whether load-more is offered.
	 */
	private int total = 0;
	/**
	 * Number of rows currently held in saleInfo.
	 */
	private int visiableItemCount = 0;
	private TextView titTextView;
	private int cityid = 0;
	private boolean clear = false;
	/**
	 * 1 selects the followed list, which sends the stored user id; any other value sends user id
	 * "0".
	 */
	private int type = 0;
	private String userId;
	/**
	 * Built on the main thread as a field of the Activity, so handleMessage runs on the UI thread;
	 * workers only post what 0.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					NetLoadFail netLoadFail = new NetLoadFail(
							HouseSaleInfo.this, total);
					// The list is redrawn only when doNetLoadFail returns true for the current
					// total.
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
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示程序的标题栏
		setContentView(R.layout.housesaleinfo);
		findViews();
		// 3401 is the fallback city when none has been stored.
		cityid = getSharedPreferences("selectposition", MODE_PRIVATE)
				.getInt("cityid", 3401);
		SharedPreferences settings = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		Intent intent = this.getIntent();
		try
		{
			// getExtras() returns null when the activity is started without extras; the resulting
			// exception is caught and type falls back to 0.
			type = intent.getExtras().getInt("type");
		}
		catch (Exception e)
		{
			type = 0;
		}
		if (type == 1)
		{
			searchkey.setVisibility(View.GONE);
			search.setVisibility(View.GONE);
			titTextView.setText("销售关注");
		}
		else
		{
			searchkey.setVisibility(View.VISIBLE);
			search.setVisibility(View.VISIBLE);
			titTextView.setText("销售信息");
			userId = "0";
		}
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The page is advanced before the fetch; loadMoreData steps it back if there is no
				// network.
				page = page + 1;
				loadmoreButton.setText("加载中...");
				loadMoreData();
			}
		});
		// Starts with no rows and total 0, so the adapter counts 0 rows until the first fetch
		// fills it.
		saleInfo = new SaleInfo(null, 0);
		loadmoreButton.setVisibility(View.GONE);
		// The footer is added while no adapter is set yet; updateview attaches the adapter later.
		listView.addFooterView(loadMoreView); // 设置列表底部视图
		listView.setFooterDividersEnabled(false);
		adapter = new MyAdapter(HouseSaleInfo.this, saleInfo);
		listView.setCacheColorHint(0);
		listView.setonRefreshListener(new MyListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				// Resetting page here means the next load-more asks for page 2 again.
				page = 1;
				new GetDataTask().execute();
			}
		});
		page = 1;
		getListViewAdapter(page);
		setListener();
	}

	/**
	 * Shows the progress dialog on the calling thread, then fetches on a new thread; the finally
	 * block closes the dialog even when the fetch throws.
	 */
	public void getListViewAdapter(final int page)
	{
		cityid = getSharedPreferences("selectposition", MODE_PRIVATE)
				.getInt("cityid", 3401);
		SharedPreferences settings = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		// The id was just read again from preferences, so the sale-info mode must clear it again.
		if (type == 0)
			userId = "0";
		DialogUtil.showDialog(HouseSaleInfo.this);
		new Thread()
		{
			public void run()
			{
				try
				{
					getListViewAdapterRefresh(page);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					DialogUtil.closeDialog();
				}
			}
		}.start();
	}

	/**
	 * Runs on a worker thread. Without network nothing is posted, so the list and button stay as
	 * they were. The fetched rows replace those held rather than being appended.
	 */
	public void getListViewAdapterRefresh(int page)
	{
		if (CheckNet.checkNet(this))
		{
			try
			{
				SharedPreferences settings = getSharedPreferences("userinfo",
						MODE_PRIVATE);
				userlogin = settings.getBoolean("userstate", false);
				accesstoken = settings.getString("accesstoken", null);
				userId = settings.getString("userId", "0");
				if (type == 0)
					userId = "0";
				// Integer.parseInt throws on a non-numeric stored id, which lands in the catch
				// below.
				SaleInfo aa = newhouseAPI.searchNewHouseSaleInfo(page,
						accesstoken, cityid,
						searchkey.getText().toString().trim(),
						Integer.parseInt(userId));
				saleInfo.setResult(aa.getResult());
				saleInfo.setTotal(aa.getTotal());
				// A null row list counts as zero rows; e.g. 10 rows with a total of 35 later shows
				// the load-more button.
				visiableItemCount = saleInfo.getResult() == null ? 0 : saleInfo.getResult().size();
				total = saleInfo.getTotal();
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A failed fetch is told as one, so the rows shown do not pass for its result.
				total = -1;
				handler.sendEmptyMessage(0);
			}
		}
	}

	public void loadMoreData()
	{
		// 检查是否有网络
		if (CheckNet.checkNet(this))
		{
			new Thread()
			{
				public void run()
				{
					SharedPreferences settings = getSharedPreferences(
							"userinfo", MODE_PRIVATE);
					userlogin = settings.getBoolean("userstate", false);
					accesstoken = settings.getString("accesstoken", null);
					userId = settings.getString("userId", "0");
					if (type == 0)
						userId = "0";
					try
					{
						SaleInfo newsaleInfo = newhouseAPI
								.searchNewHouseSaleInfo(page, accesstoken,
										cityid, searchkey.getText()
												.toString().trim(),
										Integer.parseInt(userId));
						// A null page means there are no more rows, so total is cut to the rows
						// shown and updateview hides load-more.
						if (newsaleInfo.getResult() == null)
						{
							total = visiableItemCount;
						}
						else
						{
							// Old rows come first, then the new page; e.g. 10 held plus 10 fetched
							// gives 20.
							LinkedList<SaleInfo.Sale> merged = new LinkedList<SaleInfo.Sale>(saleInfo.getResult());
							merged.addAll(newsaleInfo.getResult());
							saleInfo.setResult(merged);
						}
						// If no rows were held and the page was null, size() throws here and the
						// catch below handles it.
						visiableItemCount = saleInfo.getResult().size();
					}
					catch (Exception e)
					{
						Log.i("Exception", "");
						// Any failure, including an empty current list, zeroes both counts, so
						// updateview shows the no-data label.
						visiableItemCount = 0;
						total = 0;
					}
					handler.sendEmptyMessage(0);
				}
			}.start();
		} else {
			// Offline: the page rolls back so the next tap asks for the same page, and no message
			// is posted.
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	private void findViews()
	{
		backButton = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listViewsaleinfo);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		searchkey = (EditText) findViewById(R.id.searchkey);
		search = (Button) findViewById(R.id.btnsearch);
		titTextView = (TextView) findViewById(R.id.textView1);
		// Must stay after the lookups because changeTheme styles topLayout, backButton and
		// listView.
		changeTheme();
	}

	private void updateview()
	{
		// E.g. 20 rows of 35 shows the button; 35 of 35 hides it. A total of -1 after a failure
		// also hides it.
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
		// Zero rows overrides the check above: the button is shown but not clickable, as a no-data
		// label.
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
		// The adapter is set on the list only the first time; later calls just notify it of the
		// new rows.
		adapter.setList(saleInfo);
		if (listView.getAdapter() == null)
		{
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	private void changeTheme()
	{
		// The skin name picks the assets folder for the header image and which back-button and
		// selector drawables are used.
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		// 头部背景
		try
		{
			is = getResources().getAssets().open(
					skinFileName + "/" + "menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		}
		catch (IOException e)
		{
			// A missing header image leaves the layout's own background in place.
			e.printStackTrace();
		}
		// 返回按钮背景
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
		if (skinFileName.equals("black"))
		{
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		}
		else if (skinFileName.equals("blue"))
		{
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		}
		else
		{
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}

	private void setListener()
	{
		// 返回按钮
		backButton.setOnClickListener(backClickListener);
		listView.setOnItemClickListener(listviewItemClickListener);
		searchkey.setOnTouchListener(searchkeyListener);
		search.setOnClickListener(searchClickListener);
	}

	private View.OnTouchListener searchkeyListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning false below lets the EditText still receive the touch itself.
			searchkey.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchkey, 0);
			return false;
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			HouseSaleInfo.this.hiddleKeyboard();
			// A new search always starts again from page 1 with the current text.
			page = 1;
			getListViewAdapter(page);
		}
	};

	private void hiddleKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchkey.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A held back key (repeat count above 0) does not finish the activity again but is still
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			this.finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener()
	{

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// The list's own adapter is asked for the item, so any header or footer wrapping maps
			// the position.
			SaleInfo.Sale selectsale = (SaleInfo.Sale) ((Adapter) parent
					.getAdapter()).getItem(position);
			Intent intent = new Intent();
			intent.setClass(HouseSaleInfo.this, NewHouseSaleInfo.class);
			Bundle bundle = new Bundle();
			bundle.putInt("houseId", selectsale.getHid());
			bundle.putString("housename", selectsale.getHousename());
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};

	public View.OnClickListener backClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			HouseSaleInfo.this.finish();
		}
	};

	/**
	 * Holds its own SaleInfo built from the one passed in; updateview replaces it through setList
	 * before notifying the list.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private Context _conContext;
		private SaleInfo _sSaleInfo;

		public void setList(SaleInfo ss)
		{
			_sSaleInfo = new SaleInfo(ss.getResult(), ss.getTotal());
		}

		// 适配器的构造函数，传进上下文和数据来构造
		public MyAdapter(Context context, SaleInfo ss)
		{
			this._conContext = context;
			_sSaleInfo = new SaleInfo(ss.getResult(), ss.getTotal());
		}

		// 返回列表项的个数
		public int getCount()
		{
			// A null row list counts as an empty list.
			return _sSaleInfo.getResult() == null ? 0 : _sSaleInfo.getResult()
					.size();
		}

		public Object getItem(int arg0)
		{
			return _sSaleInfo.getResult().get(arg0);
		}

		public long getItemId(int arg0)
		{
			return ((SaleInfo.Sale) _sSaleInfo.getResult().get(arg0)).getHid();
		}

		// getView()只能通过适配器传进来的信息，根据模板来构造新的的view，最后返回这个新的视图
		// 参数position表示列表当前选项的索引
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(_conContext).inflate(
					R.layout.housesaleinfo_item, null);
			try
			{
				// view中的构造过程中这个list_item的布局被拿了过来，
				// 使用一个findViewById就能找到里面的指定控件，并且设置指定的值
				TextView titleTextView = (TextView) view
						.findViewById(R.id.title);
				titleTextView.setText("["
						+ ((SaleInfo.Sale) _sSaleInfo.getResult().get(position)).getCatname()
						+ "]"
						+ ((SaleInfo.Sale) _sSaleInfo.getResult().get(position)).getHousename());
				// Tapping the title opens NewHouseDetail, while tapping elsewhere in the row goes
				// through the item listener to NewHouseSaleInfo.
				titleTextView.setOnClickListener(new View.OnClickListener()
				{

					public void onClick(View v)
					{
						Intent intent = new Intent();
						intent.setClass(HouseSaleInfo.this,
								NewHouseDetail.class);
						Bundle bundle = new Bundle();
						bundle.putInt("newhouseId", ((SaleInfo.Sale) _sSaleInfo.getResult()
								.get(position)).getHid());
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
					}
				});
				TextView whoTextView = (TextView) view.findViewById(R.id.info);
				whoTextView.setText(((SaleInfo.Sale) _sSaleInfo.getResult().get(position))
						.getSaletext());
				TextView timeTextView = (TextView) view.findViewById(R.id.time);
				timeTextView.setText(((SaleInfo.Sale) _sSaleInfo.getResult().get(position))
						.getUpdate_at());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Once total is cut to the rows shown, a row that fails again posts nothing,
				// or each redraw would post once more.
				if (total != _sSaleInfo.getResult().size())
				{
					// E.g. with 20 rows and a total of 35, a failing row cuts total to 20, and the
					// posted redraw hides load-more.
					total = _sSaleInfo.getResult().size();
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
			return view;
		}
	}

	/**
	 * Pull-to-refresh: fetches page 1 in the background without the progress dialog and without
	 * reading the city again. The list itself is updated through the handler message, and
	 * onPostExecute only ends the refresh state on the UI thread.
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

		protected void onPostExecute(Void result)
		{
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
}
