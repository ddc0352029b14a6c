/*
 * Parses JSON into a NewMsg. Gson runs the default constructor, so a reply without a number key
 * keeps the initial "0,0,0,0".
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class NewMsg {
	private String number = "0,0,0,0";

	public String getNumber() {
		return number;
	}

	public void setNumber(String i) {
		this.number = i;
	}

	public static NewMsg newmsg_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		NewMsg user = gson.fromJson(pJsonStr, NewMsg.class);
		return user;
	}

}
