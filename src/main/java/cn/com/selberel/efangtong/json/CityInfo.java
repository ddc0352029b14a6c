/*
 * Parses a city list reply into City_Info id and name pairs plus a total. With no no-argument
 * constructor, Gson creates the object without running the constructor, so the fields come only
 * from the JSON.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class CityInfo {

	private LinkedList<City_Info> result;
	private int total;

	public LinkedList<City_Info> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public CityInfo(LinkedList<City_Info> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static CityInfo cityInfo_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		CityInfo list = gson.fromJson(pJsonStr, CityInfo.class);
		return list;
	}

	public class City_Info {

		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
