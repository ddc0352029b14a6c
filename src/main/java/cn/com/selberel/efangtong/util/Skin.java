/*
 * Reads the saved skin number from the SKIN preferences and maps it to an asset folder name. Any
 * value other than 1 or 2 falls back to "default".
 */
package cn.com.selberel.efangtong.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 皮肤：由ShinSetting存在共享参数"SKIN"中的"skinSign"得出皮肤目录名。
 * assets下每个皮肤一个目录（default、black、blue），各界面从"<目录>/menulayoutbg.png"等取背景，
 * 并按目录名"black"、"blue"选择对应的按钮样式，其他名字用默认样式。
 */
public class Skin {
	private Context context;

	public Skin(Context context) {
		this.context = context;
	}

	/**
	 * skinSign 0（默认）得"default"，1（夜间）得"black"，2得"blue"；未设置时按0处理。
	 */
	public String getSkinContext() {
		// Read on every call, so a value saved in settings takes effect on the next lookup without
		// a new Skin object.
		SharedPreferences skinInformation = context.getSharedPreferences("SKIN", Context.MODE_PRIVATE);
		switch (skinInformation.getInt("skinSign", 0)) {
		case 1:
			return "black";
		case 2:
			return "blue";
		default:
			return "default";
		}
	}
}
