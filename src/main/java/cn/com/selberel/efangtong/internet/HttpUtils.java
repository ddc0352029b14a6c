/*
 * Sends form data to an HTTP server and returns the server's reply as GBK-decoded text, or null
 * when any step throws. Most overloads POST a hand-built "name=value&..." body in which only some
 * values are URL-encoded. The others build a multipart/form-data body by hand with the boundary
 * "*****", carrying numeric fields, optional text fields, and images read from file paths or
 * JPEG-compressed from Bitmaps. setTimeOut and readAll are shared by many overloads, and group
 * splits a '|'-separated string into a list. Every call is blocking network I/O.
 */
package cn.com.selberel.efangtong.internet;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * Declares no fields, so the instance methods use no object state. Overloads are told apart only
 * by parameter types, so the order and type of each argument picks which request is sent.
 */
public class HttpUtils {

	/*
	 * POST方式连接服务器通用函数
	 */

	/**
	 * Reads the whole reply: available() only tells what has arrived so far.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		// The buffer grows as chunks are appended, so the reply length need not be known in
		// advance.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read blocks until at least one byte arrives or the stream ends; at end of stream it
		// returns -1, which stops the loop.
		for (int n; (n = is.read(buf)) > 0;)
			out.write(buf, 0, n);
		// Returns raw bytes. Callers decode them in one step, so a two-byte GBK character split
		// across two reads still decodes whole.
		return out.toByteArray();
	}

	/**
	 * Must run before getOutputStream or getInputStream opens the connection, or the connect
	 * timeout cannot apply to that connect. The file-path and Bitmap avatar uploads further down
	 * never call this, so they keep the connection's default timeouts.
	 */
	private static void setTimeOut(HttpURLConnection http_conn) {
		// 设置链接超时为10秒和读取超时为20秒
		http_conn.setConnectTimeout(10000);
		// The read timeout applies to each blocking read of the reply, not to the whole transfer.
		http_conn.setReadTimeout(20000);
	}

	/*
	 * 用URL直接访问获取数据
	 */
	public static String getData(String url) {
		// Plain GET: no output is enabled, so the connection keeps its default request method.
		try {
			URL u = new URL(url);
			Log.i("url", url);
			URLConnection ucon = u.openConnection();
			ucon.setConnectTimeout(10000);
			ucon.setReadTimeout(20000);
			// Opens the connection and waits for the reply. For an HTTP error status this throws
			// IOException, which ends in the catch below and a null return.
			InputStream inStream = ucon.getInputStream();
			StringBuffer xmlbuf = new StringBuffer();
			// The reply is decoded as GBK whatever charset the server declares.
			BufferedReader bufreader = new BufferedReader(new InputStreamReader(
					inStream, "GBK"));
			String inputLine = "";
			// readLine strips "\n", "\r" or "\r\n", so every line is re-terminated with "\r\n". A
			// reply "a\nb" comes back as "a\r\nb\r\n", including a trailing break.
			while ((inputLine = bufreader.readLine()) != null) {
				inputLine += "\r\n";
				xmlbuf.append(inputLine);
			}
			bufreader.close();
			return xmlbuf.toString();

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// Reached after a malformed URL or any I/O failure, so callers must handle null.
		return null;
	}

	/**
	 * Body example: id=3, oldprd "x", newprd "y", token "t" gives
	 * "id=3&oldprd=x&newprd=y&access_token=t". Each value is URL-encoded as GBK.
	 */
	public static String getData(String url, int id, String oldprd,
			String newprd, String access_token) {
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			// setDoOutput(true) lets getOutputStream be used. Together with the method set just
			// below, it must come before the stream is requested, because that request connects.
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			// Requesting the output stream opens the connection, so request properties can no
			// longer be changed after this line.
			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			// The int is appended as decimal text and needs no encoding, for example 3 becomes
			// "3".
			str_buf.append("id").append("=").append(id).append("&");
			// URLEncoder.encode throws NullPointerException on a null value. This overload catches
			// only MalformedURLException and IOException, so a null oldprd, newprd or access_token
			// reaches the caller as an exception instead of null.
			str_buf.append("oldprd").append("=").append(URLEncoder.encode(oldprd, "GBK")).append("&");
			str_buf.append("newprd").append("=").append(URLEncoder.encode(newprd, "GBK")).append("&");
			str_buf.append("access_token").append("=")
					.append(URLEncoder.encode(access_token, "GBK"));

			// After URL-encoding, the body is plain ASCII, so the platform charset used by
			// getBytes() gives the same bytes on any device.
			os.write(str_buf.toString().getBytes());

			StringBuffer inputb = new StringBuffer();
			// Sends the written body and blocks until the reply status and headers arrive.
			InputStream is = http_conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(is,
					"GBK");
			int read;

			// Decodes one char at a time until -1 at end of stream. Unlike the readLine loops,
			// this keeps line breaks exactly as the server sent them.
			while ((read = inputStreamReader.read()) >= 0) {
				inputb.append((char) read);
			}
			// Called only after the whole reply is read; a failure before this line skips it.
			http_conn.disconnect();
			return inputb.toString();

		} catch (MalformedURLException e1) {

			// A bad URL returns null, just as an I/O failure does.
			e1.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;
	}

	/*
	 * POST用户登录连接处理函数
	 */

	public static String getData(String url, String username, String password) {
		// Login post. The username and the password are URL-encoded as GBK.
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			// Example: username "ab" and password "c&d" give "username=ab&password=c%26d".
			// Encoding keeps a '&' in the value from starting a new field.
			str_buf.append("username").append("=")
					.append(URLEncoder.encode(username, "GBK")).append("&");
			str_buf.append("password").append("=").append(URLEncoder.encode(password, "GBK"));

			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			// Reads the entire reply before disconnecting, then decodes the whole byte array as
			// GBK in one step.
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/*
	 * multipart方式提交文字和图片文件
	 */
	public static String getData(String url, int id, String title,
			String text, String pic1, String pic2, int uid, int type,
			int ptype, String accesstoken) {
		// Multipart upload of text fields plus up to two images read from file paths. Parts for
		// id, uid, type and ptype are written first in every call. The access_token, title, text,
		// pic1 and pic2 parts follow, and each is skipped when its value is null or empty.
		Log.i("getData", "come");
		// Stays null and is returned only when the catch runs.
		String result = null;
		// Each part is "--*****\r\n", its headers, a blank line, the value and "\r\n". For id=5
		// the part is "--*****\r\nContent-Disposition: form-data; name=\"id\"\r\nContent-Type:
		// text/plain; charset=GBK\r\n\r\n5\r\n".
		final String end = "\r\n";
		final String twoHyphens = "--";
		final String boundary = "*****";
		try {
			URL http_url = new URL(url);
			Log.i("http_url", url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);

			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");
			// Turns off response caching so the upload always reaches the server.
			http_conn.setUseCaches(false);

			http_conn.setRequestProperty("Connection", "Keep-Alive");
			// A custom header; how the body splits into parts is declared by the Content-Type line
			// that follows.
			http_conn.setRequestProperty("Charset", "GBK");// 设置编码

			// The boundary named here must match the "--*****" lines written into the body byte
			// for byte, or the server cannot find the parts.
			http_conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			// Opens the connection, so every request property above must already be set.
			DataOutputStream ds = new DataOutputStream(
					http_conn.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"id\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			// writeBytes keeps only the low byte of each char. Decimal digits and '-' are ASCII,
			// so numeric values pass through unchanged.
			ds.writeBytes(String.valueOf(id));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"uid\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(uid));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"type\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(type));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"ptype\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(ptype));
			ds.writeBytes(end);

			// Optional parts are left out entirely, not sent empty, when the value is null or "".
			if (accesstoken != null && !accesstoken.equals("")) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"access_token\""
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
				ds.writeBytes(end);
				// Text values are URL-encoded inside the part because writeBytes drops the high
				// byte of each char and would corrupt non-ASCII text. In GBK, "中" becomes
				// "%D6%D0", and the server has to URL-decode the part.
				ds.writeBytes(URLEncoder.encode(accesstoken, "gbk"));
				ds.writeBytes(end);
			}

			if (title != null && !title.equals("")) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"title\""
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
				ds.writeBytes(end);
				ds.writeBytes(URLEncoder.encode(title, "GBK"));
				ds.writeBytes(end);
			}

			if (text != null && !text.equals("")) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"text\""
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
				ds.writeBytes(end);
				ds.writeBytes(URLEncoder.encode(text, "GBK"));
				ds.writeBytes(end);
			}

			if (pic1 != null && !pic1.equals("")) {
				// The File object is used only to put the file's name into the filename attribute.
				File file = new File(pic1);
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"pic1\";filename=\""
						+ file.getName() + "\"" + end);
				ds.writeBytes("Content-Type: image/*; charset=GBK" + end);
				ds.writeBytes(end);
				Log.i("pic1", pic1);
				// A missing file throws FileNotFoundException after this part's headers were
				// already written. The catch then returns null, and the request is never
				// completed.
				FileInputStream fStream = new FileInputStream(pic1);
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				// The finally block closes the file even if writing to the connection fails
				// midway.
				try {
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}
				} finally {
					fStream.close();
				}
				ds.writeBytes(end);
			}

			if (pic2 != null && !pic2.equals("")) {
				File file = new File(pic2);
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"pic2\";filename=\""
						+ file.getName() + "\"" + end);
				ds.writeBytes("Content-Type: image/*; charset=GBK" + end);
				ds.writeBytes(end);
				FileInputStream fStream = new FileInputStream(pic2);
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				// Copies the file in 1024-byte chunks. read returns -1 at end of file, and each
				// chunk writes only the length actually read.
				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}
				ds.writeBytes(end);
				fStream.close();
			}

			// The closing delimiter carries a trailing "--" after the boundary, which marks the
			// end of the multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			// Flushes the buffered body before the reply is requested.
			ds.flush();

			// Sends the completed body and waits for the reply; an HTTP error status throws and
			// gives null.
			InputStream is = http_conn.getInputStream();
			StringBuffer xmlbuf = new StringBuffer();
			BufferedReader bufreader = new BufferedReader(
					new InputStreamReader(is, "GBK"));
			String inputLine = "";
			// Each line is re-terminated with "\r\n", so the result ends with a line break
			// whenever the reply has any lines.
			while ((inputLine = bufreader.readLine()) != null) {
				inputLine += "\r\n";
				xmlbuf.append(inputLine);
			}
			bufreader.close();
			ds.close();

			return xmlbuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same multipart layout as the file-path upload, with an extra cityid part after uid. The
	 * images come from Bitmaps that are JPEG-compressed in memory. Parts for id, uid, cityid, type
	 * and ptype are written first in every call.
	 */
	public static String getData2(String url, int id, String title,
			String text, Bitmap bmp1, Bitmap bmp2, int uid, int type,
			int ptype, String accesstoken, int cityid) {
		Log.i("getData", "come");
		String result = null;
		final String end = "\r\n";
		final String twoHyphens = "--";
		final String boundary = "*****";
		try {
			URL http_url = new URL(url);
			Log.i("http_url", url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);

			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");
			http_conn.setUseCaches(false);

			http_conn.setRequestProperty("Connection", "Keep-Alive");
			http_conn.setRequestProperty("Charset", "GBK");// 设置编码

			http_conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(
					http_conn.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"id\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(id));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"uid\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(uid));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			// cityid is written like the other numbers, as decimal ASCII text.
			ds.writeBytes("Content-Disposition: form-data; name=\"cityid\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(cityid));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"type\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(type));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"ptype\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(ptype));
			ds.writeBytes(end);

			if (accesstoken != null && !accesstoken.equals("")) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"access_token\""
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
				ds.writeBytes(end);
				ds.writeBytes(URLEncoder.encode(accesstoken, "GBK"));
				ds.writeBytes(end);
			}

			if (title != null && !title.equals("")) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"title\""
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
				ds.writeBytes(end);
				ds.writeBytes(URLEncoder.encode(title, "GBK"));
				ds.writeBytes(end);
			}

			if (text != null && !text.equals("")) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"text\""
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
				ds.writeBytes(end);
				ds.writeBytes(URLEncoder.encode(text, "GBK"));
				ds.writeBytes(end);
			}

			// The part header names the file pict1.png while the bytes written are JPEG. Only a
			// null check decides whether the part is sent.
			if (bmp1 != null) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"pic1\";filename=\"pict1.png\""
						+ end);
				ds.writeBytes("Content-Type: image/*; charset=GBK" + end);
				ds.writeBytes(end);
				// The value is only the buffer's starting capacity: 4 bytes per pixel, capped at
				// 153600. A 100x100 bitmap gives 40000; 320x240 gives 307200, cut to 153600. The
				// buffer still grows if the JPEG is larger.
				int bitmapnum = 4;
				int bmpsize = bmp1.getWidth() * bmp1.getHeight() * bitmapnum;
				if (bmpsize > 153600) {
					bmpsize = 153600;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream(bmpsize);
				// Quality 100 is the highest JPEG quality setting, so the encoded image is as
				// large as this format gets for the bitmap.
				bmp1.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try {
					// flush and close have no effect on a ByteArrayOutputStream, and toByteArray
					// still works after close.
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Writes exactly out.size() bytes, which is the full compressed image.
				ds.write(out.toByteArray(), 0, out.size());
				ds.writeBytes(end);
			}

			// The same steps as pic1, but with the part named pic2 and the filename pict2.png.
			if (bmp2 != null) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"pic2\";filename=\"pict2.png\""
						+ end);
				ds.writeBytes("Content-Type: image/*; charset=GBK" + end);
				ds.writeBytes(end);
				int bitmapnum = 4;
				int bmpsize = bmp2.getWidth() * bmp2.getHeight() * bitmapnum;
				if (bmpsize > 153600) {
					bmpsize = 153600;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream(bmpsize);
				bmp2.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ds.write(out.toByteArray(), 0, out.size());
				ds.writeBytes(end);
			}

			// The trailing "--" closes the multipart body after the last part.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();

			// The reply is read line by line, and each line gets "\r\n" appended, as in the other
			// multipart methods.
			InputStream is = http_conn.getInputStream();
			StringBuffer xmlbuf = new StringBuffer();
			BufferedReader bufreader = new BufferedReader(
					new InputStreamReader(is, "GBK"));
			String inputLine = "";
			while ((inputLine = bufreader.readLine()) != null) {
				inputLine += "\r\n";
				xmlbuf.append(inputLine);
			}
			bufreader.close();
			ds.close();

			return xmlbuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Body example: id=7, uid=2, operate=1, token "t" give "id=7&uid=2&operate=1&access_token=t".
	 * The token is appended without URL-encoding.
	 */
	public String getData(String url, int id, int uid, int operate,
			String accesstoken) {
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			str_buf.append("id").append("=").append(id).append("&");
			str_buf.append("uid").append("=").append(uid).append("&");
			str_buf.append("operate").append("=").append(operate).append("&");
			str_buf.append("access_token").append("=").append(accesstoken);
			// Every value in this body is a number or the raw token, so the bytes match the text
			// whenever the token is ASCII.
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * subject and content are URL-encoded as GBK; the other values are appended as given, so
	 * none of them may contain '&' or '='.
	 */
	public String getData(String url, String user, String subject,
			String content, String date, String accesstoken) {
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			// user and date are appended raw. For user "u", subject "a b", content "c", date "d"
			// and token "t", the body is "user=u&subject=a+b&content=c&date=d&access_token=t".
			str_buf.append("user").append("=").append(user).append("&");
			str_buf.append("subject").append("=").append(URLEncoder.encode(subject, "GBK")).append("&");
			str_buf.append("content").append("=").append(URLEncoder.encode(content, "GBK")).append("&");
			str_buf.append("date").append("=").append(date).append("&");
			str_buf.append("access_token").append("=").append(accesstoken);
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 提交用户个人资料修改处理函数
	 */

	public String getData(String url, int type, String name, String gander,
			String brithday, String tel, String mail, String qq, String e,
			String b, int p, String p_i, String f_i, String add, String city,
			double size, int price, String classic, int state,
			String location, int house, int build, int unit, int num,
			String accesstoken) {
		// The value of type chooses which set of fields is sent. 1 sends name, gander, brithday,
		// tel, mail and qq; 2 sends brithday, e, b, p, p_i, f_i, add, city, size, price and
		// classic; 3 sends state, location, house, build, unit and num.
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			// For a type other than 1, 2 or 3, the buffer stays empty and an empty body is still
			// POSTed.
			if (type == 1) {
				str_buf.append("type").append("=").append(type).append("&");
				// In this branch, name is the only value URL-encoded; the others go in as given.
				str_buf.append("name").append("=").append(URLEncoder.encode(name, "GBK")).append("&");
				str_buf.append("gander").append("=").append(gander)
						.append("&");
				str_buf.append("brithday").append("=").append(brithday)
						.append("&");
				str_buf.append("tel").append("=").append(tel).append("&");
				str_buf.append("mail").append("=").append(mail).append("&");
				str_buf.append("qq").append("=").append(qq).append("&");
				str_buf.append("access_token").append("=").append(accesstoken);
			} else if (type == 2) {
				str_buf.append("type").append("=").append(type).append("&");
				str_buf.append("brithday").append("=").append(brithday)
						.append("&");
				str_buf.append("e").append("=").append(e).append("&");
				str_buf.append("b").append("=").append(b).append("&");
				str_buf.append("p").append("=").append(p).append("&");
				str_buf.append("p_i").append("=").append(p_i).append("&");
				str_buf.append("f_i").append("=").append(f_i).append("&");
				// add and city are the only encoded values in the type 2 branch.
				str_buf.append("add").append("=").append(URLEncoder.encode(add, "GBK")).append("&");
				str_buf.append("city").append("=").append(URLEncoder.encode(city, "GBK")).append("&");
				// String.valueOf(double) always writes a decimal point: 85.5 gives "85.5" and 90
				// gives "90.0".
				str_buf.append("size").append("=").append(String.valueOf(size))
						.append("&");
				str_buf.append("price").append("=").append(price).append("&");
				str_buf.append("classic").append("=").append(classic)
						.append("&");
				str_buf.append("access_token").append("=").append(accesstoken);
			} else if (type == 3) {
				str_buf.append("type").append("=").append(type).append("&");
				str_buf.append("state").append("=").append(state).append("&");
				str_buf.append("location").append("=").append(location)
						.append("&");
				str_buf.append("house").append("=").append(house).append("&");
				str_buf.append("build").append("=").append(build).append("&");
				str_buf.append("unit").append("=").append(unit).append("&");
				str_buf.append("num").append("=").append(num).append("&");
				str_buf.append("access_token").append("=").append(accesstoken);
			}

			// The body is written even when no branch matched.
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Differs from the (int, int, int, String) overload only in taking type as a String. The body
	 * is "id=..&type=..&operate=..&access_token=..", with no value encoded.
	 */
	public String getData(String url, int id, String type, int operate,
			String accesstoken) {
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			str_buf.append("id").append("=").append(id).append("&");
			str_buf.append("type").append("=").append(type).append("&");
			str_buf.append("operate").append("=").append(operate).append("&");
			str_buf.append("access_token").append("=").append(accesstoken);
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Body example: id=4, uid=9, token "t" give "id=4&uid=9&access_token=t".
	 */
	public String getData(String url, int id, int uid, String accesstoken) {
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			str_buf.append("id").append("=").append(id).append("&");
			str_buf.append("uid").append("=").append(uid).append("&");
			str_buf.append("access_token").append("=").append(accesstoken);
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Only info is URL-encoded. The body puts date before user, although the parameter list has
	 * user first: id=1, info "hi", user "u", date "d", judge 0 and token "t" give
	 * "id=1&info=hi&date=d&user=u&judge=0&access_token=t".
	 */
	public String getData(String url, int id, String info, String user,
			String date, int judge, String accesstoken) {
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			str_buf.append("id").append("=").append(id).append("&");
			str_buf.append("info").append("=").append(URLEncoder.encode(info, "GBK")).append("&");
			str_buf.append("date").append("=").append(date).append("&");
			str_buf.append("user").append("=").append(user).append("&");
			str_buf.append("judge").append("=").append(judge).append("&");
			str_buf.append("access_token").append("=").append(accesstoken);
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 提交用户头像修改处理函数
	 */

	public static String getData(String url, int id, String pic,
			String accesstoken) {

		// Uploads one image file from a path as a multipart body. It stays null and is returned
		// only when the catch runs.
		String result = null;
		final String end = "\r\n";
		final String twoHyphens = "--";
		final String boundary = "*****";
		try {
			URL url2 = new URL(url);
			// No timeouts are set on this connection, so the connect and the reply wait use the
			// connection's defaults.
			HttpURLConnection con = (HttpURLConnection) url2.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			/* setRequestProperty */
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "GBK");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			/* 设置DataOutputStream */
			File file = new File(pic);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			ds.writeBytes(twoHyphens + boundary + end);
			// The part named uid carries the id parameter.
			ds.writeBytes("Content-Disposition: form-data; name=\"uid\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(id));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"access_token\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			// A null accesstoken makes URLEncoder throw, which the catch turns into a null return.
			ds.writeBytes(URLEncoder.encode(accesstoken, "GBK"));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"pic\";filename=\""
					+ file.getName() + "\"" + end);
			ds.writeBytes("Content-Type: image/*; charset=GBK" + end);
			ds.writeBytes(end);

			// A missing file throws after the uid, access_token and pic headers were already
			// written, so the request is left unfinished and the method returns null.
			FileInputStream fStream = new FileInputStream(pic);
			try {
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}
				ds.writeBytes(end);

				// The closing delimiter is written inside the try, so it is sent only after the
				// whole file was copied without error.
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			} finally {
				fStream.close();
			}
			// Flushes the body so the server has all of it before the reply is requested.
			ds.flush();

			/** 取得Response内容 * */

			InputStream is = con.getInputStream();
			StringBuffer xmlbuf = new StringBuffer();
			BufferedReader bufreader = new BufferedReader(
					new InputStreamReader(is, "GBK"));
			String inputLine = "";
			while ((inputLine = bufreader.readLine()) != null) {
				inputLine += "\r\n";
				xmlbuf.append(inputLine);
			}
			bufreader.close();
			ds.close();
			return xmlbuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Bitmap version of the avatar upload. The id travels in a part named uid, and the image part,
	 * when pic is not null, is named pic1 with the filename pict2.png. With a null pic, only the
	 * uid and access_token parts are sent.
	 */
	public static String getData2(String url, int id, Bitmap pic,
			String accesstoken) {
		try {

			final String end = "\r\n";
			final String twoHyphens = "--";
			final String boundary = "*****";

			URL url2 = new URL(url);
			HttpURLConnection con = (HttpURLConnection) url2.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "GBK");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"uid\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(id));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"access_token\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(URLEncoder.encode(accesstoken, "GBK"));
			ds.writeBytes(end);

			if (pic != null) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"pic1\";filename=\"pict2.png\""
						+ end);
				ds.writeBytes("Content-Type: image/*; charset=GBK" + end);
				ds.writeBytes(end);
				int bitmapnum = 4;
				// Starting capacity only: for example, 200x200 pixels at 4 bytes each gives
				// 160000, which is cut to 153600.
				int bmpsize = pic.getWidth() * pic.getHeight() * bitmapnum;
				if (bmpsize > 153600) {
					bmpsize = 153600;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream(bmpsize);
				// JPEG at quality 100 into the in-memory buffer. The bytes are then copied into
				// the request in one write.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				ds.write(out.toByteArray(), 0, out.size());
				ds.writeBytes(end);
			}
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			ds.flush();

			/** 取得Response内容 * */

			InputStream is = con.getInputStream();
			StringBuffer xmlbuf = new StringBuffer();
			BufferedReader bufreader = new BufferedReader(
					new InputStreamReader(is, "GBK"));
			String inputLine = "";
			while ((inputLine = bufreader.readLine()) != null) {
				inputLine += "\r\n";
				xmlbuf.append(inputLine);
			}
			bufreader.close();
			ds.close();
			return xmlbuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Here id is a String and is appended as given. Body example: id "12", uid 3, token "t" give
	 * "id=12&uid=3&access_token=t".
	 */
	public static String getData(String url, String id, int uid,
			String accesstoken) {
		try {
			URL http_url = new URL(url);
			Log.i("url", url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			str_buf.append("id").append("=").append(id).append("&");
			str_buf.append("uid").append("=").append(uid).append("&");
			str_buf.append("access_token").append("=").append(accesstoken);
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * split takes a regex, and a bare '|' is alternation there, so it is escaped. "a|b||c|" gives
	 * [a, b, "", c], because split drops trailing empty strings. "" gives a list holding one empty
	 * string, and a null p throws NullPointerException.
	 */
	public LinkedList<String> group(String p) {
		LinkedList<String> list = new LinkedList<String>();
		String[] p_group = p.split("\\|");
		for (int i = 0; i < p_group.length; i++) {
			list.add(p_group[i]);
		}
		return list;
	}

	/**
	 * Sends the same fields in the same order as the (id, uid, operate, accesstoken) overload,
	 * with the parameters reordered. The same values produce an identical body.
	 */
	public String getData(String url, int uid, String accesstoken, int id,
			int operate) {
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			str_buf.append("id").append("=").append(id).append("&");
			str_buf.append("uid").append("=").append(uid).append("&");
			str_buf.append("operate").append("=").append(operate).append("&");
			str_buf.append("access_token").append("=").append(accesstoken);
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the other bodies, access_token comes second here and operate last. uid=1, token "t",
	 * nid "n", operate 2 give "uid=1&access_token=t&nid=n&operate=2".
	 */
	public String getData(String url, int uid, String accesstoken,
			String nid, int operate) {
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			str_buf.append("uid").append("=").append(uid).append("&");
			str_buf.append("access_token").append("=").append(accesstoken)
					.append("&");
			str_buf.append("nid").append("=").append(nid).append("&");
			str_buf.append("operate").append("=").append(operate);
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The POST body is only "id=" plus the decimal value, for example "id=42".
	 */
	public static String getData(String url, int id) {
		try {
			URL http_url = new URL(url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);
			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");

			OutputStream os = http_conn.getOutputStream();
			StringBuffer str_buf = new StringBuffer();
			str_buf.append("id").append("=").append(id);
			os.write(str_buf.toString().getBytes());

			InputStream is = http_conn.getInputStream();
			byte[] buffer = readAll(is);
			http_conn.disconnect();
			return new String(buffer, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Bitmap twin of the file-path multipart upload, with the same parts and order and no cityid
	 * part. Because this overload and the String one differ only in the types of pic1 and pic2,
	 * passing the literal null for both makes the call ambiguous and it will not compile without a
	 * cast.
	 */
	public static String getData(String url, int id, String title,
			String text, Bitmap pic1, Bitmap pic2, int uid, int type,
			int ptype, String accesstoken) {
		String result = null;
		final String end = "\r\n";
		final String twoHyphens = "--";
		final String boundary = "*****";
		try {
			URL http_url = new URL(url);
			Log.i("http_url", url);
			HttpURLConnection http_conn = (HttpURLConnection) http_url
					.openConnection();
			setTimeOut(http_conn);

			http_conn.setDoOutput(true);
			http_conn.setDoInput(true);
			http_conn.setRequestMethod("POST");
			http_conn.setUseCaches(false);

			http_conn.setRequestProperty("Connection", "Keep-Alive");
			http_conn.setRequestProperty("Charset", "GBK");// 设置编码

			http_conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(
					http_conn.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"id\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(id));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"uid\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(uid));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"type\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(type));
			ds.writeBytes(end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"ptype\""
					+ end);
			ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
			ds.writeBytes(end);
			ds.writeBytes(String.valueOf(ptype));
			ds.writeBytes(end);

			if (accesstoken != null && !accesstoken.equals("")) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"access_token\""
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
				ds.writeBytes(end);
				ds.writeBytes(URLEncoder.encode(accesstoken, "GBK"));
				ds.writeBytes(end);
			}

			if (title != null && !title.equals("")) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"title\""
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
				ds.writeBytes(end);
				ds.writeBytes(URLEncoder.encode(title, "GBK"));
				ds.writeBytes(end);
			}

			if (text != null && !text.equals("")) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"text\""
						+ end);
				ds.writeBytes("Content-Type: text/plain; charset=GBK" + end);
				ds.writeBytes(end);
				ds.writeBytes(URLEncoder.encode(text, "GBK"));
				ds.writeBytes(end);
			}

			if (pic1 != null) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"pic1\";filename=\"pict1.png\""
						+ end);
				ds.writeBytes("Content-Type: image/*; charset=GBK" + end);
				ds.writeBytes(end);
				int bitmapnum = 4;
				// The same starting-capacity estimate as the other Bitmap uploads: width x height
				// x 4, capped at 153600 bytes.
				int bmpsize = pic1.getWidth() * pic1.getHeight() * bitmapnum;
				if (bmpsize > 153600) {
					bmpsize = 153600;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream(bmpsize);
				pic1.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The compressed JPEG bytes are written raw, and "\r\n" follows before the next
				// boundary.
				ds.write(out.toByteArray(), 0, out.size());
				ds.writeBytes(end);
			}

			if (pic2 != null) {
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"pic2\";filename=\"pict2.png\""
						+ end);
				ds.writeBytes("Content-Type: image/*; charset=GBK" + end);
				ds.writeBytes(end);
				int bitmapnum = 4;
				int bmpsize = pic2.getWidth() * pic2.getHeight() * bitmapnum;
				if (bmpsize > 153600) {
					bmpsize = 153600;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream(bmpsize);
				pic2.compress(Bitmap.CompressFormat.JPEG, 100, out);
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ds.write(out.toByteArray(), 0, out.size());
				ds.writeBytes(end);
			}

			// Closes the multipart body. The flush after it pushes every buffered byte out before
			// the reply is read.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();

			InputStream is = http_conn.getInputStream();
			StringBuffer xmlbuf = new StringBuffer();
			BufferedReader bufreader = new BufferedReader(
					new InputStreamReader(is, "GBK"));
			String inputLine = "";
			while ((inputLine = bufreader.readLine()) != null) {
				inputLine += "\r\n";
				xmlbuf.append(inputLine);
			}
			bufreader.close();
			ds.close();

			return xmlbuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only through the catch, so it returns null.
		return result;
	}
}
