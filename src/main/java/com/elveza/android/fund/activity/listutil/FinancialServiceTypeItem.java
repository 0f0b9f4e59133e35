/*
 * Supplies the sort-header layout, the parallel header/sort-arrow ID arrays, the right-hand row
 * view and the response parser for a fund net-worth list with a buy button on each row. getFund
 * turns a JSON response into FundNetWorth items appended to a FundNetWorthList, and getRightView
 * later reads those items back through the adapter to fill four columns. The buy button's click
 * handler casts the row's Context to one of two activities chosen by activityType, so the list
 * must be hosted by the matching activity. The three ID arrays each hold four entries in the same
 * column order.
 */
package com.elveza.android.fund.activity.listutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundNetWorthActivity;
import com.elveza.android.fund.activity.FundSelfSelectedActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.adapter.FundAdapter;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundNetWorth;
import com.elveza.android.fund.bean.listbean.FundNetWorthList;
import com.elveza.android.fund.network.utils.HtmlToStr;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基金理财服务
 *
 */
public class FinancialServiceTypeItem extends BaseTypeItem {
    @Override
    public int getRightHeader() {
        // Only a non-self-selected list on a screen narrower than 720 gets the small variant. For
        // example, WIDTH 480 outside TYPE_SELFFUND picks the 3small layout, while TYPE_SELFFUND
        // always uses the regular one.
        return activityType == FundListType.TYPE_SELFFUND ? R.layout.right_sortheader_type4items
                : (FundApp.WIDTH < 720 ? R.layout.right_sortheader_type4items_3small : R.layout.right_sortheader_type4items);
    }

    @Override
    public int[] getHeaderLayoutIDs() {
        return new int[]{R.id.headerlayout1, R.id.headerlayout2, R.id.headerlayout3, R.id.headerlayout4};
    }

    @Override
    public int[] getHeadViewIDs() {
        return new int[]{R.id.headview1, R.id.headview2, R.id.headview3, R.id.headview4};
    }

    @Override
    public int[] getSortArrowIDs() {
        return new int[]{R.id.sortarrow1, R.id.sortarrow2, R.id.sortarrow3, R.id.sortarrow4};
    }

    @Override
    public View getRightView(final List list, final int position, View convertView, ViewGroup parent, final Context mContext, LayoutInflater mInflater, FundAdapter FundListadapter) {
        return getRightViewNetWorth(list, position, convertView, parent, mContext, mInflater, FundListadapter);
    }

    /**
     * Builds the right part of a list row, including the buy button
     */
    public View getRightViewNetWorth(final List list, final int position, View convertView, ViewGroup parent, final Context mContext, LayoutInflater mInflater, FundAdapter FundAdapter) {
        final int res;
        // Rows alternate backgrounds by parity: position 0 uses row_first_right and position 1
        // uses row_second_right.
        if (position % 2 == 0) res = R.drawable.row_first_right;
        else res = R.drawable.row_second_right;

        // A recycled row is reused as-is, so every value shown below must be written on each call.
        // The background is reapplied right after, for this reason.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_rightpart_type_financialservice, parent, false);
        }
        convertView.setBackgroundResource(res);

        // The cast assumes the list holds FundNetWorth items, as getFund produces.
        final FundNetWorth info = (FundNetWorth) FundAdapter.getItem(list, position);

        TextView col1 = (TextView) convertView.findViewById(R.id.col1);
        col1.setText(info.getmUnitNetValue());
        col1.setTextColor(mContext.getResources().getColor(android.R.color.black));

        TextView to_date = (TextView) convertView.findViewById(R.id.to_date);
        to_date.setText(info.getToday());

        TextView col2 = (TextView) convertView.findViewById(R.id.col2);
        col2.setText(FundApp.getPercentFormat(info.getmTotalNetValue()));
        // The colour comes from the same total-net-value string that is displayed.
        col2.setTextColor(mContext.getResources().getColor(info.getColor(info.getmTotalNetValue())));
        if (FundApp.WIDTH < 720) {
            // indexOf(".") > 1 means at least two characters precede the decimal point. For
            // example, "12.34" gives 2 and shrinks the text, "1.23" gives 1 and so does "-" placed
            // before a single digit would not, and a value with no dot gives -1 and keeps the
            // layout size.
            if (info.getmTotalNetValue().indexOf(".") > 1) {
                col2.setTextSize(14f);
            }
        } else {
            if (info.getmTotalNetValue().indexOf(".") > 1) {
                col2.setTextSize(15f);
            }
        }

        TextView col3 = (TextView) convertView.findViewById(R.id.col3);
        col3.setText(info.getDataNextDayOpen());
        col3.setTextColor(mContext.getResources().getColor(android.R.color.black));

        TextView col4 = (TextView) convertView.findViewById(R.id.col4);
        col4.setTextColor(Color.WHITE);

        // The row is purchasable only when Functions.isBuy accepts the buy status. Otherwise the
        // button is disabled and restyled with the greyed colour and background.
        boolean isApplyable = Functions.isBuy(info.getmBuyStatus());
        col4.setText("购 买");

        col4.setEnabled(isApplyable);

        if (isApplyable) {
            col4.setBackgroundResource(R.drawable.rowbtn_apply);
        } else {
            col4.setTextColor(mContext.getResources().getColor(R.color.fund_list_buy_disable));
            col4.setBackgroundResource(R.drawable.curve_reg_bg);
        }

        // The listener is attached whether or not the button is enabled; a disabled view does not
        // deliver the click.
        col4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity;
                // setGoBack is called on the hosting activity before leaving it; the cast fails if
                // the Context is not the activity matching activityType.
                if (activityType == FundListType.TYPE_SELFFUND) {
                    activity = (FundSelfSelectedActivity) mContext;
                    ((FundSelfSelectedActivity) mContext).setGoBack();
                } else {
                    activity = (FundNetWorthActivity) mContext;
                    ((FundNetWorthActivity) mContext).setGoBack();
                }

                // Only code, name, type and the added flag are copied from the row into the Fund
                // handed to the purchase screen.
                Fund fund = new Fund();
                fund.setmFundCode(info.getmFundCode());
                fund.setmFundName(info.getmFundName());
                fund.setmFundType(info.getmType());
                fund.setmIsAdd(info.isAdded);

                TradeLauncher.startActivity(activity, FundPurchaseActivity.class, fund);

            }

        });

        return convertView;
    }

    @Override
    public int getRightActualWidth(int dipWidth) {
        // Width is dipWidth times the sort-text count divided by a divisor. The divisor is 2.8 or
        // 3.0 for the self-selected list, depending on screen width; otherwise it is 2.4 below
        // 720, 2.5 from 720 to 799, else WIDTH_RIGHT_LIST. For example, with dipWidth 100, four
        // sort texts and a narrow self-selected list, 100*4/2.8 = 142.86, which truncates to 142.
        return activityType == FundListType.TYPE_SELFFUND ? (FundApp.WIDTH < 720 ? (int) ((double) dipWidth * (double) getSortText().length / 2.8)

                : (int) ((double) dipWidth * (double) getSortText().length / 3.0))
                : (FundApp.WIDTH < 720 ? (int) ((double) dipWidth * (double) getSortText().length / 2.4)
                : (FundApp.WIDTH >= 720 && FundApp.WIDTH < 800 ? (int) ((double) dipWidth * (double) getSortText().length / 2.5)
                : (int) ((double) dipWidth * (double) getSortText().length / WIDTH_RIGHT_LIST)));
    }

    @Override
    public void getFund(ResponseInterface request, FundNetWorthList List) throws Exception {
        // A null request or null content returns without touching the list.
        if (request != null) {
            SpecialResponse response = (SpecialResponse) request;

            short msg_id = response.msg_id;// 要处理的类型
            String Content = response.content;// 返回的内容字符串
            try {
                if (Content != null) {
                    JSONObject obj = new JSONObject(HtmlToStr.JSONTokener(Content));
                    JSONArray jsonArrays = obj.getJSONArray("datas");
                    // The paging fields arrive as strings. A non-numeric value throws
                    // NumberFormatException, which reaches the catch below and is rethrown.
                    int totalcount = Integer.parseInt(obj.getString("record"));
                    int start = Integer.parseInt(obj.getString("start"));
                    int count = Integer.parseInt(obj.getString("curcount"));

                    // Paging metadata is stored before any rows are appended.
                    List.setRequestPosition(start);
                    List.setRequestCount(count);
                    List.setTotalCount(totalcount);

                    // 解析showday
                    JSONArray arrayShowDay = obj.getJSONArray("showday");
                    ArrayList<String> listShowDay = new ArrayList<String>();
                    for (int i = 0; i < arrayShowDay.length(); i++) {
                        listShowDay.add(arrayShowDay.getString(i));
                    }
                    List.setmShowDay(listShowDay);
                    // 遍历基金
                    for (int i = 0; i < jsonArrays.length(); i++) {

                        // Each entry in datas is a positional array read at indexes 0 to 13.
                        // Commas are stripped from the four net values, so "1,234.56" becomes
                        // "1234.56". A short row throws JSONException.
                        FundNetWorth ft = new FundNetWorth();
                        ft.setmFundCode(jsonArrays.getJSONArray(i).getString(0));
                        ft.setmFundName(jsonArrays.getJSONArray(i).getString(1));
                        ft.setmPingying(jsonArrays.getJSONArray(i).getString(2));
                        ft.setmUnitNetValue(jsonArrays.getJSONArray(i).getString(3).replace(",", ""));
                        ft.setmTotalNetValue(jsonArrays.getJSONArray(i).getString(4).replace(",", ""));
                        ft.setToday(jsonArrays.getJSONArray(i).getString(5));
                        ft.setmYesterdayUnitNetValue(jsonArrays.getJSONArray(i).getString(6).replace(",", ""));
                        ft.setmYesterdayTotalNetValue(jsonArrays.getJSONArray(i).getString(7).replace(",", ""));
                        ft.setYesDay(jsonArrays.getJSONArray(i).getString(8));
                        ft.setDataNextDayOpen(jsonArrays.getJSONArray(i).getString(9));
                        ft.setmApplyStatus(jsonArrays.getJSONArray(i).getString(10));
                        ft.setmBuyBackStatus(jsonArrays.getJSONArray(i).getString(11));
                        ft.setmType(jsonArrays.getJSONArray(i).getString(12));
                        ft.setmBuyStatus(jsonArrays.getJSONArray(i).getString(13));

                        List.AddItem(ft);
                    }
                }

            } catch (Exception e) {
                // The stack trace is printed, then the exception is passed on to the caller. Rows
                // appended before the failing entry are not removed here.
                e.printStackTrace();
                throw e;
            }

        }
    }
}
