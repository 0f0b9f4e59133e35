/*
 * Supplies cells to a grid view. The cell count comes from the text array. A view handed back by
 * the grid is reused and refilled with the icon and text for its position.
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

/**
 * 分享面板的网格：每格一个图标和名称，三个数组按下标一一对应；getItem 返回该格的目标界面。
 */
public class ShareGridAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mTexts;
	private int[] mIcons;
	private Class<?>[] mTargets;

	public ShareGridAdapter(Context context, String[] texts, int[] icons, Class<?>[] targets) {
		mContext = context;
		mTexts = texts;
		mIcons = icons;
		mTargets = targets;
	}

	@Override
	public int getCount() {
		// Only the text array sets the count, so the icon and target arrays must be at least as
		// long, or getView and getItem throw ArrayIndexOutOfBoundsException.
		return mTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return mTargets[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has the item_grid layout, so only the image and text are reset.
		// Inflating with attachToRoot false leaves attaching the view to the grid.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.imageViewGrid);
		TextView text = (TextView) convertView.findViewById(R.id.textViewGrid);
		image.setImageResource(mIcons[position]);
		text.setText(mTexts[position]);
		return convertView;
	}
}
