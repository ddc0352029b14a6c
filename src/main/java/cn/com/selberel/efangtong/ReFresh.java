/*
 * Shows a splash screen that, on each start with a network connection, fetches a splash image
 * address and version information on two worker threads. It then either offers an update download
 * or opens NewHouse. The threads store their results in urlString, bitmap and update, and post
 * codes 3, 1 and 2 to myMessageHandler. Code 3 loads the named image from app storage or starts a
 * download, code 1 saves the downloaded bitmap, and code 2 chooses between update and navigation.
 * Without a connection, a dialog offers the wireless settings or closes the activity.
 */
package cn.com.selberel.efangtong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.com.selberel.efangtong.json.VersionUpdate;
import cn.com.selberel.efangtong.util.CheckNet;
import cn.com.selberel.efangtong.util.CheckUpdate;
import cn.com.selberel.efangtong.util.UpdateConfig;
import cn.com.selberel.efangtong.util.newhouseAPI;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 程序开始Refresh类
 * 
 * 
 */
public class ReFresh extends Activity
{
	private ImageView		imageView;
	private String			urlString;
	private Bitmap			bitmap;
	private VersionUpdate	update;
	/**
	 * File name cut from urlString; used both as the private file name and as the value saved
	 * under picName in userinfo.
	 */
	private String			picName;
	private boolean			userlogin;
	/**
	 * Built as an activity field on the main thread, so handleMessage runs there even though every
	 * message is sent from a worker thread.
	 */
	Handler					myMessageHandler	= new Handler() {

														public void handleMessage(Message msg)
														{
															switch (msg.what)
															{
															// Message 1 follows getStartPic: the downloaded
															// bitmap is written as PNG at quality 100 to a
															// private file named picName. A later setImage call
															// for the same address then decodes that file
															// instead of downloading. The bitmap is not put on
															// imageView here.
															case 1:
																if (bitmap != null)
																{
																	try
																	{
																		bitmap.getWidth();
																		FileOutputStream out = null;
																		try
																		{
																			out = openFileOutput(picName, 0);
																		}
																		catch (FileNotFoundException e)
																		{
																			e.printStackTrace();
																		}
																		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
																		bitmap.compress(format, 100, out);
																		try
																		{
																			out.close();
																		}
																		catch (IOException e)
																		{
																			e.printStackTrace();
																		}
																	}
																	catch (Exception e)
																	{
																	}
																}
																break;
															// Message 2 follows update(): the result entry at
															// index 0 is used when its platform is "android",
															// otherwise the one at index 1. Its code is parsed
															// to an int and compared with the installed version
															// code.
															case 2:
																CheckUpdate checkUpdate = new CheckUpdate(
																		ReFresh.this, 1);
																int code = 0;
																String download = null;
																if (update != null)
																{
																	int verCode = UpdateConfig
																			.getVerCode(ReFresh.this);
																	if (update.getResult().get(0).getPlatform()
																			.equals("android"))
																	{
																		code = Integer.parseInt(update.getResult().get(0)
																				.getCode());
																		download = update.getResult().get(0)
																				.getDownload();
																	}
																	else
																	{
																		code = Integer.parseInt(update.getResult().get(1)
																				.getCode());
																		download = update.getResult().get(1)
																				.getDownload();
																	}
																	if (download != null)
																	{
																		// With installed code 5 and server code 6, the user
																		// is prompted to download, and CheckUpdate moves on
																		// after it. A server code of 5 or lower moves on.
																		if (code > verCode)
																		{
																			checkUpdate.doNewVersionUpdate(download);
																		}
																		else
																		{
																			openHandler();
																		}
																	}
																	else
																	{
																		openHandler();
																	}

																}
																else
																{
																	// A null reply also continues to NewHouse, so
																	// startup does not stop on a failed version check.
																	openHandler();
																}
																break;
															// Message 3 follows getPicUrl; with a null address
															// nothing is shown or downloaded, and leaving the
															// splash still depends only on message 2.
															case 3:
																if (urlString != null)
																{
																	setImage();
																}
																break;
															default:
																break;
															}
															super.handleMessage(msg);
														}
													};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh);
		imageView = (ImageView) findViewById(R.id.imageView1);

		getDate();
	}

	/**
	 * Runs on every start, so coming back from the network settings screen checks the connection
	 * again and starts both fetches anew.
	 */
	@Override
	protected void onStart()
	{
		checkNet();
		super.onStart();
	}

	private void checkNet()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable())
		{
			// Both fetches run in parallel and their messages may arrive in either order; only
			// message 2 moves on to NewHouse.
			getPicUrl();
			update();
		}
		else
		{
			settingNet();
		}
	}

	private void getPicUrl()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;
		final String release = Build.VERSION.RELEASE;
		if (CheckNet.checkNet(ReFresh.this))
		{
			// 外部链接
			new Thread() {
				public void run()
				{
					// Looper.prepare gives the worker thread a Looper, so a Handler created during
					// the call does not throw; loop() is never run here.
					Looper.prepare();
					urlString = newhouseAPI.getspalsh(screenHeight, screenWidth, release);
					Message message = new Message();
					message.what = 3;
					myMessageHandler.sendMessage(message);
				}
			}.start();
		}
	}

	private void setImage()
	{
		// The file name is the text after the last '/' up to and including ".png", or to the end of
		// the reply's line when it has no ".png". For example, ".../splash/a1.png" gives "a1.png"
		// and ".../splash/a1.jpg" gives "a1.jpg".
		int start = urlString.lastIndexOf('/') + 1;
		int end = urlString.lastIndexOf(".png") + 4;
		picName = urlString.substring(start, end > start ? end : urlString.length()).trim();
		if (picName != null)
		{
			FileInputStream fis = null;
			try
			{
				// When the file is missing, fis stays null, decodeStream returns null, and the
				// code falls back to getStartPic to download the image.
				fis = openFileInput(picName);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			bitmap = BitmapFactory.decodeStream(fis);
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (bitmap != null)
			{
				try
				{
					imageView.setImageBitmap(bitmap);
					SharedPreferences sharedPreferences = getSharedPreferences("userinfo",
							Context.MODE_PRIVATE);
					// Saved only after the decoded image is shown, so the stored name refers to a
					// file that was read successfully.
					sharedPreferences.edit().putString("picName", picName).commit();
				}
				catch (Exception e)
				{
					getStartPic();
				}
			}
			else
			{
				getStartPic();
			}
		}
	}

	private void getStartPic()
	{
		new Thread() {
			public void run()
			{
				Looper.prepare();
				bitmap = newhouseAPI.getPic(urlString);
				Message message = new Message();
				message.what = 1;
				myMessageHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * userstate is rewritten on every creation, so it goes back to false whenever autologin is off
	 * or unset.
	 */
	private void getDate()
	{
		SharedPreferences setting = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		boolean autoLogin = setting.getBoolean("autologin", false);
		if (autoLogin)
		{
			userlogin = true;
		}
		setting.edit().putBoolean("userstate", userlogin).commit();
	}

	private void update()
	{
		new Thread() {
			public void run()
			{
				Looper.prepare();
				update = newhouseAPI.getUpdate();
				Message message = new Message();
				message.what = 2;
				myMessageHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Called on the main thread, so new Handler() posts to the main looper; finishing the splash
	 * keeps back from returning to it.
	 */
	public void openHandler()
	{
		new Handler().postDelayed(new Runnable() {
			public void run()
			{
				Intent intent = new Intent(ReFresh.this, NewHouse.class);// 从启动动画ui跳转到主ui
				startActivity(intent);
				finish();// 结束启动动画ui
			}

		}, 1000); // 跳转时间为1秒
	}

	public void settingNet()
	{
		Dialog alertDialog = new AlertDialog.Builder(this)
		.setTitle("设置网络")
		.setMessage("请检查您的网络连接！")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// The action "/" passed here is replaced by ACTION_VIEW below; the explicit
				// component selects the settings screen.
				Intent mIntent = new Intent("/");
				ComponentName comp = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				mIntent.setComponent(comp);
				mIntent.setAction("android.intent.action.VIEW");
				startActivity(mIntent);
			}
		})
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				finish();
			}
		})
		.create();
		alertDialog.show();
	}
}
