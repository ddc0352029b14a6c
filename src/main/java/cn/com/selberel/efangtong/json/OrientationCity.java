/*
 * Parses a city list into City entries and a total, each with cityid, city, lon and lat.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class OrientationCity {

	private LinkedList<City> result;
	private int total;

	public LinkedList<City> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public OrientationCity(LinkedList<City> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static OrientationCity orientationCity_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		OrientationCity list = gson.fromJson(pJsonStr, OrientationCity.class);
		return list;
	}

	public class City {

		private int cityid;
		private String city;
		/**
		 * lon and lat stay strings, unlike the doubles in LocationSearch, so callers must parse
		 * them before doing arithmetic.
		 */
		private String lon;
		private String lat;

		public int getCityid() {
			return cityid;
		}

		public String getCity() {
			return city;
		}

		public String getLon() {
			return lon;
		}

		public String getLat() {
			return lat;
		}
	}
}
