/*
 * Builds a title bar from the gtitlebar layout with title and subtitle text, left, right and
 * second right buttons, a special left button, jump arrows, an optional NavigateBar, a page
 * indicator and two alternative progress spinners. init records the screen density and pixel
 * width, which later size the right button and pad buttons, then InitViews looks up the views and
 * hides the special left button, the second right button and the side spinner. The
 * isProgressBarInTitle flag decides whether startProgressbar and stopProgressbar swap the
 * title-area spinner with the refresh icon, or the side spinner with the second right button. The
 * navigation setters do nothing until initNavigateBar has found the NavigateBar.
 */
package com.elveza.android.fund.ui.titlebar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.NavigateBar;
import com.elveza.android.fund.ui.title.PageIndicator;

public class GTitleBar extends LinearLayout {

    private TextView mRightButton;
    private TextView mSecondToRightButton;
    private TextView titleName;
    private TextView subTitleName;
    private TextView leftButton;
    private PageIndicator pageIndicator;
    private TextView leftSpecialBtn;
    private ProgressBar mProgressBar;
    private RelativeLayout title_right_refresh;
    private RelativeLayout rl_title_refresh;
    private ProgressBar title_progress_bar;
    /**
     * setSecondToRightButtonRightMargin changes the right margin of this layout, not of the button
     * itself.
     */
    RelativeLayout rlSecondToRight;

    // 标题栏导航属性
    private NavigateBar navigeteBar;
    private LinearLayout llTitle, lltitle;
    private ImageView mImageJumpUp, mImageJumpDown;//跳转箭头
    protected ImageView logo;
    /**
     * These defaults hold only until init overwrites them with the real display values; width is
     * compared with 320 to decide whether buttons get extra padding.
     */
    private float density = 1; // 屏幕密度
    private int width = 480; // 宽度
    /**
     * Picks the spinner that start/stopProgressbar work on; false means the side spinner that
     * takes the place of the second right button.
     */
    private boolean isProgressBarInTitle = false;

    private void init(Context context) {
        Resources resource = this.getResources();
        density = resource.getDisplayMetrics().density;
        width = resource.getDisplayMetrics().widthPixels;
        setMeasuredDimension(-1, (int) resource.getDimension(R.dimen.titlebar_height));
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(this.getResources().getColor(R.color.fund_titlebar_color));
        setWeightSum(1f);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.gtitlebar, this);

        InitViews();
    }

    /**
     * The id is resolved through getColor, so it must name a color resource even though the
     * parameter is called a drawable id.
     */
    public void setSelfBackground(int drawableResId) {
        setBackgroundColor(this.getResources().getColor(drawableResId));
    }

    /**
     * Modes 1 and 3 limit the title to one line and mode 2 to two lines, each with its own text
     * size; any other mode leaves the title as it is.
     */
    public void setTitleMode(int mode) {
        if (mode == 1) {
            this.titleName.setMaxLines(1);
            // These dimensions are given in px but meant as sp (see dimens.xml), so setTextSize
            // scales them by density once.
            this.titleName.setTextSize(getResources().getDimension(R.dimen.titlebar_textsize_singleLine));
        } else if (mode == 2) {
            this.titleName.setMaxLines(2);
            this.titleName.setTextSize(getResources().getDimension(R.dimen.titlebar_textsize_doubleLine));
        } else if (mode == 3) {
            this.titleName.setMaxLines(1);
            this.titleName.setTextSize(getResources().getDimension(R.dimen.titlebar_textsize_smalls));
        }
    }

    public void setRightButtonEnabled(boolean enable) {
        this.getRightButton().setEnabled(enable);
        // Disabled text turns opaque grey 0xFFAAAAAA and enabled text turns white, so the state
        // shows as well as blocking clicks.
        this.getRightButton().setTextColor(enable ? Color.WHITE : 0xFFAAAAAA);
    }

    /**
     * Each lookup runs once, after inflation; later methods use these fields without null checks.
     */
    private void InitViews() {
        titleName = (TextView) findViewById(R.id.titleName);
        subTitleName = (TextView) findViewById(R.id.subTitleName);
        mRightButton = (TextView) findViewById(R.id.query);
        leftButton = (TextView) findViewById(R.id.leftButton);
        rlSecondToRight = (RelativeLayout) findViewById(R.id.fl);
        logo = (ImageView) findViewById(R.id.logo);

        leftSpecialBtn = (TextView) findViewById(R.id.leftSpecialBtn);
        leftSpecialBtn.setVisibility(View.GONE);

        mSecondToRightButton = (TextView) findViewById(R.id.second_to_right);
        mSecondToRightButton.setVisibility(View.GONE);

        mImageJumpUp = (ImageView) findViewById(R.id.arrow_jump_up);
        mImageJumpDown = (ImageView) findViewById(R.id.arrow_jump_down);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgressBar.setVisibility(View.GONE);

        title_right_refresh = (RelativeLayout) findViewById(R.id.title_right_refresh);

        title_progress_bar = (ProgressBar) findViewById(R.id.title_progress_bar);

        llTitle = (LinearLayout) findViewById(R.id.llTitle);
        rl_title_refresh = (RelativeLayout) findViewById(R.id.rl_title_refresh);
        lltitle = (LinearLayout) findViewById(R.id.lltitle);

    }

    /**
     * Swaps the title text block for the NavigateBar. resetButtonLayout runs before the appearance
     * is applied, lltitle is hidden, and the button count of 2 is set before the two labels.
     */
    public void initNavigateBar() {

        navigeteBar = (NavigateBar) findViewById(R.id.navbarInTitle);
        navigeteBar.resetButtonLayout();

        navigeteBar.setVisibility(View.VISIBLE);
        navigeteBar.changeAppearance(R.drawable.grey_frame_r, R.drawable.btn_blue_bg);
        navigeteBar.setShouldChangeTextAppearance(true);
        lltitle.setVisibility(View.GONE);
        setButtonCount(2);
        setButtonText(new String[] {"    取款/预约    ", "    预约计划    "});
    }

    /**
     * Like setOnNavigateClickedListener and setButtonText, this does nothing until initNavigateBar
     * has assigned navigeteBar.
     */
    public void setButtonCount(int count) {
        if (navigeteBar != null) {
            navigeteBar.setButtonCount(count);
        }
    }

    public void setOnNavigateClickedListener(
            NavigateBar.OnNavigateClickListener ncListener) {
        if (navigeteBar != null) {
            navigeteBar.setOnNavigateClickedListener(ncListener);
        }
    }

    public void setButtonText(String[] menuText) {
        if (navigeteBar != null) {
            navigeteBar.setButtonText(menuText);
        }

    }

    // 交易进度条在刷新按钮的位置出现 mSecondToRightButton 还有绑定事件的时候调用 或者直接调用下面的方法
    public void setProgressBarInTitle() {
        // The flag is set first, so later start/stop calls work on the title-area spinner.
        isProgressBarInTitle = true;
        mProgressBar.setVisibility(View.GONE);

        setSecondToRightButtonVisibility(View.GONE);
        // Tapping the title area replays a click on the hidden second right button; performClick
        // calls that button's listener even while it is GONE.
        llTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSecondToRightButton.performClick();
            }
        });
        // Shows the refresh icon and hides its spinner, which is the idle state that
        // startProgressbar later swaps.
        rl_title_refresh.setVisibility(View.VISIBLE);
        title_right_refresh.setVisibility(View.VISIBLE);
        title_progress_bar.setVisibility(View.GONE);
    }

    /**
     * true delegates to the no-argument form; false brings back the second right button and hides
     * the whole refresh area.
     */
    public void setProgressBarInTitle(boolean isProInTitle) {
        isProgressBarInTitle = isProInTitle;
        if (isProInTitle) {
            setProgressBarInTitle();
        } else {
            mProgressBar.setVisibility(View.GONE);

            setSecondToRightButtonVisibility(View.VISIBLE);

            rl_title_refresh.setVisibility(View.GONE);
            title_right_refresh.setVisibility(View.GONE);
            title_progress_bar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Unlike setProgressBarInTitle, this leaves isProgressBarInTitle unchanged and keeps the
     * second right button visible, with the caller's listener on the title area.
     */
    public void setProgressBarInTitleSelfund(View.OnClickListener onClickListener){
        mProgressBar.setVisibility(View.GONE);

        setSecondToRightButtonVisibility(View.VISIBLE);
        llTitle.setOnClickListener(onClickListener);
        rl_title_refresh.setVisibility(View.VISIBLE);
        title_right_refresh.setVisibility(View.VISIBLE);
        title_progress_bar.setVisibility(View.GONE);
    }

    public void setLogoInVisible() {
        logo.setVisibility(View.GONE);
    }

    public GTitleBar(Context context) {
        super(context);
        init(context);
    }

    public GTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Besides restoring the right button, this also hides both jump arrows, hides the second right
     * button and drops the right button's listener.
     */
    public void reset() {
        mRightButton.setVisibility(View.VISIBLE);
        mSecondToRightButton.setVisibility(View.GONE);
        setJumpArrowVisibility(View.GONE);
        mRightButton.setOnClickListener(null);
    }

    public void setJumpUpOnClickListener(OnClickListener listener){
        mImageJumpUp.setOnClickListener(listener);
    }

    public void setJumpDownClickListener(OnClickListener listener) {
        mImageJumpDown.setOnClickListener(listener);
    }

    public void setJumpArrowVisibility(int visibility){
        mImageJumpDown.setVisibility(visibility);
        mImageJumpUp.setVisibility(visibility);
    }

    /* 添加自定义的右边第二个按钮 */
    public void setSecondToRightButtonAppearence(int resid, String text,
            int rightMargin) {
        mSecondToRightButton.setBackgroundResource(resid);
        mSecondToRightButton.setText(text);
        // The cast assumes the button's parent is a RelativeLayout; the margin is changed in place
        // and takes effect at the next layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSecondToRightButton
                .getLayoutParams();
        params.rightMargin = rightMargin;
    }

    public void setSecondToRightButtonRightMargin(int rightMargin) {

        // The cast assumes rlSecondToRight sits in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlSecondToRight
                .getLayoutParams();
        params.rightMargin = rightMargin;
    }

    /* 添加第二个右边按钮响应事件 */
    public void setSecondToRightButtonListener(OnClickListener listener) {
        // Binding the listener hides the button; in title-spinner mode, a tap on the title area
        // still reaches this listener through performClick.
        mSecondToRightButton.setVisibility(View.GONE);
        mSecondToRightButton.setOnClickListener(listener);
    }

    /* 设置第二个右边按钮不可点击 */
    public void setSecondToRightButtonClickable(boolean clickable) {
        mSecondToRightButton.setClickable(clickable);
    }

    /**
     * Each branch acts only when its spinner is not GONE, so a second stop changes nothing. In
     * title mode the refresh icon comes back; otherwise the second right button comes back.
     */
    public void stopProgressbar() {
        if (this.isProgressBarInTitle) {
            boolean isVisibile = title_progress_bar.getVisibility() == View.GONE;
            if (!isVisibile) {
                title_right_refresh.setVisibility(View.VISIBLE);
                title_progress_bar.setVisibility(View.GONE);
            }
        } else {
            // 是否进度不见 ？
            boolean isVisibile = mProgressBar.getVisibility() == View.GONE;
            if (!isVisibile) {
                mSecondToRightButton.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Delegates entirely to stopProgressbar and changes no other button.
     */
    public void stopProgressbarAndHideRightButtons() {
        stopProgressbar();
    }

    /**
     * Counts INVISIBLE as well as GONE as not running, and checks whichever spinner the current
     * mode uses.
     */
    public boolean isProgressBarInvisible() {
        if (this.isProgressBarInTitle) {
            return isProgressBarInvisibleInTitleBar();
        }
        return isProgressBarInvisibleNotInTitleBar();
    }

    private boolean isProgressBarInvisibleInTitleBar() {
        return title_progress_bar.getVisibility() != View.VISIBLE;
    }

    private boolean isProgressBarInvisibleNotInTitleBar() {
        return mProgressBar.getVisibility() != View.VISIBLE;
    }

    /**
     * Works the other way from stopProgressbar: if the mode's spinner is not already VISIBLE, it
     * is shown and whatever it replaces is hidden, e.g. in side mode the second right button goes
     * GONE while loading.
     */
    public void startProgressbar() {
        if (this.isProgressBarInTitle) {
            boolean isVisibile = title_progress_bar.getVisibility() == View.VISIBLE;
            if (!isVisibile) {
                title_right_refresh.setVisibility(View.GONE);
                title_progress_bar.setVisibility(View.VISIBLE);
            }
        } else {
            // 是否进度不见
            boolean isVisibile = mProgressBar.getVisibility() == View.VISIBLE;
            if (!isVisibile) {
                mSecondToRightButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 设置左侧特殊按钮的文字、响应及显示状态，使用默认背景
     */
    public void setLeftSpecialButton(String text, OnClickListener listener,
            int visiable) {
        // Passing 0 makes the four-argument overload fall back to R.drawable.backbg.
        setLeftSpecialButton(text, 0, listener, visiable);
    }

    public void setLeftSpecialButton(String text, int drawableRes,
            OnClickListener listener, int visiable) {
        leftSpecialBtn.setText(text);
        leftSpecialBtn
                .setBackgroundResource(drawableRes > 0 ? drawableRes
                        : R.drawable.backbg);
        // The padding is 20 raw pixels on each side and is applied only on screens wider than
        // 320px; narrower screens keep whatever padding the view already had.
        if (width > 320) { // 屏幕宽度>320时
            leftSpecialBtn.setPadding(20, 0, 20, 0);
        }
        leftSpecialBtn.setVisibility(visiable);
        leftSpecialBtn.setOnClickListener(listener);
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    /** 获取第二个右侧按钮 */
    public TextView getRightSecondButton() {
        return mSecondToRightButton;
    }

    public void setSecondToRightButtonVisibility(int visibility) {
        mSecondToRightButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public void setTitleName(String name) {
        titleName.setText(name);
    }
    
    /**
     * The listener goes on the title text view only, not on the surrounding llTitle area used by
     * the progress modes.
     */
    public void setTitleNameListener(OnClickListener c){
        titleName.setOnClickListener(c);
    }

    public String getTitleName() {
        return titleName.getText().toString();
    }

    public TextView getTitleNameView() {
        return titleName;
    }
    
    public TextView getSubTitleNameView(){
        return subTitleName;
    }

    /**
     * setTextSize(float) reads the value as sp.
     */
    public void setNameSize(float fontSize) {
        titleName.setTextSize(fontSize);
    }

    /* 设置自定义按钮接口 */
    public void setCustomRightButton(int bg_resId, String text,
            OnClickListener listener) {
        mRightButton.setBackgroundResource(bg_resId);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setText(text);
        // The cast assumes the right button's parent is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRightButton
                .getLayoutParams();
        // Fixes the height at 31dp rounded to whole pixels, e.g. density 1.5 gives (int)(46.5 +
        // 0.5) = 47px; the setLayoutParams call below applies the change.
        params.height = (int) (31 * density + 0.5f);
        mRightButton.setGravity(Gravity.CENTER);
        mRightButton.setLayoutParams(params);
        if (width > 320) { // 屏幕宽度>320时
            mRightButton.setPadding(20, 0, 20, 0);
        }
        mRightButton.setOnClickListener(listener);
    }

    /**
     * Only the text and listener change; background, height and padding stay as any earlier
     * four-argument call left them.
     */
    public void setCustomRightButton(String text, OnClickListener listener) {
        mRightButton.setText(text);
        mRightButton.setOnClickListener(listener);
    }

    public void performClickRightButton() {
        mRightButton.performClick();
    }

    /**
     * The indicator is created on the first call and reused afterwards; setCurrentPage depends on
     * this.
     */
    public void setPageCount(int count) {
        if (pageIndicator == null)
            pageIndicator = new PageIndicator(getContext());

        // A positive count leaves the indicator's visibility as it was; only a count of zero or
        // less changes it, by hiding it.
        if (count > 0) {
            pageIndicator.setPageCount(count);

            LinearLayout contentContainer = (LinearLayout) findViewById(R.id.center_part);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Converts 2sp to pixels, e.g. a scaled density of 2.0 gives a 4px top margin.
            lp.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 2.0F, getResources()
                            .getDisplayMetrics());
            pageIndicator.setLayoutParams(lp);
            // With at most one child the indicator is appended; otherwise the child at index 1 is
            // removed first, so [a, b, c] becomes [a, c, indicator].
            if (contentContainer.getChildCount() <= 1)
                contentContainer.addView(pageIndicator);
            else {
                contentContainer.removeViewAt(1);
                contentContainer.addView(pageIndicator);
            }
        } else
            pageIndicator.setVisibility(View.GONE);
    }

    /**
     * Throws NullPointerException if setPageCount has not run yet.
     */
    public void setCurrentPage(int pageNum) {
        pageIndicator.setCurrentPage(pageNum);
    }

    /**
     * The body is empty, so calls change nothing.
     */
    public void setDropDownSwitchVisibility(int visibility) {
    }

    /**
     * Replaces any listener the right button had, without touching its text or visibility.
     */
    public void setSearchButtonListener(OnClickListener iListener) {
        mRightButton.setOnClickListener(iListener);
    }
}
