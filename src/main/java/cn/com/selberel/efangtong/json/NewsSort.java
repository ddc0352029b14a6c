/*
 * Parses a news category reply into sort entries and a total. Each entry has cid, catname, num and
 * subscribed. Setters on cid and subscribed let callers change those two after parsing.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class NewsSort {

	private LinkedList<sort> result;
	private int total;

	public LinkedList<sort> getResult() {
		return result;
	}

	public int getTotal() {
		return total;
	}

	public NewsSort(LinkedList<sort> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static NewsSort newSort_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		NewsSort list = gson.fromJson(pJsonStr, NewsSort.class);
		return list;
	}

	public class sort {

		private int cid;
		private String catname;
		private int num;
		/**
		 * Int flag as sent in the JSON; nothing here limits it to 0 or 1.
		 */
		private int subscribed;

		public int getCid() {
			return cid;
		}

		public void setCid(int cid) {
			this.cid = cid;
		}

		public String getCatname() {
			return catname;
		}

		public int getNum() {
			return num;
		}

		public int getSubscribed() {
			return subscribed;
		}

		public void setSubscribed(int subscribed) {
			this.subscribed = subscribed;
		}
	}
}
