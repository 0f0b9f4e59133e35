/*
 * Tests the input checks used by the account screens: mobile numbers, names written only in
 * Chinese characters, and passwords.
 */
package com.elveza.android.fund.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegularExpressUtilTest {

	@Test
	public void phoneNumberIsElevenDigitsStartingWith1() {
		assertTrue(RegularExpressUtil.isPhoneNumber("13812345678"));
		// Ten digits are one too few.
		assertFalse(RegularExpressUtil.isPhoneNumber("1381234567"));
		assertFalse(RegularExpressUtil.isPhoneNumber("23812345678"));
		// Eleven characters, but the last one is a letter.
		assertFalse(RegularExpressUtil.isPhoneNumber("1381234567a"));
	}

	@Test
	public void realNameMustBeAllChinese() {
		assertTrue(RegularExpressUtil.isChinese("张三"));
		assertFalse(RegularExpressUtil.isChinese("张三a"));
		// An empty string does not count as a Chinese name.
		assertFalse(RegularExpressUtil.isChinese(""));
	}

	@Test
	public void passwordIsLettersDigitsAndAsciiSymbols() {
		assertTrue(RegularExpressUtil.isPassword("abc_123!@#"));
		assertFalse(RegularExpressUtil.isPassword("abc 1234"));
		assertFalse(RegularExpressUtil.isPassword("密码abc123"));
		// Full-width digits look like digits but are not ASCII, so the password is rejected.
		assertFalse(RegularExpressUtil.isPassword("abc１２３"));
	}
}
