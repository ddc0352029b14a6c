/*
 * Parses one news item into News, matching the JSON keys field for field, including summary
 * alongside text. Getters expose every field and nothing is converted, so update_at and images
 * stay raw strings.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class NewsShow {

	public static News showNews_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		News obj = gson.fromJson(pJsonStr, News.class);
		return obj;
	}

	public class News {

		private int id;
		private String type;
		private String title;
		private String summary;
		private String text;
		private String update_at;
		private String images;
		private String source;
		/**
		 * Int taken as is from the JSON; 0 when the key is missing.
		 */
		private int comment;

		public int getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getSummary() {
			return summary;
		}

		public String getText() {
			return text;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public String getImages() {
			return images;
		}

		public String getSource() {
			return source;
		}

		public int getComment() {
			return comment;
		}
	}
}
