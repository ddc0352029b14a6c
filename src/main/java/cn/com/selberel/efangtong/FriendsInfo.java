/*
 * Shows another user's profile to a logged-in user and lets them send a friend request. Each load
 * reads the login state and token from the userinfo preferences, then either asks the user to log
 * in or fetches the friend's data through newhouseAPI and fills the screen in init. The avatar
 * comes from a file cache on external storage or from a background download. The download thread
 * hands the bitmap back to the main thread through the handler. Returning from the login or
 * settings screen reruns the same load in onActivityResult.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;
import cn.com.selberel.efangtong.json.UserInfo;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.LocalMeth;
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

/**
 * 好友个人信息
 */
public class FriendsInfo extends Activity{
	private Skin skin;
	private String skinFileName; //当前皮肤标识
	private InputStream is; //读取图片
	private Drawable drawable; //背景图片
	
	//定义按钮
	private Button backButton;
	private MyButtomButton addgroupButton; //申请好友按钮
	
	//定义布局
	private RelativeLayout topLayout;
	
	private int friendId; //好友id
	/**
	 * Kept as a string in preferences with default "0" and parsed to an int only when a friend
	 * request is sent.
	 */
	private String userId;
	private UserInfo.Info userinfo; //个人信息
	/**
	 * This and the token are reread from the userinfo preferences at every load and button click,
	 * so a login finished on another screen is picked up.
	 */
	private boolean userlogin = false; //用户是否已登录
	private String accesstoken = null; //登陆令牌
	
	/**
	 * Evaluated once when the class loads; getImage caches avatars here under a name built from
	 * their URL.
	 */
	private static final String ALBUM_PATH
	= Environment.getExternalStorageDirectory() + "/download_image";  //下载图片存放路径
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
		setContentView(R.layout.friendsinfo);
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		// When userstate is false, the login dialog replaces the whole load, including view
		// binding.
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		//判断用户是否登陆
		if(!userlogin) {
			login();
		} else {
		
		Intent intent = this.getIntent();
		// getInt yields 0 when the key is absent from the launching intent's extras.
		friendId = intent.getExtras().getInt("friendId");
		if(CheckNet.checkNet(this)) {
			try {
				userinfo = newhouseAPI.userInfo(friendId, 0, 1, accesstoken); //获取friendid个人信息
				// A positive group id means the viewed user is already in a friend group, so the
				// friend-operation screen takes over. finish() only schedules closing, so init,
				// findViews and setListener still run below.
				if(userinfo.getGroupid() > 0) {
					Intent intent2 = new Intent();
					intent2.setClass(this, FriendOperate.class);
					Bundle bundle = new Bundle();
					bundle.putInt("friendId", friendId);
					intent2.putExtras(bundle);
					startActivity(intent2);
					FriendsInfo.this.finish();
				}
				init(); //初始化个人信息
			} catch (Exception e) {
				Log.i("search friend ", "exeption");
				e.printStackTrace();
				ToastUtil.showMessage(FriendsInfo.this, "获取个人信息失败", Toast.LENGTH_SHORT);
			}
		}
		// Views are bound and themed only on the logged-in path; after the dialog, this work
		// happens in onActivityResult instead.
		findViews();
		setListener();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request-code-0 launches, UserLogin from the dialog and Setting from the menu key,
		// return here without their codes being checked. Preferences are reread and the whole load
		// repeats, so a finished login fills the screen.
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		userId = settings.getString("userId", "0");
		//判断用户是否登陆
		if(!userlogin) {
			login();
		} else {
		
		Intent intent = this.getIntent();
		friendId = intent.getExtras().getInt("friendId");
		if(CheckNet.checkNet(this)) {
			try {
				Log.i("friendId", "" + friendId);
				userinfo = newhouseAPI.userInfo(friendId, 0, 1, accesstoken); //获取friendid个人信息
				init(); //初始化个人信息
			} catch (Exception e) {
				Log.i("search friend ", "exeption");
				e.printStackTrace();
			}
		}
		findViews();
		setListener();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//确定是否登陆对话框
	private void login() {
		new AlertDialog.Builder(this)
		.setTitle(getText(R.string.logintitle).toString())
		.setIcon(R.drawable.logo)
		.setMessage(getText(R.string.loginmessage).toString())
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				intent.setClass(FriendsInfo.this, UserLogin.class);
				// Request code 0 sends the outcome back through onActivityResult, which retries
				// the load.
				startActivityForResult(intent, 0);
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				Intent intent = new Intent();
				// Cancelling closes this screen too, since there is nothing to show without a
				// login.
				FriendsInfo.this.setResult(RESULT_OK, intent);
				FriendsInfo.this.finish();
			}		
		})
		.show();
	}
	
	/**
	 * 设置主题样式，背景图片
	 */
	private void changeTheme(){
		skin = new Skin(this);
		skinFileName = skin.getSkinContext();
		
		try {
			is = getResources().getAssets().open(skinFileName+"/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This runs after the try block, so the back button is themed even when the asset fails to
		// load; any skin other than black or blue gets the default style.
		if (skinFileName.equals("black")) {
			backButton.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			backButton.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			backButton.setBackgroundResource(R.anim.change_back_bg);
		}
	}
	
	//初始化个人信息
	public void init() {
		//定义控件
		TextView name = (TextView) findViewById(R.id.name);
		TextView realname = (TextView) findViewById(R.id.realname);
		TextView sexTextView = (TextView) findViewById(R.id.sex);
		TextView ageTextView = (TextView) findViewById(R.id.age);
		TextView tel = (TextView) findViewById(R.id.telephone);
		TextView printTextView =(TextView) findViewById(R.id.integral);
		TextView maiTextView =(TextView) findViewById(R.id.mail);
		name.setText(userinfo.getUsername());
		// Privacy "0" hides every field. Privacy "1" hides them only from non-friends: groupid 0
		// gives "保密", groupid 2 shows the data. Any other privacy value shows everything.
		if(userinfo.getPrivacy().equals("0") || 
				(userinfo.getPrivacy().equals("1") && userinfo.getGroupid() < 1)) {
			realname.setText("保密");
			tel.setText("保密");
			maiTextView.setText("保密");
			printTextView.setText("保密");
			sexTextView.setText("保密");
			ageTextView.setText("保密");
		} else {
			if (userinfo.getUsername() == null)
				name.setText("");
			else
				name.setText(userinfo.getUsername());
			
			if (userinfo.getRealname() == null)
				realname.setText("");
			else
				realname.setText(userinfo.getRealname());
			
			sexTextView.setText(userinfo.getGander());
			ageTextView.setText(String.valueOf(userinfo.getAge()));
			
			if (userinfo.getTel() == null)
				tel.setText("");
			else
				tel.setText(userinfo.getTel());
			
			if (userinfo.getMail() == null)
				maiTextView.setText("");
			else
				maiTextView.setText(userinfo.getMail());
			
			printTextView.setText(userinfo.getPoint() + "");
		}
		
		ImageView imageView = (ImageView) findViewById(R.id.setimage);
		// An empty photo string leaves the layout's default image in place.
		if(!userinfo.getPhoto().equals("")) {
			Log.i("photo", userinfo.getPhoto());
			getImage(userinfo.getPhoto(), imageView); //获取图片
		} 
	}
	
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views that the download thread cannot. Message 0 carries a two-element list, with the
	 * bitmap at index 0 and the target ImageView at index 1.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				List<Object> list = (List<Object>) msg.obj;
				Bitmap bitmap = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				// The bitmap is null when the download or decode failed, which clears the image.
				iv.setImageBitmap(bitmap);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 获取头像图片
	 */
	private void getImage(final String img, final ImageView imageView) {
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
		}
		final String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		// The cached file is decoded on the spot; otherwise the image is fetched off the main
		// thread.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& mFile.exists()) { //SD卡存在且文件存在
			Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);
			imageView.setImageBitmap(bmp);
		} else { //SD卡不存在或文件不存在
			Log.i("Sd", ALBUM_PATH);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0;

					Bitmap bmp = null;

					try {
						URL imUrl = new URL(img);
						URLConnection conn = imUrl.openConnection();
						InputStream is = conn.getInputStream();
						bmp = BitmapFactory.decodeStream(is);
						is.close();

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Saving is tried only for a decoded bitmap, and a save error is logged
					// without stopping the handoff below.
					try {
						if(bmp != null && fileName != null) {
							saveFile(bmp, fileName); //下载存储
						}
						Log.i("image save", "succeed");
					} catch (IOException e) {
						e.printStackTrace();
						Log.i("image save", "fail");
					}
					List<Object> list = new ArrayList<Object>();
					list.add(bmp);
					list.add(imageView);
					msg.obj = list;
					// The result is posted in every case, so the view is always updated, with null
					// on failure.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * 存储图片
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		Log.i("saveFile ALBUM_PATH", ALBUM_PATH);
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) { //无sd卡读取的文件夹，则创建文件夹
			// mkdir creates only the last folder level, directly under the external storage root.
			dirFile.mkdir();
			if(dirFile.canRead())
				Log.i("sd read", "true");
			else
				Log.i("sd read", "false");
				if(dirFile.canWrite())
					Log.i("sd write", "true");
				else 
					Log.i("sd write", "false");
		
		}
		File myCaptureFile = new File(ALBUM_PATH + "/" + fileName);
		Log.i("myCaptureFile", myCaptureFile.toString());
		if (myCaptureFile.exists()) { //文件已存在
			Log.i("myCaptureFile", "true");
		} else { //若不存在，则重新创建文件
			Log.i("myCaptureFile", "false");
			myCaptureFile.createNewFile();
		}
		// FileOutputStream truncates an existing file, so a cached image is overwritten; the
		// bitmap is stored as JPEG at quality 80.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
				myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		
		bos.flush();
		bos.close();
	}
	
	public void findViews() {
		backButton = (Button) findViewById(R.id.back);
		
		addgroupButton = (MyButtomButton) findViewById(R.id.addgroup);
		addgroupButton.setTextViewText("添加好友");
		addgroupButton.setImageResource(R.drawable.bottom_icon_23_adduser);
		
		topLayout = (RelativeLayout) findViewById(R.id.top);
		
		// changeTheme uses topLayout and backButton, so it must follow their lookup.
		changeTheme();
	}
	
	public void setListener() {
		backButton.setOnClickListener(backClickListener);
		addgroupButton.setOnClickListener(addgroupClickListener);
	}
	
	//申请好友
	public OnClickListener addgroupClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", null);
			userId = settings.getString("userId", "0");
			if(userlogin) {
				try {
					// The default userId "0" parses to 0, and a non-numeric value throws into the
					// catch below. Code 0 means the server accepted the request; any other code
					// shows the server's own message.
					Show_Exception exception = 
						newhouseAPI.applyFriend(friendId, Integer.parseInt(userId), 1, accesstoken);
					if(exception.getCode() == 0) {
						ToastUtil.showMessage(FriendsInfo.this, "您已成功发送好友申请,请等待对方确认", Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showMessage(FriendsInfo.this, exception.getMsg(), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showMessage(FriendsInfo.this, "操作失败", Toast.LENGTH_SHORT);
				}
			} else {
				// When not logged in, the friend request is not sent, and LocalMeth.login is
				// called with this activity instead.
				LocalMeth.login(FriendsInfo.this);
			}
		}
	};
	
	//返回
	public OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// RESULT_OK with an empty intent only tells the caller that this screen closed.
			FriendsInfo.this.setResult(RESULT_OK, intent);
			FriendsInfo.this.finish();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// KEYCODE_BACK返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			this.setResult(RESULT_OK, intent);
			this.finish();
		}

		/*
		 * KEYCODE_MENU 设置
		 */
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			// Request code 0 brings the settings result back to onActivityResult, which reloads
			// the profile.
			this.startActivityForResult(intent, 0);
		}
		// Back and menu are consumed here; every other key is passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
