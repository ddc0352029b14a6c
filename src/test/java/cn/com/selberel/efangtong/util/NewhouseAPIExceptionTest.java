/*
 * Parses a failure reply with trailing CRLF through newhouseAPI.apply and checks its code and
 * message come back.
 */
package cn.com.selberel.efangtong.util;

import static org.junit.Assert.assertEquals;

import cn.com.selberel.efangtong.json.Exception.Show_Exception;

import org.junit.Test;

public class NewhouseAPIExceptionTest {

	@Test
	public void failureReplyGivesCodeAndMsg() {
		Show_Exception se = newhouseAPI.apply("{\"code\":1002,\"msg\":\"密码错误\"}\r\n");
		assertEquals(1002, se.getCode());
		assertEquals("密码错误", se.getMsg());
	}
}
