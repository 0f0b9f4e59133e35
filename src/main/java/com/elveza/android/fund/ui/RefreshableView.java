/*
 * Vertical pull-to-refresh container that places a header built in code above its content child
 * and grows the header as the finger drags down. onInterceptTouchEvent takes over a clear downward
 * drag only when the first visible non-header child cannot scroll up any further. onTouchEvent
 * then sizes the header, and on a release past full height it enters the refreshing state and
 * calls the listener. While refreshing, touches are ignored until finishRefresh() resets the state
 * and collapses the header.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新容器(竖排)：顶部是代码生成的刷新头，下面是布局里的内容(如 ScrollView)。
 * 允许刷新且内容已在顶部时向下拖出刷新头，拉过头部高度后松手回调 onRefresh，
 * 刷新头一直显示到 finishRefresh()。
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		public void onRefresh(RefreshableView view);
	}

	/**
	 * States move IDLE to PULLING to REFRESHING and back to IDLE; PULLING falls back to IDLE on a
	 * short release or a cancel.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;

	private RefreshListener mRefreshListener;
	private boolean mRefreshEnabled = true;
	private int mState = STATE_IDLE;

	private final LinearLayout mHeader;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private float mDownX;
	private float mDownY;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Full header height of 50 dp; the header must reach this height for a release to trigger
		// a refresh.
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		mHeaderText = new TextView(context);
		mHeaderText.setTextColor(0xFF666666);
		mHeaderText.setPadding(mHeaderHeight / 5, 0, 0, 0);
		mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// 刷新头排第一个，布局里的子 View 在它后面；高度 0 即隐藏
		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		mRefreshEnabled = enabled;
	}

	/** 刷新结束，收起刷新头 */
	public void finishRefresh() {
		mState = STATE_IDLE;
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		// LayoutParams are reapplied only when the height actually changes, which avoids a
		// relayout on every move event.
		if (lp.height != height) {
			lp.height = height;
			mHeader.setLayoutParams(lp);
		}
	}

	/** 内容是否已滚到顶 */
	private boolean isContentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only the first visible non-header child is checked, so the content should be that
			// child; with no such child the container counts as at the top.
			if (child != mHeader && child.getVisibility() != View.GONE) {
				return !child.canScrollVertically(-1);
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mRefreshEnabled || mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			float dx = Math.abs(ev.getX() - mDownX);
			// Requires a downward drag past the touch slop that is more vertical than horizontal,
			// so sideways swipes and small jitters stay with the content.
			if (dy > mTouchSlop && dy > dx && isContentAtTop()) {
				mState = STATE_PULLING;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		if (!mRefreshEnabled) {
			// 拉动中被关掉刷新时收起
			if (mState == STATE_PULLING) {
				mState = STATE_IDLE;
				setHeaderHeight(0);
			}
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Returning true on DOWN keeps the following move and up events coming here when no
			// child took the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mState != STATE_PULLING) {
				// Pulling can also start here, for gestures that were not intercepted; until then,
				// moves are swallowed.
				if (dy > mTouchSlop && isContentAtTop()) {
					mState = STATE_PULLING;
				} else {
					return true;
				}
			}
			// 拉动距离的一半作为刷新头高度
			int height = (int) Math.max(0, Math.min((dy - mTouchSlop) / 2, mHeaderHeight * 2));
			setHeaderHeight(height);
			mHeaderText.setText(height >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == STATE_PULLING) {
				int h = mHeader.getLayoutParams().height;
				// A cancel never refreshes; like a short release, it collapses the header.
				if (ev.getAction() == MotionEvent.ACTION_UP && h >= mHeaderHeight) {
					mState = STATE_REFRESHING;
					setHeaderHeight(mHeaderHeight);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderText.setText("正在刷新...");
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh(this);
					}
				} else {
					mState = STATE_IDLE;
					setHeaderHeight(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
