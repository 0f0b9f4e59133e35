/*
 * Exercises SpecialRequest on its own, with no server or Robolectric: the body that getContent()
 * builds from postParams, and the getTypes() key, which must change with the URL, the parameters
 * and msg_id.
 */
package com.elveza.android.network.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * SpecialRequest：没有 postParams 时 GET（无请求体），有则 POST 其字节；队列用的 getTypes 各请求不同。
 */
public class SpecialRequestTest {

	@Test
	public void withoutParamsItIsAGetWithNoBody() {
		SpecialRequest request = new SpecialRequest("fund.example/list.aspx?t=1");
		assertNull(request.getContent());
		assertEquals(0, request.getContentLength());
		assertEquals(RequestInterface.TYPE_SPECIAL, request.getType());
		assertSame(request, request.getParent());
		assertTrue(request.needEncoding);
	}

	@Test
	public void paramsBecomeThePostBody() {
		SpecialRequest request = new SpecialRequest("fund.example/do.aspx");
		request.postParams = "&type=funds&name=基金";
		// The body is the UTF-8 bytes: 17 ASCII chars plus 3 bytes for each of 基 and 金, 23 in all,
		// so getContentLength counts bytes, not the 19 chars.
		byte[] expected = "&type=funds&name=基金".getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(expected, request.getContent());
		assertEquals(expected.length, request.getContentLength());
	}

	@Test
	public void typesDifferBetweenDifferentRequests() {
		SpecialRequest a = new SpecialRequest("fund.example/map.aspx?t=dwjznew");
		SpecialRequest b = new SpecialRequest("fund.example/map.aspx?t=7rnew");
		assertNotEquals(a.getTypes(), b.getTypes());

		SpecialRequest c = new SpecialRequest("fund.example/do.aspx");
		SpecialRequest d = new SpecialRequest("fund.example/do.aspx");
		c.postParams = "&p=1";
		d.postParams = "&p=2";
		// Same URL but different postParams: the key covers the parameters.
		assertNotEquals(c.getTypes(), d.getTypes());
		d.postParams = "&p=1";
		d.msg_id = 7;
		// With the URL and parameters equal, msg_id alone still changes the key.
		assertNotEquals(c.getTypes(), d.getTypes());

		// 地址改了，类型跟着变
		String before = a.getTypes();
		a.setUrl("fund.example/other.aspx");
		assertEquals("fund.example/other.aspx", a.getUrl());
		assertFalse(before.equals(a.getTypes()));
	}
}
