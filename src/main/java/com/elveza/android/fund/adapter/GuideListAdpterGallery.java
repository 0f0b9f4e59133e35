/*
 * Feeds guide pages to a gallery-style view, one image per position, stretched with FIT_XY. Each
 * page has a spacer whose height is a fifth of the screen width. Each page also has a button that
 * posts message 10001 to the handler passed in. That button is set GONE for every position other
 * than 2.
 */
package com.elveza.android.fund.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.util.MyHandlerManager;

public class GuideListAdpterGallery extends BaseAdapter {
	private LayoutInflater mInflater;
	private Integer[] image;
	private Activity act;
	private MyHandlerManager.MyHandler mHandler;

	public GuideListAdpterGallery(Activity act, Integer[] image,
			MyHandlerManager.MyHandler mHandler) {
		this.act = act;
		this.mHandler = mHandler;
		this.image = image;
		mInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return image.length;
	}

	@Override
	public Object getItem(int postion) {

		// Items are just their positions; no separate data object is returned.
		return postion;
	}

	@Override
	public long getItemId(int postion) {

		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.guide_item, null);
			holder = new ViewHolder();
			holder.ivGuide = (ImageView) convertView.findViewById(R.id.iv_guide);
			holder.btn = (Button) convertView.findViewById(R.id.btn_to_main);
			holder.v=convertView.findViewById(R.id.v);
			
			// Measured only when a page is inflated; for example, a 1080-pixel-wide screen gives a
			// spacer 216 pixels high.
			DisplayMetrics dm = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.widthPixels/5;
			
			ViewGroup.LayoutParams lp = holder.v.getLayoutParams();
			lp.height=height;
			holder.v.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The page view's id is set to its position on every bind.
		convertView.setId(position);
		holder.ivGuide.setImageResource(image[position]);
		holder.ivGuide.setScaleType(ImageView.ScaleType.FIT_XY);

		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the message code 10001 is sent; the handler decides what it means.
				mHandler.sendEmptyMessage(10001);
			}
		});
		if (position != 2)
			holder.btn.setVisibility(View.GONE);

		return convertView;
	}

	private final class ViewHolder {
		public ImageView ivGuide;
		public Button btn;
		public View v;
	}
}
