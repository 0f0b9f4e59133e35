/*
 * A horizontal tab bar whose text buttons sit in a LinearLayout on top of a "flying" highlight
 * view, with both held in this RelativeLayout. Nothing appears until setButtonCount builds the
 * buttons through reset. A one-shot pre-draw listener then sizes the highlight to the first button
 * and records its x. A click slides the highlight from mCurrentX to the clicked button's left over
 * 200 ms. When the animation starts, the handler recolours the button texts. When it ends,
 * mCurrentX takes the new x and the listener gets the index.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;

public class NavigateBar extends RelativeLayout implements View.OnClickListener
{
    public interface OnNavigateClickListener
    {
        void onNavigateClicked(int index);
    }

    /**
     * Padding in pixels applied on all four sides of the bar by init.
     */
    private final int DEFAULT_PADDING = 5;
    /**
     * The next four values are defaults that the attribute constructor may replace before init
     * reads them.
     */
    private int DEFAULT_BACKGROUND = R.drawable.btn_blue_bg;
    private int DEFAULT_BUTTON_BG_PRESSED = R.drawable.btn_blue_bg;
    private int DEFAULT_TEXT_COLOR = Color.WHITE;
    private int DeFAULT_SELECT_TEXT_COLOR = Color.WHITE;
    private int DEFAULT_TEXT_COLOR_GREY = 0xff666666;

    private Context mContext;
    private RelativeLayout mRootLayout;
    private LinearLayout mButtonLayout;
    private int mButtonCount = 0;
    private String[] mButtonTexts;
    private TextView[] mButtons;
    private TextView mFlyingView;
    /**
     * Left x of the highlight in the button row; stays -1 until the first pre-draw pass has run.
     */
    private int mCurrentX = -1;
    /**
     * The x and index of the last clicked button, kept so the animation callbacks can read them
     * when they fire.
     */
    private int mTargetX;
    private int mIndex;
    private OnNavigateClickListener mListener;
    /**
     * When true, the selected button gets the select colour and every other button turns grey,
     * both on click and in setButtonText.
     */
    private boolean shouldChangeTextAppearance;
    /**
     * When true, reset gives the last button twice the weight of the others.
     */
    private boolean isSpecial;

    // 动画监听
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart(Animation animation)
        {
            // Passes the target index as the message's what field, so the recolouring runs as a
            // separate message on the handler's looper.
            handler.sendEmptyMessage(mIndex);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // mCurrentX is updated only here, so a click made during a running slide starts its
            // animation from the previous resting x.
            mCurrentX = mTargetX;
            if (mListener != null)
            {
                mListener.onNavigateClicked(mIndex);
            }
        }
    };

    /**
     * Created with no explicit looper, so it is bound to the looper of the thread that builds the
     * view.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int currentIndex = msg.what;
            if (shouldChangeTextAppearance)
            {
                final int len = mButtons.length;
                for (int i = 0; i < len; i++)
                {
                    if (i == currentIndex)
                    {
                        mButtons[i].setTextColor(DeFAULT_SELECT_TEXT_COLOR);
                    }
                    else
                    {
                        mButtons[i].setTextColor(DEFAULT_TEXT_COLOR_GREY);
                    }
                }
            }

        };
    };

    public NavigateBar(Context context)
    {
        super(context);
        mContext = context;
        mRootLayout = this;
        init();
    }

    public NavigateBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mRootLayout = this;
        if (attrs != null)
        {
            // The attributes are read by position, so indices 0 to 3 depend on the order of
            // attributes declared in the NavigateBar styleable.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigateBar);
            DEFAULT_BACKGROUND = a.getResourceId(0, R.drawable.btn_blue_bg);
            DEFAULT_BUTTON_BG_PRESSED = a.getResourceId(1, R.drawable.btn_blue_bg);
            DEFAULT_TEXT_COLOR = a.getColor(2, Color.WHITE);
            DeFAULT_SELECT_TEXT_COLOR = a.getColor(3, Color.WHITE);
            // The TypedArray must be recycled only after all four values have been read.
            a.recycle();
        }

        // init runs after the attributes are read so that it uses the overridden background and
        // highlight resources.
        init();
    }

    private void init()
    {
        mRootLayout.setBackgroundResource(DEFAULT_BACKGROUND);
        mRootLayout.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);

        // flying view
        mFlyingView = new TextView(mContext);

        mFlyingView.setBackgroundResource(DEFAULT_BUTTON_BG_PRESSED);
        // The highlight is added before the button row, and a RelativeLayout draws later children
        // on top, so the buttons are drawn over it.
        mRootLayout.addView(mFlyingView);
        // addView has already given the child default RelativeLayout params, so this cast succeeds
        // and the params can be edited in place.
        RelativeLayout.LayoutParams params = (LayoutParams) mFlyingView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mFlyingView.setLayoutParams(params);

        // button layout
        mButtonLayout = new LinearLayout(mContext);
        mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        mButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        mRootLayout.addView(mButtonLayout);
        RelativeLayout.LayoutParams params2 = (LayoutParams) mButtonLayout.getLayoutParams();
        params2.width = LayoutParams.MATCH_PARENT;
        params2.height = LayoutParams.MATCH_PARENT;
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        mButtonLayout.setLayoutParams(params2);
    }


    /**
     * Drops the bar padding and lets the button row wrap its content instead of filling the bar.
     */
    public void resetButtonLayout()
    {
        //修改padding为0 
        mRootLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams params2 = (LayoutParams) mButtonLayout.getLayoutParams();
        //修改buttonlayout的宽度为wrap_content
        params2.width = LayoutParams.WRAP_CONTENT;
        mButtonLayout.setLayoutParams(params2);
    }


    /**
     * A count of zero or less leaves the bar empty.
     */
    private void reset()
    {
        // Clears buttons from any earlier count, so calling setButtonCount again rebuilds the row
        // from scratch.
        mButtonLayout.removeAllViews();
        if (mButtonCount > 0)
        {
            mButtons = new TextView[mButtonCount];
            for (int i = 0; i < mButtonCount; i++)
            {
                TextView button = new TextView(mContext);
                button.setSingleLine();
                mButtons[i] = button;
                mButtonLayout.addView(button);
                // The first button starts with the select colour because the highlight initially
                // sits under it.
                if (i == 0)
                {
                    button.setTextColor(DeFAULT_SELECT_TEXT_COLOR);
                }
                else
                {
                    button.setTextColor(DEFAULT_TEXT_COLOR);
                }
                // The tag holds the button's position, which onClick reads back as the selected
                // index.
                button.setTag(i);
                button.setGravity(Gravity.CENTER);
                button.setClickable(true);
                button.setOnClickListener(this);
                // Text size depends on FundApp.WIDTH: above 640 it is 16, otherwise 12.
                if (FundApp.WIDTH > 640) {
                    button.setTextSize(16.0f);
                } else {
                    button.setTextSize(12.0f);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                params.height = LayoutParams.MATCH_PARENT;
                // A zero width with weights splits the row by weight. For example, with isSpecial
                // and 4 buttons the total weight is 5, so the last button gets 2/5 of the width
                // and each other button gets 1/5.
                params.width = 0;
                params.weight = 1.0f;
                if (isSpecial && i==mButtonCount-1)
                {
                    params.weight = 2.0f;
                }
                button.setLayoutParams(params);
                if (mButtonTexts != null)
                {
                    // Stored texts are indexed up to mButtonCount - 1, so when texts are set first
                    // the array must hold at least that many entries.
                    String text = mButtonTexts[i];
                    if (text != null)
                    {
                        button.setText(text);
                    }
                }
            }

            // 使用第一个button作为测试。
            mButtons[0].getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {

                @Override
                public boolean onPreDraw()
                {
                    final int width = mButtons[0].getWidth();
                    final int height = mButtons[0].getHeight();

                    // Returning false cancels this draw pass while the first button is still
                    // unmeasured; the listener stays registered and tries again on the next pass.
                    if (width == 0 || height == 0)
                    {
                        return false;
                    }

                    RelativeLayout.LayoutParams params = (LayoutParams) mFlyingView.getLayoutParams();
                    // The highlight takes the first button's size and keeps it for every target,
                    // even when isSpecial makes the last button wider.
                    params.width = width;
                    params.height = height;

                    mFlyingView.setLayoutParams(params);

                    TextView button = mButtons[0];
                    // Removing the listener makes the sizing run once per reset.
                    button.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Lays the highlight out at once so it sits under the first button in this
                    // same frame, without waiting for the next layout request.
                    mFlyingView.layout(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());
                    mCurrentX = button.getLeft();
                    return true;
                }
            });

        }
    }

    @Override
    public void onClick(View v)
    {
        mIndex = (Integer) v.getTag();
        mTargetX = v.getLeft();

        // Only x is animated, from the resting x to the clicked button's left; y stays at zero
        // relative to the parent. For example, with 100-pixel buttons and the highlight on button
        // 0, clicking button 2 slides it from 0 to 200.
        Animation anim = new TranslateAnimation(Animation.ABSOLUTE, mCurrentX, Animation.ABSOLUTE, mTargetX, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        // Fill-after keeps the highlight at the target once the animation ends, and the next click
        // starts from that x through mCurrentX.
        anim.setFillAfter(true);
        anim.setFillBefore(true);
        anim.setDuration(200);
        anim.setAnimationListener(mAnimationListener);
        mFlyingView.startAnimation(anim);
    }

    public void setOnNavigateClickedListener(OnNavigateClickListener listener)
    {
        mListener = listener;
    }

    public void setButtonCount(int buttonCount)
    {
        mButtonCount = buttonCount;
        reset();
    }

    public void setButtonCount(int buttonCount, boolean isSpecial)
    {
        this.isSpecial = isSpecial;
        
        mButtonCount = buttonCount;
        reset();
    }

    /**
     * Texts are stored for later resets and also applied at once to existing buttons. buttonTexts
     * must not be longer than the current button array.
     */
    public void setButtonText(String[] buttonTexts)
    {
        mButtonTexts = buttonTexts;
        if (mButtons != null)
        {
            for (int i = 0; i < mButtonTexts.length; i++)
            {
                if (mButtons[i] != null)
                {
                    mButtons[i].setText(mButtonTexts[i]);
                    // The first button keeps its colour here, which matches the initial selection
                    // made in reset.
                    if (shouldChangeTextAppearance && i != 0)
                    {
                        mButtons[i].setTextColor(DEFAULT_TEXT_COLOR_GREY);
                    }
                }
            }
        }
    }

    /**
     * Returns the live button array, so changes made by callers affect the bar directly.
     */
    public TextView[] getmButtons()
    {
        return mButtons;
    }

    /**
     * 改变整个view的背景和flying view的背景.
     */
    public void changeAppearance(int navigateAppointBottom, int navigateAppointUp)
    {
        mRootLayout.setBackgroundResource(navigateAppointBottom);
        mFlyingView.setBackgroundResource(navigateAppointUp);
    }

    /**
     * 设置点击时是否改变按钮文字颜色（选中与未选中为不同颜色）
     */
    public void setShouldChangeTextAppearance(boolean shouldChangeTextAppearance)
    {
        this.shouldChangeTextAppearance = shouldChangeTextAppearance;
    }
}
