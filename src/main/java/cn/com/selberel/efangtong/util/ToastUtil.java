/*
 * Shows toasts from any thread by handing the work to the main looper, and reuses one shared Toast
 * so a new message replaces the one on screen instead of queuing behind it.
 */
package cn.com.selberel.efangtong.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {


	/**
	 * Bound to the main looper, so the posted toast work runs on the UI thread whatever thread
	 * called showMessage.
	 */
	static Handler handler = new Handler(Looper.getMainLooper());
	static Toast toast = null;
	static Object synObj = new Object();

	public static void showMessage(final Context act, final String msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final int msg) {
		showMessage(act, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg,
			final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								// The shared toast is cancelled first, then given the new text and
								// duration and shown again.
								toast.cancel();
								toast.setText(msg);
								toast.setDuration(len);
							} else {
								// Built from the application context because this single toast is
								// kept across all later callers.
								toast = Toast.makeText(act.getApplicationContext(), msg, len);
							}
							 toast.show();
						}
					}
				});
			}
		}).start();
	}

	public static void showMessage(final Context act, final int msg,
			final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								toast.cancel();
								toast.setText(msg);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(act.getApplicationContext(), msg, len);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}
}
