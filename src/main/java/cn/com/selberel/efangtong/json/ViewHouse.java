/*
 * Parses a JSON object directly into one View_House record, with no result/total wrapper, and
 * builds its nested "photos" array into a list of Photo objects; Gson copies each JSON key into
 * the field of the same name. ViewHouse itself holds no state.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class ViewHouse {

	/**
	 * Null or empty input returns null; malformed JSON throws.
	 */
	public static View_House vh_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		View_House obj = gson.fromJson(pJsonStr, View_House.class);
		return obj;
	}

	public class View_House {

		private int id;
		private String name;
		private String catname;
		private String state;
		/**
		 * An int here, unlike the text price of Search_House, so a value such as 12.5 or one with
		 * non-digits makes Gson throw.
		 */
		private int price;
		private String address;
		private String map;
		private String area;
		private String property;
		private String selladdress;
		private String tel;
		private int focused;
		private int num_look;
		private int num_buy;
		private int num_oldhouse;
		/**
		 * Null when the JSON has no "photos" key.
		 */
		private LinkedList<Photo> photos;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getCatname() {
			return catname;
		}

		public String getState() {
			return state;
		}

		public int getPrice() {
			return price;
		}

		public String getAddress() {
			return address;
		}

		public String getMap() {
			return map;
		}

		public String getArea() {
			return area;
		}

		public String getProperty() {
			return property;
		}

		public String getSelladdress() {
			return selladdress;
		}

		public String getTel() {
			return tel;
		}

		public int getFocused() {
			return focused;
		}

		public int getNum_look() {
			return num_look;
		}

		public int getNum_buy() {
			return num_buy;
		}

		public int getNum_oldhouse() {
			return num_oldhouse;
		}

		public LinkedList<Photo> getPhotos() {
			return photos;
		}
	}

	public class Photo {

		private String picico_url;
		private String picbig_url;

		public String getPicico_url() {
			return picico_url;
		}

		public String getPicbig_url() {
			return picbig_url;
		}
	}
}
