/*
 * Part of the stand-in for the app's web API (see ApiServer): registering, logging in and a user's profile.
 * Users live only while the server runs; a login's token is the user name followed by the "password" key
 * of the reply, as UserLogin stores it.
 */
package server;

import com.google.gson.JsonObject;

import java.util.UUID;

class UserCalls {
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
			String secret = UUID.randomUUID().toString().replace("-", "");
			u.token = name + secret;
			u.info = ApiServer.obj("id", u.uid, "username", name, "realname", "", "gander", "保密", "age", "",
					"tel", "", "mail", "", "photo", "", "point", 0, "privacy", 1, "completion", "0", "cityid", "3401");
			u.info.add("buyinfo", new com.google.gson.JsonArray());
			u.secret = secret;
			s.users.add(u);
			return ApiServer.obj("id", u.uid, "username", name, "password", secret);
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
			return u == null ? ApiServer.error(4, "用户不存在") : u.info;
		});
	}
}
