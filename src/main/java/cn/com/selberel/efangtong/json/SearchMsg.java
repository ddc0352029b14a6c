/*
 * Turns a JSON object with a "result" array and a "total" number into a list of message entries
 * and a count, with Gson copying each JSON key into the field of the same name. Both the wrapper
 * and its entries have setters, and the wrapper also has an empty constructor, so an instance can
 * be built and filled by hand as well as parsed.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class SearchMsg {

	private LinkedList<Search_Msg> result;
	private int total;

	public LinkedList<Search_Msg> getResult() {
		return result;
	}

	public void setResult(LinkedList<Search_Msg> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Starts an empty wrapper whose list stays null and whose total stays 0 until the setters run.
	 */
	public SearchMsg() {
	}

	public SearchMsg(LinkedList<Search_Msg> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input returns null; malformed JSON throws from Gson.
	 */
	public static SearchMsg searchMsg_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		SearchMsg list = gson.fromJson(pJsonStr, SearchMsg.class);
		return list;
	}

	public class Search_Msg {

		private int id;
		private String title;
		/**
		 * Filled from the JSON key "context", because Gson matches keys to field names, so
		 * renaming this field leaves it null after parsing.
		 */
		private String context;
		private String date;
		private String pic_t;
		private String pics;
		private String catname;
		private String user;
		private int uid;
		private int cityid;
		private int comment;
		private int classtype;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContext() {
			return context;
		}

		public void setContext(String context) {
			this.context = context;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getPic_t() {
			return pic_t;
		}

		public void setPic_t(String pic_t) {
			this.pic_t = pic_t;
		}

		public String getPics() {
			return pics;
		}

		public void setPics(String pics) {
			this.pics = pics;
		}

		public String getCatname() {
			return catname;
		}

		public void setCatname(String catname) {
			this.catname = catname;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public int getCityid() {
			return cityid;
		}

		public void setCityid(int cityid) {
			this.cityid = cityid;
		}

		public int getComment() {
			return comment;
		}

		public void setComment(int comment) {
			this.comment = comment;
		}

		public int getClasstype() {
			return classtype;
		}

		public void setClasstype(int classtype) {
			this.classtype = classtype;
		}
	}
}
