/*
 * Runs the fund purchase order page. It reads the fund, the payment source (bank card or "800")
 * and the charge type from the launching intent, or from the preferences that onStop saved, then
 * asks the server for fee tiers and, where needed, the user's bank cards. httpCompleted routes
 * each reply by msg_id: the fee reply fills the minimum amount and the tier list, and the bank
 * reply fills the card radio list. Each edit of the amount runs through afterTextChanged, which
 * checks it and refreshes the Chinese amount and the fee estimate. The next button validates the
 * form and opens PurchasePreviewActivity.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.ui.RadioItem;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.NumberToChinese;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 订单填写页面
public class PayActivity extends HttpListenerActivity implements TextWatcher ,View.OnClickListener,GoBackable{
	
	/**
	 * Used as a DecimalFormat pattern. The quoted '#dc0000' counts as literal text, so only the
	 * later #0.00 takes the number. A minimum of 100 becomes the HTML ">100.00</font>元", which
	 * Html.fromHtml then renders.
	 */
	private final String MIN_TIP = "购买金额不能低于<font color='#dc0000'>#0.00</font>元";
	
	/**
	 * DecimalFormat pattern whose text around #0.00 stays as prefix and suffix. Formatting
	 * mMaxDefault gives "购买金额不能高于 9999999.99 元".
	 */
	private final String MAX_TIP = "购买金额不能高于 #0.00 元";
	
	/**
	 * Shown as the estimated fee when the tier list is empty or the computed fee is exactly zero.
	 */
	private final String NO_FEE_TEXT = "0.00元";

	private Fund mFund; // 从前面获取
	/**
	 * showBanks adds one RadioItem per entry in this order, so a child index in mLayout_bankCard
	 * is also an index into this list; checkAvaVol relies on that.
	 */
	private ArrayList<BankInfo> mBankList = new ArrayList<BankInfo>();
	/**
	 * Set from the checked RadioItem only when next is tapped; it keeps its earlier value if no
	 * item is checked at that moment.
	 */
	private BankInfo mSelectedBank;
	private String mPayment; // "800" 活期宝, "bankcard" 银行卡
	/**
	 * Text before the current edit, captured by beforeTextChanged and written back when an amount
	 * is refused.
	 */
	private String mInputBefore;
	/**
	 * Kept so that repeated taps on next while the branch dialog is open do not stack new dialogs.
	 */
	private AlertDialog mDialog;
	/**
	 * The two flags are true while the matching request is outstanding; closeProgress keeps the
	 * shared progress indicator up until both are false.
	 */
	private boolean bBankInfoRequesting;
	private boolean bFeeRequesting;
	/**
	 * Progress dialog used only by the bank card request, separate from the inherited
	 * startProgress indicator.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Only "0" makes the fee reply build mFeeList and compute fees; any other value shows "后端收费"
	 * and no estimate.
	 */
	private String mChargeType = "";
	private String mPayType; // "sg" "rg"

	/* Dynamic Views */
	private TextView mTextView_payment;
	private TextView mTextView_rate;
	private TextView mTextView_discount;
	private TextView mTextView_details;
	private TextView mTextView_chineseAmount;
	private TextView mTextView_estimateFee;
	private Button mButton_next;
	private EditText mEditText_purchaseAmount;
	private LinearLayout mLayout_bankCard;
	private ImageView mImageView_logo;
	private TextView mTextView_minValue;

	/**
	 * Stays 0 until the fee reply sets it from MinBusinLimit; onClick refuses to proceed while
	 * that reply is pending.
	 */
	private double mMinValue = 0.0d;
	private final double mMaxDefault = 9999999.99d;

	/**
	 * Null until a fee reply arrives with charge type "0"; while it is null, calculateFee changes
	 * nothing.
	 */
	private ArrayList<Fee> mFeeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: getIntentData fills mFund, mPayment and mPayType, which the fee request
		// and initView both read, and showBanks needs the layout that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		getIntentData();
		sendFeeRequest();
		initView();
		showBanks();
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mChargeType = intent.getStringExtra("CHARGE");
			mFund = (Fund) intent.getSerializableExtra("fund");
			mPayment = intent.getStringExtra("PAYMENT");
			// The boolean extra becomes the "rg"/"sg" code sent as Ttype; false or missing gives
			// "sg".
			mPayType = intent.getBooleanExtra("CANRENGOU",
					false) ? "rg" : "sg";
			// The PAYMENT extra must be present because it is dereferenced here. Bank card payment
			// fetches the card list from the server; any other payment takes the list passed in
			// BANK_LIST and keeps an empty list if none was passed.
			if (mPayment.equals("bankcard")) {
				sendBankInfoRequest();
			} else {
				Serializable temp = intent
						.getSerializableExtra("BANK_LIST");
				if (temp != null) {
					mBankList = (ArrayList<BankInfo>) temp;
				}
			}
		} else {
			// Restores the values that onStop wrote under the same keys. Here CANRENGOU holds the
			// "rg"/"sg" string, not a boolean. This branch always fetches the cards from the
			// server.
			SharedPreferences shared = PreferenceManager
					.getDefaultSharedPreferences(this);
			String name = shared.getString("FP_FUND_NAME", "");
			String code = shared.getString("FP_FUND_CODE", "");
			mFund = new Fund(name, code);
			mPayment = shared.getString("PAYMENT", "");
			mChargeType = shared.getString("CHARGE", "");
			mPayType = shared.getString("CANRENGOU", "sg");
			sendBankInfoRequest();
		}

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	protected void onStop() {
		// Saves the page state under the keys that getIntentData reads back when no intent is
		// available; commit writes it synchronously before the activity stops.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		editor.putString("FP_FUND_NAME", mFund.getmFundName());
		editor.putString("FP_FUND_CODE", mFund.getmFundCode());
		editor.putString("PAYMENT", mPayment);
		editor.putString("CHARGE", mChargeType);
		editor.putString("CANRENGOU", mPayType);
		editor.commit();
		super.onStop();
	}

	@Override
	protected void initView() {
		mTextView_payment = (TextView) findViewById(R.id.textview_payment);
		mImageView_logo = (ImageView) findViewById(R.id.imageview_logo);
		mTextView_chineseAmount = (TextView) findViewById(R.id.textview_chineseAmount);
		mTextView_estimateFee = (TextView) findViewById(R.id.textview_estimateFees);
		mTextView_minValue = (TextView) findViewById(R.id.textView_minValue);
		mEditText_purchaseAmount = (EditText) findViewById(R.id.edittext_purchaseAmount);
		mLayout_bankCard = (LinearLayout) findViewById(R.id.linearlayout_radiobutton);
		mTextView_rate = (TextView) findViewById(R.id.textview_rate);
		mButton_next = (Button) findViewById(R.id.button_next);
		mTextView_details = (TextView) findViewById(R.id.textview_details);
		mTextView_discount = (TextView) findViewById(R.id.textview_discount);
		mButton_next.setOnClickListener(this);
		mTextView_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fund fund = new Fund();
				// Pushes this page onto the go-back stack before leaving, so that back navigation
				// can return here.
				setGoBack();
				Intent intent = new Intent(PayActivity.this,
						FundDetailActivityGroup.class);
				Bundle extras = new Bundle();
				String fundCode = mFund.getmFundCode();
				fund.setmFundCode(fundCode);
				fund.setmFundName(mFund.getmFundName());
				// The fund type is not carried in mFund here, so it is looked up by code in the
				// local stock database and stored on a fresh Fund.
				String fundType = StockQueryHelper.queryStockTypeByCode(
						StockQueryHelper.openDatabase(PayActivity.this),
						fundCode);
				fund.setmFundType(fundType);
				extras.putInt("whichScreen", 3);
				extras.putSerializable("fund", fund);
				extras.putInt("showItem", 1);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});

		TextView hint = (TextView) findViewById(R.id.textview_hint);
		// The hint is shown only for non-bankcard payments; its text comes straight from the
		// intent's "hint" extra.
		hint.setVisibility(mPayment.equals("bankcard") ? View.GONE : View.VISIBLE);
		hint.setText(getIntent().getStringExtra("hint"));

		GTitleBar titleBar = (GTitleBar) findViewById(R.id.titlebar);
		TitleFactory.setTitlebar(this, titleBar, 10, "买基金");
		mEditText_purchaseAmount.addTextChangedListener(this);
		if (mPayment.equals("bankcard")) {
			mTextView_payment.setText("银行卡支付:");
			mImageView_logo.setVisibility(View.GONE);
		} else if (mPayment.equals("800")) {
			mTextView_payment.setText("活期宝支付:");
			mImageView_logo.setImageResource(R.drawable.huoqibao_icon);
		}

		// Initial placeholders until a fee reply and an amount exist: "后端收费"/"---" for non-"0"
		// charge types, "--" for charge type "0".
		if (!mChargeType.equals("0")) {
			mTextView_rate.setText("后端收费");
			mTextView_estimateFee.setText("---");
		} else {
			mTextView_rate.setText("--");
			mTextView_estimateFee.setText("--");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	}

	/**
	 * Reply arrives with msg_id 10010. Only "800" payment starts the shared progress here, since
	 * the bankcard path already shows mProgressDialog for its own request. The flag is raised
	 * before addRequest so that an early closeProgress cannot hide the indicator.
	 */
	private void sendFeeRequest() {
		String uid = FundApp.mUser.getUID();
		String code = mFund.getmFundCode();
		SpecialRequest request = new SpecialRequest(UrlParser.URL_GetFundRateList);
		request.msg_id = 10010;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("Uid", uid);
		params.put("Fcode", code);
		params.put("Ttype", mPayType);
		request.postParams = PostPamams.getParamsNew(this, params);
		bFeeRequesting = true;
		if (mPayment.equals("800"))
			startProgress();
		addRequest(request);
	}

	/**
	 * Reply arrives with msg_id 10009. The type asks for cards with opening times for bank card
	 * payment, or cards linked to the "800" account otherwise. p1 is the MD5 of key|time|uid and
	 * p2 the MD5 of uid. The dialog is created once and shown only if hidden, so repeated calls
	 * reuse it.
	 */
	private void sendBankInfoRequest() {
		String uid = FundApp.mUser.getUID();
		SpecialRequest request = new SpecialRequest(
				UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
		request.msg_id = 10009;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type",
				mPayment.equals("bankcard") ? "banksWithOpenTime"
						: "bankswithhqb");
		params.put("p0", FundApp.mUser.getID());
		params.put(
				"p1",
				MD5.toMD5(FundApp.mUser.getKey() + "|"
						+ TimeManager.getTimeForFund() + "|" + uid));
		params.put("p2", MD5.toMD5(uid));
		params.put("uid", uid);
		request.postParams = PostPamams.getParams(params);
		bBankInfoRequesting = true;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("银行卡获取中...");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		addRequest(request);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		// Replies of any other type, or with any other msg_id, are ignored.
		if (resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			switch (response.msg_id) {
			case 10009:
				onGetBankResponse(response);
				break;
			case 10010:
				onGetFeeResponse(response);
				break;
			}
		}
	}

	@Override
	public boolean closeProgress() {
		// Returns false without closing while either request is still outstanding.
		// onGetFeeResponse calls this at its end, so the indicator stays up until the bank reply
		// is also in.
		if (!bBankInfoRequesting && !bFeeRequesting) {
			return super.closeProgress();
		} else {
			return false;
		}
	}

	private void onGetFeeResponse(SpecialResponse response) throws Exception {
		// Cleared first so that the closeProgress call at the end can succeed once the bank
		// request is also finished.
		bFeeRequesting = false;
		Logger.d(response.content);
		JSONObject obj = new JSONObject(response.content);
		if (obj.getBoolean("Success")) {
			JSONObject result = obj.getJSONObject("Data");
			mMinValue = result.getDouble("MinBusinLimit");
			// View updates are posted to the UI thread. mMinValue is read inside the runnable, so
			// it shows the value just parsed.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DecimalFormat format = new DecimalFormat(MIN_TIP);
					mTextView_minValue.setText(Html.fromHtml(TextUtils.stringFilter(format
							.format(mMinValue))));
				}
			});

			// Tiers are parsed only for charge type "0"; for other types mFeeList stays null and
			// calculateFee stays inactive. Building the list then calling calculateFee refreshes
			// the estimate for an amount typed before the reply arrived.
			if (mChargeType.equals("0")) {
				mFeeList = new ArrayList<Fee>();
				JSONArray fee = result.getJSONArray("DiscountRateList");
				for (int i = 0; i < fee.length(); i++) {
					mFeeList.add(new Fee(fee.getJSONObject(i)));
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						calculateFee();
					}
				});
			}
		} else {
			Toaster.showDialog(this, obj.getString("desc"));
		}
		closeProgress();
	}

	private void onGetBankResponse(SpecialResponse response) throws Exception {
		bBankInfoRequesting = false;
		JSONObject obj = new JSONObject(response.content);
		Logger.d(response.content);
		// When this check reports true, the method returns before parsing, dismissing the bank
		// dialog or switching progress indicators.
		if (CheckTimeOver.check(this, obj)) {
			return;
		}
		if (obj.getBoolean("succeed")) {
			// The list is replaced rather than appended, so a repeat response does not duplicate
			// cards; it is swapped in on the UI thread, where showBanks walks it.
			final ArrayList<BankInfo> banks = new ArrayList<BankInfo>();
			JSONArray datas = obj.getJSONArray("banks");
			for (int i = 0; i < datas.length(); i++) {
				BankInfo bankInfo = new BankInfo(datas.getJSONObject(i));
				Logger.d(bankInfo.toString());
				banks.add(bankInfo);
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mBankList = banks;
					showBanks();
				}
			});
		} else {
			Toaster.showDialog(this, obj.getString("desc"));
		}

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The bank dialog has just closed; if the fee reply is still pending, the shared indicator
		// takes over so the user keeps waiting for it.
		if (bFeeRequesting) {
			startProgress();
		}
	}

	/**
	 * Rebuilds the card list from scratch and checks the first card by default. An empty list
	 * leaves nothing checked, so onClick then asks the user to choose a card.
	 */
	private void showBanks() {
		mLayout_bankCard.removeAllViews();
		for (BankInfo bankInfo : mBankList) {
			mLayout_bankCard.addView(new RadioItem(this, bankInfo, mPayment
					.equals("800")));
		}
		View firstChild = mLayout_bankCard.getChildAt(0);
		if (firstChild != null && firstChild instanceof RadioItem) {
			((RadioItem) firstChild).setChecked(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the app's go-back stack and consumed, instead of simply finishing
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the rate and estimated fee for the typed amount using the tier whose inclusive bounds
	 * contain it. The loop does not break, so when tiers overlap the last match wins. If no tier
	 * matches, both texts keep their previous values.
	 */
	private void calculateFee() {
		if (mFeeList != null) {
			if (mEditText_purchaseAmount.getText().length() == 0) {
				mTextView_estimateFee.setText("--");
				mTextView_rate.setText("--");
				mTextView_discount.setText("");
			} else {
				if (mFeeList != null && mFeeList.size() == 0) {
					mTextView_estimateFee.setText(NO_FEE_TEXT);
					mTextView_rate.setText("0费率");
					mTextView_discount.setText("");
				} else {
					if (mChargeType.equals("0")) {
						double amount = Double
								.parseDouble(mEditText_purchaseAmount.getText()
										.toString());
						Fee currentFee = null;
						if (mFeeList != null && mFeeList.size() > 0) {
							for (Fee fee : mFeeList) {
								if (amount >= fee.getLowerLimit()
										&& amount <= fee.getUpperLimit()) {
									currentFee = fee;
								}
							}
						}
						if (currentFee != null
								&& mEditText_purchaseAmount.getText().length() > 0) {
							DecimalFormat df = new DecimalFormat("#0.00");
							double rate = currentFee.getRate();
							// "800" payment uses the cash discount, bank card payment the card
							// discount.
							double discount = mPayment.equals("800") ? currentFee
									.getDiscountCash() : currentFee.getDiscount();
							// 费率大于1时表示固定收费金额
							if (rate > 1.0) {
								double money = rate;
								String fee_rate = String.valueOf(df.format(money)) + "元";
								mTextView_rate.setText(fee_rate);
								String estimateFees = String.valueOf(df.format(money))
										+ "元";
								mTextView_estimateFee.setText(estimateFees);
							} else {
								// The fee is taken out of the amount rather than added on. For
								// 10000 at rate 0.015 with discount 0.4: 10000 - 10000/1.006 =
								// 59.64. A zero rate or a zero discount makes this exactly 0.
								double fee = amount - amount / (1 + rate * discount);
								if (fee == 0) {
									mTextView_estimateFee.setText(NO_FEE_TEXT);
									mTextView_rate.setText("0费率");
									// This early return skips the tip update below, so the
									// discount text keeps whatever it showed before.
									return;
								} else {
									if (discount > 0) {
										// Undiscounted fee for the same amount; in the example,
										// 10000 - 10000/1.015 = 147.78, so the saving is 88.14.
										double fullFee = amount - amount / (1 + rate);
										try {
											Double requirment = Double
													.parseDouble(df.format(fullFee));
											Double money = Double.parseDouble(df
													.format(fee));
											String originFees = String
													.valueOf(df.format(fullFee));
											// Produces "147.78元   59.64元   (省88.14元)" in the
											// example. The undiscounted part is struck through and
											// grey up to its first 元, and the saving between 省 and
											// the last 元 is red.
											String formatString = originFees
													+ "元   "
													+ df.format(fee)
													+ "元   "
													+ "(省"
													+ df.format(requirment - money)
													+ "元)";
											SpannableString spannableString = new SpannableString(
													formatString);
											if (spannableString.length() > 1) {
												spannableString.setSpan(
														new StrikethroughSpan(),
														0,
														formatString.indexOf("元") + 1,
														Spannable.SPAN_INCLUSIVE_INCLUSIVE);
												spannableString
														.setSpan(
														
																new TextAppearanceSpan(
																		"sans",
																		0,
																		getResources()
																				.getDimensionPixelSize(
																						R.dimen.sp_14),
																		ColorStateList
																				.valueOf(Color.GRAY),
																		ColorStateList
																				.valueOf(Color.GRAY)),
																0,
																formatString.indexOf("元") + 1,
																Spannable.SPAN_INCLUSIVE_INCLUSIVE);
												spannableString
														.setSpan(
														
																new TextAppearanceSpan(
																		"sans",
																		0,
																		getResources()
																				.getDimensionPixelSize(
																						R.dimen.sp_14),
																		ColorStateList
																				.valueOf(Color.RED),
																		ColorStateList
																				.valueOf(Color.RED)),
																formatString.indexOf("省") + 1,
																formatString
																		.lastIndexOf("元"),
																Spannable.SPAN_INCLUSIVE_INCLUSIVE);

											}
											mTextView_estimateFee
													.setText(spannableString);
											String discountRate = String
													.valueOf(100 * rate);
											// Shows the full rate and the discounted rate as
											// percentages; the full one is struck through and
											// grey.
											String discountNoFee = discountRate + "%"
													+ "   "
													+ rate
													* discount
													* 100
													+ "%";
											SpannableString spanRate = new SpannableString(
													discountNoFee);
											spanRate.setSpan(
													new StrikethroughSpan(),
													0,
													discountNoFee.indexOf("%") + 1,
													Spannable.SPAN_INCLUSIVE_INCLUSIVE);
											spanRate.setSpan(
													new TextAppearanceSpan("sans", 0,
															getResources()
																	.getDimensionPixelSize(
																			R.dimen.sp_14),
															ColorStateList
																	.valueOf(Color.GRAY),
															ColorStateList
																	.valueOf(Color.GRAY)),
													0,
													discountNoFee.indexOf("%") + 1,
													Spannable.SPAN_INCLUSIVE_INCLUSIVE);
											mTextView_rate.setText(spanRate);
										} catch (Exception e) {
										}

									} else {
										// Reached only when the discount is nonzero and not
										// positive; the full rate is applied without any discount
										// display.
										fee = amount - amount / (1 + rate);
										mTextView_rate.setText(String
												.valueOf(100 * rate) + "%");
										mTextView_estimateFee.setText(String.valueOf(df
												.format(fee)) + "元");
									}

								}
							}

							// endsWith, not equals, selects the card tip; every other payment gets
							// the cash tip.
							if (mPayment.endsWith("bankcard")) {
								mTextView_discount.setText(currentFee
										.getDiscoutTip());
							} else {
								mTextView_discount.setText(currentFee
										.getDiscoutCashTip());
							}

						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears whatever RadioItem keeps across instances when the page is destroyed.
		RadioItem.destroyAll();
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		mInputBefore = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is normalised by the Formattion helpers before any limit check or parse.
		Formattion.deleteStartZero(s);
		Formattion.addZero(s);
		Formattion.get2Digitals(s);
		// True means checkAvaVol already refused the amount and restored the old text. That
		// restore re-entered this watcher with the old text, so nothing more is done here.
		boolean bBack = checkAvaVol(s);
		if (!bBack) {
			if (s.length() > 0) {
				try {
					double money = Double.parseDouble(s.toString());
					// Over 9999999.99 shows a dialog and writes back the earlier text. The append
					// re-enters this method with the restored text, which then refreshes the
					// Chinese amount and fee, so this call returns at once.
					if (money > mMaxDefault) {
						AlertDialog dialog = new AlertDialog.Builder(this)
								.setTitle("温馨提示")
								.setMessage("输入金额不能大于9999999.99")
								.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
						dialog.show();
						String before = mInputBefore;
						s.clear();
						s.append(before);
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Reached for empty or unparsable text too; calculateFee handles the empty case by
			// showing "--".
			mTextView_chineseAmount.setText(NumberToChinese.convert(
					s.toString(), "元"));
			calculateFee();
		}
	}

	/**
	 * Returns true when the amount exceeds the available balance of the checked card, after
	 * restoring the previous text. If no card is checked, index 0 is used. An empty amount, an
	 * empty list or a balance that does not parse ends in the catch and returns false, so the edit
	 * is accepted.
	 */
	private boolean checkAvaVol(Editable s) {
		try {
			double amount = Double.parseDouble(mEditText_purchaseAmount.getText()
					.toString());
			int checked = 0;
			for (int i = 0; i < mLayout_bankCard.getChildCount(); i++) {
				View child = mLayout_bankCard.getChildAt(i);
				if (child != null && child instanceof RadioItem) {
					RadioItem item = (RadioItem) child;
					if (item.isChecked()) {
						checked = i;
						break;
					}
				}
			}
			double limit = Double.parseDouble(mBankList.get(checked).getBankAvaVol());
			if (amount > limit) {
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示")
						.setMessage("不得高于所选活期宝关联银行卡的可用余额")
						.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				dialog.show();
				// clear() runs beforeTextChanged, which would overwrite mInputBefore with the refused text
				String before = mInputBefore;
				s.clear();
				s.append(before);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_next:
			// The first checked RadioItem becomes mSelectedBank.
			for (int i = 0; i < mLayout_bankCard.getChildCount(); i++) {
				View child = mLayout_bankCard.getChildAt(i);
				if (child instanceof RadioItem) {
					RadioItem item = (RadioItem) child;
					if (item.isChecked()) {
						mSelectedBank = item.getBankInfo();
						break;
					}
				}
			}

			// Checks run in a fixed order, and the first failure shows its message and stops: fee
			// reply pending, no card, empty amount, below minimum, above maximum, card without a
			// branch. Only when all pass does the preview page open.
			if (bFeeRequesting) {
				startProgress();
				Toaster.showDialog(this, "获取费率中...");
			} else if (mSelectedBank == null) {
				Toaster.showDialog(this, "请选择银行卡");
			} else if (mEditText_purchaseAmount.length() == 0) {
				Toaster.showDialog(this, "请输入买入金额");
			} else if (Double.parseDouble(mEditText_purchaseAmount.getText()
					.toString()) < mMinValue) {
				Toaster.showDialog(this, "买入金额必须大于最低额");
			} else if (Double.parseDouble(mEditText_purchaseAmount
					.getText().toString()) >  mMaxDefault ) {
				Toaster.showDialog(
						this,
						new DecimalFormat(MAX_TIP)
								.format(mMaxDefault ));
			} else if (mSelectedBank.getHasBranch().equals("false")) {
				// Copied into a final local for the dialog's listener, which opens the branch form
				// with request code 11.
				final BankInfo bankInfo = mSelectedBank;
				// The dialog is built for the card now checked.
				if (mDialog == null || !mDialog.isShowing()) {
					mDialog = new AlertDialog.Builder(this)
							.setTitle("温馨提示")
							.setMessage("您选择的银行卡尚未填写开户支行，填写支行信息后方可进行交易。")
							.setPositiveButton("填写支行",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											setGoBack();
											startActivityForResult(new Intent(PayActivity.this,
													BankCardValidateActivity.class)
													.putExtra(
															BankInfo.CLASSNAME,
															bankInfo), 11);

										}
									}).setNegativeButton("我知道了", null).create();
				}

				// When a dialog is still showing, the guard above skips building a new one and
				// this check skips showing it again.
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
			} else {
				Intent intent = new Intent(this, PurchasePreviewActivity.class);

				// CHARGE, RISK and CANRENGOU are forwarded from the launching intent, not from the
				// fields restored out of preferences.
				intent.putExtra("fund", mFund);
				intent.putExtra("CODE", mFund.getmFundCode());
				intent.putExtra("ACCOUNT",
						mSelectedBank.getAccountNo());
				intent.putExtra(
						"AMOUNT",
						Double.parseDouble(mEditText_purchaseAmount.getText()
								.toString()));
				intent.putExtra("CHINESE",
						mTextView_chineseAmount.getText());
				intent.putExtra("CHARGE",
						getIntent().getStringExtra("CHARGE"));
				intent.putExtra("RISK", getIntent().getStringExtra("RISK"));
				intent.putExtra("BANK", mSelectedBank.getText());
				intent.putExtra("BANK_CODE",
						mSelectedBank.getBankCode());
				intent.putExtra("PAYMENT", mPayment);
				intent.putExtra("CANRENGOU",
						getIntent().getBooleanExtra("CANRENGOU", false));
				
				startActivity(intent);
				setGoBack();
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from the branch form marks the selected card as having a branch, so the
		// next tap on next passes the branch check. The request code is not checked.
		if (resultCode == 1 && mSelectedBank != null) {
			mSelectedBank.setHasBranch("true");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One fee tier from DiscountRateList; calculateFee treats both limits as inclusive. If a key
	 * is missing, parsing stops there and the remaining fields keep their defaults of 0 or null.
	 */
	class Fee {

		private double lowerLimit;
		private double upperLimit;
		private double rate;
		private double discount;
		private double discountCash;
		private String discoutTip;
		private String discoutCashTip;

		public Fee(JSONObject fee) {
			try {
				lowerLimit = fee.getDouble("LowerLimit");
				upperLimit = fee.getDouble("UpperLimit");
				rate = fee.getDouble("Rate");
				discount = fee.getDouble("Discount");
				discountCash = fee.getDouble("DiscountCash");
				discoutTip = fee.getString("DiscountTips");
				discoutCashTip = fee.getString("DiscountCashTips");
				Logger.d(toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String toString() {
			return "LowerLimit = " + lowerLimit + ", UpperLimit = " + upperLimit
					+ ", Rate = " + rate + ", Discount = " + discount
					+ ", DiscountCash = " + discountCash + "DiscountTips = "
					+ discoutTip + "DiscountCashTips = " + discoutCashTip;
		}

		public double getLowerLimit() {
			return lowerLimit;
		}

		public double getUpperLimit() {
			return upperLimit;
		}

		public double getRate() {
			return rate;
		}

		public double getDiscount() {
			return discount;
		}

		public double getDiscountCash() {
			return discountCash;
		}

		public String getDiscoutTip() {
			return discoutTip;
		}

		public String getDiscoutCashTip() {
			return discoutCashTip;
		}
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}
}
