/*
 * Lets a logged-in user start a live broadcast by entering a topic, choosing a city from a spinner
 * and attaching one photo taken with the camera or picked from content. onCreate loads saved
 * preferences and the city list, then wires views and listeners. The photo comes back through
 * onActivityResult, which shows it in a preview layout; okClickListener validates the input and
 * sends it on a worker thread. The worker stores the reply in the shared result field and signals
 * myMessageHandler, which closes the progress dialog and opens LiveTeleArea or shows a toast.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selberel.efangtong.json.Live;
import cn.com.selberel.efangtong.json.OrientationCity;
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

public class LiveTeleState extends Activity {
	private Button back;
	private EditText topicEditText;
	private Button okButton;
	private boolean userlogin = false;
	private int cityid = 0;
	private String accesstoken;
	private String userId;
	private RelativeLayout relativeLayout;
	private Button deleteimageButton;
	private ImageView imageView;
	private RelativeLayout topLayout;
	private Spinner city;
	private Button bendiButton;
	private Button xiangjiButton;
	private OrientationCity citylist;
	private Skin skin;
	private String skinFileName;
	Drawable drawable;
	private InputStream is;
	/**
	 * These request codes are the cases onActivityResult matches on to tell a camera result from a
	 * picked picture.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int CAMERA_WITH_DATA = 0;
	private ArrayAdapter<String> adapter;
	File mCurrentPhotoFile;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target file path kept by onSaveInstanceState, so a camera result
		// that has no bitmap extra can still be loaded after the activity is recreated.
		if (savedInstanceState != null
				&& savedInstanceState.getString("photoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("photoFile"));
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.livitelestate);
		SharedPreferences preferences2 = getSharedPreferences("selectposition",
				Activity.MODE_PRIVATE);
		cityid = preferences2.getInt("cityid", 3401);
		final ArrayList<String> list = new ArrayList<String>();
		citylist = newhouseAPI.orientation();
		// A null city list leaves the spinner empty; otherwise spinner positions match
		// citylist.getResult() indices one to one, which okClickListener relies on to look up the
		// chosen city id.
		for (int i = 0; citylist != null && i < citylist.getResult().size(); i++) {
			list.add(((OrientationCity.City) citylist.getResult().get(i)).getCity());
		}
		findViews();
		adapter = new ArrayAdapter<String>(LiveTeleState.this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		city.setAdapter(adapter);
		SharedPreferences settings = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		userlogin = settings.getBoolean("userstate", false);
		accesstoken = settings.getString("accesstoken", null);
		// The "0" fallback keeps Integer.parseInt in the send path from failing when no user id
		// has been stored.
		userId = settings.getString("userId", "0");
		setListener();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("photoFile", mCurrentPhotoFile.toString());
		}
	}

	private void findViews() {
		back = (Button) findViewById(R.id.back);
		topicEditText = (EditText) findViewById(R.id.zhibozhuti);
		okButton = (Button) findViewById(R.id.ok);
		relativeLayout = (RelativeLayout) findViewById(R.id.relative);
		deleteimageButton = (Button) findViewById(R.id.delete);
		imageView = (ImageView) findViewById(R.id.image);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		city = (Spinner) findViewById(R.id.city);
		// changeTheme must run after back and topLayout are assigned, since it sets backgrounds on
		// both.
		changeTheme();
		bendiButton = (Button) findViewById(R.id.benditupian);
		xiangjiButton = (Button) findViewById(R.id.xiangjipaizhao);
	}

	private void changeTheme() {
		skin = new Skin(LiveTeleState.this);
		skinFileName = skin.getSkinContext();
		// The header background is read from the assets folder named by the current skin; if the
		// asset can't be opened, only the header keeps its layout background, and the back button
		// is still themed below.
		try {
			is = getResources().getAssets().open(
					skinFileName + "/menulayoutbg.png");
			drawable = Drawable.createFromStream(is, null);
			is.close();
			topLayout.setBackgroundDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Skins other than "black" and "blue" fall through to the default back button background.
		if (skinFileName.equals("black")) {
			back.setBackgroundResource(R.anim.change_back_black_bg);
		} else if (skinFileName.equals("blue")) {
			back.setBackgroundResource(R.anim.change_back_blue_bg);
		} else {
			back.setBackgroundResource(R.anim.change_back_bg);
		}
	}

	private void setListener() {
		back.setOnClickListener(backClickListener);
		topicEditText.setOnTouchListener(topicOnTouchListener);
		topicEditText.setOnEditorActionListener(editorActionListener);
		bendiButton.setOnClickListener(bendiClickListener);
		xiangjiButton.setOnClickListener(xiangjiClickListener);
		okButton.setOnClickListener(okClickListener);
		deleteimageButton.setOnClickListener(deleteimageClickListener);
	}

	/**
	 * Hiding the preview layout also blocks sending, because okClickListener checks that layout's
	 * visibility before it uploads.
	 */
	public View.OnClickListener deleteimageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			imageView.setImageBitmap(null);
			relativeLayout.setVisibility(View.GONE);
		}
	};
	/**
	 * Written by the send thread and read by myMessageHandler once message 1 arrives.
	 */
	ArrayList<Object> result;
	/**
	 * Built during activity construction, so its messages are handled on the main thread where the
	 * views can be touched.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.closeDialog();
			switch (msg.what) {
			case 1:
				// A null result means the send threw; a one-element result holds the created live
				// show; a longer result carries its message text at index 1.
				if (result == null || result.get(0) == null) {
					ToastUtil.showMessage(LiveTeleState.this, "发送失败",
							Toast.LENGTH_SHORT);
				} else if (result.size() == 1) {
					// The new live id is passed on with state 1, and this screen finishes so going
					// back skips it.
					final Live.Live_Show m = (Live.Live_Show) result.get(0);
					Intent modifyIntent = new Intent();
					modifyIntent.setClass(LiveTeleState.this, LiveTeleArea.class);
					Bundle bundle1 = new Bundle();
					bundle1.putInt("liveId", m.getId());
					bundle1.putInt("state", 1);
					modifyIntent.putExtras(bundle1);
					LiveTeleState.this.startActivity(modifyIntent);
					LiveTeleState.this.finish();
				} else {
					ToastUtil.showMessage(LiveTeleState.this, result.get(1)
							.toString(), Toast.LENGTH_SHORT);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	public View.OnClickListener okClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (CheckNet.checkNet(LiveTeleState.this)) {
				// The topic is trimmed before every check, so "  abc  " counts as 3 characters and
				// a topic of only spaces is treated as empty.
				if (!topicEditText.getText().toString().trim().equals("")
						&& !topicEditText.getText().toString().trim()
								.equals(null)) {
					if (topicEditText.getText().toString().trim().length() > 50) {
						ToastUtil.showMessage(LiveTeleState.this, "直播主题最多50个字符",
								Toast.LENGTH_SHORT);
					} else {
						// 0 is View.VISIBLE, so the preview layout being shown stands for a photo
						// having been attached.
						if (relativeLayout.getVisibility() != 0) {
							ToastUtil.showMessage(LiveTeleState.this, "添加现场照片",
									Toast.LENGTH_SHORT);
						} else {
							try {
								DialogUtil.showDialog1(LiveTeleState.this);
								new Thread() {
									@Override
									public void run() {
										// Gives the worker thread its own Looper before the send
										// runs.
										Looper.prepare();
										try {
											BitmapDrawable bd = (BitmapDrawable) imageView
													.getDrawable();
											// The picture is taken from the preview ImageView, so
											// it is the zoomed bitmap that is sent.
											Bitmap bmp = null;
											if (bd != null)
												bmp = bd.getBitmap();
											result = newhouseAPI
													.sendLive(
															topicEditText
																	.getText()
																	.toString()
																	.trim(),
															bmp,
															Integer.parseInt(userId),
															accesstoken,
															((OrientationCity.City) citylist.getResult()
																	.get(city.getSelectedItemPosition()))
																	.getCityid());
										} catch (Exception e) {
											result = null;
											e.printStackTrace();
										} finally {
											// Sent in finally, so the dialog is closed whether the
											// send succeeded or threw.
											myMessageHandler.sendEmptyMessage(1);
										}
									}
								}.start();
							} catch (Exception e) {
								ToastUtil.showMessage(LiveTeleState.this, "发送失败",
										Toast.LENGTH_SHORT);
								e.printStackTrace();
							}
						}
					}
				} else {
					ToastUtil.showMessage(LiveTeleState.this, "直播主题不能为空",
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private View.OnClickListener xiangjiClickListener = new View.OnClickListener() {
		public void onClick(View v) {	
			// Keeps the returned file so onActivityResult can load the photo from it when the
			// camera returns no bitmap extra.
			mCurrentPhotoFile = LocalMeth.getPicFromCapture(LiveTeleState.this);
		}
	};
	private View.OnClickListener bendiClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			LocalMeth.getPicFromContent(LiveTeleState.this);
		}
	};

	public View.OnTouchListener topicOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			topicEditText.setFocusableInTouchMode(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(topicEditText, 0);
			// Returning false lets the EditText still handle the touch itself, placing the cursor
			// as usual.
			return false;
		}
	};

	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(topicEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			return false;
		}
	};
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent locationIntent = new Intent();
			// The back button and the back key both finish with RESULT_OK and an empty Intent.
			setResult(RESULT_OK, locationIntent);
			finish();
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 limits the finish to the first press, not to auto-repeats from holding
		// the key.
		if (keyCode == 4 && event.getRepeatCount() == 0) {
			Intent locationIntent = new Intent();
			setResult(RESULT_OK, locationIntent);
			finish();
		}
		if (keyCode == 82) {
			Intent intent = new Intent();
			intent.setClass(this, Setting.class);
			// Request code 2 has no case in onActivityResult, so the Setting result is ignored.
			this.startActivityForResult(intent, 2);
		}
		// Back and menu are reported as handled; other keys keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped without touching the preview.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// A bitmap in the "data" extra is used directly; without one, the image is read
				// from mCurrentPhotoFile.
				if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					imageView.setImageBitmap(LocalMeth.zoomBitmap(photo));
					relativeLayout.setVisibility(View.VISIBLE);
				} else {
					imageView.setImageBitmap(LocalMeth.zoomBitmap(LocalMeth
							.getImage(mCurrentPhotoFile.toString())));
					relativeLayout.setVisibility(View.VISIBLE);
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				// The picked content URI is decoded through the ContentResolver; a null bitmap
				// leaves the preview hidden so sending stays blocked.
				Uri takePhotoUri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Bitmap bitmap;
				try {
					InputStream photoStream = cr.openInputStream(takePhotoUri);
					bitmap = BitmapFactory.decodeStream(photoStream);
					photoStream.close();
					if (bitmap != null) {
						imageView.setImageBitmap(LocalMeth.zoomBitmap(bitmap));
						relativeLayout.setVisibility(View.VISIBLE);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
