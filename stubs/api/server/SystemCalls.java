/*
 * Part of the stand-in for the app's web API (see ApiServer): the system calls that the start and the main
 * screen make, and the downloads that it hands out.
 */
package server;

import static server.ApiServer.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class SystemCalls {
	static void register(ApiServer s) {
		// the start picture's address, as plain text
		s.on("system/splash", r -> ApiServer.PICTURES + "splash/a1.png");
		s.on("system/update", r -> ApiServer.list(s.rows("versions", v -> true)));
		s.on("/download/efangtong.apk", r -> "PK".getBytes(ApiServer.GBK));
		s.on("system/citylist", r -> ApiServer.page(s.rows("cities", c -> true), r));
		// type 1: a city's business circles, 2: its districts, 3: its estates (of a district when area is
		// given), 4: an estate's phases, 5: a phase's buildings
		s.on("system/cityinfo", r -> {
			String city = r.get("city");
			List<JsonObject> rows;
			switch (r.num("type", 0)) {
			case 1:
				rows = s.rows("circles", c -> c.get("cityid").getAsString().equals(city));
				break;
			case 2:
				rows = s.rows("areas", c -> c.get("cityid").getAsString().equals(city));
				break;
			case 3:
				rows = s.rows("houses", h -> h.get("cityid").getAsString().equals(city)
						&& (r.num("area", 0) == 0 || h.get("area").getAsInt() == r.num("area", 0)));
				break;
			case 4:
				rows = s.rows("phases", p -> p.get("hid").getAsString().equals(r.get("house")));
				break;
			case 5:
				rows = s.rows("buildings", b -> b.get("hid").getAsString().equals(r.get("house"))
						&& b.get("phase").getAsInt() == r.num("num", 0));
				break;
			default:
				rows = new ArrayList<JsonObject>();
			}
			return ApiServer.list(rows);
		});
		s.on("system/home", r -> ApiServer.page(
				s.rows("houses", h -> h.get("cityid").getAsString().equals(r.get("cityid"))), r));
		s.on("system/location", r -> nearby(s, r));
	}

	/** The radius of each choice of NearByActivity's list (limit is its index). */
	private static final double[] RADIUS_KM = { 0.5, 1, 1.5, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	/**
	 * What lies within the chosen radius of (lon, lat) in the city, nearest first: type 1 new houses, 2 second-hand
	 * houses, 3 rentals (records with a "map" of "lon|lat"), 4 the asker's friends and 5 all users (the positions in
	 * table "positions": a logged-in asker's place, uid given, is kept with each call).
	 */
	private static JsonObject nearby(ApiServer s, ApiServer.Request r) {
		double lon, lat;
		try {
			lon = Double.parseDouble(r.get("lon"));
			lat = Double.parseDouble(r.get("lat"));
		} catch (NumberFormatException e) {
			return ApiServer.error(1, "缺少位置");
		}
		int uid = r.num("uid", 0);
		String city = r.get("cityid");
		if (s.userById(uid) != null) {
			s.table("positions").remove(s.find("positions", "uid", String.valueOf(uid)));
			s.table("positions").add(ApiServer.obj("uid", uid, "lon", lon, "lat", lat, "cityid", city));
		}
		int limit = r.num("limit", 1);
		double radius = RADIUS_KM[Math.max(0, Math.min(RADIUS_KM.length - 1, limit))];
		List<JsonObject> found = new ArrayList<JsonObject>();
		int type = r.num("type", 1);
		if (type >= 1 && type <= 3) {
			for (JsonObject h : s.rows(new String[] { "houses", "oldhouses", "rents" }[type - 1],
					h -> h.get("cityid").getAsString().equals(city) && h.has("map"))) {
				String[] at = h.get("map").getAsString().split("\\|");
				if (at.length == 2) {
					add(found, h.get("id").getAsInt(), h.get("name").getAsString(), str(h, "address"),
							str(h, h.has("image") ? "image" : "pic_sl"), Double.parseDouble(at[1]),
							Double.parseDouble(at[0]), lon, lat, radius);
				}
			}
		} else if (type == 4 || type == 5) {
			java.util.Set<Integer> friends = PostCalls.friendsOf(s, uid);
			for (JsonObject p : s.rows("positions", p -> p.get("uid").getAsInt() != uid
					&& p.get("cityid").getAsString().equals(city)
					&& (type == 5 || friends.contains(p.get("uid").getAsInt())))) {
				ApiServer.User u = s.userById(p.get("uid").getAsInt());
				add(found, u.uid, u.username, str(u.info, "realname"), str(u.info, "photo"),
						p.get("lat").getAsDouble(), p.get("lon").getAsDouble(), lon, lat, radius);
			}
		}
		found.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
		return ApiServer.page(found, r);
	}

	/** Adds the place when it lies within radius km of (lon, lat). */
	private static void add(List<JsonObject> found, int pid, String name, String text, String pic, double plat,
			double plon, double lon, double lat, double radius) {
		double dlat = Math.toRadians(plat - lat);
		double dlon = Math.toRadians(plon - lon);
		double a = Math.pow(Math.sin(dlat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(plat)) * Math.pow(Math.sin(dlon / 2), 2);
		double km = 6371 * 2 * Math.asin(Math.sqrt(a));
		if (km <= radius) {
			found.add(ApiServer.obj("pid", pid, "name", name, "text", text, "pic_url", pic, "latitude", plat,
					"longitude", plon, "distance", km));
		}
	}
}
