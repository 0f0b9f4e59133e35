/*
 * Turns a Drawable into a Bitmap and writes centered lines of white text onto a mutable copy of a
 * bitmap. drawTextAtBitmap stacks the lines in one block centered vertically, giving each line a
 * slot 1.5 times its text size.
 */
package com.elveza.android.fund.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 分享图片的生成：Drawable 转 Bitmap，并在图片上写文字。
 */
public class ImageUtil {

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		// A BitmapDrawable hands back its own bitmap directly rather than being drawn into a new
		// one.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is clamped to at least 1 px.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 在图片上自上而下居中写几行文字，返回画好的新图片（原图不动）。
	 * 第 i 行用 sizes[i] 的字号，sizes 不够时沿用最后一个：
	 * 分享图是 日期（小字）、七日年化、倍数（大字）。
	 */
	public static Bitmap drawTextAtBitmap(Bitmap bitmap, String[] texts, float[] sizes) {
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);

		float total = 0;
		for (int i = 0; i < texts.length; i++) {
			// sizes needs at least one entry, because sizes.length - 1 is used as an index.
			total += sizes[Math.min(i, sizes.length - 1)] * 1.5f;
		}
		float x = result.getWidth() / 2f;
		float y = (result.getHeight() - total) / 2f;
		for (int i = 0; i < texts.length; i++) {
			float size = sizes[Math.min(i, sizes.length - 1)];
			paint.setTextSize(size);
			// y moves to the bottom of the line's slot, and the baseline sits half a size above
			// it. For a 400 px bitmap with sizes 20, 40, 40: total 150, start 125, baselines at
			// 145, 195 and 255.
			y += size * 1.5f;
			canvas.drawText(texts[i] == null ? "" : texts[i], x, y - size * 0.5f, paint);
		}
		return result;
	}
}
