/*
 * Reads JSON with Gson into an Introduce_Obje, an inner holder whose single string field,
 * introduce, is filled from the JSON key of the same name.
 */
package cn.com.selberel.efangtong.json;

import com.google.gson.Gson;

public class Introduce {
	public static Introduce_Obje introduce_ParseFromJSON(String pJsonStr) {
		Gson gson = new Gson();
		Introduce_Obje user = gson.fromJson(pJsonStr, Introduce_Obje.class);
		return user;
	}

	public class Introduce_Obje {

		private String introduce;

		public String getIntroduce() {
			return introduce;
		}

		public void setIntroduce(String introduce) {
			this.introduce = introduce;
		}
	}
}
