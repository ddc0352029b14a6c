/*
 * Static helpers for the image cache under ALBUM_PATH and for text. The saveFile overloads write a
 * stream or a PNG into the cache directory, which cacheFile creates on demand, and delete a partly
 * written file on error. catcheImg reads back a file named by the URL-encoded address, so writers
 * must save under that same encoded name. Other helpers wrap an HTML fragment in a page with
 * emoticon images, turn a Drawable into a Bitmap, split on a literal separator and find an
 * R.drawable field by name.
 */
package cn.com.selberel.efangtong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import cn.com.selberel.efangtong.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 公用方法：图片缓存、网页内容、字符串拆分等
 */
public class Util {
	/**
	 * 网络图片缓存目录，文件名为URL编码后的图片地址
	 */
	static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/download_image";

	/**
	 * WebView载入commentHtml内容时的基准地址；表情图片用file:///android_res取程序自带的图片
	 */
	public static String baseUrl = "file:///android_asset/";

	/**
	 * 主界面标题栏与状态栏的高度，为0时由NewHouse计算并保存
	 */
	public static int topHeight = 0;

	/**
	 * SD卡是否可用
	 */
	public static boolean havesd() {
		return SdOperate.havesd();
	}

	/**
	 * 把网络流存入缓存目录，文件名由调用处给出；写入失败时删掉残缺的文件
	 */
	public static void saveFile(InputStream is, String fileName) {
		// The input stream is read to its end but not closed here; the caller keeps ownership.
		File file = cacheFile(fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(out);
			// The partial file is removed so catcheImg never finds a truncated image under that
			// name.
			file.delete();
		}
	}

	/**
	 * 把图片以PNG存入缓存目录；bitmap为null时不写
	 */
	public static void saveFile(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return;
		}
		File file = cacheFile(fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			out = null;
			// A compress that reports failure also removes the file, after it is closed.
			if (!ok) {
				file.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(out);
			file.delete();
		}
	}

	/**
	 * 从缓存目录读取url对应的图片；没有缓存或解析不出时返回传入的bitmap
	 */
	public static Bitmap catcheImg(String url, Bitmap bitmap) {
		if (url == null) {
			return bitmap;
		}
		File file = new File(ALBUM_PATH, URLEncoder.encode(url));
		if (file.exists()) {
			// A file that exists but can't be decoded falls through to the passed-in bitmap.
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			if (bmp != null) {
				return bmp;
			}
		}
		return bitmap;
	}

	/**
	 * 把服务器返回的HTML片段包成完整网页：utf-8编码、透明背景、图片不超出宽度，
	 * 并把评论中的表情标记[face1]~[face10]换成程序自带的表情图片。null得到空网页。
	 */
	public static String commentHtml(String html) {
		// (10|[1-9]) accepts 1 to 10 only, so "[face0]" and "[face11]" stay as text. $1 inserts
		// the matched number, so "[face3]" becomes an img of drawable face3.png.
		String body = html == null ? "" : html.replaceAll("\\[face(10|[1-9])\\]",
				"<img src=\"file:///android_res/drawable/face$1.png\" width=\"24\" height=\"24\"/>");
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<style type=\"text/css\">body{margin:0;padding:0;background:transparent;"
				+ "word-wrap:break-word;font-size:15px;}img{max-width:100%;}</style></head><body>"
				+ body + "</body></html>";
	}

	/**
	 * Drawable转成Bitmap；BitmapDrawable直接取其图片
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable whose bitmap is null falls through and is drawn onto a new canvas.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables such as plain colors report -1 intrinsic size; the floor of 1 keeps
		// createBitmap from getting a zero or negative size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds match the bitmap, so the drawable fills the whole canvas.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 按分隔符拆分字符串（分隔符按原文匹配），略去空项；null得到空列表
	 */
	public static ArrayList<String> Str2Array(String str, String split) {
		ArrayList<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		int start = 0;
		int index;
		// indexOf matches the separator literally, unlike String.split's regex. For example,
		// "a,,b," split on "," gives [a, b].
		while ((index = str.indexOf(split, start)) >= 0) {
			addItem(list, str.substring(start, index));
			start = index + split.length();
		}
		// The text after the last separator is the final item.
		addItem(list, str.substring(start));
		return list;
	}

	/**
	 * 按名字取R.drawable中的字段，名字可带方括号，如"[face1]"；没有该字段时返回null
	 */
	public static Field getFieldByName(String name) {
		// Brackets are stripped, so "[face1]" looks up the field face1; a name not in R.drawable
		// returns null.
		String fieldName = name.replace("[", "").replace("]", "");
		try {
			return R.drawable.class.getField(fieldName);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Makes the cache directory when missing; the returned File itself is not created here.
	 */
	private static File cacheFile(String fileName) {
		File dir = new File(ALBUM_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName);
	}

	/**
	 * Package-private so other util classes can close streams; close errors are only printed.
	 */
	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void addItem(ArrayList<String> list, String item) {
		// Empty pieces, from adjacent separators or separators at either end, are dropped.
		if (item.length() > 0) {
			list.add(item);
		}
	}
}
