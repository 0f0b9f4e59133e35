/*
 * Draws a string on a canvas at the x and y read from the first two elements of xy.
 */
package com.elveza.android.fund.ui.paintview.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 工具类
 */
public class PaintUtils {

	public static void paintText(String text, Canvas canvas, Paint mPaint, float[] xy) {
		canvas.drawText(text, xy[0], xy[1], mPaint);
	}
}
