/*
 * Shows an apply web page for the activity whose id arrives in the launching intent, inside a
 * WebView whose header and back button follow the app's asset skin. Links on the page's own host
 * stay in the WebView, and others open in an external viewer. Once the WebView has history, each
 * finished page passes the text of its "code" element to the "handler" bridge, which stores it in
 * result. The back button and back key read result: zero, or no history, finishes with RESULT_OK,
 * and otherwise the WebView steps back.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.selberel.efangtong.util.Skin;

import java.io.IOException;
import java.io.InputStream;

public class NewHouseActivityApply extends Activity {
	private Button back;
	private WebView wView;
	private RelativeLayout topLayout;
	private InputStream is;
	private Drawable drawable;
	private String skinFileName;
	private Skin skin;
	private int activityId;
	/**
	 * Set only by Handler.show; while it is 0, back closes the activity even when the WebView has
	 * history.
	 */
	private int result = 0;
	/** The host of the apply page; only its links open in this WebView. */
	private static final String APPLY_HOST = "api.housing-portal.example";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activityapply);
		findViews();
		Intent activityApply = getIntent();
		// getExtras() must be non-null here; if "activityId" is absent, getInt gives 0.
		activityId = activityApply.getExtras().getInt("activityId");
		wView.loadUrl("http://api.housing-portal.example/api/phone/activity/applyactivity.aspx?id="
				+ activityId);
		// The object is reached from page script as window.handler, which WebViewClientDemo's
		// injected script calls.
		wView.addJavascriptInterface(new Handler(), "handler");
		wView.getSettings().setJavaScriptEnabled(true);
		wView.setWebChromeClient(new WebChromeClientDemo());
		// WebChromeClientDemo replaces this client with WebViewClientDemo once the WebView has
		// history.
		wView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            return follow(view, url);//if the page's link is clicked,the new page will open in WebView
	        }
	    });
		setListener();
	}
	private void findViews() {
		back = (Button) findViewById(R.id.back);
		wView = (WebView) findViewById(R.id.wv);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		// changeTheme uses topLayout and back, so it runs after both are looked up.
		changeTheme();
	}
	private void changeTheme() {

		skin = new Skin(this);
		skinFileName = skin.getSkinContext();

		// 根据文件路径创建图片，并添加到背景图片里面
		try {
			is = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			// If the asset cannot be opened, the IOException skips the header background, but the
			// back button below is still skinned.
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only "black" and "blue" have their own back drawables; any other skin name gets the
		// default one.
		if (skinFileName.equals("black"))
			back.setBackgroundResource(R.anim.change_back_black_bg);
		else if (skinFileName.equals("blue"))
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		else
			back.setBackgroundResource(R.anim.change_back_bg);

	}
	private void setListener() {
		back.setOnClickListener(backClickListener);
	}
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (wView.canGoBack()) {
				if (result == 0) {
					Intent backData = new Intent();
					NewHouseActivityApply.this.setResult(RESULT_OK, backData);
					NewHouseActivityApply.this.finish();
				} else
					wView.goBack();
			} else {
				Intent backData = new Intent();
				NewHouseActivityApply.this.setResult(RESULT_OK, backData);
				NewHouseActivityApply.this.finish();
			}
		}
	};
	/**
	 * Same back logic as backClickListener, applied only to the first back event, not to repeats;
	 * back and menu are both consumed by returning true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (wView.canGoBack()) {
				if (result == 0) {
					Intent backData = new Intent();
					NewHouseActivityApply.this.setResult(RESULT_OK, backData);
					NewHouseActivityApply.this.finish();
				} else
					wView.goBack();
			} else {
				Intent backData = new Intent();
				NewHouseActivityApply.this.setResult(RESULT_OK, backData);
				NewHouseActivityApply.this.finish();
			}
		}
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			Intent intent = new Intent();
			intent.setClass(NewHouseActivityApply.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	/** A link of the apply page's own host opens in the WebView; any other opens in the browser, away from the "handler" bridge. */
	private boolean follow(WebView view, String url) {
		// getHost() is null for a URL with no host, such as "mailto:x", which then goes to
		// ACTION_VIEW.
		if (APPLY_HOST.equals(Uri.parse(url).getHost())) {
			view.loadUrl(url);
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		// Both branches handle the URL here, so true stops the WebView from loading it again.
		return true;
	}
	class Handler {
		public void show(String res) {
			// Empty text leaves result unchanged; "3" sets result to 3, and text that is not an
			// integer makes parseInt throw.
			if (!res.equals(""))
				result = Integer.parseInt(res);
		}
	}

	private class WebChromeClientDemo extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Runs on each progress update, so once history exists it swaps in a new
			// WebViewClientDemo every time; on the first page it only shows the view.
			if (view.canGoBack()) {
				view.getSettings().setJavaScriptEnabled(true);
				view.setWebViewClient(new WebViewClientDemo());
			} else
				view.setVisibility(View.VISIBLE);
			super.onProgressChanged(view, newProgress);
		}

	}

	private class WebViewClientDemo extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return follow(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			// Only pages after the first have their "code" element read; the first page is just
			// made visible.
			if (view.canGoBack())
				view
						.loadUrl("javascript:window.handler.show(document.getElementById('code').innerText);");
			else
				view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

	}
}
