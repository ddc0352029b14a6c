/*
 * Parses one listing's detail JSON into an OldHouse through Gson, including its pictures array,
 * which becomes a LinkedList of PhotosList. Every scalar field has a getter and a setter, so a
 * parsed object can be edited; pictures has only a getter. Fields are matched to JSON keys by
 * exact name, so renaming one silently leaves it unset.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class OldHouseDetail {

	/**
	 * Uses a new Gson per call. Null or empty input gives null and malformed JSON throws
	 * JsonSyntaxException, so callers must check for both before use.
	 */
	public static OldHouse oldHouse_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		OldHouse obj = gson.fromJson(pJsonStr, OldHouse.class);
		return obj;
	}

	public class OldHouse {

		private int id;
		private String name;
		private String title;
		private String update_at;
		/**
		 * price is a String here, so any text passes through and a JSON number becomes its string
		 * form.
		 */
		private String price;
		private String community;
		private String unit;
		private String area;
		/**
		 * map is kept as one raw string; nothing here parses it.
		 */
		private String map;
		/**
		 * size is the only double field. An integer in the JSON reads as a whole-number double,
		 * and a non-numeric string makes Gson throw.
		 */
		private double size;
		private String type;
		private String room;
		private String support;
		private String traffic;
		private String nature;
		private String effect;
		private String person;
		private String tel;
		private String address;
		private String floor;
		private String face;
		private String fitment;
		/**
		 * years, floor and similar values are strings, so no numeric checks happen on them.
		 */
		private String years;
		private String lookhouse;
		private String detail;
		/**
		 * recomment and hot are ints copied as is; absent keys give 0.
		 */
		private int recomment;
		private int hot;
		/**
		 * Built by Gson from the pictures array; null when the JSON has no such key.
		 */
		private LinkedList<PhotosList> pictures;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public void setUpdate_at(String update_at) {
			this.update_at = update_at;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getCommunity() {
			return community;
		}

		public void setCommunity(String community) {
			this.community = community;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public String getMap() {
			return map;
		}

		public void setMap(String map) {
			this.map = map;
		}

		public double getSize() {
			return size;
		}

		public void setSize(double size) {
			this.size = size;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getRoom() {
			return room;
		}

		public void setRoom(String room) {
			this.room = room;
		}

		public String getSupport() {
			return support;
		}

		public void setSupport(String support) {
			this.support = support;
		}

		public String getTraffic() {
			return traffic;
		}

		public void setTraffic(String traffic) {
			this.traffic = traffic;
		}

		public String getNature() {
			return nature;
		}

		public void setNature(String nature) {
			this.nature = nature;
		}

		public String getEffect() {
			return effect;
		}

		public void setEffect(String effect) {
			this.effect = effect;
		}

		public String getPerson() {
			return person;
		}

		public void setPerson(String person) {
			this.person = person;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getFloor() {
			return floor;
		}

		public void setFloor(String floor) {
			this.floor = floor;
		}

		public String getFace() {
			return face;
		}

		public void setFace(String face) {
			this.face = face;
		}

		public String getFitment() {
			return fitment;
		}

		public void setFitment(String fitment) {
			this.fitment = fitment;
		}

		public String getYears() {
			return years;
		}

		public void setYears(String years) {
			this.years = years;
		}

		public String getLookhouse() {
			return lookhouse;
		}

		public void setLookhouse(String lookhouse) {
			this.lookhouse = lookhouse;
		}

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public int getRecomment() {
			return recomment;
		}

		public void setRecomment(int recomment) {
			this.recomment = recomment;
		}

		public int getHot() {
			return hot;
		}

		public void setHot(int hot) {
			this.hot = hot;
		}

		public LinkedList<PhotosList> getPictures() {
			return pictures;
		}
	}

	/**
	 * One picture: picname plus the picico_url and picbig_url strings. It is a separate type from
	 * RentDetail.PhotosList even though the fields match, so neither can stand in for the other.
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
