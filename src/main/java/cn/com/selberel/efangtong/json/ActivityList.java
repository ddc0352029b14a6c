/*
 * Maps a paged activity search reply into a list of Search_Activity rows plus a total count.
 * searchActivity_ParseFromJSON hands the whole string to a fresh Gson. Gson fills result from the
 * JSON array named result and total from the number named total. Each array element becomes one
 * Search_Activity.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class ActivityList {

	private LinkedList<Search_Activity> result;
	private int total;

	public LinkedList<Search_Activity> getResult() {
		return result;
	}

	public void setResult(LinkedList<Search_Activity> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * No-argument constructor, which Gson uses when parsing, so result stays null if the JSON has
	 * no result key.
	 */
	public ActivityList() {
	}

	public ActivityList(LinkedList<Search_Activity> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Gson yields null for a null or empty string and throws on malformed JSON, so callers must
	 * handle both.
	 */
	public static ActivityList searchActivity_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		ActivityList list = gson.fromJson(pJsonStr, ActivityList.class);
		return list;
	}

	public class Search_Activity {

		private int id;
		private String name;
		private String text;
		/**
		 * End time as a raw string; no date parsing happens here.
		 */
		private String endtime;
		private String city;
		private String pic_sl;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getEndtime() {
			return endtime;
		}

		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getPic_sl() {
			return pic_sl;
		}

		public void setPic_sl(String pic_sl) {
			this.pic_sl = pic_sl;
		}
	}
}
