/*
 * Custom layout that inflates its own hint layout into itself and fills the text view with a fixed
 * hint string when it is built from XML.
 */
package com.elveza.android.fund.ui.bottommenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;

public class BottomHint extends LinearLayout {

    private static String HINT_TEXT = "每个交易日16:00~23:00 更新当日的最新开放式基金净值";

    public BottomHint(Context context, AttributeSet attrs) {
        super(context, attrs);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // Inflating with this view as root attaches the layout's children, so findViewById on the
        // next line can find the text view.
        li.inflate(R.layout.ui_bottomhint, this);
        TextView hintTView = (TextView) findViewById(R.id.tv_bottomhint);
        hintTView.setText(HINT_TEXT);
    }

}
