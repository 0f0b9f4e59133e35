/*
 * Builds a scrolling panel for fixed-term funds from an inflated layout. It holds a total-asset
 * header, five action buttons, a product list and a bottom hint bar. The host drives it through
 * paired state calls: valueBean shows loading for the totals, then either setValue fills them or
 * valueOverTime turns the total into a retry link. fixedProductBean, then addFixedProduct or
 * fixedProductOverTime, does the same for the list. Retry taps call back through OnRefreshListener
 * and the two withdrawal buttons through OrderwithdrawlClick. Other taps push a back record with
 * setGoBack and then start a trade or detail screen.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseChooseActivity;
import com.elveza.android.fund.activity.fixed.FixedFundSellAndAppointActivity;
import com.elveza.android.fund.activity.fixed.FixedFundSellNextActivity;
import com.elveza.android.fund.activity.fixed.FixedTradeQueryActivity;
import com.elveza.android.fund.activity.fixed.FixedUnavailableDetailActivity;
import com.elveza.android.fund.activity.fixed.FixedWithdrawalsActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.stockquery.StockQueryHelper;

import java.text.DecimalFormat;
import java.util.List;

public class FixedContentList extends ScrollView implements View.OnClickListener {

	private LinearLayout root;
	/**
	 * Sized to match ids: initBtns writes one button per id, so adding an id without growing this
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	private Button[] btnArrays = new Button[5];
	private int ids[] = new int[] { R.id.fixed_content_deposit_btn,
			R.id.fixed_content_withdrawl_btn,
			R.id.fixed_content_trade_withdrawl_appointment_btn,
			R.id.fixed_content_trade_search_btn, R.id.fixed_content_withdrawals_btn };
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Resource colours are read once in init; redColor is applied to rows whose state is "red" in
	 * getView.
	 */
	private int redColor = 0;
	private int redDqbColor = 0;
	private LinearLayout listLayout;// 基金列表布局
	private LinearLayout bottomLayout;//底部布局，用来显示提示条和加载		
	private RelativeLayout noProductLayout;// 没有基金的提示布局
	private LinearLayout listContainer;// 滚动列表的外框(包含滚动条和填充区域)
	private ListView listView;
	private LinearLayout nodataUpdateLayout;
	
	private FixedListAdapter adapter;

	/**
	 * Each list row's slot in dp: addFixedProduct sizes the list container as row count times
	 * this, and each row background is set two dp shorter.
	 */
	private final int ITEM_HEIGHT = 50;// dp

	private TextView all_asserts, all_yuan, alertTextView,search_detail_text;
	
	//加载float界面的loading
	private ProgressBar mListProgressBar;//控制列表加载动画
	private TextView mListLoadTextView;//控制列表加载过程中文字的显示
	private OnRefreshListener myRefreshListener;
	
	/**
	 * Called from the retry links: onProductRefresh from the list's timeout state,
	 * onMainDataRefresh from the totals' timeout state.
	 */
	public interface OnRefreshListener{
		public void onProductRefresh();
		public void onMainDataRefresh();
	}
	
	public FixedContentList(Context context) {
		super(context);
		init(context);
	}

	public FixedContentList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FixedContentList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private OrderwithdrawlClick orderwithdrawlClick;

	public void setSafeOnClick(SafeOnClick safeOnClick)
	{
		this.safeOnClick = safeOnClick;
	}
	
	public void setOrderwithdrawlClick(OrderwithdrawlClick orderwithdrawlClick)
	{
		this.orderwithdrawlClick = orderwithdrawlClick;
	}

	@Override
	public void scrollTo(int x, int y)
	{
		// Scroll requests are ignored so the view keeps its position
	}

	public OnRefreshListener getMyRefreshListener() {
		return myRefreshListener;
	}

	public void setMyRefreshListener(OnRefreshListener myRefreshListener) {
		this.myRefreshListener = myRefreshListener;
	}

	private void init(Context context)
	{
		// root must be added as a child before initBtns and initBottomView run, because a few
		// lookups (the total-asset text, the loading layout) go through this view's findViewById
		// rather than root's.
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = (LinearLayout) mLayoutInflater.inflate(
				R.layout.fixed_content_layout, null);
		this.addView(root);
		redColor = mContext.getResources().getColor(R.color.myassert_color_red);
		redDqbColor = mContext.getResources().getColor(R.color.dqb_color_sum_red);
		initBtns();
		initBottomView();
	}

	private void initBtns()
	{
		for (int i = 0, len = ids.length; i < len; i++)
		{
			btnArrays[i] = (Button) root.findViewById(ids[i]);
			btnArrays[i].setOnClickListener(this);
		}
		ImageButton tempHelper = (ImageButton) root.findViewById(R.id.fixed_content_unbalance_help);
		tempHelper.setOnClickListener(this);//用来查询可用不可用金额详情
		
		search_detail_text = (TextView) root.findViewById(R.id.textview_title_search_info);
		// Only when FundApp.WIDTH is exactly 800 does the detail link get the smallest normal text
		// size; other widths keep the layout's size.
		if (FundApp.WIDTH == 800) {
			search_detail_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimensionPixelSize(
					R.dimen.textSize_normal_smallest));
		}
		search_detail_text.setOnClickListener(this);
		
		all_asserts = (TextView) findViewById(R.id.fund_all_asserts);// 总金额
		all_yuan = (TextView) root.findViewById(R.id.fund_all_yuan);// 单位元
	}

	private SafeOnClick safeOnClick;
	
	private void initBottomView(){
		nodataUpdateLayout = (LinearLayout) findViewById(R.id.nodata_update_layout);
		bottomLayout = (LinearLayout) root.findViewById(R.id.list_layout_Content);
		alertTextView = (TextView) root.findViewById(R.id.fixed_content_alerter_text);// 底部提示信息显示主体
		// The hint is HTML with two font-colour spans, matching the red and orange states that
		// getView applies to row dates.
		alertTextView.setText(Html.fromHtml("到期日:<font color=#dc0000>红色</font>表示到期, <font color=#ff6600>橙色</font>表示将到期。"));
		Paint mPaint_guide1 = new Paint();
		mPaint_guide1.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
		// Fixes the first guide column's width to the measured width of a sample string at the
		// middle row text size: nine characters plus 8 px when FundApp.WIDTH is above 640, eight
		// characters otherwise. getView applies the same rule to each row's name column.
		if (FundApp.WIDTH > 640) {
			((TextView)root.findViewById(R.id.fixed_bottom_guide_one)).setWidth((int) mPaint_guide1.measureText("长虹长虹长虹长虹长")+8);
		} else {
			((TextView)root.findViewById(R.id.fixed_bottom_guide_one)).setWidth((int) mPaint_guide1.measureText("长虹长虹长虹长虹"));
		}

		listLayout = (LinearLayout) root.findViewById(R.id.data_up_layout);
		noProductLayout = (RelativeLayout) root.findViewById(R.id.textView_noFund);// 没有基金提示
		listContainer = (LinearLayout) root.findViewById(R.id.listview_container);
		listView = (ListView) root.findViewById(R.id.listview_myProduct);
		((TextView) root.findViewById(R.id.goto_deposit)).setOnClickListener(this);
		mListProgressBar = (ProgressBar) root.findViewById(R.id.low_progress_bar);
		mListLoadTextView = (TextView) root.findViewById(R.id.nodata_update_txt);
	}
	
	
	/** 添加我的定期宝基金列表
	 * @param dataList 新的dataList
	 */
	public void addFixedProduct(List<FixedHomeBean> dataList) {
		// dataList must be non-null. The bottom layout is shown and the loading layout hidden
		// before branching, so both branches leave the loading state set by fixedProductBean.
		bottomLayout.setVisibility(View.VISIBLE);
		nodataUpdateLayout.setVisibility(View.GONE);
		if (dataList.size() > 0) {// 存在产品
			alertTextView.setVisibility(View.VISIBLE);
			noProductLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			adapter = new FixedListAdapter(dataList);
			listView.setAdapter(adapter);
			// 列表项点击事件
			listView.setOnItemClickListener(new DetailItemClickListener(dataList,mContext));
			// Sets an exact pixel height of row count × 50 dp, so the container grows with the
			// list; for example, 4 rows at density 1.5 give 4 × 75 = 300 px.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
			params.height = adapter.getHeight();
			listContainer.setLayoutParams(params);
		} else {// 不存在产品
			// For an empty list, the no-product prompt replaces the list and the detail link is
			// hidden; alertTextView stays hidden as fixedProductBean left it.
			noProductLayout.setVisibility(View.VISIBLE);
			search_detail_text.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 定期宝列表超时图标
	 */
	public void fixedProductOverTime(){
		// Timeout state for the list: the spinner is hidden and the loading text becomes an
		// underlined retry link.
		mListProgressBar.setVisibility(View.GONE);
		mListLoadTextView.setText(Html.fromHtml("<u>网络不给力,点此重试</u>"));
		mListLoadTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListProgressBar.setVisibility(View.VISIBLE);
				mListLoadTextView.setText(Html.fromHtml("数据加载中..."));
				// myRefreshListener must be set by now. The listener is removed after the call, so
				// further taps on the loading text do nothing until another timeout installs it
				// again.
				myRefreshListener.onProductRefresh();
				mListLoadTextView.setOnClickListener(null);
			}
		});
	}
	
	/**
	 * 定期宝列表loading图标
	 */
	public void fixedProductBean() {
		// Loading state for the list: only the loading layout is shown, and its click listener is
		// cleared so the text is not a retry link.
		nodataUpdateLayout.setVisibility(View.VISIBLE);
		noProductLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
		alertTextView.setVisibility(View.GONE);
		mListProgressBar.setVisibility(View.VISIBLE);
		mListLoadTextView.setText(Html.fromHtml("数据加载中..."));
		mListLoadTextView.setOnClickListener(null);
	}
	
	public void setValue(double[] value)
	{
		// value needs at least four entries: total, currently available, currently unavailable and
		// estimated cumulative earnings. This first undoes the normal weight, smaller size and
		// hidden unit that valueBean set.
		all_yuan.setVisibility(View.VISIBLE);
		all_asserts.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		all_asserts.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.textSize_largeest));
		// 总资产
		if(value[0]<0){
			all_asserts.setTextColor(mContext.getResources().getColor(R.color.green_dark));
		}else if(value[0]>0){
			all_asserts.setTextColor(mContext.getResources().getColor(R.color.dqb_home_yellow));
		}
		all_asserts.setText(" "+formatText(value[0]));
		((TextView) root.findViewById(R.id.fixed_content_current_desirable))
				.setText(formatText(value[1]) + " 元");
		((TextView) root.findViewById(R.id.fixed_content_current_unuseable))
				.setText(formatText(value[2]) + " 元");
		//底部估算累计收益
		TextView estimates_sum_value = (TextView)root.findViewById(R.id.fixed_content_estimates_sum_value);
		// The sign of the earnings picks the HTML font colour of the number, and zero is shown
		// plain; for example, -3.5 becomes "-3.50" in green followed by " 元".
		if (value[3] < 0) {
			estimates_sum_value.setText(Html.fromHtml("<font color=#009900>" + formatText(value[3]) + "</font> 元"));
		} else if (value[3] > 0) {
			estimates_sum_value.setText(Html.fromHtml("<font color=#FFCC00>" + formatText(value[3]) + "</font> 元"));
		} else {
			estimates_sum_value.setText(formatText(value[3]) + " 元");
		}
	}
	public void valueOverTime(){
		// Timeout state for the total, with the same one-shot retry as the list. A tap shrinks the
		// text and calls onMainDataRefresh, so myRefreshListener must be set.
		all_asserts.setText(Html.fromHtml("<u>网络不给力,点此重试</u>"));
		all_asserts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				all_asserts.setText(Html.fromHtml("数据加载中..."));
				all_asserts.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.textSize_smaller));
				myRefreshListener.onMainDataRefresh();
				all_asserts.setOnClickListener(null);
			}
		});
	}
	
	public void valueBean(){
		// Loading state for the totals: normal weight, white and smaller text. The unit is made
		// INVISIBLE, so it keeps its space, and any retry listener is removed.
		all_asserts.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		all_yuan.setVisibility(View.INVISIBLE);
		all_asserts.setTextColor(Color.WHITE);
		all_asserts.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.textSize_smaller));
		all_asserts.setText(Html.fromHtml("数据加载中..."));
		all_asserts.setOnClickListener(null);
	}
	
	
	public interface SafeOnClick
	{
		public void safeClick();
	}

	public interface OrderwithdrawlClick
	{
		public void orderClick();
	}

	
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Expects the clicked view's tag to be an AssetsData. It pushes a back record and
			// opens the sell-next screen with fundName and fundCode extras.
			AssetsData info = (AssetsData)v.getTag();
			setGoBack();
			Intent intent = new Intent(mContext, FixedFundSellNextActivity.class);
			intent.putExtra("fundName", info.getFundName());
			intent.putExtra("fundCode", info.getFundCode());
			mContext.startActivity(intent);
		}
	};
	
	private void setGoBack()
	{
		// Pushes one Bundle onto the shared FundApp.GoBack stack, with key "back2" holding the
		// host context's class name. Every startActivity call in this class is preceded by this
		// push.
		Bundle mBundle = new Bundle();
		mBundle.putString("back2", mContext.getClass().getName());
		FundApp.GoBack.push(mBundle);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Both withdrawal buttons hand off to orderwithdrawlClick without
		// starting anything, so it must be set before they are tapped. The deposit button and the
		// goto_deposit prompt open the same purchase screen, and only the button also sets
		// LoginActivity.bHasLogined.
		int index = v.getId();
		if (index == R.id.fixed_content_deposit_btn) {// 建仓
			setGoBack();
			mContext.startActivity(new Intent(mContext, FixedFundPurchaseChooseActivity.class));
			
			LoginActivity.bHasLogined = true;
		} else if (index == R.id.fixed_content_withdrawl_btn) {// 撤销定投；
			orderwithdrawlClick.orderClick();
		} else if (index == R.id.fixed_content_trade_withdrawl_appointment_btn) {// 撤单
			orderwithdrawlClick.orderClick();
		} else if (index == R.id.fixed_content_trade_search_btn) {// 查询
			setGoBack();
			mContext.startActivity(new Intent(mContext, FixedTradeQueryActivity.class));
		} else if (index == R.id.fixed_content_withdrawals_btn) {// 提取
			setGoBack();
			mContext.startActivity(new Intent(mContext, FixedWithdrawalsActivity.class));
		} else if (index == R.id.textview_title_search_info) {
			setGoBack();
			mContext.startActivity(new Intent(mContext, FixedFundSellAndAppointActivity.class));
		} else if(index == R.id.fixed_content_unbalance_help){
			setGoBack();
			mContext.startActivity(new Intent(mContext, FixedUnavailableDetailActivity.class));
		}else if(index == R.id.goto_deposit){
			setGoBack();
			mContext.startActivity(new Intent(mContext, FixedFundPurchaseChooseActivity.class));
		}
	}

	private String upValueFormatText(double value) {
		DecimalFormat df0;
		// Uses fewer decimals as the value grows: two below 1e7, one below 1e8, none above; for
		// example, 12345678.94 gives "12345678.9" and 250000000 gives "250000000". Negative values
		// take the first branch.
		if (value < 1e7) {
			df0 = new DecimalFormat("#0.00");
		} else if (1e7 <= value && value < 1e8) {
			df0 = new DecimalFormat("#0.0");
		} else {
			df0 = new DecimalFormat("#0");
		}
		return df0.format(value);
	}
	
	private String formatText(double value) {
		// Always two decimals with at least one integer digit, for example 0.5 gives "0.50";
		// DecimalFormat's default HALF_EVEN rounding applies.
		DecimalFormat df0 = new DecimalFormat("#0.00");
		return df0.format(value);
	}
	
	private void setScreenTextSize(TextView mTextView) {
		// When FundApp.WIDTH is below 600 the given TextView switches to the smallest normal text
		// size; wider screens are left unchanged.
		if (FundApp.WIDTH < 600) {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(
					R.dimen.textSize_normal_smallest));
		}
	}
	
	class FixedListAdapter extends BaseAdapter {
		/**
		 * Keeps the caller's list reference, so getCount, getItem and getHeight all read that same
		 * list.
		 */
		private List<FixedHomeBean> mDataList;

		public FixedListAdapter(List<FixedHomeBean> dataList) {

			mDataList = dataList;
		}
		
		public int getHeight() {
			// Row count × ITEM_HEIGHT in px; for example, 3 rows at density 2.0 give 3 × 100 =
			// 300.
			return mDataList.size() * dip2px(ITEM_HEIGHT);
		}

		/**
		 * 根据屏幕密度判断像素大小
		 */
		private int dip2px(int dpValue) {
			// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 48 dp at
			// density 1.5 gives 72.0 + 0.5, which truncates to 72.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A Holder is stored in the row's tag, so recycled rows skip the four findViewById
			// lookups.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.fixed_home_list_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Even positions are light and odd ones dark; this is set on every bind because a
			// recycled view keeps its earlier background.
			if (position % 2 == 0)// 单偶数行设置不同的背景
			{
				holder.background.setBackgroundResource(R.drawable.list_bg_light_myassets);
			} else {
				holder.background.setBackgroundResource(R.drawable.list_bg_dark_myassets);
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.background.getLayoutParams();
			// The background is 48 dp inside the 50 dp slot that getHeight counts per row.
			params.height = dip2px(ITEM_HEIGHT-2);
			holder.background.setLayoutParams(params);
			FixedHomeBean data = mDataList.get(position);
			Paint mPaint = new Paint();
			mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
			// Same width rule as the bottom guide column; when FundApp.WIDTH is exactly 640, the
			// name text also gets the smallest normal size.
			if (FundApp.WIDTH > 640) {
				holder.textView_name_code.setWidth((int) mPaint.measureText("长虹长虹长虹长虹长")+8);
			} else {
				holder.textView_name_code.setWidth((int) mPaint.measureText("长虹长虹长虹长虹"));
				if (FundApp.WIDTH == 640) {
					// 设置基金名称字体大小
					holder.textView_name_code.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimensionPixelSize(R.dimen.textSize_normal_smallest));
				}
			}
			//当fundName过长时，换行
			if (data.getFundName().length()<9) {
				holder.textView_name_code.setText(data.getFundName()+"\n"+data.getFundCode());
			}else{
				holder.textView_name_code.setText(data.getFundName().substring(0,8)+"\n"+data.getFundName().substring(8)+" "+data.getFundCode());
			}
			
			
			// The date text is reset to black and full-size params on each bind, since a recycled
			// row may carry an earlier item's colour.
			holder.textView_todate.setTextColor(Color.BLACK);
			holder.textView_todate.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,android.widget.LinearLayout.LayoutParams.FILL_PARENT));
			// If totalVol does not parse, a stack trace is printed and the value shows as "0.00".
			double floatProfitLoss = 0;
			try {
				floatProfitLoss = Double.parseDouble(data.getTotalVol());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// getStateColor must be non-null. "red" applies redColor and the expired label,
			// "orange" applies the yellow resource and the expiring label, and any other value
			// gets the not-expired label.
			if (data.getStateColor().equals("red")) {//红色
				holder.textView_todate.setTextColor(redColor);
				holder.textView_availvalue.setTextColor(redColor);
				holder.textView_availvalue.setText(upValueFormatText(floatProfitLoss)+"\n"+"到期");
			}else if(data.getStateColor().equals("orange")){//橙色
				holder.textView_todate.setTextColor(mContext.getResources().getColor(R.color.myassert_color_yellow));
				holder.textView_availvalue.setTextColor(mContext.getResources().getColor(R.color.myassert_color_yellow));
				holder.textView_availvalue.setText(upValueFormatText(floatProfitLoss)+"\n"+"将到期");
			}else{//未到期
				holder.textView_availvalue.setText(upValueFormatText(floatProfitLoss)+"\n"+"未到期");
			}
			
			
			// getExpireField must contain "~". The output is the text before it, "至", a newline,
			// the text after it and a trailing space; for example, "A~B" becomes "A至\nB ". Without
			// "~", indexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
			holder.textView_todate.setText(data.getExpireField().substring(0,data.getExpireField().indexOf("~"))+"至"+"\n"+data.getExpireField().substring(data.getExpireField().indexOf("~")+1)+" ");
			
			return convertView;
		}
	}
	
	/**
	 * Caches the three text views and the background of one inflated row so getView can rebind
	 * them.
	 */
	private class Holder {
		TextView textView_name_code, textView_availvalue, textView_todate;
		LinearLayout background;

		public Holder(View convertView) {
			textView_name_code = (TextView) convertView.findViewById(R.id.fixed_home_list_item_code_msg);
			textView_availvalue = (TextView) convertView.findViewById(R.id.fixed_home_list_item_availavle_num);
			textView_todate = (TextView) convertView.findViewById(R.id.fixed_home_list_item_todate);
			background = (LinearLayout) convertView.findViewById(R.id.item_background);
		}
	}
	
	/**
	 * 列表项点击事件
	 */
	private class DetailItemClickListener implements AdapterView.OnItemClickListener{
		
		/**
		 * Holds the same list passed to the adapter, so click positions match adapter rows.
		 */
		private List<FixedHomeBean> list;
		private Context mContext;
		
		public DetailItemClickListener(List<FixedHomeBean> dataList,Context mContext){
			list = dataList;
			this.mContext = mContext;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Builds a Fund from the row's code and name, plus a type looked up by code in the
			// stock database, which is opened on each click. It passes the Fund as the
			// serializable extra "fund" to the fund detail screen after pushing a back record.
			Fund fund = new Fund();
			Intent intent = new Intent(mContext,FundDetailActivityGroup.class);
			Bundle bundle = new Bundle();
			String fundCode = list.get(position).getFundCode(); 
			String fundName = list.get(position).getFundName();
			String fundType = StockQueryHelper.queryStockTypeByCode(StockQueryHelper.openDatabase(mContext), fundCode);
			fund.setmFundCode(fundCode);
			fund.setmFundName(fundName);
			fund.setmFundType(fundType);
			bundle.putSerializable("fund", fund);
			intent.putExtras(bundle);
			setGoBack();
			mContext.startActivity(intent);
			
		}
		
	}
	
}
