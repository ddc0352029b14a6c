/*
 * Lets the user write an answer of at most 300 trimmed characters to one consultation, attach up
 * to two pictures from the camera or from stored content, and send it. onCreate builds and skins
 * the views, reads the consultation id from the launching intent and the user id and token from
 * the "userinfo" preferences, then wires the listeners. Captured or picked pictures arrive in
 * onActivityResult, which fills the first free of two image slots tracked by pic1 and pic2. The OK
 * listener sends text and pictures on a worker thread, which stores the reply in result and then
 * messages myMessageHandler; the handler closes the progress dialog and either opens the
 * consultation detail or shows an error.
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

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.DialogUtil;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/*资讯回答插件*/
public class ConsultAnswer extends Activity{

	private Button back,okButton;
	private EditText contentEditText;
	private boolean userlogin = false;
	private String userId,accesstoken; 
	/**
	 * Identifies the consultation being answered; it is sent with the answer and passed on to
	 * ConsultDetail after a success.
	 */
	private int consultId;
	
	private Button bendiButton,xiangjiButton,deleteimageButton,deleteimageButton2;
	/**
	 * Request codes that onActivityResult compares to tell a camera result from a picked picture.
	 */
	private static final int CAMERA_WITH_DATA = 0; 
	private static final int PHOTO_PICKED_WITH_DATA =1; 
	private ImageView imageView,imageView2;
	/**
	 * Each flag is true while its image slot shows a picture; a result sets it when filling the
	 * slot and the slot's delete button clears it.
	 */
	private boolean pic1 = false,pic2 = false;
	/**
	 * Path of the photo the camera is asked to write; it is kept in the saved instance state so
	 * the no-thumbnail branch of onActivityResult can still decode it after the activity is
	 * recreated.
	 */
	File mCurrentPhotoFile;
	
	//皮肤
	private RelativeLayout topLayout;
	private Skin skin;
	private Drawable drawable;
	private InputStream is;
	private String skinFileName;
	
	/**
	 * Written by the submit thread and read by myMessageHandler once message 1 arrives.
	 */
	Show_Exception result;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The photo path is restored before anything else, because a camera result can arrive at a
		// recreated activity.
		if (savedInstanceState != null && savedInstanceState.getString("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
		}
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consultanswer);
		findViews();
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		// The launching intent must carry an int extra "consultId".
		consultId = b.getInt("consultId");
		SharedPreferences settings = getSharedPreferences("userinfo",MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		// A missing token stays null, and a missing user id falls back to "0", which parseInt
		// later turns into 0.
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}
	
	/**
	 * Skins the header from the assets folder named by Skin, reading <folder>/menulayoutbg.png as
	 * the background. An IOException is only logged, which leaves the layout's own background in
	 * place.
	 */
	private void changeTheme(){
		skin = new Skin(ConsultAnswer.this);
		skinFileName = skin.getSkinContext();
		try {
			is = this.getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only "black" and "blue" have their own back-button selector; any other skin name gets
		// the default one.
		if(skinFileName.equals("black")){
			back.setBackgroundResource(R.anim.change_back_black_bg);
		}else if(skinFileName.equals("blue")){
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		}else{
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	}
	
	private void findViews(){
		back = (Button)findViewById(R.id.back);
		contentEditText = (EditText)findViewById(R.id.huidaneirong);
		okButton = (Button)findViewById(R.id.ok);
		
		deleteimageButton = (Button) findViewById(R.id.delete);
		imageView = (ImageView) findViewById(R.id.image);
		imageView2 = (ImageView)findViewById(R.id.image2);
		deleteimageButton2 = (Button)findViewById(R.id.delete2);
		
		bendiButton = (Button) findViewById(R.id.benditupian);
		xiangjiButton = (Button)findViewById(R.id.xiangjipaizhao);
		
		topLayout = (RelativeLayout)findViewById(R.id.top);
		// Called last because changeTheme uses topLayout and back, which must already be found.
		changeTheme();
	}
	
	private void setListener(){
		back.setOnClickListener(backClickListener);
		okButton.setOnClickListener(okClickListener);
		contentEditText.setOnTouchListener(contentOnTouchListener);
		
		bendiButton.setOnClickListener(bendiClickListener);
		xiangjiButton.setOnClickListener(xiangjiClickListener);
		deleteimageButton.setOnClickListener(deleteimageClickListener);
		deleteimageButton2.setOnClickListener(delete2ClickListener);
	}
	
	/**
	 * 
	 * 相机拍照
	 */
	private View.OnClickListener xiangjiClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			// Keeps the returned file so onActivityResult can decode the full photo when the
			// camera returns no thumbnail.
			mCurrentPhotoFile =LocalMeth.getPicFromCapture(ConsultAnswer.this);
		}
	};
	
	/**
	 * 
	 * 获取本地图片
	 */
	private View.OnClickListener bendiClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			LocalMeth.getPicFromContent(ConsultAnswer.this);
		}
	};
	
	public View.OnClickListener deleteimageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Frees slot one, so the next picture goes here again; the bitmap is cleared so the
			// slot no longer holds the removed picture.
			pic1 = false;
			imageView.setVisibility(View.GONE);
			imageView.setImageBitmap(null);
			deleteimageButton.setVisibility(View.GONE);
		}
	};
	
	public View.OnClickListener delete2ClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			pic2 = false;
			imageView2.setVisibility(View.GONE);
			imageView2.setImageBitmap(null);
			deleteimageButton2.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 
	 * 相机返回
	 */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Results other than RESULT_OK, such as a cancelled camera, are ignored, and super is
		 // called only for RESULT_OK.
		 if ( resultCode == RESULT_OK ){ 
			 switch (requestCode){ 
			 case CAMERA_WITH_DATA:
				 // A camera result may carry a bitmap in the "data" extra. With no intent or no
				 // "data" extra, the picture is decoded from mCurrentPhotoFile.
				 if(data!=null&&data.getExtras()!=null&&data.getExtras().get("data")!=null){
					 Bitmap bitmap = (Bitmap) data.getExtras().get("data"); 
					 // Slot one is used when it is free, otherwise slot two. With both empty, a
					 // first picture fills slot one and a second fills slot two. A third replaces
					 // slot two, and after slot one is deleted the next picture goes back to slot
					 // one.
					 if(!pic1){
						 pic1 = true;
						 imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
						 imageView.setVisibility(View.VISIBLE);
						 deleteimageButton.setVisibility(View.VISIBLE);
					 }else{
						 pic2 = true;
						 imageView2.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
						 imageView2.setVisibility(View.VISIBLE);
						 deleteimageButton2.setVisibility(View.VISIBLE);
					 }
				 }else{
					 if(!pic1){
						 pic1 = true;
						 // Falls back to the file given to the camera, scaled with zoomBitmap like
						 // the thumbnail.
						 imageView.setImageBitmap(LocalMeth.zoomBitmap(LocalMeth.getImage(mCurrentPhotoFile.toString())));
						 imageView.setVisibility(View.VISIBLE);
						 deleteimageButton.setVisibility(View.VISIBLE);
					 }else{
						 pic2 = true;
						 imageView2.setImageBitmap(LocalMeth.zoomBitmap(LocalMeth.getImage(mCurrentPhotoFile.toString())));
						 imageView2.setVisibility(View.VISIBLE);
						 deleteimageButton2.setVisibility(View.VISIBLE);
					 }
				 }
				 break;
				 
			 case PHOTO_PICKED_WITH_DATA: 
				 // The picker's content Uri is opened through the ContentResolver; any exception
				 // while opening, decoding or scaling is only logged.
				 Uri u = data.getData();
				 ContentResolver c= getContentResolver();
				 try {
					 InputStream in = c.openInputStream(u);
					 Bitmap mBitmap = BitmapFactory.decodeStream(in);
					 in.close();
					 if(!pic1){
						 pic1 = true;
						 imageView.setImageBitmap(LocalMeth.zoomBitmap(mBitmap));
						 imageView.setVisibility(View.VISIBLE);
						 deleteimageButton.setVisibility(View.VISIBLE);
					 }else{
						 pic2 = true;
						 imageView2.setImageBitmap(LocalMeth.zoomBitmap(mBitmap));
						 imageView2.setVisibility(View.VISIBLE);
						 deleteimageButton2.setVisibility(View.VISIBLE);
					 }
		    	  } catch (Exception e) {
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
			ConsultAnswer.this.setResult(RESULT_OK,returnIntent); 
			finish();	
		}
	};
	
	//提交结果处理
	Handler myMessageHandler = new Handler() {  
        public void handleMessage(Message msg) {  
    		// Closed first so the dialog goes away whether the answer succeeded or failed.
    		DialogUtil.closeDialog();//关闭提示框
            switch (msg.what) {   
            case 1: 
                // Only code 0 counts as success. Any other code shows the server message, and a
                // null result shows a generic failure toast.
                if(result != null && result.getCode() == 0){  //回答成功  
                	ToastUtil.showMessage(ConsultAnswer.this, "咨询回答成功", Toast.LENGTH_SHORT);
                	
            		Intent intent = new Intent();  
        	        intent.setClass(ConsultAnswer.this,ConsultDetail.class);  
        	        Bundle bundle = new Bundle();    
                    bundle.putInt("consultId", consultId);
        	        intent.putExtras(bundle);
        	        // Opens the detail of the same consultation and finishes this screen, so
        	        // pressing back does not return to the filled form.
        	        startActivity(intent);  
                	finish();
                }
                else{ //失败 
               		ToastUtil.showMessage(ConsultAnswer.this, result == null ? "回答失败" : result.getMsg(), Toast.LENGTH_SHORT);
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
			// Checks run on the trimmed text: blank input is refused, and so is anything over 300
			// characters; for example, 301 characters are refused while exactly 300 are sent.
			if(contentEditText.getText().toString().trim().equals("") || contentEditText.getText().toString().trim().equals(null)){
				ToastUtil.showMessage(ConsultAnswer.this, "回答内容不能为空", Toast.LENGTH_SHORT);
			}else if(contentEditText.getText().toString().trim().length() > 300){
				ToastUtil.showMessage(ConsultAnswer.this, "回答内容最多可填写300个字符", Toast.LENGTH_SHORT);
			}else{
				try {
					// No dialog is shown and no request is made when checkNet returns false.
					if(CheckNet.checkNet(ConsultAnswer.this)){
						DialogUtil.showDialog1(ConsultAnswer.this);
						new Thread() {  //开启独立线程
							public void run() {  
								Looper.prepare();
								try {
									// Each slot's current drawable is read, and a slot with no
									// drawable sends null for that picture.
									BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
									BitmapDrawable bd2 = (BitmapDrawable) imageView2.getDrawable();
									Bitmap bmp = null;
									Bitmap bmp2 = null;
									if(bd!=null)
										bmp = bd.getBitmap();
									if(bd2!=null)
										bmp2 = bd2.getBitmap();
									// Blocks this worker thread on the network call; the stored
									// user id string is parsed to an int here.
									result = newhouseAPI.sendComment2(consultId, null, contentEditText.getText().toString().trim(), bmp, bmp2, Integer.parseInt(userId), 3, 0, accesstoken);
								} catch (Exception e) {  
									e.printStackTrace();  
								} finally {
									// Sent from finally so the handler always closes the dialog,
									// even when the call threw.
									myMessageHandler.sendEmptyMessage(1);
								}  
							}  
						}.start();  
					}
				} catch (Exception e) {
					ToastUtil.showMessage(ConsultAnswer.this, "回答失败", Toast.LENGTH_SHORT);
					e.printStackTrace();  
				}
			}
				
		}
	};
	
	/**
	 * 
	 * 回答内容区域监听
	 */
	public View.OnTouchListener contentOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Enables touch focus and asks for the soft keyboard; returning false lets the
			// EditText still handle the touch itself.
			contentEditText.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        	imm.showSoftInput(contentEditText, 0);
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
		    ConsultAnswer.this.setResult(RESULT_OK,returnIntent); 
            finish(); 
        }
		if (keyCode == KeyEvent.KEYCODE_MENU) {  	     	 
			Intent intent = new Intent(); 
  	        intent.setClass(ConsultAnswer.this, Setting.class); 
  	        // Menu opens Setting and waits for its result.
  	        startActivityForResult(intent,0);
		}
        // Back and menu are reported as handled; other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

}
