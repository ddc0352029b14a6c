/*
 * Static helpers for the cache: getMD5 hashes bytes into lowercase hex, and changeDate packs the
 * current month-to-second time into an int so ages can be compared.
 */
package cn.com.selberel.efangtong.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 缓存用的工具：请求地址的 md5 和当前日期+时间
 */
public class Encrypt {

	/**
	 * @return 32 位小写十六进制 md5
	 */
	public static String getMD5(byte[] source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so %02x gives two digits; for
				// example byte -1 gives ff, not ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 当前日期+时间，格式 MMddHHmmss（如 6月15日14:30:05 为 615143005）。
	 * 一天相差 1000000，所以 SQLHandle.judgeEffect 的窗口 1000000 即缓存一天有效。
	 * 跨月时差值变大，缓存提早失效；跨年时差值为负，年末的缓存会被当作有效。
	 */
	public static int changeDate() {
		// The value always fits in an int, because the largest, 1231235959, is below 2147483647.
		return Integer.parseInt(new SimpleDateFormat("MMddHHmmss").format(new Date()));
	}
}
