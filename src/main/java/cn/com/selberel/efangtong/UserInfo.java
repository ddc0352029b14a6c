/*
 * Shows the signed-in user's profile and lets the user replace the avatar photo. onCreate lays out
 * the screen, themes it from skin assets, fills the text views from newhouseAPI.userInfo using the
 * id and token kept in the "userinfo" preferences, and wires three buttons. The avatar is read
 * from a URL-named cache file under ALBUM_PATH, or fetched on a background thread, saved there and
 * passed to handler for display. Camera or picked images come back through onActivityResult, where
 * they are shown scaled and sent with setHeadPhoto, and a return from ChangeUserInfo reloads the
 * profile.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.LocalMeth;
import cn.com.selberel.efangtong.util.Skin;
import cn.com.selberel.efangtong.util.ToastUtil;
import cn.com.selberel.efangtong.util.newhouseAPI;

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

@SuppressWarnings("deprecation")
public class UserInfo extends Activity {
	private cn.com.selberel.efangtong.json.UserInfo.Info userInfo;
	private Button back, changeinfoButton, change;
	private String userId, accesstoken;
	/**
	 * Set by the camera choice in the photo dialog and read by the CAMERA_WITH_DATA result when no
	 * intent data comes back; saved across recreation in onSaveInstanceState.
	 */
	File mCurrentPhotoFile;
	private ImageView setpicButton;
	/**
	 * Request codes matched in onActivityResult; 3 is used separately for ChangeUserInfo.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private boolean userlogin;
	/**
	 * Shared by both asset loads in changeTheme, together with drawable; each stream is closed
	 * before the next is opened.
	 */
	private InputStream is;
	private Drawable drawable;
	private String skinFileName;
	private Skin skin;
	private RelativeLayout topLayout;
	/**
	 * Cache folder for downloaded avatars, each stored under its URL-encoded address.
	 */
	private static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/download_image";

	@Override
	public void onCreate(Bundle savedInstancedState) {
		super.onCreate(savedInstancedState);
		// Restores the photo path before anything else, so a camera result delivered to a
		// recreated activity can still find the captured file.
		if (savedInstancedState != null && savedInstancedState.getString("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstancedState.getString("mCurrentPhotoFile"));
		}
		// Window features must be requested before setContentView, so this order is fixed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);
		// findViews must run first because init, setListener and changeTheme all use the view
		// fields it assigns.
		findViews();
		init();
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			// The path is stored as a string and read back under the same key in onCreate.
			outState.putString("mCurrentPhotoFile", mCurrentPhotoFile.getPath());
		}
	}

	/**
	 * 更改背景主题
	 */
	private void changeTheme() {
		skin = new Skin(this);
		// The skin name is used as an asset folder; a missing image in it throws IOException,
		// which is only printed and leaves that background unchanged.
		skinFileName = skin.getSkinContext();
		try {
			is = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only "black" and "blue" get their own back-button background; every other skin name
		// falls back to the default one.
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}

		try {
			is = getResources().getAssets().open(
					skinFileName + "/skin_btn_bg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			changeinfoButton.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void findViews() {
		back = (Button) findViewById(R.id.back);
		changeinfoButton = (Button) findViewById(R.id.change);
		setpicButton = (ImageView) findViewById(R.id.setimage);
		change = (Button) findViewById(R.id.changeimage);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		// Runs here because it needs topLayout, back and changeinfoButton, which are assigned just
		// above.
		changeTheme();
	}

	public void init() {

		// With no network nothing is loaded, and the text views keep whatever the layout gives
		// them.
		if (CheckNet.checkNet(this)) {
			SharedPreferences settings = getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			userlogin = settings.getBoolean("userstate", false);
			accesstoken = settings.getString("accesstoken", null);
			// Defaults to "0" when no id is stored; a value that is not numeric makes parseInt
			// throw NumberFormatException.
			userId = settings.getString("userId", "0");
			userInfo = newhouseAPI
					.userInfo(Integer.parseInt(userId),
							Integer.parseInt(userId), 1, accesstoken);
			// A null result returns early and leaves the screen unfilled.
			if (userInfo == null) {
				return;
			}

			TextView name = (TextView) findViewById(R.id.name);
			name.setText(userInfo.getUsername());

			TextView relanameTextView = (TextView) findViewById(R.id.realname);
			relanameTextView.setText(userInfo.getRealname());

			TextView sex = (TextView) findViewById(R.id.sex);
			sex.setText(userInfo.getGander());

			TextView teleTextView = (TextView) findViewById(R.id.telephone);
			teleTextView.setText(userInfo.getTel());

			TextView emailTextView = (TextView) findViewById(R.id.mail);
			emailTextView.setText(userInfo.getMail());

			TextView porintTextView = (TextView) findViewById(R.id.integral);
			// Converted to text so setText shows the number itself instead of taking an int
			// argument.
			porintTextView.setText(String.valueOf(userInfo.getPoint()));

			// Null or empty photo addresses are skipped, so the layout's default image stays.
			if (userInfo.getPhoto() != null && !userInfo.getPhoto().equals("")) {
				getImage(userInfo.getPhoto(), setpicButton);
			}
		}

	}

	public void setListener() {
		back.setOnClickListener(btnbackClickListener);
		changeinfoButton.setOnClickListener(btnchageinfoClickListener);
		change.setOnClickListener(changeClickListener);
	}

	/**
	 * 设置头像
	 */

	public OnClickListener changeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(UserInfo.this)
					.setTitle("选择相片")
					.setIcon(R.drawable.logo)
					.setItems(new String[] { "相机拍照", "本地图片" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// Keeps the returned file so the later camera result can
										// read the captured picture from it when no intent data is
										// returned.
										mCurrentPhotoFile = LocalMeth
												.getPicFromCapture(UserInfo.this);
										break;
									case 1:
										LocalMeth.getPicFromContent(UserInfo.this);
										break;
									}
								}
							}).setNegativeButton("取消", null).show();
		}
	};

	/**
	 * Created on the main thread with the activity, so the download thread in getImage hands its
	 * bitmap here for the view update. Message 0 carries a two-item list: the bitmap first, then
	 * the target ImageView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				List<?> list = (List<?>) message.obj;
				Bitmap bitmap = (Bitmap) list.get(0);
				ImageView iv = (ImageView) list.get(1);
				iv.setImageBitmap(bitmap);
			}
			super.handleMessage(message);
		}
	};

	/**
	 * 跳转到changeuserinfo界面
	 */
	public OnClickListener btnchageinfoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserInfo.this, ChangeUserInfo.class);
			// Request code 3 makes onActivityResult call init again, so edits show once
			// ChangeUserInfo returns RESULT_OK.
			startActivityForResult(intent, 3);

		}
	};
	public OnClickListener btnbackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Ends the screen the same way as the back key in onKeyDown.
			UserInfo.this.setResult(RESULT_OK, intent);
			finish();

		}
	};

	@SuppressWarnings("unused")
	private void getImage(final String img, final ImageView imageView) {
		URL imgurl = null;
		try {
			imgurl = new URL(img);
		} catch (MalformedURLException e1) {
			Log.i("imagurl", "图片获取出现异常");
			e1.printStackTrace();
			return;
		}
		final String fileName = URLEncoder.encode(imgurl.toString());
		File mFile = new File(ALBUM_PATH + "/" + fileName);
		// The cache is used only when external storage is mounted and the file already exists;
		// otherwise the image is downloaded.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& mFile.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(ALBUM_PATH + "/" + fileName);
			imageView.setImageBitmap(bmp);
		} else {
			Log.i("Sd", ALBUM_PATH);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					URL imgurl = null;
					Bitmap bmp = null;
					try {
						// Android获取Web图片
						imgurl = new URL(img);

						// 利用URLConnection从网络中获取图片数据
						URLConnection conn = imgurl.openConnection();
						// 得到输入流
						InputStream is = conn.getInputStream();
						bmp = BitmapFactory.decodeStream(is);
						// 关闭流
						is.close();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 存储图片
					try {
						// The image reaches the view only after it has been saved; a failed
						// download leaves bmp null, and a failed save throws before sendMessage,
						// so either way no message is sent.
						if (fileName != null && bmp != null) {
							saveFile(bmp, fileName);
							Log.i("image save", "succeed");
							// 生成消息
							List<Object> list = new ArrayList<Object>();
							list.add(bmp);
							list.add(imageView);
							msg.obj = list;
							handler.sendMessage(msg);
						} else {
							Log.i("image fileName", "null");
						}

					} catch (IOException e) {
						e.printStackTrace();
						Log.i("image save", "fail");
					}
				}
			}.start();
		}
	}

	/**
	 * 保存文件
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		Log.i("saveFile ALBUM_PATH", ALBUM_PATH);
		File dirFile = new File(ALBUM_PATH);
		// mkdir creates only the last folder level; the read and write checks below are only
		// logged and do not stop the save.
		if (!dirFile.exists()) {
			dirFile.mkdir();
			if (dirFile.canRead()) {
				Log.i("sd read", "true");
			} else {
				Log.i("sd read", "false");
			}
			if (dirFile.canWrite()) {
				Log.i("sd write", "true");
			} else {
				Log.i("sd write", "false");
			}
		}
		File myCaptureFile = new File(ALBUM_PATH + "/" + fileName);
		Log.i("myCaptureFile", myCaptureFile.toString());
		if (myCaptureFile.exists()) {
			Log.i("myCaptureFile", "true");
		} else {
			Log.i("myCaptureFile", "false");
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// Written as JPEG at quality 80 regardless of the source format, and an existing file is
		// overwritten.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Cancelled or failed results return here without reaching the super call at the end.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			// requestCode 3 matches no case in the switch below, so only the profile reload runs
			// for it.
			if (requestCode == 3) {
				try {
					init();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// With no intent, the picture is read from mCurrentPhotoFile; the bitmap uploaded
				// is the scaled one taken back from the ImageView.
				if (intent == null) {

					Bitmap bitmap = LocalMeth
							.getImage(mCurrentPhotoFile.toString());
					setpicButton.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
					BitmapDrawable bDrawable = (BitmapDrawable) setpicButton
							.getDrawable();
					bitmap = bDrawable.getBitmap();
					Show_Exception exception = newhouseAPI.setHeadPhoto(
							Integer.parseInt(userId), bitmap, accesstoken);
					// A code of 0 counts as success; any other code shows the message returned
					// with it.
					if (exception.getCode() == 0) {

						ToastUtil.showMessage(UserInfo.this, "头像修改成功", Toast.LENGTH_SHORT);

					} else {
						ToastUtil
								.showMessage(UserInfo.this, exception.getMsg(),
										Toast.LENGTH_SHORT);
					}
				} else {
					// Here the bitmap comes from the intent's "data" extra and is uploaded
					// unscaled, while only the displayed copy is scaled.
					Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
					if (bitmap != null) {
						// 设置图片
						try {
							setpicButton.setImageBitmap(LocalMeth
									.zoomBitmap(bitmap));
							Show_Exception exception = newhouseAPI
									.setHeadPhoto(Integer.parseInt(userId),
											bitmap, accesstoken);
							if (exception.getCode() == 0) {

								ToastUtil.showMessage(UserInfo.this, "头像修改成功",
										Toast.LENGTH_SHORT);

							} else {
								ToastUtil.showMessage(UserInfo.this,
										exception.getMsg(), Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							ToastUtil.showMessage(UserInfo.this, "设置失败", Toast.LENGTH_SHORT);
							e.printStackTrace();
						}
					}
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				// 得到图片的全路径
				Uri uri = intent.getData();
				ContentResolver cr = UserInfo.this.getContentResolver();
				// 解析图片
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					// 设置图片
					setpicButton.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
					try {
						Show_Exception exception = newhouseAPI.setHeadPhoto(
								Integer.parseInt(userId), bitmap, accesstoken);
						if (exception.getCode() == 0) {

							ToastUtil.showMessage(UserInfo.this, "头像修改成功", Toast.LENGTH_SHORT);

						} else {
							ToastUtil.showMessage(UserInfo.this,
									exception.getMsg(), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						ToastUtil.showMessage(UserInfo.this, "设置失败", Toast.LENGTH_SHORT);
						e.printStackTrace();
					}
				}
				break;
			}
		} catch (Exception e) {
			// Also catches errors from the camera branch with no intent, which has no try of its
			// own.
			ToastUtil.showMessage(this, getText(R.string.getPicFailed)
					.toString());
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, so a held key that repeats does not call finish again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();

			UserInfo.this.setResult(RESULT_OK, intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(UserInfo.this, Setting.class);
			// Setting is opened with request code 0, the same value as CAMERA_WITH_DATA.
			startActivityForResult(intent, 0);
		}

		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
