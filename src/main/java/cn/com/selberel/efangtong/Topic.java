/*
 * Shows a paged, skinned list of discussion topics fetched through newhouseAPI.topicSearchs, with
 * four tabs that switch the search type and buttons to publish, repost and open topics. Each fetch
 * runs off the UI thread, writes the shared topicList, total and visiableItemCount fields, then
 * posts what=1 to the handler, which calls updateview on the UI thread to rebind the adapter and
 * set the load-more footer. The first page comes from getListViewAdapter, pull-to-refresh and
 * returns from child screens reload page 1, and the footer button appends later pages via
 * loadMoreData. Login state, user id and token are re-read from the "userinfo" preferences before
 * actions that need them.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.data.BaseDate;
import cn.com.selberel.efangtong.json.TopicList;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.NetImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class Topic extends Activity {

	private Button backButton;

	private Button refresh;

	private TopicList topicList;

	private MyListView listView;

	private MyAdapter adapter;

	/**
	 * Server-reported topic count for the current search; compared with visiableItemCount to
	 * decide whether the load-more footer is offered.
	 */
	private int total = 0;

	/**
	 * Taken from BaseDate and passed with the page number on every topicSearchs call.
	 */
	private int currentnumber = new BaseDate().getCurrentnumber();

	/**
	 * Scratch stream and drawable shared by changeTheme and tab_select when reading skin images
	 * from assets.
	 */
	private InputStream is;
	private Drawable drawable;

	private RelativeLayout topLayout;

	private Skin skin;

	private String skinFileName;

	private View loadMoreView;

	private Button loadmoreButton;

	private RelativeLayout relaLayout;

	/**
	 * Search-type codes sent to topicSearchs; searchType holds whichever one the selected tab set.
	 */
	private int suoyouhuati = 1;

	private int remenhuati = 2;

	private int wodehuati = 3;

	private int haoyouhuati = 4;

	private Button alltopicButton, hottopicButton, mytopicButton,
			friendtopicbButton;

	private int searchType = suoyouhuati;

	private String userId;

	private String accesstoken;

	private boolean userlogin = false;

	/**
	 * One-based page of the last request; load more increments it before fetching, and a tab
	 * switch or refresh resets it to 1.
	 */
	private int page = 1;

	/**
	 * Number of topics currently held in topicList, written by the fetch threads and read by
	 * updateview and the item click guard.
	 */
	private int visiableItemCount = 0;

	/**
	 * Id of the topic whose repost link was tapped, set in getView just before a RePrint dialog
	 * opens and read by that dialog's OK handler.
	 */
	private int topicId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tipic);
		SharedPreferences settings = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		// findViews runs changeTheme, which sets skinFileName; tab_select reads that name, so it
		// must come after.
		findViews();
		tab_select(alltopicButton);
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);
		loadmoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadmoreButton.setText("加载中...");
				page++;
				loadMoreData();
			}
		});
		// The footer stays hidden until updateview knows whether more items exist.
		loadmoreButton.setVisibility(View.GONE);
		// The footer is added here, before any adapter is set; updateview attaches the adapter
		// only after the first result arrives.
		listView.addFooterView(loadMoreView);
		listView.setFooterDividersEnabled(false);
		// Starts with an empty list so the adapter can be built before any data is loaded.
		topicList = new TopicList(null, 0);
		adapter = new MyAdapter(this, topicList);
		listView.setCacheColorHint(0);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				new GetDataTask().execute();
			}
		});

		page = 1;
		searchType = suoyouhuati;
		getListViewAdapter(page);
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Runs on a worker thread (GetDataTask or onActivityResult) and always requests page 1,
	 * whatever argument is given. If no network is available, nothing is posted and the view keeps
	 * its old state.
	 */
	public void getListViewAdapterRefresh(int page) {
		boolean checkNet = CheckNet.checkNet(this);
		try {
			if (checkNet) {
				Log.i("开始调用主题", "start");
				TopicList tt = newhouseAPI.topicSearchs(searchType, 1,
						currentnumber, Integer.parseInt(userId), accesstoken);
				total = tt.getTotal();
				// Replaces the shown topics instead of appending, so after a refresh only the
				// first page remains and load more starts again from page 2.
				topicList.setResult(tt.getResult());
				topicList.setTotal(tt.getTotal());
				if (tt.getResult() == null) {
					visiableItemCount = 0;
				} else {
					visiableItemCount = tt.getResult().size();
				}
				Log.i("visiableItemCount", "" + visiableItemCount);
				Log.i("total", String.valueOf(total));
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Log.i("Exception", "ddd");
			total = 0;
			visiableItemCount = 0;
		}
	}

	/**
	 * Picks the skin folder name from Skin, then loads header and tab-bar backgrounds from that
	 * asset folder and chooses button and selector resources for the black, blue or default skin.
	 * A missing asset only logs the stack trace and leaves that view's background as it was.
	 */
	private void changeTheme() {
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
		if (skinFileName.equals("black")) {
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
		try {
			is = getResources().getAssets().open(
					skinFileName + "/skin_tab_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			relaLayout.setBackgroundDrawable(drawable);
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

		if (skinFileName.equals("black")) {
			listView.setSelector(getResources()
					.getDrawable(R.drawable.item_black));
		} else if (skinFileName.equals("blue")) {
			listView.setSelector(getResources().getDrawable(R.drawable.item_blue));
		} else {
			listView.setSelector(getResources().getDrawable(R.drawable.item));
		}
	}

	/**
	 * Called after the footer click has already incremented page. When offline, it undoes that
	 * increment and restores the footer text, so the next tap asks for the same page again.
	 */
	public void loadMoreData() {
		if (CheckNet.checkNet(Topic.this)) {
			new Thread() {
				public void run() {
					TopicList newtopiclist = null;
					try {
						Log.i("start", "start");
						newtopiclist = newhouseAPI.topicSearchs(searchType,
								page, currentnumber,
								Integer.parseInt(userId), accesstoken);
						total = newtopiclist.getTotal();
						Log.i("total", String.valueOf(total));
					} catch (Exception e) {
						Log.i("exception", "exception");
						visiableItemCount = 0;
						total = 0;
					}
					// When the page came back empty or failed, total is set to the current count,
					// which makes updateview hide the footer because no more items are expected.
					if (newtopiclist == null || newtopiclist.getResult() == null) {
						total = visiableItemCount;
					} else {
						// Builds a new list from the old items plus the new page and swaps it in
						// whole; for example, 20 held plus 15 fetched gives 35 items, and
						// visiableItemCount becomes 35.
						LinkedList<TopicList.Search_Topic> merged = new LinkedList<TopicList.Search_Topic>(topicList.getResult());
						merged.addAll(newtopiclist.getResult());
						topicList.setResult(merged);
					}
					visiableItemCount = topicList.getResult().size();
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}.start();
		} else {
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		page = 1;
		new Thread() {

			public void run() {
				try {
					getListViewAdapterRefresh(page);
				} catch (Exception e) {
					total = 0;
					visiableItemCount = 0;
				}
			}
		}.start();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the progress dialog on the UI thread, then fetches the given page on a worker thread;
	 * the finally block closes the dialog whether the fetch succeeds or throws.
	 */
	public void getListViewAdapter(final int page) {

		DialogUtil.showDialog(this);

		new Thread() {

			public void run() {
				try {
					Log.i("开始调用主题", "start");
					TopicList tt = newhouseAPI.topicSearchs(searchType, page,
							currentnumber, Integer.parseInt(userId),
							accesstoken);
					total = tt.getTotal();
					topicList.setResult(tt.getResult());
					topicList.setTotal(tt.getTotal());
					if (tt.getResult() == null) {
						visiableItemCount = 0;
					} else {
						// Counts the list stored in topicList, which was just set to this same
						// result.
						visiableItemCount = topicList.getResult().size();
					}
					Log.i("visiableItemCount", "" + visiableItemCount);
					Log.i("total", String.valueOf(total));
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					Log.i("开始调用主题接口出现异常", "ddd");
					total = 0;
					visiableItemCount = 0;
				} finally {
					DialogUtil.closeDialog();
				}
			}
		}.start();
	}

	/**
	 * Runs on the UI thread, where the worker threads hand their results. what=0 expects msg.obj
	 * to be a list holding a Bitmap and then the ImageView to show it in. what=1 refreshes the
	 * list only when NetLoadFail, given the current total, returns true.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<?> list = (List<?>) msg.obj;
				Bitmap bitmap = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				iv.setImageBitmap(bitmap);
				break;
			case 1:
				NetLoadFail netLoadFail = new NetLoadFail(Topic.this, total);
				if (netLoadFail.doNetLoadFail()) {
					updateview();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sets the footer from the two counters, then rebinds the adapter. With 20 of 35 loaded, the
	 * footer shows the load-more text. With 35 of 35, it is hidden. With 0 loaded, the second
	 * check shows it again as a non-clickable no-data label.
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
		adapter.setList(topicList);
		// The adapter is attached on the first successful load only; later loads just notify it of
		// the change.
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pull-to-refresh work: reloads page 1 in the background, then onPostExecute tells MyListView
	 * on the UI thread that the refresh has finished.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				getListViewAdapterRefresh(page);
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

	/**
	 * Binds topicList items to rows. It holds its own TopicList built from the activity's result
	 * list and total, so updateview must call setList before notifying it.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context _conContext;

		private TopicList _topList;

		public void setList(TopicList tt) {
			_topList = new TopicList(tt.getResult(), tt.getTotal());
		}

		public MyAdapter(Context context, TopicList tt) {
			_conContext = context;
			_topList = new TopicList(tt.getResult(), tt.getTotal());
		}

		/**
		 * A null result list counts as zero rows, so the list can be shown before any data has
		 * loaded.
		 */
		public int getCount() {
			return _topList.getResult() == null ? 0 : _topList.getResult()
					.size();
		}

		public Object getItem(int position) {
			return _topList.getResult().get(position);
		}

		/**
		 * Row id is the topic id, which the item click listener passes on to TopicDetail.
		 */
		public long getItemId(int position) {
			return ((TopicList.Search_Topic) _topList.getResult().get(position)).getId();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = LayoutInflater.from(_conContext);
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// only when convertView is null.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = factory.inflate(R.layout.topic_item, null);

				viewHolder.title = (TextView) convertView
						.findViewById(R.id.problem);

				viewHolder.whotextView = (TextView) convertView
						.findViewById(R.id.who);

				viewHolder.imageView = (NetImageView) convertView
						.findViewById(R.id.image);

				viewHolder.repin = (LinearLayout) convertView
						.findViewById(R.id.repin);

				viewHolder.time = (TextView) convertView.findViewById(R.id.update);
				viewHolder.reprinTextView = (TextView) convertView
						.findViewById(R.id.reprint);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 显示主题标题
			viewHolder.title.setText(_topList.getResult().get(position)
					.getTitle());
			// 显示用户名称
			viewHolder.whotextView.setText(_topList.getResult().get(position)
					.getUser() + ":");
			viewHolder.whotextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LocalMeth.toUserInfo(Topic.this, Integer.parseInt(userId),
							_topList.getResult().get(position).getUid());
				}
			});
			// 主题配图
			if (!_topList.getResult().get(position).getImage().equals("")) {
				viewHolder.imageView.setImgUrl(_topList.getResult()
						.get(position).getImage());
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imageView.setVisibility(View.GONE);
			}
			// 显示转载自信息
			if (_topList.getResult().get(position).getReprs() != null) {
				if (_topList.getResult().get(position).getReprs().size() > 0) {
					viewHolder.repin.removeAllViews();
					viewHolder.repin.addView(getreprint(_topList.getResult()
							.get(position).getReprs().get(0)));
					viewHolder.repin.setVisibility(View.VISIBLE);
				} else {
					viewHolder.repin.setVisibility(View.GONE);
				}
			} else {
				viewHolder.repin.setVisibility(View.GONE);
			}
			// 补充时间

			viewHolder.time.setText(_topList.getResult().get(position)
					.getUpdate_at());

			viewHolder.reprinTextView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Login state and credentials are re-read on each tap, so a login made
							// after this screen opened is picked up.
							SharedPreferences settings = getSharedPreferences(
									"userinfo", MODE_PRIVATE);
							userlogin = settings.getBoolean("userstate", false);
							accesstoken = settings.getString("accesstoken", null);
							userId = settings.getString("userId", "0");
							if (userlogin) {
								// The topic id goes into the activity field because RePrint reads
								// it from there when its OK button is pressed.
								topicId = _topList.getResult().get(position)
										.getId();
								new RePrint(Topic.this).show();
							} else {
								LocalMeth.login(Topic.this);
							}
						}
					});
			return convertView;
		}
	}

	/**
	 * Besides looking up the views, sets the publish label on the refresh button and applies the
	 * skin, which setListener and tab_select depend on.
	 */
	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		listView = (MyListView) findViewById(R.id.listviewtopic);
		refresh = (Button) findViewById(R.id.refresh);
		alltopicButton = (Button) findViewById(R.id.btnsuoyouhuati);
		hottopicButton = (Button) findViewById(R.id.btnremenhuati);
		mytopicButton = (Button) findViewById(R.id.btnwodehuati);
		friendtopicbButton = (Button) findViewById(R.id.btnhaoyouhuati);
		refresh.setText("发表话题");
		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout = (RelativeLayout) findViewById(R.id.rela);

		changeTheme();

	}

	public void setListener() {
		backButton.setOnClickListener(backClickListener);
		listView.setOnItemClickListener(listviewItemClickListener);
		refresh.setOnClickListener(publishtopicClickListener);
		alltopicButton.setOnClickListener(alltopicClickListener);
		hottopicButton.setOnClickListener(hottopicClickListener);
		mytopicButton.setOnClickListener(mytopicClickListener);
		friendtopicbButton.setOnClickListener(friendtipicClickListener);
	}

	public View.OnClickListener alltopicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tab_select(alltopicButton);
			tab_unselect(friendtopicbButton);
			tab_unselect(hottopicButton);
			tab_unselect(mytopicButton);
			searchType = suoyouhuati;
			page = 1;
			getListViewAdapter(page);
		}
	};
	public View.OnClickListener hottopicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tab_select(hottopicButton);
			tab_unselect(friendtopicbButton);
			tab_unselect(alltopicButton);
			tab_unselect(mytopicButton);
			searchType = remenhuati;
			page = 1;
			getListViewAdapter(page);
		}
	};
	public View.OnClickListener mytopicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);

			// The "my topics" tab needs a logged-in user; otherwise the login screen opens and the
			// tab and search type stay unchanged.
			if (userlogin) {
				tab_select(mytopicButton);
				tab_unselect(friendtopicbButton);
				tab_unselect(hottopicButton);
				tab_unselect(alltopicButton);
				userId = settings.getString("userId", "0");
				searchType = wodehuati;
				page = 1;
				getListViewAdapter(page);
			} else {
				LocalMeth.login(Topic.this);
			}
		}
	};
	public View.OnClickListener friendtipicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);

			if (userlogin) {
				tab_select(friendtopicbButton);
				tab_unselect(mytopicButton);
				tab_unselect(hottopicButton);
				tab_unselect(alltopicButton);
				// The user id is refreshed from preferences because topicSearchs is sent that id
				// for this tab.
				userId = settings.getString("userId", "0");
				searchType = haoyouhuati;
				page = 1;
				getListViewAdapter(page);
			} else {
				LocalMeth.login(Topic.this);
			}

		}
	};
	public View.OnClickListener publishtopicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);

			if (userlogin) {
				Intent intent = new Intent();
				intent.setClass(Topic.this, TopicSend.class);
				Bundle bundle = new Bundle();
				// Opens the publish screen with topictype 1; its return triggers the page-1 reload
				// in onActivityResult.
				bundle.putInt("topictype", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			} else {
				LocalMeth.login(Topic.this);
			}

		}
	};

	public View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			page = 1;
			getListViewAdapter(page);
		}
	};

	public AdapterView.OnItemClickListener listviewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			// Only opens details when topics are loaded and the position is within the loaded
			// count; the id comes from the list's adapter.
			if (visiableItemCount > 0 && position <= visiableItemCount) {
				Intent intent = new Intent();
				intent.setClass(Topic.this, TopicDetail.class);
				Bundle bundle = new Bundle();
				bundle.putInt("topicId",
						(int) ((Adapter) parent.getAdapter())
								.getItemId(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}

		}
	};

	public View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();

			setResult(RESULT_OK, intent);

			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen, with RESULT_OK, so a held key does not
		// act again on repeat events.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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

	/**
	 * Inflates a small reposted-topic view for a row, showing its title, user, time and image; the
	 * image view is hidden when the image string is empty.
	 */
	public RelativeLayout getreprint(TopicList.Repls repls) {
		RelativeLayout re = (RelativeLayout) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.reprintfrom, null);
		TextView title = (TextView) re.findViewById(R.id.title);
		TextView who = (TextView) re.findViewById(R.id.who);
		TextView tim = (TextView) re.findViewById(R.id.time);
		NetImageView image = (NetImageView) re.findViewById(R.id.image);

		title.setText(repls.getTitle());
		who.setText(repls.getUser() + ":");
		tim.setText(repls.getUpdate_at());

		if (!repls.getImage().equals("")) {
			image.setImgUrl(repls.getImage());
		} else {
			image.setVisibility(View.GONE);
		}
		// 暂时没得内容
		TextView huiFu = (TextView) re.findViewById(R.id.huifu);
		// The reply field is always cleared here.
		huiFu.setText("");
		return re;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView whotextView;
		public TextView time;
		public NetImageView imageView;
		public TextView reprinTextView;
		public LinearLayout repin;
	}

	/**
	 * Dialog for reposting the topic whose id is in topicId, with an optional reason and a
	 * checkbox that sends comment=1.
	 */
	public class RePrint {

		private ImageView image;

		private Dialog mDialog;

		public RePrint(Context context) {
			mDialog = new Dialog(context, R.style.TANCStyle);
			mDialog.setContentView(R.layout.reprint);
			mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			final CheckBox pinglunBox = (CheckBox) mDialog
					.findViewById(R.id.tonghsizhuanzaipinglun);
			final EditText reasonEditText = (EditText) mDialog
					.findViewById(R.id.reason);
			Button okButton = (Button) mDialog.findViewById(R.id.ok);
			Button cancelButton = (Button) mDialog.findViewById(R.id.cancle);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int comment = 0;
					if (pinglunBox.isChecked()) {
						comment = 1;
					}
					try {
						// Sends the repost with the activity's userId and accesstoken, as last
						// re-read in the row's click listener.
						cn.com.selberel.efangtong.json.Exception.Show_Exception exception = newhouseAPI.foward(topicId,
								reasonEditText.getText().toString(),
								Integer.parseInt(userId), comment, accesstoken);
						// Code 0 means success; the list is then reloaded with the current page
						// value, which replaces the shown topics with that page's result.
						if (exception.getCode() == 0) {
							ToastUtil.showMessage(Topic.this, "转载成功",
									Toast.LENGTH_SHORT);
							getListViewAdapter(page);
						} else {
							ToastUtil.showMessage(Topic.this, "转载失败",
									Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The dialog is dismissed in every case, including when foward throws.
					mDialog.dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}

		public void show() {
			mDialog.show();
		}
	}

	/**
	 * Loads the skin's selected-tab image into the shared drawable field; if that asset fails to
	 * open, the button gets whatever that field last held.
	 */
	public void tab_select(Button m_button) {
		try {
			is = getResources().getAssets().open(skinFileName + "/meun2.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_button.setTextColor(android.graphics.Color.WHITE);
		m_button.setBackgroundDrawable(drawable);
	}

	/**
	 * Reverses tab_select: black text and a transparent background.
	 */
	public void tab_unselect(Button m_button) {
		m_button.setTextColor(android.graphics.Color.BLACK);
		m_button.setBackgroundColor(Color.TRANSPARENT);
	}

}
