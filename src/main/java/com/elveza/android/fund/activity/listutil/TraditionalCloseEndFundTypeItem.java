/*
 * Builds the right-hand columns of the traditional closed-end fund list and fills that list from a
 * server JSON reply. There are four sortable header columns. Each row shows unit net value, its
 * date, daily change, market price and price discount rate. getFund parses the reply into
 * FundNetWorth rows and paging counts, and getRightView later reads those rows through the adapter
 * by position. The rows have no button and no click handling.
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

/***
 * 传统封闭式列表类型
 * 
 */
public class TraditionalCloseEndFundTypeItem extends BaseTypeItem {
	/**
	 * The three arrays below are parallel, one entry per column in the same order. Each holds four
	 * ids, matching the four-column header layout.
	 */
	@Override
	public int getRightHeader() {
		return R.layout.right_sortheader_type4items;
	}

	@Override
	public int[] getHeaderLayoutIDs() {
		return new int[] { R.id.headerlayout1, R.id.headerlayout2, R.id.headerlayout3, R.id.headerlayout4 };
	}

	@Override
	public int[] getHeadViewIDs() {
		return new int[] { R.id.headview1, R.id.headview2, R.id.headview3, R.id.headview4 };
	}

	@Override
	public int[] getSortArrowIDs() {
		return new int[] { R.id.sortarrow1, R.id.sortarrow2, R.id.sortarrow3, R.id.sortarrow4 };
	}

	@Override
	public View getRightView(List list, int position, View convertView, ViewGroup parent, Context mContext, LayoutInflater mInflater, FundAdapter adapter) {
		return getRightViewNetWorth(list, position, convertView, parent, mContext, mInflater, adapter);
	}

	public View getRightViewNetWorth(List list, int position, View convertView, ViewGroup parent, Context mContext, LayoutInflater mInflater, FundAdapter adapter) {
		final int res;
		// Even and odd rows alternate between two backgrounds.
		if (position % 2 == 0) {
			res = R.drawable.row_first_right;
		} else {
			res = R.drawable.row_second_right;
		}
		// The same layout is used for every list kind here, so a recycled view can be bound as is.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_rightpart_type_traditionalcloseend, parent, false);
		}
		convertView.setBackgroundResource(res);
		// The cast assumes getFund has filled the list with FundNetWorth rows.
		FundNetWorth info = (FundNetWorth) adapter.getItem(list, position);

		TextView colView = (TextView) convertView.findViewById(R.id.col1);
		colView.setText(info.getmUnitNetValue());
		colView.setTextColor(mContext.getResources().getColor(android.R.color.black));

		TextView colView1 = (TextView) convertView.findViewById(R.id.to_date);
		colView1.setText(info.getToday());

		TextView colView2 = (TextView) convertView.findViewById(R.id.col2);
		colView2.setText(FundApp.getPercentFormat(info.getmLimitUp()));
		// The change text is formatted as a percentage, and its colour resource comes from the
		// row.
		colView2.setTextColor(mContext.getResources().getColor(info.getColor(info.getmLimitUp())));

		// The view ids skip col3: market price goes into col4 and the discount rate into col5.
		TextView colView3 = (TextView) convertView.findViewById(R.id.col4);
		colView3.setTextColor(Color.BLACK);
		colView3.setText(info.getMarketPrice());

		TextView colView4 = (TextView) convertView.findViewById(R.id.col5);
		colView4.setTextColor(Color.BLACK);
		// The discount rate is shown as a percentage. The market price above is shown as parsed,
		// with its commas removed.
		colView4.setText(FundApp.getPercentFormat(info.getPriceDiscountRate()));
		return convertView;
	}

	/**
	 * The divisor depends on the list kind and screen width. For example, in the self-selected
	 * list, 4 columns at 90 px below 720 wide gives 360 / 3.4 = 105 px after truncation.
	 */
	@Override
	public int getRightActualWidth(int mItemWidth) {
		int temp = mItemWidth;
		if (activityType == FundListType.TYPE_SELFFUND) {
			if (FundApp.WIDTH < 720) {
				temp = (int) (getSortText().length * mItemWidth / 3.4);
			} else {
				temp = (int) (getSortText().length * mItemWidth / 3.5);
			}
		} else {
			// Other lists scale by WIDTH_RIGHT_LIST, whatever the screen width.
			temp = (int) (getSortText().length * mItemWidth / WIDTH_RIGHT_LIST);
		}
		return temp;
	}

	/**
	 * A null resp or null content leaves the list untouched.
	 */
	@Override
	public void getFund(ResponseInterface resp, FundNetWorthList List) throws Exception {
		if (resp != null) {
			SpecialResponse response = (SpecialResponse) resp;
			short msg_id = response.msg_id;
			String Content = response.content;
			JSONObject obj;
			try {
				if (Content != null) {
					obj = new JSONObject(HtmlToStr.JSONTokener(Content));
					JSONArray jsonArrays = obj.getJSONArray("datas");
					// "record", "start" and "curcount" set the total, offset and page size for
					// paging. A missing key or non-numeric value throws.
					int totalcount = Integer.parseInt(obj.getString("record"));
					int start = Integer.parseInt(obj.getString("start"));
					int count = Integer.parseInt(obj.getString("curcount"));
					List.setRequestPosition(start);
					List.setRequestCount(count);
					List.setTotalCount(totalcount);
					JSONArray arrayShowDay = obj.getJSONArray("showday");
					ArrayList<String> listShowDay = new ArrayList<String>();
					for (int i = 0; i < arrayShowDay.length(); i++) {
						listShowDay.add(arrayShowDay.getString(i));
					}
					List.setmShowDay(listShowDay);
					// Each "datas" entry is a positional array of 15 strings, read by fixed index.
					for (int i = 0; i < jsonArrays.length(); i++) {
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

						ft.setmAmoutOfUpAndDown(jsonArrays.getJSONArray(i).getString(9).replace(",", ""));
						ft.setmLimitUp(jsonArrays.getJSONArray(i).getString(10).replace(",", ""));
						// In this format, indexes 11 and 12 hold market price and discount rate
						// rather than apply and buy-back statuses. Their commas are stripped like
						// the other numeric columns.
						ft.setMarketPrice(jsonArrays.getJSONArray(i).getString(11).replace(",", ""));
						ft.setPriceDiscountRate(jsonArrays.getJSONArray(i).getString(12).replace(",", ""));
						ft.setmType(jsonArrays.getJSONArray(i).getString(13));
						ft.setmBuyStatus(jsonArrays.getJSONArray(i).getString(14));
						List.AddItem(ft);
					}
				}
			} catch (Exception e) {
				// The trace is printed and the exception rethrown to the caller. Rows added before
				// the failure stay in the list.
				e.printStackTrace();
				throw e;
			}
		}
	}
}
