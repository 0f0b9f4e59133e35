/*
 * Builds a scrollable assets screen: a summary block filled by setValue, then one section per
 * titled asset list added by addBankInfo and cached by title. Each section's ListView sits inside
 * this ScrollView, so its container height is set by hand from the adapter's row count.
 * AssetsAdapter shows one row per record, while ProductAssetsAdapter merges records by fund code,
 * and ProductSpecialDetailItemClickListener repeats that grouping so a clicked position maps to
 * the same fund. Empty sections read hasDataDqb, hasDataProduct and isOverTime, so those setters
 * must run before addBankInfo; retry links call OnMyAssertRefreshListener. Navigation pushes a
 * back target onto FundApp.GoBack.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseChooseActivity;
import com.elveza.android.fund.activity.fixed.FixedFundSellAndAppointActivity;
import com.elveza.android.fund.activity.fixed.FixedHomeActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionNextActivity;
import com.elveza.android.fund.activity.fundtrade.MyAssertDetailActivity;
import com.elveza.android.fund.activity.fundtrade.TradeMainActivity;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.fundtrade.RaleContent;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.FundList;
import com.elveza.android.fund.util.SelfLoadManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 我的资产页面
 */
public class MyAssetsList extends ScrollView implements OnClickListener {
	/**
	 * Host context used for inflation, resources and every startActivity call; setDialogWidth also
	 * casts it to Activity, so that path needs an Activity here.
	 */
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mRoot;
	private final String[] COLUM = { "基金名称", "基金代码", "基金类型", "单位净值", "持有份额",
			"可用份额", "参考市值", "浮动盈亏" };
	/**
	 * Assigned only in onClick when the clicked view's tag is an AssetsAdapter.ButtonTag; the
	 * dialog's buy and sell buttons read it, so such a click must have happened first.
	 */
	private AssetsData mData; // 选中item数据，用于dialog中按钮跳转
	private String mBankName; // 银行名称
	/**
	 * Row height in dp: both adapters reserve this much per row in getHeight, while each row's
	 * background is drawn 2dp shorter, at 48dp.
	 */
	private final int ITEM_HEIGHT=50;
	/**
	 * Read only inside addBankInfo when an empty STYLEONE or STYLEFOUR list is shown: if true, the
	 * section hides its progress bar and offers a retry link, so set it before calling
	 * addBankInfo.
	 */
	private boolean isOverTime;
	/**
	 * When true, an empty STYLEFOUR list shows dqbNoFoundLayout with a link to
	 * FixedFundPurchaseChooseActivity; when false it shows the no-data layout instead.
	 */
	private boolean hasDataDqb;//定期余额是否有数据?
	/**
	 * Same role for an empty STYLEONE list: true shows fundNoFoundLayout with a link to
	 * FundPurchaseActivity, false shows the no-data layout.
	 */
	private boolean hasDataProduct;//基金产品是否有数据
	/**得到某个数据为空的回调方法**/
	private OnMyAssertRefreshListener myAssertRefreshListener;
	/**
	 * One callback per retryable area: the summary block, reached from setMainDataOverTime, and
	 * the fixed-balance and fund product sections, both reached from addBankInfo.
	 */
	public interface OnMyAssertRefreshListener{
		public void onMainDataRefresh();//主要
		public void onDqbRefresh();//定期宝
		public void onProductRefresh();//基金产品
	}

	public interface OnRefreshListener{
		public void onRefresh();
	}

	public boolean isHasDataDqb() {
		return hasDataDqb;
	}

	public void setHasDataDqb(boolean hasDataDqb) {
		this.hasDataDqb = hasDataDqb;
	}

	public boolean isHasDataProduct() {
		return hasDataProduct;
	}

	public void setHasDataProduct(boolean hasDataProduct) {
		this.hasDataProduct = hasDataProduct;
	}

	private Dialog mDialog_detail; // 详情Dialog
	private Button[] btnArrays = new Button[5];
	/**充值，快速取现，普通取现，定期宝存入、取出按钮**/
	private int[] ids = { R.id.textView_top_up, R.id.myasset_fast_cash_btn,
			R.id.myasset_cash_btn, R.id.fixed_content_deposit_btn,
			R.id.fixed_content_withdrawl_btn };
	private ListView mDetailList;
	
	public boolean isOverTime() {
		return isOverTime;
	}

	public void setOverTime(boolean isOverTime) {
		this.isOverTime = isOverTime;
	}
	public void setMyAssertRefreshListener(
			OnMyAssertRefreshListener myAssertRefreshListener) {
		this.myAssertRefreshListener = myAssertRefreshListener;
	}
	/**
	 * Views of one titled section, inflated once from view_bankinfo and reused by later
	 * addBankInfo calls with the same title; adapter serves the fixed-balance and maturity
	 * sections, bankadapter every other title.
	 */
	class ListHolder {
		TextView bankName;
		ListView listView;
		RelativeLayout fundNoFoundLayout;
		LinearLayout upliearLayout;
		LinearLayout dqbNoFoundLayout;
		LinearLayout updateNodataLayout;//数据加载失败
		ProgressBar loadProgressBar;//数据加载进度条
		TextView alertText;
		AssetsAdapter adapter;
		ProductAssetsAdapter bankadapter;
		View infoView;
		LinearLayout listContainer;
	}

	/** 缓存 */
	private Map<String, ListHolder> mArray_bankInfo = new HashMap<String, MyAssetsList.ListHolder>();

	public MyAssetsList(Context context) {
		super(context);
		init(context);
	}

	public MyAssetsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyAssetsList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * These titles double as cache keys and as the switch that picks a section's layout and
	 * adapter in addBankInfo, so callers must pass exactly these strings.
	 */
	private final String STYLETHREE="我持有的理财产品到期一览";
	private final String STYLEFOUR="定期宝余额明细";
	private final String STYLEONE="基金产品";
	private final String STYLETWO="券商理财产品";
	/**
	 * Runs after the field initializers, so btnclickListener and mArray_bankInfo are already
	 * assigned when initBtns and addBankInfo use them. redColor is loaded before any section is
	 * built because summary values and rows are coloured with it.
	 */
	private void init(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = (LinearLayout) mLayoutInflater.inflate(R.layout.view_assetslist,
				null);
		addView(mRoot);
		initBtns();
		initLeftText();
		redColor = mContext.getResources().getColor(R.color.myassert_color_red);
		// Two empty lists make the fixed-balance (STYLEFOUR) and fund product (STYLEONE) sections
		// appear at once; as hasDataDqb, hasDataProduct and isOverTime are still false, both show
		// their no-data layout without a retry link.
		List<AssetsData>[] fundListArray = new List[2]; // 默认显示2个模块
		for (int i = 0; i < fundListArray.length; i++) {
			fundListArray[i] = new ArrayList<AssetsData>();
		}
		addBankInfo(new String[]{ STYLEFOUR,
				STYLEONE}, fundListArray);
	}

	/**
	 * Wires the two summary tiles; btnclickListener routes them by id to CashTreasureActivity with
	 * fromTradeMain set, or to FixedHomeActivity.
	 */
	private void initBtns() {
		((RelativeLayout)mRoot.findViewById(R.id.layout_dqb_myAssets)).setOnClickListener(btnclickListener);
		((RelativeLayout)mRoot.findViewById(R.id.layout_hqb_myAssets)).setOnClickListener(btnclickListener);
	}

	/**
	 * Gives paired labels one fixed width, measured from the longest label text at the size the
	 * layout would use, so the amounts beside them line up. The size step depends on FundApp.WIDTH
	 * being at least 640.
	 */
	private void initLeftText() {
		Paint paint = new Paint();
		if (FundApp.WIDTH >= 640) {
			paint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.textSize_middle));
		} else {
			paint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.textSize_smaller));
		}
		((TextView) mRoot.findViewById(R.id.myassert_fund_product_text))
				.setWidth((int) paint.measureText(STYLETWO + ":"));
		((TextView) mRoot.findViewById(R.id.myassert_fund_product_all_assert))
				.setWidth((int) paint.measureText(STYLETWO + ":"));
		// The second pair of labels uses the larger size step and is measured from the text 活期宝余额:
		// instead.
		if (FundApp.WIDTH >= 640) {
			paint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.textSize_large));
		} else {
			paint.setTextSize(getResources().getDimensionPixelSize(
					R.dimen.textSize_normal));
		}
		((TextView) mRoot.findViewById(R.id.myassert_fund_regular_value_alert))
				.setWidth((int) paint.measureText("活期宝余额:"));
		((TextView) mRoot.findViewById(R.id.textview_acc_income_alert))
				.setWidth((int) paint.measureText("活期宝余额:"));
	}

	/**
	 * Dispatches by view id. setGoBack runs first for every id, so the back target is pushed even
	 * when the fast-cash path only shows a dialog that the user then closes.
	 */
	private OnClickListener btnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			setGoBack();
			if(id==R.id.fixed_content_deposit_btn){
				mContext.startActivity(new Intent(mContext, FixedFundPurchaseChooseActivity.class));
			}else if(id==R.id.fixed_content_withdrawl_btn){
				mContext.startActivity(new Intent(mContext, FixedFundSellAndAppointActivity.class));
			}else if(id==R.id.textView_top_up){
				mContext.startActivity(new Intent(mContext, CashTreasureActivity.class).putExtra("recharge", true));
			}else if(id==R.id.myasset_fast_cash_btn){
				// Checks the user's nickname and user name against the rare-character list; a
				// match blocks fast withdrawal and offers normal withdrawal instead.
				RaleContent reContent=getRaleContent(mContext);
				if(reContent.getIsRaleWord()){
					final String alertTxt="由于您的姓名中有被银行认定的生僻字(\""+reContent.getMatchContent()+"\"),无法使用快速取现功能,建议使用普通取现功能。";
					// Non-cancelable dialog: the positive button labelled 取消 only closes it, while
					// the negative one opens CashTreasureActivity with norWit set.
					AlertDialog.Builder mRiskDialog = new AlertDialog.Builder(mContext)
					.setTitle("风险提示").setMessage(alertTxt).setPositiveButton("取消",null)
					.setNegativeButton("普通取现", new DialogInterface.OnClickListener() {
					@Override
					  public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(mContext, CashTreasureActivity.class).putExtra("norWit", true));
					  }
					}).setCancelable(false);
					mRiskDialog.show();
				}else{
					// No rare character found, so CashTreasureActivity opens with fastWit; the
					// sibling branches pass recharge, norWit or fromTradeMain instead.
					mContext.startActivity(new Intent(mContext, CashTreasureActivity.class).putExtra("fastWit", true));
				}
				
			}else if(id==R.id.myasset_cash_btn){
				mContext.startActivity(new Intent(mContext, CashTreasureActivity.class).putExtra("norWit", true));
			}else if(id==R.id.layout_hqb_myAssets){
				mContext.startActivity(new Intent(mContext, CashTreasureActivity.class).putExtra("fromTradeMain", true));
			}else if(id==R.id.layout_dqb_myAssets){
				mContext.startActivity(new Intent(mContext, FixedHomeActivity.class));
			}
		}
	};
	// 记录返回时的目标页面
	private void setGoBack() {
		// Records the current context's class name under back2 and pushes it onto FundApp.GoBack;
		// callers invoke it around each startActivity.
		Bundle bundle = new Bundle();
		bundle.putString("back2", mContext.getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	/**
	 * Zero until init loads myassert_color_red; used for positive amounts and for due dates.
	 */
	private int redColor=0;
	/**
	 * 设置左侧金额
	 * 
	 * @param values
	 *            左侧对应数组
	 */
	public void setValue(double[] values) {
		((LinearLayout)mRoot.findViewById(R.id.all_assert_layout)).setVisibility(View.VISIBLE);
		((LinearLayout)mRoot.findViewById(R.id.nodata_layout)).setVisibility(View.GONE);
		// values must hold at least ten entries: even indices 0, 2, 4, 6 and 8 are amounts, each
		// followed by the profit shown beside it.
		TextView textView_huoqi = (TextView) mRoot
				.findViewById(R.id.textview_huoqi);
		textView_huoqi.setText(Formattion.upValueFormatText(values[0]));
		TextView acc_income = (TextView) mRoot
				.findViewById(R.id.textview_acc_income);
		// Profit colour: green_dark below zero, redColor above, black at zero. Example: values[1]
		// = -12.5 is shown green as -12.50 by productFormatText.
		acc_income
				.setTextColor(values[1] < 0 ? mContext
						.getResources().getColor(
								R.color.green_dark) : values[1] > 0 ? redColor : Color.BLACK);
		acc_income.setText(productFormatText(values[1]));
		((TextView) mRoot.findViewById(R.id.myassert_fund_product))
				.setText(Formattion.upValueFormatText(values[2]));
		TextView product_value = (TextView) mRoot
				.findViewById(R.id.myassert_fund_product_value);
		product_value
				.setTextColor(values[3] < 0 ? mContext
						.getResources().getColor(
								R.color.green_dark) : values[3] > 0 ? redColor : Color.BLACK);
		product_value.setText(productFormatText(values[3]));
		((TextView) mRoot.findViewById(R.id.fund_finncing_product))
				.setText(upValueFormatText(values[4]));
		// Indices 0 and 2 go through Formattion.upValueFormatText, while 4, 6 and 8 use this
		// class's own upValueFormatText with its 10,000,000 and 100,000,000 limits.
		TextView finncing_product_value = (TextView) mRoot
				.findViewById(R.id.fund_finncing_product_value);
		finncing_product_value
				.setTextColor(values[5] < 0 ? mContext
						.getResources().getColor(
								R.color.green_dark) : values[5] > 0 ? redColor : Color.BLACK);
		finncing_product_value.setText(productFormatText(values[5]));
		((TextView) mRoot.findViewById(R.id.fund_all_asserts))
				.setText(upValueFormatText(values[6]));
		TextView fund_total_income = (TextView) mRoot
				.findViewById(R.id.fund_total_income);
		fund_total_income
				.setTextColor(values[7] < 0 ? mContext
						.getResources().getColor(
								R.color.green_dark) : values[7] > 0 ? redColor : Color.BLACK);
		fund_total_income.setText(productFormatText(values[7]));
		((TextView) mRoot.findViewById(R.id.myassert_fund_regular))
				.setText(upValueFormatText(values[8]));
		TextView fund_regular_vaule = (TextView) mRoot
				.findViewById(R.id.myassert_fund_regular_value);
		fund_regular_vaule
				.setTextColor(values[9] < 0 ? mContext
						.getResources().getColor(
								R.color.green_dark) : values[9] > 0 ? redColor : Color.BLACK);
		fund_regular_vaule.setText(productFormatText(values[9]));
	}
	/**
	 * 主网络整体数据超时
	 */
	public void setMainDataOverTime(){
		((LinearLayout)mRoot.findViewById(R.id.all_assert_layout)).setVisibility(View.GONE);
		((LinearLayout)mRoot.findViewById(R.id.nodata_layout)).setVisibility(View.VISIBLE);
		((ProgressBar)mRoot.findViewById(R.id.up_progress_bar)).setVisibility(View.GONE);
		((TextView)mRoot.findViewById(R.id.all_assert_alert_txt)).setText(Html.fromHtml("<u>网络不给力,点击重试</u>"));
		((TextView)mRoot.findViewById(R.id.all_assert_alert_txt)).setOnClickListener(new OnClickListener() {
			
			// Retry puts the summary back into its loading look and asks the listener to reload;
			// the summary reappears only when setValue runs again, which shows all_assert_layout
			// and hides nodata_layout.
			@Override
			public void onClick(View v) {
				((ProgressBar)mRoot.findViewById(R.id.up_progress_bar)).setVisibility(View.VISIBLE);
				((TextView)mRoot.findViewById(R.id.all_assert_alert_txt)).setText(Html.fromHtml("数据加载中..."));
				myAssertRefreshListener.onMainDataRefresh();
			}
		});
	}
	/**
	 * bankName[i] and dataList[i] are paired by index, so both arrays must be at least
	 * bankName.length long. A new holder is built only when the name is not yet cached;
	 * otherwise the cached holder is looked up by name.
	 */
	public void addBankInfo(String[] bankName, List<AssetsData>[] dataList) {
		Log.d(">>>>>>>>>>>mArray_bankInfo.size>>>>>前","++"
				+ mArray_bankInfo.size()+"++");
		/** 增加或改变Item */
		for (int i = 0; i < bankName.length; i++) {
			// Final so the retry click handlers below can capture it.
			final ListHolder holder;
			// New title: inflate the section and collect its views. A title already cached reuses
			// its holder, so its views keep whatever visibility earlier calls left on them.
			if (!mArray_bankInfo.containsKey(bankName[i])) {
				holder = new ListHolder();
				holder.infoView = mLayoutInflater.inflate(
						R.layout.view_bankinfo, null);
				holder.bankName = (TextView) holder.infoView
						.findViewById(R.id.textview_bank);
				holder.listContainer=(LinearLayout)holder.infoView
						.findViewById(R.id.listview_container);
				holder.listView = (ListView) holder.infoView
						.findViewById(R.id.listview_myAssets);
				holder.fundNoFoundLayout = (RelativeLayout) holder.infoView.findViewById(R.id.textView_noFund);
				holder.upliearLayout=(LinearLayout)holder.infoView.findViewById(R.id.data_up_layout);
				holder.alertText=(TextView)holder.infoView.findViewById(R.id.myassert_alerter_text);
				holder.dqbNoFoundLayout=(LinearLayout)holder.infoView.findViewById(R.id.dqb_no_find);
				holder.updateNodataLayout=(LinearLayout)holder.infoView.findViewById(R.id.nodata_update_layout);
				holder.loadProgressBar=(ProgressBar)holder.infoView.findViewById(R.id.low_progress_bar);
				// Only non-empty lists, or the STYLEONE and STYLEFOUR titles even when empty, are
				// cached and appended to mRoot; an empty list under any other title builds a
				// holder that is dropped and shown nowhere. Sections sit in mRoot in the order
				// their titles were first added.
				if ((dataList[i].size() > 0)||(dataList[i].size()==0&&bankName[i].equals(STYLEONE))||(dataList[i].size()==0&&bankName[i].equals(STYLEFOUR))) {
					Log.d(">>>>>>>add>>",i+"");
					if (!mArray_bankInfo.containsKey(bankName[i])) {
						mArray_bankInfo.put(bankName[i], holder);
						// 添加view
						mRoot.addView(holder.infoView);
					}
				}

			} else {
				holder = mArray_bankInfo.get(bankName[i]);
			}
			// Non-empty list: size the header columns, attach a fresh adapter and item listener
			// that hold dataList[i] by reference, then set the container height from that adapter.
			if (dataList[i].size() > 0) {
				Paint paint = new Paint();
				paint.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.rankinglistrow_text_size_middle));
				TextView name_code = (TextView) holder.infoView
						.findViewById(R.id.view_bankinfo_value_name);
				TextView value_Guide = (TextView) holder.infoView
						.findViewById(R.id.view_bankinfo_value_guide);
				TextView bank_Guide = (TextView) holder.infoView
						.findViewById(R.id.view_bankinfo_bank_guide);
				TextView right_Guide = (TextView) holder.infoView
						.findViewById(R.id.view_bankinfo_right_guide);
				// The header name column is as wide as eight CJK characters plus 2px, the same
				// width each row gives its name cell.
				name_code.setWidth((int) paint.measureText("长虹长虹长虹长虹")+2);
				setScreenTextSize(name_code);
				setScreenTextSize(value_Guide);
				setScreenTextSize(right_Guide);
				// Fixed-balance section: header weights 7:5:5 with a two-line first header;
				// AssetsAdapter gives one row per record and taps open fund details through
				// DetailItemClickListener.
				if (bankName[i].equals(STYLEFOUR)) {
					holder.upliearLayout.setVisibility(View.VISIBLE);
					holder.updateNodataLayout.setVisibility(View.GONE);
					LinearLayout.LayoutParams value_guide_Params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 7);
					value_Guide.setLayoutParams(value_guide_Params);
					LinearLayout.LayoutParams bank_guide_Params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
					bank_Guide.setLayoutParams(bank_guide_Params);
					LinearLayout.LayoutParams right_guide_Params = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
					right_Guide.setLayoutParams(right_guide_Params);
					value_Guide.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimensionPixelSize(R.dimen.textSize_normal_smallest));
					value_Guide.setText("到期可取\n持有总份额");
					setScreenTextSize(bank_Guide);
					bank_Guide.setText("浮动收益");
					holder.adapter = new AssetsAdapter(dataList[i],
							bankName[i]);
					holder.bankName.setText(bankName[i]);
					holder.listView.setAdapter(holder.adapter);
					holder.listView.setOnItemClickListener(new DetailItemClickListener(dataList[i], mContext));
					setContainerHeight(holder);
				} else if (bankName[i].equals(STYLETHREE)) {
					holder.upliearLayout.setVisibility(View.VISIBLE);
					holder.updateNodataLayout.setVisibility(View.GONE);
					LinearLayout.LayoutParams value_guide_Params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					value_Guide.setLayoutParams(value_guide_Params);
					value_Guide.setText("份额（份）");
					LinearLayout.LayoutParams right_guide_Params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					right_Guide.setLayoutParams(right_guide_Params);
					right_Guide.setText("到期日↓");
					bank_Guide.setVisibility(GONE);
					holder.alertText.setVisibility(View.VISIBLE);
					holder.alertText.setText(Html
							.fromHtml("到期日:<font color=#dc0000>红色</font>表示到期,"
									+ " <font color=#ff6600>橙色</font>表示将到期。"));
					holder.adapter = new AssetsAdapter(dataList[i],
							bankName[i]);
					holder.bankName.setText(bankName[i]);
					holder.listView.setAdapter(holder.adapter);
					holder.listView.setOnItemClickListener(new DetailItemClickListener(dataList[i], mContext));
					setContainerHeight(holder);
				} else {
					holder.upliearLayout.setVisibility(View.VISIBLE);
					holder.updateNodataLayout.setVisibility(View.GONE);
					holder.fundNoFoundLayout.setVisibility(View.GONE);
					if(bankName[i].equals(STYLEONE)){
						((TextView)holder.infoView.findViewById(R.id.textview_title_extra)).setText("(不含活期宝、定期宝)");
					}
					bank_Guide.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimensionPixelSize(R.dimen.textSize_small));
					holder.bankadapter = new ProductAssetsAdapter(dataList[i],bankName[i]);
					holder.bankName.setText(bankName[i]);
					holder.listView.setAdapter(holder.bankadapter);
					holder.listView.setOnItemClickListener(new ProductSpecialDetailItemClickListener(dataList[i], mContext));
					setContainerProdectHeight(holder);
					
				}

			} else if(bankName[i].equals(STYLEONE)){
				holder.bankName.setText(bankName[i]);
				if(hasDataProduct){
					((TextView)holder.infoView.findViewById(R.id.textview_title_extra)).setText("(不含活期宝、定期宝)");
					holder.fundNoFoundLayout.setVisibility(View.VISIBLE);
					holder.upliearLayout.setVisibility(View.GONE);
					holder.updateNodataLayout.setVisibility(View.GONE);
					((TextView)holder.infoView.findViewById(R.id.goto_buy_fund)).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setGoBack();
							mContext.startActivity(new Intent(mContext, FundPurchaseActivity.class));
						}
					});
				}else{
					holder.upliearLayout.setVisibility(View.GONE);
					holder.updateNodataLayout.setVisibility(View.VISIBLE);
					if(isOverTime){
						holder.loadProgressBar.setVisibility(View.GONE);
						((TextView)holder.infoView.findViewById(R.id.nodata_update_txt)).setText(Html.fromHtml("<u>网络不给力,点此重试</u>"));
						((TextView)holder.infoView.findViewById(R.id.nodata_update_txt)).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Retry restores the loading look and asks the listener to reload;
								// the section changes again only when addBankInfo is called with
								// new data.
								holder.loadProgressBar.setVisibility(View.VISIBLE);
								((TextView)holder.infoView.findViewById(R.id.nodata_update_txt)).setText(Html.fromHtml("数据加载中..."));
								myAssertRefreshListener.onProductRefresh();
							}
						});
					}
				}
			} else if(bankName[i].equals(STYLEFOUR)){
				holder.bankName.setText(bankName[i]);
				if(hasDataDqb){
					holder.dqbNoFoundLayout.setVisibility(View.VISIBLE);
					holder.upliearLayout.setVisibility(View.GONE);
					holder.updateNodataLayout.setVisibility(View.GONE);
					((TextView)holder.infoView.findViewById(R.id.goto_deposit)).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setGoBack();
							mContext.startActivity(new Intent(mContext, FixedFundPurchaseChooseActivity.class));
						}

						
					});
				}else{
					holder.upliearLayout.setVisibility(View.GONE);
					holder.updateNodataLayout.setVisibility(View.VISIBLE);
					if(isOverTime){
						holder.loadProgressBar.setVisibility(View.GONE);
						((TextView)holder.infoView.findViewById(R.id.nodata_update_txt)).setText(Html.fromHtml("<u>网络不给力,点此重试</u>"));
						((TextView)holder.infoView.findViewById(R.id.nodata_update_txt)).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								holder.loadProgressBar.setVisibility(View.VISIBLE);
								((TextView)holder.infoView.findViewById(R.id.nodata_update_txt)).setText(Html.fromHtml("数据加载中..."));
								myAssertRefreshListener.onDqbRefresh();
							}
						});
					}
				}
			}
		}
		Log.d(">>>>>>>>>>>mArray_bankInfo.size>>>>>中","++"
				+ mArray_bankInfo.size()+"++");
		// 清除多余view
		if (mArray_bankInfo.size() > bankName.length) {
			List<String> names = Arrays.asList(bankName);
			Iterator<Map.Entry<String, ListHolder>> it = mArray_bankInfo.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ListHolder> entry = it.next();
				if (!names.contains(entry.getKey())) {
					mRoot.removeView(entry.getValue().infoView);
					// Removing through the iterator is what lets entries be dropped while the
					// entry set is being walked.
					it.remove();
				}
			}
		}
		Log.d(">>>>>>>>>>>mArray_bankInfo.size>>>>>后","++"
				+ mArray_bankInfo.size()+"++");
	}

	/**
	 * Detaches every section view and empties the cache, so the next addBankInfo inflates all
	 * sections again and appends them in that call's order.
	 */
	public void reset() {
		for (ListHolder holder : mArray_bankInfo.values()) {
			mRoot.removeView(holder.infoView);
		}
		mArray_bankInfo.clear();
	}

	/**
	 * 设置外部Container高度（因为嵌套在ScrollView里面，listView的高度无法自适应,使用此方法）
	 * 
	 * @param holder
	 *            ListHolder 列表对应holder，含有需要设置的View
	 */
	private void setContainerHeight(ListHolder holder) {
		// The cast needs listContainer's parent to be a LinearLayout; holder.adapter must already
		// be set, as addBankInfo does just before calling.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.listContainer
				.getLayoutParams();
		params.height = holder.adapter.getHeight();
		holder.listContainer.setLayoutParams(params);
	}
	/**
	 * 设置外部Container高度（因为嵌套在ScrollView里面，listView的高度无法自适应,使用此方法）
	 * 
	 * @param holder
	 *            ListHolder 列表对应holder，含有需要设置的View
	 */
	private void setContainerProdectHeight(ListHolder holder) {
		// Same as setContainerHeight but sized from bankadapter, whose row count is the number of
		// distinct fund codes rather than records.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.listContainer
				.getLayoutParams();
		params.height = holder.bankadapter.getHeight();
		holder.listContainer.setLayoutParams(params);
	}
	/**
	 * Handles detail buttons. A ButtonTag yields a one-record list and also sets mData; any other
	 * tag is cast to ArrayList, which holds for ProductAssetsAdapter rows since each group is
	 * built as an ArrayList. A null tag skips navigation.
	 */
	@Override
	public void onClick(View v) {
		ArrayList<AssetsData> assertList = new ArrayList<AssetsData>();
		if (v.getTag() instanceof AssetsAdapter.ButtonTag) {
			AssetsAdapter.ButtonTag tag = (AssetsAdapter.ButtonTag) v.getTag();
			mData = tag.getAssetsData();
			assertList.add(mData);
		}else{
			assertList=(ArrayList<AssetsData>)v.getTag();
		}
		if (assertList != null) {
			Intent intent = new Intent(mContext,
					MyAssertDetailActivity.class);
			intent.putExtra("list", assertList);
			mContext.startActivity(intent);
			// Here setGoBack runs after startActivity, whereas btnclickListener calls it before.
			setGoBack();
		}
	}

	/**
	 * 设置dialog宽度为屏幕宽度
	 */
	private void setDialogWidth() {
		// Needs mContext to be an Activity and mDialog_detail to exist; widens the dialog window
		// to the default display's width in pixels.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		WindowManager.LayoutParams params = mDialog_detail.getWindow().getAttributes();
		params.width = width;
		mDialog_detail.getWindow().setAttributes(params);
	}

	/**
	 * 设置dialog内容View
	 */
	private void setDialogContentView() {
		// Writes into mDialog_detail, so that dialog must be created before this runs. All three
		// buttons share one listener that branches on the view id.
		View dialogView = mLayoutInflater.inflate(
				R.layout.dialog_assets_detail, null);
		mDetailList = (ListView) dialogView.findViewById(R.id.listView_myAsserts);
		Button button_sg = (Button) dialogView.findViewById(R.id.button_dialog_sg);
		Button button_sh = (Button) dialogView.findViewById(R.id.button_dialog_sh);
		Button button_close = (Button) dialogView
				.findViewById(R.id.button_dialog_close);
		mDetailList.setDivider(null);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Close also nulls mDialog_detail, so showing the dialog again needs a new one.
				if (id == R.id.button_dialog_close) {
					if (mDialog_detail != null && mDialog_detail.isShowing()) {
						mDialog_detail.dismiss();
						mDialog_detail = null;
					}
				} else {
					// Buy and sell both read mData, which only onClick sets from a ButtonTag.
					Fund fund = new Fund(mData.getFundName(), mData.getFundCode());
					if(id == R.id.button_dialog_sg){
						FundPurchaseActivity.FundInfo info = null;
						// Linear search of FundList by fund code; if nothing matches, info stays
						// null and buying goes ahead.
						for (FundPurchaseActivity.FundInfo temp : FundList.getList()) {
							if(temp.getCode().equals(fund.getmFundCode())){
								info = temp;
								break;
							}
						}
						// A listed fund that cannot be bought shows its reason and returns without
						// starting an activity; confirming also closes the detail dialog.
						if(info != null && info.isCanShengou() == false){
							new AlertDialog.Builder(mContext)
							.setTitle("温馨提示")
							.setMessage(info.getDisableSgReason())
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									mDialog_detail.dismiss();
								}
							}).create().show();
							return;
						}
					}else if(id == R.id.button_dialog_sh && mData.getMethod().equals("false")){
						new AlertDialog.Builder(mContext)
						.setTitle("温馨提示")
						.setMessage("此基金暂不可卖出")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								mDialog_detail.dismiss();
							}
						}).create().show();
						return;
					}
					// Reached only for the buy and sell ids, since close is handled above and the
					// listener is set on just these three buttons.
					Class<?> target = null;
					if (id == R.id.button_dialog_sg) {
						target = FundPurchaseActivity.class;
					} else if (id == R.id.button_dialog_sh) {
						target = FundRedemptionNextActivity.class;
					}
					mContext.startActivity(new Intent(mContext, target)
							.putExtra("fund", fund)
							.putExtra("assetsData", mData)
							.putExtra("bankName", mBankName));
					// Unlike setGoBack, this pushes TradeMainActivity as the back target, and does
					// so after starting the activity.
					Bundle bundle = new Bundle();
					bundle.putString("back2", TradeMainActivity.class.getName());
					FundApp.GoBack.push(bundle);
				}
			}
		};
		button_sg.setOnClickListener(listener);
		button_sh.setOnClickListener(listener);
		button_close.setOnClickListener(listener);

		mDialog_detail.setContentView(dialogView);
	}

	/**
	 * 极大值进行规整显示
	 * 
	 * @param value
	 *            显示的单位净值参考市值，参考盈亏
	 * @return
	 */
	private String productFormatText(double value) {
		// Drops decimals as the value grows: below 1,000,000 two places, below 10,000,000 one,
		// otherwise none. Example: 1234567.89 gives 1234567.9. Negative values are always under
		// the first limit, so they keep two places.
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

	/**
	 * 规整显示两位小数
	 * 
	 * @param value
	 *            显示的单位净值参考市值，参考盈亏
	 * @return
	 */
	private String formatText(double value) {
		// Always two decimals with at least one integer digit, e.g. 0.5 gives 0.50.
		DecimalFormat df0 = new DecimalFormat("#0.00");
		return df0.format(value);
	}

	/**
	 * 单位净值显示四位小数
	 */
	private String formatNavValue(double value) {
		// Four decimals for net values, e.g. 1.2 gives 1.2000.
		DecimalFormat df0 = new DecimalFormat("#0.0000");
		return df0.format(value);
	}

	/**
	 * 极大值进行规整显示
	 * 
	 * @param value
	 *            显示的单位净值参考市值，参考盈亏
	 * @return
	 */
	private String upValueFormatText(double value) {
		// Like productFormatText with limits ten times higher: below 10,000,000 two places, below
		// 100,000,000 one. Example: 12345678.96 gives 12345679.0.
		DecimalFormat df0;
		if (value < 10000000) {
			df0 = new DecimalFormat("#0.00");
		} else if (10000000 <= value && value < 100000000) {
			df0 = new DecimalFormat("#0.0");
		} else {
			df0 = new DecimalFormat("#0");
		}
		return df0.format(value);
	}

	/**
	 * 极大值进行规整显示
	 * 
	 * @param value
	 *            显示的单位净值参考市值，参考盈亏
	 * @return
	 */
	private String vauleFormatText(double value) {
		// Picks the pattern from the absolute value (two places below 100,000, one below
		// 1,000,000, none above), then formats with the original sign; zero counts as non-positive
		// and is formatted as negative zero.
		boolean positive = value > 0;
		value = Math.abs(value);
		String valueTxt;
		DecimalFormat df0;
		if (value < 100000) {
			df0 = new DecimalFormat("#0.00");
		} else if (100000 <= value && value < 1000000) {
			df0 = new DecimalFormat("#0.0");
		} else {
			df0 = new DecimalFormat("#0");
		}
		valueTxt = df0.format(positive ? value : -value);
		// Strips the minus sign when a zero or tiny negative rounds to -0.00, e.g. -0.004 gives
		// 0.00; the other bands start at 100,000 and never round to zero.
		if (valueTxt.equals("-0.00")) {
			valueTxt = valueTxt.substring(1);
		}
		return valueTxt;
	}

	/**
	 * 到期日颜色显示：当天到期为红色，次日到期为橙色
	 */
	private void endDayShow(TextView textView, String time) {
		// Both dates pass through yyyy-MM-dd, so time of day drops out before the millisecond
		// difference is divided by 86,400,000. Due today turns the text redColor, due tomorrow
		// myassert_color_yellow; other days and unparsable strings leave the colour unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(Calendar.getInstance().getTime());
		try {
			Date beginDate = sdf.parse(today);
			Date endDate = sdf.parse(time);
			long day = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000L);
			if (day == 0) {
				textView.setTextColor(redColor);
			} else if (day == 1) {
				textView.setTextColor(mContext.getResources().getColor(R.color.myassert_color_yellow));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 资产列表自定义适配器
	 * 
	 */
	class AssetsAdapter extends BaseAdapter {

		/**
		 * Held by reference, so getCount and getHeight follow the list's current size.
		 */
		private List<AssetsData> mDataList;
		private String mBankName;

		public AssetsAdapter(List<AssetsData> dataList, String bankName) {
			super();
			this.mDataList = dataList;
			this.mBankName = bankName;
		}
		/**
		 * Total list height in pixels, one ITEM_HEIGHT row per record. Example: 3 records at
		 * density 2.0 give 3 × 100 = 300.
		 */
		public int getHeight(){
			return mDataList.size()*dip2px(ITEM_HEIGHT);
		}
		/**
		 * Rounds dp × density to the nearest pixel by adding 0.5 before truncating; e.g. 50dp at
		 * density 1.33 is 66.5, plus 0.5, giving 67.
		 */
		private int dip2px(int dpValue){
			float scale=mContext.getResources().getDisplayMetrics().density;
			return (int)((double)dpValue*scale+0.5);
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
			// Fresh rows wire the detail button to MyAssetsList.onClick only for STYLEFOUR;
			// recycled rows keep the listeners and text sizes from when they were last bound.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_my_assets, null);
				holder = new Holder(convertView);
				if(mBankName.equals(STYLEFOUR)){
					holder.button_detail.setOnClickListener(MyAssetsList.this);
				}
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Even positions get the light background, odd ones the dark.
			if (position % 2 == 0) {
				holder.background
						.setBackgroundResource(R.drawable.list_bg_light_myassets);
			} else {
				holder.background
						.setBackgroundResource(R.drawable.list_bg_dark_myassets);
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.background.getLayoutParams();
			// The background is 2dp shorter than the ITEM_HEIGHT that getHeight reserves per row.
			params.height = dip2px(ITEM_HEIGHT-2);
			holder.background.setLayoutParams(params);
			
			AssetsData data = mDataList.get(position);
			Paint paint = new Paint();
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
			holder.textView_name.setWidth((int) paint.measureText("长虹长虹长虹长虹") + 2);
			// Names under 9 characters sit above the code; longer names break after the 8th
			// character and put the code after the rest, e.g. a 10-character name becomes the
			// first 8, a newline, the last 2, three spaces and the code. Names over 12 characters
			// also get a smaller size.
			if (data.getFundName().length() < 9) {
				holder.textView_name.setText(data.getFundName() + "\n"
						+ data.getFundCode());
			} else {
				if (data.getFundName().length() > 12) {
					holder.textView_name
							.setTextSize(
									TypedValue.COMPLEX_UNIT_PX,
									mContext.getResources()
											.getDimensionPixelSize(
													R.dimen.textSize_normal_smallest));
				}
				holder.textView_name.setText(data.getFundName().substring(0, 8)
						+ "\n" + data.getFundName().substring(8)
						+ "   " + data.getFundCode());
			}
			// Maturity rows: classname red or orange colours the share and date and labels the
			// share as due or soon due; any other classname is labelled not yet due.
			if (mBankName.equals(STYLETHREE)) {
				LinearLayout.LayoutParams detail_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				holder.detailLayout.setLayoutParams(detail_params);
				holder.button_detail.setTextColor(Color.BLACK);
				holder.button_detail.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
				holder.button_detail.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										mContext.getResources().getDimensionPixelSize(R.dimen.textSize_normal));
				if(data.getClassname().equals("red")){
					holder.button_detail.setTextColor(redColor);
					holder.textView_value.setTextColor(redColor);
					holder.textView_value.setText(data.getAvailableShare()+"\n到期");
				}else if(data.getClassname().equals("orange")){
					holder.button_detail.setTextColor(mContext.getResources().getColor(R.color.myassert_color_yellow));
					holder.textView_value.setTextColor(mContext.getResources().getColor(R.color.myassert_color_yellow));
					holder.textView_value.setText(data.getAvailableShare()+"\n将到期");
				}else{
					holder.textView_value.setText(data.getAvailableShare()+"\n未到期");
				}
				// ExpirationDate must contain ~: the text before it, then 至 and a newline, then
				// the text after it and a space. Example: A~B gives A至, newline, B.
				holder.button_detail.setText(data.getExpirationDate().substring(0,
						data.getExpirationDate().indexOf("~"))
						+ "至\n"
						+ data.getExpirationDate().substring(
								data.getExpirationDate().indexOf("~") + 1)
								+" ");
				holder.textView_share.setVisibility(View.GONE);
				holder.banklayout.setVisibility(View.GONE);
				/**设置第三栏的宽度**/
				LinearLayout.LayoutParams three_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				holder.threeLayout.setLayoutParams(three_params);
			} else if (mBankName.equals(STYLEFOUR)) {
				LinearLayout.LayoutParams bank_params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 7);
				holder.banklayout.setLayoutParams(bank_params);
				LinearLayout.LayoutParams three_params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 6);
				holder.threeLayout.setLayoutParams(three_params);
				LinearLayout.LayoutParams detail_params = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
				holder.detailLayout.setLayoutParams(detail_params);
				holder.textView_Bank_name.setText(productFormatText(Double
						.parseDouble(data.getAvailableVol())));
				holder.textView_Bank_No.setText(productFormatText(Double
						.parseDouble(data.getTotalVol())));
				holder.textView_share.setTextColor(redColor);
				double fdProfit = Double.parseDouble(data.getFdProfit());
				holder.textView_share
						.setTextColor(fdProfit < 0 ? mContext.getResources()
								.getColor(R.color.green_dark) : fdProfit > 0 ? redColor : Color.BLACK);
				holder.textView_share.setText(vauleFormatText(fdProfit));
				holder.textView_value.setVisibility(View.GONE);
				holder.textView_date.setVisibility(View.GONE);
				holder.button_detail
						.setBackgroundResource(R.drawable.button_myassets);
				// Replaces the MyAssetsList listener set when the row was created, so this button
				// opens FixedFundSellAndAppointActivity rather than the detail screen.
				holder.button_detail.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						setGoBack();
						mContext.startActivity(
								new Intent(mContext, FixedFundSellAndAppointActivity.class));
					}
				});
			}
			return convertView;
		}

		/**
		 * Pairs a record with its section title; onClick recognises this tag type and opens the
		 * detail screen for that single record.
		 */
		class ButtonTag {
			private AssetsData assetsData;
			private String bankName;

			public AssetsData getAssetsData() {
				return assetsData;
			}

			public String getBankName() {
				return bankName;
			}

			public ButtonTag(AssetsData assetsData, String bankName) {
				this.assetsData = assetsData;
				this.bankName = bankName;
			}
		}

		/**
		 * Row views looked up once per inflated row and kept as the row's tag.
		 */
		private class Holder {
			TextView textView_name;
			TextView textView_Bank_name;
			TextView textView_Bank_No;
			TextView textView_share;
			TextView textView_value;
			TextView textView_date;
			LinearLayout background;
			TextView button_detail;
			LinearLayout banklayout;
			LinearLayout detailLayout;
			LinearLayout threeLayout;

			public Holder(View convertView) {
				textView_name = (TextView) convertView
						.findViewById(R.id.item_name);
				textView_Bank_name = (TextView) convertView
						.findViewById(R.id.list_my_assets_bank);
				textView_Bank_No = (TextView) convertView
						.findViewById(R.id.list_my_assets_bankno);
				textView_share = (TextView) convertView
						.findViewById(R.id.item_share);
				textView_value = (TextView) convertView
						.findViewById(R.id.item_value);
				textView_date = (TextView) convertView
						.findViewById(R.id.item_value_date);
				background = (LinearLayout) convertView
						.findViewById(R.id.item_background);
				button_detail = (TextView) convertView
						.findViewById(R.id.button_detail);
				banklayout = (LinearLayout) convertView
						.findViewById(R.id.list_my_asserts_bank_layout);
				detailLayout = (LinearLayout) convertView
						.findViewById(R.id.list_my_assert_detail_layout);
				threeLayout = (LinearLayout) convertView
						.findViewById(R.id.item_three_layout);
			}

		}
	}

	/**
	 * One row per distinct fund code, grouping records in the order their codes first appear.
	 */
	class ProductAssetsAdapter extends BaseAdapter {

		private List<AssetsData> mDataList;
		private String mBankName;
		 /**
		  * Uses the grouped row count, so two records of the same fund reserve a single row.
		  */
		 public int getHeight(){
			return map2.size()*dip2px(ITEM_HEIGHT);
		}
		private int dip2px(int dpValue){
			float scale=mContext.getResources().getDisplayMetrics().density;
			return (int)((double)dpValue*scale+0.5);
		}
		/**
		 * map and map2 are assigned by their field declarations before this body runs, even though
		 * they appear below it. Example: codes [A, B, A] give map {A: [r0, r2], B: [r1]}, map2 {0:
		 * A, 1: B} and two rows.
		 */
		public ProductAssetsAdapter(List<AssetsData> dataList, String bankName) {
			super();
			this.mDataList = dataList;
			this.mBankName = bankName;
			int num=0;
			for(int i=0;i<dataList.size();i++){
				String code = dataList.get(i).getFundCode();
				AssetsData mAssetsData = dataList.get(i);
				if(map.containsKey(code)){
					map.get(code).add(mAssetsData);
				}else{
					List<AssetsData> ls = new ArrayList<AssetsData>();
					ls.add(mAssetsData);
					map.put(code, ls);
					map2.put(num, code);
					num++;
				}
			}
		}
		/**
		 * map goes from fund code to its records; map2 from row position to code, numbered from 0
		 * without gaps.
		 */
		Map<String,List<AssetsData>> map = new HashMap<String,List<AssetsData>>();
		Map<Integer,String> map2 = new HashMap<Integer,String>();
		@Override
		public int getCount() {
			return map2.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the whole record list of the row, not a single record.
			return map.get(map2.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_my_assets, null);
				holder = new Holder(convertView);
				// Every fresh row routes its detail button to MyAssetsList.onClick, which reads
				// the group list set as the tag below.
				holder.button_detail.setOnClickListener(MyAssetsList.this);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (position % 2 == 0) {
				holder.background
						.setBackgroundResource(R.drawable.list_bg_light_myassets);
			} else {
				holder.background
						.setBackgroundResource(R.drawable.list_bg_dark_myassets);
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.background.getLayoutParams();
			params.height = dip2px(ITEM_HEIGHT-2);
			holder.background.setLayoutParams(params);
			// Row text comes from the first record of the group; the rest travel only with the
			// tag.
			List<AssetsData> dataList = map.get(map2.get(position));
			Paint paint = new Paint();
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
			holder.textView_name.setWidth((int) paint.measureText("长虹长虹长虹长虹") + 2);
			if (dataList.get(0).getFundName().length() < 9) {
				holder.textView_name.setText(dataList.get(0).getFundName() + "\n"
						+ dataList.get(0).getFundCode());
			} else {
				if (dataList.get(0).getFundName().length() > 11) {
					holder.textView_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimensionPixelSize(R.dimen.textSize_normal_smallest));
				}
				holder.textView_name.setText(dataList.get(0).getFundName().substring(0, 8)
						+ "\n" + dataList.get(0).getFundName().substring(8)
						+ "   " + dataList.get(0).getFundCode());
			}
			// Nav, TotalRefTotalMarketValByFund and fdProfit are read with Double.parseDouble, so
			// each must be numeric text.
			holder.textView_Bank_name.setText(formatNavValue(Double.parseDouble(dataList.get(0).getNav())));
			holder.textView_Bank_No.setTextColor(mContext.getResources().getColor(R.color.textdatecolor));
			holder.textView_Bank_No.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimensionPixelSize(R.dimen.sortbar_textsize_smallest));
			SimpleDateFormat dformat=new SimpleDateFormat("MM-dd");
			holder.textView_Bank_No.setText(dataList.get(0).getDate());
			Log.d(">>>>>>>", dataList.get(0).getTotalRefTotalMarketValByFund()+"     "+dataList.get(0).getTotalFloatProfitAndLossByFund());
			double totalRefMarketVal=Double.parseDouble(dataList.get(0).getTotalRefTotalMarketValByFund());
			double totalFloatProfitLoss=Double.parseDouble(dataList.get(0).getFdProfit());
			holder.textView_value.setText(productFormatText(totalRefMarketVal));
			// Profit colours match setValue: green_dark below zero, redColor above, black at zero,
			// shown with two decimals.
			holder.textView_share
					.setTextColor(totalFloatProfitLoss < 0 ? mContext.getResources()
							.getColor(R.color.green_dark) : totalFloatProfitLoss > 0 ? redColor : Color.BLACK);
			holder.textView_share.setText(formatText(totalFloatProfitLoss));
			// This group list is the tag that onClick casts to ArrayList and sends to
			// MyAssertDetailActivity.
			holder.button_detail.setTag(dataList);
			holder.button_detail
					.setBackgroundResource(R.drawable.button_myassets);
			return convertView;
		}

		private class Holder {
			TextView textView_name;
			TextView textView_Bank_name;
			TextView textView_Bank_No;
			TextView textView_share;
			TextView textView_value;
			TextView textView_date;
			LinearLayout background;
			TextView button_detail;
			LinearLayout banklayout;
			LinearLayout detailLayout;

			public Holder(View convertView) {
				textView_name = (TextView) convertView
						.findViewById(R.id.item_name);
				textView_Bank_name = (TextView) convertView
						.findViewById(R.id.list_my_assets_bank);
				textView_Bank_No = (TextView) convertView
						.findViewById(R.id.list_my_assets_bankno);
				textView_share = (TextView) convertView
						.findViewById(R.id.item_share);
				textView_value = (TextView) convertView
						.findViewById(R.id.item_value);
				textView_date = (TextView) convertView
						.findViewById(R.id.item_value_date);
				background = (LinearLayout) convertView
						.findViewById(R.id.item_background);
				button_detail = (TextView) convertView
						.findViewById(R.id.button_detail);
				banklayout = (LinearLayout) convertView
						.findViewById(R.id.list_my_asserts_bank_layout);
				detailLayout = (LinearLayout) convertView
						.findViewById(R.id.list_my_assert_detail_layout);
			}

		}
		class ButtonTag {
			private AssetsData assetsData;
			private String bankName;

			public AssetsData getAssetsData() {
				return assetsData;
			}

			public String getBankName() {
				return bankName;
			}

			public ButtonTag(AssetsData assetsData, String bankName) {
				this.assetsData = assetsData;
				this.bankName = bankName;
			}
		}
	}
	/**
	 * 定期余额listView item选择listener
	 * 
	 */
	private class DetailItemClickListener implements OnItemClickListener {
		private Context mContext;
		private List<AssetsData> list;

		public DetailItemClickListener(List<AssetsData> mlist, Context context) {
			list = mlist;
			mContext = context;
		}

		/**
		 * Position indexes the list directly, matching AssetsAdapter's one row per record. The
		 * fund type is looked up by code through StockQueryHelper before FundDetailActivityGroup
		 * opens with the Fund under fund.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3)  {
			Fund fund = new Fund();
			Intent intent = new Intent(mContext,
					FundDetailActivityGroup.class);
			Bundle bundle = new Bundle();
			String fundCode = list.get(arg2).getFundCode();
			String fundName = list.get(arg2).getFundName();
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
	/**
	 * 按基金代码合并后的列表item点击转向基金明细
	 * 
	 */
	private class ProductSpecialDetailItemClickListener implements OnItemClickListener {
		private Context mContext;
		private List<AssetsData> list;

		/**
		 * Rebuilds the same first-seen grouping as ProductAssetsAdapter from the same list, so a
		 * clicked position resolves to the code shown on that row; the two groupings must change
		 * together.
		 */
		public ProductSpecialDetailItemClickListener(List<AssetsData> mlist, Context context) {
			list = mlist;
			mContext = context;
			int num=0;
			for(int i=0;i<list.size();i++){
				String code = list.get(i).getFundCode();
				AssetsData mAssetsData = list.get(i);
				if(map.containsKey(code)){
					map.get(code).add(mAssetsData);
				}else{
					List<AssetsData> ls = new ArrayList<AssetsData>();
					ls.add(mAssetsData);
					map.put(code, ls);
					map2.put(num, code);
					num++;
				}
			}
		}
		Map<String,List<AssetsData>> map = new HashMap<String,List<AssetsData>>();
		Map<Integer,String> map2 = new HashMap<Integer,String>();
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)  {
			Fund fund = new Fund();
			Intent intent = new Intent(mContext,
					FundDetailActivityGroup.class);
			Bundle bundle = new Bundle();
			// Opens details for the first record of the clicked group.
			AssetsData assetsData=map.get(map2.get(arg2)).get(0);
			String fundCode = assetsData.getFundCode();
			String fundName = assetsData.getFundName();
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

	/**
	 * 字体规整
	 * @param mTextView
	 */
	private void setScreenTextSize(TextView mTextView){
		// Shrinks text to textSize_smaller only when FundApp.WIDTH is at most 800; larger values
		// keep the size from the layout.
		if(FundApp.WIDTH<=800){
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContext.getResources().getDimensionPixelSize(R.dimen.textSize_smaller));
		}
	}
	/**
	 * 与生僻字列表对照，查看是否为生僻字
	 * @param str
	 * @param mContext
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static RaleContent StringFilter(String str,Context mContext)throws PatternSyntaxException{   
     	// Result flags whether str contains any character from FundApp.raleList and, if so, which
     	// one was found first.
     	RaleContent raleContent=new RaleContent();
     	String raleWordList=FundApp.raleList.toString();
     	// Empty list: load it through WordList and read it again; if still empty, return the
     	// default RaleContent without matching.
     	if(raleWordList==null||raleWordList.trim().equals("")){
     		WordList wordList = new WordList(mContext);
     		wordList.loadAssertFileLogic();
     		raleWordList=FundApp.raleList.toString();
     		if(raleWordList==null||raleWordList.equals("")){
     			return raleContent;
     		}
     	}
    	// The list text becomes a regex character class, so any one listed character matches; it
    	// is inserted as is, so it must not hold characters with special meaning inside brackets.
    	String reg="["+raleWordList+"]";
    	Pattern p;
    	try {
			p = Pattern.compile(reg);
			Matcher m = p.matcher(str);
			// find stops at the earliest listed character, which group returns; with two listed
			// characters in a name only the earlier one is reported.
			boolean isRale=m.find();
			raleContent.setIsRaleWord(isRale);
			if(isRale){
				raleContent.setMatchContent(m.group());
			}
    	} catch (Exception e) {
	    	// Any failure, including a pattern that does not compile, is sent to SelfLoadManager
	    	// and leaves the returned RaleContent at its defaults.
	    	SelfLoadManager.getInstance(mContext).sendLogMessage(e.getMessage());
    		e.printStackTrace();
    	}
    	return raleContent;   
   }
	/**
	 * 取得用户姓名里面是否包含了生僻字
	 * @param mContext
	 * @return
	 */
	public static RaleContent getRaleContent(Context mContext){
		// Checks nickname and user name separately: a nickname match wins, then a user-name match,
		// otherwise a fresh RaleContent. FundApp.mUser must be set.
		RaleContent content=StringFilter(FundApp.mUser.getNickName(),mContext);
		RaleContent raleUserNameContent=StringFilter(FundApp.mUser.getUserName(),mContext);
		if(content.getIsRaleWord()||raleUserNameContent.getIsRaleWord()){
			if(content.getIsRaleWord()){
				return content;
			}else if(raleUserNameContent.getIsRaleWord()){
				return raleUserNameContent;
			}
		}
		return new RaleContent();
	}
}
