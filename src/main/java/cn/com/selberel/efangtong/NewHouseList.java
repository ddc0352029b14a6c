/*
 * Shows a paged list of new-house listings fetched from a remote search, with pull-to-refresh, a
 * tap-to-load-more footer, three ranking buttons and a link to a search screen. Criteria live in
 * aList, taken from the launching intent or filled with defaults. With page and searchtype they
 * are sent through newhouseAPI.searchHouse2 on a worker thread or AsyncTask. Results are written
 * into the shared searchHouse and the total and visiableItemCount counters, then message 0 is
 * posted to the handler so the main thread checks for failure and redraws through updateListView.
 * A total of -1 is the failure signal that turns the redraw into a retry dialog.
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

import cn.com.selberel.efangtong.data.BaseDate;
import cn.com.selberel.efangtong.json.SearchHouse;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.MyListView.OnRefreshListener;
import cn.com.selberel.efangtong.view.NetImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class NewHouseList extends Activity {
	private Button backButton;
	private MyListView listView;
	private Button searchButton;
	private TextView searchConditionTextView;

	private MyButtomButton newrankedButton;
	private MyButtomButton lookrankedButton;
	private MyButtomButton guanzhurankedButton;

	private MyAdapter adapter;
	/**
	 * Total matching records reported by the server; -1 marks a failed load, which doNetLoadFail
	 * turns into a retry dialog.
	 */
	private int total = 0;
	/**
	 * Sent with every request right after the page number.
	 */
	private int currentnumber = new BaseDate().getCurrentnumber();
	private int page = 1;

	/**
	 * Number of rows currently held in searchHouse; compared with total to decide whether the
	 * load-more footer is offered.
	 */
	private int visiableItemCount = 0;
	/**
	 * True only when the launching intent carried a "search" list; it switches updateListView
	 * between the result-count banner and the empty-list footer text.
	 */
	private boolean search = false;
	/**
	 * Sort mode sent to the API; the three ranking buttons set it to 1, 3 or 5.
	 */
	private int searchtype = 1;
	/**
	 * Request criteria by position: index 0 a string, indexes 1 to 5 parsed as ints, index 6 the
	 * city id. Every request reads all seven entries, so a shorter or non-numeric list throws
	 * inside the request code.
	 */
	private ArrayList<String> aList;
	private int cityid = 0;

	private Skin skin;
	private String skinFileName;

	private InputStream is;
	private Drawable drawable;
	private RelativeLayout topLayout;
	private RelativeLayout relaLayout;

	/**
	 * Single results holder shared by refresh and load-more; the adapter only sees it through
	 * setList.
	 */
	private SearchHouse searchHouse;
	private HashMap<Integer, Bitmap> arrayList;
	private Button loadmoreButton;
	private View loadMoreView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		arrayList = new HashMap<Integer, Bitmap>();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.newhouse);
		
		findViews();

		// City id read from shared preferences; 3401 is used when none is stored.
		SharedPreferences preferences = getSharedPreferences("selectposition", MODE_PRIVATE);
		cityid = preferences.getInt("cityid", 3401);
		
		Intent it = getIntent();
		aList = new ArrayList<String>();

		relaLayout.setVisibility(android.view.View.GONE);

		// getExtras() returns null when the intent has no extras, so the call throws and the catch
		// falls back to default criteria for the stored city, in plain list mode.
		try {
			aList = it.getExtras().getStringArrayList("search");
			search = true;
		} catch (Exception e) {
			search = false;
			aList.add("");
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + cityid);

			e.printStackTrace();
		}
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadmoreButton.setText("加载中...");
				// page is advanced before the request; loadMoreData rolls it back when the request
				// can't be made or fails.
				page++;
				loadMoreData();
			}
		});
		// The footer starts hidden; updateListView shows it once the server reports more rows than
		// are loaded.
		loadmoreButton.setVisibility(android.view.View.GONE);
		// Added before the list gets its adapter, which first happens in updateListView, since
		// older ListView versions refuse a footer after setAdapter.
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		// Starts empty, with a null list and total 0, so getCount returns 0 until the first load.
		searchHouse = new SearchHouse(null, 0);

		adapter = new MyAdapter(this, searchHouse);
		listView.setCacheColorHint(0);
		// Pull-to-refresh restarts at page 1 and replaces, rather than extends, the loaded rows.
		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				new GetDataTask().execute();
			}
		});
		// First load shows the progress dialog; listeners are attached while the request thread
		// runs.
		getListViewAdapter(1);
		setListener();
	}

	/**
	 * Runs the pull-to-refresh load off the main thread; the rows reach the screen through the
	 * handler message, while onPostExecute only ends the list's refresh state.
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
			// Reached even when the network check failed and nothing was loaded, so the refresh
			// header is always released.
			listView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the given page with the current criteria and replaces searchHouse's rows and total
	 * with it. It runs on a background thread, touches no views and hands the redraw to the
	 * handler. If the network check fails it returns without posting any message.
	 */
	public void getListViewAdapterRefresh(int page) {
		if (CheckNet.checkNet(NewHouseList.this) == true) {
			try {
				SearchHouse ss = newhouseAPI
						.searchHouse2(aList.get(0),
								Integer.parseInt(aList.get(1)),
								Integer.parseInt(aList.get(2)),
								Integer.parseInt(aList.get(3)),
								Integer.parseInt(aList.get(4)),
								Integer.parseInt(aList.get(5)), page,
								currentnumber, Integer.parseInt(aList.get(6)),
								searchtype);
				// The existing searchHouse is updated in place, so later loadMoreData calls add
				// their pages after these results.
				searchHouse.setResult(ss.getResult());
				searchHouse.setTotal(ss.getTotal());
				total = searchHouse.getTotal();
				// A null result list means no rows; a visiableItemCount of 0 lets updateListView
				// show the empty notice in list mode.
				if (searchHouse.getResult() == null) {
					visiableItemCount = 0;

				} else {
					visiableItemCount = searchHouse.getResult().size();
				}

			} catch (Exception e) {
				// Any failure, including a non-numeric criterion in aList, sets total to -1 so the
				// handler shows the retry dialog instead of redrawing.
				e.printStackTrace();
				Log.i("newhouselist", "exception");
				total = -1;
			} finally {
				// Posted in both the success and failure paths, so the main thread reacts once to
				// every request that passed the network check.
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);
			}

		}

	}

	/**
	 * Fetches the page set by the footer click on a new thread and appends its rows after those
	 * already loaded.
	 */
	public void loadMoreData() {
		if (CheckNet.checkNet(NewHouseList.this) == true) {
			new Thread() {

				@Override
				public void run() {

					try {
						SearchHouse newSearchHouse = newhouseAPI.searchHouse2(
								aList.get(0), Integer.parseInt(aList.get(1)),
								Integer.parseInt(aList.get(2)),
								Integer.parseInt(aList.get(3)),
								Integer.parseInt(aList.get(4)),
								Integer.parseInt(aList.get(5)), page,
								currentnumber, Integer.parseInt(aList.get(6)),
								searchtype);

						// A null page adds nothing; the counts below are then recomputed from the
						// existing rows.
						if (newSearchHouse.getResult() == null) {
							total = visiableItemCount;

						} else {
							// Builds a new list of old rows followed by the new page: 10 loaded
							// plus a page of 10 gives 20, so visiableItemCount becomes 20 and the
							// footer stays while total exceeds it.
							LinkedList<SearchHouse.Search_House> merged = new LinkedList<SearchHouse.Search_House>(searchHouse.getResult());
							merged.addAll(newSearchHouse.getResult());
							searchHouse.setResult(merged);
						}

						visiableItemCount = searchHouse.getResult().size();
						total = searchHouse.getTotal();
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					} catch (Exception e) {
						// The page that failed is asked for again on the next tap, and the
						// counts stay those of the rows shown.
						page--;
						handler.sendEmptyMessage(0);
					} finally {
						DialogUtil.closeDialog();
					}

				}

			}.start();

		} else {
			// Without network no request runs, so the increment made by the click is undone and
			// the footer text is restored.
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	/**
	 * Shows the progress dialog, then loads the given page on a worker thread; finally closes the
	 * dialog whether the load succeeds or throws. The parameter hides the page field, which is
	 * left unchanged.
	 */
	public void getListViewAdapter(final int page) {
		if (CheckNet.checkNet(NewHouseList.this) == true) {
			DialogUtil.showDialog(this);
			new Thread() {

				@Override
				public void run() {

					try {
						getListViewAdapterRefresh(page);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						DialogUtil.closeDialog();
					}

				}

			}.start();

		}
	}

	/**
	 * Main-thread redraw after each successful load. With total 25 and 10 rows loaded the footer
	 * is shown; with 25 of 25 it is hidden.
	 */
	private void updateListView() {
		Log.i("total", "" + total);
		if (visiableItemCount < total) {
			loadmoreButton.setVisibility(android.view.View.VISIBLE);
			loadmoreButton.setText("点击加载更多");
			Log.i("load more", "true");
		} else {
			loadmoreButton.setVisibility(android.view.View.GONE);
			Log.i("load more", "false");
		}
		// Rewraps the current rows; the first call attaches the adapter, and later calls only
		// notify it.
		adapter.setList(searchHouse);
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// In list mode an empty result turns the footer into a non-clickable notice; a later
		// non-empty load makes it clickable again.
		if (search == false && visiableItemCount == 0) {
			loadmoreButton.setClickable(false);
			loadmoreButton.setVisibility(android.view.View.VISIBLE);
			loadmoreButton.setText("暂无数据");
		} else {
			if (search == false) {

				loadmoreButton.setClickable(true);
			}
		}
		// In search mode the banner above the list shows the total match count.
		if (search == false) {
			relaLayout.setVisibility(android.view.View.GONE);
		} else {
			relaLayout.setVisibility(android.view.View.VISIBLE);
			searchConditionTextView.setText("共有" + total + "条符合条件的新房");
		}
	}

	/**
	 * Created on the main thread with the Activity, so handleMessage runs there and may touch
	 * views even though the messages come from worker threads.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (doNetLoadFail()) {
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
	 * Returns false and shows a retry dialog when the last load set total to -1, otherwise true so
	 * the caller goes on to redraw. Retry reloads page 1 behind the progress dialog; cancel leaves
	 * the screen.
	 */
	public boolean doNetLoadFail() {
		if (total == -1) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo)
					.setTitle("加载提示")
					.setMessage("加载失败,请重试")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.cancel();
									getListViewAdapter(1);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									goBack();
									arg0.cancel();
								}
							}).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Ends the screen, reporting RESULT_OK with an empty intent.
	 */
	private void goBack() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Binds the views and labels the three ranking buttons, then applies the skin, which needs the
	 * bound views.
	 */
	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listViewloupan);
		searchButton = (Button) findViewById(R.id.search);
		searchConditionTextView = (TextView) findViewById(R.id.searchcondition);
		newrankedButton = (MyButtomButton) findViewById(R.id.loupanpanhang);
		newrankedButton.setTextViewText("最新排行");
		newrankedButton.setImageResource(R.drawable.bottom_icon_31_new10);
		lookrankedButton = (MyButtomButton) findViewById(R.id.chakanpanihang);
		lookrankedButton.setTextViewText("查看排行");
		lookrankedButton.setImageResource(R.drawable.bottom_icon_33_view10);
		guanzhurankedButton = (MyButtomButton) findViewById(R.id.guanzupaihang);
		guanzhurankedButton.setTextViewText("关注排行");

		guanzhurankedButton.setImageResource(R.drawable.bottom_icon_32_fav10);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout = (RelativeLayout) findViewById(R.id.rela);
		changeTheme();
	}

	/**
	 * Takes the header background from the assets folder named by the skin, and picks back button,
	 * search button and list selector drawables for the black, blue or default skin. If the image
	 * can't be opened the header keeps its layout background.
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets()
					.open(skinFileName + "/menulayoutbg.png");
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
		newrankedButton.setOnClickListener(rankedClickListener);
		lookrankedButton.setOnClickListener(lookrankedClickListener);
		guanzhurankedButton.setOnClickListener(guanzhuduClickListener);
	}

	/**
	 * Each ranking button resets to default criteria for the current city, sets its own sort mode
	 * (this one 5) and reloads page 1 behind the progress dialog, replacing the loaded rows.
	 * Without network the mode and criteria still change but nothing loads.
	 */
	private android.view.View.OnClickListener guanzhuduClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			searchtype = 5;
			page = 1;
			aList = new ArrayList<String>();
			aList.add("");
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add(cityid + "");
			if (CheckNet.checkNet(NewHouseList.this) == true) {
				DialogUtil.showDialog(NewHouseList.this);
				new Thread() {

					@Override
					public void run() {

						try {
							getListViewAdapterRefresh(1);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							DialogUtil.closeDialog();
						}

					}

				}.start();

			}

		}
	};

	/**
	 * Same reload as the other ranking buttons, with sort mode 3.
	 */
	private android.view.View.OnClickListener lookrankedClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			page = 1;
			searchtype = 3;
			aList = new ArrayList<String>();
			aList.add("");
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add(cityid + "");
			if (CheckNet.checkNet(NewHouseList.this) == true) {
				DialogUtil.showDialog(NewHouseList.this);
				new Thread() {

					@Override
					public void run() {

						try {
							getListViewAdapterRefresh(1);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							DialogUtil.closeDialog();
						}

					}

				}.start();

			}
		}
	};

	/**
	 * Same reload, with sort mode 1, the mode the screen starts in.
	 */
	public android.view.View.OnClickListener rankedClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			page = 1;
			searchtype = 1;
			aList = new ArrayList<String>();
			aList.add("");
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add("" + 0);
			aList.add(cityid + "");
			if (CheckNet.checkNet(NewHouseList.this) == true) {
				DialogUtil.showDialog(NewHouseList.this);
				new Thread() {

					@Override
					public void run() {

						try {
							getListViewAdapterRefresh(1);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							DialogUtil.closeDialog();
						}

					}

				}.start();

			}
		}
	};

	/**
	 * Opens the search screen and finishes this one rather than keeping it underneath.
	 */
	public android.view.View.OnClickListener searchClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent search = new Intent();
			search.setClass(NewHouseList.this, NewHouseSearch.class);
			startActivity(search);
			finish();
		}
	};

	/**
	 * Opens the detail screen for the tapped row, passing the record id from getItemId; taps are
	 * ignored while no rows are loaded.
	 */
	public OnItemClickListener listviewItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (visiableItemCount > 0 && arg2 <= visiableItemCount) {
				destroyBitMapBitmap(arrayList);
				Intent newhouseDetail = new Intent();
				newhouseDetail.setClass(NewHouseList.this,
						NewHouseDetail.class);
				Bundle b = new Bundle();

				b.putInt("newhouseId", (int) arg0.getAdapter().getItemId(arg2)); // 利用Bundle绑定要传递的参数;
				newhouseDetail.putExtras(b);
				startActivityForResult(newhouseDetail, 0);
			}
		}

	};

	public OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			destroyBitMapBitmap(arrayList);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}

	};

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView titleTextView;
		public TextView priceTextView;
		public TextView addressTextView;
		public NetImageView imageView;
		public TextView closeTextView;
	}

	// 获取listview的资源
	public class MyAdapter extends BaseAdapter {
		private Context _conContext;
		private SearchHouse _sHouse;

		private void setList(SearchHouse s) {
			_sHouse = new SearchHouse(s.getResult(), s.getTotal());
		}

		public MyAdapter(Context context, SearchHouse s) {
			_conContext = context;
			_sHouse = new SearchHouse(s.getResult(), s.getTotal());
		}

		public int getCount() {
			// A null result list counts as zero rows.
			return _sHouse.getResult() == null ? 0 : _sHouse.getResult().size();
		}

		public Object getItem(int arg0) {
			return _sHouse.getResult().get(arg0);
		}

		public long getItemId(int arg0) {
			return ((SearchHouse.Search_House) _sHouse.getResult().get(arg0)).getId();
		}

		/**
		 * Reuses the recycled row when given one and fills the title as the category in brackets
		 * followed by the name, then price, address, sale state and the first image.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();

				view = factory.inflate(R.layout.messagesetting_item, null);
				viewHolder.titleTextView = (TextView) view
						.findViewById(R.id.title);
				viewHolder.priceTextView = (TextView) view
						.findViewById(R.id.price);
				viewHolder.addressTextView = (TextView) view
						.findViewById(R.id.address);
				viewHolder.closeTextView = (TextView) view
						.findViewById(R.id.close);
				viewHolder.imageView = (NetImageView) view
						.findViewById(R.id.image);
				view.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) view.getTag();
			}
			SearchHouse.Search_House shHouse = (SearchHouse.Search_House) adapter
					.getItem(position);

			viewHolder.titleTextView.setText("[" + shHouse.getCatname() + "]"
					+ shHouse.getName());

			Log.i("价格", String.valueOf(shHouse.getPrice()));
			// A price of "0" and the placeholder text itself both show the same placeholder label;
			// any other value is shown with its unit suffix.
			if (shHouse.getPrice().equals("0")) {
				viewHolder.priceTextView.setText("均价：一房一价");
			} else {
				if (shHouse.getPrice().equals("一房一价")) {
					viewHolder.priceTextView.setText("均价：一房一价");
				} else

				{

					viewHolder.priceTextView.setText("均价: "
							+ shHouse.getPrice() + "元/平方米");
				}

			}
			viewHolder.addressTextView.setText("地址 :" + shHouse.getAddress());
			TextView typeTextView = (TextView) view.findViewById(R.id.type);
			// States 0 to 3 each have their own label; any other value gets the fallback label.
			switch (shHouse.getState()) {
			case 0:
				typeTextView.setText("即将开盘");
				break;
			case 1:
				typeTextView.setText("在售");
				break;
			case 2:
				typeTextView.setText("尾盘");
				break;
			case 3:
				typeTextView.setText("售罄");
				break;

			default:
				typeTextView.setText("未知");
				break;
			}

			// pic_sl may hold several image URLs joined by '|'; only the first is loaded.
			String[] image = shHouse.getPic_sl().split("\\|");
			viewHolder.imageView.setImgUrl(image[0]);

			// The close label from the shared row layout is hidden in this list.
			viewHolder.closeTextView.setVisibility(android.view.View.GONE);
			return view;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		destroyBitMapBitmap(arrayList);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			goBack();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			goBack();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	private void destroyBitMapBitmap(HashMap<Integer, Bitmap> arraylist) {
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i) != null) {
				if (!arrayList.get(i).isRecycled()) {
					arrayList.get(i).isRecycled();
				}
			}
		}
	}
}
