/*
 * Toggle switch drawn as a rounded track with a white knob. A tap flips the state. A drag past the
 * touch slop moves the knob, and on release the state follows the half the knob ended in. While
 * dragging, mSlipX overrides the resting knob position, and only changes made by the user reach
 * the listener.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关：点一下或把圆钮拖过一半切换开/关，用户改变状态时回调 OnChanged；
 * 代码调用 setCheck 只改显示，不回调。
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		public void OnChanged(boolean CheckState);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private boolean mChecked = false;
	private OnChangedListener mListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mTouchSlop;
	private final int mDefaultWidth;
	private final int mDefaultHeight;

	/** 拖动中圆钮中心的 x，-1 表示没有拖动 */
	private float mSlipX = -1;
	private float mDownX;
	private boolean mMoved;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Default size is 52 x 30 dp plus padding, and onMeasure reports it unless the parent's
		// spec limits it.
		mDefaultWidth = (int) (52 * density + 0.5f);
		mDefaultHeight = (int) (30 * density + 0.5f);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setCheck(boolean isChecked) {
		mChecked = isChecked;
		mSlipX = -1;
		invalidate();
	}

	public boolean getCheckState() {
		return mChecked;
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mDefaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mDefaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	private float knobRadius() {
		// Half the padded height less 2 px; for a height of 60 with no padding this gives 28.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - 2;
	}

	private float minKnobX() {
		// The knob's leftmost centre sits 2 px in from the padded edge. With radius 28 that is x
		// 30; for width 104 the rightmost is 74 and the midpoint is 52.
		return getPaddingLeft() + knobRadius() + 2;
	}

	private float maxKnobX() {
		return getWidth() - getPaddingRight() - knobRadius() - 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mMoved = false;
			// Stops parents such as a scroll view from taking over the gesture while the knob is
			// handled.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				// The knob follows the finger, clamped to its track.
				mSlipX = Math.max(minKnobX(), Math.min(maxKnobX(), event.getX()));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			boolean newState;
			if (mMoved) {
				// With the example bounds above, releasing at x 52 or more turns the switch on.
				newState = mSlipX >= (minKnobX() + maxKnobX()) / 2;
			} else {
				newState = !mChecked;
			}
			mSlipX = -1;
			getParent().requestDisallowInterceptTouchEvent(false);
			if (newState != mChecked) {
				mChecked = newState;
				invalidate();
				if (mListener != null) {
					mListener.OnChanged(mChecked);
				}
			} else {
				// Redraws even without a change, so a dragged knob snaps back to its resting side.
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancel keeps the old state and drops the drag position.
			mSlipX = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float knobX = mSlipX >= 0 ? mSlipX : (mChecked ? maxKnobX() : minKnobX());
		// The track colour follows the knob's side, so it switches mid-drag before the state
		// itself changes.
		boolean onSide = knobX >= (minKnobX() + maxKnobX()) / 2;

		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		float corner = mRect.height() / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(onSide ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, corner, corner, mPaint);

		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(knobX, mRect.centerY(), knobRadius(), mPaint);
	}
}
