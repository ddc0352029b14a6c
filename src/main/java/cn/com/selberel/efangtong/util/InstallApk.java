/*
 * Installs an APK file. Below API 21 the file goes to the system installer screen through a VIEW
 * intent. From API 21 the file is streamed into a PackageInstaller session, and a receiver is
 * registered for a private status broadcast. The session is then committed with a PendingIntent
 * that sends that broadcast. The receiver opens the confirmation screen when the system asks for
 * user action, and unregisters itself on any other status, showing a toast on failure. An
 * IOException abandons the session and shows the same toast.
 */
package cn.com.selberel.efangtong.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 安装下载好的安装包，由系统的安装程序完成（会先请用户确认）。
 */
public class InstallApk {
	/**
	 * Used both for the receiver's filter and for the status intent committed with the session, so
	 * the two always match.
	 */
	private static final String ACTION_STATUS = "cn.com.selberel.efangtong.INSTALL_STATUS";
	private Context context;

	public InstallApk(Context context) {
		this.context = context;
	}

	/**
	 * Android 5.0以下把文件交给系统安装界面；以上用PackageInstaller提交安装，
	 * 系统要求用户确认时打开它给出的确认界面。
	 */
	public void install(File apk) {
		if (Build.VERSION.SDK_INT < 21) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		// The application context is used so that the receiver and the activities it starts are
		// not tied to the calling context.
		final Context app = context.getApplicationContext();
		PackageInstaller.Session session = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			PackageInstaller installer = app.getPackageManager().getPackageInstaller();
			int sessionId = installer.createSession(new PackageInstaller.SessionParams(
					PackageInstaller.SessionParams.MODE_FULL_INSTALL));
			session = installer.openSession(sessionId);
			in = new FileInputStream(apk);
			// The declared length is the full file size, and the loop copies the whole file into
			// this session entry.
			out = session.openWrite("update.apk", 0, apk.length());
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			// fsync makes sure the written bytes reach storage before the stream is closed and the
			// session committed.
			session.fsync(out);
			out.close();
			in.close();

			// The receiver can run more than once: a pending-user-action status comes before the
			// final one, so it stays registered until some other status arrives.
			BroadcastReceiver receiver = new BroadcastReceiver() {
				public void onReceive(Context c, Intent intent) {
					int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
							PackageInstaller.STATUS_FAILURE);
					if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
						Intent confirm = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
						if (confirm != null) {
							confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							app.startActivity(confirm);
						}
						return;
					}
					app.unregisterReceiver(this);
					if (status != PackageInstaller.STATUS_SUCCESS) {
						ToastUtil.showMessage(app, "安装失败！");
					}
				}
			};
			IntentFilter filter = new IntentFilter(ACTION_STATUS);
			// RECEIVER_NOT_EXPORTED exists from API 33 and stops other apps from sending this
			// action to the receiver.
			if (Build.VERSION.SDK_INT >= 33) {
				app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				app.registerReceiver(receiver, filter);
			}
			Intent status = new Intent(ACTION_STATUS).setPackage(app.getPackageName());
			// From API 31 a PendingIntent must declare its mutability; it is mutable here so the
			// installer can add EXTRA_STATUS. Using the session id as the request code keeps
			// separate installs from sharing one PendingIntent.
			int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
			PendingIntent pending = PendingIntent.getBroadcast(app, sessionId, status,
					flags | PendingIntent.FLAG_UPDATE_CURRENT);
			session.commit(pending.getIntentSender());
			// Closing after commit only releases this handle; the committed install goes on.
			session.close();
		} catch (IOException e) {
			// The error can come before the normal close calls, so both streams are closed quietly
			// here, and an opened session is abandoned to drop its staged data.
			e.printStackTrace();
			closeQuietly(out);
			closeQuietly(in);
			if (session != null) {
				session.abandon();
			}
			ToastUtil.showMessage(app, "安装失败！");
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
