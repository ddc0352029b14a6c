/*
 * Turns a JSON object into a list of replies plus the int found under its "total" key; Gson fills
 * each field from the JSON key of the same name, including the fields of every nested reply.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class ReplyList {

	private LinkedList<Reply> result;
	private int total;

	public LinkedList<Reply> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public ReplyList(LinkedList<Reply> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input gives null, and malformed JSON makes Gson throw.
	 */
	public static ReplyList replyList_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		ReplyList list = gson.fromJson(pJsonStr, ReplyList.class);
		return list;
	}

	public class Reply {

		private int id;
		private int uid;
		private String name;
		private String date;
		private String text;
		private String picture;

		public int getId() {
			return id;
		}

		public int getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public String getDate() {
			return date;
		}

		public String getText() {
			return text;
		}

		public String getPicture() {
			return picture;
		}
	}
}
