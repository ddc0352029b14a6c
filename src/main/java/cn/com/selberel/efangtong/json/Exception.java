/*
 * Reads an error reply into the code, msg and completion fields of Show_Exception. Within this
 * package the simple name Exception means this class, not java.lang.Exception.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class Exception {

	public static Show_Exception exception_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		Show_Exception obj = gson.fromJson(pJsonStr, Show_Exception.class);
		return obj;
	}

	public class Show_Exception {

		private int code;
		private String msg;
		private int completion;

		public int getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}

		public int getCompletion() {
			return completion;
		}
	}
}
