/*
 * Parses a reply into a list of Black entries and a total. The class has only the two-argument
 * constructor, so Gson builds it without calling any constructor and sets result and total
 * straight from the JSON. Both stay null or 0 when their keys are missing.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class BlackFriends {

	private LinkedList<Black> result;
	private int total;

	public LinkedList<Black> getResult() {
		return result;
	}

	public void setResult(LinkedList<Black> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public BlackFriends(LinkedList<Black> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static BlackFriends searchBlack_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		BlackFriends list = gson.fromJson(pJsonStr, BlackFriends.class);
		return list;
	}

	public class Black {

		private int id;
		private String name;
		private String remark;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getRemark() {
			return remark;
		}
	}
}
