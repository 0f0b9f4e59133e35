/*
 * Shows fund search results as rows, each with a two-line name and code, a type, an added tip and
 * an add/remove button. A single-entry list whose type is "Updating" puts every row into a
 * placeholder message. A name ending in "tag_noFund" shows a not-found line with the code instead.
 * Tapping the button builds an AddorDelDialog for that fund. The dialog's handler copies the
 * returned added flag back into the list entry and redraws. The click is also forwarded to the
 * listener passed to the constructor.
 */
package com.elveza.android.fund.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.stockquery.AddorDelDialog;
import com.elveza.android.fund.util.Formattion;

import java.util.List;

public class GubaStockQueryAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * Computed once in the constructor; later edits to the shared list do not change it.
	 */
	private boolean isUpdateing = false;
	private final List<Fund> mlist;
	private final View.OnClickListener mAddListener;
	private String input = "";

	public GubaStockQueryAdapter(Activity activity, List<Fund> list,
			View.OnClickListener addListener, String input) {
		mInflater = LayoutInflater.from(activity);
		mlist = list;
		// Requires a non-null list and, for a single entry, a non-null type; equals on a null type
		// would throw.
		if (mlist.size() == 1
				&& mlist.get(0).getmFundType().equals("Updating")) {
			isUpdateing = true;
		} else {
			isUpdateing = false;
		}
		mAddListener = addListener;
		this.input = input;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Fund getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.querytablerow, parent,
					false);
			holder = new ViewHolder();
			holder.addStockButton = (ImageView) convertView
					.findViewById(R.id.addstock);
			holder.stockView = (TextView) convertView
					.findViewById(R.id.stockinfo);
			// The width is measured with the view's own paint, once, when the row is created, so
			// it follows the text size in effect at inflation.
			holder.stockView.setWidth((int) holder.stockView.getPaint()
					.measureText("国国国国国国国国国"));// 9个字,两行一样宽
			holder.tipView = (TextView) convertView.findViewById(R.id.tip);
			holder.typeView = (TextView) convertView.findViewById(R.id.type);
			holder.typeView.setWidth((int) holder.typeView.getPaint()
					.measureText("国国国国 "));// 4个汉字
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Fund mFund = mlist.get(position);
		String name = mFund.getmFundName();
		final String stockNum = mFund.getmFundCode();
		final String type = mFund.getmFundType();
		boolean isAdded = mFund.getmIsAdd();
		ImageView addStockButton = holder.addStockButton;
		// INVISIBLE, not GONE, keeps the button's space, so the message row lines up with normal
		// rows.
		if (isUpdateing) {
			addStockButton.setVisibility(View.INVISIBLE);
			holder.stockView.setText("正在更新中，请稍后再试");
		} else if (name.endsWith("tag_noFund")) {
			addStockButton.setVisibility(View.INVISIBLE);
			holder.stockView.setText(Html
					.fromHtml("<span><font color=\"#626262\">很抱歉,找不到" + stockNum
							+ "</span>"));
		} else {
			addStockButton.setVisibility(View.VISIBLE);
			if (isAdded) {
				addStockButton.setImageResource(R.drawable.bg_price_minus_big);
			} else {
				addStockButton.setImageResource(R.drawable.addstockbutton);
			}
			// The listener is rebuilt on every bind, so a recycled row always acts on the fund at
			// its current position.
			addStockButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("stock", mFund);
					bundle.putBoolean("isDialogShow", false);
					// The Handler is created on the thread running getView, so handleMessage runs
					// there too and can call notifyDataSetChanged. msg.obj must be a Bundle
					// holding a Fund under "stock".
					new AddorDelDialog((Activity) mInflater.getContext(),
							bundle, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									Fund s = (Fund) ((Bundle) msg.obj)
											.get("stock");
									// Only the added flag is copied; the list keeps its own Fund
									// object.
									mFund.setmIsAdd(s.getmIsAdd());
									notifyDataSetChanged();
									super.handleMessage(msg);
								}
							});
					// The outer listener runs right after the dialog is built, before the dialog's
					// result message arrives.
					mAddListener.onClick(v);
				}
			});

			TextView stockView = holder.stockView;

			String[] content = Formattion.getTitleContent(name, stockNum);
			// The two parts are joined with "|" and every "|" becomes a newline, so a "|" inside
			// the name or the code also splits the line.
			stockView.setText((content[0] + "|" + content[1]).replace("|", "\n"));
			stockView.setTextColor(Color.BLACK);
			stockView.setSingleLine(false);
			stockView.setLines(2);

			TextView typeView = holder.typeView;
			typeView.setText(" " + type);

			TextView tipView = holder.tipView;
			tipView.setText(isAdded ? "已添加" : "未添加");
			if (isAdded) {
				tipView.setVisibility(View.VISIBLE);
			} else {
				tipView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView stockView;
		TextView typeView;
		ImageView addStockButton;
		TextView tipView;
	}
}
