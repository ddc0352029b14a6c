/*
 * Parses a reply of groups plus a total, where each group is a Move_Group holding its own nested
 * list of Friend entries. Gson resolves both list element types from the generic field
 * declarations, so nested JSON arrays become LinkedLists of these inner classes. FriendsGroup
 * reuses Move_Group for its own result list.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class FriendMoveGroup {

	private LinkedList<Move_Group> result;
	private int total;

	public LinkedList<Move_Group> getResult() {
		return result;
	}

	public void setResult(LinkedList<Move_Group> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public FriendMoveGroup(LinkedList<Move_Group> result, int total) {
		this.result = result;
		this.total = total;
	}

	public static FriendMoveGroup moveGroup_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		FriendMoveGroup list = gson.fromJson(pJsonStr, FriendMoveGroup.class);
		return list;
	}

	public class Move_Group {

		private int id;
		private String groupname;
		private LinkedList<Friend> friends;

		public int getId() {
			return id;
		}

		public String getGroupname() {
			return groupname;
		}

		public LinkedList<Friend> getFriends() {
			return friends;
		}
	}

	public class Friend {

		private int id;
		private String name;
		private String remark;
		/**
		 * Int flag named bool, taken as is from the JSON; 0 when absent.
		 */
		private int bool;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getRemark() {
			return remark;
		}

		public int getBool() {
			return bool;
		}
	}
}
