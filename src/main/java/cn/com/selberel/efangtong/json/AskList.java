/*
 * Maps a question search reply into a list of Search_Ask entries and a total.
 * searchAsk_ParseFromJSON gives the string to a new Gson, which uses the no-argument constructor
 * and then fills result and total by field name. The two-argument constructor serves only code
 * that builds a list by hand.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class AskList {

	private LinkedList<Search_Ask> result;
	private int total;

	public LinkedList<Search_Ask> getResult() {
		return result;
	}

	public void setResult(LinkedList<Search_Ask> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public AskList() {
	}

	public AskList(LinkedList<Search_Ask> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Returns null for a null or empty string, as Gson does, and throws JsonSyntaxException on
	 * malformed text.
	 */
	public static AskList searchAsk_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		AskList list = gson.fromJson(pJsonStr, AskList.class);
		return list;
	}

	public class Search_Ask {

		private int id;
		private String title;
		private int uid;
		private String date;
		private String text;
		private String user;
		/**
		 * hid is a plain int, so a missing key leaves it 0, and callers cannot tell that apart
		 * from a real 0.
		 */
		private int hid;
		private int reply;
		private int solve;
		private String house;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public int getHid() {
			return hid;
		}

		public void setHid(int hid) {
			this.hid = hid;
		}

		public int getReply() {
			return reply;
		}

		public void setReply(int reply) {
			this.reply = reply;
		}

		public int getSolve() {
			return solve;
		}

		public void setSolve(int solve) {
			this.solve = solve;
		}

		public String getHouse() {
			return house;
		}
	}
}
