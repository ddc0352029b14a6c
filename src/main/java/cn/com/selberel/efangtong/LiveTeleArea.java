/*
 * Shows one live broadcast, chosen by the "liveId" extra, as a message list whose first row is the
 * broadcast picture. Fetches run on background threads: the first load in getDate, manual
 * refreshes in getLive and timed refreshes in LooperThread. Each stores its result in the shared
 * live_Show field and posts to handler, which hands the data to MyAdapter on the main thread. The
 * first load (message 1) also fills the title, time and author views and lets the broadcast owner
 * end or reopen it. Tapping a message image copies its bitmap into myBitmap and shows it in a
 * one-item gallery, which the back button hides before it leaves the screen.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.Live;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.Util;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;
import cn.com.selberel.efangtong.view.MyGallery;
import cn.com.selberel.efangtong.view.MyImageView;
import cn.com.selberel.efangtong.view.NetImageView;

import java.io.IOException;
import java.io.InputStream;

public class LiveTeleArea extends Activity {
	private Button back;

	private ListView listView;
	/**
	 * Screen size in pixels, set in findViews and read by ImageAdapter1 to size the full-screen
	 * image.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private RelativeLayout relaLayout, topLayout;
	private MyButtomButton refreshButton, send, endButton;
	private Button liveteleareaButton, liveteletaleareaButton;
	private Button refresh;
	private SharedPreferences refshTimeInformation;
	private MyAdapter adapter;
	private String accesstoken;

	private boolean userlogin;

	private Live.Live_Show live_Show;
	private InputStream is;
	Drawable drawable;
	private String skinFileName;
	/**
	 * Index of the chosen refresh interval (0 to 4), stored under "refshSign" in the "REFSHTIME"
	 * preferences; refshTime holds the matching period in milliseconds.
	 */
	private int refshSign;
	private int refshTime;
	/**
	 * Loop condition of LooperThread; clearing it and interrupting the thread is how the timed
	 * refresh is stopped.
	 */
	private boolean isRefsh = true;
	private Thread refshThread;
	private Skin skin;
	/**
	 * Bitmap of the last tapped message image, shared between the image click listeners and
	 * ImageAdapter1.
	 */
	private Bitmap myBitmap;
	private MyGallery gallery;
	private String userId;
	/**
	 * state is 1 while the broadcast is open and 0 once it has been ended; it is overwritten from
	 * the intent extras in getDate.
	 */
	private int liveId, state = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.livetelearea);
		// Views must be found before changeTheme styles them, and the adapter must exist before
		// getDate, because its fetch thread can post to handler, which uses the adapter.
		findViews();
		init();
		live_Show = null;

		adapter = new MyAdapter(this, live_Show);

		getDate();
		setListener();
		// getDate has already set refshTime from the saved index, so the timer thread starts only
		// when an interval other than "no refresh" was saved.
		if (refshTime != 0) {
			refshThread = new LooperThread();
			refshThread.start();
		}
	}

	private void init() {
		// Reads the login state, token and user id saved at login; this screen only reads these
		// values.
		SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

		userlogin = settings.getBoolean("userstate", false);

		accesstoken = settings.getString("accesstoken", null);

		userId = settings.getString("userId", "0");

		// Keeps userId a string, so the later equals and Integer.parseInt calls have a value; "0"
		// acts as the logged-out id.
		if (userId == null)
			userId = "0";
	}

	public void getDate() {
		refshTimeInformation = getSharedPreferences("REFSHTIME",
				Context.MODE_PRIVATE);
		// Maps the saved index to a period, for example index 2 gives 10000 ms; an unknown index
		// leaves refshTime unchanged.
		refshSign = refshTimeInformation.getInt("refshSign", 0);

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
		// getExtras must not be null; a missing "state" key reads as 0, which shows the owner the
		// reopen control instead of the end control.
		liveId = intent.getExtras().getInt("liveId");
		state = intent.getExtras().getInt("state");

		if (CheckNet.checkNet(LiveTeleArea.this)) {

			DialogUtil.showDialog(LiveTeleArea.this);

			new Thread() {
				@Override
				public void run() {
					try {
						// Runs off the main thread, and the result reaches the views only through
						// handler; message 1 marks this as the first load, so headers are filled
						// as well.
						live_Show = newhouseAPI.liveShow(liveId);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closes the progress dialog in finally, whether the fetch succeeds or
						// throws.
						DialogUtil.closeDialog();
					}
				}
			}.start();

		}
	}

	private void findViews() {
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);

		back = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listviewzhiboqu);
		liveteleareaButton = (Button) findViewById(R.id.zhiboqu);
		liveteletaleareaButton = (Button) findViewById(R.id.taolunqu);
		send = (MyButtomButton) findViewById(R.id.btnsend);
		endButton = (MyButtomButton) findViewById(R.id.btend);
		refreshButton = (MyButtomButton) findViewById(R.id.btnrefresh);
		refresh = (Button) findViewById(R.id.refresh);

		send.setTextViewText("直播消息");
		send.setImageResource(R.drawable.bottom_icon_11_livemsg);
		refreshButton.setTextViewText("刷新时间");
		refreshButton.setImageResource(R.drawable.bottom_icon_13_refresh);
		endButton.setTextViewText("结束直播");
		endButton.setImageResource(R.drawable.bottom_icon_12_endlive);

		topLayout = (RelativeLayout) findViewById(R.id.top);
		relaLayout = (RelativeLayout) findViewById(R.id.rela);
		changeTheme();
	}

	/**
	 * Picks image files from the asset folder named by the current skin, for example
	 * "blue/menulayoutbg.png", and uses them as backgrounds. Each file is loaded in its own try,
	 * so a missing asset only leaves that one view unstyled.
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();

		try {
			is = getResources().getAssets().open(
					new StringBuilder(String.valueOf(skinFileName)).append(
							"/menulayoutbg.png").toString());
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The back button uses a dedicated background for the "black" and "blue" skins, and the
		// default one for any other skin name.
		if (skinFileName.equals("black"))
			back.setBackgroundResource(R.anim.change_back_black_bg);
		else if (skinFileName.equals("blue"))
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		else
			back.setBackgroundResource(R.anim.change_back_bg);

		try {
			is = getResources().getAssets().open(
					new StringBuilder(String.valueOf(skinFileName)).append(
							"/skin_tab_bg.png").toString());
			drawable = Drawable.createFromStream(is, null);
			is.close();
			relaLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			is = getResources().getAssets().open(
					new StringBuilder(String.valueOf(skinFileName)).append(
							"/meun2.png").toString());
			drawable = Drawable.createFromStream(is, null);
			is.close();
			liveteleareaButton.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			is = getResources().getAssets().open(
					new StringBuilder(String.valueOf(skinFileName)).append(
							"/skin_btn_bg.png").toString());
			drawable = Drawable.createFromStream(is, null);
			is.close();
			refresh.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void setListener() {

		// 返回的监听
		back.setOnClickListener(backClickListener);
		// 跳转到讨论区的监听
		liveteletaleareaButton.setOnClickListener(talkClickListener);
		// 跳转到发送新的消息
		send.setOnClickListener(sendmessageClickListener);
		endButton.setOnClickListener(endClickListener);
		refreshButton.setOnClickListener(refreshClickListener);

		relaLayout = (RelativeLayout) findViewById(R.id.rela);

		// 刷新的监听
		refresh.setOnClickListener(btnrefreshClickListener);
	}

	// 监听直播区
	public OnClickListener btnrefreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			getLive();
		}
	};
	/**
	 * Runs on the main thread and is the only place fetched data is pushed into the list. Message
	 * 0 (manual or timed refresh) only updates the rows. Message 1 (first load) also sets up the
	 * header and owner controls. A null live_Show, left by a failed fetch, leaves the screen
	 * unchanged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (live_Show == null)
					break;

				adapter.setList(live_Show);
				// The adapter is attached on the first successful result, so the list stays
				// unbound until data arrives.
				if (listView.getAdapter() == null) {
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if (live_Show == null)
					break;
				adapter.setList(live_Show);

				if (listView.getAdapter() == null) {
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Ownership is a string comparison of the saved userId with the broadcast uid. The
				// owner of an open broadcast can end it and post messages, and the owner of an
				// ended one can reopen it. Everyone else sees neither button.
				if (userId.equals(live_Show.getUid() + "") && state == 1) {
					endButton.setTextViewText("结束直播");
					endButton.setImageResource(R.drawable.bottom_icon_12_endlive);
					send.setVisibility(View.VISIBLE);
				} else if (userId.equals(live_Show.getUid() + "") && state == 0) {
					endButton.setTextViewText("打开直播");
					endButton.setImageResource(R.drawable.bottom_icon_39_restartlive);
					send.setVisibility(View.GONE);
				} else {
					endButton.setVisibility(View.GONE);
					send.setVisibility(View.GONE);
				}

				TextView titleTextView = (TextView) LiveTeleArea.this
						.findViewById(R.id.talketopic);
				titleTextView.setText(live_Show.getTitle());

				TextView time = (TextView) LiveTeleArea.this
						.findViewById(R.id.time);
				time.setText(live_Show.getStart_at());
				TextView who = (TextView) LiveTeleArea.this
						.findViewById(R.id.who);
				who.setText(live_Show.getName());
				// Opening the author's profile parses userId as an int, so the logged-out value
				// "0" is passed as 0.
				who.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (live_Show != null)
							LocalMeth.toUserInfo(LiveTeleArea.this,
									Integer.parseInt(userId), live_Show.getUid());
					}
				});

				break;
			}

			super.handleMessage(msg);
		}
	};

	public OnClickListener whoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LocalMeth.toUserInfo(LiveTeleArea.this, Integer.parseInt(userId),
					live_Show.getUid());
		}
	};

	// 刷新时间的监听
	public OnClickListener refreshClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ChangeRefreshTime();
		}
	};

	public OnClickListener endClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Show_Exception show_exception;
			// Does nothing offline, before the first load, or for users who don't own the
			// broadcast.
			if (CheckNet.checkNet(LiveTeleArea.this) && live_Show != null) {

				if (userId.equals(live_Show.getUid() + "") && state == 1) {
					try {
						// Ends the broadcast, passing 2 as the last argument (reopening below
						// passes 1); only a result code of 0 counts as success. On success the
						// button, the send button and state change to the reopen form.
						show_exception = newhouseAPI.close(liveId,
								Integer.parseInt(userId), 2, accesstoken, 2);
						if (show_exception.getCode() == 0) {
							endButton.setTextViewText("打开直播");
							endButton.setImageResource(R.drawable.bottom_icon_39_restartlive);
							send.setVisibility(View.GONE);
							state = 0;
							ToastUtil.showMessage(LiveTeleArea.this, "成功结束直播", Toast.LENGTH_SHORT);
						} else {
							ToastUtil.showMessage(LiveTeleArea.this, "结束直播操作失败",
									Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						ToastUtil.showMessage(LiveTeleArea.this, "结束直播操作失败", Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
				} else if (userId.equals(live_Show.getUid() + "") && state == 0) {
					try {
						show_exception = newhouseAPI.close(liveId,
								Integer.parseInt(userId), 2, accesstoken, 1);
						if (show_exception.getCode() == 0) {
							endButton.setTextViewText("结束直播");
							endButton.setImageResource(R.drawable.bottom_icon_12_endlive);
							send.setVisibility(View.VISIBLE);
							state = 1;
							ToastUtil.showMessage(LiveTeleArea.this, "成功打开直播", Toast.LENGTH_SHORT);
						} else {
							ToastUtil.showMessage(LiveTeleArea.this, "打开直播操作失败",
									Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						ToastUtil.showMessage(LiveTeleArea.this, "打开直播操作失败", Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
				}
			}
		}
	};
	// 跳转到发送新的消息
	public OnClickListener sendmessageClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Re-reads the saved login here because the user may have logged in after this screen
			// opened; otherwise the login screen is opened instead.
			SharedPreferences settings = getSharedPreferences("userinfo", Context.MODE_PRIVATE);

			userlogin = settings.getBoolean("userstate", false);

			accesstoken = settings.getString("accesstoken", null);

			userId = settings.getString("userId", "0");

			if (userId == null)
				userId = "0";

			if (userlogin) {
				Intent intent = new Intent();

				intent.setClass(LiveTeleArea.this, LiveTeleSendMessage.class);

				Bundle bundle = new Bundle();
				bundle.putInt("liveId", liveId);
				intent.putExtras(bundle);

				// Request code 2 makes onActivityResult refetch the broadcast when the send screen
				// returns.
				LiveTeleArea.this.startActivityForResult(intent, 2);
			} else {
				LocalMeth.login(LiveTeleArea.this);
			}
		}
	};

	/**
	 * Same fetch as in getDate, but it posts message 0, so only the list rows are refreshed and
	 * the header and owner buttons stay as they are.
	 */
	private void getLive() {

		if (CheckNet.checkNet(LiveTeleArea.this)) {

			DialogUtil.showDialog(LiveTeleArea.this);

			new Thread() {
				@Override
				public void run() {
					try {
						live_Show = newhouseAPI.liveShow(liveId);
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						DialogUtil.closeDialog();
					}
				}
			}.start();

		}
	}

	// 跳转到讨论区
	public OnClickListener talkClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {

			Intent intent = new Intent();

			intent.setClass(LiveTeleArea.this, LiveTeleTalkArea.class);

			Bundle bundle = new Bundle();
			bundle.putInt("liveId", liveId);
			// Passes the current state, which the end button may have changed, and finishes this
			// screen so the discussion screen replaces it.
			bundle.putInt("state", state);
			intent.putExtras(bundle);

			LiveTeleArea.this.startActivity(intent);
			LiveTeleArea.this.finish();
		}
	};

	// 返回监听
	public OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// An open image gallery is closed first; only a second back press returns RESULT_OK
			// and leaves the screen.
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);

			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	// 返回的刷新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 2, used by the send-message screen, triggers a refetch. The comment
		// and settings screens are opened with code 0 and fall straight through to super.
		if (requestCode == 2) {
			try {
				live_Show = newhouseAPI.liveShow(liveId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (live_Show != null)
				adapter.setList(live_Show);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void ChangeRefreshTime() {
		// The item order matches refshSign and the periods in getDate, so the dialog opens with
		// the saved interval already checked.
		String[] item = new String[] { "不刷新", "5秒", "10秒", "30秒", "1分钟" };
		Dialog dialog = new AlertDialog.Builder(this).setTitle("设置刷新时间")
				.setSingleChoiceItems(item, refshSign,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Each choice saves its index right away. Choice 0 clears isRefsh
								// and interrupts the thread, which ends its loop.
								refshSign = which;
								switch (which) {
								case 0:// 不刷新
									refshTime = 0;
									refshTimeInformation.edit().putInt(
											"refshSign", refshSign).commit();
									if (refshThread != null
											&& refshThread.isAlive()) {
										refshThread.interrupt();
										refshThread = null;
									}
									isRefsh = false;

									break;
								case 1:// 5秒
									refshTime = 5000;
									refshTimeInformation.edit().putInt(
											"refshSign", refshSign).commit();
									// A running thread reads refshTime again before every sleep,
									// so changing the interval needs no restart. For example,
									// going from 10 s to 30 s lets the current 10 s sleep finish,
									// and later waits last 30 s. A new thread is started only when
									// none exists.
									isRefsh = true;
									if (refshThread == null) {
										refshThread = new LooperThread();
										refshThread.start();
									}
									break;
								case 2:// 10秒
									refshTime = 10000;
									refshTimeInformation.edit().putInt(
											"refshSign", refshSign).commit();
									isRefsh = true;
									if (refshThread == null) {
										refshThread = new LooperThread();
										refshThread.start();
									}
									break;
								case 3:// 30秒
									refshTime = 30000;
									refshTimeInformation.edit().putInt(
											"refshSign", refshSign).commit();
									isRefsh = true;
									if (refshThread == null) {
										refshThread = new LooperThread();
										refshThread.start();
									}
									break;
								case 4:// 1分钟
									refshTime = 60000;
									refshTimeInformation.edit().putInt(
											"refshSign", refshSign).commit();
									isRefsh = true;
									if (refshThread == null) {
										refshThread = new LooperThread();
										refshThread.start();
									}
									break;
								default:
									break;
								}
								dialog.cancel();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// The thread started in onCreate ends with the screen.
		isRefsh = false;
		if (refshThread != null) {
			refshThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Waits one full interval before each fetch, so the first timed refresh comes refshTime ms
	 * after start. It posts message 0, so headers and owner buttons are not refreshed. An
	 * InterruptedException is caught inside the loop, so the thread stops only when isRefsh is
	 * false.
	 */
	class LooperThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (isRefsh) {
				try {
					Thread.sleep(refshTime);
					try {
						if (CheckNet.checkNet(LiveTeleArea.this)) {
							// Writes the shared live_Show field from this thread; handler reads it
							// later on the main thread.
							live_Show = newhouseAPI.liveShow(liveId);
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 直播消息列表的适配器，第一项显示直播图片
	public class MyAdapter extends BaseAdapter {

		private Context _conContext;
		private Live.Live_Show _lShow;
		private Live.Live_message message;

		/**
		 * Inserts the broadcast picture as an extra entry at index 0 of the fetched message list,
		 * which is why getView treats position 0 differently. The picture entry is built once,
		 * from the first show passed in, and later calls reuse that same entry.
		 */
		private void setList(Live.Live_Show l) {
			_lShow = l;
			if (message == null) {
				message = (new Live()).new Live_message();
				message.setImages(_lShow.getPicture());
			}
			_lShow.getText().add(0, message);
		}

		public MyAdapter(Context context, Live.Live_Show l) {
			_conContext = context;
			_lShow = l;
		}

		@Override
		public int getCount() {
			// Before the first setList there is no data, so the list reports 0 rows instead of
			// throwing.
			if (_lShow != null && _lShow.getText() != null) {
				return _lShow.getText().size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused, so each row gets
			// fresh listeners bound to its own position.
			final View view1 = LayoutInflater.from(_conContext).inflate(
					R.layout.livetelearea_item, null);

			final NetImageView imageView = (NetImageView) view1
					.findViewById(R.id.image);

			final NetImageView imageView2 = (NetImageView) view1
					.findViewById(R.id.imagetwo);

			TextView iTextVie = (TextView) view1.findViewById(R.id.content);
			TextView timeTextView = (TextView) view1.findViewById(R.id.time);
			TextView commentTextView = (TextView) view1
					.findViewById(R.id.comment);

			// Images is a "|"-separated list. "a.jpg|b.jpg" fills both image views, "a.jpg" hides
			// the second, and further entries are ignored. An empty value hides both views.
			if (!_lShow.getText().get(position).getImages().equals("")) {
				String[] mImageString = _lShow.getText().get(position)
						.getImages().split("\\|");
				imageView.setImgUrl(mImageString[0]);
				if (mImageString.length > 1) {
					imageView2.setImgUrl(mImageString[1]);
				} else {
					imageView2.setVisibility(View.GONE);
				}
			} else {
				imageView.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
			}

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The bitmap is taken from whatever the view is currently showing, so tapping
					// before the image has loaded shows whatever drawable the view holds at that
					// moment.
					myBitmap = Util.drawableToBitmap(imageView.getDrawable());
					gallery.setVisibility(View.VISIBLE);
					gallery.setAdapter(new ImageAdapter1(LiveTeleArea.this));
					gallery.setSelection(0);
				}
			});

			imageView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					myBitmap = Util.drawableToBitmap(imageView2.getDrawable());
					gallery.setVisibility(View.VISIBLE);
					gallery.setAdapter(new ImageAdapter1(LiveTeleArea.this));
					gallery.setSelection(0);
				}
			});

			iTextVie.setText(_lShow.getText().get(position).getMessage());
			timeTextView.setText(_lShow.getText().get(position).getUpdate_at());
			commentTextView.setText("评论("
					+ _lShow.getText().get(position).getComment() + ")");

			// Row 0 is the inserted picture entry, which has no text, time or comment count to
			// show.
			if (position == 0) {
				iTextVie.setVisibility(View.GONE);
				timeTextView.setVisibility(View.GONE);
				commentTextView.setVisibility(View.GONE);
			}
			commentTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();

					intent.setClass(LiveTeleArea.this,
							InfomationComment.class);

					Bundle bundle = new Bundle();
					// Opens the comments for this message with type 4 and the message text as
					// title; request code 0 does not trigger a refetch when it returns.
					bundle.putInt("id", _lShow.getText().get(position).getId());
					bundle.putInt("type", 4);
					bundle.putString("title", _lShow.getText().get(position)
							.getMessage());
					intent.putExtras(bundle);
					LiveTeleArea.this.startActivityForResult(intent, 0);

				}
			});

			return view1;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.GONE);

			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		// Menu opens the settings screen; the returned result is ignored by onActivityResult.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	/**
	 * A one-item gallery adapter that shows myBitmap at full screen size; a new one is set on each
	 * image tap so the gallery picks up the latest bitmap.
	 */
	public class ImageAdapter1 extends BaseAdapter {
		/** The parent context */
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
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			imageView.setImageBitmap(myBitmap);

			imageView.setBackgroundResource(R.color.listview_item);

			return imageView;
		}

	}
}
