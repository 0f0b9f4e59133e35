/*
 * Shows the signed-in user's fund holdings in three sections: fund products, forced-redemption
 * (强赎) products and wealth-management (理财) products, with fund total value and cumulative profit
 * above them. sendMyRequest posts two requests, each tagged with a msg_id, and httpCompleted uses
 * that id to tell the two responses apart. httpCompleted parses the JSON, builds AssetsData lists
 * and posts view updates with runOnUiThread. The adapters are used only as row factories whose
 * views are added straight into LinearLayouts. The activity handles every row and button click
 * itself, and each navigation first pushes a back entry onto FundApp.GoBack.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.DisplayUtil;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的资产基金产品详细列表
 */
public class FundProductsActivity extends HttpListenerActivity implements GoBackable, View.OnClickListener,
		RightSecondButtonClickable {

	private DetailItemClickListener mExpireListItemClickListener;
	private ProductSpecialDetailItemClickListener mProductListItemClickListener;
	private ProductSpecialDetailItemClickListener mQsListItemClickListener;

	/**
	 * Number of responses still awaited in the current load. sendMyRequest sets it to 2, each
	 * handled response decrements it, and the progress indicator closes when it reaches 0.
	 */
	private int iRequestCount = 0;

	/**
	 * initView must run before the requests are sent, because the response handlers look up the
	 * views it configures.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_products);
		initView();
		sendMyRequest();
	}

	/**
	 * The counter is set before either request goes out, so a fast response cannot decrement it
	 * from a stale value. Calling this again, as the refresh button does, resets the count to 2.
	 */
	private void sendMyRequest() {
		iRequestCount = 2;
		sendGetMyAssetMainRequest();
		sendGetMyAssetMyFundInfoListRequest();
		startProgress();
	}

	/**
	 * Asks for the summary figures (FundValue, TotalFdProfit). The device id and the user's tokens
	 * and uid from FundApp.mUser are sent as form parameters. msg_id 26520 routes the reply to the
	 * first case in httpCompleted.
	 */
	private void sendGetMyAssetMainRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetMyAssetMain);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("MobileKey", Functions.getDeviceId(this));
		params.put("CToken", FundApp.mUser.getcToken());
		params.put("UToken", FundApp.mUser.getuToken());
		params.put("Uid", FundApp.mUser.getUID());
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 26520;
		sendRequest(request);
	}

	/**
	 * Same credentials as the summary request, but the reply (msg_id 26523) carries the three
	 * product arrays: FundInfo, QslcInfo and LcFundInfo.
	 */
	private void sendGetMyAssetMyFundInfoListRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetMyAssetMyFundInfoList);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("MobileKey", Functions.getDeviceId(this));
		params.put("CToken", FundApp.mUser.getcToken());
		params.put("UToken", FundApp.mUser.getuToken());
		params.put("Uid", FundApp.mUser.getUID());
		request.postParams = PostPamams.getParams(params);
		request.msg_id = 26523;
		sendRequest(request);
	}

	@Override
	protected void initView() {
		GTitleBar mTitleBar = (GTitleBar) findViewById(R.id.title_tradeMain);
		mTitleBar.setProgressBarInTitle(false);
		TitleFactory.setTitlebar(this, mTitleBar, 88, "基金产品");
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
		// The first column is made as wide as eight CJK characters at the row text size, plus 2
		// px. The adapters compute the same width so headers and rows line up.
		int firstColumnWidht = (int) paint.measureText("长虹长虹长虹长虹") + 2;// 预留一个空格
		// 基金列表
		TextView name_code = (TextView) findViewById(R.id.fund_product_value_name);
		TextView value_Guide = (TextView) findViewById(R.id.fund_product_value_guide);
		TextView bank_Guide = (TextView) findViewById(R.id.fund_product_bank_guide);
		TextView right_Guide = (TextView) findViewById(R.id.fund_product_right_guide);
		name_code.setWidth(firstColumnWidht);
		setScreenTextSize(name_code);
		setScreenTextSize(value_Guide);
		setScreenTextSize(bank_Guide);
		setScreenTextSize(right_Guide);

		// 强赎产品
		TextView name_code1 = (TextView) findViewById(R.id.qs_value_name);
		TextView value_Guide1 = (TextView) findViewById(R.id.qs_value_guide);
		TextView bank_Guide1 = (TextView) findViewById(R.id.qs_bank_guide);
		TextView right_Guide1 = (TextView) findViewById(R.id.qs_right_guide);
		name_code1.setWidth(firstColumnWidht);
		setScreenTextSize(name_code1);
		setScreenTextSize(value_Guide1);
		setScreenTextSize(bank_Guide1);
		setScreenTextSize(right_Guide1);
		// 理财产品
		TextView name_code2 = (TextView) findViewById(R.id.financialProducts_value_name);
		name_code2.setWidth(firstColumnWidht);
		TextView financialProductsTip = (TextView) findViewById(R.id.financialProducts_tip);
		// Legend for the expiry colours, drawn with the same red and orange meaning that
		// AssetsAdapter applies through the record's classname.
		financialProductsTip.setText(Html.fromHtml("到期日:" + "<font color=#dc0000>" + "红色" + "</font>" + "表示到期, "
				+ "<font color=#ff6600>" + "橙色" + "</font>" + "表示将到期。"));

		// All four trade shortcuts share this activity's onClick, which branches on the view id.
		View item = findViewById(R.id.layout_buy);
		item.setOnClickListener(this);
		findViewById(R.id.layout_sell).setOnClickListener(this);
		findViewById(R.id.layout_cancel).setOnClickListener(this);
		findViewById(R.id.layout_query).setOnClickListener(this);
	}

	/**
	 * The refresh button repeats the full two-request load and rebuilds every section.
	 */
	@Override
	public void onRightSecondButtonClick() {
		sendMyRequest();
	}

	/**
	 * Screens 800 px wide or narrower get the smaller text size. Wider screens keep the size from
	 * the layout.
	 */
	private void setScreenTextSize(TextView mTextView) {
		if (FundApp.WIDTH <= 800) {
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimensionPixelSize(R.dimen.textSize_smaller));
		}
	}

	/**
	 * A null response closes the progress indicator and reports failure without touching the
	 * counter. Responses of other types, or with unknown ids, are ignored. Parsing happens here,
	 * and every view change is posted to the main thread through runOnUiThread.
	 */
	@Override
	public void httpCompleted(final ResponseInterface resp) throws Exception {
		if (resp != null) {
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
				case 26520: {
					Log.d("我的资产主体数据>>>>>>>>", response.content);
					JSONObject obj = new JSONObject(response.content);
					// When Success is false or missing, the summary keeps its previous values, but
					// the counter below is still decremented.
					if (obj.optBoolean("Success")) {
						JSONObject myAssets = obj.getJSONObject("Data");
						final double FundValue = myAssets.getDouble("FundValue");/* 基金总值 */
						final double TotalFdProfit = myAssets.getDouble("TotalFdProfit");/* 累计盈亏 */
						runOnUiThread(new Runnable() {
							public void run() {
								((TextView) findViewById(R.id.textView_fundValue)).setText(TradeMainActivity
										.upValueFormatText(FundValue));
								TextView textView_totalFdProfit = (TextView) findViewById(R.id.textView_totalFdProfit);
								textView_totalFdProfit.setText(TradeMainActivity.upValueFormatText(TotalFdProfit));
								// Positive profit turns red and negative turns green. A profit of
								// exactly 0 leaves the text colour it already had.
								if (TotalFdProfit > 0) {
									textView_totalFdProfit.setTextColor(FundProductsActivity.this.getResources()
											.getColor(R.color.myassert_color_red));
								} else if (TotalFdProfit < 0) {
									textView_totalFdProfit.setTextColor(FundProductsActivity.this.getResources()
											.getColor(R.color.green_dark));
								}
							}
						});
					}
					if (--iRequestCount <= 0)
						closeProgress();
					break;
				}
				case 26523: {
					Log.d("我的资产持有产品数据>>>>>>>>", response.content);
					JSONObject obj = new JSONObject(response.content);
					if (obj.optBoolean("Success")) {
						JSONObject jsonObject = obj.getJSONObject("Data");
						// getJSONArray throws if any of the three arrays is absent, so a
						// successful reply must include FundInfo, QslcInfo and LcFundInfo.
						JSONArray productArray = jsonObject.getJSONArray("FundInfo");
						AssetsData assetsData;
						final List<AssetsData> fundProductsDataList = new ArrayList<AssetsData>();
						int len = productArray.length();
						for (int i = 0; i < len; i++) {
							assetsData = new AssetsData();
							// Fund and forced-redemption records are filled with setAssetsDataV2,
							// while the wealth-management ones below use setoutDateAssetsData.
							assetsData.setAssetsDataV2(productArray.getJSONObject(i));
							fundProductsDataList.add(assetsData);
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								LinearLayout fundProductsListLayout = (LinearLayout) findViewById(R.id.layout_productList);
								// Old rows are cleared first so that a refresh never appends a
								// second copy of the list.
								fundProductsListLayout.removeAllViews();
								View layout_fundProducts = findViewById(R.id.layout_fundProducts);
								View layout_noFund = findViewById(R.id.layout_noFund);
								if (fundProductsDataList.size() > 0) {
									ProductAssetsAdapter myAssetsAdapter = new ProductAssetsAdapter(fundProductsDataList);

									// getView is called with a null convertView for each row, so
									// every row is freshly inflated and no views are recycled.
									for (int i = 0; i < myAssetsAdapter.getCount(); i++) {
										View view = myAssetsAdapter.getView(i, null, fundProductsListLayout);
										fundProductsListLayout.addView(view);
									}
									layout_fundProducts.setVisibility(View.VISIBLE);
									// An empty FundInfo array hides the product section and shows
									// the no-fund panel, whose button opens the purchase screen.
									if (!(layout_noFund.getVisibility() == View.GONE)){
										layout_noFund.setVisibility(View.GONE);
									}
								} else {
									fundProductsListLayout.removeAllViews();
									layout_fundProducts.setVisibility(View.GONE);
									layout_noFund.setVisibility(View.VISIBLE);
									layout_noFund.findViewById(R.id.goto_buy_fund).setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													setGoBack();
													startActivity(new Intent(FundProductsActivity.this,
															FundPurchaseActivity.class));
												}
											});
								}
							}
						});
						// 强赎产品
						JSONArray qsproductArray = jsonObject.getJSONArray("QslcInfo");
						// Forced-redemption records use the same grouped adapter as fund products.
						// An empty array hides the whole section instead of showing a placeholder.
						AssetsData qsAssetsData;
						final List<AssetsData> qsDataList = new ArrayList<AssetsData>();
						int qslen = qsproductArray.length();
						for (int i = 0; i < qslen; i++) {
							qsAssetsData = new AssetsData();
							qsAssetsData.setAssetsDataV2(qsproductArray.getJSONObject(i));
							qsDataList.add(qsAssetsData);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LinearLayout qsListLayout = (LinearLayout) findViewById(R.id.layout_qsList);
								qsListLayout.removeAllViews();
								View layout_qs = findViewById(R.id.layout_qs);
								if (qsDataList.size() > 0) {
									ProductAssetsAdapter myAssetsAdapter = new ProductAssetsAdapter(qsDataList);
									for (int i = 0; i < myAssetsAdapter.getCount(); i++) {
										View view = myAssetsAdapter.getView(i, null, qsListLayout);
										qsListLayout.addView(view);
									}
									layout_qs.setVisibility(View.VISIBLE);
								} else {
									qsListLayout.removeAllViews();
									layout_qs.setVisibility(View.GONE);
								}
							}
						});
						// 理财产品
						JSONArray productsExpireArray = jsonObject.getJSONArray("LcFundInfo");
						// Wealth-management records are listed one row per record by
						// AssetsAdapter, without grouping by fund code.
						final List<AssetsData> financialProductsDataList = new ArrayList<AssetsData>();
						int expirelen = productsExpireArray.length();
						for (int i = 0; i < expirelen; i++) {
							AssetsData assertData = new AssetsData();
							assertData.setoutDateAssetsData(productsExpireArray.getJSONObject(i));
							financialProductsDataList.add(assertData);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LinearLayout financialProductsListLayout = (LinearLayout) findViewById(R.id.layout_expireList);
								financialProductsListLayout.removeAllViews();

								View layout_financialProducts = findViewById(R.id.layout_financialProducts);
								if (financialProductsDataList.size() > 0) {
									layout_financialProducts.setVisibility(View.VISIBLE);
									AssetsAdapter myAssetsAdapter = new AssetsAdapter(financialProductsDataList);
									for (int i = 0; i < myAssetsAdapter.getCount(); i++) {
										View view = myAssetsAdapter.getView(i, null, financialProductsListLayout);
										financialProductsListLayout.addView(view);
									}
								} else {
									financialProductsListLayout.removeAllViews();
									layout_financialProducts.setVisibility(View.GONE);
								}
							}
						});

					} else {
						// The failure dialog shows the desc field; getString throws if the reply
						// lacks it.
						Toaster.showDialog(this, obj.getString("desc"));
					}
					// Decremented whatever Success held, so a failed product request still counts
					// toward closing the progress indicator.
					if (--iRequestCount <= 0)
						closeProgress();
					break;
				}
				default:

					break;
				}
			}
		} else {
			// A null response closes progress at once, even if the other request is still pending.
			closeProgress();
			failProgress("");
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		// Progress is closed before the base handler deals with the exception.
		closeProgress();
		super.exception(e, handler);
	}

	@Override
	public void setGoBack() {
		// Records this class name under "back2" in a new Bundle and pushes it onto FundApp.GoBack
		// before leaving for another screen.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Runs for every click, including ids that match no branch below.
		setGoBack();
		if (id == R.id.layout_buy) {
			startActivity(new Intent(this, FundPurchaseActivity.class));
		} else if (id == R.id.layout_sell) {
			startActivity(new Intent(this, FundRedemptionActivity.class));
		} else if (id == R.id.layout_cancel) {
			startActivity(new Intent(this, FundWithdrawalsActivity.class));
		} else if (id == R.id.layout_query) {
			startActivity(new Intent(this, TradeQueryActivity.class));
		} else if (id == R.id.button_detail) {
			ArrayList<AssetsData> assertList = new ArrayList<AssetsData>();
			// The adapters in this file tag button_detail with the whole group list, so the else
			// branch is the one taken for their rows. The ButtonTag branch wraps a single record
			// in a one-element list.
			if (v.getTag() instanceof ProductAssetsAdapter.ButtonTag) {
				ProductAssetsAdapter.ButtonTag tag = (ProductAssetsAdapter.ButtonTag) v.getTag();
				AssetsData data = tag.getAssetsData();
				assertList.add(data);

			} else {
				// An unchecked cast: the tag must be an ArrayList of AssetsData, or null, in which
				// case nothing opens.
				assertList = (ArrayList<AssetsData>) v.getTag();
			}

			if (assertList != null) {
				Intent intent = new Intent(this, MyAssertDetailActivity.class);
				intent.putExtra("list", assertList);
				startActivity(intent);
				setGoBack();
			}
		} else if (id == R.id.item_list) {
			try {
				Fund fund = new Fund();
				Intent intent = new Intent(FundProductsActivity.this, FundDetailActivityGroup.class);
				Bundle bundle = new Bundle();
				// Row tags are {fundCode, fundName}, set in both adapters' getView. The fund type
				// is looked up by code in the local stock database, and any failure here is caught
				// and printed without navigating.
				String[] tag = (String[]) v.getTag();
				String fundCode = tag[0];
				String fundName = tag[1];
				String fundType = StockQueryHelper.queryStockTypeByCode(StockQueryHelper.openDatabase(this), fundCode);
				fund.setmFundCode(fundCode);
				fund.setmFundName(fundName);
				fund.setmFundType(fundType);
				bundle.putSerializable("fund", fund);
				intent.putExtras(bundle);
				setGoBack();
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 基金产品和强赎产品金额
	 */
	private String productFormatText(double value) {
		// The precision drops as the amount grows, to keep the column narrow. For example, 523.456
		// gives "523.46", 1234567.89 gives "1234567.9" and 12345678.9 gives "12345679". Negative
		// values always take the first branch, so -2500000 gives "-2500000.00".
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
	 * Turns a flat record list into one row per fund code. The row shows the first record's name,
	 * NAV, date, market value and profit, and its detail button carries every record for that
	 * code.
	 */
	public class ProductAssetsAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater = LayoutInflater.from(FundProductsActivity.this);
		/**
		 * map holds the records grouped by fund code. map2 maps a row index to a code, in order of
		 * first appearance.
		 */
		Map<String, List<AssetsData>> map = new HashMap<String, List<AssetsData>>();
		SparseArray<String> map2 = new SparseArray<String>();
		private int width;

		public ProductAssetsAdapter(List<AssetsData> dataList) {

			// 按基金代码分组，map2 记录分组顺序
			int num = 0;
			// Grouping example: codes A, B, A give rows 0→A (two records) and 1→B (one record), so
			// getCount is 2.
			for (int i = 0; i < dataList.size(); i++) {
				String code = dataList.get(i).getFundCode();
				AssetsData mAssetsData = dataList.get(i);
				if (map.containsKey(code)) {
					map.get(code).add(mAssetsData);
				} else {
					List<AssetsData> ls = new ArrayList<AssetsData>();
					ls.add(mAssetsData);
					map.put(code, ls);
					map2.put(num, code);
					num++;
				}
			}

			// Same first-column width as initView computes, so the rows match the header.
			Paint paint = new Paint();
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
			width = (int) paint.measureText("长虹长虹长虹长虹") + 2;// 预留一个空格
		}

		/**
		 * Row count times the height of one 50 dp row plus a 1 px divider.
		 */
		public int getHeight() {
			return map2.size() * (DisplayUtil.dip2px(R.dimen.dp_50) + 1);
		}

		@Override
		public int getCount() {
			return map2.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the whole group list for the row, not a single record.
			return map.get(map2.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * NAV is always shown with four decimals, for example 1.23456 gives "1.2346".
		 */
		private String formatNavValue(double value) {
			DecimalFormat df0 = new DecimalFormat("#0.0000");
			return df0.format(value);
		}

		/**
		 * Pairs a record with a bank name. onClick accepts it as a button_detail tag and opens the
		 * detail screen for just that one record.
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
		 * Caches the row's child views so getView can fill them without repeated lookups.
		 */
		private class Holder {
			TextView textView_name;
			TextView textView_Bank_name;
			TextView textView_Bank_No;
			TextView textView_share;

			public Holder(View convertView) {
				textView_name = (TextView) convertView.findViewById(R.id.item_name);
				textView_Bank_name = (TextView) convertView.findViewById(R.id.list_my_assets_bank);
				textView_Bank_No = (TextView) convertView.findViewById(R.id.list_my_assets_bankno);
				textView_share = (TextView) convertView.findViewById(R.id.item_share);
				textView_value = (TextView) convertView.findViewById(R.id.item_value);
				button_detail = (Button) convertView.findViewById(R.id.button_detail);
			}

			TextView textView_value;
			Button button_detail;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row gets its detail button wired to the activity's onClick. A reused view is
			// expected to carry a Holder as its tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_fund_products_detail, null);
				holder = new Holder(convertView);
				holder.button_detail.setOnClickListener(FundProductsActivity.this);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Only the first record of the group supplies the displayed name, NAV, date, value and
			// profit.
			List<AssetsData> dataList = map.get(map2.get(position));

			holder.textView_name.setWidth(width);

			AssetsData assetsData = dataList.get(0);
			String fundName = assetsData.getFundName();
			String fundCode = assetsData.getFundCode();
			// Names of up to 8 characters sit above the code. Longer names break after 8
			// characters. For example, a 10-character name puts characters 0–7 on line one, and
			// characters 8–9, three spaces and the code on line two.
			if (fundName.length() < 9) {
				holder.textView_name.setText(fundName + "\n" + fundCode);
			} else {
				holder.textView_name.setText(fundName.substring(0, 8) + "\n" + fundName.substring(8) + "   "
						+ fundCode);
			}
			// NAV, market value and profit are stored as strings and parsed here.
			// Double.parseDouble throws on null or non-numeric text.
			holder.textView_Bank_name.setText(formatNavValue(Double.parseDouble(assetsData.getNav())));
			holder.textView_Bank_No.setTextColor(getResources().getColor(R.color.textdatecolor));
			holder.textView_Bank_No.setText(assetsData.getDate());

			double totalRefMarketVal = Double.parseDouble(assetsData.getTotalRefTotalMarketValByFund());
			double totalFloatProfitLoss = Double.parseDouble(assetsData.getFdProfit());
			// The market value uses the magnitude-dependent precision, while the profit below is
			// always shown with two decimals, coloured green below zero, red above zero and black
			// at zero.
			holder.textView_value.setText(productFormatText(totalRefMarketVal));

			holder.textView_share
					.setTextColor(totalFloatProfitLoss < 0 ? getResources().getColor(R.color.green_dark)
							: (totalFloatProfitLoss > 0 ? getResources().getColor(R.color.myassert_color_red)
									: Color.BLACK));
			DecimalFormat df0 = new DecimalFormat("#0.00");
			holder.textView_share.setText(df0.format(totalFloatProfitLoss));

			// The detail button carries the whole group, so MyAssertDetailActivity receives every
			// record for this fund code.
			holder.button_detail.setTag(dataList);
			// This tag replaces any earlier one on the row view and is read by the item_list
			// branch of onClick.
			convertView.setTag(new String[] { fundCode, fundName });
			convertView.setOnClickListener(FundProductsActivity.this);
			return convertView;
		}

	}

	/**
	 * Applies the same grouping by fund code as ProductAssetsAdapter, so a clicked position maps
	 * to the same group. It opens the fund detail screen for the group's first record.
	 */
	private class ProductSpecialDetailItemClickListener implements AdapterView.OnItemClickListener {

		Map<String, List<AssetsData>> map = new HashMap<String, List<AssetsData>>();
		SparseArray<String> map2 = new SparseArray<String>();

		private Context mContext;

		public ProductSpecialDetailItemClickListener(List<AssetsData> list, Context mContext) {
			this.mContext = mContext;
			int num = 0;
			for (int i = 0; i < list.size(); i++) {
				String code = list.get(i).getFundCode();
				AssetsData mAssetsData = list.get(i);
				if (map.containsKey(code)) {
					map.get(code).add(mAssetsData);
				} else {
					List<AssetsData> ls = new ArrayList<AssetsData>();
					ls.add(mAssetsData);
					map.put(code, ls);
					map2.put(num, code);
					num++;
				}
			}
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Fund fund = new Fund();
			Intent intent = new Intent(mContext, FundDetailActivityGroup.class);
			Bundle bundle = new Bundle();
			// A position outside the grouped range gives a null code and group, and the get(0)
			// call then throws.
			AssetsData assetsData = map.get(map2.get(arg2)).get(0);
			String fundCode = assetsData.getFundCode();
			String fundName = assetsData.getFundName();
			String fundType = StockQueryHelper.queryStockTypeByCode(StockQueryHelper.openDatabase(mContext), fundCode);
			fund.setmFundCode(fundCode);
			fund.setmFundName(fundName);
			fund.setmFundType(fundType);
			bundle.putSerializable("fund", fund);
			intent.putExtras(bundle);
			FundProductsActivity.this.setGoBack();
			mContext.startActivity(intent);
		}
	}

	/**
	 * One row per wealth-management record. It shows the name and code, the available share with
	 * an expiry label, and the start and end of the term. Colour comes from the record's
	 * classname.
	 */
	class AssetsAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater = LayoutInflater.from(FundProductsActivity.this);
		private List<AssetsData> mDataList;
		private int width;

		public AssetsAdapter(List<AssetsData> dataList) {
			this.mDataList = dataList;
			Paint paint = new Paint();
			paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));
			width = (int) paint.measureText("长虹长虹长虹长虹") + 2;// 预留一个空格
		}

		/**
		 * Row count times the height of one 50 dp row plus a 1 px divider, as in
		 * ProductAssetsAdapter.
		 */
		public int getHeight() {
			return mDataList.size() * (DisplayUtil.dip2px(R.dimen.dp_50) + 1);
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
		 * Pairs a record with a bank name. getView in this adapter never creates one.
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
		 * Here button_detail is looked up as a plain TextView that shows the term dates, not as a
		 * Button.
		 */
		private class Holder {
			TextView textView_name;

			public Holder(View convertView) {
				textView_name = (TextView) convertView.findViewById(R.id.item_name);
				textView_value = (TextView) convertView.findViewById(R.id.item_value);
				button_detail = (TextView) convertView.findViewById(R.id.button_detail);
			}

			TextView textView_value;
			TextView button_detail;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_fund_products_daoqi, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The expiration date must have the form "start~end", and it is shown as "start至", a
			// newline, then "end ". Without a tilde, indexOf returns -1 and substring(0, -1)
			// throws.
			AssetsData data = mDataList.get(position);
			holder.textView_name.setWidth(width);
			String fundCode = data.getFundCode();
			String fundName = data.getFundName();
			if (fundName.length() < 9) {
				holder.textView_name.setText(fundName + "\n" + fundCode);
			} else {
				holder.textView_name.setText(fundName.substring(0, 8) + "\n" + fundName.substring(8) + "   "
						+ fundCode);
			}
			// "red" marks expired records and "orange" marks soon-to-expire ones, each with its
			// own colour and label. Any other value keeps the default colours and is labelled 未到期.
			if (data.getClassname().equals("red")) {
				int redColor = getResources().getColor(R.color.myassert_color_red);
				holder.button_detail.setTextColor(redColor);
				holder.textView_value.setTextColor(redColor);
				holder.textView_value.setText(data.getAvailableShare() + "\n到期");
			} else if (data.getClassname().equals("orange")) {
				holder.button_detail.setTextColor(getResources().getColor(R.color.myassert_color_yellow));
				holder.textView_value.setTextColor(getResources().getColor(R.color.myassert_color_yellow));
				holder.textView_value.setText(data.getAvailableShare() + "\n将到期");
			} else {
				holder.textView_value.setText(data.getAvailableShare() + "\n未到期");
			}
			// 到期日格式为 "开始~结束"
			holder.button_detail.setText(data.getExpirationDate().substring(0, data.getExpirationDate().indexOf("~"))
					+ "至\n" + data.getExpirationDate().substring(data.getExpirationDate().indexOf("~") + 1) + " ");

			// Row clicks go to the item_list branch of onClick, which reads the {code, name} tag
			// set on the next line.
			convertView.setOnClickListener(FundProductsActivity.this);
			convertView.setTag(new String[] { fundCode, fundName });

			return convertView;
		}
	}

	/**
	 * Position-based listener over a flat, ungrouped list, for rows that map one-to-one to
	 * records.
	 */
	private class DetailItemClickListener implements AdapterView.OnItemClickListener {
		private List<AssetsData> list;
		private Context mContext;

		public DetailItemClickListener(List<AssetsData> list, Context mContext) {
			this.list = list;
			this.mContext = mContext;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Fund fund = new Fund();
			Intent intent = new Intent(mContext, FundDetailActivityGroup.class);
			Bundle bundle = new Bundle();
			// The position indexes the list directly, so the list order must match the displayed
			// row order.
			String fundCode = list.get(arg2).getFundCode();
			String fundName = list.get(arg2).getFundName();
			String fundType = StockQueryHelper.queryStockTypeByCode(StockQueryHelper.openDatabase(mContext), fundCode);
			fund.setmFundCode(fundCode);
			fund.setmFundName(fundName);
			fund.setmFundType(fundType);
			bundle.putSerializable("fund", fund);
			intent.putExtras(bundle);
			FundProductsActivity.this.setGoBack();
			mContext.startActivity(intent);
		}
	}

}
