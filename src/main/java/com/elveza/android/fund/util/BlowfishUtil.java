/*
 * Encrypts UTF-8 text with Blowfish, keyed by the UTF-8 bytes of the given key, and hex-encodes
 * the ciphertext. Each call builds its own Cipher, and only keySpec is kept between calls.
 */
package com.elveza.android.fund.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish（ECB，PKCS5 填充）加密，密文以小写十六进制串返回。
 */
public class BlowfishUtil {

	private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";

	private final SecretKeySpec keySpec;

	public BlowfishUtil(String key) {
		keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
	}

	/**
	 * 加密 UTF-8 文本；加密失败时返回 null。
	 */
	public String encryptString(String plain) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			// PKCS5 padding makes the output a multiple of 8 bytes, so the hex length is a
			// multiple of 16. Empty input still gives one block of 16 hex characters.
			byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(encrypted.length * 2);
			for (byte b : encrypted) {
				// Each byte becomes two lowercase hex digits, high nibble first. Masking with 0x0F
				// handles negative bytes, so -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
				sb.append(Character.forDigit(b & 0x0F, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
