/*
 * Turns a JSON object with a "result" array and a "total" number into a list of house entries and
 * a count, with Gson copying each JSON key into the field of the same name. Callers can replace
 * the list or the count afterwards through the setters.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class SearchHouse {

	private LinkedList<Search_House> result;
	private int total;

	public LinkedList<Search_House> getResult() {
		return result;
	}

	public void setResult(LinkedList<Search_House> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public SearchHouse(LinkedList<Search_House> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input returns null; malformed JSON, or a non-numeric string where an int field
	 * is expected, makes Gson throw.
	 */
	public static SearchHouse search_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		SearchHouse list = gson.fromJson(pJsonStr, SearchHouse.class);
		return list;
	}

	public class Search_House {

		private int id;
		private String name;
		private String catname;
		private String houseType;
		private String address;
		/**
		 * Kept as text, so a JSON number or string under "price" is stored as a string and never
		 * parsed here.
		 */
		private String price;
		private int state;
		private int focus;
		private int cityid;
		private String pic_sl;
		private String update_at;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCatname() {
			return catname;
		}

		public String getHouseType() {
			return houseType;
		}

		public String getAddress() {
			return address;
		}

		public String getPrice() {
			return price;
		}

		public int getState() {
			return state;
		}

		public int getFocus() {
			return focus;
		}

		public int getCityid() {
			return cityid;
		}

		public String getPic_sl() {
			return pic_sl;
		}

		public String getUpdate_at() {
			return update_at;
		}
	}
}
