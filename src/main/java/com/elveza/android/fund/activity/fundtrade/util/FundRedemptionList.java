/*
 * Shows a scrollable list of the user's fund holdings, grouped into one section per bank. Each
 * section has a bank-name header and a ListView of holdings with a sell button on each row.
 * addBankInfo reuses sections already inflated, matched by index, adds any new ones and removes
 * leftovers from the end. Each section's list container is given an explicit pixel height of row
 * count × 50dp. A sell click reads the button's DealInfo tag, opens FundRedemptionNextActivity
 * with the bank name and holding, and pushes a back-stack entry.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionActivity;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionNextActivity;
import com.elveza.android.fund.util.GoBackable;

import java.util.ArrayList;
import java.util.List;

/**
 * 赎回--支持的银行的基金列表
 * */
public class FundRedemptionList extends ScrollView implements View.OnClickListener,GoBackable {
	
	/**
	 * The ScrollView's only child; it holds one inflated section per bank, in the same order as
	 * mArray_bankInfo.
	 */
	private LinearLayout layout_2;
	private Context mContext;//上下文 
	/**
	 * Entry i matches bankName[i] from the most recent addBankInfo call.
	 */
	private ArrayList<Holder> mArray_bankInfo = new ArrayList<Holder>();
	private LayoutInflater mLayoutInflater;//layout视图
	
	
	/**
	 * A dp value; getHeight converts it to pixels and multiplies by the row count to size each
	 * list container.
	 */
	private final int ITEM_HEIGHT = 50;//指定一个值，为了让赎回列表的高度准确
	
	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public FundRedemptionList(Context context) {
		super(context);
		init(context);
	}
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param attrs AttributeSet
	 */
	public FundRedemptionList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param attrs AttributeSet
	 * @param defStyle 布局style
	 */
	public FundRedemptionList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 初始化
	 * @param context 上下文
	 */
	private void init(Context context) {
		mContext = context;
		// All sections go inside layout_2 because a ScrollView takes a single direct child.
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//布局Layout-------------------
		layout_2 = new LinearLayout(context);
		layout_2.setOrientation(LinearLayout.VERTICAL);
		addView(layout_2);
	}
	
	/**
	 * 为赎回列表添加银行信息
	 * @param bankName 银行名称
	 * @param dataList 对应的基金列表
	 */
	public void addBankInfo(String[] bankName,List<AssetsData>[] dataList) {
		// bankName and dataList are read in step, so dataList needs at least bankName.length
		// non-null entries. Example: three sections on screen and a call with two banks reuses
		// sections 0 and 1 with new adapters, then removes section 2.
		Holder holder;
		for (int i = 0; i < bankName.length; i++) {
			if(i>=mArray_bankInfo.size()){//第一次加载银行信息
				//新建LinearLayout
				holder = new Holder();
				holder.infoView = mLayoutInflater.inflate(R.layout.view_bankinfo, null);//添加到layout2
				holder.bankName = (TextView)holder.infoView.findViewById(R.id.textview_bank);
				holder.listContainer = (LinearLayout)holder.infoView.findViewById(R.id.listview_container);
				holder.listView = (ListView)holder.infoView.findViewById(R.id.listview_myAssets);
				//保存layout
				mArray_bankInfo.add(holder);
				layout_2.addView(holder.infoView);
			}
			else{//更新数据
				holder = mArray_bankInfo.get(i);
			}
			// A new adapter on every call means reused sections show the new list and the new bank
			// name.
			holder.adapter = new AssetsAdapter(dataList[i],bankName[i]);
			holder.bankName.setText(bankName[i]);
			holder.listView.setAdapter(holder.adapter);
			// Must follow setAdapter, because setContainerHeight reads the height from
			// holder.adapter.
			setContainerHeight(holder);//设置listView的高度
		}
		
		if(mArray_bankInfo.size()>bankName.length){//更新之后，如果赎回列表中的银行数少于之前的银行数
			int count = bankName.length;
			// Walks backwards from the last section down to index count, so earlier indexes stay
			// valid while items are removed.
			for (int i = mArray_bankInfo.size() - 1; i >= count; i--) {
				Holder holder1 = mArray_bankInfo.get(i);
				layout_2.removeView(holder1.infoView);
				mArray_bankInfo.remove(holder1);
			}
		}
		
	}
	
	/**
	 * 重置赎回列表
	 */
	public void reset(){
		// After this, the next addBankInfo call inflates every section from scratch.
		for (Holder holder : mArray_bankInfo) {
			layout_2.removeView(holder.infoView);
		}
		mArray_bankInfo.clear();
	}
	
	/**
	 * 列表数据更新
	 */
	public void refreshList() {
		// Meant for lists passed earlier that have changed in place. The height is recomputed
		// first because the row count may have changed.
		for (Holder holder : mArray_bankInfo) {
			setContainerHeight(holder);//设置listView的高度
			holder.adapter.notifyDataSetChanged();//更新列表
		}
	}
	
	/**
	 * 设置listview的高度
	 * @param holder holder
	 */
	private void setContainerHeight(Holder holder) {
		// The cast relies on listContainer sitting inside a LinearLayout in view_bankinfo.
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.listContainer.getLayoutParams();
		para.height = holder.adapter.getHeight();
		holder.listContainer.setLayoutParams(para);
	}

	/**
	 * 赎回按钮事件
	 */
	@Override
	public void onClick(View v) {
		// The tag is set in getView on each sell button, and this listener is attached only to
		// those buttons.
		DealInfo info = (DealInfo)v.getTag();
		String bankName = info.bankName;
		AssetsData data = info.data;
		Intent intent = new Intent(mContext,FundRedemptionNextActivity.class);
		intent.putExtra("bankName", bankName);
		intent.putExtra("assetsData", data);
		mContext.startActivity(intent);
		
		// Pushed after starting the next screen, so going back from it returns to
		// FundRedemptionActivity.
		setGoBack();// 添加"赎回"退后栈
	}
	
	/**
	 * One per bank section; it keeps the views and adapter so a later addBankInfo or refreshList
	 * can update them in place.
	 */
	class Holder{
		TextView bankName;
		LinearLayout listContainer;
		ListView listView;
		AssetsAdapter adapter;
		View infoView;
	}
	/**
	 * listview数据适配器
	 */
	class AssetsAdapter extends BaseAdapter{
		private List<AssetsData> mDataList;//基金数据列表
		private String mBankName;//银行名称
		
		/**
		 * 构造方法
		 * @param dataList 基金列表数据
		 * @param bankName 银行名称
		 */
		public AssetsAdapter(List<AssetsData> dataList,String bankName){
			mDataList = dataList;
			mBankName = bankName;
		}
		
		/**
		 * dp值转换为像素值
		 * @param dpValue dp值
		 * @return 像素值
		 */
		private int dip2px(int dpValue){
		    // Adds 0.5 before truncating, to round to the nearest pixel: 50dp at density 1.33
		    // gives 66.5 + 0.5 = 67.0, so 67px.
		    final float scale = mContext.getResources().getDisplayMetrics().density;
		    return (int) (dpValue * scale + 0.5);
		}
		
		/**
		 * 计算listview的高度
		 * @return listview的高度
		 */
		public int getHeight(){
			int height = 0;
			// Example: 3 holdings at density 2.0 give 3 × 100 = 300px. An empty list gives 0,
			// which collapses the section to just its header.
			height = mDataList.size()*dip2px(ITEM_HEIGHT);
			return height;
		}
		
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Reuses the row's Holder from the view tag. The click listener is set only at
			// inflation, since it stays attached when the row is recycled.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_my_assets, null);
				holder = new Holder(convertView);
				holder.button_detail.setOnClickListener(FundRedemptionList.this);
				convertView.setTag(holder);
			}
			else{
				holder = (Holder)convertView.getTag();
			}
			//背景-----------------------------
			holder.background.setBackgroundResource(position%2==0?R.drawable.list_bg_light_myassets:R.drawable.list_bg_dark_myassets);
			// Even positions get the light background and odd ones the dark. The row itself is
			// fixed at 45dp, while the container allows 50dp per row.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.background.getLayoutParams();
			layoutParams.height = dip2px(45);
			holder.background.setLayoutParams(layoutParams);
			//内容-----------------------------
			AssetsData data = mDataList.get(position);
			// Names shorter than 9 characters go on line one with the code on line two. Longer
			// names split after 8 characters: a 12-character name shows characters 0–7, then 8–11
			// followed by three spaces and the code.
			if(data.getFundName().length()<9)
				holder.textView_name.setText(data.getFundName()+"\n"+data.getFundCode());
			else
				holder.textView_name.setText(data.getFundName().substring(0, 8)+"\n"+data.getFundName().substring(8)+"   "+data.getFundCode());
			holder.textView_share.setText(data.getHoldingShare());
			holder.textView_value.setText(data.getNav());
			holder.button_detail.setText("卖出");
			//按钮赎回----------------------------------------
			DealInfo info = new DealInfo(mBankName, data);
			holder.button_detail.setTag(info);
			// Only the exact string "false" disables selling; any other value, including null,
			// leaves the button active.
			if ("false".equals(data.getMethod())) {
				holder.button_detail.setClickable(false);
				holder.button_detail.setEnabled(false);
				holder.button_detail.setFocusable(false);
				holder.button_detail.setBackgroundColor(0);
				holder.button_detail.setTextColor(mContext.getResources().getColor(android.R.color.black));
			} else {
				// A recycled row may come from a disabled one
				holder.button_detail.setClickable(true);
				holder.button_detail.setEnabled(true);
				// Restores the background that the disabled branch cleared to color 0.
				holder.button_detail.setBackgroundResource(R.drawable.button_fundpurchase_list);
				holder.button_detail.setTextColor(mContext.getResources().getColor(android.R.color.white));
			}
			return convertView;
		}

		/**
		 * 基金赎回列表--容器
		 */
		private class Holder{
			TextView textView_name;
			TextView textView_code;
			TextView textView_share;
			TextView textView_value;
			LinearLayout background;
			TextView button_detail;
			/**
			 * Finds the row's views once per inflated row; the Holder is then stored as the row's
			 * tag.
			 */
			public Holder(View conView){
				textView_name = (TextView) conView.findViewById(R.id.item_name);
				textView_code = (TextView) conView.findViewById(R.id.item_code);
				textView_share = (TextView) conView.findViewById(R.id.item_share);
				textView_value = (TextView) conView.findViewById(R.id.item_value);
				background = (LinearLayout) conView.findViewById(R.id.item_background);
				button_detail = (TextView) conView.findViewById(R.id.button_detail);
			}
		}
	}
	/**
	 * 基金赎回列表的信息类
	 */
	private class DealInfo {

		/**
		 * Bank name of the section the row belongs to, taken from the adapter's mBankName.
		 */
		String bankName;//银行名称
		AssetsData data;//基金数据
		
		/**
		 * 构造方法
		 * @param bankName 银行名称
		 * @param data 基金数据
		 */
		public DealInfo(String bankName, AssetsData data) {
			this.bankName = bankName;
			this.data = data;
		}

	}
	
	/**
	 * 设置"返回回退栈"
	 */
	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// The "back2" key holds the class name of the screen to return to.
		gobackBundle.putString("back2", FundRedemptionActivity.class.getName());
		FundApp.GoBack.push(gobackBundle);
	}
	
}
