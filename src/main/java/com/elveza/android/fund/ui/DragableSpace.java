/*
 * Lays visible children side by side, each sized exactly to the container, and moves between them
 * by changing the scroll offset. onInterceptTouchEvent decides whether a gesture is a horizontal
 * drag. onTouchEvent then follows the finger and, on release, picks a page by fling speed or by
 * nearest position. Programmatic moves and snaps both go through setToVisibleScreen, which drives
 * the Scroller one frame at a time through mScrollRunnable.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏容器：每个子 View 占满一屏，GONE 的子 View 不占位置。允许拖动时左右拖动/快速滑动切屏，
 * 停在新的一屏时给 screenChangeHandler 发 what = 子 View 下标 的消息。
 */
public class DragableSpace extends ViewGroup {

	/**
	 * Pixels per second, because velocity is computed over 1000 ms on release.
	 */
	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Finger travel needed before a move counts as a drag, so plain taps still reach the children.
	 */
	private final int mTouchSlop;

	/**
	 * A child index that counts GONE children, not a visual position. With child 1 GONE, screen 2
	 * is drawn second.
	 */
	private int mCurrentScreen = 0;
	private Handler mScreenChangeHandler;
	private boolean mDragable = true;

	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;

	public DragableSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScreenChangeHandler(Handler handler) {
		mScreenChangeHandler = handler;
	}

	public void setDragable(boolean dragable) {
		mDragable = dragable;
	}

	/** 直接跳到该屏，没有动画 */
	public void setCurrentScreen(int screen) {
		// Before the first layout getWidth() is 0, so this scrolls to 0; onLayout later aligns to
		// the stored screen.
		mCurrentScreen = screen;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// Dropping any queued frame stops a previous animation from moving the view off the new
		// screen.
		removeCallbacks(mScrollRunnable);
		scrollTo(visiblePosition(screen) * getWidth(), 0);
	}

	/** 平滑滚到该屏 */
	public void setToVisibleScreen(int screen) {
		mCurrentScreen = screen;
		int dx = visiblePosition(screen) * getWidth() - getScrollX();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		removeCallbacks(mScrollRunnable);
		if (dx != 0) {
			// Duration is the distance capped at 500 ms: a 200 px move takes 200 ms, and a full
			// 1080 px page takes 500 ms.
			mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 500));
			postOnAnimation(mScrollRunnable);
		}
	}

	/** screen 之前有几个不是 GONE 的子 View，即它在横排里的序号 */
	private int visiblePosition(int screen) {
		// Example: children A, B (GONE), C. visiblePosition(2) counts only A and gives 1, so C
		// sits at x = 1 * width.
		int j = 0;
		for (int i = 0; i < screen && i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				j++;
			}
		}
		return j;
	}

	/** 横排第 pos 个(从 0 起)可见子 View 的下标，没有则 -1 */
	private int screenAt(int pos) {
		// The inverse of visiblePosition. With A, B (GONE), C, screenAt(1) returns 2 and
		// screenAt(2) returns -1.
		int j = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				if (j == pos) {
					return i;
				}
				j++;
			}
		}
		return -1;
	}

	private int visibleCount() {
		int j = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != View.GONE) {
				j++;
			}
		}
		return j;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every visible child is given exactly the container's size, which makes each one a full
		// page.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(x, 0, x + width, height);
				x += width;
			}
		}
		// 宽度变化或首次布局后对准当前屏
		if (mScroller.isFinished() && mTouchState == TOUCH_STATE_REST) {
			// Done only when idle, so a relayout during a drag or animation does not make the page
			// jump.
			scrollTo(visiblePosition(mCurrentScreen) * width, 0);
		}
	}

	/** 每帧推进一次平滑滚动 */
	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Returns false once the animation has ended, which stops the re-posting.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mDragable) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastMotionX = ev.getX();
			// A touch that lands while a page is still animating is claimed at once, so the finger
			// can catch the moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			float xDiff = Math.abs(ev.getX() - mDownX);
			float yDiff = Math.abs(ev.getY() - mDownY);
			// Claimed only when horizontal travel exceeds the slop and the vertical travel, which
			// leaves vertical gestures to the children.
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragable) {
			// If dragging is switched off in the middle of a drag, the page is settled before the
			// gesture is dropped.
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToDestination();
			}
			mTouchState = TOUCH_STATE_REST;
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			mDownX = x;
			mDownY = ev.getY();
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING) {
				if (Math.abs(x - mDownX) > mTouchSlop) {
					mTouchState = TOUCH_STATE_SCROLLING;
					mLastMotionX = x;
				}
				break;
			}
			// Moving the finger left gives a positive delta and scrolls toward later pages. The
			// result is clamped to 0..(visible-1)*width, so 3 pages of 1080 px allow 0 to 2160.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxScroll = Math.max(0, (visibleCount() - 1) * getWidth());
			int newX = Math.max(0, Math.min(maxScroll, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// Measured from the page where the drag began, so a fling moves at most one page.
				int pos = visiblePosition(mCurrentScreen);
				// Positive velocity means the finger moved right, which goes back one page.
				if (velocityX > SNAP_VELOCITY && pos > 0) {
					snapToPosition(pos - 1);
				} else if (velocityX < -SNAP_VELOCITY && pos < visibleCount() - 1) {
					snapToPosition(pos + 1);
				} else {
					snapToDestination();
				}
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToDestination();
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** 滚到离当前位置最近的一屏 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			return;
		}
		// Adding half a width rounds to the nearest page. At width 1080, scrollX 600 gives
		// (600+540)/1080 = 1, while 500 gives 0.
		snapToPosition((getScrollX() + width / 2) / width);
	}

	/** 滚到横排第 pos 屏；换了屏就通知 handler */
	private void snapToPosition(int pos) {
		// pos is clamped to the visible range first, so screenAt returns -1 only when no child is
		// visible.
		int screen = screenAt(Math.max(0, Math.min(pos, visibleCount() - 1)));
		if (screen < 0) {
			return;
		}
		// Must be compared before setToVisibleScreen overwrites mCurrentScreen; afterwards the two
		// would always match.
		boolean changed = screen != mCurrentScreen;
		setToVisibleScreen(screen);
		if (changed && mScreenChangeHandler != null) {
			// what carries the child index, the same numbering that setCurrentScreen takes.
			Message msg = mScreenChangeHandler.obtainMessage(screen);
			mScreenChangeHandler.sendMessage(msg);
		}
	}
}
