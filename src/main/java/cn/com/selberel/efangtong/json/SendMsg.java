/*
 * Parses a JSON reply with Gson into a Result holding one boolean flag.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class SendMsg {
	public static Result sendMsg_ParseFromJSON(String pJsonStr) {

		Gson gson = new Gson();
		Result User = gson.fromJson(pJsonStr, Result.class);
		return User;

	}
}
