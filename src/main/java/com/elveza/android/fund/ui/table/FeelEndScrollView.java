/*
 * A vertical ScrollView that snaps to the top or bottom edge when a scroll crosses into a set
 * range near it, and reports reaching an exact edge to listeners. onScrollChanged does the
 * snapping and sets mEndReached, which the next onInterceptTouchEvent uses up so that one event
 * passes to the children. onInterceptTouchEvent also leaves horizontal drags, and every move while
 * the attached TableView is refreshing, to the children. The onChanged flag, set by resetPosition
 * or by OnChangeListener after layout, pins computeScroll at the current offset until a touch or
 * scrollBy clears it. setAttres must be called before any move gesture, since the move branch
 * reads tv.
 */
package com.elveza.android.fund.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import java.lang.reflect.Method;

/**
 * 带有三态处理的
 */
public class FeelEndScrollView extends ScrollView {

	// 距顶部和底部的一个范围，滚入这个范围内就自动滚到边缘
	private int mTopRange = 0;
	private int mBottomRange = 0;
	/**
	 * Minimum finger travel in pixels, from ViewConfiguration, before a drag counts as horizontal.
	 */
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;

	private boolean hasFling;
	/**
	 * Set when a scroll lands exactly on the top or bottom offset; the next intercept call clears
	 * it and declines that event.
	 */
	private boolean mEndReached;

	public interface OnReachEndListener {
		public final int Unknown = -1; // 未知
		public final int Top = 0; // 顶端
		public final int Bottom = 1; // 底部

		/**
		 * @param position
		 *            处于哪个顶部还是底部
		 */
		public void onReachEnd(int position);
	}

	private OnReachEndListener mListener;
	private OnChangeListener mOnChangeListener;
	private OnScrolledListener mOnScrollChangedListener;
	/**
	 * Counters compared in onDraw; compute passes are counted only after at least one scroll
	 * change.
	 */
	private int mOnScrollChangedTimes = 0;
	private int mComputeScrollTimes = 0;
	/**
	 * While true, computeScroll holds the view at its current offset instead of advancing the
	 * scroller.
	 */
	private boolean onChanged;
	private TableView tv;

	public void setAttres(TableView tv) {
		this.tv = tv;
	}

	public void setOnReachEndListener(OnReachEndListener listener) {
		mListener = listener;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		// On API levels above 7, one event after reaching an edge is not intercepted, though the
		// superclass still sees it to keep its drag state.
		if (mEndReached && Integer.parseInt(Build.VERSION.SDK) > 7) {
			mEndReached = false;
			super.onInterceptTouchEvent(ev);
			return false;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tv.getIsFreshing()) {
				int xDiff = (int) Math.abs(x - mLastMotionX);
				int yDiff = (int) Math.abs(y - mLastMotionY);
				// Example: with slop 8, a move of 20 px across and 5 px down returns false, so the
				// child keeps the horizontal drag.
				if (xDiff > yDiff && xDiff > mTouchSlop)
					return false;
				break;
			} else {
				return false;
			}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	public FeelEndScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		setSmoothScrollingEnabled(false);
		// Over-scroll is turned off by reflection on API 9 and up; failures are printed and the
		// default mode stays.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			try {
				Method method = FeelEndScrollView.class.getMethod(
						"setOverScrollMode", int.class);
				method.invoke(this, new Integer(View.OVER_SCROLL_NEVER));
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	public void resetPosition() {
		// Set before scrollTo so the following computeScroll stays at 0,0 rather than resuming a
		// fling.
		onChanged = true;
		scrollTo(0, 0);
	}

	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		hasFling = false;

		// The superclass scrolls first; the motion fields are updated afterward for the next
		// intercept check.
		boolean flag = super.onTouchEvent(ev);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Any down or move unpins the view, so computeScroll resumes normal scrolling.
			onChanged = false;
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return flag;
	}

	@Override
	public void fling(int velocityY) {
		hasFling = true;
		super.fling(velocityY);
	}

	public void setTopRange(int range) {
		this.mTopRange = range;
	}

	public void setBottomRange(int range) {
		this.mBottomRange = range;
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		mOnScrollChangedTimes++;
		super.onScrollChanged(l, t, oldl, oldt);

		// Horizontal-only changes are ignored.
		if (t != oldt) {
			// 计算最底部可滚动位置
			int bottom = getChildAt(0).getHeight() - getHeight();
			// Snaps to top only when crossing into the range from outside it; e.g. with range 50,
			// moving from 80 to 40 scrolls to 0.
			if (t > 0 && t <= mTopRange && oldt > mTopRange) {
				this.smoothScrollTo(0, 0);
			} else if (t >= bottom - mBottomRange && t < bottom
					&& oldt < bottom - mBottomRange) {
				// With bottom 400 and range 50, moving from 300 to 360 snaps to 400; reaching 400
				// itself does not.
				this.smoothScrollTo(0, bottom);
			}
			// Only exact edges notify both listeners and set mEndReached; any other offset clears
			// it.
			if (t == 0) {
				mEndReached = true;
				if (mListener != null)
					mListener.onReachEnd(OnReachEndListener.Top);
				if (mOnScrollChangedListener != null)
					mOnScrollChangedListener.onFinish(this.getScrollY());
			} else if (t == bottom) {
				mEndReached = true;
				if (mListener != null)
					mListener.onReachEnd(OnReachEndListener.Bottom);
				if (mOnScrollChangedListener != null)
					mOnScrollChangedListener.onFinish(this.getScrollY());
			} else {
				mEndReached = false;
			}
		}
	}

	public boolean isOnTop() {
		return this.getScrollY() == 0;
	}

	public boolean isOnBottom() {
		int bottom = this.getChildAt(0).getHeight() - this.getHeight();
		return this.getScrollY() == bottom;
	}

	/**
	 * @see android.view.View#scrollBy(int, int)
	 * @param x
	 *            the amount of pixels to scroll by horizontally
	 * @param y
	 *            the amount of pixels to scroll by vertically
	 */
	@Override
	public void scrollBy(int x, int y) {
		// A programmatic scroll also unpins the view.
		onChanged = false;
		super.scrollBy(x, y);
	}

	public interface OnScrolledListener {
		public void onFinish(int scorllY);
	}

	public interface OnChangeListener {
		public boolean onChange();
	}

	@Override
	public void computeScroll() {
		// Pinned: reapply the current offset and skip the superclass, so no scroller animation
		// advances.
		if (onChanged) {
			scrollTo(getScrollX(), getScrollY());
		} else {

			try {
				// Exceptions from the superclass scroll step are discarded.
				super.computeScroll();
			} catch (Exception x) {
			}
			if (mOnScrollChangedTimes > 0)
				mComputeScrollTimes++;
		}

	}

	public void setOnChangeListener(OnChangeListener listener) {
		mOnChangeListener = listener;
	}

	public void setOnScrolledListener(OnScrolledListener listener) {
		mOnScrollChangedListener = listener;
	}

	protected void onDraw(Canvas canvas) {
		// Both counters reset once compute passes outnumber scroll changes, e.g. a fourth compute
		// pass after three changes.
		if (mComputeScrollTimes > mOnScrollChangedTimes
				&& mOnScrollChangedTimes > 0) {
			mComputeScrollTimes = 0;
			mOnScrollChangedTimes = 0;
		}
		super.onDraw(canvas);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// OR-ed in, so a listener returning false does not clear a pin already set.
		if (mOnChangeListener != null)
			onChanged |= mOnChangeListener.onChange();
	}
}
