/*
 * Draws a thin bar across the top of the visible area whose width follows the page's load
 * progress, and redraws itself every 100 ms until loading finishes.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 顶部带加载进度条的 WebView。进度取自 getProgress()，所以调用方换掉 WebChromeClient 也照样显示；
 * 加载完成(100)后不再画。
 */
public class ProgressWebView extends WebView {

	private final Paint mProgressPaint = new Paint();
	private final int mBarHeight;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressPaint.setColor(0xFF3B9CFF);
		mBarHeight = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int progress = getProgress();
		if (progress > 0 && progress < 100) {
			// 画布随内容滚动，进度条固定在可见区域顶部
			int left = getScrollX();
			int top = getScrollY();
			// For example, width 1080 at progress 40 fills from left to left + 432.
			canvas.drawRect(left, top, left + getWidth() * progress / 100f, top + mBarHeight, mProgressPaint);
			// Schedules the next frame; once progress is 0 or 100 nothing is posted and the loop
			// stops.
			postInvalidateDelayed(100);
		}
	}
}
