/*
 * Wraps a load result count. doNetLoadFail returns true for zero or more. For a negative count it
 * shows an alert that can't be cancelled, and its OK button closes the calling Activity.
 */
package cn.com.selberel.efangtong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 数据加载失败的处理：total为-1表示加载失败，弹出提示框，确定后关闭当前页面；
 * 其他值（0为暂无数据）照常刷新界面。
 */
public class NetLoadFail {
	private Context context;
	private int total;

	public NetLoadFail(Context context, int total) {
		this.context = context;
		this.total = total;
	}

	/**
	 * @return 可以刷新界面时返回true，加载失败时返回false
	 */
	public boolean doNetLoadFail() {
		// Any negative total counts as failure, not only -1.
		if (total >= 0) {
			return true;
		}
		// No alert is shown over an Activity that is already finishing; false is still returned.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return false;
		}
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("数据加载失败，请检查网络后重试！")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).show();
		return false;
	}
}
