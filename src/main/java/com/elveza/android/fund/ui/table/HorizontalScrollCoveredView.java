/*
 * A horizontal scroll area that copies its horizontal offset onto a linked
 * HorizontalScrollCoverView, so the two move together. Linking aligns the cover with the current
 * offset at once, and onScrollChanged copies every later change.
 */
package com.elveza.android.fund.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 表格右半部分的横向滚动区(h1)。自身滚动时把 scrollX 同步给表头 HorizontalScrollCoverView(h2)，
 * 表头不接受触摸，只跟随这里滚动。
 */
public class HorizontalScrollCoveredView extends HorizontalScrollView {

	private HorizontalScrollCoverView mCoverView;

	public HorizontalScrollCoveredView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public void setConver(HorizontalScrollCoverView coverView) {
		mCoverView = coverView;
		if (mCoverView != null) {
			mCoverView.scrollTo(getScrollX(), 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCoverView != null) {
			// Only the horizontal offset is mirrored; the cover's vertical offset is always set to
			// 0.
			mCoverView.scrollTo(l, 0);
		}
	}
}
