/*
 * A ScrollView that shows a total and a list of amount-and-reason rows. Each constructor calls
 * init, which inflates one LinearLayout as the scroll view's single child. setTotal writes into
 * that layout. addReason syncs its rows to a given list, reusing the row views held in reasonInfo,
 * inflating new ones when the list grows and removing surplus ones when it shrinks.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.fund.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UnBalanceList extends ScrollView {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Runs parallel to the rows added to root: index i holds the views for the i-th reason.
	 * addReason keeps its size equal to the last list it was given.
	 */
	private ArrayList<ListHolder> reasonInfo = new ArrayList<ListHolder>();
	private LinearLayout root;

	public UnBalanceList(Context context) {
		super(context);
		init(context);
	}
	
	public UnBalanceList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UnBalanceList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		root = (LinearLayout) mLayoutInflater.inflate(
				R.layout.fixed_unavailable_list_layout, null);
		addView(root);
	}
	
	public void setTotal(double value){
		TextView sumView = (TextView) root.findViewById(R.id.fixed_unavailable_sum);
		// The value is formatted to two decimals before the 元 suffix is added, e.g. 12.5 becomes
		// 12.50元.
		sumView.setText(formatText(value) + "元");
	}

	public void addReason(List<ReasonBean> list) {
		ListHolder holder;
		View infoView;
		LinearLayout itemRoot;
		TextView unbalance, reason;
		int len = list.size();

		for (int i = 0; i < len; i++) {
			
			// Rows that already exist are reused by index; only an index beyond reasonInfo's size
			// inflates a new item and appends it to root.
			if(i>=reasonInfo.size()){
				
				holder = new ListHolder();
				infoView = mLayoutInflater.inflate(R.layout.fixed_unavailable_list_item, null);
				unbalance = (TextView) infoView.findViewById(R.id.fixed_unavailable_value);
				reason = (TextView) infoView.findViewById(R.id.fixed_unavailable_reason);
				itemRoot = (LinearLayout) infoView.findViewById(R.id.fixed_unavailable_item_root);

				holder.infoView = infoView;
				holder.unbalance = unbalance;
				holder.reason = reason;
				holder.itemRoot = itemRoot;
				
				reasonInfo.add(holder);
				root.addView(infoView);
			} else {
				holder = reasonInfo.get(i);
				infoView = holder.infoView;
				unbalance = holder.unbalance;
				reason = holder.reason;
				itemRoot = holder.itemRoot;
			}
			
			// With two or more reasons, the last row gets the bottom background and the others the
			// middle one; a single reason keeps whatever background its item already has.
			if (len > 1) {
				if (i == len - 1) {
					itemRoot.setBackgroundResource(R.drawable.fixed_unavailable_down_bg);
				} else {
					itemRoot.setBackgroundResource(R.drawable.fixed_unavailable_middle_bg);
				}
			}
			unbalance.setText(list.get(i).getUnbalance());
			reason.setText(Html.fromHtml("<font color=#dc0000>原因:</font>" + list.get(i).getReason()));
		}
		
		// Walks down from the end so that removing an entry never shifts an index still to be
		// visited; e.g. with 5 rows held and a 2-item list, indices 4, 3 and 2 are removed.
		if(reasonInfo.size() > list.size()){
			for(int i = reasonInfo.size() - 1; i >= list.size(); i--){
				holder = reasonInfo.get(i);
				infoView = holder.infoView;
				root.removeView(infoView);
				reasonInfo.remove(holder);
			}
		}
	}
	
	/**
	 * 格式化显示文本
	 */
	private String formatText(double mOdvValue) {
		// The pattern #0.00 gives at least one integer digit and exactly two decimals, using
		// DecimalFormat's default half-even rounding; e.g. 0.125 becomes 0.12 and 3 becomes 3.00.
		DecimalFormat df0 = new DecimalFormat("#0.00");
		return df0.format(mOdvValue); 
	}

	class ListHolder {
		View infoView;
		TextView unbalance;
		TextView reason;
		LinearLayout itemRoot;
	}
}
