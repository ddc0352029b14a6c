/*
 * Lets the user compose, reply to or forward a site message and send it to the server. onCreate
 * reads the login state and access token from the "userinfo" preferences. It then fills the
 * recipient, topic, content and title from the launching intent and wires the listeners. The OK
 * listener validates the fields, shows a progress dialog and calls newhouseAPI.sendMsg on a worker
 * thread. That call leaves its result in the exception field, and myMessageHandler, on the main
 * thread, closes the dialog and reports it. Picking a friend goes through SelectFriendList and
 * comes back in onActivityResult.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SiteNoteSendMessage extends Activity {
	/**
	 * Holds the result of the last sendMsg call. The worker thread writes it and myMessageHandler
	 * reads it after message 1. It stays null when sendMsg throws, and a code of 0 means success.
	 */
	cn.com.selberel.efangtong.json.Exception.Show_Exception exception;

	private EditText recevEditText;
	private Button adduserButton;
	private Button ok;
	private Button backButton;
	private EditText topic;
	private EditText contentEditText;

	/** 登录令牌 */
	private String accesstoken = null;

	/** 记录当前是否登陆 */
	private boolean userlogin = false;

	private String userId;

	/***** 添加换肤功能用的参数记录背景 *****/
	private Skin skin;
	private String skinFileName;
	private InputStream is;
	private Drawable drawable;
	private RelativeLayout relaLayout;
	private RelativeLayout topLayout;
	private TextView textView;

	/** 短信类型参数 typeId==0 短信发送 typeId==1 短信回复 typeId==2 短信转发 */
	private int typeId = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sitenotesendmessage);
		findViews();

		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		userId = settings.getString("userId", "0");
		// The token is passed unchanged to sendMsg; it is null when the preference was never
		// stored.
		accesstoken = settings.getString("accesstoken", null);
		// 记录主题名
		String topicstrString = "";
		// getExtras() returns null when the intent carries no extras, so each read is wrapped and
		// falls back to a default. The defaults are an empty topic or content, typeId 0, or an
		// empty recipient.
		try {
			Intent startIntent = getIntent();
			topicstrString = startIntent.getExtras().getString("topicStr");
		} catch (Exception e) {
		}
		// 接收内容
		String contentString = "";
		try {
			Intent startIntent = getIntent();
			contentString = startIntent.getExtras().getString("contentstr");
		} catch (Exception e) {
		}

		try {
			Intent startIntent = getIntent();
			// getInt also yields 0 when the key is missing, so a plain launch composes a new
			// message.
			typeId = startIntent.getExtras().getInt("typeId");
		} catch (Exception e) {

			typeId = 0;
		}

		String whoString;
		try {
			Intent startIntent = getIntent();
			whoString = startIntent.getExtras().getString("name");
		} catch (Exception e) {
			whoString = "";
			e.printStackTrace();
		}
		// Any typeId outside 0 to 2 keeps the title that the layout defines.
		if (typeId == 0) {
			textView.setText("发送短信");
		} else if (typeId == 1) {
			textView.setText("回复短信");
		} else if (typeId == 2) {
			textView.setText("转发短信");
		}
		recevEditText.setText(whoString);
		topic.setText(topicstrString);
		contentEditText.setText(contentString);
		setListener();

	}

	/** 改变背景及返回按钮样式方法 */
	private void changeTheme() {
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		/** 返回按钮样式随皮肤变化 */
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
		adduserButton = (Button) findViewById(R.id.adduser);
		recevEditText = (EditText) findViewById(R.id.reciiver);
		topic = (EditText) findViewById(R.id.messagetopic);
		contentEditText = (EditText) findViewById(R.id.content);
		ok = (Button) findViewById(R.id.ok);

		topLayout = (RelativeLayout) findViewById(R.id.top);
		textView = (TextView) findViewById(R.id.textView1);
		// changeTheme runs here because it needs topLayout and backButton, both found just above.
		changeTheme();

	}

	public void setListener() {
		backButton.setOnClickListener(backClickListener);
		adduserButton.setOnClickListener(adduserClickListener);
		recevEditText.setOnTouchListener(resiverListener);
		topic.setOnTouchListener(topicListener);
		contentEditText.setOnTouchListener(contentListener);
		ok.setOnClickListener(okClickListener);

	}

	/**
	 * Only the friend picker (request 2) returning result code 2 fills the recipient, using its
	 * "reserve" extra. The Setting screen's result (request 0) and any other codes go to the
	 * superclass only.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == 2) {
			String str = (String) data.getExtras().get("reserve");
			if (str != null)
				recevEditText.setText(str);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/** 事件响应 */
	public View.OnClickListener okClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Without a network, this listener does nothing further. The checks run in order and
			// stop at the first failure with a toast: empty recipient, empty topic, topic over 50
			// characters, empty content, then content over 300 characters. All lengths are
			// measured after trim, so a trimmed topic of 51 characters is rejected and one of 50
			// passes.
			if (CheckNet.checkNet(SiteNoteSendMessage.this)) {

				if (recevEditText.getText().toString().trim().equals("")) {
					ToastUtil.showMessage(SiteNoteSendMessage.this, "收信人不能为空",
							Toast.LENGTH_SHORT);
				} else if (topic.getText().toString().trim().equals("")) {
					ToastUtil.showMessage(SiteNoteSendMessage.this, "主题不能为空不能为空",
							Toast.LENGTH_SHORT);
				} else if (topic.getText().toString().trim().length() > 50) {
					ToastUtil.showMessage(SiteNoteSendMessage.this,
							"主题最多可填写50个字符", Toast.LENGTH_SHORT);
				} else if (contentEditText.getText().toString().trim().equals(
						"")) {
					ToastUtil.showMessage(SiteNoteSendMessage.this, "内容不能为空",
							Toast.LENGTH_SHORT);
				} else if (contentEditText.getText().toString().trim()
				.length() > 300) {
					ToastUtil.showMessage(SiteNoteSendMessage.this,
							"内容最多可填写300个字符", Toast.LENGTH_SHORT);
				} else {
					try {
						DialogUtil.showDialog1(SiteNoteSendMessage.this);
						new Thread() {
							public void run() {
								// Looper.prepare gives the worker thread its own Looper, which any
								// Handler or Toast created on this thread needs.
								Looper.prepare();
								try {
									// The send time uses the device's default time zone.
									SimpleDateFormat formatter = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									Date curDate = new Date(System
											.currentTimeMillis());//获取当前时间
									String str = formatter.format(curDate);
									exception = newhouseAPI
											.sendMsg(recevEditText.getText()
													.toString().trim(), topic
													.getText().toString().trim(),
													contentEditText.getText()
															.toString().trim(),
													str, accesstoken);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// This is sent in finally so the handler always runs and
									// closes the progress dialog, even when sendMsg throws.
									myMessageHandler.sendEmptyMessage(1);
								}
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * Each field becomes focusable in touch mode only once it is touched. Returning false lets the
	 * EditText still handle the touch, so it takes focus in the same gesture.
	 */
	public View.OnTouchListener contentListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			contentEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	public View.OnTouchListener topicListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			topic.setFocusableInTouchMode(true);
			return false;
		}
	};
	public View.OnTouchListener resiverListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			recevEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	public View.OnClickListener adduserClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The keyboard is hidden before leaving for the friend list, and the pick comes back
			// under request code 2.
			hiddleinput();
			Intent intent = new Intent();
			intent.setClass(SiteNoteSendMessage.this, SelectFriendList.class);
			startActivityForResult(intent, 2);

		}
	};
	public View.OnClickListener backClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			hiddleinput();
			Intent intent = new Intent();
			SiteNoteSendMessage.this.setResult(RESULT_OK, intent);
			SiteNoteSendMessage.this.finish();

		}
	};
	/**
	 * This Handler is created on the main thread when the activity is constructed, so
	 * handleMessage runs there and may touch views. It closes the dialog for every message. For
	 * message 1, a null result shows nothing more. Code 0 toasts success, hides the keyboard and
	 * finishes with RESULT_OK. Any other code toasts the server's message and leaves the form
	 * open.
	 */
	Handler myMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				if (exception == null) {
					break;
				} else if (exception.getCode() == 0) {
					ToastUtil.showMessage(SiteNoteSendMessage.this, "发送成功",
							Toast.LENGTH_SHORT);
					hiddleinput();
					Intent intent = new Intent();
					SiteNoteSendMessage.this.setResult(RESULT_OK, intent);
					SiteNoteSendMessage.this.finish();
				} else {
					ToastUtil.showMessage(SiteNoteSendMessage.this, exception
							.getMsg(), Toast.LENGTH_SHORT);
				}
				break;

			}

			super.handleMessage(msg);
		}

	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is acted on, so a held key does not finish the screen
		// repeatedly; the keyboard is hidden first.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			hiddleinput();
			Intent intent = new Intent();
			SiteNoteSendMessage.this.setResult(RESULT_OK, intent);
			SiteNoteSendMessage.this.finish();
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
	 * The soft keyboard belongs to the window, so the recipient field's window token hides it
	 * whichever field has focus.
	 */
	public void hiddleinput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(recevEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
