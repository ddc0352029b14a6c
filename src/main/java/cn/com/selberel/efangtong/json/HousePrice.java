/*
 * Parses a price list reply into Price_House rows and a total. The no-argument constructor lets
 * Gson build the object normally before filling fields by name. The setters on each row allow
 * changes after parsing.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class HousePrice {

	private LinkedList<Price_House> result;
	private int total;

	public LinkedList<Price_House> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public HousePrice() {
	}

	public HousePrice(LinkedList<Price_House> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static HousePrice price_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		HousePrice list = gson.fromJson(pJsonStr, HousePrice.class);
		return list;
	}

	public class Price_House {

		private int id;
		private String housename;
		/**
		 * price is an int, so a JSON value with a fraction or with non-numeric text makes Gson
		 * throw.
		 */
		private int price;
		private String update_at;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getHousename() {
			return housename;
		}

		public void setHousename(String housename) {
			this.housename = housename;
		}

		public int getPrice() {
			return price;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public void setUpdate_at(String update_at) {
			this.update_at = update_at;
		}
	}
}
