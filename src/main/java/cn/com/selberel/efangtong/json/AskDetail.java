/*
 * Parses one question's JSON into an Ask_Detail through a new Gson instance. Each key is copied
 * onto the field of the same name, so renaming a field silently stops it being filled. Besides the
 * question itself, the object carries two further groups of fields, the servic set and the best
 * set, each with a name, a text and a date.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class AskDetail {

	public static Ask_Detail askDetail_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		Ask_Detail obj = gson.fromJson(pJsonStr, Ask_Detail.class);
		return obj;
	}

	public class Ask_Detail {

		private int id;
		private String title;
		private String user;
		private int uid;
		private String start_date;
		private String text;
		private String image;
		/**
		 * Int flag straight from the JSON; 0 when the key is absent.
		 */
		private int closed;
		private String servicname;
		private String servictext;
		private String servicedate;
		/**
		 * bestid is a String, unlike id and uid, so Gson keeps it as text, and a JSON number here
		 * is read as its text form.
		 */
		private String bestid;
		private String bestname;
		private String besttext;
		private String bestdate;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getUser() {
			return user;
		}

		public int getUid() {
			return uid;
		}

		public String getStart_date() {
			return start_date;
		}

		public String getText() {
			return text;
		}

		public String getImage() {
			return image;
		}

		public int getClosed() {
			return closed;
		}

		public String getServicname() {
			return servicname;
		}

		public String getServictext() {
			return servictext;
		}

		public String getServicedate() {
			return servicedate;
		}

		public String getBestid() {
			return bestid;
		}

		public String getBestname() {
			return bestname;
		}

		public String getBesttext() {
			return besttext;
		}

		public String getBestdate() {
			return bestdate;
		}
	}
}
