/*
 * Parses a login reply into the id, username, password and completion fields of User_Login through
 * a new Gson instance. Fields missing from the JSON stay 0 or null.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class Login {

	public static User_Login login_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		User_Login obj = gson.fromJson(pJsonStr, User_Login.class);
		return obj;
	}

	public class User_Login {

		private int id;
		private String username;
		private String password;
		private int completion;

		public int getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public int getCompletion() {
			return completion;
		}
	}
}
