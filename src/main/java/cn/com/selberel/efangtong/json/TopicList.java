/*
 * Turns a JSON object into a list of Search_Topic entries and the int under its "total" key, with
 * Gson copying each JSON key into the field of the same name. Each entry's "reprs" array is parsed
 * into Repls objects, which carry only text, with no id or count. The wrapper and the entries have
 * setters, except for the nested list, which only parsing sets.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class TopicList {

	private LinkedList<Search_Topic> result;
	private int total;

	public LinkedList<Search_Topic> getResult() {
		return result;
	}

	public void setResult(LinkedList<Search_Topic> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Gives an empty wrapper with a null list and total 0, to be filled through the setters.
	 */
	public TopicList() {
	}

	public TopicList(LinkedList<Search_Topic> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input returns null; malformed JSON throws.
	 */
	public static TopicList searchTopic_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		TopicList list = gson.fromJson(pJsonStr, TopicList.class);
		return list;
	}

	public class Search_Topic {

		private int id;
		private String title;
		private String user;
		private int uid;
		private String update_at;
		private String image;
		private int comment;
		/**
		 * Null when the JSON entry has no "reprs" key.
		 */
		private LinkedList<Repls> reprs;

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

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public void setUpdate_at(String update_at) {
			this.update_at = update_at;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public int getComment() {
			return comment;
		}

		public void setComment(int comment) {
			this.comment = comment;
		}

		public LinkedList<Repls> getReprs() {
			return reprs;
		}
	}

	public class Repls {

		private String title;
		private String user;
		private String update_at;
		private String image;

		public String getTitle() {
			return title;
		}

		public String getUser() {
			return user;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public String getImage() {
			return image;
		}
	}
}
