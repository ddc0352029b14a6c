/*
 * Lets the user write a topic with an optional picture and post it through
 * newhouseAPI.sendComment2. onCreate inflates the layout, applies the skin, loads the token and
 * user id from the "userinfo" preferences, then attaches the listeners. The bendi and xiangji
 * buttons start image pickers, and their results come back in onActivityResult to fill the preview
 * ImageView. The ok listener checks the text and posts it on a worker thread, which stores the
 * reply in result and signals myMessageHandler. The handler closes the progress dialog and
 * finishes with RESULT_OK on code 0, while the camera file path survives recreation through the
 * saved instance state.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

public class TopicSend extends Activity {
	private Button ok;
	private Button back;
	private Button bendiButton;
	private Button xiangjiButton;

	private EditText contentEditText;
	private Drawable drawable;
	private Skin skin;
	private String skinFileName;
	private InputStream is;
	private RelativeLayout topLayout;

	/**
	 * Request codes compared in onActivityResult; a result carrying any other request code passes
	 * through the switch without effect.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;

	private Button deleteimageButton;
	private ImageView imageView;

	private String accesstoken;
	private String userId;
	private boolean userlogin = false;

	/**
	 * Reply of the last send, written by the worker thread and read by myMessageHandler; a send
	 * that throws leaves the previous value in place.
	 */
	private cn.com.selberel.efangtong.json.Exception.Show_Exception result;

	/**
	 * File the camera writes to, returned by LocalMeth.getPicFromCapture and read back when the
	 * camera result carries no thumbnail.
	 */
	File mCurrentPhotoFile;

	public View.OnClickListener deleteimageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the bitmap matters beyond the UI: the send thread reads imageView's
			// drawable, so after this it finds no bitmap to upload.
			imageView.setVisibility(View.GONE);
			deleteimageButton.setVisibility(View.GONE);
			imageView.setImageBitmap(null);
		}
	};

	private View.OnClickListener xiangjiClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mCurrentPhotoFile = LocalMeth.getPicFromCapture(TopicSend.this);
		}
	};

	private View.OnClickListener bendiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LocalMeth.getPicFromContent(TopicSend.this);
		}
	};

	public View.OnTouchListener contenTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the EditText still run its own touch handling after focus in
			// touch mode is enabled.
			contentEditText.setFocusableInTouchMode(true);
			return false;
		}
	};

	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread and
	 * may update views and call finish; the dialog is closed first for every message.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				if (result == null) {
					ToastUtil.showMessage(TopicSend.this, "发送失败", Toast.LENGTH_SHORT);
				} else if (result.getCode() == 0) {
					ToastUtil.showMessage(TopicSend.this, "话题发送成功", Toast.LENGTH_SHORT);
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.showMessage(TopicSend.this, result.getMsg(), Toast.LENGTH_SHORT);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public View.OnClickListener okClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			boolean isExist;
			isExist = CheckNet.checkNet(TopicSend.this);
			// Without a connection the click does nothing further in this method.
			if (isExist) {
				// 首先判断发送的内容是否为空或者是字数是否超标
				if (contentEditText.getText().toString().trim().equals(null)
						|| contentEditText.getText().toString().trim().equals("")) {
					ToastUtil.showMessage(TopicSend.this, "话题不能为空", Toast.LENGTH_SHORT);
				} else if (contentEditText.getText().toString().trim().length() > 300) {
					ToastUtil.showMessage(TopicSend.this, "话题内容最多可填写300个字符", Toast.LENGTH_SHORT);
				} else {
					try {
						// The dialog is shown before the thread starts and is closed only by
						// myMessageHandler, which the finally block below always triggers.
						DialogUtil.showDialog1(TopicSend.this);
						new Thread() {
							@Override
							public void run() {
								Looper.prepare();
								try {
									// A null drawable means no picture was chosen; bmp then stays
									// null and the topic is posted without an image.
									BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
									Bitmap bmp = null;
									if (bd != null) {
										bmp = bd.getBitmap();
									}
									// userId defaults to "0" when missing; a non-numeric value
									// makes parseInt throw, which lands in the catch below with
									// result unchanged.
									result = newhouseAPI.sendComment2(0, null, deleteTram(contentEditText.getText()
											.toString().trim()), bmp, null, Integer.parseInt(userId), 6, 0,
											accesstoken);
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									// Posted in finally so the dialog closes on success and on any
									// exception alike.
									myMessageHandler.sendEmptyMessage(1);
								}
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showMessage(TopicSend.this, "发送失败", Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	public View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target file when the activity was recreated while the camera was in
		// front, so the CAMERA_WITH_DATA branch can still read the photo.
		if (savedInstanceState != null && savedInstanceState.getString("mCurrentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("mCurrentPhotoFile"));
		}
		/** 去掉标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, and findViews before
		// setListener, because the listeners are attached to the views it looks up.
		setContentView(R.layout.topicsend);
		findViews();
		SharedPreferences settings = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		// A missing token stays null and is passed as is to sendComment2.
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

	// 切换主题
	private void changeTheme() {
		// Loads the header background from "<skin>/menulayoutbg.png" in assets; if that fails the
		// header keeps its layout background, but the back style below is still chosen. Skins
		// "black" and "blue" get their own back style, and any other name uses the default.
		skin = new Skin(TopicSend.this);
		skinFileName = skin.getSkinContext();

		try {
			is = this.getResources().getAssets()
					.open(skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	}

	/**
	 * changeTheme runs last because it needs back and topLayout already found.
	 */
	private void findViews() {
		back = (Button) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		contentEditText = (EditText) findViewById(R.id.leirong);
		deleteimageButton = (Button) findViewById(R.id.delete);
		imageView = (ImageView) findViewById(R.id.image);
		deleteimageButton = (Button) findViewById(R.id.delete);
		imageView = (ImageView) findViewById(R.id.image);
		bendiButton = (Button) findViewById(R.id.benditupian);
		xiangjiButton = (Button) findViewById(R.id.xiangjipaizhao);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		changeTheme();
	}

	private void setListener() {
		back.setOnClickListener(backClickListener);
		contentEditText.setOnTouchListener(contenTouchListener);
		ok.setOnClickListener(okClickListener);
		bendiButton.setOnClickListener(bendiClickListener);
		xiangjiButton.setOnClickListener(xiangjiClickListener);
		deleteimageButton.setOnClickListener(deleteimageClickListener);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled or failed picker leaves the current preview untouched.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			// 得到文件路径
			Uri originalUri = data.getData();
			ContentResolver contentResolver = getContentResolver();
			// 将Uri转化为Bitmap
			Bitmap bitmap;
			try {
				// The stream is closed in the finally block even if decoding throws; data that
				// cannot be decoded gives a null bitmap, and the preview then stays as it was.
				InputStream in = contentResolver.openInputStream(originalUri);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
				if (bitmap != null) {
					// The picture is scaled with LocalMeth.zoomBitmap before display, and this
					// scaled bitmap is what the send thread uploads.
					imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
					imageView.setVisibility(View.VISIBLE);
					deleteimageButton.setVisibility(View.VISIBLE);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case CAMERA_WITH_DATA:
			// A small bitmap may come back in the "data" extra; without an intent or that extra the
			// image is read from the file chosen at launch.
			if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
				imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
				imageView.setVisibility(View.VISIBLE);
				deleteimageButton.setVisibility(View.VISIBLE);
			} else {
				// Relies on mCurrentPhotoFile, set when the camera was launched or restored in
				// onCreate.
				imageView.setImageBitmap(LocalMeth.zoomBitmap(LocalMeth.getImage(mCurrentPhotoFile
						.toString())));
				imageView.setVisibility(View.VISIBLE);
				deleteimageButton.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removes every character that trim() strips, that is each char at or below U+0020, anywhere
	 * in the string and not just at the ends. For example "a b\n c" becomes "abc".
	 */
	private String deleteTram(String str) {
		String temp_str = "";
		for (int i = 0; i < str.length(); i++) {
			if (!str.substring(i, i + 1).trim().equals("")) {
				temp_str += str.substring(i, i + 1).trim();
			}
		}
		return temp_str;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are reported as handled; other keys keep their default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent();
			intent.setClass(TopicSend.this, Setting.class);
			startActivityForResult(intent, 0);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
}
