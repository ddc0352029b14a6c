/*
 * Parses a JSON object straight into an Info record, with no result/total wrapper. Gson copies
 * each JSON key into the Info field of the same name and builds the nested "buyinfo" array into a
 * list of BuyInfo objects the same way. UserInfo holds no state; it only carries the parse method
 * and the two types.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class UserInfo {

	/**
	 * Null or empty input returns null; malformed JSON, or a non-numeric string under an int key
	 * such as "age", makes Gson throw.
	 */
	public static Info info_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		Info obj = gson.fromJson(pJsonStr, Info.class);
		return obj;
	}

	public class Info {

		private String username;
		private String realname;
		private String remark;
		/**
		 * Filled from the JSON key "gander"; the field name must match the key exactly.
		 */
		private String gander;
		private int age;
		private String tel;
		private String mail;
		private String photo;
		private int point;
		private String privacy;
		private int groupid;
		private String date;
		private String e;
		private String qq;
		private String b;
		private String p;
		private String p_i;
		private String f_i;
		private String add;
		private String city;
		/**
		 * Text here, while BuyInfo keeps its city id as an int, so comparing the two needs a
		 * conversion.
		 */
		private String cityid;
		private String size;
		private String price;
		private String type;
		private String flat;
		private String completion;
		/**
		 * Null when the JSON has no "buyinfo" key.
		 */
		private LinkedList<BuyInfo> buyinfo;

		public String getUsername() {
			return username;
		}

		public String getRealname() {
			return realname;
		}

		public String getRemark() {
			return remark;
		}

		public String getGander() {
			return gander;
		}

		public int getAge() {
			return age;
		}

		public String getTel() {
			return tel;
		}

		public String getMail() {
			return mail;
		}

		public String getPhoto() {
			return photo;
		}

		public int getPoint() {
			return point;
		}

		public String getPrivacy() {
			return privacy;
		}

		public int getGroupid() {
			return groupid;
		}

		public String getDate() {
			return date;
		}

		public String getE() {
			return e;
		}

		public String getQq() {
			return qq;
		}

		public String getB() {
			return b;
		}

		public String getP() {
			return p;
		}

		public String getP_i() {
			return p_i;
		}

		public String getF_i() {
			return f_i;
		}

		public String getAdd() {
			return add;
		}

		public String getCity() {
			return city;
		}

		public String getCityid() {
			return cityid;
		}

		public String getSize() {
			return size;
		}

		public String getPrice() {
			return price;
		}

		public String getType() {
			return type;
		}

		public String getFlat() {
			return flat;
		}

		public String getCompletion() {
			return completion;
		}

		public LinkedList<BuyInfo> getBuyinfo() {
			return buyinfo;
		}
	}

	public class BuyInfo {

		private int id;
		private String state;
		private String location;
		private int cityid;
		private String area;
		private int aid;
		private String house;
		private int hid;
		/**
		 * Filled from the JSON key "lssue", spelled exactly as the field is.
		 */
		private String lssue;
		private int lid;
		private String build;
		/**
		 * An int here while num is text, so a non-numeric "unit" value makes parsing of the whole
		 * record fail.
		 */
		private int unit;
		private String num;

		public int getId() {
			return id;
		}

		public String getState() {
			return state;
		}

		public String getLocation() {
			return location;
		}

		public int getCityid() {
			return cityid;
		}

		public String getArea() {
			return area;
		}

		public int getAid() {
			return aid;
		}

		public String getHouse() {
			return house;
		}

		public int getHid() {
			return hid;
		}

		public String getLssue() {
			return lssue;
		}

		public int getLid() {
			return lid;
		}

		public String getBuild() {
			return build;
		}

		public int getUnit() {
			return unit;
		}

		public String getNum() {
			return num;
		}
	}
}
