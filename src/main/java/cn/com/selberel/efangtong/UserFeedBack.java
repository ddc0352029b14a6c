/*
 * Collects free-text feedback and sends it with newhouseAPI.sendComment2 on a worker thread.
 * onCreate applies the skin, reads the token and user id from the "userinfo" preferences and
 * attaches the listeners. The ok listener posts message 1 when the call ends, and myMessageHandler
 * then closes the progress dialog, shows the reply message and finishes with RESULT_OK on code 0.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;

public class UserFeedBack extends Activity {
	private Button backButton;
	private Button okButton;

	private EditText contentEditText;
	private Drawable drawable;
	private Skin skin;
	private String skinFileName;
	private InputStream is;
	private RelativeLayout topLayout;

	// 存放网络数据请求的结构数据
	private cn.com.selberel.efangtong.json.Exception.Show_Exception exception;

	private String accesstoken;
	private String userId;
	private boolean userlogin = false;

	public View.OnTouchListener contentListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			contentEditText.setFocusableInTouchMode(true);
			return false;
		}
	};

	// 选择网络提交操作
	public View.OnClickListener btnokClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Boolean isExist;
			isExist = CheckNet.checkNet(UserFeedBack.this);
			if (isExist) {
				// Only an exactly empty field is rejected; whitespace-only text passes this check
				// and is sent trimmed to an empty string.
				if (contentEditText.getText().toString().equals("")) {
					ToastUtil.showMessage(UserFeedBack.this, "反馈内容不能为空", Toast.LENGTH_SHORT);
				} else {
					// The dialog stays up until myMessageHandler closes it, which the finally
					// block below guarantees.
					DialogUtil.showDialog1(UserFeedBack.this);
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								// No picture is attached here, and only the ends of the text are
								// trimmed. A non-numeric userId makes parseInt throw, and the
								// catch below handles it.
								exception = newhouseAPI.sendComment2(0, null, contentEditText.getText().toString()
										.trim(), null, null, Integer.parseInt(userId), 4, 0, accesstoken);
							} catch (Exception e) {
								e.printStackTrace();
								// Clearing the old reply makes a failed send close the dialog
								// silently instead of repeating an earlier message.
								exception = null;
							} finally {
								myMessageHandler.sendEmptyMessage(1);
							}
						}
					}.start();
				}
			}
		}
	};

	/**
	 * Built on the main thread, so handleMessage runs there and can update the UI and finish the
	 * activity.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				if (exception == null) {
					break;
				}
				// The reply message is shown for success and failure alike; only code 0 closes the
				// screen.
				ToastUtil.showMessage(UserFeedBack.this, exception.getMsg(), Toast.LENGTH_SHORT);
				if (exception.getCode() == 0) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public View.OnClickListener btnbackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 去掉标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.userfeedback);
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		// Keeps parseInt in the send thread from receiving null.
		if (userId == null) {
			userId = "0";
		}
		setListener();
	}

	// 切换主题
	private void changeTheme() {
		skin = new Skin(UserFeedBack.this);
		skinFileName = skin.getSkinContext();

		try {
			is = this.getResources().getAssets()
					.open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// Skin names "black" and "blue" get matching back styles; any other name falls back to the
		// default.
		if (skinFileName.equals("black")) {
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
	}

	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		okButton = (Button) findViewById(R.id.ok);
		contentEditText = (EditText) findViewById(R.id.yonghufankui);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		// Runs last because it needs backButton and topLayout found above.
		changeTheme();
	}

	public void setListener() {
		backButton.setOnClickListener(btnbackClickListener);
		okButton.setOnClickListener(btnokClickListener);
		contentEditText.setOnTouchListener(contentListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK once per press; only back and menu are consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(UserFeedBack.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
