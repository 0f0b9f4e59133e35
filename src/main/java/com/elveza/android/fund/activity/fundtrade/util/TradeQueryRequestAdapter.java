/*
 * Renders trade requests in a two-part table and makes each row open a detail screen. getLeftView
 * shows the fund name and code, and getRightView shows the business type, applied amount and
 * applied volume. Both attach the same click logic: look up the row's pageName in clazzMap, call
 * setGoBack, then start the matching activity with the serial number, page name and a title as
 * extras. The static DetailTradeQueryBaseActivity.canClick flag gates every launch from either
 * half.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.DetailBuyApplicationActivity;
import com.elveza.android.fund.activity.fundtrade.DetailFundConversionActivity;
import com.elveza.android.fund.activity.fundtrade.DetailRedemptionApplicationActivity;
import com.elveza.android.fund.activity.fundtrade.DetailSetBonusActivity;
import com.elveza.android.fund.activity.fundtrade.DetailTradeQueryBaseActivity;
import com.elveza.android.fund.activity.fundtrade.DetailTurnIntoCustodyActivity;
import com.elveza.android.fund.activity.fundtrade.TradeQueryActivity;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.util.log.Logger;

import java.util.HashMap;
import java.util.List;

public class TradeQueryRequestAdapter extends TableView.TableAdapter implements GoBackable {

	private static final String TAG = "TradeQueryRequestAdapter";

	private LayoutInflater mInflater;

	/**
	 * Kept because the click handlers build intents and start activities with it long after the
	 * constructor returns.
	 */
	private Context mContext;
	
	/**
	 * Maps a row's pageName to the activity class that shows its details; init fills it once
	 * during construction.
	 */
	private HashMap<String, Class<?>> clazzMap;

	public TradeQueryRequestAdapter(Context iContext, List topRowList,
			List normalList) {
		super(topRowList, normalList);
		mInflater = LayoutInflater.from(iContext);
		mContext = iContext;
		// init must run here, before any row view is built, because both click handlers read
		// clazzMap.
		init();
	}
	
	/**
	 * Keys must match pageName values exactly. A row with an unknown pageName opens nothing.
	 */
	private void init() {
		clazzMap = new HashMap<String, Class<?>>();
		
		// The first two keys both open DetailBuyApplicationActivity, so two different pageName
		// values lead to the same screen.
		clazzMap.put("认购", DetailBuyApplicationActivity.class);
		clazzMap.put("申购", DetailBuyApplicationActivity.class);
		clazzMap.put("赎回", DetailRedemptionApplicationActivity.class);
		clazzMap.put("转换", DetailFundConversionActivity.class);
		clazzMap.put("转托管入", DetailTurnIntoCustodyActivity.class);
		clazzMap.put("设置分红方式", DetailSetBonusActivity.class);
	}

	@Override
	public View getLeftView(List list, final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(
					R.layout.item_list_leftpart_tradequery, parent, false);
		// Shade follows position parity, matching getRightView so both halves of a row agree.
		convertView.setBackgroundResource(position % 2 == 0 ? R.color.fundredemp_light
				: R.color.fundredemp_dark);

		final TradeQueryRequestData info = (TradeQueryRequestData) getItem(list,
				position);

		TextView nameView = (TextView) convertView
				.findViewById(R.id.tv_fund_name);
		TextView codeView = (TextView) convertView
				.findViewById(R.id.tv_fund_code);

		String code = info.getFundCode();
		String name = info.getFundName();
		String[] content = Formattion.getTitleContent(name, code);
		Logger.v(TAG, "name:" + name);
		nameView.setText(content[0]);
		codeView.setText(content[1]);
		
		// A new listener is set on every call, including on recycled views, so it always captures
		// the info for the current position rather than for a row shown earlier.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// canClick is checked and cleared before startActivity, so a second tap on either
				// half of any row does nothing until something sets the flag back to true.
				if (DetailTradeQueryBaseActivity.canClick && clazzMap.get(info.getPageName()) != null) {
					DetailTradeQueryBaseActivity.canClick = false;
					Intent intent = new Intent(mContext, clazzMap.get(info
							.getPageName()));
					intent.putExtra("serialNo", info.getSerialNo());
					intent.putExtra("pageName", info.getPageName());
					intent.putExtra("titleName", "交易查询详情");
					// setGoBack runs before startActivity, so each launch adds exactly one entry
					// to FundApp.GoBack.
					setGoBack();
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	@Override
	public View getRightView(List list, int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(
					R.layout.item_list_rightpart_tradequery1, parent, false);
		convertView.setBackgroundResource(position % 2 == 0 ? R.color.fundredemp_light
				: R.color.fundredemp_dark);

		final TradeQueryRequestData info = (TradeQueryRequestData) getItem(list,
				position);

		TextView colView = (TextView) convertView.findViewById(R.id.col1);
		colView.setText(info.getBusinType());

		TextView col2_1View = (TextView) convertView.findViewById(R.id.col2_1);
		col2_1View.setText(TextUtils.productFormatText(info
				.getAppAmount()));

		TextView col2_2View = (TextView) convertView.findViewById(R.id.col2_2);
		col2_2View
				.setText(TextUtils.productFormatText(info.getAppVol()));
		
		// Same launch logic as the left half, so a tap anywhere on the row opens the same detail
		// screen.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (DetailTradeQueryBaseActivity.canClick && clazzMap.get(info.getPageName()) != null) {
					DetailTradeQueryBaseActivity.canClick = false;
					Intent intent = new Intent(mContext, clazzMap.get(info
							.getPageName()));
					intent.putExtra("serialNo", info.getSerialNo());
					intent.putExtra("pageName", info.getPageName());
					intent.putExtra("titleName", "交易查询详情");
					setGoBack();
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}
	
	// 640 像素宽的屏幕上按钮使用固定尺寸
	private void setScreenBtnSize(TextView mTextView) {
		if (FundApp.WIDTH == 640) {
			mTextView.setLayoutParams(new LinearLayout.LayoutParams(dip2px(54),
					dip2px(36)));
		}
	}
	

	private int dip2px(int dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) ((double) dpValue * scale + 0.5);
	}

	@Override
	public void setGoBack() {
		// Records TradeQueryActivity's class name under the key back2 and pushes it onto
		// FundApp.GoBack; both click handlers call this once per detail screen they launch.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2",
				TradeQueryActivity.class.getName());
		FundApp.GoBack.push(gobackBundle);

	}

}
