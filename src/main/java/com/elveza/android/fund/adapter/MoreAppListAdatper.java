/*
 * Lists other apps with a tag, a description and an optional bitmap icon. The list is replaced
 * through setList. Each row gets a background drawable picked by getResId from its place in the
 * list.
 */
package com.elveza.android.fund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.network.bean.PackageMoreApps;

import java.util.ArrayList;
import java.util.List;

public class MoreAppListAdatper extends BaseAdapter {
	List<PackageMoreApps> mList = new ArrayList<PackageMoreApps>();
	private final LayoutInflater mInflater;

	public MoreAppListAdatper(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows. getView and getResId, however, call the list directly.
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Only swaps the reference; the caller must notify the adapter for the view to refresh.
	 */
	public void setList(List<PackageMoreApps> mList) {
		this.mList = mList;
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageMoreApps info = mList.get(position);
		int backResID = getResId(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.more_app_list_layout,
					parent, false);
		}
		convertView.setBackgroundResource(backResID);
		/* 产品 */
		TextView appTagView = (TextView) convertView
				.findViewById(R.id.app_tag);
		TextView desTextview = (TextView) convertView
				.findViewById(R.id.text_description);
		appTagView.setText(info.getApp_tg());
		desTextview.setText(info.getDesc());

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.square_icon);
		// The icon is set only when a bitmap is present.
		if (info.getImg() != null) {
			imageView.setImageBitmap(info.getImg());
		}

		return convertView;
	}

	/**
	 * For example, with three rows index 0 gets list_above_bg, index 1 gets list_mid_bg and index
	 * 2 gets list_below_bg. A single row gets more_list_bg, and an empty list falls to
	 * list_mid_bg.
	 */
	public int getResId(int index) {
		int resId=0;
		if(mList.size()==1){
			resId=R.drawable.more_list_bg;
		}else if(mList.size()>=2){
			if(index==0){
				resId=R.drawable.list_above_bg;
			}else if(index==(mList.size()-1)){
				resId=R.drawable.list_below_bg;
			}else{
				resId=R.drawable.list_mid_bg;
			}
		}else{
			resId=R.drawable.list_mid_bg;
		}
		return resId;
	}
}
