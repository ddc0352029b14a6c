/*
 * Looks up this app's own package info and returns its versionCode or versionName, with -1 or ""
 * when the lookup throws.
 */
package cn.com.selberel.efangtong.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 已安装程序的版本信息
 */
public class UpdateConfig {

	/**
	 * 版本号（versionCode），取不到时为-1
	 */
	public static int getVerCode(Context context) {
		try {
			// Flags 0 ask only for the basic package fields, which include both version values.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 版本名称（versionName），取不到时为""
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
