/*
 * Renders dividend records in a two-part table. For each row position, TableView.TableAdapter asks
 * for a left view showing the fund name and code and a right view with four dividend columns; each
 * method fetches the TradeQueryFundBonusData at that position through getItem. Both sides reuse
 * convertView when the table hands one back and inflate a layout only when it is null. Rows are
 * shaded alternately so the two halves of a row match.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.util.log.Logger;

import java.util.List;

public class TradeQueryFundBonusAdapter extends TableView.TableAdapter {

	private static final String TAG = "TradeQueryFundBonusAdapter";

	private LayoutInflater mInflater;

	public TradeQueryFundBonusAdapter(Context iContext, List topRowList,
			List normalList) {
		super(topRowList, normalList);
		mInflater = LayoutInflater.from(iContext);
	}

	@Override
	public View getLeftView(List list, final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(
					R.layout.item_list_leftpart_tradequery, parent, false);
		// Even positions get the light colour and odd ones the dark, e.g. position 0 light, 1
		// dark, 2 light; getRightView uses the same rule, so both halves of a row share a shade.
		convertView.setBackgroundResource(position % 2 == 0 ? R.color.fundredemp_light
				: R.color.fundredemp_dark);

		TradeQueryFundBonusData info = (TradeQueryFundBonusData) getItem(list,
				position);

		TextView nameView = (TextView) convertView
				.findViewById(R.id.tv_fund_name);
		TextView codeView = (TextView) convertView
				.findViewById(R.id.tv_fund_code);

		String code = info.getFundCode();
		String name = info.getFundName();
		String[] content = Formattion.getTitleContent(name, code);
		Logger.v(TAG, "name:" + name);
		nameView.setText(content[0]);
		codeView.setText(content[1]);

		return convertView;
	}

	@Override
	public View getRightView(List list, int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(
					R.layout.item_list_rightpart_tradequery, parent, false);
		convertView.setBackgroundResource(position % 2 == 0 ? R.color.fundredemp_light
				: R.color.fundredemp_dark);

		TradeQueryFundBonusData info = (TradeQueryFundBonusData) getItem(list,
				position);

		TextView colView = (TextView) convertView.findViewById(R.id.col1);
		colView.setText(info.getDividendMenthod());

		TextView colView1 = (TextView) convertView.findViewById(R.id.col2);
		colView1.setText(info.getDividendVol());

		TextView colView2 = (TextView) convertView.findViewById(R.id.col3);
		// A nav of exactly "--" is shown unchanged; any other value goes to
		// Formattion.FormatDecData with 4 as the precision argument.
		colView2.setText(info.getNav().equals("--") ? "--" : Formattion.FormatDecData(info.getNav(), 4));

		TextView colView3 = (TextView) convertView.findViewById(R.id.col4);
		colView3.setText(info.getDividendAmount());

		return convertView;
	}

}
