/*
 * Checks that external storage is mounted and empties the image cache at Util.ALBUM_PATH, deleting
 * plain files only, not subdirectories.
 */
package cn.com.selberel.efangtong.util;

import android.os.Environment;

import java.io.File;

/**
 * SD卡操作：图片缓存目录为SD卡下的download_image
 */
public class SdOperate {

	/**
	 * SD卡存在且可读写时返回true
	 */
	public static boolean havesd() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 删除缓存的图片
	 */
	public static void deleteimage() {
		if (!havesd()) {
			return;
		}
		File[] files = new File(Util.ALBUM_PATH).listFiles();
		// listFiles returns null when the directory is missing or can't be read.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
