/*
 * Parses a list of live sessions into Living entries and a total. The public no-argument
 * constructor lets Gson create the object before setting result and total by name; the
 * two-argument one is for building a list in code. Each Living can be edited through setters after
 * parsing, except isend.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class LiveList {

	private LinkedList<Living> result;
	private int total;

	public LinkedList<Living> getResult() {
		return result;
	}

	public void setResult(LinkedList<Living> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public LiveList() {
	}

	public LiveList(LinkedList<Living> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Creates a new Gson on every call, so no parser state is shared between calls.
	 */
	public static LiveList living_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		LiveList list = gson.fromJson(pJsonStr, LiveList.class);
		return list;
	}

	public class Living {

		private int id;
		private int uid;
		private String user;
		private String title;
		private String image;
		private String update_at;
		/**
		 * Int flag taken unchanged from the JSON; a missing key means 0.
		 */
		private int isend;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public void setUpdate_at(String update_at) {
			this.update_at = update_at;
		}

		public int getIsend() {
			return isend;
		}
	}
}
