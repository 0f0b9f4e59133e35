/*
 * Pins the digests of empty, ASCII and Chinese input and the 16-byte length of the raw digest. It
 * also checks that the second MD5 class, in fund.util, gives a fixed digest for a sample signing
 * string.
 */
package com.elveza.android.decode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MD5：32 位小写十六进制，输入按 UTF-8；两个包的 toMD5 结果相同（服务器按同样规则验签）。
 */
public class MD5Test {

	@Test
	public void knownDigests() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.toMD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.toMD5("abc"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.toMD5("中文"));
		assertEquals(16, MD5.toMd5("abc".getBytes()).length);
	}

	@Test
	public void fundUtilMd5SignsTheSameWay() {
		assertEquals("ae941c1e67811eeb409fade69f829af4",
				com.elveza.android.fund.util.MD5.toMD5("key|201405201200|uid"));
	}
}
