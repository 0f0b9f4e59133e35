/*
 * Binds the right-hand part of a five-column fund row: the unit net value with its date, the
 * change rate, a market price, a premium or discount rate and a buy button. The header-layout,
 * head-view and sort-arrow id arrays line up by index, with five entries each. getFund parses one
 * page of the server's JSON into FundNetWorth objects by fixed array positions, and getRightView
 * later binds each of them into a recycled row view. The width of the right part comes from the
 * number of sort texts and the screen width.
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

public class ClassDistinguishedFundTypeItem extends BaseTypeItem {
	public int getRightHeader() {
		return R.layout.right_sortheader_type5items;
	}

	@Override
	public int[] getHeaderLayoutIDs() {
		// Entry i here, in getHeadViewIDs and in getSortArrowIDs all belong to the same header
		// column.
		return new int[]{R.id.headerlayout1,R.id.headerlayout2,R.id.headerlayout3,R.id.headerlayout4,R.id.headerlayout5};
	}

	@Override
	public int[] getHeadViewIDs() {
		return new int[]{R.id.headview1,R.id.headview2,R.id.headview3,R.id.headview4,R.id.headview5};
	}

	@Override
	public int[] getSortArrowIDs() {
		return new int[]{R.id.sortarrow1,R.id.sortarrow2,R.id.sortarrow3,R.id.sortarrow4,R.id.sortarrow5};
	}

	public View getRightView(List list, int position, View convertView,
			ViewGroup parent, Context mContext, LayoutInflater mInflater,
			FundAdapter adapter) {
		return getRightViewNetWorth(list, position,
				convertView, parent, mContext, mInflater, adapter);
	}	

	public View getRightViewNetWorth(List list, int position, View convertView,
			ViewGroup parent, final Context mContext,
			LayoutInflater mInflater, final FundAdapter adapter) {
		int res = R.drawable.row_first_right;
		// Same striping as the left part: even positions get row_first_right and odd ones
		// row_second_right.
		if (position % 2 == 0) {
			res = R.drawable.row_first_right;
		} else {
			res = R.drawable.row_second_right;
		}
		// The layout is inflated only for a fresh row; a recycled view keeps its layout and has
		// every field overwritten below.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_list_rightpart_type_classdistingished, parent,
					false);
		}
		convertView.setBackgroundResource(res);
		final FundNetWorth info = (FundNetWorth) adapter.getItem(list,
				position);

		/*
		 * 填入对应的部件
		 */
		TextView colView = (TextView) convertView.findViewById(R.id.col1);
		colView.setText(info.getmUnitNetValue());
		colView.setTextColor(mContext.getResources().getColor(
				android.R.color.black));
		/* 填入对应的更新时间 */
		TextView colView1 = (TextView) convertView.findViewById(R.id.to_date);
		colView1.setText(info.getToday());
		/* 填入对应的增长率 */

		String rise = info.getmLimitUp();
		
			TextView colView2 = (TextView) convertView.findViewById(R.id.col2);
			// The rate is formatted by FundApp.getPercentFormat, and info.getColor maps the same
			// raw value to a colour resource id.
			colView2.setText(FundApp.getPercentFormat(rise));
			colView2.setTextColor(mContext.getResources().getColor(
					info.getColor(rise)));

		/* 填入对应的价格 */
		final TextView colView3 = (TextView) convertView
				.findViewById(R.id.col4);
		colView3.setTextColor(Color.BLACK);
		colView3.setText(info.getMarketPrice());

		/* 填入对应的溢折价率 */
		final TextView colView4 = (TextView) convertView
				.findViewById(R.id.col5);
		colView4.setTextColor(Color.BLACK);
		String strPD = FundApp.getPercentFormat(info.getPriceDiscountRate());
		colView4.setText(strPD);
		/* 当溢折价率的绝对值达到100时，缩小它的字号 */
		if (strPD.equals("-") != true) {
			// Drops the last character and parses the rest as a double. If the rest is not
			// numeric, NumberFormatException escapes this method.
			double douPT = Double.parseDouble(strPD.substring(0,
					strPD.length() - 1));
			// Values at or beyond ±100 get 14sp. For example, -120.5 gets 14sp, while 35.2 gets
			// 16sp or 17sp depending on the width test below.
			if (douPT <= -100 || douPT >= 100) {
				colView4.setTextSize(14);
			} else {
				// The threshold is tested on FundApp.WIDTH, not on any width passed into this
				// method.
				if (FundApp.WIDTH < 720) {
					colView4.setTextSize(16);
				} else {
					colView4.setTextSize(17);
					
				}
			}
		}

		/* 填入对应的按钮 */
		TextView colView11 = (TextView) convertView.findViewById(R.id.col6);
		/* 申购按钮显示 */

		boolean isApplyable = Functions.isBuy(info.getmBuyStatus());
		// Functions.isBuy decides from the buy-status field. Android delivers no clicks to a
		// disabled view, so the listener below fires only for funds that can be bought.
		colView11.setText("购 买");
		colView11.setEnabled(isApplyable);
		if (isApplyable) {
			colView11.setBackgroundResource(R.drawable.rowbtn_apply);
			colView11.setTextColor(Color.WHITE);
		} else {
			colView11.setTextColor(mContext.getResources().getColor(
					R.color.fund_list_buy_disable));
			colView11.setBackgroundResource(R.drawable.curve_reg_bg);
		}

		colView11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity;
				// mContext must match the mode, a FundSelfSelectedActivity for TYPE_SELFFUND and a
				// FundNetWorthActivity otherwise, or the cast throws. setGoBack is called before
				// the trade screen starts.
				if (activityType == FundListType.TYPE_SELFFUND) {
					activity = (FundSelfSelectedActivity) mContext;
					((FundSelfSelectedActivity) mContext).setGoBack();
				} else {
					activity = (FundNetWorthActivity) mContext;
					((FundNetWorthActivity) mContext).setGoBack();
				}
				// Only code, name, type and the added flag are copied into the Fund handed to the
				// purchase screen.
				Fund fund = new Fund();
				fund.setmFundCode(info.getmFundCode());
				fund.setmFundName(info.getmFundName());
				fund.setmFundType(info.getmType());
				fund.setmIsAdd(info.isAdded);

				TradeLauncher.startActivity(activity,
						FundPurchaseActivity.class, fund);
			}
		});

		return convertView;
	}

	@Override
	public int getRightActualWidth(int screenWidth) {
		// For example, with 5 sort texts and a screenWidth of 1080, self-selected mode gives
		// 5*1080/3.5 = 1542. Other modes give 5*1080/2.7 = 2000 when FundApp.WIDTH is at least
		// 720, or 5*480/2.3 = 1043 for a screenWidth of 480 on a narrower device.
		if (activityType == FundListType.TYPE_SELFFUND) {
			return (int) ((getSortText().length * screenWidth) / 3.5);
		} else {
			if (FundApp.WIDTH < 720) {
				return (int) ((getSortText().length * screenWidth) / 2.3);
			} else {
				return (int) ((getSortText().length * screenWidth) / WIDTH_RIGHT_LIST);
			}

		}

	}

	@Override
	public void getFund(ResponseInterface httpResponse, FundNetWorthList fList)
			throws Exception {
		// A null response leaves fList untouched. A non-null one must be a SpecialResponse, or the
		// cast throws.
		if (httpResponse != null) {
			SpecialResponse response = (SpecialResponse) httpResponse;
			// Header中得到的信息
			short msg_id = response.msg_id;
			// Body中得到的信息
			String Content = response.content;
			try {
				if (Content != null) {

					JSONObject obj = new JSONObject(HtmlToStr.JSONTokener(Content));
					JSONArray jsonArrays = obj.getJSONArray("datas");

					// The paging numbers arrive as strings and go through Integer.parseInt, so a
					// non-numeric value throws NumberFormatException.
					int totalcount = Integer.parseInt(obj.getString("record"));
					int start = Integer.parseInt(obj.getString("start"));
					int count = Integer.parseInt(obj.getString("curcount"));
					fList.setRequestPosition(start);
					fList.setRequestCount(count);
					fList.setTotalCount(totalcount);

					// The show-day list is rebuilt in full and replaces the one held by fList.
					JSONArray arrayShowDay = obj.getJSONArray("showday");
					ArrayList<String> listShowDay = new ArrayList<String>();
					for (int i = 0; i < arrayShowDay.length(); i++) {
						listShowDay.add(arrayShowDay.getString(i));
					}
					fList.setmShowDay(listShowDay);

					// Each element of "datas" is a positional array read at indexes 0 to 14. A
					// short array makes getString throw JSONException.
					for (int i = 0; i < jsonArrays.length(); i++) {
						FundNetWorth ft = new FundNetWorth();
						ft.setmFundCode(jsonArrays.getJSONArray(i)
								.getString(0));
						ft.setmFundName(jsonArrays.getJSONArray(i)
								.getString(1));
						ft.setmPingying(jsonArrays.getJSONArray(i)
								.getString(2));
						// Thousands separators are stripped from numeric fields, so "1,234.5678"
						// is stored as "1234.5678". Dates, names and status fields are kept as
						// sent.
						ft.setmUnitNetValue(jsonArrays.getJSONArray(i)
								.getString(3).replace(",", ""));
						ft.setmTotalNetValue(jsonArrays.getJSONArray(i)
								.getString(4).replace(",", ""));
						ft.setToday(jsonArrays.getJSONArray(i).getString(5));
						ft.setmYesterdayUnitNetValue(jsonArrays
								.getJSONArray(i).getString(6).replace(",", ""));
						ft.setmYesterdayTotalNetValue(jsonArrays
								.getJSONArray(i).getString(7).replace(",", ""));
						ft.setYesDay(jsonArrays.getJSONArray(i).getString(8));
						ft.setmAmoutOfUpAndDown(jsonArrays.getJSONArray(i)
								.getString(9).replace(",", ""));
						ft.setmLimitUp(jsonArrays.getJSONArray(i).getString(
								10).replace(",", ""));
						ft.setMarketPrice(jsonArrays.getJSONArray(i)
								.getString(11).replace(",", ""));
						ft.setPriceDiscountRate(jsonArrays.getJSONArray(i)
								.getString(12).replace(",", ""));
						ft.setmType(jsonArrays.getJSONArray(i).getString(13));
						ft.setmBuyStatus(jsonArrays.getJSONArray(i)
								.getString(14));
						// Rows are appended one at a time, so when a later row throws, the rows
						// already added stay in fList.
						fList.AddItem(ft);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is logged and then rethrown, so the caller still sees the failure.
				throw e;
			}

		}
	}
}
