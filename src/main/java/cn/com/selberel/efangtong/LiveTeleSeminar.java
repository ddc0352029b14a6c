/*
 * Composes a text discussion post for a live session, with an optional picture, and submits it on
 * a background thread. The layout is wired up and skinned in findViews and changeTheme, then the
 * saved token, user id and the liveId extra are read before the listeners are attached. A picture
 * comes from the camera or gallery through onActivityResult into imageView, and imageView also
 * holds the attachment. The OK button validates the text, reads that image and calls
 * newhouseAPI.sendComment2. The worker stores the reply in result and posts message 1 to
 * myMessageHandler, which closes the progress dialog and finishes with RESULT_OK when the code is
 * 0.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LiveTeleSeminar extends Activity {

	private EditText seminerEditText;
	private Button okButton;
	
	private RelativeLayout relativeLayout;
	private Button deleteimageButton;
	private ImageView imageView;
	private RelativeLayout topLayout;
	
	private boolean userlogin = false;
	/**
	 * Reply of the last send, written by the worker thread and read by myMessageHandler once
	 * message 1 arrives; null until a send returns one.
	 */
	private Show_Exception result;
	
	private String accesstoken;//登陆之后获取的接口
	private String userId;//用户id
	private int liveId;//直播Id
	
	private Button bendiButton;
	private Button xiangjiButton;
	/**
	 * File the camera writes a full-size photo to. The camera button sets it, and onActivityResult
	 * reads it when no thumbnail comes back.
	 */
	File mCurrentPhotoFile;
	
	private Button back;
	
	private Skin skin;
	private String skinFileName;
	Drawable drawable ;
	private	InputStream is;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may stay in front long enough for this activity to be recreated, so the
		// photo path saved in onSaveInstanceState is restored before the result is delivered.
		if (savedInstanceState != null && savedInstanceState.getString("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.liveteleseminar);
		findViews();
		SharedPreferences settings=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        userlogin =settings.getBoolean("userstate", false);
        
        accesstoken=settings.getString("accesstoken", null);
        userId=settings.getString("userId", "0");
        
        Intent intent=getIntent();
        try {
            // A missing extras bundle throws here and is only logged, so liveId keeps 0; a bundle
            // without the key also yields 0 from getInt.
            liveId=intent.getExtras().getInt("liveId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}

	private void findViews() {
		back = (Button) findViewById(R.id.back);
		seminerEditText=(EditText)findViewById(R.id.fabiaotaolun);
		okButton=(Button)findViewById(R.id.ok);
		relativeLayout = (RelativeLayout) findViewById(R.id.relative);
		deleteimageButton=(Button)findViewById(R.id.delete);
		imageView = (ImageView)findViewById(R.id.image);
		
		bendiButton=(Button)findViewById(R.id.benditupian);
		xiangjiButton=(Button)findViewById(R.id.xiangjipaizhao);
		topLayout=(RelativeLayout) findViewById(R.id.top);
		changeTheme();
	}

	private void changeTheme(){
		skin = new Skin(LiveTeleSeminar.this);
		// The skin names an asset folder, e.g. "black" loads black/menulayoutbg.png for the
		// header.
		skinFileName=skin.getSkinContext();
		try {
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");

			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the asset is missing, the header keeps its layout background and the back button is
		// still skinned here. Black and blue have their own drawables, and every other name gets
		// the default.
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		}else if(skinFileName.equals("blue")){
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		}else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	}
	
	private void setListener() {
		back.setOnClickListener(backClickListener);
		okButton.setOnClickListener(okClickListener);
		
		seminerEditText.setOnTouchListener(topicOnTouchListener);
		seminerEditText.setOnEditorActionListener(editorActionListener);
		deleteimageButton.setOnClickListener(deleteimageClickListener);
		
		bendiButton.setOnClickListener(bendiClickListener);
		xiangjiButton.setOnClickListener(xiangjiClickListener);
	}
	
	/**
	 * The send reads its picture from imageView, so clearing the bitmap is what drops the
	 * attachment; hiding the layout removes the preview.
	 */
	public OnClickListener deleteimageClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			imageView.setImageBitmap(null);
			relativeLayout.setVisibility(View.GONE);
		}
	};
	
	private OnClickListener xiangjiClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mCurrentPhotoFile=LocalMeth.getPicFromCapture(LiveTeleSeminar.this);
		}
	};
	
	private OnClickListener bendiClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LocalMeth.getPicFromContent(LiveTeleSeminar.this);
		}
	};
	/**
	 * These are the only two request codes onActivityResult handles, so the camera and gallery
	 * launches in LocalMeth have to deliver their results under them.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) 
        { switch (requestCode) 
	        { 
	        case CAMERA_WITH_DATA://相机 
	        	// The camera may return only a small bitmap in the "data" extra. With no result
	        	// intent or no "data" extra, the image is read from mCurrentPhotoFile instead,
	        	// which the camera button sets before the capture starts.
	        	if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().get("data")!=null){
	        		 Bitmap bitmap1=(Bitmap) intent.getExtras().get("data");
	        		 imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap1));
	        		 relativeLayout.setVisibility(View.VISIBLE);
	        	}else{
	        		Bitmap bitmap=LocalMeth.getImage(mCurrentPhotoFile.toString());    
	        		 imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
	        		 relativeLayout.setVisibility(View.VISIBLE);
	        	}
	        break; 
	        case PHOTO_PICKED_WITH_DATA://相册 
	        // The picked image is decoded from the returned content Uri. An unreadable stream is
	        // caught and logged, and a null decode leaves the preview unchanged.
	        Uri uri = intent.getData();
	    	ContentResolver cr = this.getContentResolver();
	    	try {
	    		InputStream in=cr.openInputStream(uri);
	    		Bitmap bitmap=BitmapFactory.decodeStream(in);
	    		in.close();
	    		if(bitmap!=null){
	    		 imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
	    		 relativeLayout.setVisibility(View.VISIBLE);
	    		}
			} catch (IOException e) {
				e.printStackTrace();
			} 
            break; 
            } 
	        super.onActivityResult(requestCode, resultCode, intent);
        }
    }
	
	public View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The text is trimmed first, so whitespace-only input counts as empty and the 300
			// limit counts trimmed characters: "  abc  " has length 3.
			if (seminerEditText.getText().toString().trim().equals(null) || seminerEditText.getText().toString().trim().equals("")) {
				ToastUtil.showMessage(LiveTeleSeminar.this, "讨论类容不能为空", Toast.LENGTH_SHORT);
			}else if(seminerEditText.getText().toString().trim().length()>300){
				ToastUtil.showMessage(LiveTeleSeminar.this, "讨论类容内容最多可填写300个字符", Toast.LENGTH_SHORT);
			}else{
				// Exceptions thrown inside run() never reach the outer catch; the inner try
				// handles those.
				if (CheckNet.checkNet(LiveTeleSeminar.this)) {
					try {
						DialogUtil.showDialog1(LiveTeleSeminar.this);
						new Thread(){
							public void run() {
								// Gives the worker thread its own Looper, which a Handler or Toast
								// created on it requires; loop() is never entered here.
								Looper.prepare();
					            try {
					    			
					                Bitmap bmp=null;
					                // The attachment is whatever bitmap the ImageView shows when
					                // the worker runs; with no drawable, bmp stays null and no
					                // picture is passed.
					                BitmapDrawable bd=(BitmapDrawable) imageView.getDrawable();
					                if(bd!=null){
					                	bmp=bd.getBitmap();
					                }
					    			// userId falls back to "0" when none was saved, and a
					    			// non-numeric value throws into the catch below. This screen
					    			// passes 2 where LiveTeleSendMessage passes 1.
					    			result=newhouseAPI.sendComment2(liveId, null, seminerEditText.getText().toString().trim(), bmp, null, Integer.parseInt(userId), 2, 0,accesstoken);
					    		} catch (Exception e) {
					    			// On failure result keeps its previous value, but finally
					    			// still posts message 1. The dialog is closed either way, and
					    			// the handler reports failure unless result holds code 0.
					    			return ;
					    		}finally{
					    			myMessageHandler.sendEmptyMessage(1);
					    		} 
							};
						}.start();
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showMessage(LiveTeleSeminar.this, "发送失败", Toast.LENGTH_SHORT);
						}
					}
			}
		}
		
	};
	
	/**
	 * Built with the no-argument constructor during activity construction on the UI thread, so
	 * messages posted from the worker are handled on the main Looper and may touch views.
	 */
	Handler myMessageHandler = new Handler(){
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				// Only code 0 counts as success and finishes the screen. Any other reply leaves
				// the text and picture in place for another try.
				if (result!=null && result.getCode()== 0) {
					ToastUtil.showMessage(LiveTeleSeminar.this, "讨论发功成功", Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}else {
					ToastUtil.showMessage(LiveTeleSeminar.this, "讨论发送失败", Toast.LENGTH_SHORT);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public View.OnTouchListener topicOnTouchListener=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the EditText still receives the touch for focus and cursor
			// placement after the keyboard is requested.
			seminerEditText.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			imm.showSoftInput(seminerEditText, 0); 
			return false;
		}
	};
	
	public TextView.OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Hides the keyboard on any editor action; returning false lets the default action
			// still run.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(seminerEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			return false;
		}
	};
	
	public View.OnClickListener backClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Leaves with RESULT_OK just as a successful post does, so the caller cannot tell from
			// the result code whether anything was sent.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * Back (first press only, no repeats) ends like the back button with RESULT_OK, and Menu opens
	 * Setting. Other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if (keyCode==KeyEvent.KEYCODE_MENU) {
			Intent intent=new Intent();
			intent.setClass(LiveTeleSeminar.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Returning true consumes Back and Menu, so repeated Back presses are swallowed without
		// doing anything.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
