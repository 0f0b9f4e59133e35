/*
 * Binds a list of map rows to list item views that show a title and a publish time, and colors
 * each row by whether it counts as clicked. A row is clicked if it has an "isClicked" entry set to
 * true. Without that entry, it is clicked if its "infoCode" equals one of the codes read from
 * DatabaseHelper at construction or by refreshDB(). Callers swap rows with
 * notifyDataSetChanged(List), and getCount and getView read that list.
 */
package com.elveza.android.fund.info.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.data.DatabaseHelper;

import java.util.List;
import java.util.Map;

public class MySimpleAdapter extends SimpleAdapter {

	private Context mContext;
	LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	private DatabaseHelper dbHelper;
	/**
	 * Codes from dbHelper.query(); this stays null when the query returns null or an empty array.
	 */
	String[] count;
	private final int COLOR_NORMAL;

	/**
	 * Shared across getView calls, so each bind sets it and then resets it to false for the next
	 * row.
	 */
	private Boolean isClicked = false;

	public MySimpleAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);// 得到一个LayoutInfalter对象用来导入布局
		this.mData = data;
		this.dbHelper = new DatabaseHelper(context);
		// The query runs up to three times here, and the helper is closed once the codes are
		// copied out.
		if (dbHelper.query() != null && dbHelper.query().length > 0)
			this.count = dbHelper.query();
		this.COLOR_NORMAL = mContext.getResources().getColor(R.color.item_text);// 正常字体色
		dbHelper.close();
	}

	/**
	 * Replaces the list that getCount and getView read, then redraws.
	 */
	public void notifyDataSetChanged(List<Map<String, Object>> data) {
		this.mData = data;
		this.notifyDataSetChanged();
	}

	/**
	 * Reopens the helper and reloads the codes; if the new query is empty, count keeps the
	 * previous array.
	 */
	public void refreshDB() {
		if (dbHelper != null) {
			dbHelper = new DatabaseHelper(mContext);
			if (dbHelper.query() != null && dbHelper.query().length > 0) {
				count = dbHelper.query();
			}
			dbHelper.close();
		}
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 页面缓存控制
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.info_listitem, null);
		}

		// With no data list the row view is null.
		if (mData == null) {
			convertView = null;
			return convertView;
		}
		try {

			TextView mListTextView = (TextView) convertView
					.findViewById(R.id.listitem_title);
			TextView mListInfoView = (TextView) convertView
					.findViewById(R.id.listitem_content);

			String string = mData.get(position).get("infoTitle").toString();
			// Long titles are cut before HTML parsing: a 60-character title becomes its first 56
			// characters plus "...", 59 in all.
			if (string.length() > 56) {
				string = string.substring(0, 56) + "...";
			}
			// 刷新标题
			mListTextView.setText(Html.fromHtml(string));
			// 刷新发布时间
			mListInfoView
					.setText(mData.get(position).get("infoShowTime").toString());

			// 刷新样式
			if (mData.get(position).get("isClicked") != null) {
				isClicked = (Boolean) mData.get(position).get("isClicked");
			} else {
				// With no explicit flag, the row is clicked only if its code exactly equals a
				// stored code.
				String infoCode = (String) mData.get(position).get("infoCode");
				if (count != null && count.length > 0) {
					for (int i = 0; i < count.length; i++) {
						if (count[i] != null && count[i].equals(infoCode)) {
							isClicked = true;
							break;
						}
					}
				}
			}
			if (isClicked) {
				String temp = mListTextView.getText().toString();
				temp.replace("<font color='#4B79B8'>", "");
				temp.replace("</font>", "");
				temp.replace("<font color='white'>", "");
				mListTextView.setText(temp);
				mListTextView.setTextColor(Color.GRAY);//已点击字灰色
				mListInfoView.setTextColor(convertView.getResources().getColor(
						R.color.blue_clicked));//已点击的时间颜色设置
			} else {
				mListTextView.setTextColor(COLOR_NORMAL);
				mListInfoView.setTextColor(convertView.getResources().getColor(
						R.color.blue_unclicked));
			}
			// Reset so the next row does not inherit this row's state.
			isClicked = false;
		} catch (Exception e) {
			// Any failure while binding, such as a missing "infoTitle" key, yields a null row
			// view.
			convertView = null;
			return convertView;
		}

		return convertView;

	}
}
