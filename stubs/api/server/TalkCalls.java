/*
 * Part of the stand-in for the app's web API (see ApiServer): questions (ask/*, system/reply_list, user/bestanswer, user/close), topics (topic/*, user/foward) and live sessions (live/*).
 * Each kind reads its seeded table of data/talk.json and the posts of its type (PostCalls): questions 7, answers 3,
 * topics 6, topic replies 8 with ptype 5, live sessions 5, live messages 1, live discussion 2. A seeded record keeps
 * its small id (apart across the tables that comments point at); a posted one is seen by the app as POSTED + its
 * post id, so the two never meet. The "pid" of a record is the id (as the app sees it) of the thing that it was
 * posted on. State that changes while the server runs is kept on the record: a question's "closed" and "best"
 * (the best answer's id), a topic's "closed", a live session's "isend" (1 while it runs, as the app reads it)
 * and a forward's "repr" (the topic forwarded).
 */
package server;

import static server.ApiServer.num;
import static server.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

class TalkCalls {
	static final int POSTED = 1000;

	static void register(ApiServer s) {
		// questions: type 1 open, 2 solved or closed, 3 the user's, 4 those that the user answered, 5 the user's
		// friends'; hid: the questions about one house
		s.on("ask/list", r -> {
			int type = r.num("type", 0), hid = r.num("hid", 0);
			int uid = uid(s, r);
			if (type >= 3 && uid == 0) {
				return ApiServer.error(101, "请先登录");
			}
			Set<Integer> friends = PostCalls.friendsOf(s, uid);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject q : records(s, "questions", 7, -1)) {
				boolean solved = num(q, "closed") == 1 || num(q, "best") > 0;
				boolean in = type == 1 ? !solved
						: type == 2 ? solved
						: type == 3 ? num(q, "uid") == uid
						: type == 4 ? !records(s, "answers", 3, -1, a -> num(a, "pid") == id(q) && num(a, "uid") == uid).isEmpty()
						: type == 5 ? friends.contains(num(q, "uid")) : true;
				if (in && (hid == 0 || num(q, "hid") == hid)) {
					rows.add(ApiServer.obj("id", id(q), "title", str(q, "title"), "uid", num(q, "uid"), "date",
							str(q, "update_at"), "text", str(q, "text"), "user", str(q, "user"), "hid", num(q, "hid"),
							"reply", answers(s, id(q)).size(), "solve", solved ? 1 : 0, "house", house(s, num(q, "hid"))));
				}
			}
			return ApiServer.page(rows, r);
		});
		s.on("ask/detail", r -> {
			JsonObject q = one(s, "questions", 7, r.num("id", 0));
			return q == null ? ApiServer.error(102, "咨询不存在") : askDetail(s, q);
		});
		// the answers of a question (type 2), the best one apart
		s.on("system/reply_list", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			JsonObject q = one(s, "questions", 7, r.num("id", 0));
			if (r.num("type", 0) == 2 && q != null) {
				for (JsonObject a : answers(s, id(q))) {
					if (id(a) != num(q, "best")) {
						rows.add(ApiServer.obj("id", id(a), "uid", num(a, "uid"), "name", str(a, "user"), "date",
								str(a, "update_at"), "text", str(a, "text"), "picture", pics(a, ",")));
					}
				}
			}
			return ApiServer.page(rows, r);
		});
		// id: the question, aid: the answer; only the asker, once, on an open question, not their own answer
		s.on("user/bestanswer", r -> {
			ApiServer.User u = s.user(r);
			JsonObject q = one(s, "questions", 7, r.num("id", 0));
			JsonObject a = one(s, "answers", 3, r.num("aid", 0));
			if (u == null) {
				return ApiServer.error(101, "请先登录");
			}
			if (q == null || a == null || num(a, "pid") != id(q)) {
				return ApiServer.error(103, "答案不存在");
			}
			if (num(q, "uid") != u.uid) {
				return ApiServer.error(104, "只有提问者可以设置最佳答案");
			}
			if (num(a, "uid") == u.uid) {
				return ApiServer.error(105, "您不能设置自己的答案为最佳答案");
			}
			if (num(q, "best") > 0 || num(q, "closed") == 1) {
				return ApiServer.error(106, "该咨询已解决");
			}
			q.addProperty("best", id(a));
			return ApiServer.error(0, "设置最佳答案成功");
		});
		// type 1 a question, 2 a live session, 3 a topic; operate 2 closes (ends), 1 opens again; the owner only
		s.on("user/close", r -> {
			ApiServer.User u = s.user(r);
			int type = r.num("type", 0), operate = r.num("operate", 0);
			JsonObject o = type == 1 ? one(s, "questions", 7, r.num("id", 0))
					: type == 2 ? one(s, "lives", 5, r.num("id", 0))
					: type == 3 ? one(s, "topics", 6, r.num("id", 0)) : null;
			if (u == null) {
				return ApiServer.error(101, "请先登录");
			}
			if (o == null || operate < 1 || operate > 2) {
				return ApiServer.error(107, "操作的信息不存在");
			}
			if (num(o, "uid") != u.uid) {
				return ApiServer.error(108, "只能操作自己发布的信息");
			}
			if (type == 2) {
				o.addProperty("isend", operate == 2 ? 0 : 1);
			} else {
				o.addProperty("closed", operate == 2 ? 1 : 0);
			}
			return ApiServer.error(0, "操作成功");
		});

		// topics: type 1 all, 2 hot (most replies first), 3 the user's, 4 the user's friends'
		s.on("topic/list", r -> {
			int type = r.num("type", 0);
			int uid = uid(s, r);
			if (type >= 3 && uid == 0) {
				return ApiServer.error(101, "请先登录");
			}
			Set<Integer> friends = PostCalls.friendsOf(s, uid);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject t : records(s, "topics", 6, -1, t -> num(t, "closed") == 0)) {
				if (type == 3 ? num(t, "uid") == uid : type == 4 ? friends.contains(num(t, "uid")) : true) {
					JsonObject row = ApiServer.obj("id", id(t), "title", str(t, "text"), "user", str(t, "user"), "uid",
							num(t, "uid"), "update_at", str(t, "update_at"), "image", pics(t, null), "comment",
							replies(s, id(t)).size());
					row.add("reprs", reprs(s, t));
					rows.add(row);
				}
			}
			if (type == 2) {
				rows.sort(Comparator.comparingInt((JsonObject o) -> -o.get("comment").getAsInt()));
			}
			return ApiServer.page(rows, r);
		});
		// a topic (the first row) and its replies, newest first, paged by count and page
		s.on("topic/detail", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			JsonObject t = one(s, "topics", 6, r.num("id", 0));
			if (t != null && num(t, "closed") == 0) {
				JsonObject row = ApiServer.obj("id", id(t), "uid", num(t, "uid"), "user", str(t, "user"), "date",
						str(t, "update_at"), "text", str(t, "text"), "image", pics(t, null), "comment",
						replies(s, id(t)).size());
				row.add("reprs", reprs(s, t));
				rows.add(row);
				for (JsonObject p : replies(s, id(t))) {
					String text = str(p, "title").isEmpty() ? str(p, "text") : str(p, "title") + "：" + str(p, "text");
					rows.add(ApiServer.obj("id", id(p), "uid", num(p, "uid"), "user", str(p, "user"), "date",
							str(p, "update_at"), "text", text, "image", pics(p, null), "comment",
							s.rows("posts", c -> num(c, "type") == 8 && num(c, "ptype") == 7 && num(c, "pid") == id(p)).size()));
				}
			}
			return ApiServer.page(rows, r);
		});
		// forwards a topic as a new topic of the user, with the text given; comment 1 also replies to it
		s.on("user/foward", r -> {
			ApiServer.User u = s.user(r);
			JsonObject t = one(s, "topics", 6, r.num("id", 0));
			if (u == null) {
				return ApiServer.error(101, "请先登录");
			}
			if (t == null || num(t, "closed") == 1) {
				return ApiServer.error(109, "话题不存在");
			}
			JsonObject post = post(s, u, 6, 0, 0, r.get("info"));
			post.addProperty("repr", id(t));
			if (r.num("comment", 0) == 1 && !r.get("info").trim().isEmpty()) {
				post(s, u, 8, id(t), 5, r.get("info"));
			}
			return ApiServer.error(0, "转载成功");
		});

		// live sessions: id 1 those running in the city, 2 those ended in the city, 3 the user's
		s.on("live/list", r -> {
			int type = r.num("id", 1), city = r.num("cityid", 0);
			int uid = uid(s, r);
			if (type == 3 && uid == 0) {
				return ApiServer.error(101, "请先登录");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject l : records(s, "lives", 5, -1)) {
				if (type == 3 ? num(l, "uid") == uid : num(l, "cityid") == city && num(l, "isend") == (type == 1 ? 1 : 0)) {
					rows.add(ApiServer.obj("id", id(l), "uid", num(l, "uid"), "user", str(l, "user"), "title",
							str(l, "title"), "image", pics(l, null), "update_at", str(l, "update_at"), "isend",
							num(l, "isend")));
				}
			}
			return ApiServer.page(rows, r);
		});
		s.on("live/detail", r -> {
			JsonObject l = one(s, "lives", 5, r.num("id", 0));
			return l == null ? ApiServer.error(110, "直播不存在") : live(s, l);
		});
		// the discussion of a live session; a row's id is its writer's, which the app opens as a user
		s.on("live/discuss_list", r -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject d : records(s, "live_discuss", 2, -1, d -> num(d, "pid") == r.num("id", 0))) {
				rows.add(ApiServer.obj("id", num(d, "uid"), "name", str(d, "user"), "content", str(d, "text"),
						"picture", pics(d, "|"), "update_at", str(d, "update_at")));
			}
			return ApiServer.page(rows, r);
		});

		// what the posting screens get back
		s.onPost(7, (post, r) -> {
			if (post.get("uid").getAsInt() == 0 || str(post, "title").trim().isEmpty() || str(post, "text").trim().isEmpty()) {
				s.table("posts").remove(post);
				return ApiServer.error(111, post.get("uid").getAsInt() == 0 ? "请先登录" : "咨询主题和内容不能为空");
			}
			post.addProperty("hid", post.get("pid").getAsInt());
			post.addProperty("closed", 0);
			post.addProperty("best", 0);
			return askDetail(s, post);
		});
		s.onPost(3, (post, r) -> {
			JsonObject q = one(s, "questions", 7, post.get("pid").getAsInt());
			String why = post.get("uid").getAsInt() == 0 ? "请先登录" : q == null ? "咨询不存在"
					: num(q, "closed") == 1 ? "该咨询已关闭" : str(post, "text").trim().isEmpty() ? "回答内容不能为空" : null;
			if (why != null) {
				s.table("posts").remove(post);
				return ApiServer.error(112, why);
			}
			return ApiServer.error(0, "回答成功");
		});
		s.onPost(5, (post, r) -> {
			if (post.get("uid").getAsInt() == 0 || str(post, "title").trim().isEmpty()) {
				s.table("posts").remove(post);
				return ApiServer.error(113, post.get("uid").getAsInt() == 0 ? "请先登录" : "直播主题不能为空");
			}
			post.addProperty("isend", 1);
			return live(s, post);
		});
		// a live message: only its owner, while it runs
		s.onPost(1, (post, r) -> {
			JsonObject l = one(s, "lives", 5, post.get("pid").getAsInt());
			String why = l == null ? "直播不存在" : num(l, "uid") != post.get("uid").getAsInt() ? "只有主播可以发布直播消息"
					: num(l, "isend") != 1 ? "直播已结束" : str(post, "text").trim().isEmpty() ? "直播消息不能为空" : null;
			if (why != null) {
				s.table("posts").remove(post);
				return ApiServer.error(114, why);
			}
			return ApiServer.error(0, "发送成功");
		});
	}

	/** The app's id of a record: a seeded one's own, a posted one's past POSTED. */
	static int id(JsonObject o) {
		return o.has("type") ? POSTED + o.get("id").getAsInt() : o.get("id").getAsInt();
	}

	/** The pictures' URLs joined by the separator, or the first one alone (null), or "". */
	static String pics(JsonObject o, String separator) {
		List<String> urls = new ArrayList<String>();
		if (o.has("pics")) {
			o.getAsJsonArray("pics").forEach(p -> urls.add(p.getAsString()));
		}
		return urls.isEmpty() ? "" : separator == null ? urls.get(0) : String.join(separator, urls);
	}

	/** The user of the token, or else the uid that the app sends. */
	static int uid(ApiServer s, ApiServer.Request r) {
		ApiServer.User u = s.user(r);
		return u != null ? u.uid : r.num("uid", 0);
	}

	static List<JsonObject> records(ApiServer s, String table, int type, int ptype) {
		return records(s, table, type, ptype, o -> true);
	}

	/** The seeded and posted records of a kind that pass the test, the newest first. */
	static List<JsonObject> records(ApiServer s, String table, int type, int ptype, Predicate<JsonObject> test) {
		List<JsonObject> out = s.rows("posts", p -> num(p, "type") == type && (ptype < 0 || num(p, "ptype") == ptype) && test.test(p));
		out.sort(Comparator.comparingInt((JsonObject o) -> -o.get("id").getAsInt()));
		List<JsonObject> seeded = s.rows(table, test);
		seeded.sort(Comparator.comparing((JsonObject o) -> str(o, "update_at")).reversed());
		out.addAll(seeded);
		return out;
	}

	static JsonObject one(ApiServer s, String table, int type, int id) {
		for (JsonObject o : records(s, table, type, -1)) {
			if (id(o) == id) {
				return o;
			}
		}
		return null;
	}

	static List<JsonObject> answers(ApiServer s, int question) {
		return records(s, "answers", 3, -1, a -> num(a, "pid") == question);
	}

	static List<JsonObject> replies(ApiServer s, int topic) {
		return records(s, "topic_replies", 8, 5, p -> num(p, "pid") == topic);
	}

	static String house(ApiServer s, int hid) {
		JsonObject h = hid == 0 ? null : s.find("houses", "id", String.valueOf(hid));
		return h == null ? "" : str(h, "name");
	}

	static JsonObject post(ApiServer s, ApiServer.User u, int type, int pid, int ptype, String text) {
		synchronized (s.table("posts")) {
			int id = 0;
			for (JsonElement e : s.table("posts")) {
				id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
			}
			JsonObject post = ApiServer.obj("id", id + 1, "type", type, "pid", pid, "ptype", ptype,
					"uid", u.uid, "user", u.username, "title", "", "text", text, "pics", new JsonArray(), "cityid", 0,
					"update_at", PostCalls.now(), "agree", 0, "disagree", 0);
			s.table("posts").add(post);
			return post;
		}
	}

	/** A question as json.AskDetail reads it, with its service reply and best answer ("" where none). */
	static JsonObject askDetail(ApiServer s, JsonObject q) {
		JsonObject best = num(q, "best") == 0 ? null : one(s, "answers", 3, num(q, "best"));
		return ApiServer.obj("id", id(q), "title", str(q, "title"), "user", str(q, "user"), "uid", num(q, "uid"),
				"start_date", str(q, "update_at"), "text", str(q, "text"), "image", pics(q, "|"), "closed",
				num(q, "closed"), "servicname", str(q, "servicname"), "servictext", str(q, "servictext"), "servicedate",
				str(q, "servicedate"), "bestid", best == null ? "" : String.valueOf(num(best, "uid")), "bestname",
				best == null ? "" : str(best, "user"), "besttext", best == null ? "" : str(best, "text"), "bestdate",
				best == null ? "" : str(best, "update_at"));
	}

	/** The topic that a forward carries, as the lists read it. */
	static JsonArray reprs(ApiServer s, JsonObject t) {
		JsonArray out = new JsonArray();
		JsonObject from = num(t, "repr") == 0 ? null : one(s, "topics", 6, num(t, "repr"));
		if (from != null) {
			out.add(ApiServer.obj("id", id(from), "title", str(from, "text"), "user", str(from, "user"), "update_at",
					str(from, "update_at"), "image", pics(from, null), "comment", replies(s, id(from)).size()));
		}
		return out;
	}

	/** A live session as json.Live reads it: its messages newest first, each with its comments' count. */
	static JsonObject live(ApiServer s, JsonObject l) {
		JsonArray text = new JsonArray();
		for (JsonObject m : records(s, "live_messages", 1, -1, m -> num(m, "pid") == id(l))) {
			text.add(ApiServer.obj("id", id(m), "message", str(m, "text"), "update_at", str(m, "update_at"), "comment",
					s.rows("posts", c -> num(c, "type") == 8 && num(c, "ptype") == 4 && num(c, "pid") == id(m)).size(),
					"images", pics(m, "|")));
		}
		JsonObject o = ApiServer.obj("id", id(l), "uid", num(l, "uid"), "name", str(l, "user"), "title", str(l, "title"),
				"start_at", str(l, "update_at"), "picture", pics(l, null));
		o.add("text", text);
		return o;
	}
}
