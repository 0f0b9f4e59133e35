/*
 * Builds the right-hand columns of the open-ended fund list and fills that list from a server JSON
 * reply. getFund parses the reply into FundNetWorth rows and paging counts on a FundNetWorthList.
 * getRightView then reads one row through the adapter by position and shows its unit net value,
 * date, daily change and a buy button. The button uses activityType to decide which activity
 * mContext is, then opens the purchase screen with a Fund copied from the row.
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
 * 开放式列表类型类
 * 
 */
public class OpenFundTypeItem extends BaseTypeItem {
	/**
	 * The three arrays below are parallel: entry i of each names the layout, header text and sort
	 * arrow of the same column, so their order must match.
	 */
	@Override
	public int getRightHeader() {
		return R.layout.right_sortheader_type3items;
	}

	@Override
	public int[] getHeaderLayoutIDs() {
		return new int[] { R.id.headerlayout1, R.id.headerlayout2, R.id.headerlayout3 };
	}

	@Override
	public int[] getHeadViewIDs() {
		return new int[] { R.id.headview1, R.id.headview2, R.id.headview3 };
	}

	@Override
	public int[] getSortArrowIDs() {
		return new int[] { R.id.sortarrow1, R.id.sortarrow2, R.id.sortarrow3 };
	}

	@Override
	public View getRightView(List list, final int position, View convertView, ViewGroup parent, final Context mContext, LayoutInflater mInflater, FundAdapter adapter) {
		return getRightViewNetWorth(list, position, convertView, parent, mContext, mInflater, adapter);
	}

	/**
	 * 用于获取净值和估值里的右侧
	 */
	public View getRightViewNetWorth(List list, final int position, View convertView, ViewGroup parent, final Context mContext, LayoutInflater mInflater, FundAdapter adapter) {
		// Even and odd rows get different backgrounds, so the list reads as stripes.
		final int res;
		if (position % 2 == 0) {
			res = R.drawable.row_first_right;
		} else {
			res = R.drawable.row_second_right;
		}
		// A recycled convertView keeps the layout it was first inflated with, so the
		// self-selected, 1080-wide variant is chosen only on first inflation.
		if (convertView == null) {
			if (activityType == FundListType.TYPE_SELFFUND && FundApp.WIDTH == 1080) {
				convertView = mInflater.inflate(R.layout.item_list_rightpart_type_openfundsf, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.item_list_rightpart_type_openfund, parent, false);
			}
		}
		convertView.setBackgroundResource(res);//偶数行和奇数行不同的背景
		// The cast assumes getFund has filled the list with FundNetWorth rows.
		final FundNetWorth info = (FundNetWorth) adapter.getItem(list, position);

		TextView colView = (TextView) convertView.findViewById(R.id.col1);
		colView.setText(info.getmUnitNetValue());
		// The position of the decimal point stands for the number of integer digits. Below 720
		// wide, "12.345" (point at index 2) gets 14 and "1.2345" (index 1) gets 15. From 720 to
		// 1079 wide, "123.45" gets 16 and "12.34" gets 17. A value with no point gives -1 and
		// takes the smaller-number size. At 1080 or wider no branch matches, and the text size is
		// not changed.
		if (info.getmUnitNetValue().indexOf(".") > 1 && FundApp.WIDTH < 720) {
			colView.setTextSize(14);
		} else if (FundApp.WIDTH >= 720 && FundApp.WIDTH < 1080 && info.getmUnitNetValue().indexOf(".") > 2) {
			colView.setTextSize(16);
		} else if (info.getmUnitNetValue().indexOf(".") <= 1 && FundApp.WIDTH < 720) {
			colView.setTextSize(15);
		} else if (FundApp.WIDTH >= 720 && FundApp.WIDTH < 1080 && info.getmUnitNetValue().indexOf(".") <= 2) {
			colView.setTextSize(17);
		}
		colView.setTextColor(mContext.getResources().getColor(android.R.color.black));

		TextView colView1 = (TextView) convertView.findViewById(R.id.to_date);
		colView1.setText(info.getToday());

		TextView colView2 = (TextView) convertView.findViewById(R.id.col2);
		colView2.setText(FundApp.getPercentFormat(info.getmLimitUp()));
		// The colour resource comes from the row, based on the sign of the change value.
		colView2.setTextColor(mContext.getResources().getColor(info.getColor(info.getmLimitUp())));

		TextView colView4 = (TextView) convertView.findViewById(R.id.col4);
		colView4.setTextColor(Color.WHITE);
		final String status = info.getmBuyStatus();
		// The button always reads the same label. Only its enabled state, text colour and
		// background follow the row's buy status.
		final boolean isApplyable = Functions.isBuy(status);
		String strApply = "购 买";
		colView4.setText(strApply);
		colView4.setEnabled(isApplyable);
		if (isApplyable) {
			colView4.setBackgroundResource(R.drawable.rowbtn_apply);
		} else {
			colView4.setTextColor(mContext.getResources().getColor(R.color.fund_list_buy_disable));
			colView4.setBackgroundResource(R.drawable.curve_reg_bg);
		}
		// The listener is attached on every bind, so a recycled view always acts on the row it
		// currently shows.
		colView4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity;
				// mContext must be the activity that matches activityType, or the cast throws
				// ClassCastException. setGoBack is called on it before the purchase screen starts.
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

	/**
	 * The self-selected list keeps the full item width. Other lists scale it by the number of sort
	 * columns, e.g. 3 columns at 100 px below 720 wide gives 300 / 2.6 = 115 px.
	 */
	@Override
	public int getRightActualWidth(int mItemWidth) {
		int temp = mItemWidth;
		if (activityType != FundListType.TYPE_SELFFUND) {
			if (FundApp.WIDTH < 720) {
				temp = (int) (getSortText().length * mItemWidth / 2.6);
			} else {
				temp = (int) (getSortText().length * mItemWidth / WIDTH_RIGHT_LIST);
			}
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
					// "record", "start" and "curcount" set the total, the offset and the page size
					// used for paging. A missing key throws JSONException, and a non-numeric value
					// throws NumberFormatException.
					obj = new JSONObject(HtmlToStr.JSONTokener(Content));
					JSONArray jsonArrays = obj.getJSONArray("datas");
					int totalcount = Integer.parseInt(obj.getString("record"));
					int start = Integer.parseInt(obj.getString("start"));
					int count = Integer.parseInt(obj.getString("curcount"));
					List.setRequestPosition(start);
					List.setRequestCount(count);
					List.setTotalCount(totalcount);
					// The "showday" strings are stored on the list as they arrive.
					JSONArray arrayShowDay = obj.getJSONArray("showday");
					ArrayList<String> listShowDay = new ArrayList<String>();
					for (int i = 0; i < arrayShowDay.length(); i++) {
						listShowDay.add(arrayShowDay.getString(i));
					}
					List.setmShowDay(listShowDay);
					// Each entry of "datas" is a positional array of 15 strings. Indexes 0 to 14
					// must match the server's column order.
					for (int i = 0; i < jsonArrays.length(); i++) {
						FundNetWorth ft = new FundNetWorth();
						ft.setmFundCode(jsonArrays.getJSONArray(i).getString(0));
						ft.setmFundName(jsonArrays.getJSONArray(i).getString(1));
						ft.setmPingying(jsonArrays.getJSONArray(i).getString(2));
						// Thousands separators are removed from the numeric columns, so "1,234.5"
						// becomes "1234.5".
						ft.setmUnitNetValue(jsonArrays.getJSONArray(i).getString(3).replace(",", ""));
						ft.setmTotalNetValue(jsonArrays.getJSONArray(i).getString(4).replace(",", ""));
						ft.setToday(jsonArrays.getJSONArray(i).getString(5));

						ft.setmYesterdayUnitNetValue(jsonArrays.getJSONArray(i).getString(6).replace(",", ""));
						ft.setmYesterdayTotalNetValue(jsonArrays.getJSONArray(i).getString(7).replace(",", ""));
						ft.setYesDay(jsonArrays.getJSONArray(i).getString(8));

						ft.setmAmoutOfUpAndDown(jsonArrays.getJSONArray(i).getString(9).replace(",", ""));
						ft.setmLimitUp(jsonArrays.getJSONArray(i).getString(10).replace(",", ""));

						// Here indexes 11 and 12 are the apply and buy-back statuses. Index 14,
						// the buy status, drives the buy button.
						ft.setmApplyStatus(jsonArrays.getJSONArray(i).getString(11));
						ft.setmBuyBackStatus(jsonArrays.getJSONArray(i).getString(12));
						ft.setmType(jsonArrays.getJSONArray(i).getString(13));
						ft.setmBuyStatus(jsonArrays.getJSONArray(i).getString(14));
						List.AddItem(ft);
					}
				}
			} catch (Exception e) {
				// The trace is printed, then the same exception is rethrown, so the caller still
				// sees the failure. Rows already added before the failure remain in the list.
				e.printStackTrace();
				throw e;
			}
		}
	}
}
