/*
 * Shows a friend's profile and offers four actions: go back, send a message, move the friend to
 * another group, and delete the friend. onCreate reads the friend id from the launching intent and
 * the login values from the "userinfo" preferences, then fetches the profile through newhouseAPI.
 * After that it fills the views and wires the listeners. The photo is read from a cache folder on
 * external storage when present; otherwise a background thread downloads and caches it, then hands
 * bitmap and ImageView to the handler. Back, a successful delete and the back key all finish with
 * RESULT_OK.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.FriendMoveGroup;
import cn.com.selberel.efangtong.json.UserInfo.Info;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;
import cn.com.selberel.efangtong.view.MyButtomButton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FriendOperate extends Activity{
	private Button backButton;
	/**
	 * Taken from the intent extra "friendId" (an absent key gives 0) and passed to the profile,
	 * move and delete requests.
	 */
	private int friendId;
	private MyButtomButton deleteButton;
	private MyButtomButton movegroupButton;
	private MyButtomButton sendmessageButton;
	private Info userinfo;
	private FriendMoveGroup friendMoveGroup;
	/**
	 * Login values come from the "userinfo" preferences. userId is stored as a string and parsed
	 * at each API call, so the default "0" becomes user 0.
	 */
	private String accesstoken = null;
	private String userId;
	private boolean userlogin = false;
	
	private String skinFileName;
	/**
	 * Used only inside changeTheme to load the top bar background from assets.
	 */
	private InputStream is;
	private Drawable drawable;
	private RelativeLayout topLayout;
	private Skin skin;
	
	/**
	 * Cache folder for profile photos, each stored under its URL-encoded URL as file name.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_image";
	/**
	 * Receives what 0 from the download thread. obj is a two-element list with the bitmap, which
	 * may be null, at index 0 and the target ImageView at index 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<?> list = (List<?>) msg.obj;
				Bitmap bitmap = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				iv.setImageBitmap(bitmap);
			
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.friendoperate);
		// Must follow setContentView, because findViews looks up views in the inflated layout and
		// then applies the theme to them.
		findViews();
		Intent intent = this.getIntent();
		this.friendId = intent.getExtras().getInt("friendId");
		
		final SharedPreferences settings = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		this.userlogin = settings.getBoolean("userstate",false);
		this.userId = settings.getString("userId","0");
		this.accesstoken = settings.getString("accesstoken", null);
		
		// Any exception here, including a non-numeric userId, leaves userinfo null, so init and
		// the send-message listener return early.
		try {
			this.userinfo = newhouseAPI.userInfo(
					this.friendId ,Integer.parseInt(this.userId) , 1 ,this.accesstoken);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("friendoperate", "exception");
		}
		init();
	
		setListener();
	
	}
	
	/**
	 * Loads menulayoutbg.png from the asset folder named by the current skin and sets it as the
	 * top bar background. It then picks the back button background: "black" and "blue" have their
	 * own, and any other name gets the default. A missing asset only prints the IOException, and
	 * the back button is still set.
	 */
	private void changeTheme(){
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
	
		try {
			is = this.getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(skinFileName.equals("black"))
		{
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		}else if(skinFileName.equals("blue"))
		{
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		}else{
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
	}
	
	
	/**
	 * 初始化数据
	 */
	public void init(){
		// When the profile request failed, the layout keeps its default texts.
		if(this.userinfo == null){
			return;
		}
		TextView name = (TextView)this.findViewById(R.id.username);
		TextView integral = (TextView)this.findViewById(R.id.integral);
		TextView realname = (TextView)this.findViewById(R.id.realname);
		TextView sex = (TextView)this.findViewById(R.id.sex);
		TextView age = (TextView)this.findViewById(R.id.age);
		TextView mail = (TextView)this.findViewById(R.id.mail);
		TextView remark = (TextView)this .findViewById(R.id.remark);
		TextView tel = (TextView)this.findViewById(R.id.telephone);
		
		name.setText(this.userinfo.getUsername());
		remark.setText(this.userinfo.getRemark());
		
		// Privacy "0" hides every field except user name and remark, showing the same fixed text
		// in the other six.
		if(this.userinfo.getPrivacy().equals("0")){
			realname.setText("保密");
			sex.setText("保密");
			age.setText("保密");
			tel.setText("保密");
			mail.setText("保密");
			integral.setText("保密");
		}else{
			realname.setText(this.userinfo.getRealname());
			sex.setText(this.userinfo.getGander());
			// Age and points are passed as strings because setText with an int argument looks up a
			// string resource id.
			age.setText(String.valueOf(this.userinfo.getAge()));
			tel.setText(this.userinfo.getTel());
			mail.setText(this.userinfo.getMail());
			integral.setText(this.userinfo.getPoint()+"");
		}
			
		
		ImageView myImage = (ImageView)this.findViewById(R.id.setimage);
		// An empty photo string skips loading. Exceptions from getImage are only printed and leave
		// the image unset.
		try {
			if(!this.userinfo.getPhoto().equals("")){
				Log.i("photo", this.userinfo.getPhoto());
				getImage(userinfo.getPhoto(),myImage);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取图片
	 * @param img
	 * @param imageView
	 */
	private void getImage(final String img , final ImageView imageView){
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		final String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		// The cached file is decoded on the calling thread only when external storage is mounted
		// and the file exists; otherwise the photo is downloaded.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && mFile.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);
			imageView.setImageBitmap(bmp);
			
		} else {
			Log.i("Sd", ALBUM_PATH);
			// The thread never touches the view; it posts bitmap and view to handler, so
			// setImageBitmap runs on the handler's thread.
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					Bitmap bmp = null; 
					try {
						URL imUrl = new URL(img);
						URLConnection conn = imUrl.openConnection();
						InputStream is = conn.getInputStream();

						
						// decodeStream returns null for data it cannot decode, and either caught
						// exception above also leaves bmp null.
						bmp = BitmapFactory.decodeStream(is);
						is.close();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					

					// nothing to cache when the download failed
					if (bmp != null) {
						try {
							saveFile(bmp, fileName);
							Log.i("image save", "succeed");
						} catch (IOException e) {
							e.printStackTrace();
							Log.i("image save", "fail");
						}
					}
					// The message is sent even when bmp is null, so the handler always receives
					// both list entries.
					List<Object> list = new ArrayList<Object>();
					list.add(bmp);
					list.add(imageView);
					
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}	
	
	
	
	/**
	 * 保存图片
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {		
		// mkdir creates only the last folder of the path, not missing parents. An IOException here
		// goes to the caller, which logs the failure.
		File dirFile = new File(ALBUM_PATH);
		if(!dirFile.exists()){              //目录不存在
			dirFile.mkdir();                   //创建文件夹
		} 
		File myCaptureFile = new File(ALBUM_PATH +"/"+ fileName);
		Log.i("myCaptureFile", myCaptureFile.toString());
		if(myCaptureFile.exists()){
			Log.i("myCaptureFile", "true");
		}else{
			Log.i("myCaptureFile", "false");
			myCaptureFile.createNewFile();
		}
		// FileOutputStream truncates an existing file, so a photo already cached under this name
		// is overwritten with JPEG at quality 80.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
    
	}
	
	/**
	 * 查找按钮，布局
	 */
	public void findViews(){
		backButton = (Button)findViewById(R.id.back);
		sendmessageButton = (MyButtomButton)findViewById(R.id.send);
		movegroupButton = (MyButtomButton)findViewById(R.id.movegroup);
		deleteButton = (MyButtomButton)findViewById(R.id.deletefriend);
		// Each bottom button gets its label and icon set in code rather than from the layout.
		sendmessageButton.setTextViewText("发送短信");
		sendmessageButton.setImageResource(R.drawable.bottom_icon_25_sendmsg);
		movegroupButton.setTextViewText("移动分组");
		movegroupButton.setImageResource(R.drawable.bottom_icon_22_movegroup);
		deleteButton.setTextViewText("删除好友");
		deleteButton.setImageResource(R.drawable.bottom_icon_24_deluser);
		
		topLayout = (RelativeLayout)findViewById(R.id.top);
		
		// Runs last because it uses topLayout and backButton, which are found above.
		changeTheme();
	}
	
	/**
	 * 设置监听器
	 */
	public void setListener(){
		// The listener fields are set when the instance is created, so they are non-null by the
		// time onCreate calls this.
		backButton.setOnClickListener(backClickListener);
		sendmessageButton.setOnClickListener(sendmessageClickListener);
		movegroupButton.setOnClickListener(movefriendClickListener);
		deleteButton.setOnClickListener(deletefriendClickListener);
	}
	/**
	 * 删除好友
	 */
	public View.OnClickListener deletefriendClickListener = new View.OnClickListener(){
		public void onClick(View v){
			// The network is checked before showing the confirmation and again on confirm, since
			// the dialog can stay open while the connection changes.
			if(CheckNet.checkNet(FriendOperate.this)){
				new AlertDialog.Builder(FriendOperate.this).setMessage("您确定要删除该好友吗？")
				.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(CheckNet.checkNet(FriendOperate.this)){
								try {
										// The response message is shown whatever the code. Only
										// code 0 finishes the activity with RESULT_OK.
										Show_Exception mException = newhouseAPI.applyFriend(
											friendId,Integer.parseInt(userId), 2,accesstoken);
										ToastUtil.showMessage(FriendOperate.this, mException.getMsg(), Toast.LENGTH_SHORT);
										if(mException.getCode() == 0){
											Intent intent = new Intent();
											FriendOperate.this.setResult(RESULT_OK, intent);
											FriendOperate.this.finish();
										}
								} catch (Exception e) {
									try {
										ToastUtil.showMessage(FriendOperate.this, "操作失败", Toast.LENGTH_SHORT);
										e.printStackTrace();
									} catch (Exception e1) {
										ToastUtil.showMessage(FriendOperate.this, "删除失败", Toast.LENGTH_SHORT);
									}
								}
								dialog.dismiss();
							}
					}
				}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
			}
		}
	};
	
	/**
	 * 移动好友
	 */
	public View.OnClickListener movefriendClickListener = new View.OnClickListener(){
		public void onClick(View v){
			// Login values are read again before each move, so values written to the preferences
			// since onCreate are used.
			final SharedPreferences settings = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
			FriendOperate.this.userlogin = settings.getBoolean("userstate",false);
			FriendOperate.this.accesstoken = settings.getString("accesstoken", null);
			FriendOperate.this.userId = settings.getString("userId","0");
			// The instance is not kept; its constructor does all the work.
			new AddGroup(FriendOperate.this);
		}
	};
	
	//弹出分组
	public class AddGroup{
		public AddGroup(Context context){
			try {
				// Called with zero for friend and group, this returns the group list. Names and
				// ids are then copied into parallel arrays so the dialog's item index selects the
				// id.
				FriendOperate.this.friendMoveGroup = newhouseAPI.moveGroup(
						0, Integer.parseInt(FriendOperate.this.userId) , 0, FriendOperate.this.accesstoken);
			} catch (Exception e) {
				Log.i("friendMoveGroup", "Exception");
				e.printStackTrace();
			} 
			// A null response or null list shows the failure text and opens no dialog.
			if(FriendOperate.this.friendMoveGroup == null || FriendOperate.this.friendMoveGroup.getResult() == null){
				ToastUtil.showMessage(FriendOperate.this, "移动失败", Toast.LENGTH_SHORT);
				return;
			}
			
			String[] groupname = new String[FriendOperate.this.friendMoveGroup.getResult().size()];
			final int[] groupId = new int[FriendOperate.this.friendMoveGroup.getResult().size()];
			// For example, groups with ids 5 and 9 give groupname of length 2 and groupId {5, 9};
			// tapping the second item moves the friend to group 9.
			for(int i = 0 ; i < FriendOperate.this.friendMoveGroup.getResult().size() ; i++){
				groupname[i] = ((FriendMoveGroup.Move_Group) FriendOperate.this.friendMoveGroup.getResult().get(i)).getGroupname();
				groupId[i] = ((FriendMoveGroup.Move_Group) FriendOperate.this.friendMoveGroup.getResult().get(i)).getId();
			}
			if(CheckNet.checkNet(FriendOperate.this)){
				Dialog dialog = new AlertDialog.Builder(FriendOperate.this).setTitle("选择分组")
					.setSingleChoiceItems(groupname, 0, new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FriendMoveGroup fGroup = newhouseAPI.moveGroup(FriendOperate.this.friendId, 
								Integer.parseInt(FriendOperate.this.userId), groupId[which], FriendOperate.this.accesstoken);
						// Success is judged only by a non-null result list in the response.
						if(fGroup != null && fGroup.getResult()!= null){
							ToastUtil.showMessage(FriendOperate.this, "移动成功", Toast.LENGTH_SHORT);
						}else{
							ToastUtil.showMessage(FriendOperate.this, "移动失败", Toast.LENGTH_SHORT);
						}
						dialog.cancel();
					}				
				}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();		
						}
					}).create();
				dialog.show();
			}
		}
	}

	/**
	 * 发送短信
	 */
	public View.OnClickListener sendmessageClickListener = new View.OnClickListener(){
		public void onClick(View v){
			// The message screen needs the profile's user name, so nothing opens without a loaded
			// profile.
			if(userinfo == null){
				return;
			}
			Intent intent = new Intent();
			intent.setClass(FriendOperate.this, SiteNoteSendMessage.class);
			intent.putExtra("name", userinfo.getUsername());
			startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * 返回上级页面
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener(){
		public void onClick(View v){
			// Returns the same RESULT_OK as the back key and a successful delete.
			Intent intent = new Intent();
			FriendOperate.this.setResult(RESULT_OK, intent);
			FriendOperate.this.finish();
		}
	};
	
	
	/**
	 * 点击退出触发事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// A repeat count of 0 limits this to the first event of a press, so holding back finishes
		// only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 ) {   
			Intent intent = new Intent();
			FriendOperate.this.setResult(RESULT_OK, intent);
			FriendOperate.this.finish();
		}
		// Menu opens the Setting screen for a result instead of an options menu.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			startActivityForResult(intent, 0);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
}
