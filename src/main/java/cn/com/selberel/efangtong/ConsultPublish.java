/*
 * Lets the user publish a new consultation with a topic, a body and at most one picture from the
 * camera or from stored content, sent along with the newhouseId extra from the launching intent.
 * onCreate builds and skins the views, reads that id and the user id and token from the "userinfo"
 * preferences, hides the empty picture slot and wires the listeners. onActivityResult puts each
 * captured or picked picture into the single slot. The OK listener validates both fields, and a
 * worker thread then calls sendask, stores the returned list in result and messages
 * myMessageHandler. The handler closes the dialog and either opens the new consultation's detail
 * or shows the error carried in the list.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.AskDetail;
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
import java.util.ArrayList;

/*资讯插件*/
public class ConsultPublish extends Activity{  

	private Button back,okButton;
	private EditText contentEditText,topicEditText;
	private boolean userlogin = false;
	private String userId,accesstoken; 
	
	private Button bendiButton,xiangjiButton,deleteimageButton;
	private static final int CAMERA_WITH_DATA = 0; 
	private static final int PHOTO_PICKED_WITH_DATA =1; 
	/**
	 * Stays 0 when the intent has no extras or no int "newhouseId".
	 */
	private int newhouseId = 0;
	private ImageView imageView;
	/**
	 * Path of the photo the camera is asked to write; it is saved with the instance state so a
	 * camera result reaching a recreated activity can still decode it.
	 */
	File mCurrentPhotoFile;
	
	//皮肤
	private RelativeLayout topLayout;
	private Skin skin;
	private Drawable drawable;
	private InputStream is;
	private String skinFileName;
	
	/**
	 * The list returned by sendask. One element means success and holds the created item;
	 * otherwise element 1 carries the error text. The submit thread sets it to null when the call
	 * throws.
	 */
	ArrayList<Object> result;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
		}
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consultpublish);
		findViews();
		Intent intent = this.getIntent();
		// getExtras can return null; the resulting exception is caught and newhouseId stays 0.
		try{
			Bundle b = intent.getExtras();
			newhouseId = b.getInt("newhouseId");
		}catch (Exception e) {
			newhouseId = 0;
		}
		SharedPreferences settings = getSharedPreferences("userinfo",MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		// A missing user id falls back to "0", which parseInt later turns into 0; a missing token
		// stays null.
		userId = settings.getString("userId", "0");
		
		// Hidden at start; the slot appears only once a picture arrives.
		imageView.setVisibility(View.GONE);
		deleteimageButton.setVisibility(View.GONE);
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}
	
	private void findViews(){
		back = (Button)findViewById(R.id.back);
		contentEditText = (EditText)findViewById(R.id.zixunneirong);
		topicEditText = (EditText)findViewById(R.id.zixunzhuti);
		okButton = (Button)findViewById(R.id.ok);
		
		deleteimageButton = (Button) findViewById(R.id.delete);
		imageView = (ImageView) findViewById(R.id.image);
		
		bendiButton = (Button) findViewById(R.id.benditupian);
		xiangjiButton = (Button)findViewById(R.id.xiangjipaizhao);
		
		topLayout = (RelativeLayout)findViewById(R.id.top);
		// Called last because changeTheme needs topLayout and back to be found already.
		changeTheme();
	}
	
	private void changeTheme(){
		skin = new Skin(ConsultPublish.this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only "black" and "blue" get their own back-button selector; any other skin name uses the
		// default.
		if(skinFileName.equals("black")){
			back.setBackgroundResource(R.anim.change_back_black_bg);
		}else if(skinFileName.equals("blue")){
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		}else{
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	}
	
	private void setListener(){
		back.setOnClickListener(backClickListener);
		okButton.setOnClickListener(okClickListener);
		topicEditText.setOnTouchListener(topicOnTouchListener);
		contentEditText.setOnTouchListener(contentOnTouchListener);
		
		bendiButton.setOnClickListener(bendiClickListener);
		xiangjiButton.setOnClickListener(xiangjiClickListener);
		deleteimageButton.setOnClickListener(deleteimageClickListener);
	}
	
	/**
	 * 
	 * 相机拍照
	 */
	private View.OnClickListener xiangjiClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			// Keeps the returned file so the camera branch of onActivityResult can decode it when
			// no thumbnail comes back.
			mCurrentPhotoFile =LocalMeth.getPicFromCapture(ConsultPublish.this);
		}
	};
	
	/**
	 * 
	 * 获取本地图片
	 */
	private View.OnClickListener bendiClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			LocalMeth.getPicFromContent(ConsultPublish.this);
		}
	};
	
	public View.OnClickListener deleteimageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Hides and clears the slot; the next picture result fills and shows it again.
			imageView.setVisibility(View.GONE);
			imageView.setImageBitmap(null);
			deleteimageButton.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 
	 * 相机返回
	 */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Non-OK results, such as a cancelled picker, are ignored, and super is called only for
		 // RESULT_OK.
		 if ( resultCode == RESULT_OK ){
			 switch (requestCode){ 
			 case CAMERA_WITH_DATA:
				 // A camera result may carry a bitmap in the "data" extra. With no intent or no
				 // "data" extra, the picture is decoded from mCurrentPhotoFile. Each new picture
				 // replaces the previous one.
				 if(data!=null&&data.getExtras()!=null&&data.getExtras().get("data")!=null){
					 Bitmap bitmap = (Bitmap) data.getExtras().get("data"); 
					 imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
					 imageView.setVisibility(View.VISIBLE);
					 deleteimageButton.setVisibility(View.VISIBLE);
				 }else{
					 // Decodes the photo from the file given to the camera and scales it with
					 // zoomBitmap like the thumbnail.
					 imageView.setImageBitmap(LocalMeth.zoomBitmap(LocalMeth.getImage(mCurrentPhotoFile.toString())));
					 imageView.setVisibility(View.VISIBLE);
					 deleteimageButton.setVisibility(View.VISIBLE);
				 }
				 break;
				 
			 case PHOTO_PICKED_WITH_DATA: 
				 Uri u = data.getData();
				 ContentResolver c = getContentResolver();
				 try {
					 // The stream is closed in finally even if decoding throws, and a failure to
					 // close is ignored. When decodeStream returns null, for example for a file
					 // that is not an image, the current picture stays in place.
					 InputStream in = c.openInputStream(u);
					 Bitmap mBitmap;
					 try {
						 mBitmap = BitmapFactory.decodeStream(in);
					 } finally {
						 try { in.close(); } catch (IOException ignored) { }
					 }
					 if(mBitmap!=null){
						 imageView.setImageBitmap(LocalMeth.zoomBitmap(mBitmap));
						 imageView.setVisibility(View.VISIBLE);
						 deleteimageButton.setVisibility(View.VISIBLE);
					 }
		    	  } catch (FileNotFoundException e) {
		    		  // A Uri that cannot be opened is only logged.
		    		  e.printStackTrace();	
		    	  }
		    	  break;
		    	  
		   	  default:
		    	  break;
		   }
		  super.onActivityResult(requestCode, resultCode, data); 
		 }
	}
	
	/**
	 * 
	 * back按钮响应事件
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View arg0) {
			Intent returnIntent = new Intent(); 
			// Both this button and the hardware back key return RESULT_OK with an empty intent.
			ConsultPublish.this.setResult(RESULT_OK,returnIntent); 
			finish();	
		}
	};
	
	//提交结果处理
	Handler myMessageHandler = new Handler() {  
        public void handleMessage(Message msg) {  
    		DialogUtil.closeDialog();//关闭提示框
            switch (msg.what) {   
            case 1: 
                // A null list, or a null first element, only closes the dialog; no toast is shown.
                if(result == null || result.get(0) == null){
                	break;
                }
                // For example, a list holding only the created item opens its detail by getId(),
                // while a list whose element 1 is "some error" shows that text as a toast and
                // keeps the form.
                if(result.size() == 1){  //资讯发表成功     
                	AskDetail.Ask_Detail write = (AskDetail.Ask_Detail) result.get(0);
                	
            		Intent intent = new Intent();  
        	        intent.setClass(ConsultPublish.this,ConsultDetail.class);  
        	        Bundle bundle = new Bundle();
                    bundle.putInt("consultId", write.getId());
        	        intent.putExtras(bundle);
        	        // Finishing removes the form, so back from the detail does not return to it.
        	        startActivity(intent);  
                	finish();
                }
                else{ //失败  
               		ToastUtil.showMessage(ConsultPublish.this, result.get(1).toString(), Toast.LENGTH_SHORT);//添加失败                  
                }
                break;  
            }           
            super.handleMessage(msg);  
        }  
    };
	
	/**
	 * 
	 * ok按钮响应事件
	 */
	public View.OnClickListener okClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The rules run in order on trimmed text and only the first failure is shown: the
			// topic must be non-empty and at most 50 characters, then the content must be
			// non-empty and at most 300. For example, a 51-character topic is refused before the
			// content is checked.
			if(topicEditText.getText().toString().trim().equals("")){
				ToastUtil.showMessage(ConsultPublish.this, "咨询主题不能为空", Toast.LENGTH_SHORT);
			}else if(topicEditText.getText().toString().trim().length() > 50){
				ToastUtil.showMessage(ConsultPublish.this, "咨询标题最多可填写50个字符", Toast.LENGTH_SHORT);
			}else if(contentEditText.getText().toString().trim().equals("")){
				ToastUtil.showMessage(ConsultPublish.this, "咨询内容不能为空", Toast.LENGTH_SHORT);
			}else if(contentEditText.getText().toString().trim().length() > 300){
				ToastUtil.showMessage(ConsultPublish.this, "咨询内容最多可填写300个字符", Toast.LENGTH_SHORT);
			}else if(CheckNet.checkNet(ConsultPublish.this)){
				DialogUtil.showDialog1(ConsultPublish.this);
				new Thread() {  //开启独立线程
					public void run() {  
						Looper.prepare();
						try {
							// Reads the slot's current drawable; with no drawable, null is sent
							// for the picture.
							BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
							Bitmap bmp = null;
							if(bd!=null)
								bmp = bd.getBitmap();
							// Blocks this worker thread on the network call; userId is parsed to
							// an int here.
							result = newhouseAPI.sendask(newhouseId, topicEditText.getText().toString().trim(), contentEditText.getText().toString().trim(), bmp, null, Integer.parseInt(userId), accesstoken);
						} catch (Exception e) {  
							e.printStackTrace();  
							// Cleared so the handler does not act on a list left from an earlier
							// submission.
							result = null;
						} finally {
							// Sent from finally so the dialog always closes, even after an
							// exception.
							myMessageHandler.sendEmptyMessage(1);
						}  
					}  
				}.start();  
			}
				
		}
	};
	
	/**
	 * 
	 * 咨询内容区域监听
	 */
	public View.OnTouchListener contentOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Enables touch focus and asks for the soft keyboard; returning false lets the
			// EditText still handle the touch.
			contentEditText.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        	imm.showSoftInput(contentEditText, 0);
			return false;
		}
	};
	
	/**
	 * 
	 * 咨询标题区域监听
	 */
	public View.OnTouchListener topicOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Does the same for the topic field: touch focus is enabled, the keyboard is
			// requested, and the touch is not consumed.
			topicEditText.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        	imm.showSoftInput(topicEditText, 0);
			return false;
		}
	};
	
	/**
	 * 
	 * 手机返回键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check acts only on the first event of a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) { 
			Intent returnIntent = new Intent(); 
		    ConsultPublish.this.setResult(RESULT_OK,returnIntent); 
            finish(); 
        }
		if (keyCode == KeyEvent.KEYCODE_MENU) {  	     	 
			Intent intent = new Intent(); 
  	        intent.setClass(ConsultPublish.this, Setting.class); 
  	        startActivityForResult(intent,0);
		}
        // Back and menu are reported as handled; other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
