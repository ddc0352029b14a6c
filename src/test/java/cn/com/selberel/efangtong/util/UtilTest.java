package cn.com.selberel.efangtong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void filterPhoneKeepsFirstDialableNumber() {
		assertEquals("03716666-8888", LocalMeth.filterPhone("电话：(0371) 6666-8888转8"));
		assertEquals("400-800-1234", LocalMeth.filterPhone("400-800-1234、0371-5555"));
		assertEquals("+8613800000000", LocalMeth.filterPhone("手机 +86 138 0000 0000"));
		assertEquals("", LocalMeth.filterPhone("暂无"));
	}

	@Test
	public void zoomBitmapShrinksLongSideTo480() {
		Bitmap wide = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
		Bitmap zoomed = LocalMeth.zoomBitmap(wide);
		assertEquals(480, zoomed.getWidth());
		assertEquals(240, zoomed.getHeight());
		Bitmap tall = LocalMeth.zoomBitmap(Bitmap.createBitmap(300, 960, Bitmap.Config.ARGB_8888));
		assertEquals(150, tall.getWidth());
		assertEquals(480, tall.getHeight());
		Bitmap small = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		assertSame(small, LocalMeth.zoomBitmap(small));
		assertNull(LocalMeth.zoomBitmap(null));
	}

	@Test
	public void commentHtmlWrapsBodyAndShowsFaces() {
		String html = Util.commentHtml("<p>好[face3]房[face10][face11]</p>");
		assertTrue(html.startsWith("<html>"));
		assertTrue(html.contains("charset=utf-8"));
		assertTrue(html.contains("<body><p>好<img src=\"file:///android_res/drawable/face3.png\""));
		assertTrue(html.contains("file:///android_res/drawable/face10.png"));
		assertFalse(html.contains("[face3]"));
		// 只有face1~face10
		assertTrue(html.contains("[face11]</p></body></html>"));
		assertTrue(Util.commentHtml(null).contains("<body></body>"));
	}
}
