/*
 * Checks SQLHandle's news-page cache: judgeEffect tells whether a page stored under the MD5 of its
 * URL is fresh at a given time, insertNews stores a page with its total, and selectNews reads it
 * back. Times are MMddHHmmss numbers, so adding 1000000 moves one day forward.
 */
package cn.com.selberel.efangtong.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.selberel.efangtong.json.SearchNews;
import cn.com.selberel.efangtong.util.Encrypt;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLHandleCacheTest {

	/**
	 * Builds a one-item page whose title tells the stored versions apart.
	 */
	private static LinkedList<SearchNews.Search_News> page(String title) {
		SearchNews.Search_News n = new SearchNews().new Search_News();
		n.setId(1);
		n.setTitle(title);
		LinkedList<SearchNews.Search_News> list = new LinkedList<SearchNews.Search_News>();
		list.add(n);
		return list;
	}

	@Test
	public void pageIsReadBackWhileFreshAndNotAfterItExpires() {
		SQLHandle sql = new SQLHandle(RuntimeEnvironment.getApplication());
		String key = Encrypt.getMD5("http://api.service.example/api/phone/news/search.aspx?t=1&page=1".getBytes());
		int now = 615120000; // 6月15日 12:00:00 (MMddHHmmss)

		// Nothing is stored yet, so not even the same moment counts as fresh.
		assertFalse(sql.judgeEffect(key, now, 1));
		sql.insertNews(page("旧"), key, 5);

		// 235959 later is still under the one-day step of 1000000, so the page is fresh.
		assertTrue(sql.judgeEffect(key, now + 235959, 1));
		SearchNews cached = sql.selectNews(key);
		assertEquals(5, cached.getTotal());
		assertEquals("旧", cached.getResult().getFirst().getTitle());

		// a day and a second later: stale, so newhouseAPI fetches the page again and stores it
		assertFalse(sql.judgeEffect(key, now + 1000001, 1));
		sql.insertNews(page("新"), key, 5);
		assertTrue(sql.judgeEffect(key, now + 1000002, 1));
		cached = sql.selectNews(key);
		// The second insert replaces the page rather than adding to it: one item, with the new
		// title.
		assertEquals(1, cached.getResult().size());
		assertEquals("新", cached.getResult().getFirst().getTitle());

		// a fetch that stored nothing (it failed) leaves no page to serve: the next call fetches again
		String failed = Encrypt.getMD5("http://api.service.example/api/phone/news/search.aspx?t=1&page=2".getBytes());
		assertFalse(sql.judgeEffect(failed, now, 1));
		// A key never stored stays stale at every time.
		assertFalse(sql.judgeEffect(failed, now + 1, 1));
		sql.close();
	}
}
