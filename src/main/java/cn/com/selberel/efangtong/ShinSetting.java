/*
 * Skin chooser: each of three buttons saves its number, 0, 1 or 2, under "skinSign" in the "SKIN"
 * preferences and at once re-applies the theme, so the header image and back button can change
 * without leaving the screen. changeTheme builds a new Skin each time and loads menulayoutbg.png
 * from the asset folder it names. The back button and a first Back key press finish with
 * RESULT_OK, and the Menu key opens Setting.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.selberel.efangtong.util.InstallApk;
import cn.com.selberel.efangtong.util.Skin;

import java.io.IOException;
import java.io.InputStream;

public class ShinSetting extends Activity{
	private Button backButton;
	private Button defaultButton,nightButton,pinkButton;
	private SharedPreferences skinInformation;
	Drawable drawable;
	/**
	 * Skin number set by the latest tap: 0, 1 or 2.
	 */
	private int skinSign;
	private Skin skin;
    private String skinFileName;
	private RelativeLayout topLayout;
	private InputStream is;
	private InstallApk installApk;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.skinsetting);
		installApk=new InstallApk(ShinSetting.this);
		// Same preference file the skin buttons write to; it is opened before setListener so it is
		// ready when a button fires.
		skinInformation=getSharedPreferences("SKIN", MODE_PRIVATE);
		findViews();
		setListener();
	}
	private void findViews() {
		backButton = (Button) findViewById(R.id.back);
		
		defaultButton = (Button) findViewById(R.id.skin1);
		
		nightButton = (Button) findViewById(R.id.skin2);
		
		pinkButton = (Button) findViewById(R.id.skin3);
		
		topLayout = (RelativeLayout) findViewById(R.id.top);
		
		// Applies the currently saved skin once the header and back button are found.
		changeTheme();
	}
	
	/**
	 * 为按钮设监听事件
	 */
	private void setListener() {
		backButton.setOnClickListener(btnbackClickListener);
		
		defaultButton.setOnClickListener(btndefaultClickListener);
		nightButton.setOnClickListener(btnnightClickListener);
		
		pinkButton.setOnClickListener(btnpinkClickListener);
	}
	private OnClickListener btnpinkClickListener = new OnClickListener() {
		public void onClick(View v) {
			// commit writes synchronously, so the value is stored before changeTheme asks Skin for
			// the folder name again.
			skinSign=2;
			//皮肤标志存入共享参数
			skinInformation.edit().putInt("skinSign", skinSign).commit();
			changeTheme();
		}
		
	};
	private OnClickListener btnnightClickListener = new OnClickListener() {
		public void onClick(View v) {
			skinSign=1;
			//皮肤标志存入共享参数
			skinInformation.edit().putInt("skinSign", skinSign).commit();
			changeTheme();
		}
		
	};
	private OnClickListener btndefaultClickListener = new OnClickListener() {
		public void onClick(View v) {
			skinSign=0;
			//皮肤标志存入共享参数
			skinInformation.edit().putInt("skinSign", skinSign).commit();
			changeTheme();
		}
		
	};
	/**
     * 点击返回按钮事件
     */
	private OnClickListener btnbackClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent resultIntent = new Intent();
			ShinSetting.this.setResult(RESULT_OK, resultIntent);
			ShinSetting.this.finish();
		}			
	};
	/**
	 * A new Skin is built on every call rather than cached, so each call asks afresh for the
	 * folder name. A missing image is only logged, and the back button is still restyled.
	 */
	private void changeTheme(){
    	skin=new Skin(this);
        skinFileName=skin.getSkinContext();
        try {
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);

		} catch (IOException e) {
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
	/**
	 * Keys other than back and menu keep their default handling. A first Back press finishes with RESULT_OK, and Menu opens Setting.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent resultIntent = new Intent();
			ShinSetting.this.setResult(RESULT_OK, resultIntent);
			ShinSetting.this.finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU ) {
				Intent intent = new Intent();
				intent.setClass(ShinSetting.this,Setting.class); 
				this.startActivityForResult(intent, 0 );
		}
	// Back and Menu are reported handled even when Back repeats, so a held Back key does nothing
	// after its first press.
	return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
