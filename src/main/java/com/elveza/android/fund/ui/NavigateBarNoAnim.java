/*
 * A tab bar without a sliding highlight. Buttons sit in a horizontal LinearLayout. The selected
 * button gets white text and has its background resource cleared; the others get a transparent
 * background and blue text. onClick applies this styling and then calls the listener directly,
 * while setClickedButton applies the same styling without calling it. Buttons exist only after
 * setButtonCount. setQTText rewrites the last button's label and, when isSpecial, rebalances the
 * weights.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;

public class NavigateBarNoAnim extends RelativeLayout implements View.OnClickListener {

	public interface OnNavigateClickListener {
		void onNavigateClicked(int index);
	}

	private final int DEFAULT_PADDING = 5;
	private final int DEFAULT_BACKGROUND = R.color.blue_18437e;
	private final int DEFAULT_BUTTON_BG_PRESSED = 0;

	private Context mContext;
	private RelativeLayout mRootLayout;
	private LinearLayout mButtonLayout;
	private int mButtonCount = 0;
	private String[] mButtonTexts;
	private TextView[] mButtons;
	/**
	 * The fields from here through mAnimationListener are set or declared but not read by reset or
	 * the click path.
	 */
	private int mCurrentX = -1;
	private int mTargetX;
	private int mIndex;
	private OnNavigateClickListener mListener;
	private boolean isSpecial;

	// 动画监听
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mCurrentX = mTargetX;
			if (mListener != null) {
				mListener.onNavigateClicked(mIndex);
			}
		}
	};

	public NavigateBarNoAnim(Context context) {
		super(context);
		mContext = context;
		mRootLayout = this;
		init();
	}

	public NavigateBarNoAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRootLayout = this;
		init();
	}

	private void init() {

		// The default background is a colour resource, used here as a background resource.
		mRootLayout.setBackgroundResource(DEFAULT_BACKGROUND);
		mRootLayout.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);

		// button layout
		mButtonLayout = new LinearLayout(mContext);
		mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		mButtonLayout.setBackgroundColor(Color.TRANSPARENT);
		// The row fills the whole bar inside the padding, so the equal weights set in reset divide
		// the bar's full inner width.
		mRootLayout.addView(mButtonLayout);
		RelativeLayout.LayoutParams params2 = (LayoutParams) mButtonLayout.getLayoutParams();
		params2.width = LayoutParams.MATCH_PARENT;
		params2.height = LayoutParams.MATCH_PARENT;
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		mButtonLayout.setLayoutParams(params2);
	}

	private void reset() {
		mButtonLayout.removeAllViews();
		if (mButtonCount > 0) {
			mButtons = new TextView[mButtonCount];
			for (int i = 0; i < mButtonCount; i++) {
				final TextView button = new TextView(mContext);
				mButtons[i] = button;
				mButtonLayout.addView(button);

				// Every button starts with the unselected blue text; the first is switched to
				// selected after the loop.
				button.setTextColor(mContext.getResources().getColor(R.color.blue_8cbceb));

				button.setTag(i);
				button.setGravity(Gravity.CENTER);
				button.setClickable(true);
				button.setOnClickListener(this);

				// Text size is 16 when FundApp.WIDTH is below 720, otherwise 18. setButtonTextSize
				// can override it later.
				if (FundApp.WIDTH < 720) {
					button.setTextSize(16.0f);
				} else {
					button.setTextSize(18.0f);
				}

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
				params.height = LayoutParams.MATCH_PARENT;
				params.width = 0;
				// Weights always start equal here; only setQTText changes them.
				params.weight = 1.0f;
				button.setLayoutParams(params);

				if (mButtonTexts != null) {
					String text = mButtonTexts[i];
					if (text != null) {
						button.setText(text);
					}
				}
			}

			// Marks the first button as selected with the same styling that onClick uses.
			mButtons[0].setBackgroundResource(0);
			mButtons[0].setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in reset gives the clicked button's position.
		mIndex = (Integer) v.getTag();
		for (int i = 0; i < mButtonCount; i++) {
			if (i == mIndex) {
				mButtons[i].setBackgroundResource(0);
				mButtons[i].setTextColor(Color.WHITE);
			} else {
				mButtons[i].setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				mButtons[i].setTextColor(mContext.getResources().getColor(R.color.blue_8cbceb));
			}
		}
		// The listener is called right after restyling, so setOnNavigateClickedListener must be
		// called before the first click.
		mListener.onNavigateClicked(mIndex);
	}

	/**
	 * Restyles the bar to show the index as selected without calling the listener. An index
	 * outside 0 to mButtonCount - 1 leaves every button in the unselected style.
	 */
	public void setClickedButton(int index) {
		for (int i = 0; i < mButtonCount; i++) {
			if (i == index) {
				mButtons[i].setBackgroundResource(0);
				mButtons[i].setTextColor(Color.WHITE);
			} else {
				mButtons[i].setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

				mButtons[i].setTextColor(mContext.getResources().getColor(R.color.blue_8cbceb));
			}
		}
	}

	public void setOnNavigateClickedListener(OnNavigateClickListener listener) {
		mListener = listener;
	}

	public void setButtonCount(int buttonCount) {
		mButtonCount = buttonCount;
		reset();
	}

	public void setButtonCount(int buttonCount, boolean isSpecial) {
		this.isSpecial = isSpecial;

		mButtonCount = buttonCount;
		reset();
	}

	public void setButtonText(String[] buttonTexts) {
		mButtonTexts = buttonTexts;
		if (mButtons != null) {
			// Loops over the new texts, so buttonTexts must not be longer than the button array.
			// Texts set before setButtonCount are only stored for reset.
			for (int i = 0; i < mButtonTexts.length; i++) {
				if (mButtons[i] != null) {
					mButtons[i].setText(mButtonTexts[i]);
				}
			}
		}
	}

	public void setButtonTextSize(int size) {
		if (mButtons != null) {
			for (int i = 0; i < mButtons.length; i++) {
				if (mButtons[i] != null) {
					mButtons[i].setTextSize(size);
				}
			}
		}
	}

	/**
	 * 设置最后一个按钮的文字；isSpecial时，4个字的文字（QDII除外）使各按钮的 weight 为2，最后一个为3，
	 * 否则 weight 都为1
	 */
	public void setQTText(String qdiiText) {
		// This longer label is shortened to four characters, so it then falls into the
		// four-character weight case below.
		if (qdiiText.equals("固定收益类"))
			qdiiText = "固定收益";
		// The label is written only when buttons exist, and a zero count also makes the weight
		// loops do nothing.
		if (mButtonCount > 0) {
			mButtons[mButtonCount - 1].setText(qdiiText);
		}

		if (isSpecial) {
			// For example, with isSpecial and 5 buttons, a four-character label gives weights 2,
			// 2, 2, 2, 3, so the last button gets 3/11 of the width. "QDII" is also four
			// characters but takes the equal-weight branch.
			if (qdiiText.length() == 4 && !qdiiText.equals("QDII")) {
				for (int i = 0; i < mButtonCount; i++) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mButtons[i].getLayoutParams();
					if (i == mButtonCount - 1) {
						params.weight = 3.0f;
					} else {
						params.weight = 2.0f;
					}
					mButtons[i].setLayoutParams(params);
				}
			} else {
				for (int i = 0; i < mButtonCount; i++) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mButtons[i].getLayoutParams();
					params.weight = 1.0f;
					mButtons[i].setLayoutParams(params);
				}
			}
		}
	}
}
