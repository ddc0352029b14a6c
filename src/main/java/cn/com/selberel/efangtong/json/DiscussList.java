/*
 * Parses a discussion list reply into Discuss entries and a total with one Gson call. With no
 * no-argument constructor, Gson allocates the object directly, so result is null and total is 0
 * when the JSON lacks those keys.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class DiscussList {

	private LinkedList<Discuss> result;
	private int total;

	public LinkedList<Discuss> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public DiscussList(LinkedList<Discuss> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static DiscussList discussList_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		DiscussList list = gson.fromJson(pJsonStr, DiscussList.class);
		return list;
	}

	public class Discuss {

		private int id;
		private String name;
		private String content;
		/**
		 * Picture reference as a plain string; nothing here loads or validates it.
		 */
		private String picture;
		private String update_at;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getContent() {
			return content;
		}

		public String getPicture() {
			return picture;
		}

		public String getUpdate_at() {
			return update_at;
		}
	}
}
