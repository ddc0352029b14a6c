/*
 * Part of the stand-in for the app's web API (see ApiServer): news (news/*), subscriptions (user/subscribe) and house activities (activity/*).
 * Records (news.json): "newssorts" (cid, catname, cityid: 0 in every city), "news" (id, cid, cityid, hid, title,
 * summary, text: the HTML body, source, update_at, pic_sl: picture URLs joined by "|"), "activities" (id, cityid,
 * name, text, endtime, tel, joins: those who applied elsewhere, isend, pic_sl). Kept while it runs: "subscriptions"
 * (uid, cid) and "applications" (aid, name, tel, update_at). A news' comments are the posts of type 8 about it
 * (PostCalls): those with ptype 1 on it and the replies to them.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class NewsCalls {
	static final String APPLY = "/api/phone/activity/applyactivity.aspx";

	static void register(ApiServer s) {
		// the categories of the city, with their subscribers and whether the token's user is one of them
		s.on("news/sort", r -> {
			ApiServer.User u = s.user(r);
			List<JsonObject> rows = s.rows("newssorts", c -> c.get("cityid").getAsInt() == 0
					|| c.get("cityid").getAsInt() == r.num("cityid", 0));
			rows.replaceAll(c -> ApiServer.obj("cid", c.get("cid").getAsInt(), "catname", c.get("catname").getAsString(),
					"num", s.rows("subscriptions", x -> x.get("cid").getAsInt() == c.get("cid").getAsInt()).size(),
					"subscribed", u != null && subscribed(s, u.uid, c.get("cid").getAsString()) ? 1 : 0));
			return ApiServer.list(rows);
		});
		// t: category (0 all), cityid, hid: house, q: keyword in title or summary; newest first
		s.on("news/search", r -> {
			int t = r.num("t", 0), city = r.num("cityid", 0), hid = r.num("hid", 0);
			String q = r.get("q").trim();
			List<JsonObject> rows = s.rows("news", n -> (t == 0 || n.get("cid").getAsInt() == t)
					&& (city == 0 || n.get("cityid").getAsInt() == city) && (hid == 0 || n.get("hid").getAsInt() == hid)
					&& (q.isEmpty() || n.get("title").getAsString().contains(q)
							|| n.get("summary").getAsString().contains(q)));
			rows.sort(Comparator.comparing((JsonObject n) -> n.get("update_at").getAsString()).reversed());
			rows.replaceAll(n -> ApiServer.obj("id", n.get("id").getAsInt(), "title", n.get("title").getAsString(),
					"text", n.get("summary").getAsString(), "update_at", n.get("update_at").getAsString(), "pic_sl",
					n.get("pic_sl").getAsString(), "cityid", n.get("cityid").getAsInt()));
			return ApiServer.page(rows, r);
		});
		s.on("news/detail", r -> {
			JsonObject n = s.find("news", "id", r.get("id"));
			if (n == null) {
				return ApiServer.error(1, "该资讯不存在");
			}
			JsonObject sort = s.find("newssorts", "cid", n.get("cid").getAsString());
			return ApiServer.obj("id", n.get("id").getAsInt(), "type", sort.get("catname").getAsString(), "title",
					n.get("title").getAsString(), "summary", n.get("summary").getAsString(), "text",
					n.get("text").getAsString(), "update_at", n.get("update_at").getAsString(), "images",
					n.get("pic_sl").getAsString(), "source", n.get("source").getAsString(), "comment",
					s.rows("posts", p -> p.get("type").getAsInt() == 8 && on(s, p, n.get("id").getAsInt())).size());
		});
		// operate 2 subscribes to cid, 0 cancels it, 1 makes the set cid ("4|9|", "0" for none) the whole subscription
		s.on("user/subscribe", r -> {
			ApiServer.User u = s.user(r);
			if (u == null) {
				return ApiServer.error(1, "请先登录");
			}
			String[] cids = r.get("cid").split("\\|");
			for (String cid : cids) {
				if (s.find("newssorts", "cid", cid) == null && !(r.num("operate", -1) == 1 && cid.equals("0"))) {
					return ApiServer.error(2, "没有该栏目");
				}
			}
			switch (r.num("operate", -1)) {
			case 2:
				if (!subscribed(s, u.uid, cids[0])) {
					s.table("subscriptions").add(ApiServer.obj("uid", u.uid, "cid", Integer.parseInt(cids[0])));
				}
				return ApiServer.error(0, "订阅成功");
			case 0:
				unsubscribe(s, u.uid, cids[0]);
				return ApiServer.error(0, "取消订阅成功");
			case 1:
				for (JsonObject x : s.rows("newssorts", c -> true)) {
					unsubscribe(s, u.uid, x.get("cid").getAsString());
				}
				for (String cid : cids) {
					if (!cid.equals("0") && !subscribed(s, u.uid, cid)) {
						s.table("subscriptions").add(ApiServer.obj("uid", u.uid, "cid", Integer.parseInt(cid)));
					}
				}
				return ApiServer.error(0, "订阅成功");
			default:
				return ApiServer.error(3, "操作错误");
			}
		});
		// type 1 open activities, 2 past ones, of the city (of any city when none is sent)
		s.on("activity/list", r -> {
			int city = r.num("cityid", 0);
			List<JsonObject> rows = s.rows("activities", a -> (city == 0 || a.get("cityid").getAsInt() == city)
					&& a.get("isend").getAsInt() == (r.num("type", 1) == 2 ? 1 : 0));
			rows.replaceAll(a -> ApiServer.obj("id", a.get("id").getAsInt(), "name", a.get("name").getAsString(),
					"text", a.get("text").getAsString(), "endtime", a.get("endtime").getAsString(), "city",
					city(s, a), "pic_sl", a.get("pic_sl").getAsString()));
			return ApiServer.page(rows, r);
		});
		s.on("activity/detail", r -> {
			JsonObject a = s.find("activities", "id", r.get("id"));
			if (a == null) {
				return ApiServer.error(1, "该活动不存在");
			}
			return ApiServer.obj("name", a.get("name").getAsString(), "city", city(s, a), "date",
					a.get("endtime").getAsString(), "isend", a.get("isend").getAsInt(), "joins", joins(s, a), "tel",
					a.get("tel").getAsString(), "text", a.get("text").getAsString());
		});
		// The application page (api.housing-portal.example, in the app's WebView) and newhouseAPI.applyActivity
		// (api.service.example, the same path): with the applicant's name and phone it takes the application,
		// else it gives the form, as a page to the browser and as JSON to the API.
		s.on(APPLY, r -> {
			JsonObject a = s.find("activities", "id", r.get("id"));
			boolean page = r.host.startsWith("api.housing-portal.example");
			if (!r.params.containsKey("name")) {
				if (!page) {
					return a == null ? ApiServer.error(1, "该活动不存在")
							: ApiServer.obj("id", a.get("id").getAsInt(), "name", a.get("name").getAsString());
				}
				return a == null ? html("活动报名", "<p>该活动不存在</p>")
						: html(a.get("name").getAsString(), "<form method=\"post\" action=\"" + APPLY + "\">"
								+ "<input type=\"hidden\" name=\"id\" value=\"" + a.get("id").getAsInt() + "\"/>"
								+ "<p>姓名：<input type=\"text\" name=\"name\"/></p>"
								+ "<p>电话：<input type=\"text\" name=\"tel\"/></p>"
								+ "<p><input type=\"submit\" value=\"提交报名\"/></p></form>");
			}
			int code;
			String msg;
			String name = r.get("name").trim(), tel = r.get("tel").trim();
			if (a == null) {
				code = 1;
				msg = "该活动不存在";
			} else if (a.get("isend").getAsInt() != 0) {
				code = 2;
				msg = "该活动已结束报名";
			} else if (name.isEmpty() || !tel.matches("[0-9-]{7,20}")) {
				code = 3;
				msg = "请填写姓名和正确的电话";
			} else if (applications(s, a.get("id").getAsInt()).stream()
					.anyMatch(x -> x.get("tel").getAsString().equals(tel))) {
				code = 4;
				msg = "该电话已报过名";
			} else {
				s.table("applications").add(ApiServer.obj("aid", a.get("id").getAsInt(), "name", name, "tel", tel,
						"update_at", PostCalls.now()));
				code = 0;
				msg = "报名成功";
			}
			if (!page) {
				return ApiServer.error(code, msg);
			}
			return html("活动报名", "<div id=\"code\">" + code + "</div><p>" + msg + "</p>");
		});
	}

	static boolean subscribed(ApiServer s, int uid, String cid) {
		return !s.rows("subscriptions", x -> x.get("uid").getAsInt() == uid && x.get("cid").getAsString().equals(cid))
				.isEmpty();
	}

	static void unsubscribe(ApiServer s, int uid, String cid) {
		for (JsonObject x : s.rows("subscriptions", x -> x.get("uid").getAsInt() == uid
				&& x.get("cid").getAsString().equals(cid))) {
			s.table("subscriptions").remove(x);
		}
	}

	/** Whether a comment is about the news item: on it or a reply to one that is. */
	static boolean on(ApiServer s, JsonObject comment, int id) {
		PostCalls.About a = PostCalls.about(s, comment, 0);
		return a != null && a.type == 1 && a.id == id;
	}

	static String city(ApiServer s, JsonObject a) {
		JsonObject c = s.find("cities", "cityid", a.get("cityid").getAsString());
		return c == null ? "" : c.get("city").getAsString();
	}

	/** Those who applied before (the record's joins) and here. */
	static int joins(ApiServer s, JsonObject a) {
		return a.get("joins").getAsInt() + applications(s, a.get("id").getAsInt()).size();
	}

	static List<JsonObject> applications(ApiServer s, int aid) {
		return s.rows("applications", x -> x.get("aid").getAsInt() == aid);
	}

	static String html(String title, String body) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=GBK\"/><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}
}
