/*
 * Part of the stand-in for the app's web API (see ApiServer): the system calls that the start and the main
 * screen make, and the downloads that it hands out.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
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
	}
}
