/*
 * Part of the stand-in for the app's web API (see ApiServer): registering, logging in, a user's profile
 * (user/info, user/setinfo, user/setpassword, user/headphoto) and the buying tools page (a loan and a deed tax
 * calculator).
 * Users live only while the server runs; a login's token is the user name followed by the "password" key
 * of the reply, as UserLogin stores it. A user's house records (setinfo type 3) are the "buyinfo" of their
 * info, numbered from 1 in list order (ChangeGetHouseState sends 0 for a new record and 1 for the first row).
 * The first row is the fixed 首次购房 entry that the screens take row 0 for: each list starts with it, and
 * deleting it resets it.
 */
package server;

import static server.ApiServer.num;
import static server.ApiServer.str;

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
			ApiServer.Request first = new ApiServer.Request(r.path);
			first.params.put("state", "1");
			record(s, first, u.info.getAsJsonArray("buyinfo"));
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
		s.on("/api/phone/tools/tools.aspx", UserCalls::tools);
	}

	/** 购房工具：目录，或t所指的计算器（表单，带来了数时加上由它们算出的结果）。 */
	private static String tools(ApiServer.Request r) {
		double amount = value(r, "amount"), months = Math.round(value(r, "years") * 12), i = value(r, "rate") / 1200;
		double price = value(r, "price"), area = value(r, "area");
		if (r.get("t").equals("loan")) {
			// 等额本息：月供 = 贷款额 × 月利率 × (1 + 月利率)^月数 / ((1 + 月利率)^月数 - 1)，利率为0时平摊
			double k = Math.pow(1 + i, months);
			return NewsCalls.html("房贷计算器", form("loan", field(r, "贷款金额（万元）", "amount")
					+ field(r, "贷款年限（年）", "years") + field(r, "年利率（%）", "rate"))
					+ (amount > 0 && months > 0 && i >= 0 ? String.format("<p>每月还款：%.2f 元</p>",
							amount * 10000 * (i == 0 ? 1 / months : i * k / (k - 1))) : ""));
		}
		if (r.get("t").equals("tax")) {
			// 契税按总价（单价×面积）计：首套房90平方米及以下1%，以上1.5%；非首套房3%
			boolean first = !r.get("first").equals("0");
			double rate = !first ? 3 : area <= 90 ? 1 : 1.5;
			return NewsCalls.html("税费计算器", form("tax", field(r, "单价（元/平方米）", "price") + field(r, "面积（平方米）", "area")
					+ "<p>首套房：<select name=\"first\"><option value=\"1\">是</option><option value=\"0\""
					+ (first ? "" : " selected") + ">否</option></select></p>")
					+ (price > 0 && area > 0 ? String.format("<p>总价：%.2f 元</p><p>契税（%.1f%%）：%.2f 元</p>",
							price * area, rate, price * area * rate / 100) : ""));
		}
		return NewsCalls.html("购房工具", "<h3>购房工具</h3><ul><li><a href=\"tools.aspx?t=loan\">房贷计算器</a></li>"
				+ "<li><a href=\"tools.aspx?t=tax\">税费计算器</a></li></ul>");
	}

	private static double value(ApiServer.Request r, String name) {
		try {
			return Double.parseDouble(r.get(name).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String field(ApiServer.Request r, String label, String name) {
		return "<p>" + label + "：<input type=\"text\" name=\"" + name + "\" value=\""
				+ PostCalls.esc(r.get(name)).replace("\"", "&quot;") + "\"/></p>";
	}

	private static String form(String t, String fields) {
		return "<form action=\"tools.aspx\"><input type=\"hidden\" name=\"t\" value=\"" + t + "\"/>" + fields
				+ "<p><input type=\"submit\" value=\"计算\"/></p></form>";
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
	 * 购房记录：state 0删除id那条（第一条只复原）；其余按id改那条，id不是现有的一条时新加。state 1（首次购房）不带楼盘。
	 * 返回失败的回复，成功时null。
	 */
	private static JsonObject record(ApiServer s, ApiServer.Request r, JsonArray list) {
		int id = r.num("id", 0);
		int state = id == 1 && r.num("state", 0) == 0 ? 1 : r.num("state", 0);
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
			JsonObject city = house == null ? null : s.find("cities", "cityid", str(house, "cityid"));
			JsonObject phase = house == null ? null : s.find("phases", "id", r.get("lid"));
			JsonObject building = house == null ? null : s.find("buildings", "id", r.get("build"));
			JsonObject one = ApiServer.obj("state", str(name, "name"), "location", str(city, "city"), "cityid",
					num(house, "cityid"), "area", str(house, "areaname"), "aid", num(house, "area"), "house",
					str(house, "name"), "hid", num(house, "id"), "lssue", str(phase, "name"), "lid",
					num(phase, "id"), "build", str(building, "name"), "unit", house == null ? 0 : r.num("unit", 0),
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
