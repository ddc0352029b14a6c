/*
 * Shows the sign-in screen: it prefills the credentials, checks them, calls newhouseAPI.Login on a
 * background thread and stores the outcome in the "userinfo" preferences. onCreate inflates the
 * layout and finds the views, which also applies the skin. It then fills the fields from the
 * launching intent or from saved preferences, and only then attaches the listeners. The login
 * click starts a worker that writes the shared list field and posts message 1 to myMessageHandler
 * in a finally block. The handler was created on the main thread, so it runs there, closes
 * progress dialog 0 and reads that list. The back button, the back key and a successful login all
 * finish with RESULT_OK, while the register button replaces this screen with UserRegister.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UserLogin extends Activity {
	/** 标题栏 **/
	private Button back; //返回
	private EditText usernamEditText;//用户名
	private EditText userpasswordEditText;//密码
	private Button loginButton;//登录
	private Button registerButton;//注册
	private CheckBox rememberBox,autoBox;//记住用户名，密码,自动登录
	private boolean userlogin;//保存用户是否登录
	
	/**
	 * Result of the last login call, written by the worker thread and read by myMessageHandler.
	 * Four or more entries count as success, with entry 0 the user id, entries 1 and 2 the access
	 * token parts and entry 3 an integer completion value; with fewer entries, entry 0 is a
	 * message to show.
	 */
	private ArrayList<?> list;
	/**
	 * Progress dialog built by onCreateDialog for id 0.
	 */
	private ProgressDialog dialog;
	private Skin skin;
	private String skinFileName;
	private Drawable drawable;
	private InputStream is;
	private RelativeLayout topLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.userlogin);
		this.findViews();
		// The same preferences file the login handler writes; username and userpass are only
		// present there if remember was checked at the last successful login.
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Extras named newname and newpass take precedence. If the intent carries no extras,
		// getExtras returns null, the lookup throws and the catch leaves both fields empty.
		try {
			Intent intent = this.getIntent();
			String name = intent.getExtras().getString("newname");
			String pass = intent.getExtras().getString("newpass");
			if (name != null && pass != null ) {
				usernamEditText.setText(name);
				userpasswordEditText.setText(pass);
			}	
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Saved credentials are used only when no password came from the intent. If no username is
		// saved, evaluating the condition throws and the catch leaves the fields as they are.
		try {
			if (userpasswordEditText.getText().toString().equals("")&& !settings.getString("username", null).equals(null)) {
				String userpass = settings.getString("userpass",null);
				userpasswordEditText.setText(userpass);
				String username = settings.getString("username",null);
				usernamEditText.setText(username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setListener();
	} 
	/**切换背景 **/
	private void changeTheme(){
		// Skin gives the name of the current theme folder, and the title bar image is loaded from
		// that folder in the assets as menulayoutbg.png. If the asset cannot be opened, the layout
		// background stays, but the back button is still styled below.
		skin = new Skin(UserLogin.this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only "black" and "blue" have their own back-button backgrounds; any other skin name gets
		// the default one.
		if (skinFileName.equals("black")) {
			this.back.setBackgroundResource(R.anim.change_back_black_bg);
		}else if (skinFileName.equals("blue")){
			this.back.setBackgroundResource(R.anim.change_back_blue_bg);
		}else {
			this.back.setBackgroundResource(R.anim.change_back_bg);
		}
	}
	public void findViews() {
		back = (Button) this.findViewById(R.id.back);
		usernamEditText = (EditText) this.findViewById(R.id.username);
		userpasswordEditText = (EditText) this.findViewById(R.id.password);
		loginButton = (Button) this.findViewById(R.id.login);
		registerButton = (Button) this.findViewById(R.id.register);
		autoBox = (CheckBox) this.findViewById(R.id.aotologin);
		rememberBox = (CheckBox) this.findViewById(R.id.remeberpassword);
		topLayout = (RelativeLayout) this.findViewById(R.id.top);
		// changeTheme uses topLayout and back, so it has to run after those lookups.
		changeTheme();
	}
	public void setListener() {
		this.back.setOnClickListener(btnbackClickListener);
		this.loginButton.setOnClickListener(btnuserloginClickListener);
		this.registerButton.setOnClickListener(btnuserregisterClickListener);
		this.userpasswordEditText.setOnTouchListener(passkeyKeyListene);
		this.usernamEditText.setOnTouchListener(usernameListener);
		this.autoBox.setOnClickListener(autologinClickListener);
		this.rememberBox.setOnClickListener(rememberChildClickListener);
	}
	/** 记住密码的监听事件 **/
	public OnClickListener rememberChildClickListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			if (!rememberBox.isChecked()) {
				autoBox.setChecked(false);
			}
		}
	};
	/** 自动登录的监听事件 **/
	public OnClickListener autologinClickListener = new OnClickListener(){
		
		@Override
		public void onClick(View arg0) {
			if (autoBox.isChecked()) {
				rememberBox.setChecked(true);
			}
		}
	};
	/** 用户名输入框设置焦点 **/
	public OnTouchListener usernameListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			usernamEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	/** 密码输入框设置焦点 **/
	public OnTouchListener passkeyKeyListene = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			userpasswordEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	/** 注册用户的监听事件 **/
	public OnClickListener btnuserregisterClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userpasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			intent.setClass(UserLogin.this, UserRegister.class);
			startActivity(intent);
			UserLogin.this.finish();
		}
	};
	/** 登录的监听事件 **/
	public OnClickListener btnuserloginClickListener = new  OnClickListener(){

		@Override
		public void onClick(View v) {
			// Nothing happens when CheckNet reports no network. The checks run in order and stop
			// at the first failure. For example, name "ab" with password "1234" passes the 2-16
			// name rule but fails the 5-16 password rule, so the error is set on the password
			// field.
			if (CheckNet.checkNet(UserLogin.this)) {
				if (usernamEditText.getText().toString().trim().equals("")) {
					usernamEditText.setError("用户名不能为空");
				}else if(usernamEditText.getText().toString().trim().length() < 2 || usernamEditText.getText().toString().trim().length() > 16){
					usernamEditText.setError("请输入2-16个长度的用户名");
				}else if (userpasswordEditText.getText().toString().trim().equals("")) {
					userpasswordEditText.setError("密码不能为空");
				}else if (userpasswordEditText.getText().toString().trim().length()<5 || userpasswordEditText.getText().toString().trim().length()>16) {
					userpasswordEditText.setError("请输入5-16个长度的密码");
				}else {	
					// Lengths are checked on trimmed text, but the text sent to newhouseAPI.Login
					// is the untrimmed field content.
					final String username = usernamEditText.getText().toString();
					final String userpassword = userpasswordEditText.getText().toString();
					try {
						// Shows dialog 0, which onCreateDialog builds and myMessageHandler
						// removes.
						showDialog(0);
						Thread thread = new Thread(){
							public void run(){
								Looper.prepare();
								try{
									
									list = newhouseAPI.Login(username, userpassword);
								}catch (Exception e) {
									e.printStackTrace();
								}finally{
									// Posted in finally so the dialog closes and the result is
									// inspected even when Login throws; in that case list keeps
									// its earlier value, which is null before the first successful
									// call.
									myMessageHandler.sendEmptyMessage(1);
								}
							}
						};
						thread.start();
						
					} catch (Exception e) {
						ToastUtil.showMessage(UserLogin.this, "登录失败 请稍后再试！", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};
	//处理登录结果，保存用户的登录信息
	Handler myMessageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// removeDialog also discards the dialog, so the next showDialog(0) builds a fresh one
			// through onCreateDialog.
			removeDialog(0);
			switch(msg.what)
			{
			case 1:
				if(list==null){
					ToastUtil.showMessage(UserLogin.this, "登录失败", Toast.LENGTH_SHORT);
				}else if (list.size()<4) {
					ToastUtil.showMessage(UserLogin.this, list.get(0).toString(), Toast.LENGTH_SHORT);
				}else {
					ToastUtil.showMessage(UserLogin.this, "登录成功", Toast.LENGTH_SHORT);
					//保存用户的登陆状态
					boolean userlogin = true;
					SharedPreferences settings = getSharedPreferences("userinfo",MODE_PRIVATE);
					SharedPreferences.Editor  editor = settings.edit();
					editor.putBoolean("userstate", userlogin);
					// The token is entries 1 and 2 joined, e.g. "abc" and "123" give "abc123".
					editor.putString("accesstoken", list.get(1).toString()+list.get(2).toString());
					editor.putString("userId", list.get(0).toString());
					if (autoBox.isChecked()) {
						editor.putBoolean("autologin", true);
					}else {
						editor.putBoolean("autologin", false);
					}
					// Without remember, both keys are set to null, which the preferences editor
					// treats as removal, so onCreate prefills nothing next time.
					if (rememberBox.isChecked()) {
						editor.putString("userpass", userpasswordEditText.getText().toString());
						editor.putString("username", usernamEditText.getText().toString());
						
					}else {
						editor.putString("userpass", null);
						editor.putString("username", null);
					}
					// Entry 3 must be an integer string. Otherwise parseInt throws before commit,
					// and none of the values put above are saved.
					editor.putInt("completion",Integer.parseInt(list.get(3).toString()));
					editor.commit();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(userpasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					Intent intent = new Intent();
					// The back button and back key return the same result, so the result code
					// alone does not show whether login succeeded.
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/** 返回的监听事件 **/
	public OnClickListener btnbackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userpasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	// 处理返回键和菜单键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Runs only for the first event of a press, so holding back does not finish the
			// activity again on repeats.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userpasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(UserLogin.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back, including its repeats, and menu are reported as handled; other keys get the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	/**
	 * Only id 0 is supported: it builds an indeterminate progress dialog and keeps it in the
	 * dialog field. Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case 0:
				//使用系统自带的对话框
				this.dialog = new ProgressDialog(this);
				this.dialog.setMessage("提交数据中，请稍后...");
				this.dialog.setIndeterminate(true);
				// Because the dialog can be cancelled, the user may close it while the worker
				// still runs; the handler still processes the result when it arrives.
				this.dialog.setCancelable(true);
				dialog = this.dialog;
				break;
			default:
				dialog = null;
		}

		return dialog;
	}
}
