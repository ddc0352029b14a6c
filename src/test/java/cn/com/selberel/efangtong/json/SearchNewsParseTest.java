/*
 * Parses a news search reply, trailing CRLF included, and checks each field of a full item, that
 * keys missing from an item leave strings null and numbers 0, and that an empty object gives a
 * null result list and total 0.
 */
package cn.com.selberel.efangtong.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SearchNewsParseTest {

	@Test
	public void fillsTheModelAndLeavesAbsentKeysEmpty() {
		SearchNews news = SearchNews.searchNews_ParseFromJSON("{\"total\":12,\"result\":["
				+ "{\"id\":7,\"title\":\"开盘\",\"text\":\"正文\",\"update_at\":\"2012-05-01\",\"pic_sl\":\"a.jpg|b.jpg\",\"cityid\":3},"
				+ "{\"id\":8,\"title\":\"无图\"}]}\r\n");
		assertEquals(12, news.getTotal());
		SearchNews.Search_News full = news.getResult().get(0);
		assertEquals(7, full.getId());
		assertEquals("开盘", full.getTitle());
		assertEquals("正文", full.getText());
		assertEquals("2012-05-01", full.getUpdate_at());
		assertEquals("a.jpg|b.jpg", full.getPic_sl());
		assertEquals(3, full.getCityid());
		SearchNews.Search_News bare = news.getResult().get(1);
		assertEquals("无图", bare.getTitle());
		assertNull(bare.getText());
		assertNull(bare.getPic_sl());
		assertEquals(0, bare.getCityid());

		SearchNews empty = SearchNews.searchNews_ParseFromJSON("{}");
		assertNull(empty.getResult());
		assertEquals(0, empty.getTotal());
	}
}
