/*
 * Part of the stand-in for the app's web API (see ApiServer): friends, groups, the black list and site messages
 * (user/friendgroup, setgroup, updategroup, remark, shieldmsg, apply, pass, friend_search, black, setmsg,
 * sendmsg, sendmsg_list, deletemsg, searchmsg, newmsg) and recommending to friends (user/recommand).
 * Tables, kept while the server runs:
 *   friends      {uid, fid, groupid, remark, shield}: one record for each side of a friendship (uid's view of fid)
 *   friendgroups {id, uid, groupname, fixed}: a user's groups; the first two ("我的好友", the default, and
 *                "黑名单", whose members are the user's blacks) are made on first use and can't be renamed or deleted
 *   blacks       {uid, fid, remark}: uid's black list
 *   messages     {id, uid (sender, 0 = system), pid (receiver), tid, type, catname, title, text, date, rdel, sdel}:
 *                catname "1" system, "2" recommendation (tid the thing recommended, type "1" house, "2" news,
 *                "3" second-hand, "4" rental), "3" friend request, "4" message; rdel/sdel: deleted by receiver/sender
 * Read from other areas: houses, oldhouses, rents, news {id, cid, hid, title, summary, source, update_at, pic_sl},
 * newssorts {cid, catname},
 * focus {uid, hid} (followed houses), subscriptions {uid, cid} (subscribed news sorts), posts (comments: type 8),
 * and each user's info.buyinfo [{hid, ...}] (the houses bought).
 */
package server;

import static server.ApiServer.num;
import static server.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FriendCalls {
	static void register(ApiServer s) {
		s.on("user/friendgroup", r -> {
			ApiServer.User u = s.user(r);
			return u == null ? login() : ApiServer.page(groupList(s, u), r);
		});
		// id 0: the groups with their friends; otherwise moves friend id into group gid (the black group: onto
		// the black list) and answers the groups
		s.on("user/setgroup", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			int fid = r.num("id", 0);
			if (fid > 0) {
				JsonObject group = s.find("friendgroups", "id", r.get("gid"));
				if (group == null || num(group, "uid") != u.uid) {
					return ApiServer.error(5, "分组不存在");
				}
				JsonObject f = friend(s, u.uid, fid);
				if (group.get("fixed").getAsInt() == 2) {
					String failed = black(s, u, s.userById(fid));
					if (failed != null) {
						return ApiServer.error(6, failed);
					}
				} else if (f == null) {
					return ApiServer.error(7, "对方不是您的好友");
				} else {
					f.addProperty("groupid", num(group, "id"));
				}
			}
			return ApiServer.list(groupList(s, u));
		});
		// id 0 with a name: a new group; id with a name: renaming; id without a name: deleting (its friends go
		// to the default group)
		s.on("user/updategroup", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			groups(s, u.uid);
			String name = r.params.containsKey("grupname") ? r.get("grupname").trim() : null;
			int id = r.num("id", 0);
			if (name != null && name.isEmpty()) {
				return ApiServer.error(8, "组名不能为空");
			}
			if (name != null && name.length() > 20) {
				return ApiServer.error(9, "组名最多可填写20个字符");
			}
			if (name != null && !s.rows("friendgroups", g -> num(g, "uid") == u.uid && num(g, "id") != id
					&& g.get("groupname").getAsString().equals(name)).isEmpty()) {
				return ApiServer.error(10, "该分组已存在");
			}
			if (id == 0) {
				if (name == null) {
					return ApiServer.error(8, "组名不能为空");
				}
				s.table("friendgroups").add(ApiServer.obj("id", next(s, "friendgroups"), "uid", u.uid, "groupname",
						name, "fixed", 0));
				return ApiServer.error(0, "组添加成功");
			}
			JsonObject group = s.find("friendgroups", "id", String.valueOf(id));
			if (group == null || num(group, "uid") != u.uid) {
				return ApiServer.error(5, "分组不存在");
			}
			if (group.get("fixed").getAsInt() != 0) {
				return ApiServer.error(11, "默认分组不能修改");
			}
			if (name != null) {
				group.addProperty("groupname", name);
				return ApiServer.error(0, "修改组名成功");
			}
			int home = num(groups(s, u.uid).get(0), "id");
			for (JsonObject f : s.rows("friends", f -> num(f, "uid") == u.uid && num(f, "groupid") == id)) {
				f.addProperty("groupid", home);
			}
			s.table("friendgroups").remove(group);
			return ApiServer.error(0, "组删除成功");
		});
		s.on("user/remark", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			JsonObject f = friend(s, u.uid, r.num("id", 0));
			if (f == null) {
				return ApiServer.error(7, "对方不是您的好友");
			}
			if (r.get("name").trim().length() > 20) {
				return ApiServer.error(12, "备注最多可填写20个字符");
			}
			f.addProperty("remark", r.get("name").trim());
			return ApiServer.error(0, "备注修改成功");
		});
		// operate 1: shield (the friend's messages no longer show), anything else: show them again
		s.on("user/shieldmsg", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			JsonObject f = friend(s, u.uid, r.num("id", 0));
			if (f == null) {
				return ApiServer.error(7, "对方不是您的好友");
			}
			f.addProperty("shield", r.num("operate", 0) == 1 ? 1 : 0);
			return ApiServer.error(0, r.num("operate", 0) == 1 ? "屏蔽成功" : "取消屏蔽成功");
		});
		// operate 1: asks user id to be a friend (a friend request in their messages); 2: ends the friendship
		s.on("user/apply", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			ApiServer.User other = s.userById(r.num("id", 0));
			if (other == null) {
				return ApiServer.error(4, "用户不存在");
			}
			if (r.num("operate", 0) == 2) {
				if (friend(s, u.uid, other.uid) == null) {
					return ApiServer.error(7, "对方不是您的好友");
				}
				unfriend(s, u.uid, other.uid);
				return ApiServer.error(0, "删除好友成功");
			}
			if (r.num("operate", 0) != 1) {
				return ApiServer.error(13, "无效的操作");
			}
			if (other.uid == u.uid) {
				return ApiServer.error(14, "不能添加自己为好友");
			}
			if (friend(s, u.uid, other.uid) != null) {
				return ApiServer.error(15, "对方已经是您的好友");
			}
			if (blacked(s, other.uid, u.uid)) {
				return ApiServer.error(16, "对方已将您加入黑名单");
			}
			if (!requests(s, u.uid, other.uid).isEmpty()) {
				return ApiServer.error(17, "您已发送过好友申请，请等待对方确认");
			}
			message(s, u.uid, other.uid, "3", u.username + "请求加您为好友", "", 0, "");
			return ApiServer.error(0, "申请已发送");
		});
		// id: who asked; operate 1 passes (both become friends in their default groups), 2 refuses
		s.on("user/pass", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			ApiServer.User asker = s.userById(r.num("id", 0));
			List<JsonObject> asked = asker == null ? new ArrayList<JsonObject>() : requests(s, asker.uid, u.uid);
			if (asked.isEmpty()) {
				return ApiServer.error(18, "没有该好友申请");
			}
			for (JsonObject m : asked) {
				s.table("messages").remove(m);
			}
			if (r.num("operate", 0) != 1) {
				message(s, 0, asker.uid, "1", u.username + "拒绝了您的好友申请", "", 0, "");
				return ApiServer.error(0, "已拒绝该好友申请");
			}
			if (friend(s, u.uid, asker.uid) == null) {
				befriend(s, u.uid, asker.uid);
				befriend(s, asker.uid, u.uid);
			}
			message(s, 0, asker.uid, "1", u.username + "通过了您的好友申请", "您和" + u.username + "已经是好友了", 0, "");
			return ApiServer.error(0, "已添加为好友");
		});
		// type 0: users named like q; 2: with id, the users who bought house id (neighbours), else the houses
		// bought (q empty) or named like q; 3: with id, the users who follow house id, else the houses followed
		// (q empty) or named like q. The reply's type is 1 for houses, 0 for users.
		s.on("user/friend_search", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			String q = r.get("q").trim();
			int type = r.num("type", 0);
			int hid = r.num("id", 0);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			boolean houses = (type == 2 || type == 3) && hid == 0;
			if (houses) {
				List<Integer> own = type == 2 ? bought(u) : followed(s, u.uid);
				for (JsonObject h : s.rows("houses", h -> q.isEmpty() ? own.contains(num(h, "id"))
						: h.get("name").getAsString().contains(q))) {
					rows.add(ApiServer.obj("id", num(h, "id"), "name", h.get("name").getAsString(), "groupid", 0));
				}
			} else {
				for (ApiServer.User o : s.users) {
					boolean hit = type == 2 ? bought(o).contains(hid)
							: type == 3 ? followed(s, o.uid).contains(hid) : !q.isEmpty() && o.username.contains(q);
					if (hit) {
						JsonObject f = friend(s, u.uid, o.uid);
						rows.add(ApiServer.obj("id", o.uid, "name", o.username, "groupid", f == null ? 0
								: num(f, "groupid")));
					}
				}
			}
			JsonObject reply = ApiServer.page(rows, r);
			reply.addProperty("type", houses ? 1 : 0);
			return reply;
		});
		s.on("user/black", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject b : s.rows("blacks", b -> num(b, "uid") == u.uid)) {
				ApiServer.User o = s.userById(num(b, "fid"));
				rows.add(ApiServer.obj("id", o.uid, "name", o.username, "remark", b.get("remark").getAsString()));
			}
			return ApiServer.list(rows);
		});
		// operate 1: puts user id (or, with id 0, the user named username) on the black list; 2: takes them off
		s.on("user/setmsg", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			ApiServer.User other = r.num("id", 0) > 0 ? s.userById(r.num("id", 0)) : s.userNamed(r.get("username"));
			if (other == null) {
				return ApiServer.error(4, "用户不存在");
			}
			if (r.num("operate", 0) == 1) {
				String failed = black(s, u, other);
				return failed == null ? ApiServer.error(0, "成功加入黑名单") : ApiServer.error(6, failed);
			}
			List<JsonObject> found = s.rows("blacks", b -> num(b, "uid") == u.uid && num(b, "fid") == other.uid);
			if (found.isEmpty()) {
				return ApiServer.error(19, "该用户不在黑名单中");
			}
			s.table("blacks").remove(found.get(0));
			return ApiServer.error(0, "删除成功");
		});
		// user: the receivers' names, separated by commas
		s.on("user/sendmsg", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			List<ApiServer.User> to = new ArrayList<ApiServer.User>();
			for (String name : r.get("user").split("[,，]")) {
				if (name.trim().isEmpty()) {
					continue;
				}
				ApiServer.User o = s.userNamed(name.trim());
				if (o == null) {
					return ApiServer.error(4, "收信人" + name.trim() + "不存在");
				}
				if (o.uid == u.uid) {
					return ApiServer.error(20, "不能给自己发送短信");
				}
				if (blacked(s, o.uid, u.uid)) {
					return ApiServer.error(16, o.username + "已将您加入黑名单");
				}
				to.add(o);
			}
			if (to.isEmpty()) {
				return ApiServer.error(21, "收信人不能为空");
			}
			if (r.get("subject").trim().isEmpty() || r.get("content").trim().isEmpty()) {
				return ApiServer.error(22, "主题和内容不能为空");
			}
			for (ApiServer.User o : to) {
				message(s, u.uid, o.uid, "4", r.get("subject").trim(), r.get("content").trim(), 0, "")
						.addProperty("date", r.get("date").isEmpty() ? PostCalls.now() : r.get("date"));
			}
			return ApiServer.error(0, "发送成功");
		});
		// type 1: all received, 2: system (with friend requests), 3: from friends, 4: recommendations, 5: sent;
		// the newest first, without those from users that the reader blacked or shields
		s.on("user/sendmsg_list", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			int type = r.num("type", 1);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : s.rows("messages", m -> shows(s, u.uid, m, type))) {
				boolean sent = num(m, "uid") == u.uid;
				int other = num(m, sent ? "pid" : "uid");
				JsonObject f = friend(s, u.uid, other);
				JsonObject row = ApiServer.obj("id", num(m, "id"), "uid", num(m, "uid"), "pid", num(m, "pid"), "tid",
						num(m, "tid"), "type", m.get("type").getAsString(), "catname", m.get("catname").getAsString(),
						"name", name(s, num(m, "uid")), "person", name(s, num(m, "pid")), "remark",
						f == null ? "" : f.get("remark").getAsString(), "title", m.get("title").getAsString(), "text",
						m.get("text").getAsString(), "date", m.get("date").getAsString());
				rows.add(row);
			}
			Collections.reverse(rows);
			return ApiServer.page(rows, r);
		});
		// type 1: a message the reader received, 2: one they sent
		s.on("user/deletemsg", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			JsonObject m = s.find("messages", "id", r.get("id"));
			boolean sent = r.num("type", 1) == 2;
			if (m == null || num(m, sent ? "uid" : "pid") != u.uid) {
				return ApiServer.error(23, "该信息不存在");
			}
			m.addProperty(sent ? "sdel" : "rdel", 1);
			return ApiServer.error(0, "删除成功");
		});
		// uid: the chosen friends' ids, each followed by "|"; type 1 news, 2 house, 3 second-hand, 4 rental
		s.on("user/recommand", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			int type = r.num("type", 0);
			JsonObject item = item(s, type, r.num("id", 0));
			if (item == null) {
				return ApiServer.error(24, "推荐的内容不存在");
			}
			List<ApiServer.User> to = new ArrayList<ApiServer.User>();
			for (String id : r.get("uid").split("\\|")) {
				ApiServer.User o = id.trim().isEmpty() ? null : s.userById(Integer.parseInt(id.trim()));
				if (o != null) {
					to.add(o);
				}
			}
			if (to.isEmpty()) {
				return ApiServer.error(25, "请选择好友");
			}
			String kind = type == 1 ? "2" : type == 2 ? "1" : String.valueOf(type);
			for (ApiServer.User o : to) {
				message(s, u.uid, o.uid, "2", item.get("title").getAsString(),
						u.username + "向您推荐了" + item.get("catname").getAsString() + "：" + item.get("title").getAsString(),
						r.num("id", 0), kind);
			}
			return ApiServer.error(0, "推荐成功");
		});
		// type 1: what friends recommended to the user, 2: news of the houses that they follow, 3: news of the
		// sorts that they subscribe to (news of the city cityid); the newest first
		s.on("user/searchmsg", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			int type = r.num("type", 1);
			if (type == 1) {
				for (JsonObject m : s.rows("messages", m -> shows(s, u.uid, m, 4))) {
					int kind = Integer.parseInt(m.get("type").getAsString());
					JsonObject item = item(s, kind == 1 ? 2 : kind == 2 ? 1 : kind, num(m, "tid"));
					if (item != null) {
						item.addProperty("user", name(s, num(m, "uid")));
						item.addProperty("uid", num(m, "uid"));
						item.addProperty("date", m.get("date").getAsString());
						rows.add(item);
					}
				}
			} else {
				List<Integer> hids = followed(s, u.uid);
				List<String> cids = new ArrayList<String>();
				for (JsonObject sub : s.rows("subscriptions", o -> num(o, "uid") == u.uid)) {
					cids.add(sub.get("cid").getAsString());
				}
				int city = r.num("cityid", 0);
				for (JsonObject n : s.rows("news", n -> (city == 0 || num(n, "cityid") == city) && (type == 2
						? hids.contains(num(n, "hid")) : cids.contains(str(n, "cid"))))) {
					rows.add(item(s, 1, num(n, "id")));
				}
			}
			rows.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
			return ApiServer.page(rows, r);
		});
		// how many messages came since lasttime: all, system, from friends, recommendations
		s.on("user/newmsg", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return login();
			}
			StringBuilder number = new StringBuilder();
			for (int type = 1; type <= 4; type++) {
				int t = type;
				number.append(type > 1 ? "," : "").append(s.rows("messages", m -> shows(s, u.uid, m, t)
						&& m.get("date").getAsString().compareTo(r.get("lasttime")) > 0).size());
			}
			return ApiServer.obj("number", number.toString());
		});
	}

	private static JsonObject login() {
		return ApiServer.error(3, "请先登录");
	}

	private static int next(ApiServer s, String table) {
		int max = 0;
		for (JsonElement e : s.table(table)) {
			max = Math.max(max, num(e.getAsJsonObject(), "id"));
		}
		return max + 1;
	}

	private static String name(ApiServer s, int uid) {
		ApiServer.User u = s.userById(uid);
		return u == null ? "系统" : u.username;
	}

	/** The user's groups, the default and the black group first (made on first use). */
	private static List<JsonObject> groups(ApiServer s, int uid) {
		List<JsonObject> own = s.rows("friendgroups", g -> num(g, "uid") == uid);
		if (own.isEmpty()) {
			s.table("friendgroups").add(ApiServer.obj("id", next(s, "friendgroups"), "uid", uid, "groupname", "我的好友",
					"fixed", 1));
			s.table("friendgroups").add(ApiServer.obj("id", next(s, "friendgroups"), "uid", uid, "groupname", "黑名单",
					"fixed", 2));
			own = s.rows("friendgroups", g -> num(g, "uid") == uid);
		}
		return own;
	}

	/** The groups in the keys of FriendMoveGroup: id, groupname, friends [{id, name, remark, bool}]. */
	private static List<JsonObject> groupList(ApiServer s, ApiServer.User u) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : groups(s, u.uid)) {
			JsonArray friends = new JsonArray();
			boolean black = g.get("fixed").getAsInt() == 2;
			for (JsonObject f : s.rows(black ? "blacks" : "friends", f -> num(f, "uid") == u.uid
					&& (black || num(f, "groupid") == num(g, "id")))) {
				friends.add(ApiServer.obj("id", num(f, "fid"), "name", name(s, num(f, "fid")), "remark",
						str(f, "remark"), "bool", num(f, "shield")));
			}
			out.add(ApiServer.obj("id", num(g, "id"), "groupname", g.get("groupname").getAsString(), "friends",
					friends));
		}
		return out;
	}

	private static JsonObject friend(ApiServer s, int uid, int fid) {
		List<JsonObject> found = s.rows("friends", f -> num(f, "uid") == uid && num(f, "fid") == fid);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void befriend(ApiServer s, int uid, int fid) {
		s.table("friends").add(ApiServer.obj("uid", uid, "fid", fid, "groupid", num(groups(s, uid).get(0), "id"),
				"remark", "", "shield", 0));
	}

	private static void unfriend(ApiServer s, int a, int b) {
		for (JsonObject f : s.rows("friends", f -> num(f, "uid") == a && num(f, "fid") == b
				|| num(f, "uid") == b && num(f, "fid") == a)) {
			s.table("friends").remove(f);
		}
	}

	private static boolean blacked(ApiServer s, int uid, int fid) {
		return !s.rows("blacks", b -> num(b, "uid") == uid && num(b, "fid") == fid).isEmpty();
	}

	/** Puts other on u's black list, ending a friendship; the reason when it can't. */
	private static String black(ApiServer s, ApiServer.User u, ApiServer.User other) {
		if (other == null) {
			return "用户不存在";
		}
		if (other.uid == u.uid) {
			return "不能将自己加入黑名单";
		}
		if (blacked(s, u.uid, other.uid)) {
			return "该用户已在黑名单中";
		}
		JsonObject f = friend(s, u.uid, other.uid);
		s.table("blacks").add(ApiServer.obj("uid", u.uid, "fid", other.uid, "remark", f == null ? "" : str(f, "remark")));
		unfriend(s, u.uid, other.uid);
		return null;
	}

	private static List<JsonObject> requests(ApiServer s, int from, int to) {
		return s.rows("messages", m -> num(m, "uid") == from && num(m, "pid") == to
				&& m.get("catname").getAsString().equals("3") && num(m, "rdel") == 0);
	}

	private static JsonObject message(ApiServer s, int from, int to, String catname, String title, String text,
			int tid, String type) {
		JsonObject m = ApiServer.obj("id", next(s, "messages"), "uid", from, "pid", to, "tid", tid, "type", type,
				"catname", catname, "title", title, "text", text, "date", PostCalls.now(), "rdel", 0, "sdel", 0);
		s.table("messages").add(m);
		return m;
	}

	/** Whether message m shows in uid's list of the type (1 all received ... 5 sent). */
	private static boolean shows(ApiServer s, int uid, JsonObject m, int type) {
		if (type == 5) {
			return num(m, "uid") == uid && num(m, "sdel") == 0;
		}
		if (num(m, "pid") != uid || num(m, "rdel") == 1 || blacked(s, uid, num(m, "uid"))) {
			return false;
		}
		JsonObject f = friend(s, uid, num(m, "uid"));
		if (f != null && num(f, "shield") == 1) {
			return false;
		}
		String cat = m.get("catname").getAsString();
		return type == 1 || type == 2 && (cat.equals("1") || cat.equals("3")) || type == 3 && cat.equals("4")
				|| type == 4 && cat.equals("2");
	}

	private static List<Integer> bought(ApiServer.User u) {
		List<Integer> out = new ArrayList<Integer>();
		if (u.info.has("buyinfo") && u.info.get("buyinfo").isJsonArray()) {
			for (JsonElement b : u.info.getAsJsonArray("buyinfo")) {
				out.add(num(b.getAsJsonObject(), "hid"));
			}
		}
		return out;
	}

	private static List<Integer> followed(ApiServer s, int uid) {
		List<Integer> out = new ArrayList<Integer>();
		for (JsonObject f : s.rows("focus", f -> num(f, "uid") == uid)) {
			out.add(num(f, "hid"));
		}
		return out;
	}

	/**
	 * What a recommendation or "my message" shows of a thing (type 1 news, 2 house, 3 second-hand, 4 rental), in the
	 * keys of SearchMsg.Search_Msg: id, title, context, date, pic_t, pics ("a|b"), catname, user, uid, cityid,
	 * comment, classtype; null when there's no such thing.
	 */
	private static JsonObject item(ApiServer s, int type, int id) {
		String table = type == 1 ? "news" : type == 2 ? "houses" : type == 3 ? "oldhouses" : type == 4 ? "rents" : null;
		JsonObject o = table == null ? null : s.find(table, "id", String.valueOf(id));
		if (o == null) {
			return null;
		}
		String title = type == 2 ? str(o, "name") : str(o, "title");
		String text = type == 2 ? str(o, "address") + "，均价" + str(o, "price") + "元/平方米"
				: type == 1 ? str(o, "summary") : str(o, "detail");
		List<String> pics = new ArrayList<String>();
		if (o.has("pictures")) {
			for (JsonElement p : o.getAsJsonArray("pictures")) {
				pics.add(str(p.getAsJsonObject(), "picbig_url"));
			}
		} else if (!str(o, type == 2 ? "image" : "pic_sl").isEmpty()) {
			Collections.addAll(pics, str(o, type == 2 ? "image" : "pic_sl").split("\\|"));
		}
		JsonObject sort = type == 1 ? s.find("newssorts", "cid", str(o, "cid")) : null;
		String catname = type == 1 ? (sort == null ? "资讯" : str(sort, "catname"))
				: type == 2 ? "楼盘" : type == 3 ? "二手房" : "租房";
		// comments on news (ptype 1) and houses (ptype 2), as PostCalls keeps them
		int comments = s.rows("posts", p -> num(p, "type") == 8 && num(p, "ptype") == type && num(p, "pid") == id)
				.size();
		return ApiServer.obj("id", id, "title", title, "context", text, "date", str(o, "update_at"), "pic_t",
				pics.isEmpty() ? "" : pics.get(0), "pics", String.join("|", pics), "catname", catname, "user",
				str(o, "source"), "uid", 0, "cityid", num(o, "cityid"), "comment", comments, "classtype", type);
	}
}
