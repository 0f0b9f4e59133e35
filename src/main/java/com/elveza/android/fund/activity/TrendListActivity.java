/*
 * Shows a fund's history as a table. The fund arrives as the "fund" extra, and its name and code
 * fill a two-line title. The "three" extra picks between a three-column header with one request
 * and a four-column header with another. Both replies are handled in httpCompleted under message
 * id 10040, where each array entry is split on commas into a row. Rows are swapped into
 * mTrendListData, the Vector the adapter was built on, on the UI thread, then notifyDataSetChanged
 * redraws the list.
 */
package com.elveza.android.fund.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.req.ReqFundTrend;
import com.elveza.android.fund.ui.title.TitleBar;
import com.elveza.android.fund.util.TrendAdapter;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrendListActivity extends HttpListenerActivity {

	private Fund mFund;

	private ListView mListView;

	/**
	 * Shared with mAdapter, so it is refilled in place rather than reassigned, and it is changed
	 * only on the UI thread.
	 */
	private Vector<String[]> mTrendListData = new Vector<String[]>();

	private TrendAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trend_list);
		Intent intent = getIntent();
		mFund = (Fund) intent.getSerializableExtra("fund");
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		
		if (mFund != null) {
			if(FundApp.WIDTH==800) {
				mTitleBar.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.titlebar_textsize_small));
			}
			// A name of up to 8 characters goes above the code. A longer name breaks after its 8th
			// character, with the rest followed by the code: "ABCDEFGHIJKL" with "000001" gives
			// "ABCDEFGH" then "IJKL 000001". Names over 14 characters also get the smaller text
			// size.
			if (mFund.getmFundName().length() <= 8) {
				// A code starting with "Guba" loses those four characters, so "Guba000001" shows
				// as "000001".
				if(mFund.getmFundCode().startsWith("Guba")) {
					mTitleBar.setTitleName(mFund.getmFundName() + "\n" + mFund.getmFundCode().substring(4));
				} else {
					mTitleBar.setTitleName(mFund.getmFundName() + "\n" + mFund.getmFundCode());
				}
				
			} else if (mFund.getmFundName().length()>14) {
				mTitleBar.getTitleTextView().setGravity(Gravity.LEFT);
				mTitleBar.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.titlebar_textsize_small));
				if(mFund.getmFundCode().startsWith("Guba")) {
					mTitleBar.setTitleName(mFund.getmFundName().substring(0,8) + "\n" + mFund.getmFundName().substring(8) + 
						" " + mFund.getmFundCode().substring(4));
				} else {
					mTitleBar.setTitleName(mFund.getmFundName().substring(0,8) + "\n" + mFund.getmFundName().substring(8) +
						" " + mFund.getmFundCode());
				}
			} else {
				mTitleBar.getTitleTextView().setGravity(Gravity.LEFT);
				if(mFund.getmFundCode().startsWith("Guba")) {
					mTitleBar.setTitleName(mFund.getmFundName().substring(0,8) + "\n" + mFund.getmFundName().substring(8) + " " + mFund.getmFundCode().substring(4));
				} else {
					mTitleBar.setTitleName(mFund.getmFundName().substring(0,8) + "\n" + mFund.getmFundName().substring(8) +
						" " +  mFund.getmFundCode());
				}
			}
		}
		mTitleBar.setActivity(this);
		mTitleBar.findViewById(R.id.query).setVisibility(View.INVISIBLE);

		LinearLayout listTitle = (LinearLayout) findViewById(R.id.list_title);

		// A missing extra counts as true, so callers that pass nothing get the three-column view.
		Boolean setTile = intent.getBooleanExtra("three", true);
		if (setTile) {
			listTitle.findViewById(R.id.text3).setVisibility(View.GONE);
			((TextView) listTitle.findViewById(R.id.text0)).setText("\u65e5\u671f");
			((TextView) listTitle.findViewById(R.id.text1)).setText("\u6bcf\u4e07\u4efd\u6536\u76ca");
			((TextView) listTitle.findViewById(R.id.text2)).setText("7\u65e5\u5e74\u5316\u6536\u76ca\u7387");
			sendRequest();
		} else {
			((TextView) listTitle.findViewById(R.id.text0)).setText("\u65e5\u671f");
			((TextView) listTitle.findViewById(R.id.text1)).setText("\u5355\u4f4d\u51c0\u503c");
			((TextView) listTitle.findViewById(R.id.text2)).setText("\u7d2f\u8ba1\u51c0\u503c");
			TextView text4 = ((TextView) listTitle.findViewById(R.id.text3));
			text4.setText("\u65e5\u589e\u957f\u7387");
			text4.setPadding(0, 0, 0, 0);
			text4.setGravity(Gravity.CENTER);
			send();
		}
		// This progress indicator is closed in httpCompleted on any SpecialResponse, whether or
		// not it parses.
		startProgress();
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new TrendAdapter(this, mTrendListData);
		mListView.setAdapter(mAdapter);

	}

	// 发送获取基金走势列表的请求
	private void send() {
		addRequest(ReqFundTrend.createFundTrendData("dwjznew", mFund.getmFundCode(), "n", "3y"));
	}

	private void sendRequest() {
		addRequest(ReqFundTrend.createFundTrendData("7rnew", mFund.getmFundCode(), "n", "3y"));
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
             // Back is consumed and handed to FundApp.GoBack instead of the default finish.
             FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		if (resp instanceof SpecialResponse) {
			closeProgress();
			SpecialResponse response = (SpecialResponse) resp;
			switch (response.msg_id) {
			case 10040:
				try {
					Logger.d(response.content);
					JSONObject jsonObject = new JSONObject(response.content);
					// Entries come from "jzdata", or from "qrdata" when that key is absent.
					JSONArray jsonArrayall = jsonObject.optJSONArray("jzdata");
					if (null == jsonArrayall) {
						jsonArrayall = jsonObject.optJSONArray("qrdata");
					}

					// A missing or empty array leaves the previous rows on screen.
					if (jsonArrayall != null && jsonArrayall.length() > 0) {
						// the adapter's rows change on the UI thread, where it is told of them
						final Vector<String[]> rows = new Vector<String[]>();
						for (int i = 0; i < jsonArrayall.length(); i++) {
							// An entry "a,b,c" becomes the row {"a","b","c"}, so each row's length
							// follows its entry, not the column count.
							String[] item = jsonArrayall.getString(i).split(",");
							rows.add(item);
						}
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mTrendListData.clear();
								mTrendListData.addAll(rows);
								mAdapter.notifyDataSetChanged();
							}
						});
						
					}
				} catch (Exception e) {
					// A parse failure is printed and leaves the list unchanged.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

}
