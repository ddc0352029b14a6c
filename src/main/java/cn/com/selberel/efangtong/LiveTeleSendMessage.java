/*
 * Composes a live-session message with an optional picture and posts it through
 * newhouseAPI.sendComment2 on a worker thread. onCreate skins the layout and reads the access
 * token and user id from the "userinfo" preferences. It then reads liveId from the starting
 * intent, restores any pending camera file path and attaches the listeners. Camera and gallery
 * results land in imageView, and the OK handler copies that image into the bmp field on the UI
 * thread before starting the worker. The worker stores the reply in result and posts message 1,
 * and myMessageHandler closes the dialog, finishes with RESULT_OK on code 0 and clears bmp either
 * way.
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

public class LiveTeleSendMessage extends Activity {

	private EditText messageEditText;
	private Button okButton;

	private RelativeLayout relativeLayout;
	private Button deleteimageButton;
	private ImageView imageView;
	private RelativeLayout topLayout;
	/**
	 * Attachment handed from the OK click to the worker thread. myMessageHandler resets it to null
	 * after each reply, so the next send starts without a picture unless imageView supplies one.
	 */
	private Bitmap bmp = null;

	private String accesstoken;// 登陆之后获取的接口
	private int liveId;// 直播Id
	private String userId;// 用户Id
	/**
	 * Server reply of the last send, written by the worker and read in myMessageHandler after
	 * message 1.
	 */
	private Show_Exception result;

	private Skin skin;
	private String skinFileName;
	Drawable drawable ;
	private	InputStream is;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.livetelesendmessage);
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		accesstoken = settings.getString("accesstoken", null);
		userId=settings.getString("userId", "0");
		Intent intent = getIntent();
		try {
			// Without extras this throws and is only logged, leaving liveId at 0; a bundle without
			// the key also gives 0.
			liveId = intent.getExtras().getInt("liveId");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Restores the camera target path saved in onSaveInstanceState, because the activity may
		// be recreated while the camera app is in front, and the photo is then read back from this
		// file.
		if (savedInstanceState != null && savedInstanceState.getString("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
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
		messageEditText = (EditText) findViewById(R.id.zhiboxiaoxi);
		okButton = (Button) findViewById(R.id.ok);

		relativeLayout = (RelativeLayout) findViewById(R.id.relative);
		deleteimageButton = (Button) findViewById(R.id.delete);
		imageView = (ImageView) findViewById(R.id.image);

		bendiButton = (Button) findViewById(R.id.benditupian);
		xiangjiButton = (Button) findViewById(R.id.xiangjipaizhao);
		topLayout = (RelativeLayout) findViewById(R.id.top);

		changeTheme();
	}

	private void changeTheme(){
		skin = new Skin(LiveTeleSendMessage.this);
		// The skin picks the asset folder and the back-button drawable, e.g. "blue" loads
		// blue/menulayoutbg.png and the blue button; names other than black and blue get the
		// default button.
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");

			drawable = Drawable.createFromStream(is, null);
			topLayout.setBackgroundDrawable(drawable);
			// If the asset cannot be opened, the header keeps its layout background and the button
			// is still skinned below.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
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
		messageEditText.setOnTouchListener(topicOnTouchListener);
		messageEditText.setOnEditorActionListener(editorActionListener);

		okButton.setOnClickListener(okClickListener);

		bendiButton.setOnClickListener(bendiClickListener);
		xiangjiButton.setOnClickListener(xiangjiClickListener);
		deleteimageButton.setOnClickListener(deleteimageClickListener);
	}


	/**
	 * The send reads its attachment from imageView, so clearing the bitmap here is what drops the
	 * picture; hiding the layout removes the preview.
	 */
	public OnClickListener deleteimageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			relativeLayout.setVisibility(View.GONE);
			imageView.setImageBitmap(null);
		}
	};

	private OnClickListener xiangjiClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mCurrentPhotoFile=LocalMeth.getPicFromCapture(LiveTeleSendMessage.this);
		}
	};

	private OnClickListener bendiClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LocalMeth.getPicFromContent(LiveTeleSendMessage.this);
		}
	};

	/**
	 * These are the only request codes onActivityResult handles, so the launches in LocalMeth have
	 * to deliver their results under these values.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) 
		{ switch (requestCode) 
		{ 
		case CAMERA_WITH_DATA://相机 
			// With no result intent or no "data" extra, the full image is read from the file recorded when the camera
			// was launched.
			if(intent!=null&&intent.getExtras()!=null&&intent.getExtras().get("data")!=null){
				Bitmap bitmap=(Bitmap) intent.getExtras().get("data");
				imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
				relativeLayout.setVisibility(View.VISIBLE);
			}else{
				Bitmap bitmap=LocalMeth.getImage(mCurrentPhotoFile.toString());    
				imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
				relativeLayout.setVisibility(View.VISIBLE);
			}
			break; 
		case PHOTO_PICKED_WITH_DATA://相册 
			// The picked image is decoded from the content Uri. A failure to open it is logged,
			// and a null decode leaves any earlier preview in place.
			Uri uri = intent.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap=BitmapFactory.decodeStream(in);
				if (in != null) {
					in.close();
				}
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

	/**
	 * mCurrentPhotoFile is set when the camera starts and read back in onActivityResult.
	 * onSaveInstanceState keeps it across recreation.
	 */
	private Button bendiButton;
	private Button xiangjiButton;
	File mCurrentPhotoFile;
	private Button back;

	public View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The network check comes before validation, so while checkNet returns false a click
			// does nothing, not even the empty-text toast.
			if (CheckNet.checkNet(LiveTeleSendMessage.this)) {
				// Both checks use trimmed text, so whitespace-only input is empty and up to 500
				// characters of content pass regardless of surrounding spaces.
				if (messageEditText.getText().toString().trim().equals("")) {
					ToastUtil.showMessage(LiveTeleSendMessage.this, "直播消息不能为空",
							Toast.LENGTH_SHORT);
				} else if (messageEditText.getText().toString().trim().length()>500) {
					ToastUtil.showMessage(LiveTeleSendMessage.this, "直播消息最多可填写500个字符",
							Toast.LENGTH_SHORT);
				}else {
					try {
						// The picture is read on the UI thread before the worker starts. This
						// catch covers the cast, the dialog and starting the thread, not
						// exceptions raised later inside run().
						BitmapDrawable bd= (BitmapDrawable) imageView.getDrawable();
						if(bd!=null){
							bmp=bd.getBitmap();
						}
						DialogUtil.showDialog1(LiveTeleSendMessage.this);
						// The message text is read again on the worker at send time, userId
						// defaults to "0", and 1 is passed where LiveTeleSeminar passes 2.
						new Thread() {
							public void run() {
								// Gives the worker thread a Looper for anything created on it that
								// needs one; loop() is never entered.
								Looper.prepare();
								result = newhouseAPI.sendComment2(liveId, null,
											messageEditText.getText().toString().trim(), bmp, null,
											Integer.parseInt(userId), 1, 0,accesstoken);
								// Posting to myMessageHandler moves handling of the reply back to
								// the UI thread.
								Message msg = new Message();
								msg.what = 1;
								myMessageHandler.sendMessage(msg);
							};
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showMessage(LiveTeleSendMessage.this, "发送失败",Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	/**
	 * Built during activity construction with no Looper argument, so it is bound to the main
	 * thread, where the toast, setResult and finish run.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				if (result != null && result.getCode() == 0) {
					ToastUtil.showMessage(LiveTeleSendMessage.this, "直播发送成功",Toast.LENGTH_SHORT);
					Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.showMessage(LiveTeleSendMessage.this, "直播发送失败",Toast.LENGTH_SHORT);
				}
				// Clears the attachment after either outcome, so a retry reads the picture from
				// imageView again.
				bmp = null;
				break;
			}
			super.handleMessage(msg);
		}
	};

	public View.OnTouchListener topicOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The false returned below leaves normal touch handling to the EditText after the
			// keyboard is requested.
			messageEditText.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(messageEditText, 0);
			return false;
		}
	};

	public View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The caller receives RESULT_OK here too, the same code a successful send returns.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	public TextView.OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Closes the keyboard on any editor action and returns false so the default action
			// still runs.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(messageEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return false;
		}
	};

	/**
	 * Back (first press only) finishes with RESULT_OK, and Menu opens Setting. Other keys keep
	 * their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
			Intent intent = new Intent();
	        setResult(RESULT_OK, intent);
			finish();
		}
		if (keyCode==KeyEvent.KEYCODE_MENU) {
			Intent intent=new Intent();
			intent.setClass(LiveTeleSendMessage.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Returns true for Back and Menu, so repeated Back presses are consumed without doing
		// anything.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
		}
}
