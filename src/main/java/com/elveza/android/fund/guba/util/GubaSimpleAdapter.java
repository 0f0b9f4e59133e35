/*
 * Binds a post thread to list rows: row 0 is the thread header and every later row is a reply,
 * each drawn from one map in the shared data list. getView picks one of two layouts by position
 * and reuses a convert view only when its tag marks the same row type. The header row stores the
 * page number in pageId, which row 1 reads to decide whether it is the opening post of page 1.
 * Reply rows carry a hidden action panel that replyButtonListener opens one at a time, and
 * hideReplyButton closes it from outside.
 */
package com.elveza.android.fund.guba.util;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elveza.android.fund.R;

import java.util.List;
import java.util.Map;

public class GubaSimpleAdapter extends SimpleAdapter {
	// 主贴信息
	private final int TITLE = 0;
	// 跟帖信息
	private final int CONTENT = 1;
	LayoutInflater mInflater;
	/**
	 * Same list passed to SimpleAdapter; getCount and getView read it directly.
	 */
	private List<Map<String, Object>> data;
	/**
	 * The reply panel now shown, or null when none is open.
	 */
	private LinearLayout currentView;
	/**
	 * Handler for the three vote buttons; it is attached while a row is bound, so rows bound
	 * before setReplyListener keep the earlier value.
	 */
	private View.OnClickListener mListener;
	/**
	 * Page number text taken from the header row and kept as a string.
	 */
	String pageId;
	String[] count;

	public GubaSimpleAdapter(Context context, List<Map<String, Object>> data,int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Returns the same list the adapter reads, so edits to it appear once the adapter is notified
	 * of a data change.
	 */
	public List<Map<String, Object>> getDataList() {
		return data;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the boxed position rather than the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		try {

			if (position == 0) {
				// The tag is unboxed before the comparison; a reply layout tagged CONTENT is
				// dropped here and the header layout is inflated instead.
				if (convertView == null  || ((Integer) convertView.getTag()) != TITLE) {
					convertView = mInflater.inflate(R.layout.gubacontent_listitem, null);
				}
				convertView.setTag(TITLE);
				
				TextView titleView = (TextView) convertView.findViewById(R.id.listitem_title);
				TextView replyView = (TextView) convertView.findViewById(R.id.listitem_click_reply);
				TextView pageCountView = (TextView) convertView.findViewById(R.id.listitem_page_count);
				titleView.setText(Html.fromHtml(data.get(position).get("title").toString()));
				// Row 0's map must hold title, click, reply, pageId and totalPage; a missing key
				// makes toString throw, the exception is printed and the partly filled view is
				// returned.
				replyView.setText("点击：" + data.get(position).get("click").toString().trim() + "  回复："
						+ data.get(position).get("reply").toString().trim());
				pageCountView.setText("页码:" + data.get(position).get("pageId").toString().trim() + "/"
						+ data.get(position).get("totalPage").toString().trim());
				pageId = data.get(position).get("pageId").toString();

			} else {
				if (convertView == null  || ((Integer) convertView.getTag()) != CONTENT) {
					convertView = mInflater.inflate(R.layout.gubacontent_listitem3, null);
				}
				convertView.setTag(CONTENT);
				
				TextView floorView = (TextView) convertView.findViewById(R.id.listitem_floor);
				TextView auhotrView = (TextView) convertView.findViewById(R.id.listitem_author);
				TextView pubTimeView = (TextView) convertView.findViewById(R.id.listitem_pubtime);
				TextView contentView  = (TextView) convertView.findViewById(R.id.listitem_content);

				LinearLayout replyLayout = (LinearLayout) convertView.findViewById(R.id.listitem_reply_layout);
				Button replyButton = (Button) convertView.findViewById(R.id.listitem_reply_button);
				Button zhichiButton = (Button) convertView.findViewById(R.id.listitem_reply_zhichi);
				Button buhaoshuoButton = (Button) convertView.findViewById(R.id.listitem_reply_buhaoshuo);
				Button fanduiButton = (Button) convertView.findViewById(R.id.listitem_reply_fandui);
				// Every bind hides the panel, so a recycled row does not show a panel opened at
				// another position.
				replyLayout.setVisibility(View.INVISIBLE);
				// The reply button carries its own panel so the shared listener knows which one to
				// toggle; the vote buttons carry the row position for mListener.
				replyButton.setTag(replyLayout);
				zhichiButton.setTag(position);
				buhaoshuoButton.setTag(position);
				fanduiButton.setTag(position);
				zhichiButton.setOnClickListener(mListener);
				buhaoshuoButton.setOnClickListener(mListener);
				fanduiButton.setOnClickListener(mListener);
				replyButton.setOnClickListener(replyButtonListener);

				// 首页主贴内容：过长时截取，否则把图片和链接标签替换掉后显示
				if (position == 1 && pageId.equals("1")) {
					floorView.setText("1");
					if (data.get(position).get("author") != null && !data.get(position).get("author").equals("")) {
						auhotrView.setText("作者:" + data.get(position).get("author").toString());
					}
					pubTimeView.setText(" 时间:" + data.get(position).get("time").toString());
					String ccString = "内容：" + data.get(position).get("content").toString();
					// Over 20000 characters the text is cut at 20000 before the HTML is stripped;
					// shorter text has img and link tags renamed to b, so "<a href='x'>go</a>"
					// shows "go" in bold with no link or image.
					if (ccString.length() >= 20000) {
						contentView.setText(Html.fromHtml(ccString.substring(0, 20000)).toString().trim() + "...");
					} else {
						contentView.setText(Html.fromHtml(ccString.replace("<img", "<b").replace("<a ", "<b ")
								.replace("<IMG", "<b").trim()).toString().trim());
					}

				} else {
					// Other rows turn full-width colons into ASCII ones and shorten the "发表时间："
					// prefix to "时间:".
					floorView.setText(data.get(position).get("floor").toString());
					auhotrView.setText(data.get(position).get("author").toString().replace("：", ":"));
					pubTimeView.setText(data.get(position).get("pubTime").toString().replace("发表时间：", "时间:"));
					contentView.setText(Html.fromHtml("回复：" + data.get(position).get("info").toString()));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void setReplyListener(View.OnClickListener listener) {
		mListener = listener;
	}

	/**
	 * Keeps at most one panel open: tapping the open panel's button closes it and clears
	 * currentView, while tapping another row's button closes the old panel and opens the new one.
	 */
	private View.OnClickListener replyButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			LinearLayout view = (LinearLayout) v.getTag();
			if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
				currentView.setVisibility(View.INVISIBLE);
				if (currentView.equals(view)) {
					currentView = null;
					return;
				}
			}
			currentView = view;
			currentView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Closes the open panel, if any, and forgets it, so the next tap opens a panel without first
	 * closing one.
	 */
	public void hideReplyButton() {
		if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
			currentView.setVisibility(View.INVISIBLE);
			currentView = null;
		}
	}
}
