/*
 * Parses a house list reply into Home entries and a total through Gson. Each Home keeps price, tel
 * and image as strings, so any formatting in the JSON passes through unchanged.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class HomeHouse {

	private LinkedList<Home> result;
	private int total;

	public LinkedList<Home> getResult() {
		return result;
	}

	public void setResult(LinkedList<Home> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public HomeHouse(LinkedList<Home> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static HomeHouse home_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		HomeHouse list = gson.fromJson(pJsonStr, HomeHouse.class);
		return list;
	}

	public class Home {

		private int id;
		private String type;
		private String name;
		/**
		 * price is a String here, unlike HousePrice where it is an int, so a JSON number arrives
		 * as its text.
		 */
		private String price;
		private String tel;
		private String image;

		public int getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getTel() {
			return tel;
		}

		public String getImage() {
			return image;
		}
	}
}
