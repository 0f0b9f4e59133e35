/*
 * ListView placed inside a ScrollView that keeps touch gestures for itself. On DOWN it tells the
 * parent not to intercept, and on UP or CANCEL it lets the parent intercept again, so a drag on
 * the list scrolls the list rather than the page.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 买基金页的基金代码下拉列表。它在外层 ScrollView 里，手指按在列表上时不让外层拦截，列表自己滚动。
 */
public class PurchaseFundListView extends ListView {

	private ScrollView mParentScrollView;

	public PurchaseFundListView(Context context) {
		super(context);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		mParentScrollView = parentScrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mParentScrollView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Set on DOWN so the parent cannot take over the MOVE events that follow.
				mParentScrollView.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mParentScrollView.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		// With no parent set, this behaves as a plain ListView.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mParentScrollView != null) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Released here as well, because UP or CANCEL can reach onTouchEvent without
				// passing through onInterceptTouchEvent.
				mParentScrollView.requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.onTouchEvent(ev);
	}
}
