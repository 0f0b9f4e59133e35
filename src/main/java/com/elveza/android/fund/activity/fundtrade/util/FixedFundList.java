/*
 * Builds a scrollable summary of fixed-term fund holdings: one inflated block per fund, each with
 * a header, a short ListView of hold records and, when a fund has more than two records, a "see
 * more" footer. setFixedFundInfo reuses the ListHolder blocks kept in mArray_FixedFundInfo by
 * index, creates missing ones and drops surplus ones. Each block's AssetsAdapter reports a pixel
 * height that setContainerHeight forces onto the list container, so the ListView never scrolls
 * inside the ScrollView. Sell buttons in every row share this view as their click listener. Each
 * navigation pushes the current context's class name onto FundApp.GoBack through setGoBack.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.fixed.FixedFundAppointSellNextActivity;
import com.elveza.android.fund.activity.fixed.FixedFundSellDetailActivity;
import com.elveza.android.fund.activity.fixed.FixedFundSellNextActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundData;
import com.elveza.android.fund.bean.fundtrade.FixedFundAssetsFundHoldData;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.util.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 定期宝用户资产汇总统计页面
 * 
 */
public class FixedFundList extends ScrollView implements View.OnClickListener {
	private Context mContext;
	private final String STYLETHREE = "我持有的理财产品到期一览";
	private final String STYLEFOUR = "定期宝余额明细";
	private Dialog mDialog_detail;
	private final String STYLEONE = "基金产品";
	private final String STYLETWO = "债商理财产品";
	private LayoutInflater mLayoutInflater;
	private LinearLayout mRoot;
	
	/**
	 * One holder per displayed fund block; the index matches the position in the last list passed
	 * to setFixedFundInfo, and each holder's infoView is a child of mRoot.
	 */
	private ArrayList<ListHolder> mArray_FixedFundInfo = new ArrayList<ListHolder>();
	/**
	 * Cached at init and used by endDayShow for a date that falls on today.
	 */
	private int redColor = 0;
	private LinearLayout lltiptext;
	/**
	 * Row height in dp; AssetsAdapter converts it to pixels both for each row and for the total
	 * container height.
	 */
	public final static int ITEM_HEIGHT = 45;
	
		public FixedFundList(Context context) {
		super(context);
		init(context);
	}

	public FixedFundList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FixedFundList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Called by every constructor; all later methods rely on mRoot and lltiptext being set here.
	 */
	private void init(Context context) {
		mContext = context;
		//注册解析器
		mLayoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
		//定义根节点
		mRoot = (LinearLayout) mLayoutInflater.inflate(R.layout.view_fixedfundlist, null);
		//添加根节点到当前view
		addView(mRoot);
		lltiptext = (LinearLayout) mRoot.findViewById(R.id.lltiptext);
		redColor = mContext.getResources().getColor(R.color.myassert_color_red);
	}
	
	/**
	 * Records the hosting context's class under "back2" so the screen being started can find its
	 * way back here.
	 */
	private void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", mContext.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}
	
	/**
	 * Syncs the on-screen blocks with the given list in three passes: update or create a holder
	 * for each index, remove holders past the new size, then show the tip layout only when the
	 * list is non-empty. An empty list removes every block and hides the tip.
	 */
	public void setFixedFundInfo(final ArrayList<FixedFundAssetsFundData> fixedfundAssetsData) {
		
		for (int i = 0; i < fixedfundAssetsData.size(); i++) {
			ListHolder holder;
			//如果给定位置超过定义过的holder
			if (i >= mArray_FixedFundInfo.size()) {
				holder = new ListHolder();
				//获得基金信息view
				holder.infoView = mLayoutInflater.inflate(R.layout.view_fixedfundinfo, null);
				holder.tv_fixedfund_fundname_fundcode = (TextView) holder.infoView.findViewById(R.id.tv_fixedfund_fundname_fundcode);
				//获得列表Listview的容器
				holder.listContainer = (LinearLayout) holder.infoView.findViewById(R.id.listview_container);
				//获得用户列表
				holder.listView = (ListView) holder.infoView.findViewById(R.id.listview_myAssets);
				//没有基金提示
				holder.fundNoFoundLayout = (RelativeLayout) holder.infoView.findViewById(R.id.textView_noFund);
				//汇总头信息
				holder.upliearLayout = (LinearLayout) holder.infoView.findViewById(R.id.data_up_layout);
				//提示信息
				holder.alertText = (TextView) holder.infoView.findViewById(R.id.myassert_alerter_text);
				//最近收益
				holder.tv_fixedfund_wfsy_qrnh = (TextView) holder.infoView.findViewById(R.id.tv_fixedfund_wfsy_qrnh);
				//当前可取存出总份额
				holder.tv_fixdfund_dqkq_cyzfe = (TextView) holder.infoView.findViewById(R.id.view_fixdfund_dqkq_cyzfe);
				//当前日期
				holder.tv_fixedfund_date = (TextView) holder.infoView.findViewById(R.id.tv_fixedfund_date);
				// On a screen 640 pixels wide the date text is shrunk to 11sp to fit.
				if (FundApp.WIDTH==640) {
					holder.tv_fixedfund_date.setTextSize(11);
				}
				//分笔收益
				holder.tv_fixedfund_fdsy = (TextView) holder.infoView.findViewById(R.id.view_fixedfund_fdsy);
				//头信息重定义
				holder.myassert_head_layout = (LinearLayout) holder.infoView.findViewById(R.id.myassert_head_layout);
				
				// Added to the array and to mRoot together so the array index keeps matching the
				// child order used by the removal loop below.
				mArray_FixedFundInfo.add(holder);
				mRoot.addView(holder.infoView);
			} else {
				holder = mArray_FixedFundInfo.get(i);
			}
			//一般2条信息以内肯定不走这个分支
			if (fixedfundAssetsData.get(i).getHoldFundList().size() > 2) {
				// The footer is attached once per holder; a later call with more than two records
				// keeps the existing footer.
				if (holder.footView == null) {
					holder.footView = mLayoutInflater.inflate(R.layout.view_fixedfundinfo_footview, null);
					holder.tv_footView_more = (TextView) holder.footView.findViewById(R.id.fixedfundinfo_more);
					holder.tv_footView_more.setText(Html.fromHtml(new String("<font color='#2D496E'><u>点此查看更多</u></font>")));
					// The adapter is cleared before adding the footer because ListView before API
					// 19 only accepts footers added while no adapter is set; the new adapter is
					// set again further down.
					holder.listView.setAdapter(null);
					holder.listView.addFooterView(holder.footView);
				}
			} else if (holder.footView != null) {
				holder.listView.removeFooterView(holder.footView);
				holder.footView = null;
				holder.tv_footView_more = null;
			}
			//列表adapter
			holder.adapter = new AssetsAdapter(fixedfundAssetsData.get(i));
			//基金名字(基金Code)
			holder.tv_fixedfund_fundname_fundcode.setText(fixedfundAssetsData.get(i).getFundName()+"("+fixedfundAssetsData.get(i).getFundCode()+")");
			//最近收益
			holder.tv_fixedfund_wfsy_qrnh.setText("每万份收益:"+fixedfundAssetsData.get(i).getUnitAcc() +"  7日年化:"+fixedfundAssetsData.get(i).getAnnual7D()+"%");
			//当前可取存出总份额
			holder.tv_fixdfund_dqkq_cyzfe.setText(Html.fromHtml(fixedfundAssetsData.get(i).getTotalVol()));
			//时间
			holder.tv_fixedfund_date.setText(fixedfundAssetsData.get(i).getNavdateFormat());
			//分笔收益
			holder.tv_fixedfund_fdsy.setText(fixedfundAssetsData.get(i).getSumProfit());
			//设置adapter
			holder.listView.setAdapter(holder.adapter);
			// Captured so the click listeners read the right fund from fixedfundAssetsData when
			// they fire later.
			final int position = i;
			holder.myassert_head_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Fund fund = new Fund();
					Intent intent = new Intent(mContext, FundDetailActivityGroup.class);
					Bundle bundle = new Bundle();
					//基金代码
					fund.setmFundCode(fixedfundAssetsData.get(position).getFundCode());
					//基金名称
					fund.setmFundName(fixedfundAssetsData.get(position).getFundName());
					// The fund type is looked up in a local database by fund code when the header
					// is tapped, not when the list is built.
					fund.setmFundType(StockQueryHelper.queryStockTypeByCode(StockQueryHelper.openDatabase(mContext), fixedfundAssetsData.get(position).getFundCode()));
					bundle.putSerializable("fund",fund);
					intent.putExtras(bundle);
					setGoBack();
					mContext.startActivity(intent);
				}
			});
			
			//更多
			if (holder.footView != null) {
				// Tapping the footer passes the whole fund record to the detail screen; it relies
				// on the record being Serializable at runtime.
				holder.footView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,FixedFundSellDetailActivity.class);
						intent.putExtra("FixedFundAssetsFundData", (Serializable) fixedfundAssetsData.get(position));
						mContext.startActivity(intent);
						setGoBack();
					}
				});
			}
			
			// Must run after holder.adapter is replaced, since the height comes from the new
			// adapter's record count.
			setContainerHeight(holder);
			// 最后一条记录时，显示说明文字
			if (i == fixedfundAssetsData.size() - 1) {
				holder.alertText.setVisibility(View.VISIBLE);
				holder.alertText.setText(Html
						.fromHtml("到期日：<font color=#dc0000>红色</font>表示到期, <font color=#ff6600>橙色</font>表示即将到期。"));
			}
		}
		
		// Removes surplus holders from the end backwards so remove(i) never shifts an index still
		// to be visited; for 5 holders and 3 funds it removes indices 4 and 3.
		if (mArray_FixedFundInfo.size() > fixedfundAssetsData.size()) {
			for (int i = mArray_FixedFundInfo.size() - 1; i >= fixedfundAssetsData.size(); i--) {
				ListHolder holder = mArray_FixedFundInfo.get(i);
				mRoot.removeView(holder.infoView);
				mArray_FixedFundInfo.remove(i);
			}
		}
		if(fixedfundAssetsData.size()>0){
			lltiptext.setVisibility(VISIBLE);
		}
		else{
			lltiptext.setVisibility(GONE);
		}
	}
	
	public int getCount() {
		return mArray_FixedFundInfo.size();
	}
	
	/**
	 * Removes every block from mRoot and empties the holder array; the tip layout's visibility is
	 * left unchanged.
	 */
	public void reset() {
		for (ListHolder holder : mArray_FixedFundInfo) {
			mRoot.removeView(holder.infoView);
		}
		mArray_FixedFundInfo.clear();
	}
	
	/**
	 * Re-applies each container height and redraws rows from the adapters' current lists without
	 * rebuilding anything.
	 */
	public void refreshList() {
		for (ListHolder holder : mArray_FixedFundInfo) {
			setContainerHeight(holder);
			holder.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * @param holder 设置主view的高度
	 */
	private void setContainerHeight(ListHolder holder) {
		//获取容器的布局
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.listContainer.getLayoutParams();
		params.height = holder.adapter.getHeight();
		holder.listContainer.setLayoutParams(params);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only sell buttons are handled; their tag is the hold record set in
		// AssetsAdapter.getView.
		if (v.getId() == R.id.button_sell) {
			FixedFundAssetsFundHoldData mData = (FixedFundAssetsFundHoldData)v.getTag();
			Intent intent;
			// Records open for immediate redemption go to the sell screen with code and name only;
			// the rest go to the appointment screen with the record itself plus expiry, draw date
			// and minimum amount extras.
			if (mData.allowRedempt()) {
				intent=new Intent(mContext, FixedFundSellNextActivity.class);
				intent.putExtra("fundCode", mData.getFixedFundAssetsData().getFundCode());
				intent.putExtra("fundName", mData.getFixedFundAssetsData().getFundName());
			} else {
				intent = new Intent(mContext, FixedFundAppointSellNextActivity.class);
				intent.putExtra(FixedFundAssetsFundHoldData.CLASSNAME, mData);
				intent.putExtra("FundCode", mData.getFixedFundAssetsData().getFundCode());
				intent.putExtra("FundName", mData.getFixedFundAssetsData().getFundName());
				intent.putExtra("ExpireField",mData.getExpiredField());
				intent.putExtra("NextExpiredDate",mData.getNextExpireDate());
				intent.putExtra("DrawAccountDate", mData.getDrawAccountDate());
				intent.putExtra("MinSh", mData.getFixedFundAssetsData().getMinSh());
				intent.putExtra("MinHold", mData.getFixedFundAssetsData().getMinHold());
				intent.putExtra("TotalVol", mData.getFixedFundAssetsData().getTotalVol());
			}
			mContext.startActivity(intent);
			setGoBack();
		}
	}
	
	/*
	 * 
	 * 表示万份单位，保留两位小数
	 */
	private String formatText(double value) {
		DecimalFormat df0 = new DecimalFormat("#0.00");
		return df0.format(value);
	}
	
	/*
	 * 
	 * 表示份数,产品名称，小数点后面保留两位有效数字 当小于1000000时，显示2位小数 当在1000000到10000000之间时，显示1位小数
	 * 当大于10000000时，显示整数
	 */
	private String productFormatText(double value) {
		DecimalFormat df0;
		if (value < 1000000) {
			df0 = new DecimalFormat("#0.00");
		} else if (1000000 <= value && value < 10000000) {
			df0 = new DecimalFormat("#0.0");
		} else {
			df0 = new DecimalFormat("#0");
		}
		return df0.format(value);
	}
	
	/*
	 * 表示份额，保留两位有效数字 当小于100000时，显示2位小数 当在100000到1000000之间时，显示1位小数
	 * 当大于1000000时，显示整数
	 */
	private String vauleFormatText(double value) {
		boolean negative = false;
		if (value > 0) {
			negative = true;
		}
		value = Math.abs(value);
		DecimalFormat df0;
		if (value < 100000) {
			df0 = new DecimalFormat("#0.00");
		} else if (100000 <= value && value < 1000000) {
			df0 = new DecimalFormat("#0.0");
		} else {
			df0 = new DecimalFormat("#0");
		}
		String back = df0.format(negative ? value : -value);
		if (back.equals("-0.00")) {// 当试取存出总份额为0时，不显示负号
			back = back.substring(1);
		}
		return back;
	}
	
	/**
	 * Parses today and the given date with the same day-only pattern, so the millisecond
	 * difference divided by one day is a whole-day count. Zero days colours the text red and one
	 * day colours it yellow; any other count or an unparseable date leaves the colour unchanged.
	 */
	private void endDayShow(TextView textView, String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(Calendar.getInstance().getTime());
		Date beginDate;
		Date endDate;
		try {
			beginDate = sdf.parse(today);
			endDate = sdf.parse(time);
			long day = (endDate.getTime() - beginDate.getTime())
					/ (24 * 60 * 60 * 1000);
			if (day==0) {
				textView.setTextColor(redColor);
			} else if (day == 1){
				textView.setTextColor(mContext.getResources().getColor(R.color.myassert_color_yellow));
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows at most two hold records for one fund; the full list is left to the screen opened from
	 * the footer.
	 */
	class AssetsAdapter extends BaseAdapter{
		private List<FixedFundAssetsFundHoldData> mDataList = new ArrayList<FixedFundAssetsFundHoldData>();
		/**
		 * Also tells getHeight to reserve one extra row for the footer.
		 */
		private boolean isMoreThan2Records = false;	//是否超过两条记录
		public AssetsAdapter(FixedFundAssetsFundData fixedFundAssetsFundData) {
			List<FixedFundAssetsFundHoldData> items = new ArrayList<FixedFundAssetsFundHoldData>();
			//超过两条
			if (fixedFundAssetsFundData.getHoldFundList().size() > 2) {
				items.add(fixedFundAssetsFundData.getHoldFundList().get(0));
				items.add(fixedFundAssetsFundData.getHoldFundList().get(1));
				isMoreThan2Records = true;
			} else {
				items = new ArrayList<FixedFundAssetsFundHoldData>(fixedFundAssetsFundData.getHoldFundList());
				isMoreThan2Records = false;
			}
			
			//数据集
			mDataList = items;
		}
		
		//获得adapter中对象总高度
		public int getHeight() {
			int count = mDataList.size();
			if (isMoreThan2Records) {
				count += 1;
			}
			return count * dip2px(ITEM_HEIGHT);
		}
		
		/**
		 * Rounds to the nearest pixel: 45 dp at density 1.5 gives 67.5 + 0.5 = 68.
		 */
		private int dip2px(int dpValue) { 
		    final float scale = mContext.getResources().getDisplayMetrics().density; 
		    return (int) ((double) dpValue * scale + 0.5); 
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

		/**
		 * Recycles row views through the Holder tag, so every property set conditionally here has
		 * an explicit else branch that resets it for reused rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_my_fixedfundassets, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// 强制背景项高度
			LinearLayout.LayoutParams bgParams = (LinearLayout.LayoutParams) holder.background.getLayoutParams();
			bgParams.height = dip2px(ITEM_HEIGHT);
			holder.background.setLayoutParams(bgParams);
			
			FixedFundAssetsFundHoldData data = mDataList.get(position);
			//决定显示不同颜色的控件，提示不同到期状态，3种状态
			int dateColor = data.getAllowRedemptDateColor(mContext);
			//分额
			holder.tv_sharehold.setText(TextUtils.formatCash(data.getAvailVol()));
			holder.tv_sharehold.setTextColor(dateColor);
			
			if (dateColor == mContext.getResources().getColor(R.color.myassert_color_yellow)) {
				holder.tv_tips.setText("即将到期");
			} else if (dateColor == mContext.getResources().getColor(R.color.myassert_color_red)) {
				holder.tv_tips.setText("已到期");
			} else {
				holder.tv_tips.setText("未到期");
			}
			holder.tv_tips.setTextColor(dateColor);
			 
			//可赎回日期
			holder.tv_dateopen.setText(data.getAllowRedemptDateFormat());
			holder.tv_dateopen.setTextColor(dateColor);
			if (FundApp.WIDTH==640) {
				holder.tv_dateopen.setTextSize(12);
			}
			//是否即期赎回　
			holder.button_sell.setText(data.allowRedempt() ? "卖出": "预约卖出");
			
			//数量为０，和可赎回日期为canNotOperate　时候
			if (data.getAvailVol().equals("0") || data.canNotOperate()) {
				holder.button_sell.setBackgroundResource(R.drawable.fund_list_buy_disable);
				holder.button_sell.setTextColor(mContext.getResources().getColor(R.color.fund_list_buy_disable));
				holder.button_sell.setOnClickListener(null);
			} else {
				holder.button_sell.setBackgroundResource(R.drawable.button_normal_fundpurchase_list);
				holder.button_sell.setTextColor(mContext.getResources().getColor(android.R.color.white));
				holder.button_sell.setOnClickListener(FixedFundList.this);
			}
			holder.button_sell.setTag(data);
			
			// Rows default to the middle background; when the list has two records or fewer, the
			// last row switches to the bottom background, while with more records the footer
			// closes the list instead.
			holder.background.setBackgroundResource(R.drawable.fixed_home_item_middle_bg);
			
			if (!isMoreThan2Records) {
				if (mDataList.size() == 1) {
					holder.background.setBackgroundResource(R.drawable.bg_appointment_list_bottom_normal);
				} else if (mDataList.size() == 2 && position == 1) {
					holder.background.setBackgroundResource(R.drawable.bg_appointment_list_bottom_normal);
				}
			}
			
			return convertView;
		}
		
		private class Holder {
			LinearLayout background;
			TextView tv_dateopen;
			TextView tv_sharehold;
			TextView button_sell;
			TextView tv_tips;
			public Holder(View convertView) {
				background = (LinearLayout) convertView.findViewById(R.id.item_background);
				tv_sharehold = (TextView)convertView.findViewById(R.id.tv_sharehold);
				tv_dateopen = (TextView)convertView.findViewById(R.id.tv_dateopen);
				button_sell = (TextView)convertView.findViewById(R.id.button_sell);
				tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
			}
		}
		
		class ButtonTag {
			private FixedFundAssetsFundHoldData assetsData;
			private String bankName;
			public FixedFundAssetsFundHoldData getAssetsData() {
				return assetsData;
			}
			public String getBankName() {
				return bankName;
			}
			public ButtonTag(FixedFundAssetsFundHoldData assetsData) {
				super();
				this.assetsData = assetsData;
			}
		}
	}
	
	/**
	 * Keeps the views and adapter of one fund block so setFixedFundInfo can refill it without
	 * inflating it again; footView and tv_footView_more are null while the fund has two records or
	 * fewer.
	 */
	class ListHolder{
		View infoView;	//view信息
		LinearLayout listContainer;	//容器
		ListView listView;			//list
		LinearLayout myassert_head_layout;	//列表头
		TextView alertText;			//底部文字
		RelativeLayout fundNoFoundLayout;	//没有数据提示
		LinearLayout upliearLayout;	//列表头汇总数据
		TextView tv_fixedfund_fundname_fundcode;
		TextView tv_fixedfund_wfsy_qrnh;
		TextView tv_fixdfund_dqkq_cyzfe;
		TextView tv_fixedfund_date;
		TextView tv_fixedfund_fdsy;
		
		AssetsAdapter adapter;
		View footView;
		TextView tv_footView_more;
	}
}
