/*
 * Mirrors another LinearLayout by drawing that layout's drawing-cache bitmap at this view's
 * top-left corner. setLayout stores the source and requests a redraw through postInvalidate, which
 * works from any thread.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FloatView extends View {
	private Paint mPaint;
	private LinearLayout mLayout;
	private Bitmap mBitmap;

	public FloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FloatView(Context context) {
		super(context);

		init();
	}

	private void init() {
		mPaint = new Paint();
	}

	public void setLayout(LinearLayout mLayout) {
		this.mLayout = mLayout;

		postInvalidate();
	}

	protected void onDraw(Canvas canvas) {

		if ((mLayout != null) && (mPaint != null)) {
			// getDrawingCache returns null while caching is off, and then only the default View
			// drawing runs.
			mBitmap = mLayout.getDrawingCache();

			if (null != mBitmap) {
				canvas.drawBitmap(mBitmap, 0, 0, mPaint);
			}
		}

		super.onDraw(canvas);
	}
}
