/*
 * Settings screen whose buttons open the skin chooser, the feedback form, an About dialog and an
 * update check, while a tap on the title text shows or hides a developer line. The theme is
 * applied in onStart rather than onCreate, so coming back from the skin chooser re-reads the skin.
 * The update check calls newhouseAPI.getUpdate on a worker thread, stores the reply in update and
 * posts message 1 to myMessageHandler. The handler then compares the server's version code with
 * the installed one.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selberel.efangtong.json.VersionUpdate;
import cn.com.selberel.efangtong.util.CheckUpdate;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.UpdateConfig;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;

/**
 * 设置的页面,设置皮肤,反馈,版本升级,关于
 */

public class Setting extends Activity {
	private Button backButton, aboutButton;
	private Button checkandupdateButton, userfeedbackButton, skinButton;
	private boolean userlogin = false;
	private Dialog mDialog;
	private VersionUpdate update;
	/**
	 * Worker thread of the latest update check; the handler interrupts it after handling its
	 * message.
	 */
	Thread thread;
	Drawable drawable;
	private InputStream is;
	private Skin skin;
	private TextView developer, topclickView;
	/**
	 * True while the developer line is hidden; each title tap flips it.
	 */
	private boolean showdeveloper = true;
	private RelativeLayout topLayout;
	private String skinFileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		setListener();
	}

	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		checkandupdateButton = (Button) findViewById(R.id.jiachagengxin);
		userfeedbackButton = (Button) findViewById(R.id.yonghufankui);
		skinButton = (Button) findViewById(R.id.pifushezhi);
		aboutButton = (Button) findViewById(R.id.guanyu);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		topclickView = (TextView) findViewById(R.id.textView1);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so a skin saved in ShinSetting shows when this screen comes back
		// into view.
		changeTheme();
		super.onStart();
	}

	/**
	 * Only the header background and back button are themed here; a missing asset is logged and
	 * the header keeps its layout background.
	 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			topLayout.setBackgroundDrawable(drawable);
			is.close();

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

	public void setListener() {
		backButton.setOnClickListener(btnbackClickListener);
		aboutButton.setOnClickListener(aboutClickListener);
		checkandupdateButton.setOnClickListener(checkClickListener);
		skinButton.setOnClickListener(skinsettingClickListener);
		userfeedbackButton.setOnClickListener(userfeedbackClickListener);
		topclickView.setOnClickListener(topclickClickListener);
	}

	/**
	 * Every key returns false, reporting it as unhandled; only a first Back press acts here,
	 * finishing with RESULT_OK.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent resultIntent = new Intent();
			Setting.this.setResult(RESULT_OK, resultIntent);
			Setting.this.finish();
		}
		return false;
	}

	public OnClickListener skinsettingClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Setting.this, ShinSetting.class);
			Setting.this.startActivityForResult(intent, 0);
		}
	};

	private OnClickListener topclickClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (showdeveloper) {
				// The developer view is looked up on the first tap and kept, so later taps hide it
				// through that same reference.
				developer = (TextView) findViewById(R.id.developer);
				developer.setFocusableInTouchMode(true);
				developer.setVisibility(View.VISIBLE);
				showdeveloper = false;
			} else {
				developer.setVisibility(View.GONE);
				showdeveloper = true;
			}
		}
	};

	public OnClickListener userfeedbackClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Setting.this, UserFeedBack.class);
			Setting.this.startActivityForResult(intent, 0);
		}
	};

	public OnClickListener checkClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The waiting dialog stays up until myMessageHandler closes it when message 1 arrives.
			DialogUtil.showDialog(Setting.this, null, "检查更新中，请稍后...", true, true);
			thread = new Thread() {
				public void run() {
					Looper.prepare();
					// update is written on this thread and read by the handler after sendMessage;
					// null means there was no reply and leads to the no-new-version notice.
					update = newhouseAPI.getUpdate();
					Message message = new Message();
					message.what = 1;
					myMessageHandler.sendMessage(message);
				}
			};
			thread.start();
		}
	};

	//处理更新检查的结果
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				CheckUpdate checkUpdate  = new CheckUpdate(Setting.this, 0);

				if(update != null){
					int verCode = UpdateConfig.getVerCode(Setting.this);
					int code = 0;
					String download_url = null;
					// Entry 0 is used when its platform is "android", otherwise entry 1, so the
					// reply needs a second entry unless the first is for Android.
					if(update.getResult().get(0).getPlatform().equals("android")){
						code = Integer.parseInt(update.getResult().get(0).getCode());
						download_url = update.getResult().get(0).getDownload();
					}else{
						code = Integer.parseInt(update.getResult().get(1).getCode());
						download_url = update.getResult().get(1).getDownload();
					}

					if(download_url !=null){
						// Example: server code "12" against installed code 10 offers the download.
						// A code of 10 or lower, or a missing download URL, shows the up-to-date
						// notice instead.
						if (code> verCode) {
							checkUpdate.doNewVersionUpdate(download_url);
						} else {
							checkUpdate.notNewVersionShow();
						}	
					}else{
						checkUpdate.notNewVersionShow();
					}
				}else{
					checkUpdate.notNewVersionShow();
				}
				break;
			}
			thread.interrupt();
			super.handleMessage(msg);
		}
	};

	//设置关于
	public class About {
		/**
		 * Constructing About shows the dialog at once; it is kept in mDialog so its OK button can
		 * dismiss it.
		 */
		public About(Context context) {
			mDialog = new AlertDialog.Builder(Setting.this)
					.setIcon(R.drawable.logo)
					.setTitle("关于")
					.setMessage(getText(R.string.about).toString())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							mDialog.dismiss();
						}
					}).show();

		}
	}

	public OnClickListener aboutClickListener = new OnClickListener() {
		public void onClick(View v) {
			new About(Setting.this);
		}
	};

	public OnClickListener btnbackClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The back button and a first Back key press both finish with RESULT_OK and an empty
			// intent.
			Intent resultIntent = new Intent();
			Setting.this.setResult(RESULT_OK, resultIntent);
			Setting.this.finish();
		}
	};
}
