/*
 * Shows a read-only summary of labeled values, a trade password field and a confirm button.
 * onCreate reads the rows from the intent before initView, so initView can inflate one row per
 * entry; subclasses supply the title and may replace the button and tip texts. The keyboard's Go
 * action on the password field clicks the confirm button, and the back key goes through the app's
 * GoBack stack.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;

import java.util.ArrayList;

/**
 * 预览界面基类
 */
public abstract class BasePreviewActivity extends HttpListenerActivity implements View.OnClickListener, GoBackable,
        TextView.OnEditorActionListener {

    /**
     * Intent key for the rows: a serializable ArrayList of String arrays holding name, value and
     * an optional suffix.
     */
    public static final String KEY_LIST_DATA = "key_list_data";

    protected Button mButton;
    protected LinearLayout mLayout;
    protected EditText mEditText;
    /**
     * Null when the intent carries no rows, in which case initView adds none.
     */
    protected ArrayList<String[]> mListDataArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        getIntentData();
        initView();
    }

    @Override
    protected void initView() {
        mEditText = (EditText) findViewById(R.id.edittext_tradePassword);
        mEditText.setOnEditorActionListener(this);
        GTitleBar titlebar = (GTitleBar) findViewById(R.id.titlebar_purchasePreview);
        TitleFactory.setTitlebar(this, titlebar, 10, getTitleName());
        mLayout = (LinearLayout) findViewById(R.id.layout);
        if (mListDataArray != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < mListDataArray.size(); i++) {
                String[] item = mListDataArray.get(i);
                View view = inflater.inflate(R.layout.item_preview, null);
                TextView textView_name = (TextView) view.findViewById(R.id.textView_name);
                TextView textView_value = (TextView) view.findViewById(R.id.textView_value);
                textView_name.setText(item[0]);
                // Three-element rows with a non-null suffix are styled, e.g. {"Amount", "100.00",
                // "CNY"} makes characters 0 to 6 red and 6 to 9 gray at 11dp; item[1] must be
                // non-null here since its length is read.
                if (item.length == 3 && item[2] != null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(item[1] + item[2]);
                    // 设置文本显示的颜色为:FF0000,表示为红色
                    builder.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, item[1].length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // 设置后缀文本的字号为11dp,颜色为灰色
                    builder.setSpan(new AbsoluteSizeSpan(11, true), item[1].length(), item[1].length() + item[2].length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(Color.GRAY), item[1].length(),
                            item[1].length() + item[2].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView_value.setText(builder);
                } else {
                    textView_value.setText(item[1]);
                }
                int bg;
                // The first row gets the top background and the last gets the bottom one; a single
                // row counts as first.
                if (i == 0) {
                    bg = R.drawable.fixed_home_item_up_bg_selector;
                } else if (i == mListDataArray.size() - 1) {
                    bg = R.drawable.fixed_home_item_down_bg_selector;
                } else {
                    bg = R.drawable.fixed_home_item_middle_bg_selector;
                }
                view.setBackgroundResource(bg);
                // Rows are inserted at index i, ahead of any children the layout already holds.
                mLayout.addView(view, i);
            }
        }
        mButton = (Button) findViewById(R.id.button_purchaseConfirm);
        String str = getButtonText();
        // A null from getButtonText or getTipText keeps the text set in the layout.
        if (str != null) {
            mButton.setText(str);
        }
        mButton.setOnClickListener(this);
        TextView textView_tip = (TextView) findViewById(R.id.textView_tip);
        String tip = getTipText();
        if (tip != null) {
            textView_tip.setText(tip);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int action, KeyEvent event) {
        boolean result;
        switch (action) {
            case EditorInfo.IME_ACTION_GO:
                // Go on the password keyboard acts like tapping confirm; other actions return
                // false so default handling continues.
                mButton.performClick();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    protected abstract String getTitleName();

    protected String getButtonText() {
        return null;
    }

    protected String getTipText() {
        return null;
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        // A missing extra leaves the list null, and initView then adds no rows.
        mListDataArray = (ArrayList<String[]>) intent.getSerializableExtra(KEY_LIST_DATA);
    }

    @Override
    protected void setIntentData() {
    }

    @Override
    public void setGoBack() {
        Bundle gobackBundle = new Bundle();
        // Records this class name under back2 on the GoBack stack.
        gobackBundle.putString("back2", getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through the GoBack stack instead of the default handling, and the key
                // is reported as consumed.
                FundApp.GoBack.goBack(this);
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

}
