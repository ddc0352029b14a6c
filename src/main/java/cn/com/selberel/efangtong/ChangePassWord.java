/*
 * Lets a logged-in user change their password, then logs in again with the new one to refresh the
 * stored credentials. onCreate reads userId, access token, saved password and username from the
 * "userinfo" preferences. The OK listener validates the three fields locally, then runs the server
 * calls on a worker thread while a dialog shows. The worker stores its outcome in the shared
 * fields result and list and always posts message 1. The main-thread handler then closes the
 * dialog, reads those fields and writes the new login data back to the same preferences before
 * finishing.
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
import android.widget.Toast;

import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChangePassWord extends Activity{
	private String userId;
	private String accesstoken;
	private boolean userlogin=false;
	private EditText neweEditText,rEditText,oldEditText;
	private ArrayList<?> list;
	private String userpass,username;
	private Skin skin;
	private String skinFileName;
	private Drawable drawable;
	private InputStream is;
	private RelativeLayout topLayout;
	private Button backButton,okButton;
	
	/**
	 * Server reply to the password change; code 0 means success. It is reset to null before each
	 * attempt, so a failed call leaves no stale value.
	 */
	private cn.com.selberel.efangtong.json.Exception.Show_Exception result;
	
	/**
	 * Each touch listener makes its field focusable in touch mode and returns false, so the touch
	 * is not consumed and the EditText still handles it.
	 */
	public View.OnTouchListener repassListener=new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				rEditText.setFocusableInTouchMode(true);
				return false;
			}
	};
	public View.OnTouchListener newListener=new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			neweEditText.setFocusableInTouchMode(true);
			return false;
		}
};
	public View.OnTouchListener oldListener=new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				oldEditText.setFocusableInTouchMode(true);
				return false;
			}
	};


	public View.OnClickListener okClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Checks run in order and stop at the first failure, setting an error on that field:
			// empty old password, empty new password, a new length outside 5 to 16 after trimming
			// (so 4 or 17 characters are refused), a mismatch with the repeat field, and, only
			// when a password was saved locally, an old password that differs from it.
			if(oldEditText.getText().toString().trim().equals("")){
				oldEditText.setError("请输入原密码");
				oldEditText.setSelection(0);
			}else if(neweEditText.getText().toString().trim().equals("")){
				neweEditText.setError("请输入新密码");
				neweEditText.setSelection(0);
				}else if(neweEditText.getText().toString().trim().length()<5||neweEditText.getText().toString().trim().length()>16){
					neweEditText.setError("请输入5-16个长度的新密码");
					neweEditText.setSelection(0);
					}else if(!neweEditText.getText().toString().trim().equals(rEditText.getText().toString().trim())){
						rEditText.setError("两次输入的密码不一致");
						rEditText.setSelection(0);
						}else if(userpass!=null&&!oldEditText.getText().toString().trim().equals(userpass)){
							oldEditText.setError("原密码输入错误");
							oldEditText.setSelection(0);
						}else if(CheckNet.checkNet(ChangePassWord.this)){
						// Only with a network connection are the dialog shown and the worker
						// started; otherwise nothing further happens in this listener.
						DialogUtil.showDialog1(ChangePassWord.this);
						
						new Thread()
						{ 
							public void run(){
								Looper.prepare();
								result = null;
								list = null;
								try{
									// Without a saved username the user's info is fetched first,
									// because the login after the change needs the name. userId
									// must parse as an int, or the call throws and lands in the
									// catch.
									if(username==null){
										username=newhouseAPI.userInfo(Integer.parseInt(userId),Integer.parseInt(userId),1,accesstoken).getUsername();
									}
									result = newhouseAPI.setPassword(Integer.parseInt(userId),oldEditText.getText().toString().trim(),neweEditText.getText().toString().trim(),accesstoken);
									// The re-login runs only after a code-0 reply, so list stays
									// null when the change fails.
									if(result != null && result.getCode() == 0){
										list=newhouseAPI.Login(username,neweEditText.getText().toString().trim());
									}
									
								}catch (Exception e) {
									e.printStackTrace();
									}finally{ 
									// Posting from finally means the handler runs and closes the
									// dialog even when a call throws.
									myMessageHandler.sendEmptyMessage(1);
								}
							}
						}.start();
					}
		}
	};

	
	Handler myMessageHandler = new Handler() { 
		public void handleMessage(Message msg) { 
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				if(result != null && result.getCode() == 0){
					//密码修改成功 重新登录并获取accesstoken
					ToastUtil.showMessage(getApplication(), "密码修改成功 ", Toast.LENGTH_SHORT);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(rEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					// A login reply of three or more entries is taken as success: entry 0 becomes
					// userId, and entries 1 and 2 are joined into the access token. A shorter
					// non-null list carries a message in entry 0, which is shown instead.
					if(list!=null&&list.size()>=3){
						SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// userstate is written back unchanged, with the value read in onCreate.
						editor.putBoolean("userstate", userlogin);
						editor.putString("accesstoken", list.get(1).toString()+list.get(2).toString());
						editor.putString("userId", list.get(0).toString());
						// The password is kept only where 记住密码 kept the old one.
						if (userpass != null) {
							editor.putString("userpass", neweEditText.getText().toString().trim());
						}
						editor.commit();
						
						Intent it = new Intent();
						ChangePassWord.this.setResult(RESULT_OK, it);
						ChangePassWord.this.finish();
					}else if(list!=null)
						ToastUtil.showMessage(getApplication(),list.get(0).toString()  , Toast.LENGTH_SHORT);
					
				}else if(result != null){
					// Reached when the change reply has a nonzero code; a null result, as after an
					// exception, shows nothing beyond closing the dialog.
					ToastUtil.showMessage(getApplication(), result.getMsg() , Toast.LENGTH_SHORT);
				}
			}	
			super.handleMessage(msg);
		}
	};
	
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(rEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Intent it = new Intent();
				// Leaving through the back button still reports RESULT_OK, the same as a
				// successful change.
				ChangePassWord.this.setResult(RESULT_OK, it);
				ChangePassWord.this.finish();
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   	super.onCreate(savedInstanceState);
	   	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	setContentView(R.layout.changepassword);
	   	findViews();
		SharedPreferences settings = getSharedPreferences("userinfo",MODE_PRIVATE);
		userlogin=settings.getBoolean("userstate", false);
		accesstoken=settings.getString("accesstoken", null);
		// userId defaults to "0", so the later Integer.parseInt gets a number even when no user is
		// stored.
		userId=settings.getString("userId","0");
		userpass=settings.getString("userpass",null);
		username=settings.getString("username",null);
	   	setListener();
	}
	
	public void findViews(){
		backButton = (Button)findViewById(R.id.back);
		okButton = (Button)findViewById(R.id.ok);
		oldEditText = (EditText)findViewById(R.id.oldpassword);
		neweEditText = (EditText)findViewById(R.id.newpassword);
		rEditText = (EditText)findViewById(R.id.repassword);
		topLayout = (RelativeLayout)findViewById(R.id.top);
		changeTheme();
	}
	private void changeTheme(){
		//各式换肤操作
		skin = new Skin(ChangePassWord.this);
		skinFileName = skin.getSkinContext();
		try{
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is,null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		}catch (IOException e) {
			e.printStackTrace();
		}
		if(skinFileName.equals("black")){
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		}else if(skinFileName.equals("blue")){
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		}else{
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
	}

	public void setListener(){
		backButton.setOnClickListener(backClickListener);
		okButton.setOnClickListener(okClickListener);
		oldEditText.setOnTouchListener(oldListener);
		neweEditText.setOnTouchListener(newListener);
		rEditText.setOnTouchListener(repassListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The keyboard is hidden for every key, not only for back and menu.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(rEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Intent it = new Intent();
				ChangePassWord.this.setResult(RESULT_OK, it);
				ChangePassWord.this.finish();
		}
		if (keyCode==KeyEvent.KEYCODE_MENU) {
			Intent i = new Intent();
			i.setClass(this,Setting.class);
			startActivityForResult(i, 0);
		}
		// Returning true for back and menu consumes them, so the default Activity handling is
		// skipped for those keys.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
