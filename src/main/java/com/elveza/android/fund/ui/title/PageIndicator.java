/*
 * Draws a centered row of dots, one per page, with the current page opaque white and the others
 * half transparent. setPageCount asks for a new layout because the measured width depends on the
 * count. setCurrentPage only redraws.
 */
package com.elveza.android.fund.ui.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 标题下的翻页小圆点：当前页白色，其余半透明。
 */
public class PageIndicator extends View {

	private int mPageCount = 0;
	private int mCurrentPage = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;

	public PageIndicator(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 2.5f * density;
		mGap = 6 * density;
	}

	public void setPageCount(int count) {
		mPageCount = count;
		// Resets to the first page when the current index falls outside the new count; a count of
		// 0 also resets it to 0.
		if (mCurrentPage >= count) {
			mCurrentPage = 0;
		}
		setVisibility(View.VISIBLE);
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int pageNum) {
		mCurrentPage = pageNum;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the count of diameters plus the gaps between them. At density 2, three pages
		// give 3*10 + 2*12 = 54 px, plus padding.
		int w = (int) (mPageCount * mRadius * 2 + Math.max(0, mPageCount - 1) * mGap + 0.5f)
				+ getPaddingLeft() + getPaddingRight();
		int h = (int) (mRadius * 2 + 0.5f) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = mPageCount * mRadius * 2 + Math.max(0, mPageCount - 1) * mGap;
		// Starts at the center of the first dot, with the row centered in the actual width without
		// regard to padding.
		float x = (getWidth() - total) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mPageCount; i++) {
			mPaint.setColor(i == mCurrentPage ? 0xFFFFFFFF : 0x80FFFFFF);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += mRadius * 2 + mGap;
		}
	}
}
