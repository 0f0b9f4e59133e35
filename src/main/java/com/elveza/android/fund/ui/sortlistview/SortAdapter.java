/*
 * Feeds a list with SortModel rows built in code, each a vertical pair of a group header and a
 * title. A row shows its header only when it is the first row whose first sort letter matches its
 * own, found by scanning from the top. Groups therefore display correctly only when equal letters
 * sit next to each other, as after sorting with PinyinComparator. getPositionForSection is public
 * and returns the first row for a character code.
 */
package com.elveza.android.fund.ui.sortlistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 按首字母分组的生僻字列表；每组第一行上方显示该组字母。行在代码里生成。
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list;
	private final Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 换成过滤后的数据并刷新 */
	public void updateListView(List<SortModel> list) {
		// The given list is kept by reference. Changes to it show up only after
		// notifyDataSetChanged, which this method calls.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows get their views back from the tag. New rows are built once, with padding
		// scaled by density.
		if (view == null) {
			holder = new ViewHolder();
			float density = mContext.getResources().getDisplayMetrics().density;
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			holder.tvLetter = new TextView(mContext);
			holder.tvLetter.setBackgroundColor(0xFFE8E8E8);
			holder.tvLetter.setTextColor(0xFF666666);
			holder.tvLetter.setPadding((int) (10 * density), (int) (2 * density), 0, (int) (2 * density));
			row.addView(holder.tvLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.tvTitle = new TextView(mContext);
			holder.tvTitle.setTextColor(0xFF333333);
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			holder.tvTitle.setPadding((int) (10 * density), (int) (10 * density), 0, (int) (10 * density));
			row.addView(holder.tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			view = row;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// The section is the character code of the first sort letter, for example "B" gives 66.
		int section = getSectionForPosition(position);
		// The header must be set to GONE in the other branch, because a recycled row may still
		// have it visible from an earlier position.
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(model.getName() + "  " + model.getQuanPing());
		return view;
	}

	private static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/** 该行首字母的 char 值 */
	private int getSectionForPosition(int position) {
		// Requires a non-null, non-empty sort letter. The first character is returned as stored,
		// without uppercasing.
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 首字母为 section 的第一行，没有则 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// Uppercasing before the comparison lets a lowercase letter match the uppercase code.
			// The scan is linear, so each getView call costs O(n).
			if (sortStr != null && sortStr.length() > 0 && sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
