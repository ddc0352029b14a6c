/*
 * Clicks each of ShinSetting's three skin buttons and checks that the index lands in the SKIN
 * preferences, that Skin maps it to an asset folder holding menulayoutbg.png, and that the back
 * button takes the matching selector; with nothing stored, Skin gives default.
 */
package cn.com.selberel.efangtong.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;

import cn.com.selberel.efangtong.R;
import cn.com.selberel.efangtong.ShinSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {

	@Test
	public void skinButtonPicksFolderAndBackSelector() throws Exception {
		ShinSetting activity = Robolectric.buildActivity(ShinSetting.class).setup().get();
		Button back = (Button) activity.findViewById(R.id.back);
		int[] buttons = { R.id.skin1, R.id.skin2, R.id.skin3 };
		String[] folders = { "default", "black", "blue" };
		int[] selectors = { R.anim.change_back_bg, R.anim.change_back_black_bg,
				R.anim.change_back_blue_bg };
		for (int i = 0; i < 3; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(i, activity.getSharedPreferences("SKIN", Context.MODE_PRIVATE)
					.getInt("skinSign", -1));
			String folder = new Skin(activity).getSkinContext();
			assertEquals(folders[i], folder);
			// 每个皮肤目录都要有标题栏背景
			activity.getAssets().open(folder + "/menulayoutbg.png").close();
			// The background's source resource id shows which selector the click set.
			assertEquals(selectors[i], shadowOf(back.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void noStoredSignGivesDefault() {
		// get() without setup runs no lifecycle, so the Activity serves only as a Context over
		// empty preferences.
		Context context = Robolectric.buildActivity(ShinSetting.class).get();
		assertEquals("default", new Skin(context).getSkinContext());
	}
}
