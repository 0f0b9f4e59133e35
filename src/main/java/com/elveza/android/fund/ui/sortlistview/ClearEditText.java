/*
 * Adds a drawn clear button to an EditText, placed in the right compound-drawable slot. The button
 * shows only while the field has focus and holds text. Both the internal TextWatcher and
 * onFocusChanged recompute this through setClearIconVisible. Releasing a touch over the right edge
 * empties the text, which fires the watcher again and hides the button. Text events are passed on
 * to at most one ClearEditTextWatcher, held in mWatcher.
 */
package com.elveza.android.fund.ui.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示"×"，点它清空。文字变化转给 ClearEditTextWatcher(只有一个)。
 */
public class ClearEditText extends EditText {

	public interface ClearEditTextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count, int after);

		public void onTextChanged(CharSequence s, int start, int before, int count);

		public void afterTextChanged(Editable s);
	}

	/**
	 * Holds one outside listener only: adding another replaces it, and while it is null text
	 * events are not forwarded.
	 */
	private ClearEditTextWatcher mWatcher;
	private final Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The icon side is 20dp rounded to whole pixels, for example density 2.0 gives 40.5,
		// truncated to 40 px. The bounds must be set here because setCompoundDrawables uses them
		// exactly as given.
		int size = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
		mClearDrawable = new ClearDrawable();
		mClearDrawable.setBounds(0, 0, size, size);
		// The button starts hidden because a new field has neither focus nor text.
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (mWatcher != null) {
					mWatcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checking hasFocus keeps text that is set while the field is unfocused from
				// showing the button.
				setClearIconVisible(hasFocus() && s.length() > 0);
				if (mWatcher != null) {
					mWatcher.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mWatcher != null) {
					mWatcher.afterTextChanged(s);
				}
			}
		});
	}

	public void addClearEditTextWatcher(ClearEditTextWatcher watcher) {
		mWatcher = watcher;
	}

	public void removeClearEditTextWatcher() {
		mWatcher = null;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// length() is the field's current text, so gaining focus on a filled field shows the
		// button, and losing focus always hides it.
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is checked, so the press and any moves still reach EditText. Slot 2 is
		// the right drawable, which is null while the button is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在右侧图标范围内则清空
			int right = getWidth() - getPaddingRight();
			// The hit zone starts one icon width plus the drawable padding left of the right
			// padding edge and runs to the view's full width. For example, width 300, right
			// padding 10, icon 40 and drawable padding 8 accept x from 242 to 300.
			int left = right - mClearDrawable.getBounds().width() - getCompoundDrawablePadding();
			if (event.getX() >= left && event.getX() <= getWidth()) {
				// Emptying the text triggers onTextChanged, which hides the button. Returning true
				// consumes the release, so EditText does not move the cursor.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : null;
		// The identity check skips resetting the drawables when nothing changed. The left, top and
		// bottom drawables are always passed through unchanged.
		if (d[2] != right) {
			setCompoundDrawables(d[0], d[1], right, d[3]);
		}
	}

	/** 灰色圆底白色"×" */
	private static class ClearDrawable extends Drawable {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			// The radius fits the smaller side, so the circle stays inside bounds that are not
			// square.
			float r = Math.min(b.width(), b.height()) / 2f;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFFBBBBBB);
			canvas.drawCircle(cx, cy, r, mPaint);
			mPaint.setColor(0xFFFFFFFF);
			// Each arm of the cross reaches 0.4 of the radius from the center, with a stroke one
			// quarter of the radius. For example, 40 px bounds give r 20, stroke 5, and arms from
			// 12 to 28.
			mPaint.setStrokeWidth(r / 4);
			float d = r * 0.4f;
			canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mPaint);
			canvas.drawLine(cx - d, cy + d, cx + d, cy - d, mPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			mPaint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public int getIntrinsicWidth() {
			// The intrinsic size follows the bounds set by ClearEditText, so the owner decides the
			// drawn size.
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}
	}
}
