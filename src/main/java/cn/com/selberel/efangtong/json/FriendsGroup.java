/*
 * Parses a group list into Move_Group entries borrowed from FriendMoveGroup, so both replies share
 * one element shape.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

import java.util.LinkedList;

public class FriendsGroup {

	private LinkedList<FriendMoveGroup.Move_Group> result;
	private int total;

	public static FriendsGroup friendsGroup_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		FriendsGroup list = gson.fromJson(pJsonStr, FriendsGroup.class);
		return list;
	}
}
