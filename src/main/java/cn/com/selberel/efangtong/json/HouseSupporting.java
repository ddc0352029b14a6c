/*
 * Parses one object holding a location, a supporting text and a list of Traffic entries, each a
 * busname and busline pair. Gson builds the nested list from the traffic JSON array. A missing
 * array leaves getTraffic returning null.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class HouseSupporting {

	public static Supporting_House supporting_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		Supporting_House obj = gson.fromJson(pJsonStr, Supporting_House.class);
		return obj;
	}

	public class Supporting_House {

		private String location;
		private String supporting;
		private LinkedList<Traffic> traffic;

		public String getLocation() {
			return location;
		}

		public String getSupporting() {
			return supporting;
		}

		public LinkedList<Traffic> getTraffic() {
			return traffic;
		}
	}

	public class Traffic {

		private String busname;
		private String busline;

		public String getBusname() {
			return busname;
		}

		public String getBusline() {
			return busline;
		}
	}
}
