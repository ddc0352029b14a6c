/*
 * Parses one live session into Live_Show. Its text field is not text but a list of Live_message
 * entries, built by Gson from the JSON array under the key text. The outer class only hosts the
 * parser and the two shapes.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class Live {

	public static Live_Show live_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		Live_Show obj = gson.fromJson(pJsonStr, Live_Show.class);
		return obj;
	}

	public class Live_Show {

		private int id;
		private int uid;
		private String name;
		private String title;
		private String start_at;
		private String picture;
		private LinkedList<Live_message> text;

		public int getId() {
			return id;
		}

		public int getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			return title;
		}

		public String getStart_at() {
			return start_at;
		}

		public String getPicture() {
			return picture;
		}

		public LinkedList<Live_message> getText() {
			return text;
		}
	}

	public class Live_message {

		private int id;
		private String message;
		private String update_at;
		private int comment;
		private String images;

		public int getId() {
			return id;
		}

		public String getMessage() {
			return message;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public int getComment() {
			return comment;
		}

		public String getImages() {
			return images;
		}

		/**
		 * The only setter on Live_message, so images can be replaced after parsing while the other
		 * fields stay as parsed.
		 */
		public void setImages(String images) {
			this.images = images;
		}
	}
}
