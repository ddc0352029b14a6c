package cn.com.selberel.efangtong.data;

/**
 * 好友列表(无效类)
 * 
 */
public class FriendList {
}
