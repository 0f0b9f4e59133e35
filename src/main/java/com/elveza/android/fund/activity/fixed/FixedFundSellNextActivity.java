/*
 * Runs the screen where a user sells part of a fixed fund and picks where the money goes: a 活期宝
 * fund or the bank card being sold from. On the first resume while logged in it sends two POST
 * requests, one for the bank list with limits (msg_id 15003) and one for the 活期宝 minimum share
 * (msg_id 19999). httpCompleted parses each reply and posts a message to mHandler, and obtainMsg
 * then builds the radio views and tip text. The Next button checks the entered amount against the
 * available volume, minSh, minHold and the 活期宝 minimum, then opens FixedFundSellPreviewActivity
 * with the choices as extras. The click handlers, the response code and the handler messages all
 * share payType, fixedFundBankInfo and the two success flags.
 */
package com.elveza.android.fund.activity.fixed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.fundtrade.FundRedemptionHqbSelectActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.FundHqb;
import com.elveza.android.fund.bean.fundtrade.FixedFundBankInfo;
import com.elveza.android.fund.bean.fundtrade.FixedFundBankList;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.FixedRadioItem;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.NumberToChinese;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取款（卖基金）
 */
public class FixedFundSellNextActivity extends RequestBaseActivity implements GoBackable, TextWatcher, HandlerInterface
{

	/**
	 * Handler message codes that obtainMsg switches on; httpCompleted sends REFRESH_BANKLIST and
	 * SHARE_MIN_SUCCESS.
	 */
	private final int REFRESH_BANKLIST = 998;
	private final int CLOSE_PROGRESS_DIALOG = 1002;
	private final int SHARE_MIN_SUCCESS = 1013;
	/**
	 * Request code for FundRedemptionHqbSelectActivity, matched in onActivityResult.
	 */
	private final int QUEST_CODE = 0XAAAA;
	private GTitleBar mTitleBar;
	private TextView txtName, txtTip;
	private EditText edtRedempShare;
	private Button btnAllShare, btnNext;
	private RadioGroup rdgMethod, rdgBanks;
	private String fundCode, fundName;
	/**
	 * The bank row currently selected; it supplies the available volume (getDqbAvaVol) and the
	 * account number sent to the preview.
	 */
	private FixedFundBankInfo fixedFundBankInfo;
	/**
	 * Set by checkedChangeListener and passed through unchanged as the "method" extra.
	 */
	private String method = "1";
	/**
	 * Replaced by the parsed 15003 reply; minSh and minHold come from here in the checks and tips.
	 */
	private FixedFundBankList fixedFundBankList = new FixedFundBankList();
	private MyHandlerManager.MyHandler mHandler;
	/**
	 * Available volume minus the entered amount, recomputed on each Next click, e.g. 1000 - 300 =
	 * 700.
	 */
	private double surplus;

	//活期宝
	private boolean hasHqb = false;
	private String hqbDefaultFundCode = "";
	private String hqbDefaultFundName;
	//银行卡
	private final String BANK_FLAG = "card";
	public static final String HQB_FLAG = "cash";

	/**
	 * "0" means no destination chosen yet, and Next refuses to go on while it holds; the radio
	 * item listener sets it to HQB_FLAG or BANK_FLAG.
	 */
	private String payType = "0";

	//取款卖基金银行卡和活期宝布局
	private LinearLayout mLayout_bankCard;

	//活期宝部分
	private LinearLayout hqb_select_layout;
	private Button hqbSelectBtn;

	private String MarkText;//活期宝简介

	/**
	 * Minimum 活期宝 sell share as a two-decimal string from the 19999 reply; it stays empty until
	 * that reply arrives.
	 */
	private String hqbShareMount = "";
	/**
	 * Both flags start false and are set true only by a successful reply; Next and the radio items
	 * use them to decide whether to re-send requests.
	 */
	private boolean shareMinSuccess;//活期赎回最小份额是否请求成功
	private boolean bankSuccess;
	/**
	 * Entered amount minus hqbShareMount, computed only when the 活期宝 destination is chosen; a
	 * negative value blocks Next.
	 */
	private double dqbPlus;
	/**
	 * Extra text from the 19999 reply's OtherMessage, appended to the 活期宝 tip when it is not
	 * empty.
	 */
	private String allertWordHint = "";
	//仅首次加载时请求接口
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixedfund_sell_next);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		getIntentData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mHttpHandler is rebuilt on every resume while logged in, but firstLoad keeps both data
		// requests to the first resume. The selection screen's result therefore re-sends only the
		// 活期宝 request itself.
		CheckCurrentTask.onResume(FixedFundSellNextActivity.this);
		if (LoginActivity.bHasLogined) {
			mHttpHandler = new HttpHandler(this, 1000);
			if (firstLoad) {
				sendGetBankInfoRequest();
				sendHqbMiniShareRequest();
				firstLoad = false;
			}
		}
	}

	/**
	 * 获取用户可用货币基金
	 */
	private void sendGetBankInfoRequest() {
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		// p1 signs the user key, current fund time and uid joined by "|", and p2 signs uid and
		// fundCode the same way; fundCode must already have been set by getIntentData.
		String p1 = MD5.toMD5(new StringBuilder().append(key).append("|").append(time).append("|").append(uid).toString());
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "dqbwitbanks");
		params.put("p0", ID);
		params.put("p1", p1);
		params.put("p2", MD5.toMD5(new StringBuilder().append(uid).append("|").append(fundCode).toString()));
		params.put("uid", uid);
		params.put("fcode", fundCode);
		request.postParams = PostPamams.getParams(params);
		// 15003 routes the reply to the bank-list branch of httpCompleted.
		request.msg_id = 15003;
		mHttpHandler.sendRequest(request);
		startProgress();
	}

	/**
	 * 获得活期宝最小赎回份额
	 */
	protected void sendHqbMiniShareRequest() {
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_GetRedemptionHqbMsg, null));

		// The request is sent with no retries and a 50-second timeout.
		request.setRetryTimes(0);
		request.setTimeout(50000L);

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("CustomerNo", FundApp.mUser.getUID());
		params.put("uid", FundApp.mUser.getUID());
		params.put("FundCode", fundCode);
		params.put("MethodType", "T2Recharge");
		// The recharge fund code is sent only once one is known, either from an earlier 19999
		// reply or from the fund picked in onActivityResult.
		if (!hqbDefaultFundCode.equals("")) {
			params.put("HqbRechargeFundCode", hqbDefaultFundCode);
		}
		request.msg_id = 19999;
		request.postParams = PostPamams.getParams(params);
		// This method is also called from dialogs and onActivityResult, so it creates the handler
		// if none exists yet.
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this, 1000);
		}
		mHttpHandler.sendRequest(request);
		startProgress();
	}

	@Override
	protected void initView() {
		initTitleBar();
		txtName = (TextView) findViewById(R.id.txt_name);
		txtTip = (TextView) findViewById(R.id.txt_tip);
		edtRedempShare = (EditText) findViewById(R.id.edt_redemp_share);
		edtRedempShare.addTextChangedListener(this);
		btnAllShare = (Button) findViewById(R.id.btn_all_share);
		rdgMethod = (RadioGroup) findViewById(R.id.rdg_method);
		btnNext = (Button) findViewById(R.id.btn_next);
		mLayout_bankCard = (LinearLayout) findViewById(R.id.rdg_banks);
		rdgBanks = (RadioGroup) findViewById(R.id.rdg_out_banks);
		hqb_select_layout = (LinearLayout) findViewById(R.id.hqb_select_layout);
		hqbSelectBtn = (Button) findViewById(R.id.select_hqb_fund);

		// Shows the fund name with its code in full-width parentheses, e.g. "某基金（000001）".
		txtName.setText(fundName + "（" + fundCode + "）");
		hqbSelectBtn.setOnClickListener(clickListener);
		rdgMethod.setOnCheckedChangeListener(checkedChangeListener);
		btnAllShare.setOnClickListener(clickListener);
		btnNext.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Next runs its checks in order: destination chosen, bank data present, numeric checks
			// inside the try, remaining-balance check, then 活期宝 availability. Only if all pass
			// does it open the preview.
			if (v.getId() == R.id.btn_next) {
				if (payType.equals("0")) {
					Toaster.showDialog(FixedFundSellNextActivity.this, "请选择卖出资金到活期宝或关联银行卡!");
					return;
				}
				if (fixedFundBankInfo == null) {
					Toaster.showDialog(FixedFundSellNextActivity.this, "未获取到银行信息");
					return;
				}
				try {
					BigDecimal num1 = new BigDecimal(fixedFundBankInfo.getDqbAvaVol());
					// Empty input counts as 0 and a leading dot gets a "0" prefix, so ".5" parses
					// as 0.5.
					BigDecimal num2 = new BigDecimal(edtRedempShare.getText().toString().equals("") ? "0" : edtRedempShare.getText().toString().startsWith(".") ? "0" + edtRedempShare.getText().toString() : edtRedempShare.getText().toString());
					//计算出点击“取款”时剩余金额数
					surplus = num1.subtract(num2).doubleValue();
					//选择活期宝时判断数据是否请求成功
					if (payType.equals(HQB_FLAG)) {
						// When 活期宝 is the destination and its minimum share has not arrived, the
						// click does nothing, with no message.
						if (!shareMinSuccess)
							return; //如果活期宝数据未返回，不允许输入操作
						BigDecimal num_dqb = new BigDecimal(edtRedempShare.getText().toString().equals("") ? "0" : edtRedempShare.getText().toString().startsWith(".") ? "0" + edtRedempShare.getText().toString() : edtRedempShare.getText().toString());
						BigDecimal num_hqbFirst = new BigDecimal(hqbShareMount);
						//输入份额与活期宝最小赎回份额之差
						dqbPlus = num_dqb.subtract(num_hqbFirst).doubleValue();
					}
					// Unlike num2, the raw text is parsed here, so empty input throws
					// NumberFormatException and shows the "请输入卖出金额" dialog.
					BigDecimal num3 = new BigDecimal(edtRedempShare.getText().toString());
					BigDecimal num4 = new BigDecimal(1);
					// A zero amount makes this division throw ArithmeticException, which the catch
					// below turns into the "must be greater than 0" dialog; the quotient itself is
					// not kept.
					num4.divide(num3, 2, RoundingMode.HALF_UP);
					BigDecimal num5 = new BigDecimal(fixedFundBankInfo.getDqbAvaVol());
					// The minimum-sale rule is waived when the user sells exactly everything
					// available. For example, with minSh 100 and 50 available, entering 50 passes
					// but entering 40 is rejected.
					if (num3.compareTo(new BigDecimal(fixedFundBankList.getMinSh())) < 0 && num3.compareTo(num5) != 0) {
						Toaster.showDialog(FixedFundSellNextActivity.this, "卖出金额不能低于" + fixedFundBankList.getMinSh() + "元");
						return;
					}
					if (surplus < 0) {
						Toaster.showDialog(FixedFundSellNextActivity.this, "超出可用金额，请修改卖出金额");
						return;
					}
					if (payType.equals(HQB_FLAG)) {
						// If either reply is missing, a dialog offers to retry. Retry re-sends
						// only the failed requests, and each of them shows progress.
						if (!bankSuccess || !shareMinSuccess) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(FixedFundSellNextActivity.this);
							builder.setMessage("相关信息获取失败").setPositiveButton("重试", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									if (!shareMinSuccess) {
										startProgress();
										sendHqbMiniShareRequest();
									}
									if (!bankSuccess) {
										startProgress();
										sendGetBankInfoRequest();
									}
								}
							}).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							final AlertDialog alert = builder.create();
							alert.show();
							return;
						} else {
							// For example, with hqbShareMount "10.00", entering 8 gives dqbPlus -2
							// and is rejected.
							if (dqbPlus < 0) {
								Toaster.showDialog(FixedFundSellNextActivity.this, "卖出份额不能低于" + hqbShareMount + "份");
								return;
							}
						}
					}
				} catch (ArithmeticException e) {
					Toaster.showDialog(FixedFundSellNextActivity.this, "卖出金额必须大于0元");
					return;
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Toaster.showDialog(FixedFundSellNextActivity.this, "请输入卖出金额");
					return;
				}
				// A sale may empty the holding but may not leave a positive remainder below
				// minHold. With 1000 available and minHold 10, selling 995 leaves 5 and is
				// rejected, while selling 1000 leaves 0 and passes.
				if (surplus > 0 && surplus < fixedFundBankList.getMinHoldDouble()) {
					Toaster.showDialog(FixedFundSellNextActivity.this, "剩余金额不能低于" + fixedFundBankList.getMinHold() + "元");
					return;
				} else if (!hasHqb && payType.equals(HQB_FLAG)) {
					Toaster.showDialog(FixedFundSellNextActivity.this, "活期宝默认充值基金暂停申购,请更换设置");
					return;
				} else {
					Intent intent = new Intent(FixedFundSellNextActivity.this, FixedFundSellPreviewActivity.class);
					intent.putExtra("fundCode", fundCode);
					intent.putExtra("fundName", fundName);
					intent.putExtra("redempShare", edtRedempShare.getText().toString());
					// Adds the amount written in Chinese uppercase with the 元 unit.
					intent.putExtra("upperShare", NumberToChinese.convert(edtRedempShare.getText().toString(), "元"));
					intent.putExtra("method", method);
					intent.putExtra("payType", payType);
					// The selected bank's account number is sent even when 活期宝 is the destination;
					// for 活期宝 the bankName extra carries the fund name and RechargeCashBagFund its
					// code.
					intent.putExtra("payBank", fixedFundBankInfo.getAccountNo());
					if (payType.equals(HQB_FLAG)) {
						intent.putExtra("bankName", hqbDefaultFundName);
						intent.putExtra("RechargeCashBagFund", hqbDefaultFundCode);
					} else {
						intent.putExtra("bankName", fixedFundBankInfo.getBankNameAndCode());
					}
					startActivity(intent);
					// Pushes this screen onto the FundApp.GoBack stack before leaving, so back
					// navigation can return here.
					setGoBack();
				}

			} else if (v.getId() == R.id.btn_all_share) {
				if (fixedFundBankInfo != null) {
					// Fills in the whole available volume of the selected bank; afterTextChanged
					// then formats it.
					edtRedempShare.setText(fixedFundBankInfo.getDqbAvaVol());
				}
			} else if (v.getId() == R.id.select_hqb_fund) {
				setGoBack();
				// The chosen fund comes back through onActivityResult with QUEST_CODE.
				startActivityForResult(new Intent(FixedFundSellNextActivity.this, FundRedemptionHqbSelectActivity.class), QUEST_CODE);
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id leaves method as it was.
			if (checkedId == R.id.rdb_post) {
				method = "1";
			} else if (checkedId == R.id.rdb_cancle) {
				method = "0";
			}
		}
	};

	//显示银行信息
	private void setBanksInfo() {
		// The radio group is rebuilt from scratch on each bank-list refresh.
		rdgBanks.removeAllViews();
		for (int i = 0; i < fixedFundBankList.getBankList().size(); i++) {
			RadioButton radio = (RadioButton) LayoutInflater.from(FixedFundSellNextActivity.this).inflate(R.layout.fixedfund_radio_style, null);
			// Each radio's id is its list index, which lets the listener below map checkedId
			// straight back to getBankList().get(checkedId).
			radio.setId(i);
			// Each label shows the bank text plus its maximum withdrawable amount in red,
			// formatted by TextUtils.formatCash.
			radio.setText(Html.fromHtml(fixedFundBankList.getBankList().get(i).toString() + "[最大可取:<font color='#dc0000'>" + TextUtils.formatCash(fixedFundBankList.getBankList().get(i).getDqbAvaVol()) + "</font>元]"));
			radio.setSingleLine(true);
			radio.setPadding(0, 15, 0, 0);
			// The first bank is checked, matching fixedFundBankInfo being set to element 0 in
			// obtainMsg.
			if (i == 0) {
				radio.setChecked(true);
			}
			rdgBanks.addView(radio);
		}
		rdgBanks.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				fixedFundBankInfo = fixedFundBankList.getBankList().get(checkedId);
				// Switching banks rebuilds the destination rows so that the card row shows the
				// newly selected bank.
				setInAcount();
			}
		});
	}

	//显示转入账户：活期宝和银行卡
	private void setInAcount() {

		// Always adds two rows, a 活期宝 row built from MarkText and a row for the selected bank, and
		// gives each the same listener.
		mLayout_bankCard.removeAllViews();

		FixedFundBankInfo hqbBank = new FixedFundBankInfo();
		hqbBank.setBankName("活期宝");
		hqbBank.setBankCode(MarkText);
		hqb_select_layout.setVisibility(View.VISIBLE);
		mLayout_bankCard.addView(new FixedRadioItem(FixedFundSellNextActivity.this, hqbBank, true, false));
		mLayout_bankCard.addView(new FixedRadioItem(FixedFundSellNextActivity.this, fixedFundBankInfo, payType.equals(BANK_FLAG), false));

		for (int i = 0; i < mLayout_bankCard.getChildCount(); i++) {
			((FixedRadioItem) mLayout_bankCard.getChildAt(i)).setRadionItemListener(new FixedRadioItem.RadioItemListener() {

				public void setRadioItem(int position, String name) {
					// The listener tells the rows apart by the name "活期宝", the bank name given to
					// the synthetic hqbBank above.
					if (name.equals("活期宝")) {
						payType = HQB_FLAG;
						hqb_select_layout.setVisibility(View.VISIBLE);
						// The 活期宝 tip needs both minHold from the bank reply and hqbShareMount; if
						// either is missing, the missing requests are sent, and obtainMsg shows
						// the tip once the 19999 reply arrives.
						if (bankSuccess && shareMinSuccess) {
							System.out.println("------>hqbAlertShow--->>>");
							hqbAlertShow();
						} else {
							if (!bankSuccess) {
								startProgress();
								sendGetBankInfoRequest();
							}
							if (!shareMinSuccess) {
								startProgress();
								sendHqbMiniShareRequest();
							}
						}
					} else {
						if (bankSuccess) {
							String tipContent;
							// A minHold of zero drops the remaining-balance clause. For example,
							// with minSh 100 and minHold 0 the tip states only the 100 元 minimum.
							if (Double.valueOf(fixedFundBankList.getMinHold()).doubleValue() == 0.0) {
								tipContent = "最低取款不能低于<font color='#dc0000'>" + fixedFundBankList.getMinSh() + "</font>元 ";
							} else {
								tipContent = "最低取款不能低于<font color='#dc0000'>" + fixedFundBankList.getMinSh() + "</font>元, " + "且剩余余额不得低于<font color='#dc0000'>" + fixedFundBankList.getMinHold() + "</font>元";
							}
							System.out.println("------>tipContent--->>>" + tipContent);
							txtTip.setText(Html.fromHtml(tipContent));
						} else {
							startProgress();
							sendGetBankInfoRequest();
						}

						// payType switches to the card even when the bank data is still being
						// fetched.
						payType = BANK_FLAG;
						hqb_select_layout.setVisibility(View.GONE);
					}
				}
			});
		}

	}

	/**
	 * 活期宝份额提示部分
	 */
	private void hqbAlertShow() {
		// Follows the same two-branch shape as the bank-card tip, but in shares, and appends
		// OtherMessage when it is not empty.
		if (Double.valueOf(fixedFundBankList.getMinHold()).doubleValue() == 0.0) {
			if (!allertWordHint.equals("") && allertWordHint != null) {
				txtTip.setText(Html.fromHtml("最低卖出份额不能低于<font color=#dc0000>" + hqbShareMount + "</font>份， " + allertWordHint));
			} else {
				txtTip.setText(Html.fromHtml("最低卖出份额不能低于<font color=#dc0000>" + hqbShareMount + "</font>份 "));
			}
		} else {
			if (!allertWordHint.equals("") && allertWordHint != null) {
				txtTip.setText(Html.fromHtml("最低卖出份额不能低于<font color=#dc0000>" + hqbShareMount + "</font>份 " + "且剩余份额不得低于<font color=#dc0000>" + fixedFundBankList.getMinHold() + "</font>份，" + allertWordHint));
			} else {
				txtTip.setText(Html.fromHtml("最低卖出份额不能低于<font color=#dc0000>" + hqbShareMount + "</font>份 " + "且剩余份额不得低于<font color=#dc0000>" + fixedFundBankList.getMinHold() + "</font>份"));
			}
		}
	}

	// 绘制标题
	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		// Sets the title bar with style 10 and the page title.
		TitleFactory.setTitlebar(this, mTitleBar, 10, "取款（卖基金）");
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Both values come from the calling screen; fundCode is used in both requests, so it
			// must be present before onResume sends them.
			fundCode = intent.getStringExtra("fundCode");
			fundName = intent.getStringExtra("fundName");
		}

	}

	@Override
	protected void setIntentData() {
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		if (resp != null) {
			// The progress dialog closes on any non-null reply, before its content is checked.
			closeProgress();
			if (resp instanceof SpecialResponse) {
				SpecialResponse response = (SpecialResponse) resp;
				switch (response.msg_id) {
					//银行卡信息处理
					case 15003:
						try {
							Log.v("AAA", response.content);
							JSONObject obj = new JSONObject(response.content);
							// CheckTimeOver.check handles session time-outs; only when it returns
							// false does parsing go on.
							if (!CheckTimeOver.check(this, obj)) {
								if (obj.getString("scode").equals("200")) {
									// bankSuccess is set before parsing, so a reply that fails to
									// parse still counts as received.
									bankSuccess = true;
									JSONObject result = obj.getJSONObject("result");
									FixedFundBankList banklist = parseBankInfo(result);
									// The parsed list goes to the UI through mHandler rather than
									// being applied here; obtainMsg does the view work.
									Message msg = mHandler.obtainMessage();
									msg.what = REFRESH_BANKLIST;
									msg.obj = banklist;
									mHandler.sendMessage(msg);
								} else {
									Toaster.showDialog(this, obj.getString("desc"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					//活期宝数据处理
					case 19999: {
						Log.v("AAA", "hqb::" + response.content);
						try {
							JSONObject obj = new JSONObject(response.content);
							// Success is judged only by the presence of a Data object, not by a
							// status code.
							if (obj.opt("Data") != null) {
								shareMinSuccess = true;
								JSONObject data = obj.getJSONObject("Data");
								hasHqb = data.optBoolean("CashBagFundCanIn");
								hqbDefaultFundCode = data.optString("CashBagFundCode");
								hqbDefaultFundName = data.optString("CashBagFundName");
								//HQB简介文字
								MarkText = data.optString("MarkText");
								allertWordHint = data.getString("OtherMessage");
								//活期宝最小份额取两位小数
								hqbShareMount = new DecimalFormat("#0.00").format(Double.parseDouble(data.getString("MinVol")));
								mHandler.sendEmptyMessage(SHARE_MIN_SUCCESS);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
					default:
						break;
				}
			}
		}

	}

	/**
	 * Builds a fresh list from the result object; any missing required key makes it return null,
	 * and obtainMsg then leaves the screen unchanged. bankCode uses optString, and the display
	 * name is looked up from it through BankList.
	 */
	private FixedFundBankList parseBankInfo(JSONObject result) {
		FixedFundBankList fixedFundBankList = new FixedFundBankList();
		try {
			JSONObject obj = result;
			fixedFundBankList.setFundCode(obj.getString("fundCode"));
			fixedFundBankList.setFundName(obj.getString("fundName"));
			fixedFundBankList.setMinSh(obj.getString("minSh"));
			fixedFundBankList.setMinHold(obj.getString("minHold"));
			JSONArray banks = obj.getJSONArray("banks");
			ArrayList<FixedFundBankInfo> bankList = new ArrayList<FixedFundBankInfo>();
			for (int i = 0; i < banks.length(); i++) {

				FixedFundBankInfo bankinfo = new FixedFundBankInfo();
				bankinfo.setAccountNo(banks.getJSONObject(i).getString("accountNo"));
				bankinfo.setBankBranchCode(banks.getJSONObject(i).getString("bankBranchCode"));
				bankinfo.setBankCode(banks.getJSONObject(i).optString("bankCode"));
				bankinfo.setBankName(BankList.getBankName(bankinfo.getBankCode()));

				bankinfo.setBankCardNo(banks.getJSONObject(i).getString("bankCardNo"));
				bankinfo.setDqbAvaVol(banks.getJSONObject(i).getString("dqbAvaVol"));
				bankinfo.setBankState(banks.getJSONObject(i).getString("bankState"));
				bankList.add(bankinfo);
			}
			fixedFundBankList.setBankList(bankList);
			return fixedFundBankList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back navigation goes through the app's GoBack stack instead of the default finish.
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		// Records this class under "back2" so that GoBack can return to this screen.
		gobackBundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//不做任何处理
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit passes the same Editable through the three Formattion helpers in this order.
		// Editing it inside afterTextChanged calls this method again.
		Formattion.deleteStartZero(s);
		Formattion.addZero(s);
		Formattion.get2Digitals(s);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; any returned Intent with a FundHqb counts as a
		// selection.
		if (requestCode == QUEST_CODE && data != null) {
			FundHqb fundHqb = (FundHqb) data.getSerializableExtra("FundHqb");
			hqbDefaultFundName = fundHqb.getFundName();
			hqbDefaultFundCode = fundHqb.getFundCode();
			hqbSelectBtn.setText(hqbDefaultFundName);
			// The picked fund is treated as available, and the 活期宝 minimum is fetched again for
			// that fund.
			hasHqb = true;
			startProgress();
			sendHqbMiniShareRequest();
		}
	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
			case REFRESH_BANKLIST:
				fixedFundBankList = (FixedFundBankList) msg.obj;
				// A null or empty bank list leaves fixedFundBankInfo and the views as they were.
				if (fixedFundBankList != null && fixedFundBankList.getBankList() != null && fixedFundBankList.getBankList().size() > 0) {
					fixedFundBankInfo = fixedFundBankList.getBankList().get(0);
					setBanksInfo();
					setInAcount();
				}
				break;
			case CLOSE_PROGRESS_DIALOG:
				closeProgress();
				break;
			case SHARE_MIN_SUCCESS:
				// A default fund that cannot be bought into is shown with a grey "暂停" suffix.
				if (hasHqb) {
					hqbSelectBtn.setText(hqbDefaultFundName);
				} else {
					hqbSelectBtn.setText(Html.fromHtml(hqbDefaultFundName + "<font color=grey>暂停</font>"));
				}
				// The tip is refreshed only when 活期宝 is already the chosen destination.
				if (payType.equals(HQB_FLAG)) {
					hqbAlertShow();
				}
				break;
			default:
				break;
		}
	}
}
