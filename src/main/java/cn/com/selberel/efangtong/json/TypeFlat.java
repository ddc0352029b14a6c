/*
 * Parses a JSON object into an untyped "result" list, whose elements Gson builds as maps, lists,
 * strings, doubles or booleans, and a "total" number.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class TypeFlat {

	private LinkedList<Object> result;
	private int total;

	public TypeFlat(LinkedList<Object> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static TypeFlat typeflat_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		TypeFlat list = gson.fromJson(pJsonStr, TypeFlat.class);
		return list;
	}
}
