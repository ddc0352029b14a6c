/*
 * Part of the stand-in for the app's web API (see ApiServer): second-hand and rental listings (oldhouse/*, rent/*).
 * Records: tables "oldhouses" and "rents" of listing.json; each names its city (cityid), district (aid, name in
 * "area"), business circle (cid, name in "community") and estate (hid, of house.json; its name in "name"), its rooms
 * and the list and detail keys that the app reads. The rental list shows a row's "name" as its heading, so
 * rent/search gives the title there.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class ListingCalls {
	/** Lower bounds of the spinners' ranges (position 1 up; the last range is open). */
	private static final int[] OLD_PRICE = { 0, 50, 80, 100, 150, 200 };
	private static final int[] RENT_PRICE = { 0, 500, 1000, 1500, 2000, 3000 };
	private static final int[] SIZE = { 0, 50, 70, 90, 120, 150 };
	private static final String[] SOURCE = { "", "个人", "中介" };

	static void register(ApiServer s) {
		// an estate's count of second-hand listings, as its detail shows it
		for (JsonObject h : s.rows("houses", h -> true)) {
			h.addProperty("num_oldhouse", s.rows("oldhouses", o -> o.get("hid").getAsInt() == h.get("id").getAsInt())
					.size());
		}
		s.on("oldhouse/search", r -> search(s, "oldhouses", OLD_PRICE, r));
		s.on("rent/search", r -> {
			JsonObject found = search(s, "rents", RENT_PRICE, r).deepCopy();
			for (JsonElement o : found.getAsJsonArray("result")) {
				o.getAsJsonObject().add("name", o.getAsJsonObject().get("title"));
			}
			return found;
		});
		s.on("oldhouse/detail", r -> detail(s, "oldhouses", r));
		s.on("rent/detail", r -> detail(s, "rents", r));
	}

	/**
	 * q keyword, p price range, c district, d business circle, r rooms, a size range, u source, j recommended
	 * only, h urgent only, cityid (t, the type, is always 0 from the app); hid alone: all the estate's listings.
	 */
	private static JsonObject search(ApiServer s, String table, int[] prices, ApiServer.Request r) {
		if (r.params.containsKey("hid")) {
			return ApiServer.list(newest(s.rows(table, o -> o.get("hid").getAsString().equals(r.get("hid")))));
		}
		String q = r.get("q").trim();
		List<JsonObject> rows = s.rows(table, o -> o.get("cityid").getAsString().equals(r.get("cityid"))
				&& (q.isEmpty() || o.get("title").getAsString().contains(q) || o.get("community").getAsString()
						.contains(q) || o.get("area").getAsString().contains(q)
						|| o.get("address").getAsString().contains(q))
				&& is(r, "c", o.get("aid").getAsInt()) && is(r, "d", o.get("cid").getAsInt())
				&& in(r.num("p", 0), prices, num(o.get("price").getAsString()))
				&& in(r.num("a", 0), SIZE, o.get("size").getAsDouble())
				&& (r.num("r", 0) == 0 || Math.min(o.get("rooms").getAsInt(), 5) == r.num("r", 0))
				&& (r.num("u", 0) <= 0 || r.num("u", 0) >= SOURCE.length
						|| o.get("source").getAsString().equals(SOURCE[r.num("u", 0)]))
				&& (r.num("j", 0) == 0 || o.get("recomment").getAsInt() == 1)
				&& (r.num("h", 0) == 0 || o.get("hot").getAsInt() == 1));
		return ApiServer.page(newest(rows), r);
	}

	private static boolean is(ApiServer.Request r, String name, int value) {
		return r.num(name, 0) == 0 || r.num(name, 0) == value;
	}

	/** Within range n (1 up) of the bounds; 0 is any; a price of 0 (to be agreed) is in no range. */
	private static boolean in(int n, int[] bounds, double v) {
		if (n <= 0 || n > bounds.length) {
			return true;
		}
		return v > 0 && v >= bounds[n - 1] && (n == bounds.length || v < bounds[n]);
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<JsonObject> newest(List<JsonObject> rows) {
		rows.sort(Comparator.comparing((JsonObject o) -> o.get("update_at").getAsString()).reversed()
				.thenComparing(o -> o.get("id").getAsInt()));
		return rows;
	}

	private static JsonObject detail(ApiServer s, String table, ApiServer.Request r) {
		JsonObject o = s.find(table, "id", String.valueOf(r.num("id", 0)));
		return o == null ? ApiServer.error(1, "房源不存在") : o;
	}
}
