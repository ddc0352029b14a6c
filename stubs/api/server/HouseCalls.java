/*
 * Part of the stand-in for the app's web API (see ApiServer): new houses (house/*) and following them (user/focus, user/focushouse_list).
 * Records of house.json: houses (ratio: plot ratio; introduce, location, supporting, traffic: the introduction and
 * supporting facilities), gallery {id, hid, type (1 实景图 2 效果图 3 配套图 4 样板图 5 户型图), title, picico_url,
 * picbig_url}, sales {id, hid, saletext, update_at} (sale notices), prices {id, hid, price, update_at}.
 * Kept while it runs: focus {uid, hid}, the houses that a user follows (each house's "focus" counts them).
 */
package server;

import static server.ApiServer.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HouseCalls {
	/** The bounds of the search screen's price (元/平方米) and size (平方米) choices, by their position. */
	static final int[][] PRICES = { {}, { 1, 4000 }, { 4000, 6000 }, { 6000, 8000 }, { 8000, 10000 },
			{ 10000, 15000 }, { 15000, Integer.MAX_VALUE } };
	static final int[][] SIZES = { {}, { 0, 50 }, { 50, 70 }, { 70, 90 }, { 90, 120 }, { 120, 150 },
			{ 150, Integer.MAX_VALUE } };

	static void register(ApiServer s) {
		// q keyword (name or address), l place (address), cityid, a district, p price, t house type, m size,
		// r rooms (5: five or more), s sale state + 1 (j, the price unit, is always 元/平方米 here); o order: 1 newest,
		// 3 most looked at, 5 most followed, 7 most bought
		s.on("house/search", r -> ApiServer.page(search(s, r), r));
		s.on("house/order", r -> {
			List<JsonObject> rows = s.rows("houses", h -> h.get("cityid").getAsString().equals(r.get("cityid")));
			rows.sort(Comparator.comparingInt((JsonObject h) -> -num(h, "num_look")));
			return ApiServer.list(rows.subList(0, Math.min(10, rows.size())));
		});
		s.on("house/detail", r -> {
			JsonObject h = s.find("houses", "id", r.get("id"));
			if (h == null) {
				return ApiServer.error(1, "暂无此楼盘信息");
			}
			ApiServer.User u = s.user(r);
			JsonArray photos = new JsonArray();
			for (JsonObject g : s.rows("gallery", g -> num(g, "hid") == num(h, "id"))) {
				photos.add(ApiServer.obj("picico_url", g.get("picico_url"), "picbig_url", g.get("picbig_url")));
			}
			// num_look is what the detail shows as 关注人数 (its followers, listed by user/friend_search type 3)
			return ApiServer.obj("id", h.get("id"), "name", h.get("name"), "catname", h.get("catname"), "state",
					h.get("state"), "price", h.get("price"), "address", h.get("address"), "map", h.get("map"), "area",
					h.get("ratio"), "property", h.get("property"), "selladdress", h.get("selladdress"), "tel",
					h.get("tel"), "focused", u != null && follows(s, u.uid, num(h, "id")) ? 1 : 0, "num_look",
					h.get("focus"), "num_buy", h.get("num_buy"), "num_oldhouse", h.get("num_oldhouse"), "photos",
					photos);
		});
		s.on("house/introduce", r -> {
			JsonObject h = s.find("houses", "id", r.get("id"));
			return ApiServer.obj("introduce", h != null && h.has("introduce") ? h.get("introduce") : "暂无楼盘简介");
		});
		s.on("house/support", r -> {
			JsonObject h = s.find("houses", "id", r.get("id"));
			JsonObject o = new JsonObject();
			for (String key : new String[] { "location", "supporting", "traffic" }) {
				if (h != null && h.has(key)) {
					o.add(key, h.get(key));
				}
			}
			return o;
		});
		// type 0: one cover for each kind of picture that the house has; otherwise its pictures of that kind
		s.on("house/gallery", r -> {
			int type = r.num("type", 0);
			List<JsonObject> rows = s.rows("gallery",
					g -> g.get("hid").getAsString().equals(r.get("id")) && (type == 0 || num(g, "type") == type));
			if (type != 0) {
				return ApiServer.page(rows, r);
			}
			Map<Integer, JsonObject> covers = new LinkedHashMap<Integer, JsonObject>();
			rows.forEach(g -> covers.putIfAbsent(num(g, "type"), g));
			return ApiServer.list(new ArrayList<JsonObject>(covers.values()));
		});
		s.on("house/typeflat", r -> ApiServer.list(
				s.rows("gallery", g -> g.get("hid").getAsString().equals(r.get("id")) && num(g, "type") == 5)));
		s.on("house/sell_list", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject n : newest(s.rows("sales", n -> n.get("hid").getAsString().equals(r.get("id"))))) {
				rows.add(ApiServer.obj("id", n.get("id"), "name", s.find("houses", "id", r.get("id")).get("name"),
						"selltxt", n.get("saletext"), "update_at", n.get("update_at")));
			}
			return ApiServer.page(rows, r);
		});
		// the city's sale notices, of houses whose name holds housename; with a uid, of the houses that they follow
		s.on("house/saleinfo", r -> {
			int uid = r.num("uid", 0);
			ApiServer.User u = s.user(r);
			if (uid != 0 && (u == null || u.uid != uid)) {
				return ApiServer.error(2, "请先登录");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject n : newest(s.rows("sales", n -> true))) {
				JsonObject h = s.find("houses", "id", n.get("hid").getAsString());
				if (h.get("cityid").getAsString().equals(r.get("cityid"))
						&& h.get("name").getAsString().contains(r.get("housename"))
						&& (uid == 0 || follows(s, uid, num(h, "id")))) {
					rows.add(ApiServer.obj("catname", h.get("catname"), "hid", h.get("id"), "housename", h.get("name"),
							"saletext", n.get("saletext"), "update_at", n.get("update_at")));
				}
			}
			return ApiServer.page(rows, r);
		});
		s.on("house/price_list", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : newest(s.rows("prices", p -> p.get("hid").getAsString().equals(r.get("id"))))) {
				rows.add(ApiServer.obj("id", p.get("id"), "housename", s.find("houses", "id", r.get("id")).get("name"),
						"price", p.get("price"), "update_at", p.get("update_at")));
			}
			return ApiServer.page(rows, r);
		});
		// type 1 (a house) only; operate 1 follows, any other unfollows
		s.on("user/focus", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return ApiServer.error(2, "请先登录");
			}
			JsonObject h = r.num("type", 0) == 1 ? s.find("houses", "id", r.get("id")) : null;
			if (h == null) {
				return ApiServer.error(3, "关注的内容不存在");
			}
			int hid = num(h, "id");
			boolean now = follows(s, u.uid, hid);
			if (r.num("operate", 0) == 1) {
				if (now) {
					return ApiServer.error(4, "您已关注该楼盘");
				}
				s.table("focus").add(ApiServer.obj("uid", u.uid, "hid", hid));
				h.addProperty("focus", num(h, "focus") + 1);
				return ApiServer.error(0, "关注成功");
			}
			if (!now) {
				return ApiServer.error(5, "您未关注该楼盘");
			}
			JsonArray focus = s.table("focus");
			for (int i = focus.size() - 1; i >= 0; i--) {
				JsonObject f = focus.get(i).getAsJsonObject();
				if (num(f, "uid") == u.uid && num(f, "hid") == hid) {
					focus.remove(i);
				}
			}
			h.addProperty("focus", num(h, "focus") - 1);
			return ApiServer.error(0, "取消关注成功");
		});
		s.on("user/focushouse_list", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return ApiServer.error(2, "请先登录");
			}
			return ApiServer.page(s.rows("houses", h -> follows(s, u.uid, num(h, "id"))), r);
		});
	}

	static List<JsonObject> search(ApiServer s, ApiServer.Request r) {
		String q = r.get("q").trim(), l = r.get("l").trim();
		int city = r.num("cityid", 0), a = r.num("a", 0), p = r.num("p", 0), t = r.num("t", 0), m = r.num("m", 0),
				rooms = r.num("r", 0), state = r.num("s", 0);
		List<JsonObject> rows = s.rows("houses", h -> (city == 0 || num(h, "cityid") == city)
				&& (a == 0 || num(h, "area") == a) && (t == 0 || num(h, "houseType") == t)
				&& (q.isEmpty() || h.get("name").getAsString().contains(q) || h.get("address").getAsString().contains(q))
				&& (l.isEmpty() || h.get("address").getAsString().contains(l))
				&& (p <= 0 || p >= PRICES.length || within(num(h, "price"), PRICES[p]))
				&& (m <= 0 || m >= SIZES.length || within(num(h, "size"), SIZES[m]))
				&& (rooms == 0 || num(h, "rooms") == rooms || rooms == 5 && num(h, "rooms") > 5)
				&& (state == 0 || num(h, "state") == state - 1));
		switch (r.num("o", 0)) {
		case 1:
			rows = newest(rows);
			break;
		case 3:
			rows.sort(Comparator.comparingInt((JsonObject h) -> -num(h, "num_look")));
			break;
		case 5:
			rows.sort(Comparator.comparingInt((JsonObject h) -> -num(h, "focus")));
			break;
		case 7:
			rows.sort(Comparator.comparingInt((JsonObject h) -> -num(h, "num_buy")));
			break;
		}
		return rows;
	}

	static boolean within(int v, int[] range) {
		return v >= range[0] && v < range[1];
	}

	static List<JsonObject> newest(List<JsonObject> rows) {
		rows.sort(Comparator.comparing((JsonObject o) -> o.get("update_at").getAsString()).reversed());
		return rows;
	}

	static boolean follows(ApiServer s, int uid, int hid) {
		return !s.rows("focus", f -> num(f, "uid") == uid && num(f, "hid") == hid).isEmpty();
	}
}
