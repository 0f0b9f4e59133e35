/*
 * Turns a drawn pattern into the string that gets stored. Cells are numbered 0–8 row by row, so
 * [(0,0),(1,1),(2,2)] becomes "[0, 4, 8]" and an empty list becomes "[]".
 */
package com.elveza.android.fund.util.lockpattern;

import java.util.Arrays;
import java.util.List;

/**
 * 手势图案与保存用字符串之间的转换。调用方把结果存在默认 SharedPreferences 的 UID + "lock_pwd" 下，
 * 空串表示没有设手势密码。
 */
public class LockPatternUtils {

	/**
	 * 每个点记为 row * 3 + column，按 Arrays.toString(byte[]) 的格式输出，如 "[0, 1, 2]"；
	 * null 得到 ""。
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();
		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// row * 3 + column is always in 0..8 for valid cells, so it fits in a byte.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return Arrays.toString(res);
	}
}
