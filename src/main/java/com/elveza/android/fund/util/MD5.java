/*
 * Passes MD5 hashing to com.elveza.android.decode.MD5.toMD5. The static toMD5 needs no instance;
 * getInstance lazily creates one shared instance under a lock.
 */
package com.elveza.android.fund.util;

/**
 * 请求签名用的 MD5，32 位小写十六进制，与 com.elveza.android.decode.MD5 相同。
 */
public class MD5 {

	private static MD5 instance;

	private MD5() {
	}

	public static synchronized MD5 getInstance() {
		if (instance == null) {
			instance = new MD5();
		}
		return instance;
	}

	public static String toMD5(String s) {
		return com.elveza.android.decode.MD5.toMD5(s);
	}
}
