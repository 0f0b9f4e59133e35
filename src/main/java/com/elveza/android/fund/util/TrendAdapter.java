/*
 * Feeds a list view of trend rows, each a String array of up to four columns, shown newest-first
 * by reading the backing Vector from the end. Each column is shown only if present and non-null,
 * with "%" suffixes and a sign-based colour on the fourth.
 */
package com.elveza.android.fund.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.fund.R;

import java.util.Vector;

public class TrendAdapter extends BaseAdapter {
	private Vector<String[]> mData;
	private Context mContext;

	/**
	 * Keeps the caller's Vector by reference, so changes to it show after notifyDataSetChanged.
	 */
	public TrendAdapter(Context context,Vector<String[]> data) {
		mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String[] getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.item_trend_list, null);
		}
		TextView text0 = (TextView) convertView.findViewById(R.id.text0);
		TextView text1 = (TextView) convertView.findViewById(R.id.text1);
		TextView text2 = (TextView) convertView.findViewById(R.id.text2);
		TextView text3 = (TextView) convertView.findViewById(R.id.text3);

		// Cleared first because a recycled row still shows the previous item's text.
		text0.setText("");
		text1.setText("");
		text2.setText("");
		text3.setText("");
		// Reverses order: with 5 rows, position 0 reads index 4 and position 4 reads index 0.
		String [] data = getItem(getCount()-1-position);
		if (data.length > 0 && data[0] != null) {
			// When the first "-" is at index 4, as in a yyyy-MM-dd string, the first two
			// characters are dropped so it shows as yy-MM-dd; otherwise the text is unchanged.
			text0.setText(data[0].substring(data[0].indexOf("-") == 4 ? 2 : 0));
		}
		if (data.length > 1 && data[1] != null) {
			text1.setText(data[1]);
		}
		if (data.length > 2 && data[2] != null) {
			// "%" is added only for a three-column row; with four columns the third value is shown
			// bare.
			text2.setText(new StringBuilder(data[2]).append(data.length == 3 ? "%":"").toString());
			if (data.length > 3) {
			}
		} else {
			text2.setText("--");
		}
		if (data.length > 3 && data[3] != null) {
			text3.setVisibility(View.VISIBLE);
			text3.setText(new StringBuilder(data[3]).append("%").toString());
			// Must be numeric or NumberFormatException is thrown. Below zero shows green, above
			// zero red, exactly zero black; "-1.2" gives green.
			double center = Double.parseDouble(data[3]);
			text3.setTextColor(center < 0 ? mContext.getResources().getColor( R.color.datecolor_green) : center > 0 ? mContext.getResources().getColor(R.color.datecolor_red) : mContext.getResources().getColor(android.R.color.black));
		} else {
			text3.setVisibility(View.GONE);
		}
		return convertView;
	}

}
