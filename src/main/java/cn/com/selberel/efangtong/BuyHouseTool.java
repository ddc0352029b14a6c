/*
 * Shows a web tools page in a WebView under a title bar whose background and back button follow
 * the current skin. onCreate binds the views, skins them, loads the page and attaches listeners.
 * The on-screen back button and the hardware back key share one rule: step back through the
 * WebView history, and only when none remains, set result code 1 and finish. The menu key opens
 * Setting for a result, and the nested client keeps every followed link inside the same WebView.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.selberel.efangtong.util.Skin;

import java.io.IOException;
import java.io.InputStream;

/**
 *htm 界面 
 */
public class BuyHouseTool extends Activity{
	private Button backButton;
	private RelativeLayout topLayout;
	private InputStream is;
	private Skin skin;
	private String skinFileName;
	 Drawable drawable;	
	private WebView wView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   	setContentView(R.layout.buyhousetool);
	   	findViews();
	   	wView.loadUrl("http://api.sample-host.example/api/phone/tools/tools.aspx");
	   	wView.setWebViewClient(new WebViewClientDemo());  
	   	setListener();
	}
	public void findViews(){
		backButton = (Button)findViewById(R.id.back);
		wView=(WebView)findViewById(R.id.wv);
		topLayout = (RelativeLayout)findViewById(R.id.top);
		changeTheme();
	}
	//各式换肤操作
	private void changeTheme(){
		skin = new Skin(BuyHouseTool.this);
		skinFileName = skin.getSkinContext();
		try{
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is,null);
			topLayout.setBackgroundDrawable(drawable);
			is.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
		// Any skin name other than black or blue falls back to the default back-button background.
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
	}
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(wView.canGoBack())
				wView.goBack();
			else{
				Intent it = new Intent();
				BuyHouseTool.this.setResult(1,it);
				BuyHouseTool.this.finish();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first event of a held key acts, so holding back does
		// not skip several pages.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				if(wView.canGoBack())
					wView.goBack();
				else{
					Intent it = new Intent();
					BuyHouseTool.this.setResult(1,it);
					BuyHouseTool.this.finish();
				}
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
	private class WebViewClientDemo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
}
