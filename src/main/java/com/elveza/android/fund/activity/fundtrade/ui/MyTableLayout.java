/*
 * Builds a vertical key/value table from two parallel string arrays by inflating one row layout
 * per key and adding it to this layout. Every key column gets the same width, based on the longest
 * key, and each row gets a top, middle or bottom background by its position. setDatas rebuilds all
 * rows and refills three parallel lists of row views, key views and value views. The later styling
 * methods index into those lists by row number, so they depend on setDatas having run with
 * non-null arrays first.
 */
package com.elveza.android.fund.activity.fundtrade.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;

/**
 * 一个tablelayout
 */
public class MyTableLayout extends LinearLayout {

    private Context mContext;
    /**
     * Holds the key, value and row views in row order, so index i in each list refers to the same
     * row.
     */
    private ArrayList<TextView> txtKeyList;
    private ArrayList<TextView> txtValueList;
    private ArrayList<View> rowViewList;

    public MyTableLayout(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }


    public MyTableLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {


    }

    /**
     * Rebuilds the table from scratch on every call. valueList must have at least as many entries
     * as keyList, and each key must be non-null.
     */
    public void setDatas(String[] keyList, String[] valueList) {

        // Views are removed before the null check, so passing a null array leaves an empty table
        // rather than the old rows.
        this.removeAllViews();
        if (keyList == null || valueList == null) {
            return;
        }


        if (txtKeyList == null) {
            txtKeyList = new ArrayList<TextView>();
        }

        if (txtValueList == null) {
            txtValueList = new ArrayList<TextView>();
        }

        if (rowViewList == null) {
            rowViewList = new ArrayList<View>();
        }

        // The lists are cleared so that indexes used by the setValue methods match only the rows
        // built in this call.
        txtKeyList.clear();
        txtValueList.clear();
        rowViewList.clear();

        // 最长的键的字数，用于统一键列的宽度
        int width = 0;
        for (int i = 0; i < keyList.length; i++) {
            if (keyList[i].length() > width) {
                width = keyList[i].length();
            }
        }

        // One extra character covers the colon appended to each key in addView. For example, keys
        // of 4 and 2 characters give a width of 5.
        width = width + 1;

        int size = keyList.length;
        int resid;
        for (int i = 0; i < size; i++) {
            String k = keyList[i];

            // A value may be null: addView skips its text handling and sets null text.
            String v = valueList[i];

            // With a single key, i == 0 is checked first, so that row gets the top background, not
            // the bottom one.
            if (i == 0) {
                resid = R.drawable.fixed_home_item_up_bg;
            } else if (i == size - 1) {
                resid = R.drawable.fixed_home_item_down_bg;
            } else {
                resid = R.drawable.fixed_home_item_middle_bg;
            }
            addView(k, v, resid, i, width);
        }
    }

    /**
     * Inflates one row and applies the background. It sizes the key cell, fills both texts and
     * records the views in the three lists, in that order.
     */
    private void addView(String k, String v, int resid, int i, int width) {
        LayoutInflater li = LayoutInflater.from(mContext);
        View view = li.inflate(R.layout.ui_mytablerow, null);
        view.setBackgroundResource(resid);
        TextView txtKey = (TextView) view.findViewById(R.id.txt_key);
        LayoutParams params = (LayoutParams) txtKey.getLayoutParams();
        // The key cell width comes from TextUtils for width characters at size 16, plus 2 pixels.
        // Every row uses the same width, so the value columns line up.
        params.width = TextUtils.getTextWidth(mContext, 16, width) + 2;
        // When the longest key is at most 5 characters (width below 7), the key cell is also
        // pushed 30dp from the left.
        if (width < 7) {
            params.leftMargin = TextUtils.dip2px(mContext, 30);
        }
        txtKey.setLayoutParams(params);

        TextView txtValue = (TextView) view.findViewById(R.id.txt_value);
        txtKey.setText(k + "：");
        // The value is shown as plain text, so literal "<br />" tags are turned into newlines
        // here.
        if (v != null && v.contains("<br />")) {
            v = v.replace("<br />", "\n");

        }
        // The icon is shown only for rows 4 to 6, and only when the value contains this marker
        // text. Other rows keep the layout's default visibility.
        if (v != null && (i == 6 || i == 5 || i == 4) && (v.contains("活期宝"))) {
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_hqbicon);
            ivIcon.setVisibility(View.VISIBLE);
        }

        txtValue.setText(v);
        this.addView(view);
        txtKeyList.add(txtKey);
        txtValueList.add(txtValue);
        rowViewList.add(view);
    }


    private void getLeftPartWidth() {

    }

    /**
     * 设置每一行的背景（深浅交替）
     */
    public void setRowViewBackGroundRes() {
        int size = rowViewList.size();
        for (int i = 0; i < size; i++) {
            rowViewList.get(i).setBackgroundResource(i % 2 == 0 ? R.color.detail_light : R.color.detail_dark);
        }
    }

    /**
     * 设置第index行值的背景资源
     */
    public void setValueBackGroundRes(int index, int resid) {
        // Only indexes past the last row are ignored. The index counts rows in the order given to
        // setDatas.
        if (index < txtValueList.size()) {
            txtValueList.get(index).setBackgroundResource(resid);
        }
    }

    /**
     * 设置第index行值的背景颜色
     */
    public void setValueBackGroundColor(int index, int resid) {
        if (index < txtValueList.size()) {
            // Despite its name, resid is passed to setBackgroundColor, so it must be a color
            // value, not a resource id.
            txtValueList.get(index).setBackgroundColor(resid);
        }
    }

    /**
     * 设置第index行值的文字颜色
     */
    public void setValueTextColor(int index, int resid) {
        if (index < txtValueList.size()) {
            // As with the background color, resid is used as a color value here.
            txtValueList.get(index).setTextColor(resid);
            Logger.i("111", "111");
        }
    }


}
