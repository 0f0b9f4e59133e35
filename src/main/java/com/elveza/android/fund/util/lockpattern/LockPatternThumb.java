/*
 * Draws a small, read-only 3x3 preview of a lock pattern. setPattern marks each grid position that
 * appears in the given cells and requests a redraw. onDraw then paints a filled dot for each
 * marked position and an outlined ring for each other one. The view asks for a 36dp square plus
 * padding, which the parent may override.
 */
package com.elveza.android.fund.util.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势图案的缩略图：3x3 小圆点，图案里的点实心高亮，其余空心。
 */
public class LockPatternThumb extends View {

	private static final int COLOR_ACTIVE = 0xFF3B9CFF;
	private static final int COLOR_INACTIVE = 0xFFCCCCCC;

	/**
	 * Indexed [row][column], in the same order as Cell.getRow/getColumn. It is rebuilt from
	 * scratch on every setPattern call.
	 */
	private final boolean[][] mActive = new boolean[3][3];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mDefaultSize;

	public LockPatternThumb(Context context) {
		this(context, null);
	}

	public LockPatternThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 36 dp converted to pixels and rounded to the nearest integer, e.g. density 2.0 gives 72
		// and density 1.5 gives 54.
		mDefaultSize = (int) (36 * density + 0.5f);
		mPaint.setStrokeWidth(1.5f * density);
	}

	/** 显示图案；null 清空 */
	public void setPattern(List<LockPatternView.Cell> pattern) {
		// Clear all flags first, so a shorter pattern doesn't leave dots from the previous one
		// lit.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mActive[i][j] = false;
			}
		}
		if (pattern != null) {
			// Order and repeats don't matter here, because each cell only sets a flag.
			for (LockPatternView.Cell cell : new ArrayList<LockPatternView.Cell>(pattern)) {
				mActive[cell.getRow()][cell.getColumn()] = true;
			}
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the default under UNSPECIFIED, caps it under AT_MOST and takes the
		// parent's size under EXACTLY.
		int w = resolveSize(mDefaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize(mDefaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
		float ch = (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
		// 30% of the smaller slot side, so the circles stay round and apart even when width and
		// height differ.
		float r = Math.min(cw, ch) * 0.3f;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = getPaddingLeft() + j * cw + cw / 2;
				float cy = getPaddingTop() + i * ch + ch / 2;
				if (mActive[i][j]) {
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(COLOR_ACTIVE);
				} else {
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setColor(COLOR_INACTIVE);
				}
				canvas.drawCircle(cx, cy, r, mPaint);
			}
		}
	}
}
