/*
 * Stateless string helpers used across the app. They cover URL encoding and decoding, number
 * formatting with fallback to the raw text, date trimming, and conversions from dp/sp to pixels.
 */
package com.elveza.android.fund.util.text;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * 文本处理：URL 编解码、金额/份额格式化、日期截取、尺寸换算。
 */
public class TextUtils {

	/** URL 解码（UTF-8，"+" 视为空格） */
	public static String decode(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this fallback is effectively unreachable. It would
			// return the input undecoded.
			return str;
		}
	}

	/** 与 JavaScript 的 decodeURIComponent 相同：只解 %XX，"+" 保持原样 */
	public static String decodeURIComponent(String str) {
		// URLDecoder turns '+' into a space. Escaping '+' to %2B first makes it decode back to a
		// literal '+'. Example: "a+b%20c" gives "a+b c".
		return decode(str.replace("+", "%2B"));
	}

	/** 与 decode 相反：整串做 URL 编码（UTF-8），取用时再 decode 还原 */
	public static String urlEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/** 把全角标点换成半角，去掉『』，避免 TextView 里排版错乱 */
	public static String stringFilter(String str) {
		return str.replace("【", "[").replace("】", "]").replace("！", "!")
				.replace("：", ":").replace("『", "").replace("』", "");
	}

	/** 金额：千分位，两位小数；不是数字时原样返回 */
	public static String formatCash(String value) {
		try {
			// Grouping with two fixed decimals, using DecimalFormat's default half-even rounding,
			// e.g. "1234567.891" gives "1,234,567.89". Null or non-numeric input falls through the
			// catch and is returned as is.
			return new DecimalFormat("#,##0.00").format(Double.parseDouble(value));
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * 份数、金额按大小保留小数：小于 1000000 两位，1000000 到 10000000 一位，更大取整；
	 * 不是数字时原样返回。
	 */
	public static String productFormatText(String value) {
		double d;
		try {
			d = Double.parseDouble(value);
		} catch (Exception e) {
			return value;
		}
		DecimalFormat df0;
		// No grouping in any branch. Example: "2500000" gives "2500000.0" and "12345678.6" gives
		// "12345679". Negative values always take the two-decimal branch.
		if (d < 1000000) {
			df0 = new DecimalFormat("#0.00");
		} else if (d < 10000000) {
			df0 = new DecimalFormat("#0.0");
		} else {
			df0 = new DecimalFormat("#0");
		}
		return df0.format(d);
	}

	/** 只保留日期部分："2014-05-20T00:00:00" 或 "2014-05-20 00:00:00" 得 "2014-05-20" */
	public static String processDate(String date) {
		if (date == null) {
			return "";
		}
		// 'T' is checked before the space. Text with neither is returned whole.
		int end = date.indexOf('T');
		if (end < 0) {
			end = date.indexOf(' ');
		}
		return end < 0 ? date : date.substring(0, end);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating, so non-negative values round to the nearest pixel, e.g. 10dp
		// at density 1.5 gives 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/** count 个汉字在 textSize（sp）字号下的宽度，单位像素 */
	public static int getTextWidth(Context context, int textSize, int count) {
		Paint paint = new Paint();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				context.getResources().getDisplayMetrics()));
		// Measures one full-width CJK glyph and multiplies it by count. The result fits only text
		// made of such characters, and it is rounded up.
		return (int) Math.ceil(paint.measureText("中") * count);
	}
}
