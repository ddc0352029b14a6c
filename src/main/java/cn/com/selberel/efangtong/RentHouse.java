/*
 * Lists rental houses that match the search values in the "search" extra, ten per page, with
 * pull-to-refresh and a footer button that loads the next page. Fetches run on worker threads or
 * an AsyncTask and write into the shared searchRent, total and visiableItemCount fields, then post
 * message 1. The handler checks the result through NetLoadFail and calls updateview, which
 * re-wraps the data in the adapter and sets the footer state. A row tap opens RentHouseDetail with
 * the house id, and the search button opens RentHouseSearch.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.json.SearchRent;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.MyListView.OnRefreshListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class RentHouse extends Activity {
	/**
	 * Search values kept as strings: index 0 is sent as text and indexes 1 to 8 go through
	 * Integer.parseInt, so a non-numeric entry makes the fetch throw.
	 */
	private ArrayList<String> arrayList;
	private MyAdapter adapter;
	/**
	 * Shared result: replaced by page-1 loads and extended by load-more, both on background
	 * threads, then handed to the adapter in updateview.
	 */
	private SearchRent searchRent;
	/**
	 * Set to -1 when the first load throws (no message follows), to 0 on other failures, and to
	 * the shown count when a later page comes back empty.
	 */
	private int total = 0; // 房源总数
	private int currentnumber = 10; // 每次显示数据
	/**
	 * Only the load-more click raises it; onCreate and refresh reset it to 1, and loadMoreData
	 * lowers it again when the network check fails.
	 */
	private int page = 1; // 页码
	private int visiableItemCount = 0; // 当前可见item数量
	private int cityid = 0;
	private MyListView listView;
	private Button backButton;
	private RelativeLayout topLayout;
	private InputStream is;
	private Drawable drawable;
	private Button searchButton;
	private String skinFileName;
	private Skin skin;
	private Button loadmoreButton;
	private View loadMoreView;

	/**
	 * Only what 1 is handled; other codes, such as the 0 posted from getView, only reach the base
	 * handler.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				NetLoadFail netLoadFail = new NetLoadFail(RentHouse.this, total);
				if (netLoadFail.doNetLoadFail()) {
					updateview();
				}
				break;
			}// switch end
			super.handleMessage(msg);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.renthouse);
		findViews();
		SharedPreferences cityIDRestore = getSharedPreferences("selectposition",
				Context.MODE_PRIVATE);
		cityid = cityIDRestore.getInt("cityid", 3401);
		Intent intent = getIntent();
		arrayList = new ArrayList<String>();
		// Without a search extra, the values become one empty text followed by nine "0" entries,
		// giving indexes 0 to 9.
		try {
			arrayList = intent.getExtras().getStringArrayList("search");
		} catch (Exception e) {
			arrayList.add("");
			for (int i = 0; i < 9; i++) {
				arrayList.add("0");
			}
		}
		// The footer is added before setAdapter so the ListView wraps the adapter with it; it
		// stays hidden until updateview decides its state.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadmoreButton.setText("加载中...");
				page++;
				loadMoreData();
			}
		});
		loadmoreButton.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);

		searchRent = new SearchRent(null, 0);
		adapter = new MyAdapter(this, searchRent);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setonRefreshListener(new OnRefreshListener() {

			// Pull-to-refresh reloads page 1 through GetDataTask; a later load-more click then
			// asks for page 2.
			public void onRefresh() {
				page = 1;
				new GetDataTask().execute();
			} // onRefresh

		});
		page = 1;
		getListViewAdapter(page);
		setListener();
	}// onCreate

	/**
	 * Runs the page-1 request off the main thread and closes the refresh header afterwards,
	 * whether the request succeeded or not.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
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

	}// AsyncTask

	/**
	 * Runs on the AsyncTask thread and replaces the shown results with the requested page. On
	 * failure, total becomes 0 and no message is posted, so the footer keeps its earlier state.
	 */
	public void getListViewAdapterRefresh(int page) {
		try {
			Log.i("searchRentHouse", "start");
			// Argument order is search indexes 0, 2, 4, 5, a fixed 0, then 1, 3, 6, 7, 8, followed
			// by page, page size and city id; each fetch here uses this order.
			SearchRent newsearchRent = newhouseAPI.searchRentHouses(arrayList.get(0),
					Integer.parseInt(arrayList.get(2)), Integer
							.parseInt(arrayList.get(4)), Integer
							.parseInt(arrayList.get(5)), 0, Integer
							.parseInt(arrayList.get(1)), Integer
							.parseInt(arrayList.get(3)), Integer
							.parseInt(arrayList.get(6)), Integer
							.parseInt(arrayList.get(7)), Integer
							.parseInt(arrayList.get(8)), page, currentnumber,
					cityid);
			searchRent.setResult(newsearchRent.getResult());
			searchRent.setTotal(newsearchRent.getTotal());
			total = searchRent.getTotal();
			if (searchRent.getResult() == null) {
				visiableItemCount = 0;
			} else {
				visiableItemCount = searchRent.getResult().size();
			}
			Log.i("visiableItemCount", visiableItemCount + "");
			Log.i("total", String.valueOf(total));
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		} catch (Exception e) {
			Log.i("searchRentHouse", "ddd");
			total = 0;
		}
	}

	/**
	 * Appends the next page to the shown rows. Example: with 10 shown of total 25, page 2 brings
	 * the count to 20, page 3 to 25, and updateview then hides the button.
	 */
	public void loadMoreData() {
		if (CheckNet.checkNet(this)) {
			new Thread() {

				@Override
				public void run() {
					SearchRent newsearchRent = null;
					try {
						Log.i("start", "start");
						newsearchRent = newhouseAPI.searchRentHouses(arrayList
								.get(0), Integer
								.parseInt((String) arrayList.get(2)), Integer
								.parseInt((String) arrayList.get(4)), Integer
								.parseInt((String) arrayList.get(5)), 0,
								Integer.parseInt((String) arrayList.get(1)),
								Integer.parseInt((String) arrayList.get(3)),
								Integer.parseInt((String) arrayList.get(6)),
								Integer.parseInt((String) arrayList.get(7)),
								Integer.parseInt((String) arrayList.get(8)),
								page, currentnumber, cityid);
						total = newsearchRent.getTotal();
						Log.i("total", String.valueOf(total));
					} catch (Exception e) {
						Log.i("exception", "exception");
						visiableItemCount = 0;
						total = 0;
					}
					// An empty or failed reply sets total to the count already shown, so
					// updateview hides the button instead of offering more.
					if (newsearchRent == null || newsearchRent.getResult() == null) {
						total = visiableItemCount;
					} else {
						LinkedList<SearchRent.Search_Rent> merged = new LinkedList<SearchRent.Search_Rent>(searchRent.getResult());
						merged.addAll(newsearchRent.getResult());
						searchRent.setResult(merged);
					}

					visiableItemCount = searchRent.getResult().size();
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}

			}.start();
		} else {
			page--;
			loadmoreButton.setText("点击加载更多");
		}// if(CheckNet.checkNet(this))
	}// loadMoreData

	/**
	 * First load: shows the progress dialog, fetches on a worker thread, and closes the dialog in
	 * finally even when the request throws. Without a network nothing starts.
	 */
	public void getListViewAdapter(int page) {
		if (CheckNet.checkNet(this)) {
			DialogUtil.showDialog(this);
			new Thread() {
				@Override
				public void run() {
					try {
						Log.i("searchRentHouse", "start");
						SearchRent newsearchRent = newhouseAPI
								.searchRentHouses(arrayList.get(0), Integer
										.parseInt((String) arrayList.get(2)),
										Integer.parseInt((String) arrayList
												.get(4)), Integer
												.parseInt((String) arrayList
														.get(5)), 0, Integer
												.parseInt((String) arrayList
														.get(1)), Integer
												.parseInt((String) arrayList
														.get(3)), Integer
												.parseInt((String) arrayList
														.get(6)), Integer
												.parseInt((String) arrayList
														.get(7)), Integer
												.parseInt((String) arrayList
														.get(8)), page,
										currentnumber, cityid);
						searchRent.setResult(newsearchRent.getResult());
						searchRent.setTotal(newsearchRent.getTotal());
						total = searchRent.getTotal();
						if (searchRent.getResult() == null) {
							visiableItemCount = 0;
						} else {
							visiableItemCount = searchRent.getResult().size();
						}
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						Log.i("searchRentHouse", "ddd");
						e.printStackTrace();
						total = -1;
					} finally {
						DialogUtil.closeDialog();
					}
				}
			}.start();
		}
	}

	/**
	 * Reads only its own SearchRent wrapper, which changes only when updateview calls setList on
	 * the main thread, while background threads update the activity's searchRent.
	 */
	public class MyAdapter extends BaseAdapter {
		private SearchRent _rHouse;
		private Context _conContext;

		private void setList(SearchRent rHouse) {
			_rHouse = new SearchRent(rHouse.getResult(), rHouse.getTotal());
		}

		public MyAdapter(Context context, SearchRent rHouse) {
			_conContext = context;
			_rHouse = new SearchRent(rHouse.getResult(), rHouse.getTotal());

		}

		public int getCount() {
			return _rHouse.getResult() == null ? 0 : _rHouse.getResult()
					.size();
		}

		public Object getItem(int position) {
			return _rHouse.getResult().get(position);
		}

		/**
		 * The row id is the house id, which the item click passes to RentHouseDetail.
		 */
		public long getItemId(int position) {
			return _rHouse.getResult().get(position).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);
			if (convertView == null) {
				convertView = factory.inflate(R.layout.secondhouse_item, null);
			}
			try {
				TextView info = (TextView) convertView.findViewById(R.id.info);
				TextView title = (TextView) convertView
						.findViewById(R.id.title);
				title.setText("["
						+ _rHouse.getResult().get(position).getSource() + "]"
						+ _rHouse.getResult().get(position).getName());
				// A null or empty price shows nothing, "0" shows the negotiable label, and any
				// other value gets the per-month unit; for example, "1500" becomes "1500元/月".
				String price = "";
				if (_rHouse.getResult().get(position).getPrice() != null) {
					if (_rHouse.getResult().get(position).getPrice().equals("")) {
						price = "";
					} else if (_rHouse.getResult().get(position).getPrice()
							.equals("0")) {
						price = "面议";
					} else {
						price = _rHouse.getResult().get(position).getPrice()
								+ "元/月";
					}
				}
				info
						.setText(_rHouse.getResult().get(position).getUnit()
								+ " "
								+ _rHouse.getResult().get(position).getSize()
								+ "平方米" + "    " + price);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				time.setText(_rHouse.getResult().get(position).getUpdate_at());
			} catch (Exception e) {
				Log.i("searchRentHouse", "Exception");
				// A row that fails to bind sets total to the shown count and posts message 0.
				total = visiableItemCount;
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}

			return convertView;
		}
	}// Myadapter end

	/**
	 * Example: 10 shown of total 25 gives a clickable load-more button, and 25 of 25 hides it; 0
	 * shown overrides both with a non-clickable no-data label.
	 */
	private void updateview() {
		if (visiableItemCount < total) {
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
			Log.i("load more", "true");
		} else {
			loadmoreButton.setVisibility(View.GONE);
			Log.i("load more", "false");
		}
		if (visiableItemCount == 0) {
			loadmoreButton.setClickable(false);
			loadmoreButton.setVisibility(View.VISIBLE);
			loadmoreButton.setText("暂无数据");
		} else {
			loadmoreButton.setClickable(true);
		}
		// setList re-wraps the current searchRent before notifying, so the adapter sees the list
		// merged by loadMoreData.
		adapter.setList(searchRent);
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}// updateview end

	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listviewrenthouse);
		searchButton = (Button) findViewById(R.id.search);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		changeTheme();
	}

	/**
	 * The skin name is both an assets folder for the top background and the key for the button and
	 * selector drawables. "black" and "blue" have their own set, and any other name uses the
	 * defaults. A missing background file only prints the error.
	 */
	private void changeTheme() {
		skin = new Skin(RentHouse.this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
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

		if (skinFileName.equals("black")) {
			searchButton.setBackgroundResource(R.anim.change_btn_black_bg);
		} else if (skinFileName.equals("blue")) {
			searchButton.setBackgroundResource(R.anim.change_btn_blue_bg);
		} else {
			searchButton.setBackgroundResource(R.anim.change_btn_bg);
		}
		if (skinFileName.equals("black")) {
			listView.setSelector(getResources().getDrawable(R.drawable.item_black));
		} else if (skinFileName.equals("blue")) {
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		} else {
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}

	public void setListener() {
		backButton.setOnClickListener(backClickListener);
		listView.setOnItemClickListener(listviewItemClickListener);
		searchButton.setOnClickListener(searchClickListener);
	}

	/**
	 * This activity finishes, so back from the search screen does not return to this list.
	 */
	public OnClickListener searchClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(RentHouse.this, RentHouseSearch.class);
			startActivity(intent);
			finish();
		}
	};

	public OnItemClickListener listviewItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps count only while rows exist and the position is at most visiableItemCount; the
			// id is read through the list's own adapter, which also covers the footer view.
			if (visiableItemCount > 0 && position <= visiableItemCount) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				int houseid = (int) parent.getAdapter().getItemId(position);
				bundle.putInt("renthouseId", houseid);
				intent.putExtras(bundle);
				intent.setClass(RentHouse.this, RentHouseDetail.class);
				startActivityForResult(intent, 0);
			}
		}

	};

	public OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}

	};// backClickListener

	/**
	 * Back finishes only on its first event, not on key repeats, returning RESULT_OK like the back
	 * button; menu opens Setting for a result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();

		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}// end
