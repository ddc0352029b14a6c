/*
 * Turns a JSON object with a "result" array and a "total" number into a list of Search_Rent
 * entries and a count, with Gson copying each JSON key into the field of the same name. Its entry
 * fields match Search_OldHouse except that the label arrives under "name" rather than "title".
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class SearchRent {

	private LinkedList<Search_Rent> result;
	private int total;

	public LinkedList<Search_Rent> getResult() {
		return result;
	}

	public void setResult(LinkedList<Search_Rent> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public SearchRent(LinkedList<Search_Rent> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input returns null; malformed JSON throws.
	 */
	public static SearchRent searchRent_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		SearchRent list = gson.fromJson(pJsonStr, SearchRent.class);
		return list;
	}

	public class Search_Rent {

		private int id;
		private String name;
		private String source;
		private String community;
		private String unit;
		private String area;
		/**
		 * A double, so a size of 89.5 keeps its fraction; a non-numeric string here makes parsing
		 * fail.
		 */
		private double size;
		private String price;
		private int recomment;
		private int hot;
		private String update_at;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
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
