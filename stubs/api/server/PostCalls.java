/*
 * Part of the stand-in for the app's web API (see ApiServer): posting (user/messagepost), comments
 * (system/comment_list) and agreeing (user/agree).
 * Every post is kept in the table "posts": id, type (1 live message, 2 live discussion, 3 answer, 4 feedback,
 * 5 live session, 6 topic, 7 question, 8 comment, 9 error report), pid (the id that the app sent: the thing
 * posted on), ptype, uid, user, title, text, pics (the uploaded pictures' URLs), cityid, update_at, agree,
 * disagree; ids run on from 1 without gaps (a post that its type refuses is taken out again), as TalkCalls.post
 * counts on. The areas read it for their own types and may give a type its own reply (ApiServer.onPost).
 *
 * A comment's ptype tells what its pid is: 1 a news item, 2 a house, 3 an activity, 4 a live message (of a
 * live session), 5 a topic, 7 an entry of a topic's page (the topic or a reply to it), 6 another comment (a
 * reply: it is about what that comment is about, and shows the comments it answers as floors above its text).
 * system/comment_list's type: 1-5 the comments on one thing (1 news, 2 house, 3 activity, 4 live message, or
 * all of a live session's, as FriendComment opens them, 5 topic entry: ptype 5 and 7), newest first; the
 * comment wall's 6 hot (most agreed), 7 my friends', 8 newest, 9 mine. Each row carries what it is about:
 * catname, title, cid and classtype (1 house, 2 news, 3 topic, 4 activity, 5 live session: what FriendComment
 * opens for it).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PostCalls {
	static void register(ApiServer s) {
		s.on("user/messagepost", r -> {
			ApiServer.User u = s.user(r);
			JsonArray pics = new JsonArray();
			for (String name : new String[] { "pic1", "pic2" }) {
				if (r.files.containsKey(name) && r.files.get(name).length > 0) {
					pics.add(s.keep(r.files.get(name)));
				}
			}
			int id = 0;
			for (JsonElement e : s.table("posts")) {
				id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
			}
			JsonObject post = ApiServer.obj("id", id + 1, "type", r.num("type", 0), "pid",
					r.num("id", 0), "ptype", r.num("ptype", 0), "uid", u == null ? 0 : u.uid, "user",
					u == null ? "游客" : u.username, "title", r.get("title"), "text", r.get("text"), "pics", pics,
					"cityid", r.num("cityid", 0), "update_at", now(), "agree", 0, "disagree", 0);
			s.table("posts").add(post);
			ApiServer.Post hook = s.posts.get(post.get("type").getAsInt());
			return hook == null ? ApiServer.error(0, "发表成功") : hook.answer(post, r);
		});
		s.onPost(8, (post, r) -> {
			String wrong = post.get("text").getAsString().trim().isEmpty() ? "请填写评论内容"
					: about(s, post, 0) == null ? "评论的对象不存在" : null;
			if (wrong != null) {
				s.table("posts").remove(post);
				return ApiServer.error(1, wrong);
			}
			return ApiServer.error(0, "评论发表成功");
		});
		s.on("system/comment_list", r -> {
			int type = r.num("type", 0), id = r.num("id", 0), cityid = r.num("cityid", 0);
			ApiServer.User u = s.user(r);
			int me = u != null ? u.uid : r.num("uid", 0);
			Set<Integer> friends = friendsOf(s, me);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : s.rows("posts", p -> p.get("type").getAsInt() == 8)) {
				About a = about(s, c, 0);
				int uid = c.get("uid").getAsInt();
				boolean in = a != null && (type <= 5 ? a.type == type && (a.id == id || type == 4 && a.cid == id)
						: type == 6 || type == 8 ? a.cityid == 0 || cityid == 0 || a.cityid == cityid
						: type == 7 ? friends.contains(uid) : type == 9 && me > 0 && uid == me);
				if (in) {
					rows.add(ApiServer.obj("id", c.get("id"), "uid", uid, "user", c.get("user"), "update_at",
							c.get("update_at"), "agree", c.get("agree"), "disagree", c.get("disagree"),
							"commenthtml", floors(s, c, 0) + body(c), "catname", a.catname, "title", a.title,
							"cid", a.cid, "classtype", a.classtype));
				}
			}
			Comparator<JsonObject> newest = Comparator.comparingInt(o -> -o.get("id").getAsInt());
			rows.sort(type == 6 ? Comparator.<JsonObject>comparingInt(o -> -o.get("agree").getAsInt())
					.thenComparing(newest) : newest);
			return ApiServer.page(rows, r);
		});
		s.on("user/agree", r -> {
			JsonObject c = post(s, 8, r.num("id", 0));
			int operate = r.num("operate", -1);
			if (c == null) {
				return ApiServer.error(1, "评论不存在");
			}
			if (operate != 0 && operate != 1) {
				return ApiServer.error(1, "操作有误");
			}
			String key = operate == 1 ? "agree" : "disagree";
			c.addProperty(key, c.get(key).getAsInt() + 1);
			return ApiServer.error(0, operate == 1 ? "支持成功" : "反对成功");
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** What a comment is about: the list it shows in (type, id) and the thing that it opens. */
	static class About {
		int type, id, classtype, cid, cityid;
		String catname, title;
	}

	/** Follows replies to the first comment and that to its thing; null when the chain leads to nothing that is kept. */
	static About about(ApiServer s, JsonObject c, int depth) {
		int pid = c.get("pid").getAsInt();
		int ptype = c.get("ptype").getAsInt();
		if (depth > 100) {
			return null;
		}
		if (ptype == 6) {
			JsonObject parent = post(s, 8, pid);
			return parent == null ? null : about(s, parent, depth + 1);
		}
		About a = new About();
		a.type = ptype == 7 ? 5 : ptype;
		a.id = pid;
		switch (ptype) {
		case 1:
			return set(a, 2, pid, "资讯", s.find("news", "id", String.valueOf(pid)));
		case 2:
			return set(a, 1, pid, "楼盘", s.find("houses", "id", String.valueOf(pid)));
		case 3:
			return set(a, 4, pid, "活动", s.find("activities", "id", String.valueOf(pid)));
		case 4:
			// a live message: the session that it belongs to is what the comment opens
			JsonObject message = record(s, "live_messages", 1, pid);
			int live = message == null ? 0 : message.get("pid").getAsInt();
			return set(a, 5, live, "直播", record(s, "lives", 5, live));
		case 5:
		case 7:
			int topic = pid;
			JsonObject entry = ptype == 7 ? record(s, "topic_replies", 8, pid) : null;
			if (entry != null) {
				// a reply on the topic's page: the topic that it answers
				About of = entry.has("type") ? about(s, entry, depth + 1) : null;
				topic = of != null ? of.cid : entry.get("pid").getAsInt();
			}
			return set(a, 3, topic, "话题", record(s, "topics", 6, topic));
		default:
			return null;
		}
	}

	/** A record of the talk area by the id that the app knows (TalkCalls): a seeded one's own, a posted one's past POSTED. */
	static JsonObject record(ApiServer s, String table, int type, int id) {
		return id > TalkCalls.POSTED ? post(s, type, id - TalkCalls.POSTED) : s.find(table, "id", String.valueOf(id));
	}

	private static About set(About a, int classtype, int cid, String catname, JsonObject thing) {
		if (thing == null) {
			return null;
		}
		a.classtype = classtype;
		a.cid = cid;
		a.catname = catname;
		a.title = "";
		for (String key : new String[] { "title", "name", "text" }) {
			if (thing.has(key) && !thing.get(key).isJsonNull() && !thing.get(key).getAsString().isEmpty()) {
				String t = thing.get(key).getAsString();
				a.title = t.length() > 20 ? t.substring(0, 20) + "…" : t;
				break;
			}
		}
		a.cityid = thing.has("cityid") ? thing.get("cityid").getAsInt() : 0;
		return a;
	}

	/** The post of the type with the id, or null. */
	static JsonObject post(ApiServer s, int type, int id) {
		List<JsonObject> found = s.rows("posts",
				p -> p.get("id").getAsInt() == id && p.get("type").getAsInt() == type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The ids of the user's friends: table "friends", records {uid, fid} (either side). */
	static Set<Integer> friendsOf(ApiServer s, int uid) {
		Set<Integer> out = new HashSet<Integer>();
		for (JsonObject f : s.rows("friends", f -> uid > 0)) {
			if (f.get("uid").getAsInt() == uid) {
				out.add(f.get("fid").getAsInt());
			} else if (f.get("fid").getAsInt() == uid) {
				out.add(f.get("uid").getAsInt());
			}
		}
		return out;
	}

	/** The comments that a reply answers, as nested floors (numbered from the first comment): each box holds the ones before it. */
	static String floors(ApiServer s, JsonObject c, int depth) {
		JsonObject parent = c.get("ptype").getAsInt() == 6 ? post(s, 8, c.get("pid").getAsInt()) : null;
		if (parent == null || depth > 100) {
			return "";
		}
		int floor = 1;
		for (JsonObject p = parent; p.get("ptype").getAsInt() == 6 && floor <= 100; floor++) {
			p = post(s, 8, p.get("pid").getAsInt());
			if (p == null) {
				break;
			}
		}
		return "<div style=\"border:1px solid #bbb;background:#fdf8e4;padding:4px;margin-bottom:4px\">"
				+ floors(s, parent, depth + 1) + "<span style=\"color:#36c\">" + esc(parent.get("user").getAsString())
				+ "</span> " + floor + "楼<br/>" + body(parent) + "</div>";
	}

	/** A comment's own text (its [faceN] marks kept for the app) and pictures. */
	static String body(JsonObject c) {
		StringBuilder b = new StringBuilder(esc(c.get("text").getAsString()));
		if (c.has("pics")) {
			for (JsonElement pic : c.getAsJsonArray("pics")) {
				b.append("<br/><img src=\"").append(esc(pic.getAsString())).append("\"/>");
			}
		}
		return b.toString();
	}

	static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
	}
}
