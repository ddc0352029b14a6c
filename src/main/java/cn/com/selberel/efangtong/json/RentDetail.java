/*
 * Parses one rental listing's JSON into a Rent. Its fields mirror OldHouseDetail.OldHouse but add
 * from, method and rent_method and drop nature and years. Rent has getters only, so it is
 * read-only after parsing. Its pictures array becomes a LinkedList of this file's own PhotosList.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class RentDetail {

	/**
	 * Null or empty input gives null rather than an empty Rent.
	 */
	public static Rent rent_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		Rent obj = gson.fromJson(pJsonStr, Rent.class);
		return obj;
	}

	public class Rent {

		private int id;
		private String name;
		private String title;
		/**
		 * from is a legal Java field name and maps to the JSON key from without any annotation.
		 */
		private String from;
		private String update_at;
		private String price;
		private String community;
		private String unit;
		private String area;
		private String map;
		/**
		 * size is a double, so a non-numeric JSON value makes Gson throw JsonSyntaxException and
		 * fails the whole parse.
		 */
		private double size;
		private String type;
		private String room;
		private String support;
		private String traffic;
		private String method;
		/**
		 * method and rent_method are separate raw strings; nothing here relates or validates them.
		 */
		private String rent_method;
		private String effect;
		private String person;
		private String tel;
		private String address;
		private String floor;
		private String face;
		private String fitment;
		private String lookhouse;
		private String detail;
		private int recomment;
		private int hot;
		/**
		 * null when the JSON has no pictures key; otherwise Gson fills each element from the
		 * matching array object.
		 */
		private LinkedList<PhotosList> pictures;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			return title;
		}

		public String getFrom() {
			return from;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public String getPrice() {
			return price;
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

		public String getMap() {
			return map;
		}

		public double getSize() {
			return size;
		}

		public String getType() {
			return type;
		}

		public String getRoom() {
			return room;
		}

		public String getSupport() {
			return support;
		}

		public String getTraffic() {
			return traffic;
		}

		public String getMethod() {
			return method;
		}

		public String getRent_method() {
			return rent_method;
		}

		public String getEffect() {
			return effect;
		}

		public String getPerson() {
			return person;
		}

		public String getTel() {
			return tel;
		}

		public String getAddress() {
			return address;
		}

		public String getFloor() {
			return floor;
		}

		public String getFace() {
			return face;
		}

		public String getFitment() {
			return fitment;
		}

		public String getLookhouse() {
			return lookhouse;
		}

		public String getDetail() {
			return detail;
		}

		public int getRecomment() {
			return recomment;
		}

		public int getHot() {
			return hot;
		}

		public LinkedList<PhotosList> getPictures() {
			return pictures;
		}
	}

	/**
	 * Same field set as OldHouseDetail.PhotosList but a distinct type.
	 */
	public class PhotosList {

		private String picname;
		private String picico_url;
		private String picbig_url;

		public String getPicname() {
			return picname;
		}

		public String getPicico_url() {
			return picico_url;
		}

		public String getPicbig_url() {
			return picbig_url;
		}
	}
}
