/*
 * Turns a JSON object with a "result" array and a "total" number into a list of news entries and a
 * count, with Gson copying each JSON key into the field of the same name. The empty constructor
 * and the setters also let an instance be built by hand.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class SearchNews {

	private LinkedList<Search_News> result;
	private int total;

	public LinkedList<Search_News> getResult() {
		return result;
	}

	public void setResult(LinkedList<Search_News> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public SearchNews() {
	}

	public SearchNews(LinkedList<Search_News> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input returns null and malformed JSON throws, so callers must handle both
	 * before they read the list.
	 */
	public static SearchNews searchNews_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		SearchNews list = gson.fromJson(pJsonStr, SearchNews.class);
		return list;
	}

	public class Search_News {

		private int id;
		private String title;
		private String text;
		/**
		 * Field names double as JSON keys, so update_at must keep its underscore or it is no
		 * longer filled.
		 */
		private String update_at;
		private String pic_sl;
		private int cityid;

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

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public void setUpdate_at(String update_at) {
			this.update_at = update_at;
		}

		public String getPic_sl() {
			return pic_sl;
		}

		public void setPic_sl(String pic_sl) {
			this.pic_sl = pic_sl;
		}

		public int getCityid() {
			return cityid;
		}

		public void setCityid(int cityid) {
			this.cityid = cityid;
		}
	}
}
