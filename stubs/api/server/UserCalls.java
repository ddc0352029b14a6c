/*
 * Part of the stand-in for the app's web API (see ApiServer): registering, logging in, a user's profile
 * (user/info, user/setinfo, user/setpassword, user/headphoto) and the buying tools page.
 * Users live only while the server runs; a login's token is the user name followed by the "password" key
 * of the reply, as UserLogin stores it. A user's house records (setinfo type 3) are the "buyinfo" of their
 * info, numbered from 1 in list order (ChangeGetHouseState sends 0 for a new record and 1 for the first row).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class UserCalls {
	/** The fields of the profile and the purchase information that the completion counts. */
	private static final String[] COUNTED = { "realname", "tel", "mail", "date", "e", "b", "qq", "p", "p_i", "f_i",
			"add", "city", "size", "price", "type", "flat" };

	static void register(ApiServer s) {
		s.on("user/register", r -> {
			String name = r.get("username");
			if (name.isEmpty() || r.get("password").isEmpty()) {
				return ApiServer.error(1, "用户名和密码不能为空");
			}
			if (s.userNamed(name) != null) {
				return ApiServer.error(2, "用户名已存在");
			}
			ApiServer.User u = new ApiServer.User();
			u.uid = 1000 + s.users.size() + 1;
			u.username = name;
			u.password = r.get("password");
			newSecret(u);
			u.info = ApiServer.obj("id", u.uid, "username", name, "gander", "保密", "age", 0, "photo", "", "point", 0,
					"privacy", "1", "completion", "0", "cityid", "");
			for (String field : COUNTED) {
				u.info.addProperty(field, "");
			}
			u.info.add("buyinfo", new JsonArray());
			s.users.add(u);
			return ApiServer.obj("id", u.uid, "username", name, "password", u.secret);
		});
		s.on("user/login", r -> {
			ApiServer.User u = s.userNamed(r.get("username"));
			if (u == null || !u.password.equals(r.get("password"))) {
				return ApiServer.obj("id", 0, "code", 3, "msg", "用户名或密码错误");
			}
			return ApiServer.obj("id", u.uid, "username", u.username, "password", u.secret, "completion",
					u.info.get("completion").getAsString());
		});
		s.on("user/info", r -> {
			ApiServer.User u = s.userById(r.num("id", 0));
			if (u == null) {
				return ApiServer.error(4, "用户不存在");
			}
			// to a friend, the group and remark under which the asking user keeps this one
			ApiServer.User me = s.user(r);
			JsonObject info = u.info.deepCopy();
			for (JsonObject f : s.rows("friends", f -> me != null && f.get("uid").getAsInt() == me.uid
					&& f.get("fid").getAsInt() == u.uid)) {
				info.add("groupid", f.get("groupid"));
				info.add("remark", f.get("remark"));
			}
			return info;
		});
		s.on("user/setinfo", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return ApiServer.error(5, "请先登录");
			}
			switch (r.num("type", 0)) {
			case 1:
				// 个人信息：只改带来的项
				copy(r, u.info, "name", "realname");
				copy(r, u.info, "gander", "gander");
				copy(r, u.info, "tel", "tel");
				copy(r, u.info, "mail", "mail");
				copy(r, u.info, "privacy", "privacy");
				break;
			case 2:
				purchase(s, r, u.info);
				break;
			case 3:
				JsonObject failed = record(s, r, u.info.getAsJsonArray("buyinfo"));
				if (failed != null) {
					return failed;
				}
				break;
			default:
				return ApiServer.error(9, "参数错误");
			}
			int completion = completion(u.info);
			u.info.addProperty("completion", String.valueOf(completion));
			return ApiServer.obj("code", 0, "msg", "修改成功", "completion", completion);
		});
		s.on("user/setpassword", r -> {
			ApiServer.User u = s.user(r);
			if (u == null || u.uid != r.num("id", 0)) {
				return ApiServer.error(5, "请先登录");
			}
			if (!u.password.equals(r.get("oldprd"))) {
				return ApiServer.error(6, "原密码错误");
			}
			String next = r.get("newprd");
			if (next.length() < 5 || next.length() > 16) {
				return ApiServer.error(7, "请输入5-16个长度的新密码");
			}
			u.password = next;
			// 旧的令牌随旧密码作废
			newSecret(u);
			return ApiServer.error(0, "密码修改成功");
		});
		s.on("user/headphoto", r -> {
			ApiServer.User u = s.user(r);
			if (u == null || u.uid != r.num("uid", 0)) {
				return ApiServer.error(5, "请先登录");
			}
			byte[] picture = r.files.get("pic1");
			if (picture == null || picture.length == 0) {
				return ApiServer.error(8, "请选择头像图片");
			}
			u.info.addProperty("photo", s.keep(picture));
			return ApiServer.error(0, "头像修改成功");
		});
		// BuyHouseTool的页面（其余由宿主的浏览器显示）
		s.on("/api/phone/tools/tools.aspx", r -> "<html><head><meta charset=\"GBK\"><title>购房工具</title></head>"
				+ "<body><h3>购房工具</h3><ul><li><a href=\"tools.aspx?t=loan\">房贷计算器</a></li>"
				+ "<li><a href=\"tools.aspx?t=tax\">税费计算器</a></li></ul></body></html>");
	}

	private static void newSecret(ApiServer.User u) {
		u.secret = UUID.randomUUID().toString().replace("-", "");
		u.token = u.username + u.secret;
	}

	private static void copy(ApiServer.Request r, JsonObject info, String param, String field) {
		if (r.params.containsKey(param)) {
			info.addProperty(field, r.get(param));
		}
	}

	/** 置业信息：意向城市以id串传来，存id串和城市名串；物业类型以序号传来，存名字；户型存"室,厅,卫"。 */
	private static void purchase(ApiServer s, ApiServer.Request r, JsonObject info) {
		copy(r, info, "brithday", "date");
		copy(r, info, "e", "e");
		copy(r, info, "b", "b");
		copy(r, info, "qq", "qq");
		copy(r, info, "p", "p");
		copy(r, info, "p_i", "p_i");
		copy(r, info, "f_i", "f_i");
		copy(r, info, "add", "add");
		copy(r, info, "size", "size");
		copy(r, info, "price", "price");
		if (r.params.containsKey("city")) {
			List<String> names = new ArrayList<String>();
			for (String id : r.get("city").split(",")) {
				JsonObject city = s.find("cities", "cityid", id.trim());
				if (city != null) {
					names.add(city.get("city").getAsString());
				}
			}
			info.addProperty("cityid", r.get("city"));
			info.addProperty("city", String.join(",", names));
		}
		JsonObject type = s.find("housetypes", "id", r.get("classic"));
		info.addProperty("type", type == null ? "" : type.get("name").getAsString());
		info.addProperty("flat", r.num("room", 0) + "," + r.num("hall", 0) + "," + r.num("bathroom", 0));
	}

	/**
	 * 购房记录：state 0删除id那条；其余按id改那条，id不是现有的一条时新加。state 1（首次购房）不带楼盘。
	 * 返回失败的回复，成功时null。
	 */
	private static JsonObject record(ApiServer s, ApiServer.Request r, JsonArray list) {
		int state = r.num("state", 0);
		int id = r.num("id", 0);
		boolean existing = id >= 1 && id <= list.size();
		if (state == 0) {
			if (!existing) {
				return ApiServer.error(10, "没有这条购房记录");
			}
			list.remove(id - 1);
		} else {
			JsonObject name = s.find("buystates", "id", String.valueOf(state));
			if (name == null) {
				return ApiServer.error(11, "购房状态有误");
			}
			JsonObject house = state == 1 ? null : s.find("houses", "id", r.get("house"));
			JsonObject city = house == null ? null : s.find("cities", "cityid", text(house, "cityid"));
			JsonObject phase = house == null ? null : s.find("phases", "id", r.get("lid"));
			JsonObject building = house == null ? null : s.find("buildings", "id", r.get("build"));
			JsonObject one = ApiServer.obj("state", text(name, "name"), "location", text(city, "city"), "cityid",
					number(house, "cityid"), "area", text(house, "areaname"), "aid", number(house, "area"), "house",
					text(house, "name"), "hid", number(house, "id"), "lssue", text(phase, "name"), "lid",
					number(phase, "id"), "build", text(building, "name"), "unit", house == null ? 0 : r.num("unit", 0),
					"num", house == null ? "" : r.get("num"));
			if (existing) {
				list.set(id - 1, one);
			} else {
				list.add(one);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			list.get(i).getAsJsonObject().addProperty("id", i + 1);
		}
		return null;
	}

	private static String text(JsonObject o, String key) {
		return o == null || !o.has(key) ? "" : o.get(key).getAsString();
	}

	private static int number(JsonObject o, String key) {
		return o == null || !o.has(key) ? 0 : o.get(key).getAsInt();
	}

	/** 完整度：个人资料和置业信息中已填的项占的百分数。 */
	static int completion(JsonObject info) {
		int filled = 0;
		for (String field : COUNTED) {
			JsonElement v = info.get(field);
			if (v != null && !v.isJsonNull() && !v.getAsString().isEmpty()) {
				filled++;
			}
		}
		return filled * 100 / COUNTED.length;
	}
}
