/*
 * Turns one JSON object into an Activity through Gson, matching JSON keys to field names. Keys
 * without a matching field are ignored, and absent keys leave the field 0 or null.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class ActivityDetail {

	public static Activity activity_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		Activity obj = gson.fromJson(pJsonStr, Activity.class);
		return obj;
	}

	public class Activity {

		private String name;
		private String city;
		private String date;
		/**
		 * Raw int from the JSON; a missing key yields 0.
		 */
		private int isend;
		private int joins;
		private String tel;
		private String text;

		public String getName() {
			return name;
		}

		public String getCity() {
			return city;
		}

		public String getDate() {
			return date;
		}

		public int getIsend() {
			return isend;
		}

		public int getJoins() {
			return joins;
		}

		public String getTel() {
			return tel;
		}

		public String getText() {
			return text;
		}
	}
}
