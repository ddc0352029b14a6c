/*
 * Parses a location search reply into Location entries and a total. Each Location holds pid, name,
 * text, a picture URL and a coordinate pair. Gson allocates the object without running the
 * constructor.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class LocationSearch {

	private LinkedList<Location> result;
	private int total;

	public LinkedList<Location> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public LocationSearch(LinkedList<Location> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static LocationSearch searchLocation_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		LocationSearch list = gson.fromJson(pJsonStr, LocationSearch.class);
		return list;
	}

	public class Location {

		private int pid;
		private String name;
		private String text;
		private String pic_url;
		/**
		 * latitude and longitude are doubles, so string coordinates in the JSON are parsed as
		 * numbers. A missing key gives 0.0.
		 */
		private double latitude;
		private double longitude;

		public int getPid() {
			return pid;
		}

		public String getName() {
			return name;
		}

		public String getText() {
			return text;
		}

		public String getPic_url() {
			return pic_url;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}
}
