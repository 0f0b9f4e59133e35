/*
 * Binds the right-hand part of a three-column currency-fund row: the unit value with its date, a
 * percentage built from the total-net-value field, and a buy button. getFund parses one page of
 * server JSON into FundNetWorth objects, reading twelve positions per row and setting every row's
 * type to FundApp.FUND_TYPENAME_CURRENCY. getRightView binds those objects into recycled views.
 * The three id arrays line up by index, and the width of the right part depends on the mode and
 * the number of sort texts.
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

public class CurrencyFundTypeItem extends BaseTypeItem {
	public int getRightHeader() {
		return R.layout.right_sortheader_type3items;
	}

	@Override
	public int[] getHeaderLayoutIDs() {
		// Three entries, one per header column, aligned by index with getHeadViewIDs and
		// getSortArrowIDs.
		return new int[]{R.id.headerlayout1,R.id.headerlayout2,R.id.headerlayout3};
	}

	@Override
	public int[] getHeadViewIDs() {
		return new int[]{R.id.headview1,R.id.headview2,R.id.headview3};
	}

	@Override
	public int[] getSortArrowIDs() {
		return new int[]{R.id.sortarrow1,R.id.sortarrow2,R.id.sortarrow3};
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
		if (position % 2 == 0) {
			res = R.drawable.row_first_right;
		} else {
			res = R.drawable.row_second_right;
		}
		// Inflated only for a fresh row; a recycled view keeps its layout and has its fields
		// overwritten.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_list_rightpart_type_currencyfund, parent,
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

		String rise = info.getmTotalNetValue();
		// This column formats the total-net-value field, index 4 of the parsed row, as a percent
		// and colours it from the same value.
		TextView colView2 = (TextView) convertView.findViewById(R.id.col2);
		colView2.setText(FundApp.getPercentFormat(rise));
		colView2.setTextColor(mContext.getResources().getColor(
				info.getColor(info.getmTotalNetValue())));
		if(FundApp.WIDTH < 720){
			// indexOf(".") > 1 means two or more characters before the point. "12.345" gives 2 and
			// shrinks the text, "1.234" gives 1 and keeps it, and a value with no point gives -1
			// and keeps it.
			if(info.getmTotalNetValue().indexOf(".") >1){
				 colView2.setTextSize(14); 
			}
		}else{
			if(info.getmTotalNetValue().indexOf(".") >1){
				 colView2.setTextSize(15); 
			}
		}

		/* 填入对应的按钮 */
		TextView colView11 = (TextView) convertView.findViewById(R.id.col4);
		/* 申购按钮显示 */
		colView11.setTextColor(Color.WHITE);

		// Android delivers no clicks to a disabled view, so the listener fires only when
		// Functions.isBuy is true.
		boolean isApplyable = Functions.isBuy(info.getmBuyStatus());
		colView11.setText("购 买");
		colView11.setEnabled(isApplyable);
		// White text is set before this branch, and the disabled branch then overrides it with the
		// disabled colour.
		if (isApplyable) {
			colView11.setBackgroundResource(R.drawable.rowbtn_apply);
		}  else {
			colView11.setTextColor(mContext.getResources().getColor(
					R.color.fund_list_buy_disable));
			colView11.setBackgroundResource(R.drawable.curve_reg_bg);
		}
		colView11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity;
				// mContext must be a FundSelfSelectedActivity in self-selected mode and a
				// FundNetWorthActivity otherwise, or the cast throws.
				if (activityType == FundListType.TYPE_SELFFUND) {
					activity = (FundSelfSelectedActivity) mContext;
					((FundSelfSelectedActivity) mContext).setGoBack();
				} else {
					activity = (FundNetWorthActivity) mContext;
					((FundNetWorthActivity) mContext).setGoBack();
				}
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
		// For example, with 3 sort texts and a screenWidth of 1080, a wide device gives 3*1080/2.7
		// = 1200, and a screenWidth of 480 on a narrower one gives 3*480/2.4 = 600.
		if (activityType != FundListType.TYPE_SELFFUND) {
			if (FundApp.WIDTH < 720) {
				return (int) ((getSortText().length * screenWidth) / 2.4);
			} else {
				return (int) ((getSortText().length * screenWidth) / WIDTH_RIGHT_LIST);
			}
		}
		// Self-selected mode uses exactly the screen width and ignores the column count.
		return screenWidth;
	}

	@Override
	public void getFund(ResponseInterface httpResponse, FundNetWorthList fList)
			throws Exception {
		
		// Nothing happens for a null response. A non-null one must be a SpecialResponse.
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

					// Paging values are parsed from strings, so a non-numeric value throws.
					int totalcount = Integer.parseInt(obj.getString("record"));
					int start = Integer.parseInt(obj.getString("start"));
					int count = Integer.parseInt(obj.getString("curcount"));
					fList.setRequestPosition(start);
					fList.setRequestCount(count);
					fList.setTotalCount(totalcount);

					JSONArray arrayShowDay = obj.getJSONArray("showday");
					ArrayList<String> listShowDay = new ArrayList<String>();
					for (int i = 0; i < arrayShowDay.length(); i++) {
						listShowDay.add(arrayShowDay.getString(i));
					}
					fList.setmShowDay(listShowDay);

					// Positions 0 to 11 are read. Commas are stripped only from the four value
					// fields at 3, 4, 6 and 7, and the status strings at 9 to 11 are stored as
					// sent.
					for (int i = 0; i < jsonArrays.length(); i++) {
						FundNetWorth ft = new FundNetWorth();
						ft.setmFundCode(jsonArrays.getJSONArray(i)
								.getString(0));
						ft.setmFundName(jsonArrays.getJSONArray(i)
								.getString(1));
						ft.setmPingying(jsonArrays.getJSONArray(i)
								.getString(2));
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
						ft.setmApplyStatus(jsonArrays.getJSONArray(i)
								.getString(9));
						ft.setmBuyBackStatus(jsonArrays.getJSONArray(i)
								.getString(10));
						ft.setmBuyStatus(jsonArrays.getJSONArray(i)
								.getString(11));
						// The type is not read from the reply; every row gets the currency
						// constant.
						ft.setmType(FundApp.FUND_TYPENAME_CURRENCY);
						fList.AddItem(ft);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is logged and rethrown, and any rows added before the failure stay
				// in fList.
				throw e;
			}

		}
	}
}
