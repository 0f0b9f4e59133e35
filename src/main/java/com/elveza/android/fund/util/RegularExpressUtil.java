/*
 * Each check returns false for null and true only when the whole string fits the pattern. Empty
 * strings always fail, because every pattern requires at least one character.
 */
package com.elveza.android.fund.util;

import java.util.regex.Pattern;

/**
 * 输入校验用的正则
 */
public class RegularExpressUtil {

	/** 11 位手机号，1 开头，第二位 3-9 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 全部是汉字 */
	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

	/** 只含英文字母、数字、英文符号和下划线（不含空格和全角字符） */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9\\p{Punct}]+$");

	public static boolean isPhoneNumber(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	public static boolean isChinese(String str) {
		return str != null && CHINESE.matcher(str).matches();
	}

	public static boolean isPassword(String str) {
		return str != null && PASSWORD.matcher(str).matches();
	}
}
