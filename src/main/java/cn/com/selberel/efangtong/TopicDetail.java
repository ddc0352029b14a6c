/*
 * Shows one topic and its replies as a paged list, with a one-image full-screen gallery and
 * actions to reply, repost or delete. Pages come from newhouseAPI.topicShow on worker threads, or
 * on an AsyncTask for pull-to-refresh. Each load writes topicDetail, total and visiableItemCount
 * on the activity and posts message 1 to the handler. On the main thread the handler appends any
 * load-more page, shows or hides the load-more footer, copies the data into the adapter and
 * redraws. The page field is shared: load-more raises it before fetching, and every refresh sets
 * it back to 1.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.data.BaseDate;
import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.NetLoadFail;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;
import cn.com.selberel.efangtong.view.MyGallery;
import cn.com.selberel.efangtong.view.MyImageView;
import cn.com.selberel.efangtong.view.MyListView;
import cn.com.selberel.efangtong.view.MyListView.OnRefreshListener;
import cn.com.selberel.efangtong.view.NetImageView;

import java.io.IOException;
import java.io.InputStream;

public class TopicDetail extends Activity {

	private Button back;

	private MyButtomButton repaintButton;

	private Skin skin;

	private String skinFileName;

	private MyListView listView;

	private MyGallery gallery;

	private int screenWidth, screenHeight;

	private MyButtomButton repley;

	private MyButtomButton delete;

	/**
	 * Passed as the second argument of every topicShow call and never changed after construction.
	 */
	private int currentnumber = new BaseDate().getCurrentnumber();

	/**
	 * Latest loaded topic data; a full load replaces it from a worker thread, while a load-more
	 * page is merged into it by the handler.
	 */
	private cn.com.selberel.efangtong.json.TopicDetail topicDetail;

	/**
	 * Read in onCreate and read again on each reply tap; the repost listener acts on whichever
	 * value was read last.
	 */
	private boolean userlogin = false;

	private String accesstoken;

	/**
	 * Later parsed with Integer.parseInt for user lookups, ownership checks and API calls, so the
	 * stored value must be all digits.
	 */
	private String userId;

	private int topicId;

	private InputStream is;

	private Drawable drawable;

	private RelativeLayout topLayout;

	private View loadMoreView;

	private Button loadmoreButton;

	/**
	 * One-based number of the last page requested.
	 */
	private int page = 1;

	private MyAdapter adapter;

	private int visiableItemCount = 0;// 实际显示数
	
	/**
	 * Server-reported row count. While fewer rows than this are held, the footer button shows:
	 * with total 30 and 10 rows held it shows, and after two more pages of 10, 30 < 30 fails and
	 * it hides.
	 */
	private int total = 30;//默认总数

	/**
	 * Set only by taps on a repost card's image; when set, closing the gallery reloads the first
	 * page.
	 */
	private boolean imagezoom = false;// 是否已经查看了大图

	/**
	 * Bitmap shown by ImageAdapter1, taken from the drawable of the image that was tapped.
	 */
	private Bitmap mybiBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topicdetail);

		findViews();

		// Login state, token and user id are read once here; only the reply button reads the login
		// state again.
		SharedPreferences setting = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = setting.getBoolean("userstate", false);

		accesstoken = setting.getString("accesstoken", null);
		userId = setting.getString("userId", "0");

		Intent intent = getIntent();
		// getExtras() is used directly, so the starting intent must carry a bundle holding
		// "topicId".
		topicId = intent.getExtras().getInt("topicId");

		// The footer is inflated once and added to the list before the handler first sets the
		// adapter.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore,
				null);

		loadmoreButton = (Button) loadMoreView.findViewById(R.id.loadmore);

		loadmoreButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadmoreButton.setText("加载中...");

						// Advance before fetching; loadMoreData rolls the page back when the
						// request cannot be made or fails.
						page = page + 1;

						loadMoreData();
					}
				});

		// Stays hidden until the handler finds fewer rows held than total.
		loadmoreButton.setVisibility(View.GONE); // 默认设置为不可见

		listView.addFooterView(loadMoreView);

		listView.setFooterDividersEnabled(false);

		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

				// A pull resets paging, so the next load-more after it asks for page 2.
				page = 1;
				new GetDataTask().execute();

			}
		});

		adapter = new MyAdapter(this);

		listView.setCacheColorHint(0);
		page = 1;

		// The first load shows a progress dialog and replaces any data held.
		getListViewAdapter(page);
		this.setListener();
	}

	/**
	 * Runs the blocking first-page reload off the main thread; onPostExecute runs on the main
	 * thread and stops the pull header even when the load posted nothing.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			try {
				getListViewAdapterRefresh(1);// 加载首页数据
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
	 * Blocking reload without a progress dialog, so it must run off the main thread. Without
	 * network it does nothing; any exception is only printed, no message is posted and the list
	 * keeps the rows it already shows.
	 */
	public void getListViewAdapterRefresh(final int page) {
		boolean b = CheckNet.checkNet(this);
		try {
			if (b) {
				// A failed request gives null, which must not replace the rows the list still shows.
				cn.com.selberel.efangtong.json.TopicDetail newDetail = newhouseAPI.topicShow(topicId,
						currentnumber, page);

				total = newDetail.getTotal();
				topicDetail = newDetail;
				
				// A page with no result list counts as zero rows, so the handler hides the footer
				// only when total is also zero or less.
				if(topicDetail.getResult()==null){//加载数据为空时
					visiableItemCount = 0;
				}else{
					visiableItemCount = topicDetail.getResult()
					.size();
				}

				Log.i("visiableItemCount", ""+visiableItemCount);

				Log.i("total", String.valueOf(total));

				// A message with no obj makes the handler show topicDetail as a whole, with no
				// append.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs topLayout and back already found. If the background asset cannot be read, the top bar
	 * keeps its background but the back button is still themed; any skin other than "black" or
	 * "blue" gets the default back background.
	 */
	private void changeTheme() {
		skin = new Skin(TopicDetail.this);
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
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3 is used by both the reply screen and the comment screen, so returning from
		// either reloads page 1. Requests made with code 0 need nothing on return.
		if (requestCode == 3) {
			page = 1;
			new GetDataTask().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the page in the page field on a worker thread and hands it to the handler as
	 * msg.obj, so the append happens on the main thread.
	 */
	public void loadMoreData() {
		boolean b = CheckNet.checkNet(this);

		// Without network no request is made: the page is rolled back at once and the button gets
		// its idle label again.
		if (b) {

			new Thread() {
				public void run() {

					try {

						Log.i("start", "start");

						cn.com.selberel.efangtong.json.TopicDetail newtoDetail = newhouseAPI
								.topicShow(topicId, currentnumber, page);

						// Taken before the emptiness check, so a later clamp below wins.
						total = newtoDetail.getTotal();

						Log.i("total", String.valueOf(total));
						
						Message msg = new Message();
						msg.what = 1;
						// An empty page clamps total to the rows held: with 20 rows and total 30,
						// a null result on page 3 sets total to 20, and 20 < 20 fails, so the
						// handler hides the footer.
						if (newtoDetail.getResult() == null) {
							total = visiableItemCount;
						} else {
							// The handler adds the new rows to the list already held.
							msg.obj = newtoDetail;
						}
						handler.sendMessage(msg);

					} catch (Exception e) {
						Log.i("exception", "exception");

						// The page that failed is asked for again on the next tap.
						page--;
						// An empty message makes the handler redraw with the rows already held and
						// recompute the footer from the old counts.
						handler.sendEmptyMessage(1);
					}

				}
			}.start();
		} else {
			page--;
			loadmoreButton.setText("点击加载更多");
		}
	}

	/**
	 * Full load behind a progress dialog; the result replaces topicDetail entirely. Without
	 * network no dialog shows and nothing loads.
	 */
	public void getListViewAdapter(final int page) {
		boolean b = CheckNet.checkNet(this);

		if (b) {
			DialogUtil.showDialog(this);

			new Thread() {
				public void run() {

					try {
						Log.i("newhouseAPI.topicShow", "start");
						topicDetail = newhouseAPI.topicShow(topicId,
								currentnumber, page);

						// visiableItemCount is recounted from the new result, so rows from earlier
						// load-more pages are no longer counted.
						total = topicDetail.getTotal();
						
						if(topicDetail.getResult() ==null){
							visiableItemCount = 0;
						}else{
							visiableItemCount = topicDetail.getResult()
							.size();
						}
						

						Log.i("visiableItemCount", "" + visiableItemCount);

						Log.i("total", String.valueOf(total));
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);

					} catch (Exception e) {
						Log.i("topicDetail", "Exception");

						// On failure no message is posted; finally closes the dialog, and the list
						// keeps no adapter until a later load succeeds.
						total = 0;

					} finally {
						DialogUtil.closeDialog();
					}

				}
			}.start();
		}
	}

	/**
	 * Built as a field initializer of the activity, so it is tied to the main thread and every
	 * message is handled there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including those from paths that never opened a dialog.
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				// A load-more page is appended here, on the main thread, to the result list of an
				// earlier load. The adapter takes the list and its count below, as it is told.
				if (msg.obj != null) {
					topicDetail.getResult().addAll(
							((cn.com.selberel.efangtong.json.TopicDetail) msg.obj).getResult());
					visiableItemCount = topicDetail.getResult().size();
				}
				NetLoadFail netLoadFail = new NetLoadFail(TopicDetail.this,
						total);

				netLoadFail.doNetLoadFail();

				Log.i("total", ""+total);

				// With total at 0 or less, no rows are needed for the footer to hide.
				if (visiableItemCount < total) {

					loadmoreButton.setVisibility(View.VISIBLE);

					Log.i("load more", "true");

				} else {
					loadmoreButton.setVisibility(View.GONE);

					Log.i("load more", "false");
				}

				adapter.topicDetail = topicDetail;
				adapter.visiableItemCount = visiableItemCount;
				// The first successful load attaches the adapter; later loads only notify it, so
				// the footer added in onCreate stays in place.
				if (listView.getAdapter() == null)
					listView.setAdapter(adapter);
				else
					adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void findViews() {
		back = (Button) findViewById(R.id.back);
		repaintButton = (MyButtomButton) findViewById(R.id.zhuaizaihuati);
		listView = (MyListView) findViewById(R.id.listviewhuati);

		repaintButton.setTextViewText("转载话题");

		repaintButton.setImageResource(R.drawable.bottom_icon_17_rethread);

		topLayout = (RelativeLayout) findViewById(R.id.top);

		repley = (MyButtomButton) findViewById(R.id.repleybotton);

		repley.setTextViewText("回复");

		repley.setImageResource(R.drawable.bottom_icon_34_replythread);

		delete = (MyButtomButton) findViewById(R.id.delete);

		delete.setTextViewText("删除话题");

		delete.setImageResource(R.drawable.bottom_icon_40_delthread);

		// Kept for every MyImageView the gallery builds.
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		// Applied last, because the theme writes to topLayout and back, found above.
		changeTheme();
	}

	/**
	 * The delete button is not wired here; getView wires it only when the first row belongs to the
	 * current user.
	 */
	private void setListener() {
		back.setOnClickListener(backClickListener);
		repaintButton.setOnClickListener(repaintClickListener);
		repley.setOnClickListener(repleybottOnClickListener);
	}

	private OnClickListener repleybottOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Login state is read again on each tap, so a login finished elsewhere counts without
			// reopening this screen.
			SharedPreferences setting = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			userlogin = setting.getBoolean("userstate", false);
			if (userlogin) {
				Intent intent = new Intent();

				intent.setClass(TopicDetail.this, TopicReply.class);

				Bundle bundle = new Bundle();
				bundle.putInt("topicId", topicId);
				intent.putExtras(bundle);
				// Request 3 makes onActivityResult reload page 1 after a reply.
				startActivityForResult(intent, 3);
			} else {

				LocalMeth.login(TopicDetail.this);

			}
		}
	};

	public OnClickListener repaintClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (userlogin) {
				// The login flag here is the value last read, not a fresh read.
				new RePrint(TopicDetail.this).show();
			} else {

				LocalMeth.login(TopicDetail.this);

			}
		}
	};

	public OnClickListener backClickListener = new OnClickListener() {// 后退按钮

		@Override
		public void onClick(View v) {
			// The same button either closes the gallery or leaves the screen with RESULT_OK.
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);
				if (imagezoom) {
					page = 1;
					// getListViewAdapterRefresh blocks on the network, so it runs on its own
					// thread; its message redraws the list on the main thread.
					new Thread() {
						public void run() {
							getListViewAdapterRefresh(1);
						}
					}.start();
					imagezoom = false;
				}
			} else {
				Intent intent = new Intent();
				TopicDetail.this.setResult(RESULT_OK, intent);
				TopicDetail.this.finish();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts; held-key repeats do nothing here but are still reported as
		// handled below.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);

				mybiBitmap.isRecycled();

				if (imagezoom) {
					page = 1;
					new Thread() {
						public void run() {
							getListViewAdapterRefresh(1);
						}
					}.start();

					imagezoom = false;
				}

			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();

			}
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(TopicDetail.this, Setting.class);
			// Request 0 is ignored by onActivityResult, so returning from settings reloads
			// nothing.
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows one row per entry in the result list; getCount uses the count the handler copied, and
	 * getItem and getItemId return the position.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context _conContext;
		// The rows that the list shows. The workers replace the screen's fields of these names,
		// and the handler copies them here on the main thread, just before the list is told.
		private cn.com.selberel.efangtong.json.TopicDetail topicDetail;
		private int visiableItemCount;

		public MyAdapter(Context context) {
			this._conContext = context;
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

		/**
		 * Inflates a new row on every call and ignores convertView; the listeners made here
		 * capture the row's position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			convertView = LayoutInflater.from(_conContext).inflate(
					R.layout.topicdetail_item, null);

			TextView who = (TextView) convertView.findViewById(R.id.who);

			final NetImageView image = (NetImageView) convertView
					.findViewById(R.id.image);

			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gallery.setVisibility(View.VISIBLE);
					mybiBitmap = Util.drawableToBitmap(image.getDrawable());
					gallery.setAdapter(new ImageAdapter1(TopicDetail.this));
					gallery.setSelection(0);
				}
			});

			// Each row's image string must be non-null; an empty string hides the image view.
			if (!topicDetail.getResult().get(position).getImage().equals("")) {

				image.setImgUrl(topicDetail.getResult().get(position)
						.getImage());

			} else {
				image.setVisibility(View.GONE);
			}

			who.setText(topicDetail.getResult().get(position).getUser()
					+ ":");
			who.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only a uid above zero opens the profile, with the current user's parsed id
					// passed as the viewer.
					if (topicDetail.getResult().get(position).getUid() > 0) {
						LocalMeth.toUserInfo(TopicDetail.this,
								Integer.parseInt(userId), topicDetail
										.getResult().get(position).getUid());
					}

				}
			});

			TextView time = (TextView) convertView.findViewById(R.id.time);
			time.setText(topicDetail.getResult().get(position).getDate());

			TextView content = (TextView) convertView
					.findViewById(R.id.content);
			content.setText(topicDetail.getResult().get(position).getText());

			LinearLayout reppintLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.repin);

			// Only the first repost in the list is shown, as an embedded card.
			if (topicDetail.getResult().get(position).getReprs() != null) {
				if (topicDetail.getResult().get(position).getReprs().size() > 0) {
					reppintLinearLayout.setVisibility(View.VISIBLE);

					reppintLinearLayout.addView(getreprint(topicDetail
							.getResult().get(position).getReprs().get(0)));

				} else {
					reppintLinearLayout.setVisibility(View.GONE);
				}
			} else {
				reppintLinearLayout.setVisibility(View.GONE);
			}

			TextView comen = (TextView) convertView
					.findViewById(R.id.comment);
			comen.setTextColor(R.color.click);
			// Row 0 is the topic itself: it shows the reply count, has no click action, and
			// decides whether the delete button shows by comparing its uid with the current user's
			// id. Other rows are replies whose label opens their comments.
			if (position == 0) {
				comen.setText("回复("
						+ topicDetail.getResult().get(position).getComment()
								+ ")");
				if (topicDetail.getResult().get(position).getUid() == Integer
						.parseInt(userId)) {
					delete.setVisibility(View.VISIBLE);
					delete.setOnClickListener(closeClickListener);
				} else {
					delete.setVisibility(View.GONE);
				}

				comen.setTextColor(getResources().getColor(
						R.color.secondcolor));

			} else {
				comen.setTextColor(getResources().getColor(
						R.color.click));
				comen.setText("评论("
						+ topicDetail.getResult().get(position).getComment()
						+ ")");

				comen.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(TopicDetail.this,
								InfomationComment.class);

						Bundle bundle = new Bundle();
						bundle.putInt("id", topicDetail.getResult()
								.get(position).getId());
						// Type 7 and request 3 are sent, so returning from the comments reloads
						// page 1.
						bundle.putInt("type", 7);
						bundle.putString(
								"title",
								topicDetail.getResult().get(position)
										.getText());
						intent.putExtras(bundle);
						startActivityForResult(intent, 3);
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Builds the card for a reposted source topic. Tapping its image sets imagezoom, so closing
	 * the gallery reloads page 1; tapping the reply label opens another instance of this screen on
	 * the source topic's id.
	 */
	public RelativeLayout getreprint(
			final cn.com.selberel.efangtong.json.TopicDetail.Reprs reprs) {
		RelativeLayout reprintRelativeLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.reprintfrom, null);

		TextView title = (TextView) reprintRelativeLayout
				.findViewById(R.id.title);

		TextView who = (TextView) reprintRelativeLayout.findViewById(R.id.who);

		TextView tim = (TextView) reprintRelativeLayout.findViewById(R.id.time);

		final NetImageView imageViewss = (NetImageView) reprintRelativeLayout
				.findViewById(R.id.image);

		// The repost's image string must be non-null; an empty string hides the image.
		if (!reprs.getImage().equals("")) {

			imageViewss.setImgUrl(reprs.getImage());

		} else {
			imageViewss.setVisibility(View.GONE);
		}

		imageViewss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imagezoom = true;

				gallery.setVisibility(View.VISIBLE);

				mybiBitmap = Util.drawableToBitmap(imageViewss.getDrawable());

				gallery.setAdapter(new ImageAdapter1(TopicDetail.this));

				gallery.setSelection(0);
			}
		});

		TextView huifu = (TextView) reprintRelativeLayout
				.findViewById(R.id.huifu);

		TextView commen = (TextView) reprintRelativeLayout
				.findViewById(R.id.commentt);
		commen.setVisibility(View.VISIBLE);
		commen.setText("回复数(" + reprs.getComment() + ")");

		title.setText(reprs.getTitle());
		who.setText(reprs.getUser() + ":");
		tim.setText(reprs.getUpdate_at());

		huifu.setVisibility(View.VISIBLE);

		huifu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TopicDetail.this, TopicDetail.class);

				Bundle bundle = new Bundle();
				bundle.putInt("topicId", reprs.getId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		return reprintRelativeLayout;
	}

	/**
	 * Always reports exactly one item: the bitmap taken from the last tapped image, sized by
	 * MyImageView from the screen size.
	 */
	public class ImageAdapter1 extends BaseAdapter {// 显示大图的Adapter
		private Context mContext;

		public ImageAdapter1(Context c) {
			mContext = c;
		}

		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyImageView imageView = new MyImageView(mContext, screenWidth,
					screenHeight);

			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
			imageView.setImageBitmap(mybiBitmap);
			imageView.setBackgroundResource(R.color.listview_item);
			return imageView;
		}
	}

	public OnClickListener closeClickListener = new OnClickListener() {// 关闭
		@Override
		public void onClick(View v) {
			// Without network the tap does nothing and no dialog opens.
			boolean b = CheckNet.checkNet(TopicDetail.this);
			if (b) {

				new AlertDialog.Builder(TopicDetail.this)
						.setTitle("操作提示")
						.setIcon(R.drawable.logo)
						.setMessage("您确定要删除该话题吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										try {
											dialog.dismiss();

											// The delete request runs synchronously in the dialog
											// callback.
											Show_Exception show_Exception = newhouseAPI
													.close(
															topicId,
															Integer
																	.parseInt(userId),
															3, accesstoken, 2);

											// Code 0 ends this screen with RESULT_OK; any other
											// code shows the server's message and the screen
											// stays.
											if (show_Exception.getCode() == 0) {

												ToastUtil.showMessage(
														TopicDetail.this,
														"话题删除成功", Toast.LENGTH_SHORT);

												Intent intent = new Intent();
												TopicDetail.this.setResult(
														RESULT_OK, intent);
												TopicDetail.this.finish();

											} else {

												ToastUtil.showMessage(
														TopicDetail.this,
														show_Exception.getMsg(),
														Toast.LENGTH_SHORT);
											}

										} catch (Exception e) {

											// Any exception, including a non-numeric user id, ends
											// in the failure toast.
											ToastUtil.showMessage(
													TopicDetail.this, "话题删除失败",

													Toast.LENGTH_SHORT);
											e.printStackTrace();
										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			}

		}
	};

	/**
	 * Repost dialog. The checkbox maps to a comment flag of 1 when checked and 0 otherwise, and OK
	 * sends the reason text with the token through foward.
	 */
	public class RePrint {

		private Dialog mDialog;

		public RePrint(Context context) {

			mDialog = new Dialog(context, R.style.TANCStyle);

			mDialog.setContentView(R.layout.reprint);

			mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

			final CheckBox pinglunBox = (CheckBox) mDialog
					.findViewById(R.id.tonghsizhuanzaipinglun);
			final EditText reasonEditText = (EditText) mDialog
					.findViewById(R.id.reason);

			Button ok = (Button) mDialog.findViewById(R.id.ok);

			Button canle = (Button) mDialog.findViewById(R.id.cancle);

			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int comment = 0;

					if (pinglunBox.isChecked()) {// 选中
						comment = 1;
					}

					try {
						boolean b = CheckNet.checkNet(TopicDetail.this);

						// Without network nothing is sent and no toast shows, but the dialog still
						// closes below.
						if (b) {

							Show_Exception show_Exception = newhouseAPI
									.foward(topicId, reasonEditText.getText()
											.toString(), Integer.parseInt(userId),
											comment, accesstoken);

							if (show_Exception.getCode() == 0) {

								ToastUtil.showMessage(TopicDetail.this, "转载成功",
										Toast.LENGTH_SHORT);

							} else {

								ToastUtil.showMessage(TopicDetail.this, "转载失败",
										Toast.LENGTH_SHORT);

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Reached on every OK path, including network absence and exceptions, so the
					// dialog always closes after OK.
					mDialog.dismiss();
				}
			});

			canle.setOnClickListener(new OnClickListener() {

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
}
