/*
 * Shows a list screen whose mode, read from the launching Intent, decides what it shows: the
 * friends passed in, the user's followed houses, bought houses, or users linked to a house. It
 * also offers a keyword search and paged loading. onCreate checks the login flag in the "userinfo"
 * preferences. On the logged-in path, getData reads the extras and builds the load-more footer,
 * setListener wires the buttons, and findData starts the first load. Loaders run newhouseAPI calls
 * on plain threads and write the results into the shared friends or searchHouse holders along with
 * total and visiableItemCount. They then post message 1 or 2 to handler, which updates the views
 * on the main thread through MyAdapter or MyAdapter1. The footer button raises page, and
 * frindDataMore appends the next page for the current mode.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.SearchHouse;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loaded data lives in activity fields that background threads write and handler reads. A Message
 * carries only which list to show (what 1 or 2), not the data, so every loader must set total and
 * visiableItemCount before sending.
 */
public class FriendsSearch extends Activity {
	private ListView listView;
	private MyAdapter adapter;
	private MyAdapter1 adapter1;
	private Button searchButton, backButton, searchtypeButton,loadmoreButton;
	private cn.com.selberel.efangtong.json.FriendsSearch friends;
	private SearchHouse searchHouse;
	private EditText keywordEditText;
	private TextView  searchnumberTextView,titleTextView;
	/**
	 * total is the item count the server reports for the current query, and currentnumber is the
	 * page size sent with every request. The load-more button stays visible while
	 * visiableItemCount, the number of items already merged, is below total.
	 */
	private int total = 0, currentnumber = 10;
	private String keyString = "";
	/**
	 * 1-based page number. The footer button raises it before a load, a failed append lowers it
	 * again, and a new search or mode change resets it to 1.
	 */
	private int page = 1;
	private MyAdapter4 adapter4;
	private View loadMoreView;
	List<Map<String, Object>> list;
	private int visiableItemCount = 0;
	private String accesstoken = null, userId;
	private boolean userlogin = false;
	private String house = "";
	/**
	 * Mode 0 lists friends, 1 and 2 list followed and bought houses, and 3 and 4 are the search
	 * forms of 1 and 2. A search moves mode 1 to 3 and mode 2 to 4.
	 */
	private int searchtype;
	private RelativeLayout topLayout;
	private Skin skin;
	private String skinFileName;
	private InputStream is;
	private Drawable drawable;
	/**
	 * Parallel lists from the Intent: index i of friendListid, friendListname and friendListRemark
	 * describes the same friend, and MyAdapter4 relies on this.
	 */
	private ArrayList<String> friendListid = new ArrayList<String>();
	private ArrayList<String> friendListname = new ArrayList<String>();
	private ArrayList<String> friendListRemark = new ArrayList<String>();
	private RelativeLayout searchLayout;
	/**
	 * House id sent with every friendSearch call. getData takes it from the houseid extra, a tap
	 * on a house row sets it, and handler resets it to 0 after a message 2.
	 */
	private int id = 0;

	/**
	 * When the stored login flag is false, only the login dialog is shown, so the holders,
	 * adapters, footer and listeners are built only on the logged-in path. getData must run before
	 * findData because it sets searchtype and creates the footer button that findData uses.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friendssearch);
		findViews();
		SharedPreferences state = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = state.getBoolean("userstate", false);
		accesstoken = state.getString("accesstoken", null);
		userId = state.getString("userId", "0");
		if (!userlogin) {
			login();
		} else {
			searchHouse = new SearchHouse(null, 0);
			friends = new cn.com.selberel.efangtong.json.FriendsSearch(null, 0,
					0);
			adapter1 = new MyAdapter1(this, searchHouse);
			adapter = new MyAdapter(this, friends);
			// The keyword box cannot take focus from a touch until onTouchListener enables it on
			// the first touch.
			keywordEditText.setFocusableInTouchMode(false);
			getData();
			setListener();
			findData();
		}
	}

	/**
	 * Runs when UserLogin, Setting or FriendOperate return, all started with request code 0. It
	 * re-reads the login values and shows the login dialog again while the flag is still false. It
	 * loads no data itself.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharedPreferences state = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = state.getBoolean("userstate", false);
		accesstoken = state.getString("accesstoken", null);
		userId = state.getString("userId", "0");
		if (!userlogin) {
			login();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void login() {
		// The positive button opens UserLogin for a result, which comes back through
		// onActivityResult. The negative button ends this screen with RESULT_OK and an empty
		// Intent.
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.logintitle).toString())
				.setIcon(R.drawable.logo)
				.setMessage(getText(R.string.loginmessage).toString())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent();
								intent.setClass(FriendsSearch.this,
										UserLogin.class);
								startActivityForResult(intent, 0);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								FriendsSearch.this.finish();
							}
						}
				
				).show();
	}

	private void findData() {
		// Starts the first load for the current mode. Every branch hides the footer; for modes 1
		// to 4, handler later shows it again if total exceeds the loaded count.
		switch (this.searchtype) {
		// 搜索好友
		case 0:
			loadmoreButton.setVisibility(View.GONE);
			searchnumberTextView.setVisibility(View.VISIBLE);
			searchnumberTextView.setText("您的所有好友：");
			titleTextView.setText("搜索好友");
			searchLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			// Mode 0 sends no request: it lists the friend names passed in the Intent.
			adapter4 = new MyAdapter4(this);	//加载好友列表
			listView.setAdapter(adapter4);
			break;
		// 关注楼盘
		case 1:
			searchnumberTextView.setText("已关注楼盘列表：");
			keywordEditText.setText("");
			loadmoreButton.setVisibility(View.GONE);
			searchnumberTextView.setVisibility(View.VISIBLE);
			getFocus(page);
			break;
			// 已购买楼盘
		case 2:
			searchnumberTextView.setText("已购买楼盘列表：");
			// The box is cleared before getListViewAdapter reads it on its thread, so the
			// bought-houses list is requested with an empty keyword.
			keywordEditText.setText("");
			loadmoreButton.setVisibility(View.GONE);
			searchnumberTextView.setVisibility(View.VISIBLE);
			getListViewAdapter(1);
			break;
		// Modes 3 and 4 keep the box text, such as the housename extra set in getData, as the
		// search keyword.
		case 3:
			searchnumberTextView.setText("关注该楼盘列表：");
			loadmoreButton.setVisibility(View.GONE);
			searchnumberTextView.setVisibility(View.VISIBLE);
			getListViewAdapter(1);
			break;
		case 4:
			searchnumberTextView.setText("购买该楼盘列表：");
			loadmoreButton.setVisibility(View.GONE);
			searchnumberTextView.setVisibility(View.VISIBLE);
			getListViewAdapter(1);
			break;
		}

	}
	
	/**
	 * Picks the append loader after the footer click has raised page: mode 0 uses getListViewMore,
	 * mode 1 uses getFocusMore, and modes 2 to 4 use loadMoreData.
	 */
	private void frindDataMore() {
		switch (this.searchtype) {
		// 搜索好友
		case 0:
			getListViewMore();
			break;
		// 关注楼盘
		case 1:
			getFocusMore();
			break;
			// 已购买楼盘
		case 2:
			loadMoreData();
			break;
		case 3:
			loadMoreData();
			break;
		case 4:
			loadMoreData();
			break;
		}

	}
	
	//加载数据
	public void getListViewAdapter(final int page){
		// Loads one page of friendSearch results for modes 2 to 4 from the keyword box text. The
		// dialog closes in finally; on failure total drops to 0 and no message is sent, so the
		// list keeps what it showed before.
		DialogUtil.showDialog(this);
		SharedPreferences state = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = state.getBoolean("userstate", false);
		accesstoken = state.getString("accesstoken", null);
		userId = state.getString("userId", "0");
		// The request is always sent with user id 0, and the field keeps "0" afterwards until it
		// is read from preferences again.
		userId = "0";
		new Thread() {
			public void run() {
				try {
					int type;
					// Maps the mode to the API type: 3 stays 3, 4 becomes 2 (4 - 2), and 0 to 2
					// pass through unchanged.
					if (searchtype == 3) {
						type = 3;
					} else if (searchtype > 2) {
						type = searchtype - 2;
					} else {
						type = searchtype;
					}

					cn.com.selberel.efangtong.json.FriendsSearch ff = newhouseAPI
							.friendSearch(keywordEditText.getText()
									.toString(), type, page,
									currentnumber, accesstoken, Integer
											.parseInt(userId), id);
					// The page's result, total and type are copied into the activity's friends
					// holder, which handler then passes to MyAdapter.setList.
					friends.setResult(ff.getResult());
					friends.setTotal(ff.getTotal());
					friends.setType(ff.getType());

					total = friends.getTotal();
					// visiableItemCount is what handler compares with total. For example, 10
					// loaded out of a total of 25 shows the load-more button; a null result counts
					// as 0 loaded.
					if (friends.getResult() == null) {
						visiableItemCount = 0;
					} else {
						visiableItemCount = friends.getResult().size();
					}
					Log.i("visiableItemCount", "" + visiableItemCount);
					Log.i("total", String.valueOf(total));
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("friendssearch", "exception");
					total = 0;
				}finally{
					DialogUtil.closeDialog();
				}
			}
		}.start();
		
	}
	
	//加载关注楼盘
	private void getFocus(final int page) {
		// With no network (CheckNet returns false), nothing is loaded, no dialog appears and no
		// message reaches handler.
		if (CheckNet.checkNet(this)) {
			DialogUtil.showDialog(this);
			new Thread() {
				public void run() {
					try {
						// Requests one page of currentnumber followed houses for the stored user;
						// handler receives it as message 2.
						SearchHouse sh = newhouseAPI.focushouses(
								Integer.parseInt(userId), accesstoken, page,
								currentnumber);
						searchHouse.setResult(sh.getResult());
						searchHouse.setTotal(sh.getTotal());

						// A null result sets both counts to 0, so handler hides the search bar and
						// the footer.
						if (searchHouse.getResult() == null) {
							visiableItemCount = 0;
							total = 0;
						} else {
							visiableItemCount = searchHouse.getResult().size();
							total = searchHouse.getTotal();
						}

						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						total = 0;
					}finally{
						DialogUtil.closeDialog();
					}
				}
			}.start();
		}
	}
	
	//加载更多关注楼盘
	private void getFocusMore() {
		// Appends the next page of followed houses. total is not updated here and keeps the first
		// page's value. Example: with a total of 25 and pages of 10, the counts go 10, 20, 25, and
		// the button hides once the count reaches 25.
		new Thread() {
			public void run() {
				try {
					SearchHouse sh = newhouseAPI.focushouses(
							Integer.parseInt(userId), accesstoken, page,
							currentnumber);
					if (sh.getResult() == null) {
						visiableItemCount = searchHouse.getResult().size();
					} else {
						// The new result is a fresh list of the old items followed by the new
						// page. This needs a non-null first page: copying a null list throws, and
						// the catch then lowers page.
						LinkedList<SearchHouse.Search_House> merged = new LinkedList<SearchHouse.Search_House>(searchHouse.getResult());
						merged.addAll(sh.getResult());
						searchHouse.setResult(merged);
					}
					visiableItemCount = searchHouse.getResult().size();
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// The page that failed is asked for again on the next tap.
					page--;
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	
	//按关键字搜索
	private void getListView(final int page) {
		// Runs a keyword search with keyString, the text captured when search was pressed or a row
		// was tapped, and replaces the friends result with the requested page. It sends the stored
		// userId and is skipped when CheckNet reports no network.
		if (CheckNet.checkNet(this)) {
			DialogUtil.showDialog(this);
			house = keyString;
			new Thread() {
				public void run() {
					try {
						// Uses the same mode-to-type mapping as getListViewAdapter. After a
						// search, modes 1 and 2 have become 3 and 4, so the type sent is 3 or 2.
						int type = searchtype;
						if (searchtype == 3) {
							type = 3;
						} else if (searchtype > 2) {
							type = searchtype - 2;
						} else {
							type = searchtype;
						}
						cn.com.selberel.efangtong.json.FriendsSearch ff = newhouseAPI
								.friendSearch(keyString, type, page,
										currentnumber, accesstoken, Integer
												.parseInt(userId), id);
						friends.setResult(ff.getResult());
						friends.setTotal(ff.getTotal());
						friends.setType(ff.getType());
						total = friends.getTotal();

						if (friends.getResult() == null) {
							visiableItemCount = 0;
						} else {
							visiableItemCount = friends.getResult().size();
						}

						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						total = 0;
					}finally{
						DialogUtil.closeDialog();
					}
				}
			}.start();
		}
	}
	
	//加载更多搜索结果
	public void loadMoreData() {
		// Appends the next page of keyword hits for modes 2 to 4. There is no network check and no
		// progress dialog, and user id 0 is always sent.
		new Thread() {
			public void run() {
				house = keyString;
				int type = searchtype;
				if (searchtype == 3) {
					type = 3;
				} else if (searchtype > 2) {
					type = searchtype - 2;
				} else {
					type = searchtype;
				}
				try {
					userId = "0";
					cn.com.selberel.efangtong.json.FriendsSearch ff = newhouseAPI
							.friendSearch(keyString, type, page, currentnumber,
									accesstoken, Integer.parseInt(userId), id);

					Log.i("friendcomment total", String.valueOf(total));
					// When the server has no more rows, total is set to the count already loaded,
					// so handler sees the two equal and hides the footer. For example, 20 loaded
					// plus an empty page 3 gives a total of 20.
					if (ff.getResult() == null) {
						total = visiableItemCount;
					} else {
						// The merge builds a new list of the old items plus the new page, which
						// the next handler call passes to MyAdapter.
						LinkedList<cn.com.selberel.efangtong.json.FriendsSearch.Friend> merged = new LinkedList<cn.com.selberel.efangtong.json.FriendsSearch.Friend>(friends.getResult());
						merged.addAll(ff.getResult());
						friends.setResult(merged);
					}

					visiableItemCount = friends.getResult().size();

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					Log.i("friendssearch", "exception");
					// The page that failed is asked for again on the next tap.
					page--;
					handler.sendEmptyMessage(1);
				}

			}
		}.start();
	}
	
	//获得更多好友
	private void getListViewMore() {
		// Appends the next page of friend hits for mode 0. It sends searchtype unmapped, which is
		// 0 on this path, and takes the result type from the new page.
		if (CheckNet.checkNet(this)) {
			new Thread() {
				public void run() {
					try {
						cn.com.selberel.efangtong.json.FriendsSearch ff = newhouseAPI
								.friendSearch(keyString, searchtype, page,
										currentnumber, accesstoken, Integer
												.parseInt(userId), id);
						if (ff.getResult() == null) {
							visiableItemCount = friends.getResult().size();
						} else {
							LinkedList<cn.com.selberel.efangtong.json.FriendsSearch.Friend> merged = new LinkedList<cn.com.selberel.efangtong.json.FriendsSearch.Friend>(friends.getResult());
							merged.addAll(ff.getResult());
							friends.setResult(merged);
							friends.setType(ff.getType());
							visiableItemCount = friends.getResult().size();
						}

						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						// The page that failed is asked for again on the next tap.
						page--;
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}
	
	//更换皮肤
	private void changeTheme() {
		// Skin supplies a folder name inside assets, and menulayoutbg.png from that folder becomes
		// the top bar background; a read failure leaves the layout's own background. The back
		// button drawable is picked by the same name: "black", "blue", or the default for any
		// other value.
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		// 设置背景图片
		try {
			is = getResources().getAssets().open(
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
	}

	//获得数据
	private void getData() {
		// Reads the launch extras. Without extras (getExtras returns null), house becomes "", id
		// stays 0 and searchtype becomes 0.
		SharedPreferences state = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = state.getBoolean("userstate", false);
		accesstoken = state.getString("accesstoken", null);
		userId = state.getString("userId", "0");
		Intent intent = this.getIntent();
		try {
			house = intent.getExtras().getString("housename");
			id = intent.getExtras().getInt("houseid");
		} catch (Exception e) {
			house = "";
		}
		try {
			searchtype = intent.getExtras().getInt("type");

		} catch (Exception e) {
			searchtype = 0;
		}
		try {
			// The label array is indexed by the base mode, so mode 3 shows entry 1 and mode 4
			// shows entry 2. An index outside the array falls back to mode 0.
			if (searchtype > 2) {
				searchtypeButton.setText(this.getResources().getStringArray(
						R.array.items_searchfriend_type)[searchtype - 2]);
			} else {
				searchtypeButton.setText(this.getResources().getStringArray(
						R.array.items_searchfriend_type)[searchtype]);
			}
		} catch (Exception e) {
			searchtype = 0;
		}

		if (house != null) {
			keywordEditText.setText(house);
		}
		// getStringArrayList returns null for a missing key, and MyAdapter4.getCount treats a null
		// name list as empty.
		try {
			friendListname = intent.getExtras().getStringArrayList(
					"friendListname");
			friendListid = intent.getExtras().getStringArrayList("friendListid");
				friendListRemark=intent.getExtras().getStringArrayList("listremark");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		searchnumberTextView.setText("");
		// The footer holding the load-more button is added once, here, before any setAdapter call.
		// Later setAdapter calls keep it as the list's last row.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button shows loading text until handler resets it. page is raised before the
				// load, and the append loaders lower it again if their request fails.
				loadmoreButton.setText("加载中...");
				page++;
				frindDataMore();
			}
		});
		loadmoreButton.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		listView.setCacheColorHint(0);
	}
	
	//页面布局组件初始化
	public void findViews() {
		// Binds views from the friendssearch layout, so it must run after setContentView.
		// changeTheme at its end uses topLayout and backButton found here.
		backButton = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listViewfriends);
		searchButton = (Button) findViewById(R.id.btnsearch);
		keywordEditText = (EditText) findViewById(R.id.searchkey);
		searchtypeButton = (Button) findViewById(R.id.btnypte);
		searchnumberTextView=(TextView)findViewById(R.id.txtsearchnumber);
		searchLayout=(RelativeLayout)findViewById(R.id.searchlayout);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		titleTextView=(TextView) findViewById(R.id.textView1);
		changeTheme();
	}
	
	//监听事件
	public void setListener() {

		// Runs only on the logged-in path of onCreate, after getData has set the mode that these
		// listeners read.
		backButton.setOnClickListener(backClickListener);
		searchButton.setOnClickListener(searchClickListener);
		searchtypeButton.setOnClickListener(searchtypeClickListener);
		keywordEditText.setOnTouchListener(onTouchListener);
		
	}
	
	//响应事件
	private OnTouchListener onTouchListener = new OnTouchListener() {

		// Returning false leaves the touch to the EditText, which can take focus from this touch
		// onward.
		public boolean onTouch(View v, MotionEvent event) {
			keywordEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	//异步处理类
	private Handler handler = new Handler() {
		// Created with the activity on the main thread, so handleMessage runs there. It closes the
		// progress dialog again and sets the title from the mode: 2 and 4 show bought houses, 1
		// and 3 show followed houses, and any other mode shows friends.
		@Override
		public void handleMessage(Message msg) {
			System.out.println("visiableItemCount=" + visiableItemCount);
			DialogUtil.closeDialog();
			if (searchtype == 2 || searchtype == 4) {
				titleTextView.setText("搜索购买的楼盘");
			} else if (searchtype == 1 || searchtype == 3) {
				titleTextView.setText("搜索关注的楼盘");
			} else {
				titleTextView.setText("搜索好友");
			}
			switch (msg.what) {
			case 1:
				Log.i("total", "" + total);
				// The search bar stays visible only when the query has at least one result.
				if (total>0){
					searchLayout.setVisibility(View.VISIBLE);
				}else {
					searchLayout.setVisibility(View.GONE);
				}
				// More pages exist while fewer items are loaded than total: 10 of 25 shows
				// "点击加载更多", while 25 of 25 hides the button.
				if (visiableItemCount < total) {
					loadmoreButton.setVisibility(View.VISIBLE);
					loadmoreButton.setText("点击加载更多");
					Log.i("load more", "true");
				}else{
					loadmoreButton.setVisibility(View.GONE);
					Log.i("load more", "false");
				}
				if (searchtype == 0) {
					searchnumberTextView.setText("包含\"" + keyString + "\"的用户：");
				} else {
					// A result type of 0 gives rows that MyAdapter opens as users; in modes 3 and
					// 4 these are labelled as the users linked to the house. Other result types in
					// modes 3 and 4 are labelled as houses matching the keyword. Modes 1 and 2
					// keep the previous label.
					if (friends.getType()==0&&searchtype==3) {
						searchnumberTextView.setText("关注该楼盘的用户");
					}else if (friends.getType()==0&&searchtype==4) {
						searchnumberTextView.setText("购买该楼盘的用户：");
					}else
						if (searchtype > 2){
							searchnumberTextView.setText("包含\"" + keyString + "\"的楼盘：");
						}
				}
				// The adapter gets a fresh holder and is set again, which rebinds the whole list
				// from the merged result.
				adapter.setList(friends);
				listView.setAdapter(adapter);
				break;
			case 2:
				Log.i("total", ""+ total);
				// Clearing id means the next friendSearch sends 0 unless a house row is tapped
				// first.
				id=0;
				if (total>0){
					searchLayout.setVisibility(View.VISIBLE);
				}else {
					searchLayout.setVisibility(View.GONE);
				}
				if (visiableItemCount<total){
					loadmoreButton.setVisibility(View.VISIBLE);
					loadmoreButton.setText("点击加载更多");
					Log.i("load more", "true");
				}else{
					loadmoreButton.setVisibility(View.GONE);
					Log.i("load more", "false");
				}
				adapter1.setList(searchHouse);
				listView.setAdapter(adapter1);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//点击事件
	public OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			searchnumberTextView.setVisibility(View.VISIBLE);
			// Only a non-blank trimmed keyword starts a search; otherwise a toast asks for one.
			keyString = keywordEditText.getText().toString().trim();
			if (!keyString.toString().trim().equals("")
					&& !keyString.toString().trim().equals(null)) {
				page = 1;
				// Moving modes 1 and 2 to 3 and 4 makes the later appends and handler's labels
				// follow the search form of the mode.
				if (searchtype == 2||searchtype==1) {
					searchtype = searchtype + 2;
				}
				getListView(page);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keywordEditText.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘

			} else {
				ToastUtil.showMessage(FriendsSearch.this, "请输入搜索关键字", Toast.LENGTH_SHORT);
			}

		}
	};
	public OnTouchListener searchkeyListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			keywordEditText.setFocusableInTouchMode(true);
			return false;
		}
	};

	public OnClickListener searchtypeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(FriendsSearch.this)
					.setTitle("选择搜索类型")
					.setIcon(R.drawable.logo)
					.setItems(R.array.items_searchfriend_type,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String[] items = getResources()
											.getStringArray(
													R.array.items_searchfriend_type);
									searchtypeButton
											.setText(items[which]);
									// which is the chosen entry's index and becomes the new mode.
									// The counters, keyword, both holders, page and the list are
									// reset before findData loads, so no rows or totals from the
									// old mode remain.
									searchtype = which;
									visiableItemCount = 0;
									keywordEditText.setText("");
									total = 0;
									searchHouse = new SearchHouse(null, 0);
									friends = new cn.com.selberel.efangtong.json.FriendsSearch(
											null, 0, 0);
									listView.setAdapter(null);
									page = 1;
									findData();
								}
							}).show();

		}
	};

	public OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same result as the back key: RESULT_OK with an empty Intent, then finish.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			FriendsSearch.this.finish();

		}
	};

	/**
	 * Shows friendSearch rows. With result type 1, each row is a house, and tapping it searches
	 * for users linked to that house. Otherwise each row is a user, and tapping it opens the user
	 * page; the row may also show an add-friend action.
	 */
	public class MyAdapter extends BaseAdapter {
		private cn.com.selberel.efangtong.json.FriendsSearch _fFriends = null;
		private Context _conContext;

		/**
		 * Wraps the given result, total and type in a new holder; handler calls it before each
		 * setAdapter.
		 */
		private void setList(
				cn.com.selberel.efangtong.json.FriendsSearch friends) {
			_fFriends = new cn.com.selberel.efangtong.json.FriendsSearch(
					friends.getResult(), friends.getTotal(), friends.getType());
		}

		public MyAdapter(
				Context context,
				cn.com.selberel.efangtong.json.FriendsSearch friends) {
			_fFriends = new cn.com.selberel.efangtong.json.FriendsSearch(
					friends.getResult(), friends.getTotal(), friends.getType());
			_conContext = context;
		}

		@Override
		public int getCount() {// 重写方法

			// A null result counts as an empty list.
			return (_fFriends.getResult() == null ? 0 : _fFriends.getResult()
					.size());
		}

		@Override
		public Object getItem(int index) {

			return _fFriends.getResult().get(index);
		}

		@Override
		public long getItemId(int index) {

			return _fFriends.getResult().get(index).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {// 重写方法

			View view = null;

			LayoutInflater factory = LayoutInflater.from(_conContext);// 通过LayoutInflater方法来生成并返回带参数的view

			if (convertView == null) {

				view = factory.inflate(R.layout.newhouseuserofbuy_item, null);// 生成View对象

			} else {

				view = convertView;// 如果以前有这个View实例则直接使用，不需要重新生成

			}

			TextView houseName = (TextView) view
					.findViewById(R.id.name);

			houseName.setText(_fFriends.getResult().get(position)
					.getName()); // 设置显示文本

			final TextView addfriendTextView = (TextView) view
					.findViewById(R.id.dodo);
		
			 // userId is read again from preferences because the loaders may have left the field
			 // at "0".
			 SharedPreferences state = FriendsSearch.this.getSharedPreferences("userinfo", MODE_PRIVATE);
			 userId = state.getString("userId","0");
			// The action view is hidden for house rows. For user rows, it shows when groupid is
			// below 1 and the id at this position in the activity's friends result differs from
			// the stored userId.
			if (_fFriends.getType() == 1) {
				addfriendTextView.setVisibility(View.GONE);
			} else {
				if (_fFriends.getResult().get(position).getGroupid() < 1&&(friends.getResult().get(position).getId() != Integer.parseInt(userId))) {
					addfriendTextView.setVisibility(View.VISIBLE);
				} else {
					addfriendTextView.setVisibility(View.GONE);
				}
			}
			addfriendTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences state = getSharedPreferences("userinfo",
							0);
					userlogin = state.getBoolean("userstate", false);
					accesstoken = state.getString("accesstoken", null);
					userId = state.getString("userId", "0");
					cn.com.selberel.efangtong.json.Exception.Show_Exception ex;
					try {
						// The request runs inside the click handler. Code 0 shows the sent-request
						// toast, any other code shows the server's message, and an exception shows
						// the generic failure toast.
						ex = newhouseAPI.applyFriend((_fFriends.getResult()
								.get(position).getId()), Integer
								.parseInt(userId), 1, accesstoken);

						if (ex.getCode() == 0) {
							ToastUtil.showMessage(FriendsSearch.this,
									"您已成功发送好友申请,请等待对方确认", Toast.LENGTH_SHORT);
						} else {
							ToastUtil.showMessage(FriendsSearch.this,
									ex.getMsg(), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						ToastUtil.showMessage(FriendsSearch.this, "操作失败", Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For a house row, the house name becomes the keyword and its id the house id,
					// and mode 1 or 2 moves to 3 or 4 before page 1 is requested. A blank name
					// only shows the keyword toast.
					if (_fFriends.getType() == 1) {
						keywordEditText.setText(_fFriends.getResult()
								.get(position).getName());
						keyString = keywordEditText.getText().toString().trim();
						if (!keyString.toString().trim().equals("")
								&& !keyString.toString().trim().equals(null)) {
							page = 1;
							if (searchtype < 3) {
								searchtype = searchtype + 2;
							}
							id = _fFriends.getResult().get(position).getId();
							getListView(page);
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(keywordEditText
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							ToastUtil.showMessage(FriendsSearch.this, "请输入搜索关键字",
									Toast.LENGTH_SHORT);
						}
					} else {
						// For a user row, the stored userId and the row's id go to
						// LocalMeth.toUserInfo.
						LocalMeth.toUserInfo(FriendsSearch.this, Integer
								.parseInt(userId), _fFriends.getResult().get(
								position).getId());
					}

				}
			});

			return view;// 返回自定义的ListItem

		}

	}

	/**
	 * Shows followed houses as "[houseType]name" with the action view hidden. Tapping one searches
	 * for the users linked to that house.
	 */
	public class MyAdapter1 extends BaseAdapter {
		private SearchHouse _searchHouse = null;
		private Context _conContext;

		private void setList(SearchHouse ss) {
			_searchHouse = new SearchHouse(ss.getResult(), ss.getTotal());
		}

		public MyAdapter1(Context context, SearchHouse searchHouse) {
			_searchHouse = new SearchHouse(searchHouse.getResult(),
					searchHouse.getTotal());
			_conContext = context;
		}

		@Override
		public int getCount() {// 重写方法

			return (_searchHouse.getResult() == null ? 0 : _searchHouse
					.getResult().size());
		}

		@Override
		public Object getItem(int index) {

			return _searchHouse.getResult().get(index);
		}

		@Override
		public long getItemId(int index) {

			return _searchHouse.getResult().get(index).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {// 重写方法

			View view = null;

			LayoutInflater factory = LayoutInflater.from(_conContext);// 通过LayoutInflater方法来生成并返回带参数的view

			if (convertView == null) {

				view = factory.inflate(R.layout.newhouseuserofbuy_item, null);// 生成View对象

			} else {

				view = convertView;// 如果以前有这个View实例则直接使用，不需要重新生成

			}

			TextView houseName = (TextView) view
					.findViewById(R.id.name);

			houseName.setText("["
					+ _searchHouse.getResult().get(position).getHouseType() + "]"
					+ _searchHouse.getResult().get(position).getName()); // 设置显示文本

			final TextView addfriendTextView = (TextView) view
					.findViewById(R.id.dodo);
					addfriendTextView.setVisibility(View.GONE);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keywordEditText.setText(_searchHouse.getResult()
							.get(position).getName());
					keyString = _searchHouse.getResult().get(position)
							.getName();
					// Mode 1 becomes 3 and mode 2 becomes 4, so the follow-up search is a
					// house-user search. The request uses whatever value page currently holds.
					if (searchtype < 3) {
						searchtype = searchtype + 2;
					}
					id = _searchHouse.getResult().get(position).getId();
					getListView(page);

				}
			});

			return view;// 返回自定义的ListItem

		}

	}

	/**
	 * Shows the friend list passed in through the Intent without any request; getItem and
	 * getItemId both return the row index.
	 */
	public class MyAdapter4 extends BaseAdapter {
		private Context _conContext;

		public MyAdapter4(Context context) {
			_conContext = context;
		}

		@Override
		public int getCount() {// 重写方法
			return (friendListname == null ? 0 : friendListname.size());
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {// 重写方法
			View view = null;
			LayoutInflater factory = LayoutInflater.from(_conContext);// 通过LayoutInflater方法来生成并返回带参数的view
			if (convertView == null) {
				view = factory.inflate(R.layout.newhouseuserofbuy_item, null);// 生成View对象
			} else {
				view = convertView;// 如果以前有这个View实例则直接使用，不需要重新生成
			}
			TextView houseNameTextView = (TextView) view.findViewById(R.id.name);
			// A non-empty remark is appended in parentheses: name "A" with remark "B" shows
			// "A(B)".
			if (friendListRemark.get(position).toString().equals("")) {
				houseNameTextView.setText(friendListname.get(position)
						.toString());
			} else {
				houseNameTextView.setText(friendListname.get(position)
						.toString() + "(" + friendListRemark.get(position) + ")");
			}
			final TextView mailTextView = (TextView) view.findViewById(R.id.dodo);
			mailTextView.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens FriendOperate for the friend whose id string, at the same index, is
					// parsed to an int. Its return comes through onActivityResult with request
					// code 0.
					Intent intent = new Intent();
					intent.setClass(FriendsSearch.this,
							FriendOperate.class);

					Bundle bd = new Bundle();
					bd.putInt("friendId",
							Integer.parseInt(friendListid.get(position)));
					intent.putExtras(bd);
					startActivityForResult(intent, 0);

				}
			});
			return view;// 返回自定义的ListItem
		}

	}

	/**
	 * Back finishes with RESULT_OK only on the first key event; a repeated back event is still
	 * reported as handled but does nothing. Menu opens Setting for a result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);

		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);

	}

}
