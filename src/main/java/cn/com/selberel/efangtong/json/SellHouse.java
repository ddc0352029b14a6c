/*
 * Turns a JSON object with a "result" array and a "total" number into a list of Sell_House entries
 * and a count, with Gson copying each JSON key into the field of the same name.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class SellHouse {

	private LinkedList<Sell_House> result;
	private int total;

	public LinkedList<Sell_House> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Gives an empty wrapper with a null list and total 0; the wrapper has no setters, so only the
	 * entries can be filled by hand.
	 */
	public SellHouse() {
	}

	public SellHouse(LinkedList<Sell_House> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static SellHouse sell_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		SellHouse list = gson.fromJson(pJsonStr, SellHouse.class);
		return list;
	}

	public class Sell_House {

		private int id;
		private String name;
		private String selltxt;
		private String update_at;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSelltxt() {
			return selltxt;
		}

		public void setSelltxt(String selltxt) {
			this.selltxt = selltxt;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public void setUpdate_at(String update_at) {
			this.update_at = update_at;
		}
	}
}
