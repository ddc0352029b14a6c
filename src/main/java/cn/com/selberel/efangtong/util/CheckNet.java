/*
 * Makes a single static check that reads the system connectivity service's active network; nothing
 * is kept between calls.
 */
package cn.com.selberel.efangtong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络是否可用
 */
public class CheckNet {

	/**
	 * 有可用的网络连接时返回true；没有时提示用户并返回false（调用处此时什么也不做）。
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts the same as no network, which gives false and the
		// toast.
		NetworkInfo activeNetInfo = connectivityManager == null ? null
				: connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			return true;
		}
		ToastUtil.showMessage(context, "网络连接失败，请检查您的网络设置！");
		return false;
	}
}
