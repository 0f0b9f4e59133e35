/*
 * Checks the native DES routines against the JCE. It first tries one fixed key, block and expected
 * ciphertext. It then takes 50 random keys and inputs of 1 to 40 bytes, encrypts them and compares
 * the result with DES/ECB/NoPadding over the zero-padded input, then decrypts back. Last come the
 * calls that must return false.
 */
package com.elveza.android.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** libJniTest (src/main/jni/JniTest): DES in ECB mode, as the JCE does it, with zero padding. */
@RunWith(RobolectricTestRunner.class)
public class JniDesDecodeTest {

	@Before
	public void load() {
		System.loadLibrary("JniTest"); // in the same class loader as the board's screens
	}

	/**
	 * Parses an even-length hex string two digits per byte; for example "FF" gives 255, stored as
	 * byte -1. A trailing odd digit is ignored.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	@Test
	public void encryptsAndDecryptsAsTheJceDoes() throws Exception {
		// the textbook vector
		JniDesDecode.SetKey(hex("133457799BBCDFF1"), 8);
		byte[] out = new byte[8];
		assertTrue(JniDesDecode.Des_Encrypt(out, hex("0123456789ABCDEF"), 8, 0, 8));
		assertArrayEquals(hex("85E813540F0AB405"), out);

		Random r = new Random(7);
		for (int t = 0; t < 50; t++) {
			byte[] key = new byte[8], in = new byte[1 + r.nextInt(40)];
			r.nextBytes(key);
			r.nextBytes(in);
			JniDesDecode.SetKey(key, key.length);
			// Rounds up to whole 8-byte blocks: 13 input bytes give (13 + 7) / 8 * 8 = 16.
			byte[] enc = new byte[(in.length + 7) / 8 * 8];
			assertTrue(JniDesDecode.Des_Encrypt(enc, in, in.length, 0, in.length));
			Cipher jce = Cipher.getInstance("DES/ECB/NoPadding");
			jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			// Arrays.copyOf pads with zero bytes up to the block multiple. That is the padding the
			// native encryption must match for the arrays to be equal.
			assertArrayEquals(jce.doFinal(Arrays.copyOf(in, enc.length)), enc);
			byte[] dec = new byte[enc.length];
			assertTrue(JniDesDecode.Des_Decrypt(dec, enc, enc.length));
			assertArrayEquals(Arrays.copyOf(in, enc.length), dec);
		}
	}

	@Test
	public void refusesPartBlocksToDecryptAndShortOutputs() {
		JniDesDecode.SetKey("KEY_HERE".getBytes(), 8);
		// 12 bytes are not whole blocks, so decryption is refused. The two encrypt calls give an
		// 8-byte output for 9 input bytes that need 16, and mismatched length arguments for a
		// 4-byte input.
		assertFalse(JniDesDecode.Des_Decrypt(new byte[16], new byte[12], 12));
		assertFalse(JniDesDecode.Des_Encrypt(new byte[8], new byte[9], 9, 0, 9));
		assertFalse(JniDesDecode.Des_Encrypt(new byte[8], new byte[4], 4, 0, 8));
	}
}
