/*
 * Formats a numeric string as grouped money text with half-up rounding, and returns the input
 * unchanged when it cannot be parsed.
 */
package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Functions {

	/**
	 * 金额加千分位并保留 decimals 位小数（四舍五入），如 ("12345.6", 2) 得 "12,345.60"；
	 * 不是数字时原样返回。
	 */
	public static String formatMoney(String amount, int decimals) {
		StringBuilder pattern = new StringBuilder("#,##0");
		// With decimals of zero or less the pattern stays "#,##0", so ("12345.6", 0) gives
		// "12,346".
		if (decimals > 0) {
			pattern.append('.');
			for (int i = 0; i < decimals; i++) {
				pattern.append('0');
			}
		}
		try {
			DecimalFormat df = new DecimalFormat(pattern.toString());
			df.setRoundingMode(RoundingMode.HALF_UP);
			return df.format(new BigDecimal(amount.trim()));
		} catch (Exception e) {
			return amount;
		}
	}
}
