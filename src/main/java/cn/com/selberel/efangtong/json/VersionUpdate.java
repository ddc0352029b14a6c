/*
 * Parses a JSON object into a list of Version entries, each holding three strings, plus the int
 * under "total"; Gson matches each JSON key to the field of the same name.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class VersionUpdate {

	private LinkedList<Version> result;
	private int total;

	public LinkedList<Version> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public VersionUpdate(LinkedList<Version> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input returns null; malformed JSON throws.
	 */
	public static VersionUpdate versionUpdate_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		VersionUpdate list = gson.fromJson(pJsonStr, VersionUpdate.class);
		return list;
	}

	public class Version {

		private String platform;
		private String code;
		private String download;

		public String getPlatform() {
			return platform;
		}

		public String getCode() {
			return code;
		}

		public String getDownload() {
			return download;
		}
	}
}
