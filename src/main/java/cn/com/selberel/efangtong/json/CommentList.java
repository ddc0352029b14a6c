/*
 * Turns a comment list reply into Comment_List entries and a total with one Gson call. Each entry
 * carries the comment's own fields along with catname, title, cid and classtype, all copied by
 * field name. No no-argument constructor exists, so Gson creates the object without running the
 * two-argument one.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class CommentList {

	private LinkedList<Comment_List> result;
	private int total;

	public LinkedList<Comment_List> getResult() {
		return result;
	}

	public void setResult(LinkedList<Comment_List> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public CommentList(LinkedList<Comment_List> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static CommentList commentList_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		CommentList list = gson.fromJson(pJsonStr, CommentList.class);
		return list;
	}

	public class Comment_List {

		private int id;
		private int uid;
		private String user;
		private String update_at;
		/**
		 * agree and disagree are separate int counts; nothing here derives a net score from them.
		 */
		private int agree;
		private int disagree;
		/**
		 * Kept as the raw string; nothing here parses or escapes it.
		 */
		private String commenthtml;
		private String catname;
		private String title;
		private int cid;
		private int classtype;

		public int getId() {
			return id;
		}

		public int getUid() {
			return uid;
		}

		public String getUser() {
			return user;
		}

		public String getUpdate_at() {
			return update_at;
		}

		public int getAgree() {
			return agree;
		}

		public int getDisagree() {
			return disagree;
		}

		public String getCommenthtml() {
			return commenthtml;
		}

		public String getCatname() {
			return catname;
		}

		public String getTitle() {
			return title;
		}

		public int getCid() {
			return cid;
		}

		public int getClasstype() {
			return classtype;
		}
	}
}
