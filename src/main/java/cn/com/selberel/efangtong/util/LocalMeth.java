/*
 * Static helpers shared by screens. They show a login prompt that opens the login screen for a
 * result, and open the user's own profile or another user's. They start the camera or a picker for
 * a photo, shrink images toward MAX_SIDE, pull a dialable number out of text, check a coordinate
 * string and format the current time. The photo and login methods only launch activities. Results
 * come back to the caller's onActivityResult under request code 0 (camera and login) or 1
 * (picker).
 */
package cn.com.selberel.efangtong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import cn.com.selberel.efangtong.FriendsInfo;
import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.UserInfo;
import cn.com.selberel.efangtong.UserLogin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 各界面共用的本地操作：登录提示、查看用户资料、取图片、电话号码过滤等
 */
public class LocalMeth {
	/**
	 * 上传、预览图片的最长边（像素）
	 */
	private static final int MAX_SIDE = 480;

	/**
	 * 未登录时的提示框：确定后打开登录界面（请求码0，返回时调用处的onActivityResult重新读取登录状态），取消则关闭提示。
	 */
	public static void login(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(context.getText(R.string.logintitle).toString())
				.setIcon(R.drawable.logo)
				.setMessage(context.getText(R.string.loginmessage).toString())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The context must be an Activity, because it is cast to one to start the
						// login screen for a result.
						Intent intent = new Intent();
						intent.setClass(context, UserLogin.class);
						((Activity) context).startActivityForResult(intent, 0);
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 查看用户资料：点的是自己（uid等于userId）时打开个人信息，否则打开该用户的资料（friendId）。
	 */
	public static void toUserInfo(Context context, int userId, int uid) {
		Intent intent = new Intent();
		// Equal ids mean the tapped entry is the current user, so no friendId extra is needed.
		if (uid == userId) {
			intent.setClass(context, UserInfo.class);
		} else {
			intent.setClass(context, FriendsInfo.class);
			Bundle bundle = new Bundle();
			bundle.putInt("friendId", uid);
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	/**
	 * 拍照：照片存到SD卡DCIM/Camera下以时间命名的文件，返回该文件（请求码0）。
	 * Android 7.0起不能把file://地址交给相机，此时相机只在返回的"data"里带回小图。没有SD卡时提示并返回null。
	 */
	public static File getPicFromCapture(Activity activity) {
		// Checked first, so no directory or file name is made when storage is missing.
		if (!SdOperate.havesd()) {
			ToastUtil.showMessage(activity, "没有SD卡，无法拍照！");
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The quoted 'IMG' is literal text, giving names of the form IMG_yyyyMMdd_HHmmss.jpg,
		// distinct to the second.
		String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		File file = new File(dir, name);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Only below API 24 is the file handed to the camera; on newer versions the returned File
		// is just a name, and nothing here writes to it.
		if (Build.VERSION.SDK_INT < 24) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		activity.startActivityForResult(intent, 0);
		return file;
	}

	/**
	 * 从本地选取图片（请求码1），结果的getData()为图片地址
	 */
	public static void getPicFromContent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 读取本地图片文件；大图按2的倍数缩小读取，使最长边不小于MAX_SIDE，以免内存不足。读不出时返回null。
	 */
	public static Bitmap getImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The first decode only reads the size, so no pixels are allocated. An unreadable file
		// leaves the size at or below zero, sample stays 1, and the second decode returns null.
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubling stops once one more halving would drop the long side below MAX_SIDE. For a 2000
		// px side: 2000/2=1000 and 2000/4=500 pass, 2000/8=250 fails, so sample is 4 and the
		// decoded side is about 500.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		// A fresh Options clears inJustDecodeBounds, so this decode loads pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按比例把图片缩到最长边为MAX_SIDE；不超过的原样返回，null返回null
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.max(width, height);
		if (side <= MAX_SIDE) {
			return bitmap;
		}
		// Both sides scale by MAX_SIDE/side, keeping the aspect ratio; for example 960x640 becomes
		// 480x320. The floor of 1 keeps a very thin image from rounding to a zero size.
		int newWidth = Math.max(1, Math.round((float) width * MAX_SIDE / side));
		int newHeight = Math.max(1, Math.round((float) height * MAX_SIDE / side));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * 过滤电话中的文字，得到可拨打的号码：取第一个号码的数字、"+"和"-"，
	 * 略去号码中的空格和括号，遇到其他字符（如"转"、"、"、"/"）即止。如"电话：(0371) 6666-8888转8"得"03716666-8888"。
	 */
	public static String filterPhone(String phone) {
		StringBuilder number = new StringBuilder();
		// null gives an empty string, the same result as text with no digits.
		if (phone == null) {
			return "";
		}
		for (int i = 0; i < phone.length(); i++) {
			char c = phone.charAt(i);
			if ((c >= '0' && c <= '9') || c == '+' || c == '-') {
				// A '-' before any digit is dropped, so "-123" gives "123"; dashes after the first
				// digit are kept.
				if (number.length() > 0 || c != '-') {
					number.append(c);
				}
			} else if (c == ' ' || c == '(' || c == ')' || c == '（' || c == '）') {
				continue;
			} else if (number.length() > 0) {
				break;
			}
		}
		return number.toString();
	}

	/**
	 * 楼盘坐标（"经度|纬度"）能否在地图上显示：两项都是非0的数字时返回true
	 */
	public static boolean getmap(String map) {
		// split takes a regex, so the bar is escaped on the next line.
		if (map == null || !map.contains("|")) {
			return false;
		}
		String[] s = map.split("\\|");
		// "12|" splits to a single element, because split drops trailing empty strings, so it
		// returns false here.
		if (s.length < 2) {
			return false;
		}
		try {
			// A non-numeric part returns false through the catch, and a zero in either part also
			// returns false.
			return Double.parseDouble(s[0].trim()) != 0 && Double.parseDouble(s[1].trim()) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 当前本地时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getSysTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Delegates to Util.drawableToBitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		return Util.drawableToBitmap(drawable);
	}
}
