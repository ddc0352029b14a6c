/*
 * Parses a gallery reply into Gallery_House items plus a total. Each item has a type code, a
 * title, and the picico_url and picbig_url strings.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class HouseGallery {

	private LinkedList<Gallery_House> result;
	private int total;

	public LinkedList<Gallery_House> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public HouseGallery(LinkedList<Gallery_House> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static HouseGallery hg_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		HouseGallery list = gson.fromJson(pJsonStr, HouseGallery.class);
		return list;
	}

	public class Gallery_House {

		/**
		 * Int code copied from the JSON; 0 when absent.
		 */
		private int type;
		private String title;
		private String picico_url;
		private String picbig_url;

		public int getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getPicico_url() {
			return picico_url;
		}

		public String getPicbig_url() {
			return picbig_url;
		}
	}
}
