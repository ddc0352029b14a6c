/*
 * Shows the registration screen: it checks name, password and confirmation, then on a worker
 * thread registers through newhouseAPI.register and, on success, signs in with newhouseAPI.Login.
 * The worker fills the list and userlist fields and posts message 1 to myMessageHandler in a
 * finally block. That handler closes the DialogUtil dialog and shows the outcome. After a full
 * login it stores the session and the trimmed credentials in the "userinfo" preferences and opens
 * NewHouse. The back button and back key start a new UserLogin instead of only finishing, and the
 * agreement text opens UserServiceAgreement.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import java.util.ArrayList;
import java.util.List;

public class UserRegister extends Activity {
	/** 标题栏 **/
	private Button back;//返回
	private TextView serviceagreementTextView;//服务协议
	private EditText usernamEditText;//用户名
	private EditText userpasswordEditText;//用户密码
	private EditText repasswordEditText;//确认密码
	private Button registerButton;//注册
	/**
	 * Result of register. Three or more entries count as success; with fewer, entry 0 is the
	 * message to show. It starts empty, so if register throws on the first attempt the handler
	 * reports nothing.
	 */
	List list = new ArrayList();
	/**
	 * Result of the follow-up Login call, read like UserLogin's list: at least four entries
	 * holding the user id, two token parts and an integer completion value.
	 */
	List userlist = new ArrayList();
	private Skin skin;
	private String skinFileName;
	private Drawable drawable;
	private InputStream is;
	private RelativeLayout topLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.userregister);
		// findViews must run before setListener, which attaches listeners to the views it finds.
		this.findViews();
		this.setListener();
	} 
	public void findViews() {
		this.back = (Button) this.findViewById(R.id.back);
		this.serviceagreementTextView = (TextView) this.findViewById(R.id.userdetal);
		this.registerButton = (Button) this.findViewById(R.id.register);
		this.repasswordEditText = (EditText) this.findViewById(R.id.repassword);
		this.usernamEditText = (EditText) this.findViewById(R.id.username);
		this.userpasswordEditText = (EditText) this.findViewById(R.id.password);
		this.topLayout = (RelativeLayout) this.findViewById(R.id.top);
		changeTheme();
	}
	/**切换背景 **/
	private void changeTheme(){
		// Same skin handling as UserLogin: the title bar image comes from the skin's asset folder,
		// and only "black" and "blue" get their own back-button background.
		skin = new Skin(UserRegister.this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (skinFileName.equals("black")) {
			this.back.setBackgroundResource(R.anim.change_back_black_bg);
		}else if (skinFileName.equals("blue")){
			this.back.setBackgroundResource(R.anim.change_back_blue_bg);
		}else {
			this.back.setBackgroundResource(R.anim.change_back_bg);
		}
	}
	public void setListener() {
		this.back.setOnClickListener(btnbackClickListener);
		this.serviceagreementTextView.setOnClickListener(serviceagreementClickListener);
	 	this.registerButton.setOnClickListener(btnuserregisterClickListener);
		this.usernamEditText.setOnTouchListener(usernameTouchListener);
		this.repasswordEditText.setOnTouchListener(repasswordListener);
		this.userpasswordEditText.setOnTouchListener(passwordListener);
		
	}
	/** 确认密码输入框设置焦点 **/
	public OnTouchListener repasswordListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			repasswordEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	/** 密码输入框设置焦点 **/
	public OnTouchListener passwordListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			userpasswordEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	/** 用户名输入框设置焦点 **/
	public OnTouchListener usernameTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Besides enabling touch focus, this hides the keyboard using the password field's
			// window token. Returning false still lets the name field take the touch.
			usernamEditText.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userpasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			return false;
		}
	};
	/** 查看服务协议的监听事件 **/
	public OnClickListener serviceagreementClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(repasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			intent.setClass(UserRegister.this, UserServiceAgreement.class);
			startActivityForResult(intent,0);
		}
	};
	/** 注册用户的监听事件 **/
	public OnClickListener btnuserregisterClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The checks stop at the first failure; each one sets an error on its field and moves
			// the cursor to the start. Only the mismatch case moves the cursor to the end of the
			// confirmation, e.g. position 6 for "abcdef".
			if (CheckNet.checkNet(UserRegister.this)) {
				if (usernamEditText.getText().toString().trim().equals("")) {
					usernamEditText.setError("用户名不能为空");
					usernamEditText.setSelection(0);
				}else if(usernamEditText.getText().toString().trim().length() < 2 || usernamEditText.getText().toString().trim().length() > 16){
					usernamEditText.setError("请输入2-16个长度的用户名");
					usernamEditText.setSelection(0);
				}else if (userpasswordEditText.getText().toString().trim().equals("")) {
					userpasswordEditText.setError("密码不能为空");
					userpasswordEditText.setSelection(0);
				}else if (userpasswordEditText.getText().toString().trim().length()<5 || userpasswordEditText.getText().toString().trim().length()>16) {
					userpasswordEditText.setError("请输入5-16个长度的密码");
					userpasswordEditText.setSelection(0);
				}else if(repasswordEditText.getText().toString().equals("")){
					repasswordEditText.setError("确认密码不能为空");
					repasswordEditText.setSelection(0);
				}else if(!userpasswordEditText.getText().toString().trim().equals(repasswordEditText.getText().toString().trim())){
					repasswordEditText.setError("两次输入密码不一致");
					repasswordEditText.setSelection(repasswordEditText.getText().toString().length());
				}else {	
					// This dialog is closed by myMessageHandler once the worker posts its message.
					DialogUtil.showDialog1(UserRegister.this);
					Thread thread = new Thread(){
						public void run(){
							Looper.prepare();
							try{
								
								// The text is read from the fields on this worker thread at the
								// moment of the call, and trimmed.
								list = newhouseAPI.register(usernamEditText.getText().toString().trim(), userpasswordEditText.getText().toString().trim());
								// Login is tried only when register returned at least three
								// entries; otherwise userlist keeps its previous value.
								if (list != null && list.size() >= 3) {
									userlist = newhouseAPI.Login(usernamEditText.getText().toString().trim(), userpasswordEditText.getText().toString().trim());
								}
							}catch (Exception e) {
								e.printStackTrace();
							}finally{
								// Posted in finally so the dialog closes even when register or
								// Login throws.
								myMessageHandler.sendEmptyMessage(1);
							}
						}
					};
					thread.start();
				}
			}
		}
	};
	//处理注册结果，注册成功后登录并保存用户信息
	Handler myMessageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			DialogUtil.closeDialog();
			switch(msg.what)
			{
			case 1:
				// A null or empty register result shows no message; only the dialog is closed.
				if (list != null && !list.isEmpty()) {
					if(list.size()<3){
						ToastUtil.showMessage(UserRegister.this, list.get(0).toString(), Toast.LENGTH_SHORT);
					}else{
						ToastUtil.showMessage(UserRegister.this, "恭喜您注册成功 ！", Toast.LENGTH_SHORT);
						//注册成功后登录
						if (userlist == null || userlist.size() < 4) {
							break;
						}
						//保存用户的信息
						SharedPreferences settings = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
						SharedPreferences.Editor  editor = settings.edit();
						editor.putBoolean("userstate", true);
						// Same layout as in UserLogin: the id is entry 0 and the token is entries
						// 1 and 2 joined. Entry 3 must parse as an int, or the exception stops the
						// handler before commit.
						editor.putString("accesstoken", userlist.get(1).toString()+userlist.get(2).toString());
						editor.putString("userId", userlist.get(0).toString());
						editor.putInt("completion", Integer.parseInt(userlist.get(3).toString()));
						// Unlike UserLogin, credentials are always stored here, so UserLogin's
						// onCreate prefills them on its next start.
						editor.putString("username", usernamEditText.getText().toString().trim());
						editor.putString("userpass", userpasswordEditText.getText().toString().trim());
						editor.commit();
						Intent intent = new Intent();
						intent.setClass(UserRegister.this, NewHouse.class);
						startActivity(intent);
						finish();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(userpasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					}
							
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
			// A new UserLogin is started because UserLogin finished itself when it opened this
			// screen.
			intent.setClass(UserRegister.this, UserLogin.class);
			startActivity(intent);
			
			
			UserRegister.this.finish();
		}
	};
	// 处理返回键和菜单键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Only the first event of a press acts, and it returns to a new UserLogin the same way
			// the back button does.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userpasswordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent();
			intent.setClass(UserRegister.this, UserLogin.class);
			startActivity(intent);
			UserRegister.this.finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(UserRegister.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back, including its repeats, and menu are reported as handled; other keys get the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
