/*
 * Parses a registration reply into the id, username and password fields of User_Register via a
 * fresh Gson; unmatched JSON keys are ignored.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class Register {

	public static User_Register register_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		User_Register obj = gson.fromJson(pJsonStr, User_Register.class);
		return obj;
	}

	public class User_Register {

		private int id;
		private String username;
		private String password;

		public int getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}
	}
}
