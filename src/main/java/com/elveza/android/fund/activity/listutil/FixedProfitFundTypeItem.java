/*
 * Supplies the five-column sort header IDs, the right-hand row view and the response parser for a
 * fixed-profit fund list. getFund reads eighteen positional fields per row into FundNetWorth
 * items. These include the change amount, growth rate, closed period, agreed annual rate and next
 * open day. getRightView reads the items back through the adapter and shows unit value with its
 * date, growth rate, closed period, agreed rate and next open day, with no buy button. The three
 * ID arrays each hold five entries in the same column order.
 */
package com.elveza.android.fund.activity.listutil;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.adapter.FundAdapter;
import com.elveza.android.fund.bean.FundNetWorth;
import com.elveza.android.fund.bean.listbean.FundNetWorthList;
import com.elveza.android.fund.network.utils.HtmlToStr;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 理财服务 -定存型基金
 *
 */
public class FixedProfitFundTypeItem extends BaseTypeItem {

    @Override
    public int getRightHeader() {

        // The same layout is returned regardless of screen width or activityType.
        return R.layout.right_sortheader_type5items_5small;

    }

    @Override
    public int[] getHeaderLayoutIDs() {
        return new int[]{R.id.headerlayout1, R.id.headerlayout2, R.id.headerlayout3, R.id.headerlayout4, R.id.headerlayout5};
    }

    @Override
    public int[] getHeadViewIDs() {
        return new int[]{R.id.headview1, R.id.headview2, R.id.headview3, R.id.headview4, R.id.headview5};
    }

    @Override
    public int[] getSortArrowIDs() {
        return new int[]{R.id.sortarrow1, R.id.sortarrow2, R.id.sortarrow3, R.id.sortarrow4, R.id.sortarrow5};
    }

    @Override
    public View getRightView(List list, int position, View convertView, ViewGroup parent, Context mContext, LayoutInflater mInflater, FundAdapter adapter) {
        return getRightViewNetWorth(list, position, convertView, parent, mContext, mInflater, adapter);
    }

    /**
     * 获取列表项右侧部分的View
     */
    public View getRightViewNetWorth(final List list, final int position, View convertView, ViewGroup parent, final Context mContext, LayoutInflater mInflater, FundAdapter adapter) {
        final int res;
        // Even positions use row_first_right and odd positions use row_second_right.
        if (position % 2 == 0) res = R.drawable.row_first_right;
        else res = R.drawable.row_second_right;

        // A recycled row keeps its old texts until each column is overwritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_rightpart_type_fixedprofit, parent, false);
        }
        convertView.setBackgroundResource(res);

        // The cast assumes FundNetWorth items, as getFund builds them.
        final FundNetWorth info = (FundNetWorth) adapter.getItem(list, position);

        TextView col1 = (TextView) convertView.findViewById(R.id.col1);
        col1.setText(info.getmUnitNetValue());
        col1.setTextColor(mContext.getResources().getColor(android.R.color.black));

        TextView to_date = (TextView) convertView.findViewById(R.id.to_date);
        to_date.setText(info.getToday());

        TextView col2 = (TextView) convertView.findViewById(R.id.col2);
        // This column shows the growth-rate field, parsed from index 10, as a percentage. Its
        // colour comes from info.getColor applied to that same value.
        col2.setText(FundApp.getPercentFormat(info.getmLimitUp()));
        col2.setTextColor(mContext.getResources().getColor(info.getColor(info.getmLimitUp())));

        TextView col4 = (TextView) convertView.findViewById(R.id.col4);
        col4.setTextColor(Color.BLACK);
        col4.setText(info.getClosedPeriod());

        TextView col5 = (TextView) convertView.findViewById(R.id.col5);
        col5.setTextColor(Color.BLACK);
        // The agreed annual rate is passed through FundApp.getPercentFormat like the growth rate.
        col5.setText(FundApp.getPercentFormat(info.getAgreedYearEarningRate()));

        TextView col6 = (TextView) convertView.findViewById(R.id.col6);
        col6.setTextColor(Color.BLACK);
        col6.setText(info.getDataNextDayOpen());

        return convertView;
    }

    @Override
    public int getRightActualWidth(int dipWidth) {

        // Width is dipWidth times the sort-text count divided by a divisor. The divisor is 3.5 for
        // the self-selected list at any width; otherwise it is 2.5 below 720, else
        // WIDTH_RIGHT_LIST. For example, with dipWidth 100, five sort texts and a narrow non-self
        // list, 100*5/2.5 = 200.
        return activityType == FundListType.TYPE_SELFFUND ? (int) ((double) dipWidth * (double) getSortText().length / 3.5)
                : (FundApp.WIDTH < 720 ? (int) ((double) dipWidth * (double) getSortText().length / 2.5)
                : (int) ((double) dipWidth * (double) getSortText().length / WIDTH_RIGHT_LIST));
    }


    @Override
    public void getFund(ResponseInterface request, FundNetWorthList List) throws Exception {
        // A null request or null content leaves the list unchanged.
        if (request != null) {
            SpecialResponse response = (SpecialResponse) request;

            short msg_id = response.msg_id;// 要处理的类型
            String Content = response.content;// 返回的内容字符串
            try {
                if (Content != null) {
                    JSONObject obj = new JSONObject(HtmlToStr.JSONTokener(Content));
                    JSONArray jsonArrays = obj.getJSONArray("datas");
                    // The paging counts arrive as strings. A non-numeric value throws
                    // NumberFormatException, which is caught and rethrown below.
                    int totalcount = Integer.parseInt(obj.getString("record"));
                    int start = Integer.parseInt(obj.getString("start"));
                    int count = Integer.parseInt(obj.getString("curcount"));

                    // Paging metadata is set before any rows are appended.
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

                        // Each datas entry is a positional array read at indexes 0 to 17. Commas
                        // are removed from the net values, the change amount and the growth rate,
                        // so "1,020.5" is stored as "1020.5". A shorter array throws
                        // JSONException.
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

                        ft.setmAmoutOfUpAndDown(jsonArrays.getJSONArray(i).getString(9).replace(",", ""));// 涨跌
                        ft.setmLimitUp(jsonArrays.getJSONArray(i).getString(10).replace(",", ""));// 增长率

                        ft.setClosedPeriod(jsonArrays.getJSONArray(i).getString(11));// 封闭期
                        ft.setArrgedYearEarningRate(jsonArrays.getJSONArray(i).getString(12));// 协议年化收益
                        ft.setDataNextDayOpen(jsonArrays.getJSONArray(i).getString(13));// 下个开放日
                        ft.setmApplyStatus(jsonArrays.getJSONArray(i).getString(14));
                        ft.setmBuyBackStatus(jsonArrays.getJSONArray(i).getString(15));
                        ft.setmType(jsonArrays.getJSONArray(i).getString(16));
                        // The buy status is stored even though this row view shows no buy button.
                        ft.setmBuyStatus(jsonArrays.getJSONArray(i).getString(17));

                        List.AddItem(ft);
                    }
                }

            } catch (Exception e) {
                // The error is printed and rethrown to the caller. Items appended before the
                // failing row are not removed here.
                e.printStackTrace();
                throw e;
            }

        }
    }
}
