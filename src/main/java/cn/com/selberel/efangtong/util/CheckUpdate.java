/*
 * Drives the update dialogs on the given context and runs the download on a plain thread, sending
 * every progress and result change back through the main-thread handler. Each way out of the
 * update prompt, whether declined, finished or failed, ends in goOn.
 */
package cn.com.selberel.efangtong.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.ReFresh;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新提示：发现新版本时询问是否下载，下载完交给InstallApk安装。
 * sign为1时由启动界面ReFresh调用，不更新或下载失败时继续进入主界面；为0时由设置界面调用。
 */
public class CheckUpdate {
	private Context context;
	private int sign;
	/**
	 * Bound to the main looper so the download thread can update the progress bar and dialogs,
	 * which must only be touched on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public CheckUpdate(Context context, int sign) {
		this.context = context;
		this.sign = sign;
	}

	/**
	 * 提示有新版本；确定后下载download指向的安装包
	 */
	public void doNewVersionUpdate(final String download) {
		// Not cancelable, so the back key cannot dismiss it, and either button leads on to goOn,
		// directly or after the download.
		new AlertDialog.Builder(context)
				.setTitle("软件更新")
				.setIcon(R.drawable.logo)
				.setMessage("当前版本：" + UpdateConfig.getVerName(context) + "，发现新版本，是否更新？")
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downFile(download);
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goOn();
					}
				}).show();
	}

	/**
	 * 提示已是最新版本
	 */
	public void notNewVersionShow() {
		new AlertDialog.Builder(context)
				.setTitle("软件更新")
				.setIcon(R.drawable.logo)
				.setMessage("当前版本：" + UpdateConfig.getVerName(context) + "，已是最新版本，无需更新！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 在工作线程中下载，文件名取地址的最后一段，存到程序的外部文件目录（没有时用缓存目录）
	 */
	private void downFile(final String download) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle("正在下载");
		progress.setMessage("请稍候...");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMax(100);
		progress.setCancelable(false);
		progress.show();
		new Thread() {
			public void run() {
				// getExternalFilesDir returns null when external storage is unavailable, which is
				// why the cache directory serves as the fallback.
				File dir = context.getExternalFilesDir(null);
				if (dir == null) {
					dir = context.getCacheDir();
				}
				String path = download;
				int query = path.indexOf('?');
				if (query >= 0) {
					path = path.substring(0, query);
				}
				// For an address ending in /files/app.apk?v=2, the query is cut first and the name
				// becomes app.apk; an address ending in / gives an empty name, which is replaced
				// by update.apk.
				String name = path.substring(path.lastIndexOf('/') + 1);
				if (name.length() == 0) {
					name = "update.apk";
				}
				final File file = new File(dir, name);
				boolean ok = false;
				HttpURLConnection conn = null;
				InputStream is = null;
				OutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(download).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					// Any other response code skips the copy and leaves ok false, so the failure
					// branch runs.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// This is -1 when the server sends no length, and then no progress is
						// shown.
						final int length = conn.getContentLength();
						is = conn.getInputStream();
						out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						int len;
						int count = 0;
						while ((len = is.read(buffer)) > 0) {
							out.write(buffer, 0, len);
							count += len;
							if (length > 0) {
								// Long math keeps count * 100 from overflowing int past about 21
								// MB: for length 40,000,000 and count 30,000,000, 3,000,000,000 /
								// 40,000,000 gives 75.
								final int percent = (int) (count * 100L / length);
								handler.post(new Runnable() {
									public void run() {
										progress.setProgress(percent);
									}
								});
							}
						}
						out.close();
						is.close();
						// With a known length, a stream that ends early fails this check; with no
						// length, any completed copy counts as success.
						ok = length <= 0 || count == length;
					}
					conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					Util.closeQuietly(out);
					Util.closeQuietly(is);
					if (conn != null) {
						conn.disconnect();
					}
				}
				final boolean done = ok;
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						// Runs on the main thread after the progress dialog closes; a failed
						// download's partial file is deleted before the toast.
						if (done) {
							new InstallApk(context).install(file);
						} else {
							file.delete();
							ToastUtil.showMessage(context, "下载失败，请稍后再试！");
						}
						goOn();
					}
				});
			}
		}.start();
	}

	/**
	 * 启动界面不更新时继续进入主界面
	 */
	private void goOn() {
		// Any other sign, or a context that is not ReFresh, makes this a no-op.
		if (sign == 1 && context instanceof ReFresh) {
			((ReFresh) context).openHandler();
		}
	}
}
