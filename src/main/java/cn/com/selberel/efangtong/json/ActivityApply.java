/*
 * Parses a JSON reply into From, which has no fields, so Gson drops every JSON member.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class ActivityApply {

	public static From from_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		From obj = gson.fromJson(pJsonStr, From.class);
		return obj;
	}

	public class From {
	}
}
