/*
 * Turns a JSON object with a "result" array and a "total" number into a list of Search_OldHouse
 * entries and a count, with Gson copying each JSON key into the field of the same name. The
 * entries expose only getters, so their values are read-only once parsed.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class SearchOldHouse {

	private LinkedList<Search_OldHouse> result;
	private int total;

	public LinkedList<Search_OldHouse> getResult() {
		return result;
	}

	public void setResult(LinkedList<Search_OldHouse> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public SearchOldHouse(LinkedList<Search_OldHouse> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input returns null; malformed JSON throws.
	 */
	public static SearchOldHouse searchOld_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		SearchOldHouse list = gson.fromJson(pJsonStr, SearchOldHouse.class);
		return list;
	}

	public class Search_OldHouse {

		private int id;
		private String title;
		private String source;
		private String community;
		private String unit;
		private String area;
		/**
		 * Parsed as a double, so a value such as 89.5 keeps its fraction, while price stays text.
		 */
		private double size;
		private String price;
		private int recomment;
		private int hot;
		private String update_at;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getSource() {
			return source;
		}

		public String getCommunity() {
			return community;
		}

		public String getUnit() {
			return unit;
		}

		public String getArea() {
			return area;
		}

		public double getSize() {
			return size;
		}

		public String getPrice() {
			return price;
		}

		public int getRecomment() {
			return recomment;
		}

		public int getHot() {
			return hot;
		}

		public String getUpdate_at() {
			return update_at;
		}
	}
}
