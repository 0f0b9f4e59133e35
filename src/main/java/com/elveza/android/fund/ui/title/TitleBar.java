/*
 * Builds a title bar by inflating ui_titlebar into this LinearLayout and keeping references to its
 * title text, left button, right button, second right button and special left button. Both
 * constructors run init, which hides the second right and special left buttons, so they appear
 * only once a setter shows them. Callers then set up the bar through setters that write straight
 * to those views. setActivity makes the left button go back. setPageCount must run before
 * setCurrentPage, because the page indicator is created there.
 */
package com.elveza.android.fund.ui.title;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;

public class TitleBar extends LinearLayout {

	private TextView mRightButton;
	private TextView mSecondToRightButton;
	private TextView titleName;
	private TextView leftButton;
	private PageIndicator pageIndicator;
	private TextView leftSpecialBtn;

	private void init(Context context) {
		Resources resource = this.getResources();

		setMeasuredDimension(-1, (int) resource
				.getDimension(R.dimen.titlebar_height));

		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(this.getResources().getColor(
				R.color.fund_titlebar_color));
		setWeightSum(1f);

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views as children, so the findViewById
		// lookups below must come after it and search only this bar.
		li.inflate(R.layout.ui_titlebar, this);

		titleName = (TextView) findViewById(R.id.titleName);
		// The one-argument setTextSize reads its value as scaled pixels, so 17 means 17sp.
		titleName.setTextSize(17);// 更改字体大小
		mRightButton = (TextView) findViewById(R.id.query);
		leftButton = (TextView) findViewById(R.id.leftButton);
		leftSpecialBtn = (TextView) findViewById(R.id.leftSpecialBtn);
		leftSpecialBtn.setVisibility(View.GONE);

		mSecondToRightButton = (TextView) findViewById(R.id.second_to_right);
		mSecondToRightButton.setVisibility(View.GONE);
	}

	/**
	 * Makes the right button visible again with no listener and hides the second right button,
	 * undoing what setCustomRightButton and setSecondToRightButtonListener changed.
	 */
	public void reset() {
		mRightButton.setVisibility(View.VISIBLE);
		mSecondToRightButton.setVisibility(View.GONE);
		mRightButton.setOnClickListener(null);
	}

	/**
	 * 添加自定义的右边第二个按钮
	 */
	public void setSecondToRightButtonAppearence(int resid, String text,
			int rightMargin) {
		mSecondToRightButton.setBackgroundResource(resid);
		mSecondToRightButton.setText(text);
		// The cast assumes the button's parent is a LinearLayout; the margin is written into the
		// existing params object and takes effect at the next layout pass.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSecondToRightButton
				.getLayoutParams();
		params.rightMargin = rightMargin;
	}

	/**
	 * 设置显示几个可完整显示的字符
	 */
	public void setSecondToRightButtonEms(int ems) {
		mSecondToRightButton.setEms(ems);
	}

	public void setSecondToRightButtonText(CharSequence text) {
		mSecondToRightButton.setText(text);
	}

	/**
	 * 设置第二个右边按钮显示状态
	 */
	public void setSecondToRightButtonVisibility(int visibility) {
		mSecondToRightButton.setVisibility(visibility);
	}

	/**
	 * 添加第二个右边按钮响应事件
	 */
	public void setSecondToRightButtonListener(OnClickListener listener) {
		// Attaching a listener also shows the button that init hid, so callers need no separate
		// visibility call.
		mSecondToRightButton.setVisibility(View.VISIBLE);
		mSecondToRightButton.setOnClickListener(listener);
	}

	/**
	 * 设置第二个右边按钮不可点击
	 */
	public void setSecondToRightButtonClickable(boolean clickable) {
		mSecondToRightButton.setClickable(clickable);
	}

	/**
	 * 设置左边特殊按钮的显示状态
	 */
	public void setLeftSpecialButtonVisibility(int visibility) {
		leftSpecialBtn.setVisibility(visibility);
	}

	/**
	 * 设置左侧的特殊按钮显示及其响应，使用默认的背景
	 */
	public void setLeftSpecialButton(String text, OnClickListener listener,
			int visiable) {
		// Passing 0 as the drawable makes the four-argument overload fall back to
		// btn_backbg_normal.
		setLeftSpecialButton(text, 0, listener, visiable);
	}

	/**
	 * 设置左侧的特殊按钮显示及其响应，drawableRes 不大于 0 时使用默认背景
	 */
	public void setLeftSpecialButton(String text, int drawableRes,
			OnClickListener listener, int visiable) {
		leftSpecialBtn.setText(text);
		leftSpecialBtn
				.setBackgroundResource(drawableRes > 0 ? drawableRes
						: R.drawable.btn_backbg_normal);
		leftSpecialBtn.setVisibility(visiable);
		leftSpecialBtn.setOnClickListener(listener);
	}

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Has the same effect as setRightButtonVisibility(GONE).
	 */
	public void hideQueryStock() {
		mRightButton.setVisibility(GONE);
	}

	public void setRightButtonVisibility(int visibility) {
		mRightButton.setVisibility(visibility);
	}

	public TextView getLeftButton() {
		return leftButton;
	}

	public TextView getQueryButton() {
		return mRightButton;
	}

	/**
	 * 获取第二个右边按钮
	 */
	public TextView getSecondRightBtn() {
		return mSecondToRightButton;
	}

	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	public void setTitleName(String name) {
		titleName.setText(name);
	}

	public String getTitleName() {
		return titleName.getText().toString();
	}

	public TextView getTitleTextView() {
		return titleName;
	}

	/**
	 * 设置自定义按钮接口
	 */
	public void setCustomRightButton(int bg_resId, String text,
			OnClickListener listener) {
		mRightButton.setBackgroundResource(bg_resId);
		mRightButton.setGravity(Gravity.CENTER);
		mRightButton.setText(text);
		mRightButton.setOnClickListener(listener);
	}

	public void setCustomRightButton(String text, OnClickListener listener) {
		mRightButton.setText(text);
		mRightButton.setOnClickListener(listener);
	}

	public void performClickRightButton() {
		mRightButton.performClick();
	}

	public void setActivity(final Activity ac) {
		leftButton.setText("");
		// The listener captures ac, so every later tap on the left button calls
		// FundApp.GoBack.goBack with that same activity; the button's text is cleared first.
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FundApp.GoBack.goBack(ac);

			}
		});
	}

	/**
	 * The indicator is created on the first call and reused afterwards; setCurrentPage depends on
	 * this having run at least once.
	 */
	public void setPageCount(int count) {
		if (pageIndicator == null)
			pageIndicator = new PageIndicator(getContext());

		// A positive count shows the indicator; zero or a negative count only hides it and leaves
		// it attached to center_part.
		if (count > 0) {
			pageIndicator.setPageCount(count);
			pageIndicator.setVisibility(View.VISIBLE);

			LinearLayout contentContainer = (LinearLayout) findViewById(R.id.center_part);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Converts 2sp to pixels with the display metrics, e.g. a scaled density of 3.0 gives
			// a 6px top margin.
			lp.topMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 2.0F, getResources()
							.getDisplayMetrics());
			pageIndicator.setLayoutParams(lp);
			// With at most one child the indicator is simply appended; otherwise the child at
			// index 1 is removed first, so a repeat call on [a, indicator] drops and re-adds it,
			// and [a, b, c] becomes [a, c, indicator].
			if (contentContainer.getChildCount() <= 1)
				contentContainer.addView(pageIndicator);
			else {
				contentContainer.removeViewAt(1);
				contentContainer.addView(pageIndicator);
			}
		} else
			pageIndicator.setVisibility(View.GONE);
	}

	public void setCurrentPage(int pageNum) {
		// Throws NullPointerException if setPageCount was never called, because pageIndicator is
		// still null.
		pageIndicator.setCurrentPage(pageNum);
	}

	/**
	 * The body is empty, so calls change nothing.
	 */
	public void setDropDownSwitchVisibility(int visibility) {
	}
}
