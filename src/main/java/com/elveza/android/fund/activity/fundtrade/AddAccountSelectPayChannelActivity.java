/*
 * Lists the pay channels of the bank card the user picked earlier, so the user can choose how the
 * card is verified, and forwards the choice to the next screen. onCreate reads the serialized
 * OpenAccountBankInfo extra and its channel list, then initView binds that list to ChannelAdapter,
 * which reads the same PsyChannelsInfosList field for every row. getIntentData must run before
 * initView, because initView reads the bank name from openAccountBankInfo. Tapping an available
 * channel stores it on openAccountBankInfo, pushes a go-back entry and starts
 * AddCardRelevanceBankCardActivity with the updated object.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.bean.fundtrade.PayChannelInfos;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;

import java.util.ArrayList;

public class AddAccountSelectPayChannelActivity extends BaseActivity implements GoBackable,
        AdapterView.OnItemClickListener {
    private TextView bankSelect;
    private ChannelAdapter adapter;
    private ListView channel_list;
    private OpenAccountBankInfo openAccountBankInfo;
    /**
     * Starts as an empty list so the adapter shows zero rows until getIntentData replaces it with
     * the bank info's channel list.
     */
    private ArrayList<PayChannelInfos> PsyChannelsInfosList = new ArrayList<PayChannelInfos>();
    private LayoutInflater mLayoutInflater;
    private GTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account_select_paychannel);
        // Cached here so ChannelAdapter.getView can inflate rows without looking the service up
        // again.
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getIntentData();
        initView();
    }

    @Override
    protected void setIntentData() {

    }

    @Override
    protected void initView() {
        mTitleBar = (GTitleBar) findViewById(R.id.titlebar_bankcard);
        TitleFactory.setTitlebar(this, mTitleBar, 10, "请选择验卡方式");
        bankSelect = (TextView) findViewById(R.id.bank_select);
        // Depends on getIntentData having already filled openAccountBankInfo from the intent.
        bankSelect.setText(openAccountBankInfo.getBankName());
        channel_list = (ListView) findViewById(R.id.channel_list);
        adapter = new ChannelAdapter(this);
        channel_list.setAdapter(adapter);
        channel_list.setOnItemClickListener(this);

    }

    @Override
    protected void getIntentData() {
        if (getIntent() != null) {
            openAccountBankInfo = (OpenAccountBankInfo) getIntent().getSerializableExtra(
                    "OpenAccountBankInfo");
            // The list is replaced only when the extra is present; otherwise the empty default
            // list stays in place.
            if (openAccountBankInfo != null)
                PsyChannelsInfosList = openAccountBankInfo.getPayChannelsInfosList();
        }
    }

    @Override
    public void setGoBack() {
        // Records this activity's class name under the key "back2" on the shared FundApp.GoBack
        // stack; goNextStep calls this before it starts the next screen.
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }

    /**
     *
     * 适配器
     *
     */

    class ChannelAdapter extends BaseAdapter {
        /**
         * Used only to read colour resources in setItemText.
         */
        private Context context;

        public ChannelAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return PsyChannelsInfosList.size();
        }

        @Override
        public Object getItem(int position) {
            return PsyChannelsInfosList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, which onItemClick relies on when it indexes the
            // list by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled: a fresh view gets a new Holder, and a reused view without a
            // Holder tag gets one attached, so findViewById runs once per view.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.item_list_fund_openaccountbankcard, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                if (holder == null) {
                    holder = new Holder(convertView);
                    convertView.setTag(holder);
                }
            }
            setItemText(position, holder);
            PayChannelInfos info = PsyChannelsInfosList.get(position);
            // The background depends on availability: unavailable channels use the pressed
            // drawables, which grey out the row.
            if (info.isAvalable()) {
                setItemBankgroundColor(position, convertView, R.drawable.bg_bankcardmanage,
                        R.drawable.fixed_home_item_up_bg_selector,
                        R.drawable.fixed_home_item_middle_bg_selector,
                        R.drawable.fixed_home_item_down_bg_selector);
            } else {
                // 不可用 变灰

                setItemBankgroundColor(position, convertView, R.drawable.bg_bankcardmanage_pressed,
                        R.drawable.fixed_home_item_up_bg_pressed,
                        R.drawable.fixed_home_item_middle_bg_pressed,
                        R.drawable.fixed_home_item_down_bg_pressed);
            }
            return convertView;
        }

        /**
         * Chooses a background by the row's place in the list. One row gets the standalone
         * drawable. Two rows get the top and bottom drawables, and the middle one is unused. With
         * three or more rows the first is top, the last is bottom and the rest are middle. With
         * four rows, position 0 is top, positions 1 and 2 are middle and position 3 is bottom.
         */
        private void setItemBankgroundColor(int position, View convertView, int bg_bankcardmanage,
                int fixed_home_item_up_bg, int fixed_home_item_middle_bg,
                int fixed_home_item_down_bg) {
            if (getCount() == 1) {
                convertView.setBackgroundResource(bg_bankcardmanage);
            } else if (getCount() == 2) {
                if (position == 0) {
                    convertView.setBackgroundResource(fixed_home_item_up_bg);
                } else if (position == 1) {
                    convertView.setBackgroundResource(fixed_home_item_down_bg);
                }

            } else if (position == 0) {
                convertView.setBackgroundResource(fixed_home_item_up_bg);
            } else if (position == getCount() - 1) {
                convertView.setBackgroundResource(fixed_home_item_down_bg);
            } else {
                convertView.setBackgroundResource(fixed_home_item_middle_bg);
            }
        }

        /**
         * Builds the row label from "方式", a Chinese numeral for the one-based position and the
         * channel name, so position 0 reads "方式一" followed by the name.
         */
        private void setItemText(int channelPosition, Holder holder) {
            PayChannelInfos tmpInfo = PsyChannelsInfosList.get(channelPosition);
            holder.tv_bankname.setText("方式" + IntegerToCharacter(channelPosition + 1) + "    "
                    + tmpInfo.getPayChannelName());

            // An unavailable row gets the lighter grey text and the red down message. An available
            // row gets the darker grey text and the channel description.
            if (!tmpInfo.isAvalable()) {
                holder.tv_bankname.setTextColor(context.getResources().getColor(
                        R.color.grey_999999));
                // An unavailable channel always shows the down message on the extra-info line,
                // whatever its description.
                holder.tv_extrainfo.setVisibility(View.VISIBLE);
                holder.tv_extrainfo.setText(Html.fromHtml("<font color='#dc0000'>"
                        + tmpInfo.getDownMessage() + "</font>"));
            } else {
                holder.tv_bankname.setTextColor(context.getResources().getColor(
                        R.color.grey_333333));
                // A description that is blank after trimming hides the extra-info line. The text
                // is still set, so a recycled view never keeps the previous row's message.
                if (tmpInfo.getDescription().trim().equals("")) {
                    holder.tv_extrainfo.setVisibility(View.GONE);
                } else {
                    holder.tv_extrainfo.setVisibility(View.VISIBLE);
                }
                holder.tv_extrainfo.setText(Html.fromHtml(tmpInfo.getDescription()));
            }
        }

        private class Holder {
            TextView tv_bankname;
            TextView tv_extrainfo;

            public Holder(View convertView) {
                tv_bankname = (TextView) convertView.findViewById(R.id.tv_item_bankcardname);
                tv_extrainfo = (TextView) convertView.findViewById(R.id.tv_item_bankcardextrainfo);
            }
        }

        /**
         * Converts the number digit by digit, starting with the lowest: c % 10 picks the character
         * and c / 10 drops that digit. 3 gives "三", and 0 gives an empty string because the loop
         * never runs.
         */
        private String IntegerToCharacter(int c) {
            int tmp;
            String returnCount = "";
            while (c != 0) {
                tmp = c % 10;
                c = c / 10;
                switch (tmp) {
                    case 0:
                        returnCount += "零";
                        break;
                    case 1:
                        returnCount += "一";
                        break;
                    case 2:
                        returnCount += "二";
                        break;
                    case 3:
                        returnCount += "三";
                        break;
                    case 4:
                        returnCount += "四";
                        break;
                    case 5:
                        returnCount += "五";
                        break;
                    case 6:
                        returnCount += "六";
                        break;
                    case 7:
                        returnCount += "七";
                        break;
                    case 8:
                        returnCount += "八";
                        break;
                    case 9:
                        returnCount += "九";
                        break;
                    default:
                        break;
                }
            }
            return returnCount;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id equals the position, because getItemId returns the position. Taps on unavailable
        // channels do nothing.
        if (PsyChannelsInfosList.get((int) id).isAvalable()) {

            openAccountBankInfo.setSelectedPayChannel(PsyChannelsInfosList.get((int) id));
            goNextStep();
        }
    }

    private void goNextStep() {
        // The go-back entry is pushed before the next activity starts, and the same
        // OpenAccountBankInfo object, now holding the selected channel, travels under the same
        // extra key with "fromBank" set to true.
        setGoBack();
        Intent intent = new Intent();
        intent.setClass(this, AddCardRelevanceBankCardActivity.class);
        intent.putExtra("OpenAccountBankInfo", openAccountBankInfo);
        intent.putExtra("fromBank", true);
        startActivity(intent);
    }


}
