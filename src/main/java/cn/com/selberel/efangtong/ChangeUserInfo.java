/*
 * Lets a logged-in user edit their real name, phone, email, gender and privacy setting. onCreate
 * reads the saved token and user id from the "userinfo" preferences, fetches the current profile
 * with newhouseAPI.userInfo, and init copies it into the form. The OK button checks the fields,
 * turns the two radio groups into the strings sent to the server, and posts them from a worker
 * thread. The result is stored in show_Exception, a field shared between that thread and
 * myMessageHandler. The handler shows the outcome and, on success, saves the completion value and
 * closes the screen.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.UserInfo.Info;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeUserInfo extends Activity {
	/**
	 * userId defaults to "0" when nothing is stored, so the Integer.parseInt calls in onCreate get
	 * a number string rather than null.
	 */
	private String accesstoken, userId;
	private boolean userlogin = false;
	private String skinFileName;
	private Skin skin;
	private InputStream is;
	private Drawable drawable;
	private RelativeLayout topLayout;
	private Button back, ok;
	private EditText realnameEditText, mailEditText, phonEditText,
			brithdayEditText, qq;
	private RadioGroup sexGroup, settingGroup;
	/**
	 * privacy holds "0", "1" or "2" and sex holds one of three gender strings; both are recomputed
	 * from the radio groups when OK is pressed, just before sending.
	 */
	private String privacy, sex;
	/**
	 * 用户信息类
	 */
	private Info userInfo;
	/**
	 * Written by the worker thread started in btnokClickListener and read on the UI thread by
	 * myMessageHandler after message 1 arrives.
	 */
	private Show_Exception show_Exception;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changeuserinfo);
		findViews();
		// All session values live in the private "userinfo" file; myMessageHandler later writes
		// "completion" into the same file.
		SharedPreferences settings = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		/**
		 * 获取access_token
		 */
		accesstoken = settings.getString("accesstoken", null);
		/**
		 * 获取用户ID号
		 */
		userId = settings.getString("userId", "0");
		/**
		 * 获取用户设置的信息还有用户的其他信息
		 */
		userInfo = newhouseAPI.userInfo(Integer.parseInt(userId), Integer
				.parseInt(userId), 1, accesstoken);// 读取用户信息API接口
		// init must follow the profile fetch it reads from, and it runs before setListener, so the
		// check calls it makes do not reach sexChangeListener or settingChangeListener.
		init();
		setListener();
	}

	public void findViews() {
		back = (Button) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		realnameEditText = (EditText) findViewById(R.id.realname);
		mailEditText = (EditText) findViewById(R.id.mail);
		phonEditText = (EditText) findViewById(R.id.telehpone);
		sexGroup = (RadioGroup) findViewById(R.id.selectsex);
		settingGroup = (RadioGroup) findViewById(R.id.setting);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		// changeTheme needs topLayout and back, so it runs only after they are found.
		changeTheme();
	}
	
	/**
	 * 修改主题
	 */
	private void changeTheme() {
		// The skin name serves both as an asset folder prefix and as the key for the back button
		// style; for example "blue" loads blue/menulayoutbg.png and change_back_blue_bg.
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		// A missing background asset is only logged; the header keeps its layout background and
		// the back button is still styled below.
		try {
			is = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Any skin name other than "black" or "blue" uses the default back button drawable.
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		}else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}

	}
	

	private void init() {
		// With no profile the form keeps its layout defaults; text fields below are only
		// overwritten by non-null values.
		if (userInfo == null) {
			return;
		}
		/**
		 * 填充用户信息
		 */
		if (userInfo.getRealname() != null)
			realnameEditText.setText(userInfo.getRealname());
		if (userInfo.getTel() != null)
			phonEditText.setText(userInfo.getTel());
		if (userInfo.getMail() != null)
			mailEditText.setText(userInfo.getMail());
		/*
		 * 填充性别
		 */
		if (userInfo.getGander() !=null&&!userInfo.getGander().equals("")&&!userInfo.getGander().equals("null")) {
			// A non-empty gender that matches none of the three strings leaves sexGroup as the
			// layout set it.
			if (userInfo.getGander().equals("男")) {
				sexGroup.check(R.id.boy);
			} else if(userInfo.getGander().equals("女")){
				sexGroup.check(R.id.gril);
			}else if (userInfo.getGander().equals("保密")) {
				sexGroup.check(R.id.secret);
			}
		} else {
			// A missing or empty gender, and also the literal text "null", selects the secret
			// option.
			sexGroup.check(R.id.secret);
		}

		/*
		 * 填充设置
		 */
		if (userInfo.getPrivacy().equals("0")) {
			settingGroup.check(R.id.setting1);
		} else if(userInfo.getPrivacy().equals("1")){
			settingGroup.check(R.id.setting2);
		}else{
			settingGroup.check(R.id.setting3);
		}

	}

	public void setListener() {
		back.setOnClickListener(btnbackClickListener);
		ok.setOnClickListener(btnokClickListener);
		realnameEditText.setOnTouchListener(rearlListener);
		phonEditText.setOnTouchListener(telListener);
		mailEditText.setOnTouchListener(emaiListener);
		sexGroup.setOnCheckedChangeListener(sexChangeListener);
		settingGroup.setOnCheckedChangeListener(settingChangeListener);
	}

	/**
	 * Uses the same id-to-code mapping as init and the OK handler: setting1 is "0", setting2 is
	 * "1", setting3 is "2".
	 */
	private RadioGroup.OnCheckedChangeListener settingChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.setting1) {
				privacy = "0";
			} else if (checkedId == R.id.setting2) {
				privacy = "1";
			} else if (checkedId == R.id.setting3) {
				privacy = "2";
			}
		}
	};
	/**
	 * 性别选择监听
	 */
	public RadioGroup.OnCheckedChangeListener sexChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.secret) {
				sex = "保密";
			} else if (checkedId == R.id.boy) {
				sex = "男";
			} else if (checkedId == R.id.gril) {
				sex = "女";
			}
		}
	};

	/**
	 * 触屏监控事件
	 */
	public OnTouchListener qqListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent paramAnonymousMotionEvent) {
			qq.setFocusableInTouchMode(true);
			return false;
		}
	};

	/**
	 * These touch listeners return false, so the touch still reaches the EditText and its normal
	 * focus and cursor handling runs after focus in touch mode is enabled.
	 */
	public OnTouchListener emaiListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent paramAnonymousMotionEvent) {
			mailEditText.setFocusableInTouchMode(true);
			return false;
		}
	};

	public OnTouchListener telListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent paramAnonymousMotionEvent) {
			phonEditText.setFocusableInTouchMode(true);
			return false;
		}
	};

	public OnTouchListener birthdayListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent paramAnonymousMotionEvent) {
			brithdayEditText.setFocusableInTouchMode(true);
			return false;
		}
	};

	public OnTouchListener rearlListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent paramAnonymousMotionEvent) {
			realnameEditText.setFocusableInTouchMode(true);
			return false;
		}
	};

	/**
	 * 完成按钮监控事件
	 */
	public OnClickListener btnokClickListener = new OnClickListener() {
		public void onClick(View paramAnonymousView) {
			 InputMethodManager imm;
			 imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			 // The keyboard is hidden before checking, so any setError messages below are not
			 // covered by it.
			 imm.hideSoftInputFromWindow(realnameEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			boolean checkemail = true, checkname = true, checkphone = true;
			String email = mailEditText.getText().toString().trim();
			String name = realnameEditText.getText().toString().trim();
			String phone = phonEditText.getText().toString().trim();
			
			// Email is optional: an empty field skips the check, and anything else must pass
			// isEmail.
			if (!email.equals("") && !isEmail(email)) {
				mailEditText.setError("请输入的正确的邮箱");
				checkemail = false;
			}

			// A non-empty name must be 2 to 10 characters after trimming; "A" and an 11-character
			// name both fail.
			if (!name.equals("")) {
				if (name.length() < 2) {
					realnameEditText.setError("请输入大于2个字符的名字");
					checkname = false;
				} else {
					if (name.length() > 10) {
						realnameEditText.setError("请输入小于或等于10个字符的名字");
						checkname = false;
					}
				}
			}

			if (!phone.equals("")) {
				// Only the length is tested, not whether the characters are digits; "1234567" and
				// an 11-character string pass, while 9 characters fail.
				if (phone.length() == 11||phone.length()==7) {
					checkphone = true;
				} else {
					phonEditText.setError("请输入正确的号码");
					checkphone = false;
				}
			}

			/*
			 * 性别选择
			 */
			if (sexGroup.getCheckedRadioButtonId() == R.id.secret) {
				// Reading the checked ids here also covers groups that init checked before the
				// listeners were attached; any id other than secret or boy, including -1 for no
				// selection, becomes 女.
				sex = "保密";
			} else if (sexGroup.getCheckedRadioButtonId() == R.id.boy) {
				sex = "男";
			} else {
				sex = "女";
			}

			/*
			 * 隐私设置
			 */
			if (settingGroup.getCheckedRadioButtonId() == R.id.setting1) {
				privacy = "0";
			} else if (settingGroup.getCheckedRadioButtonId() == R.id.setting2) {
				privacy = "1";
			} else {
				// As with sex, no selection (-1) falls through to "2".
				privacy = "2";
			}

			// The request goes out only when all three checks pass and CheckNet reports a
			// connection; otherwise the only feedback is the field errors set above.
			if (checkemail && checkname && checkphone) {
				if (CheckNet.checkNet(ChangeUserInfo.this)) {
					DialogUtil.showDialog1(ChangeUserInfo.this);
					new Thread() {
						public void run() {
							Looper.prepare();// 创建消息队列
							try {
								// The form values are read again on this thread; apart from name,
								// sex, phone, mail, token and privacy, every argument is an empty
								// string or zero.
								show_Exception = newhouseAPI.setUserInfo(1,
										realnameEditText.getText().toString()
												.trim(), sex, "", phonEditText
												.getText().toString().trim(),
										mailEditText.getText().toString()
												.trim(), "", "", "", 0, "", "",
										"", "", "", "", 0, 0, "", 0, "", 0, "",
										accesstoken, 0, 0, 0, 0, 0, privacy);
								// Message 1 is sent only when setUserInfo returns; if it throws,
								// the stack trace is printed and no message is sent.
								myMessageHandler.sendEmptyMessage(1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		}
	};
	/**
	 * 处理修改用户信息的结果
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog opened before the worker thread started is closed for every
			// message received, before the result is looked at.
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				if (show_Exception == null) {
					break;
				}
				// Code 0 means success: the returned completion is saved and the caller gets
				// RESULT_OK; any other code shows the server's message and keeps the form open.
				if (show_Exception.getCode() == 0) {
					ToastUtil.showMessage(ChangeUserInfo.this,
							"修改成功", Toast.LENGTH_SHORT);
					SharedPreferences userState = getSharedPreferences(
							"userinfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = userState.edit();
					editor.putInt("completion", show_Exception.getCompletion());
					editor.commit();
					Intent _intent = new Intent();
					setResult(RESULT_OK, _intent);
					finish();

				} else {
					ToastUtil.showMessage(ChangeUserInfo.this, show_Exception.getMsg(),
							Toast.LENGTH_SHORT);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 返回按钮监控事件
	 */
	public OnClickListener btnbackClickListener = new OnClickListener() {
		public void onClick(View paramAnonymousView) {
			InputMethodManager imm;
			 imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(realnameEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			 Intent _intent = new Intent();                  
	    	 // Back also returns RESULT_OK, the same code a successful save returns.
	    	 setResult(RESULT_OK, _intent);
	    	 finish();
		}
	};
	/**
	 * 实现回退键和菜单键功能
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press finishes the activity; auto-repeat events (repeat
		// count above 0) are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// Menu opens Setting with request code 0 and leaves this screen on the stack.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent _intent = new Intent();
			_intent.setClass(ChangeUserInfo.this,
					cn.com.selberel.efangtong.Setting.class);
			startActivityForResult(_intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	public boolean isEmail(String searchPhrase) {//校验Email格式
		Pattern mailPattern = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher matcher = mailPattern.matcher(searchPhrase);
		return matcher.matches();
	}
}
