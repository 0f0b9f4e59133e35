/*
 * A Gallery for guide pages that takes over a touch gesture only after it clearly moves sideways,
 * and leaves mostly vertical drags to its children. The drag threshold is 20dp, converted once to
 * pixels. Any fling becomes a single one-item step through a D-pad key press. initDot adds one
 * indicator dot per page to a RadioGroup.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.elveza.android.fund.R;

public class MyGuideGallery extends Gallery {

	private float mTouchStartX;
	private float mTouchStartY;
	private static final int DRAG_BOUNDS_IN_DP = 20;
	private int mDragBoundsInPx = 0;
	private static final int SCROLL_LOCK_NONE = 0; // not moving
	private static final int SCROLL_LOCK_VERTICAL = 1; // vertical movement
	private static final int SCROLL_LOCK_HORIZONTAL = 2; // horizontal movement
	private int mScrollLock = 0; // default no movement
	private Context ctx;
	private OnSlidingListener lsn;

	public MyGuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initCustomGallery(context);
	}

	public MyGuideGallery(Context context) {
		super(context);
		this.initCustomGallery(context);
	}

	public MyGuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initCustomGallery(context);
	}

	private void initCustomGallery(Context context) {
		ctx = context;
		// convert dp to px
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds dp to pixels, e.g. density 1.5 gives 20 * 1.5 + 0.5 = 30.5, which becomes 30 px.
		mDragBoundsInPx = (int) (DRAG_BOUNDS_IN_DP * scale + 0.5f);
	}

	//初始化圆点
	public ImageView[] initDot(RadioGroup rg,int num) {
		// A num of 0 returns an empty array and adds nothing. Each dot's tag carries its page
		// index.
		ImageView[] tips = new ImageView[num];

		for (int i = 0; i < tips.length; i++) {
			//圆点之间间距
			tips[i] = new ImageView(ctx);
			// Padding is in raw pixels, not dp.
			tips[i].setPadding(20, 5, 20, 5);
			tips[i].setImageResource(R.drawable.guide_round);
			tips[i].setEnabled(true);
			tips[i].setTag(Integer.valueOf(i));
			rg.addView(tips[i],
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));

		}
		rg.requestLayout();
		return tips;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		boolean result = false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			mScrollLock = SCROLL_LOCK_NONE;
			// The down event goes to the gallery's own handling so it has a starting point if the
			// gesture is intercepted later. Returning false still lets the child receive the down
			// event.
			super.onTouchEvent(event);
			break;

		case MotionEvent.ACTION_MOVE:
			// Once the gesture is locked vertical, it is never intercepted for the rest of that
			// gesture.
			if (mScrollLock == SCROLL_LOCK_VERTICAL) {
				break;
			}

			float touchDistanceX = event.getX() - mTouchStartX;
			float touchDistanceY = event.getY() - mTouchStartY;

			// The vertical check comes first, so a diagonal move past both bounds locks vertical,
			// e.g. dx 40 and dy 35 with a bound of 30.
			if (Math.abs(touchDistanceY) > mDragBoundsInPx) {
				mScrollLock = SCROLL_LOCK_VERTICAL;
				break;
			}
			if (Math.abs(touchDistanceX) > mDragBoundsInPx) {
				mScrollLock = SCROLL_LOCK_HORIZONTAL;
				// Returning true takes the remaining events away from the child.
				result = true;
			} else {
				result = false;
			}

			break;
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			super.onTouchEvent(event);
			break;
		}

		return result;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		int kEvent;
		if (isScrollingLeft(e1, e2)) { // Check if scrolling left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else { // Otherwise scrolling right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// Velocity is ignored; one key press moves exactly one item.
		onKeyDown(kEvent, null);
		return true;
	}

	/**
	 * e2 to the right of e1 means the finger moved right, which brings in the item on the left, so
	 * DPAD_LEFT is sent.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	public static interface OnSlidingListener{
		void OnSliding(float startX, float endX);
	}
	
	public void setOnSlidingListener(OnSlidingListener lsn){
		this.lsn = lsn;
	}
}
