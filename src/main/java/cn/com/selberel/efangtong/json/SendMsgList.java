/*
 * Turns a JSON object with a "result" array and a "total" number into a list of SendMsg_List
 * entries and a count, with Gson copying each JSON key into the field of the same name. Each entry
 * carries four int ids and eight text fields, all read-only after parsing.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class SendMsgList {

	private LinkedList<SendMsg_List> result;
	private int total;

	public LinkedList<SendMsg_List> getResult() {
		return result;
	}

	public void setResult(LinkedList<SendMsg_List> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public SendMsgList(LinkedList<SendMsg_List> result, int total) {
		this.result = result;
		this.total = total;
	}

	/**
	 * Null or empty input returns null; malformed JSON throws.
	 */
	public static SendMsgList sendMsgList_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		SendMsgList list = gson.fromJson(pJsonStr, SendMsgList.class);
		return list;
	}

	public class SendMsg_List {

		private int id;
		private int uid;
		private int pid;
		private int tid;
		/**
		 * Kept as text, so whatever the JSON sends under "type" is stored as a string and not
		 * checked against fixed values.
		 */
		private String type;
		private String catname;
		private String name;
		private String person;
		private String remark;
		private String title;
		private String text;
		private String date;

		public int getId() {
			return id;
		}

		public int getUid() {
			return uid;
		}

		public int getPid() {
			return pid;
		}

		public int getTid() {
			return tid;
		}

		public String getType() {
			return type;
		}

		public String getCatname() {
			return catname;
		}

		public String getName() {
			return name;
		}

		public String getPerson() {
			return person;
		}

		public String getRemark() {
			return remark;
		}

		public String getTitle() {
			return title;
		}

		public String getText() {
			return text;
		}

		public String getDate() {
			return date;
		}
	}
}
