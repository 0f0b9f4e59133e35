/*
 * Wraps the platform MessageDigest for MD5 and offers both the raw digest bytes and a lowercase
 * hex form built from them.
 */
package com.elveza.android.decode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：toMd5 返回 16 字节原始摘要，toMD5 返回 32 位小写十六进制串（输入按 UTF-8 取字节）。
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static byte[] toMd5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// 每个 Java 平台都必须提供 MD5
			throw new IllegalStateException(e);
		}
	}

	public static String toMD5(String s) {
		byte[] digest = toMd5(s.getBytes(StandardCharsets.UTF_8));
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// The mask after the shift removes the sign extension of negative bytes. For example,
			// byte 0xA5 picks HEX[10] and then HEX[5], giving "a5".
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[digest[i] & 0x0F];
		}
		return new String(out);
	}
}
