/*
 * Shows the FloatView while the scroll offset is at or past mShowHeight and hides it otherwise.
 * Both setters and every scroll change run the same check against the current scroll, so the
 * setters may be called in any order.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 带悬浮表头的 ScrollView：滚过 showHeight(表头原位置的顶部)后显示 FloatView，否则隐藏。
 */
public class MyScrollView extends ScrollView {

	private FloatView mFloatView;
	/** 未设置前不显示悬浮表头 */
	private int mShowHeight = -1;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatView(FloatView floatView) {
		mFloatView = floatView;
		updateFloatView(getScrollY());
	}

	public void setShowHeight(int showHeight) {
		mShowHeight = showHeight;
		updateFloatView(getScrollY());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateFloatView(t);
	}

	private void updateFloatView(int scrollY) {
		if (mFloatView == null) {
			return;
		}
		// While mShowHeight is still -1 the view stays hidden; with 300, scrollY 300 shows it and
		// 299 hides it.
		if (mShowHeight >= 0 && scrollY >= mShowHeight) {
			if (mFloatView.getVisibility() != View.VISIBLE) {
				mFloatView.setVisibility(View.VISIBLE);
			}
			// 表头内容可能已变，重画快照
			mFloatView.invalidate();
		} else if (mFloatView.getVisibility() != View.GONE) {
			mFloatView.setVisibility(View.GONE);
		}
	}
}
