/*
 * Turns a JSON object into a list of Topic_Detail entries and the int under its "total" key. Gson
 * copies each JSON key into the field of the same name and builds the nested "reprs" array inside
 * each entry into a list of Reprs objects the same way. The result is two levels deep: the
 * entries, each with its own list.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class TopicDetail {

	private LinkedList<Topic_Detail> result;
	private int total;

	public LinkedList<Topic_Detail> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public TopicDetail(LinkedList<Topic_Detail> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input returns null; malformed JSON throws.
	 */
	public static TopicDetail topicDetail_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		TopicDetail list = gson.fromJson(pJsonStr, TopicDetail.class);
		return list;
	}

	public class Topic_Detail {

		private int id;
		private int uid;
		private String user;
		private String date;
		private String text;
		private String image;
		private int comment;
		/**
		 * Stays null when an entry's JSON has no "reprs" key, so check it before iterating.
		 */
		private LinkedList<Reprs> reprs;

		public int getId() {
			return id;
		}

		public int getUid() {
			return uid;
		}

		public String getUser() {
			return user;
		}

		public String getDate() {
			return date;
		}

		public String getText() {
			return text;
		}

		public String getImage() {
			return image;
		}

		public int getComment() {
			return comment;
		}

		public LinkedList<Reprs> getReprs() {
			return reprs;
		}
	}

	public class Reprs {

		private int id;
		private String title;
		private String user;
		private String update_at;
		private String image;
		private int comment;

		public int getId() {
			return id;
		}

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

		public int getComment() {
			return comment;
		}
	}
}
