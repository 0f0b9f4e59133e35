/*
 * Shows, inside a scroll view, a list of banks for account opening, with a hint line and a
 * safety-info link below it. setAdapter swaps in a new bank list and notifies the inner adapter.
 * It then sets the ListView height to the row count times a fixed row height, so every row is laid
 * out in full inside the scroll view. The adapter reads the outer bankinfos list and optype field
 * directly: available banks are styled by optype, and unavailable ones are greyed with their down
 * message. Tapping the safety text pushes a back-navigation bundle and then opens
 * DisclaimerActivity with a title and a URL.
 */
package com.elveza.android.fund.activity.fundtrade.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.BankCardHelper;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.ui.utils.Utils;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fundsync.activity.DisclaimerActivity;

import java.util.ArrayList;

/**
 * 功能描述:开户流程中，支持银行卡列表View<br>
 */
public class OpenAccountBankCardListView extends ScrollView implements View.OnClickListener {
    private static String hinttext = "<font color='#666666'>友情提示：</font>示例理财平台官网（fundportal.example）目前已支持银行有<font color='#dc0000'>工行、农行、建行、交行、中行、"
            + "邮储银行、招行、浦发、光大、平安、兴业、民生、中信、上海银行、广发银行</font>等。";
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private TextView tvHint;
    private TextView tvShowSafe;
    private OpenAccountBKAdapter adapter;
    private Context mContext;
    /**
     * Shared with the adapter. setAdapter replaces this reference instead of copying its contents.
     */
    private ArrayList<OpenAccountBankInfo> bankinfos = new ArrayList<OpenAccountBankInfo>();
    /**
     * Row height in dp that getHeight assumes for each bank row.
     */
    public static final int ITEM_HEIGHT = 60;
    public static final int HINT_HTIGHT = 70;
    /**
     * Defaults to 0. The adapter compares it with OPTYPE_OPENACCOUNT_SUPPORTEDBANKCARDS to choose
     * between plain rows and rows with selector backgrounds and an arrow.
     */
    private int optype;
    private LinearLayout llcontainer;

    public OpenAccountBankCardListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public OpenAccountBankCardListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpenAccountBankCardListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children directly, which is why
        // the findViewById calls below can find them.
        mLayoutInflater.inflate(R.layout.view_openaccountbankcard, this);
        llcontainer = (LinearLayout) findViewById(R.id.llcontainer);
        mListView = (ListView) findViewById(R.id.listview_openaccountbankcards);
        tvHint = (TextView) findViewById(R.id.tv_openaccount_bankcardhint);
        tvShowSafe = (TextView) findViewById(R.id.tvShowSafe);
        // This view is the click listener, and onClick acts only on this text's id.
        tvShowSafe.setOnClickListener(this);
        adapter = new OpenAccountBKAdapter();
        mListView.setAdapter(adapter);
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * The list is stored by reference, so a null list fails when getHeight is called. The hint is
     * inserted into HTML inside the red font tag, so any markup in it is rendered too.
     */
    public void setAdapter(ArrayList<OpenAccountBankInfo> bankinfos, String hint) {
        this.bankinfos = bankinfos;
        adapter.notifyDataSetChanged();
        // Example: 3 banks at density 2.0 give 3 × 120 = 360px, and setListViewHeight adds 20px
        // (10dp) for a total of 380px.
        setListViewHeight(adapter.getHeight());
        tvHint.setText(Html.fromHtml("<font color='#666666'>友情提示：</font>示例理财平台官网(fundportal.example)目前已支持银行有<font color='#dc0000'>" + hint
                + "</font>等。"));
    }

    private void setContainerHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llcontainer.getLayoutParams();
        params.height = height;
        llcontainer.setLayoutParams(params);
    }

    private void setListViewHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        // The extra 10dp is added on top of the summed row heights.
        params.height = height + Utils.dip2px(mContext, 10);
        mListView.setLayoutParams(params);
    }


    /**
     * Stores the hosting context's class name under "back2" in a bundle and pushes it onto
     * FundApp.GoBack. onClick calls this before starting the next activity.
     */
    private void setGoBack() {

        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", mContext.getClass().getName());

        FundApp.GoBack.push(gobackBundle);
    }

    public void setonItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    class OpenAccountBKAdapter extends BaseAdapter {

        public int getHeight() {
            // Estimated total height in pixels: the bank count times ITEM_HEIGHT converted from
            // dp. An empty list gives 0.
            return bankinfos.size() * dip2px(ITEM_HEIGHT);
        }

        private int dip2px(int dpValue) {
            final float scale = mContext.getResources().getDisplayMetrics().density;
            // Adding 0.5 before truncation rounds to the nearest pixel. For example, 60dp at
            // density 1.5 gives 90.5, which becomes 90.
            return (int) ((double) dpValue * scale + 0.5);
        }

        @Override
        public int getCount() {
            return bankinfos.size();
        }

        @Override
        public Object getItem(int position) {
            return bankinfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view without a Holder tag gets one created and attached, so every
            // returned row carries a Holder.
            Holder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_list_fund_openaccountbankcard, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                if (holder == null) {
                    holder = new Holder(convertView);
                    convertView.setTag(holder);
                }
            }

            OpenAccountBankInfo data = bankinfos.get(position);

            // The bank name comes from the code on every call, so recycled rows never keep the
            // previous bank's name.
            holder.tv_bankname.setText(BankList.getBankName(data.getBankCode()));
            if (data.isAvalable()) {
                holder.iv_bankicon.setImageResource(BankList.getBankLogoiconID(data.getBankCode()));
                // Every visual property is set on both branches because recycled rows keep
                // whatever the previous bank set, including tv_extrainfo visibility and the
                // arrow.
                if (Functions.isNull(data.getDescription()))
                    holder.tv_extrainfo.setVisibility(View.GONE);
                else {
                    holder.tv_extrainfo.setText(Html.fromHtml(data.getDescription()));
                    holder.tv_extrainfo.setVisibility(View.VISIBLE);
                }
                holder.tv_bankname.setTextColor(mContext.getResources().getColor(R.color.grey_333333));//默认黑色
                // The supported-banks listing uses non-selector backgrounds and hides the arrow.
                // Every other optype uses the selector drawables and shows the arrow.
                if (optype == BankCardHelper.OPTYPE_OPENACCOUNT_SUPPORTEDBANKCARDS) {
                    setItemBankgroundColor(position, convertView, R.drawable.bg_bankcardmanage_normal, R.drawable.fixed_home_item_up_bg, R.drawable.fixed_home_item_middle_bg,
                            R.drawable.fixed_home_item_down_bg);
                    holder.ivBankcardListArrow.setVisibility(View.INVISIBLE); //设置箭头不可见
                } else {
                    setItemBankgroundColor(position, convertView, R.drawable.bg_bankcardmanage, R.drawable.fixed_home_item_up_bg_selector, R.drawable.fixed_home_item_middle_bg_selector,
                            R.drawable.fixed_home_item_down_bg_selector);
                    holder.ivBankcardListArrow.setVisibility(View.VISIBLE); //设置箭头为可见
                }

            } else {
                // Unavailable banks get the grey logo, grey name text and the down message in red.
                // Extra info is always visible here, and the arrow is hidden.
                holder.iv_bankicon.setImageResource(BankList.getBankLogoiconGreyID(data.getBankCode()));
                holder.tv_bankname.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                holder.tv_extrainfo.setText(Html.fromHtml("<font color='#dc0000'>" + data.getDownMessage() + "</font>"));
                holder.tv_extrainfo.setVisibility(View.VISIBLE);
                holder.ivBankcardListArrow.setVisibility(View.INVISIBLE); //设置箭头不可见
                setItemBankgroundColor(position, convertView, R.drawable.bg_bankcardmanage_pressed, R.drawable.fixed_home_item_up_bg_pressed,
                        R.drawable.fixed_home_item_middle_bg_pressed, R.drawable.fixed_home_item_down_bg_pressed);
            }

            return convertView;
        }

        /**
         * Picks a background from the row's position within the whole list. One row gets bgSingle,
         * and two rows get up then down. Longer lists put up on the first row, down on the last
         * and middle on the rest; for example, 4 rows give up, middle, middle, down.
         */
        private void setItemBankgroundColor(int position, View convertView, int bgSingle, int bgUp, int bgMiddle, int bgDown) {
            if (getCount() == 1) {
                convertView.setBackgroundResource(bgSingle);
            } else if (getCount() == 2) {
                if (position == 0)
                    convertView.setBackgroundResource(bgUp);
                else if (position == 1)
                    convertView.setBackgroundResource(bgDown);

            } else {
                if (position == 0)
                    convertView.setBackgroundResource(bgUp);
                else if (position == getCount() - 1)
                    convertView.setBackgroundResource(bgDown);
                else
                    convertView.setBackgroundResource(bgMiddle);
            }
        }

        /**
         * Caches the four child views of a row so getView does not look them up again for recycled
         * rows.
         */
        private class Holder {
            TextView tv_bankname;
            TextView tv_extrainfo;
            ImageView iv_bankicon;
            ImageView ivBankcardListArrow;//银行列表每项后的箭头

            public Holder(View convertView) {
                tv_bankname = (TextView) convertView.findViewById(R.id.tv_item_bankcardname);
                tv_extrainfo = (TextView) convertView.findViewById(R.id.tv_item_bankcardextrainfo);
                iv_bankicon = (ImageView) convertView.findViewById(R.id.iv_bankicon);
                ivBankcardListArrow = (ImageView) convertView.findViewById(R.id.ivBankcardListArrow);
            }
        }
    }

    public int getOptype() {
        return optype;
    }

    /**
     * Does not refresh the rows; the new value applies only when getView next runs, so set it
     * before setAdapter.
     */
    public void setOptype(int optype) {
        this.optype = optype;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvShowSafe) {
            setGoBack();
            Intent intent = new Intent(mContext, DisclaimerActivity.class);
            intent.putExtra("title", getResources().getString(R.string.title_showsafe));
            // The current time is added as a query parameter, so each opening requests a distinct
            // URL.
            String urlstr = getResources().getString(R.string.url_showsafe) + "?v=" + System.currentTimeMillis();
            intent.putExtra("url", urlstr);
            intent.putExtra("style", 16);
            mContext.startActivity(intent);
        }
    }
}
