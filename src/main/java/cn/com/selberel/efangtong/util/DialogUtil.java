/*
 * Holds at most one progress dialog in a static field. Each show call closes the held dialog
 * before storing the new one, and closeDialog clears the field before dismissing, so a second
 * close does nothing.
 */
package cn.com.selberel.efangtong.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载、提交时显示的等待对话框；同一时间只有一个，由closeDialog关闭（工作线程中也可调用）。
 */
public class DialogUtil {
	private static ProgressDialog dialog;

	/**
	 * 加载数据时的等待框
	 */
	public static void showDialog(Context context) {
		showDialog(context, null, "正在加载数据，请稍候...", true, true);
	}

	/**
	 * 提交数据时的等待框
	 */
	public static void showDialog1(Context context) {
		showDialog(context, null, "正在提交数据，请稍候...", true, false);
	}

	public static void showDialog(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		closeDialog();
		dialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void closeDialog() {
		// The reference is taken and the field nulled first, so a dismiss that throws still leaves
		// no stale dialog behind.
		ProgressDialog d = dialog;
		dialog = null;
		if (d != null) {
			try {
				// dismiss在非UI线程调用时会转到对话框所在线程执行
				d.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
