/*
 * Parses a friend search reply into Friend entries, a total and a type code. The static parser
 * passes the string to a fresh Gson. With no no-argument constructor, the object is allocated
 * without running the three-argument constructor.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class FriendsSearch {

	private LinkedList<Friend> result;
	private int total;
	private int type;

	public LinkedList<Friend> getResult() {
		return result;
	}

	public void setResult(LinkedList<Friend> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public FriendsSearch(LinkedList<Friend> result, int total, int type) {
		this.result = result;
		this.total = total;
		this.type = type;
	}

	public static FriendsSearch searchNews_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		FriendsSearch list = gson.fromJson(pJsonStr, FriendsSearch.class);
		return list;
	}

	/**
	 * This Friend is a separate type from FriendMoveGroup.Friend and carries groupid instead of
	 * remark.
	 */
	public class Friend {

		private int id;
		private String name;
		private int groupid;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getGroupid() {
			return groupid;
		}
	}
}
