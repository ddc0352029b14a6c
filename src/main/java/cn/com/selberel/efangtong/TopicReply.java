/*
 * Screen for writing a reply to a topic, with an optional title and an optional picture from the
 * gallery or the camera. onCreate restores a pending camera file path, reads the topicId extra and
 * the saved login values, and hides the image area. onActivityResult decodes the picked or
 * captured picture into imageView, and the delete button clears it again. OK checks the content,
 * shows a progress dialog and sends the reply on a worker thread, which stores the response in
 * result and posts message 1 to myMessageHandler. The handler closes the dialog and, on code 0,
 * returns result code 2 and finishes; the picture sent is whatever bitmap imageView currently
 * holds.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class TopicReply extends Activity{
	
	private Button back;//返回按钮
	
	private Button ok;//确定按钮
	
	private EditText titleEditText;//标题编辑框
	private EditText contentEditText;//内容编辑框
	
	private Button deleteimageButton;//删除图片按钮
	private ImageView imageView;//照片的imageview
	private Button bendiButton;//本地图片选择
	private Button xiangjiButton;//相机拍照选择按钮
	
	private RelativeLayout topLayout;
	private Drawable drawable;
	private InputStream is;
	private Skin skin;
	private String skinFileName;//皮肤名
	
	private String accesstoken;//局部变量 记录令牌
	private String userId;//用户userID
	private boolean userlogin = false;//用户状态
	/**
	 * Written by the sending thread and read by myMessageHandler only after message 1 arrives.
	 */
	private Show_Exception result;//接口返回
	private int topicId = 0;//话题的id
	
	//拍照变量
	File mCurrentPhotoFile;
	/**
	 * onActivityResult matches these two values as request codes to tell a camera capture from a
	 * gallery pick.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path saved in onSaveInstanceState, so a capture result
		// delivered to a recreated activity can still find its file.
		if (savedInstanceState != null && savedInstanceState.getString("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.topicreply);
		findViews();
		
		Intent intent = getIntent();
		// Unlike the subscription screen there is no fallback: an intent without extras makes
		// getExtras() return null and this line throws.
		topicId = intent.getExtras().getInt("topicId");
		
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);//是否登录 
		accesstoken = settings.getString("accesstoken", null);//获得令牌
        userId = settings.getString("userId", "0");
        if(userId == null)userId = "0";
		
        // The picture and its delete button stay hidden until a picture has been chosen.
        imageView.setVisibility(ImageView.GONE);
        deleteimageButton.setVisibility(Button.GONE);

		setListener();
	}

	/**
	 * Keeps the camera output path across recreation; onCreate reads it back under the same key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}
	
	/**
	 * Loads the header background from the skin's asset folder and chooses the black, blue or
	 * default back button; a missing asset is only logged.
	 */
	private void changeTheme(){//更换主题
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		
		try{
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		}catch(IOException e){
			e.printStackTrace();
		}
		
		//返回按钮
		if(skinFileName.equals("black")){
			back.setBackgroundResource(R.anim.change_back_black_bg);
		}else if(skinFileName.equals("blue")){
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		}else{
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	}
	
	/**
	 * Views are bound before changeTheme runs, because it uses topLayout and back.
	 */
	private void findViews(){
		back = (Button)findViewById(R.id.back);
		ok = (Button)findViewById(R.id.ok);
		titleEditText = (EditText)findViewById(R.id.zhuti);
		contentEditText = (EditText)findViewById(R.id.leirong);
		deleteimageButton = (Button)findViewById(R.id.delete);
		imageView = (ImageView)findViewById(R.id.image);
		bendiButton = (Button)findViewById(R.id.benditupian);
		xiangjiButton = (Button)findViewById(R.id.xiangjipaizhao);
		
		topLayout = (RelativeLayout)findViewById(R.id.top);
		
		changeTheme();
	}
	
	private void setListener(){
		back.setOnClickListener(backClickListener);
		ok.setOnClickListener(okClickListener);
		contentEditText.setOnTouchListener(contenTouchListener);
		deleteimageButton.setOnClickListener(deleteimageClickListener);
		bendiButton.setOnClickListener(bendiClickListener);
		xiangjiButton.setOnClickListener(xiangjiClickListener);
	}
	
	private OnClickListener xiangjiClickListener = new OnClickListener(){
		public void onClick(View v){
			// The returned file is kept so the camera case in onActivityResult can load the full
			// picture when no thumbnail comes back.
			mCurrentPhotoFile = LocalMeth.getPicFromCapture(TopicReply.this);
		}
	};
	
	private OnClickListener bendiClickListener = new OnClickListener(){
		public void onClick(View v){
			LocalMeth.getPicFromContent(TopicReply.this);
		}
	};
	
	public OnClickListener deleteimageClickListener = new OnClickListener(){
		public void onClick(View v){
			// Clearing the bitmap leaves no bitmap for the send thread to read, so the reply then
			// goes out with a null image.
			imageView.setVisibility(ImageView.GONE);
			imageView.setImageBitmap(null);
			deleteimageButton.setVisibility(Button.GONE);
		}
	};
	
	//拍照+本地选择图片
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
			{
			case PHOTO_PICKED_WITH_DATA:{
				// A gallery pick arrives as a content Uri; if it cannot be decoded, bitmap is null
				// and the image area stays hidden.
				Uri imageFileUri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Bitmap bitmap;
				try {
					InputStream in = cr.openInputStream(imageFileUri);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
						imageView.setVisibility(View.VISIBLE);//将其设置为显示
						deleteimageButton.setVisibility(Button.VISIBLE);
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;
			}

			case CAMERA_WITH_DATA:{
				Bitmap bitmap;
				// Uses the thumbnail in the "data" extra when the camera supplies one; otherwise
				// it loads the picture from mCurrentPhotoFile, which must still be set.
				if(data!=null&&data.getExtras()!=null&&data.getExtras().get("data")!=null){
					bitmap=(Bitmap) data.getExtras().get("data");
					imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
					imageView.setVisibility(View.VISIBLE);//将其设置为显示
					deleteimageButton.setVisibility(Button.VISIBLE);
				}else{
					imageView.setImageBitmap(LocalMeth.zoomBitmap(LocalMeth.getImage(mCurrentPhotoFile.toString())));
					imageView.setVisibility(View.VISIBLE);
					deleteimageButton.setVisibility(Button.VISIBLE);
				}
			}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public OnTouchListener contenTouchListener = new OnTouchListener(){//对编辑框显示軟鍵盤的處理
		public boolean onTouch(View v, MotionEvent event) {
			// Enables touch focus on the first touch; returning false lets the EditText handle the
			// touch itself.
			contentEditText.setFocusableInTouchMode(true);
			return false;
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there,
	 * where toasts and finish() are allowed.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for every message, before the outcome is checked.
			DialogUtil.closeDialog();
			
			switch (msg.what) {	
				case 1://信息发送完毕
					if(result == null){
						ToastUtil.showMessage(TopicReply.this, "发送失败", Toast.LENGTH_SHORT);
					}else if(result.getCode() == 0){
						ToastUtil.showMessage(TopicReply.this, "话题回复成功", Toast.LENGTH_SHORT);
						Intent intent = new Intent();
						// Result code 2 marks a posted reply, unlike the RESULT_OK that the back
						// paths return.
						setResult(2,intent);
						finish();
					}else{
						ToastUtil.showMessage(TopicReply.this, result.getMsg(), Toast.LENGTH_SHORT);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	public OnClickListener okClickListener = new OnClickListener(){
		public void onClick(View v) {
			if(CheckNet.checkNet(TopicReply.this)){
				// Only the trimmed content is checked: empty text is refused, and so are more than
				// 200 characters (200 pass, 201 fail); the title is not checked.
				if(contentEditText.getText().toString().trim().equals("")){
					ToastUtil.showMessage(TopicReply.this, "回复内容不能为空", Toast.LENGTH_SHORT);
				}else if(contentEditText.getText().toString().trim().length() > 200){
					ToastUtil.showMessage(TopicReply.this, "回复内容最多可填写200个字符", Toast.LENGTH_SHORT);
				}else{
					try{
						DialogUtil.showDialog1(TopicReply.this);
						// The network call runs on a worker thread; it only hands its outcome back
						// through myMessageHandler.
						new Thread(){
							@Override
							public void run() {
								Looper.prepare();
								try{
									// The cast expects a BitmapDrawable; any other drawable
									// throws, result becomes null, and the handler reports "发送失败".
									BitmapDrawable bd = (BitmapDrawable)(imageView.getDrawable());
									Bitmap img = null;
									if (null != bd) {
										img = bd.getBitmap();
									}
									
									result = newhouseAPI.sendComment2(
											topicId,
											titleEditText.getText().toString().trim(),
											contentEditText.getText().toString().trim(), 
											img, null, Integer.parseInt(userId),8, 5, accesstoken);
								}catch(Exception e){
									result = null;
									e.printStackTrace();
								}
								finally{
									// Sending message 1 in finally means the dialog is closed even
									// when the request throws.
									myMessageHandler.sendEmptyMessage(1);
								}
								}
						}.start();
					}catch(Exception e){
						e.printStackTrace();
						ToastUtil.showMessage(TopicReply.this, "发送失败", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};
	
	/**
	 * Returns RESULT_OK without sending, discarding the typed reply.
	 */
	public OnClickListener backClickListener = new OnClickListener(){
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * A back press that is not a repeat behaves like the back button; menu opens Setting with
	 * request code 0.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {//返回键的监听
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if(keyCode == KeyEvent.KEYCODE_MENU){//设置键的监听
			Intent intent = new Intent();
			intent.setClass(TopicReply.this, Setting.class);
			startActivityForResult(intent,0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
