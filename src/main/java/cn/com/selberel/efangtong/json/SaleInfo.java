/*
 * Models a list response: Gson fills result, a LinkedList of Sale entries, and total from the JSON
 * keys of the same names. Each Sale keeps its listing fields as plain strings, except hid, which
 * is an int. saleinfo_ParseFromJSON is the entry point. The constructor and setters let callers
 * build or change an instance by hand.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class SaleInfo {

	private LinkedList<Sale> result;
	/**
	 * total is read from the JSON on its own and is never worked out from the size of the list.
	 */
	private int total;

	public LinkedList<Sale> getResult() {
		return result;
	}

	public void setResult(LinkedList<Sale> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public SaleInfo(LinkedList<Sale> result, int total) {

		this.result = result;
		this.total = total;
	}

	public static SaleInfo saleinfo_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		SaleInfo Houses = gson.fromJson(pJsonStr, SaleInfo.class);
		return Houses;

	}

	public class Sale {

		private String catname;
		private int hid;
		private String housename;
		private String saletext;
		private String update_at;

		public String getCatname() {
			return catname;
		}

		public void setCatname(String catname) {
			this.catname = catname;
		}

		public int getHid() {
			return hid;
		}

		public void setHid(int hid) {
			this.hid = hid;
		}

		public String getHousename() {
			return housename;
		}

		public void setHousename(String housename) {
			this.housename = housename;
		}

		public String getSaletext() {
			return saletext;
		}

		public void setSaletext(String saletext) {
			this.saletext = saletext;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public void setUpdate_at(String update_at) {
			this.update_at = update_at;
		}

	}
}
