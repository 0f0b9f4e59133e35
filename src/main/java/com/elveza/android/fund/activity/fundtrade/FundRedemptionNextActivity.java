/*
 * Runs the second step of selling fund shares: the user enters a share amount, picks where the
 * money goes (the cash-bag fund, flag "cash", or the bank card, flag "card") and picks a
 * redemption flag, then a preview request is sent. onCreate sends two lookups: work-day data for
 * the fund code (msg_id 18956) and cash-bag minimum and default fund (msg_id 19999). httpCompleted
 * routes each reply by msg_id, sets the hasGetWorkDate and hasGetDQBShare flags and posts codes to
 * mHandler, which updates the views. The text watcher keeps surplus and dqbPlus current, and the
 * Next button checks them before the preview (msg_id 18989). A successful preview opens the
 * confirm screen.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity.FundInfo;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.FundHqb;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.FundList;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.NumberToChinese;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;
import com.tencent.mm.sdk.platformtools.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 详细描述：卖出基金下一步
 * 
 */
public class FundRedemptionNextActivity extends HttpListenerActivity implements GoBackable {
	private LinearLayout bankLayout;
	private LinearLayout hqbSelectFundLayout;
	/**
	 * Not final: a work-day reply with redemptionDay 1 or 2 rebuilds this text with that number.
	 * hqbAlertHint then colours index 20, which is the day digit in both the default text and the
	 * rebuilt one.
	 */
	private String HQB_ALERT_HINT = "选择回活期宝比回银行卡再充值活期宝可提前2个工作日";
	/***
	 * 活期宝默认标示符
	 */
	public static final String HQB_FLAG = "cash";
	private final String BANK_FLAG = "card";
	private final String SPECIAL_CODE = "000009";
	/**
	 * Message codes that httpCompleted posts to mHandler; each one selects a branch in
	 * handleMessage.
	 */
	private final int GETWORKDAY_SUCCESS_ZERO = 888;
	private final int GETWORKDAY_SUCCESS_CAN = 899;
	private final int GETWORKDAY_SUCCESS_SPECIAL = 999;
	private final int GETHQB_MSG_TEXT_SUCCESS = 666;
	private TextView hqbTextHint;
	private RadioButton huoQiBaoBtn;
	private TextView bankInfo;
	private RadioButton bankInfoBtn;
	private ImageView hqbIcon;
	private RelativeLayout hqbLayout;
	private TextView bankTip;
	private ImageView bankIcon;
	private TextView mFeeTextView;
	/**
	 * Limits for this fund (minimum sale, minimum holding, charge method), taken from FundList;
	 * initFundInfo replaces a missing entry with an empty FundInfo, so it is not null after
	 * onCreate.
	 */
	FundInfo fundInfo;
	private TextView mMarkTextView;
	/**
	 * Filled from OtherMessage in the 19999 reply; hqbAlertShow appends it to the tip when it is
	 * non-empty.
	 */
	private String allertWordHint = "";
	private RadioGroup rdgMethod;
	private Button hqbSelectBtn;
	private TextView txtTip;
	/**
	 * Request code for the cash-bag fund picker; onActivityResult acts only on replies carrying
	 * this code.
	 */
	private final int QUEST_CODE = 170;
	/**
	 * One listener is shared by the Next and all-share buttons, the two destination rows, the
	 * fund-picker button and the fee text; it branches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_next) {
				try {
					// bankMethod starts as "0" and becomes "cash" or "card" only when a
					// destination radio button is checked, so "0" means nothing has been chosen
					// yet.
					if (bankMethod.equals("0")) {
						Toaster.showDialog(FundRedemptionNextActivity.this,
								"请选择卖出资金到活期宝或关联银行卡!");
						return;
					}
					// An empty or non-numeric entry throws NumberFormatException here, which the
					// catch below turns into the "enter a share amount" dialog.
					BigDecimal num1 = new BigDecimal(edtRedempShare.getText()
							.toString());
					BigDecimal num2 = new BigDecimal(1);
					// 份额为0时抛出ArithmeticException
					num2.divide(num1, 2, RoundingMode.HALF_UP);
					BigDecimal availableShare = new BigDecimal(
							mAssetsData.getAvailableShare());
					// An amount below the fund minimum passes only when it equals the whole
					// available share. Example: minimum 100 and available 50: entering 50 passes,
					// entering 30 is refused.
					if (num1.compareTo(new BigDecimal(fundInfo.getMinShuhui())) < 0
							&& num1.compareTo(availableShare) != 0) {
						Toaster.showDialog(FundRedemptionNextActivity.this,
								"卖出份额不能低于" + fundInfo.getMinShuhui() + "份");
						return;
					}
					// surplus is the available share minus the entry, kept by the text watcher; a
					// negative value means the entry exceeds what is held.
					if (surplus < 0) {
						Toaster.showDialog(FundRedemptionNextActivity.this,
								"超出可用份额，请修改卖出份额");
						return;
					}
					if (bankMethod.equals(HQB_FLAG)) {
						// The cash-bag path needs both lookups. On retry, the work-day request is
						// resent when it is missing. The minimum-share request is resent directly
						// only when work-day data is already present; otherwise the work-day reply
						// may trigger it through GETWORKDAY_SUCCESS_CAN.
						if (!hasGetWorkDate || !hasGetDQBShare) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									FundRedemptionNextActivity.this);
							builder.setMessage("相关信息获取失败")
									.setPositiveButton("重试",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													dialog.cancel();
													if (hasGetWorkDate) {
														startProgress();
														sendHqbMiniShareRequest();
													} else {
														startProgress();
														sendRequestGetNextDate();
													}
												}
											})
									.setNeutralButton("关闭",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
							return;
						}
						// dqbPlus is the entered share minus the cash-bag minimum. It is
						// recomputed here from the current entry.
						dqbPlus = num1.subtract(new BigDecimal(hqbShareMount)).doubleValue();
						// Example: with hqbShareMount "100.00", an entry of 150 gives dqbPlus 50.0
						// and passes, while 80 gives -20.0 and shows the cash-bag minimum.
						if (dqbPlus < 0) {
							Toaster.showDialog(FundRedemptionNextActivity.this,
									"卖出份额不能低于" + hqbShareMount + "份");
							return;
						}
					}
				} catch (ArithmeticException e) {
					Toaster.showDialog(FundRedemptionNextActivity.this,
							"卖出份额必须大于0份");
					return;
				} catch (NumberFormatException e) {
					Toaster.showDialog(FundRedemptionNextActivity.this,
							"请输入卖出份额");
					return;
				}
				// Runs only after every check in the try has passed. A remainder above zero but
				// below the minimum holding is refused, while selling everything (surplus 0) is
				// allowed. Example: available 1000 and minimum holding 100: 950 leaves 50 and is
				// refused; 1000 passes.
				if (surplus > 0 && surplus < fundInfo.getMinChicang()) {
					Toaster.showDialog(FundRedemptionNextActivity.this,
							"剩余份额不能低于" + fundInfo.getMinChicang() + "份");
				} else if (bankMethod.equals(HQB_FLAG) && !hqbCodeISCanSale) {
					Toaster.showDialog(FundRedemptionNextActivity.this,
							"选择的活期宝充值基金暂停，请更换。");
				} else {
					sendPerviewRequest();
				}
			} else if (id == R.id.btn_all_share) {
				// Setting the text fires the text watcher, which recomputes surplus to 0 for a
				// full sale.
				edtRedempShare.setText(mAssetsData.getAvailableShare());
			} else if (id == R.id.hqb_layout) {
				// Tapping a whole row checks its radio button, and changeListener then sets
				// bankMethod and the tip.
				hqbSelectFundLayout.setVisibility(View.VISIBLE);
				huoQiBaoBtn.setChecked(true);
				bankInfoBtn.setChecked(false);
			} else if (id == R.id.bank_layout) {
				hqbSelectFundLayout.setVisibility(View.GONE);
				bankInfoBtn.setChecked(true);
				huoQiBaoBtn.setChecked(false);
			} else if (id == R.id.select_hqb_fund) {
				// Pushes this screen onto FundApp.GoBack before leaving, so back navigation from
				// the picker can return here.
				setGoBack();
				startActivityForResult(new Intent(FundRedemptionNextActivity.this,
						FundRedemptionHqbSelectActivity.class), QUEST_CODE);
			} else if (id == R.id.fee) {
				// Opens the detail screen for the sold fund; the fund type is read from the local
				// stock database by fund code.
				Fund fund = new Fund();
				setGoBack();
				Intent intent = new Intent(FundRedemptionNextActivity.this,
						FundDetailActivityGroup.class);
				Bundle bundle = new Bundle();
				String fundCode = mAssetsData.getFundCode();
				fund.setmFundCode(fundCode);
				fund.setmFundName(mAssetsData.getFundName());
				String fundType = StockQueryHelper.queryStockTypeByCode(
						StockQueryHelper.openDatabase(FundRedemptionNextActivity.this),
						fundCode);
				fund.setmFundType(fundType);
				bundle.putInt("whichScreen", 3);
				bundle.putSerializable("fund", fund);
				bundle.putInt("showItem", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		// Sets the redemption flag: "1" for rdb_post, "0" for rdb_cancle. It travels as
		// redemptionflag in the preview and as "method" to the confirm screen.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.rdb_post) {
				method = "1";
			} else if (checkedId == R.id.rdb_cancle) {
				method = "0";
			}
		}
	};
	// 卖出资金去向（活期宝/银行卡）切换
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		// The two destination buttons sit outside one RadioGroup, so each check clears the other
		// by hand. For the cash-bag button, data is loaded in steps: if the share data is known,
		// the tip is shown at once; if only work-day data is known, the share request is sent;
		// otherwise the work-day request is sent first.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.hqb_post) {
				if (isChecked) {
					hqbSelectFundLayout.setVisibility(View.VISIBLE);
					bankMethod = HQB_FLAG;
					bankInfoBtn.setChecked(false);
					if (hasGetDQBShare) {
						hqbAlertShow();
					} else if (hasGetWorkDate) {
						sendHqbMiniShareRequest();
					} else {
						sendRequestGetNextDate();
					}
				}
			} else if (id == R.id.bank_post) {
				// The tip is made visible even when the bank button is being unchecked; the text
				// is set only when it is checked.
				txtTip.setVisibility(View.VISIBLE);
				if (isChecked) {
					hqbSelectFundLayout.setVisibility(View.GONE);
					bankMethod = BANK_FLAG;
					huoQiBaoBtn.setChecked(false);
					// A minimum holding of 0 means no remaining-share limit, so the tip only names
					// the minimum sale.
					if (fundInfo.getMinChicang() == 0) {
						txtTip.setText(Html
								.fromHtml("最低卖出份额不能低于<font color=#dc0000>"
										+ fundInfo.getMinShuhui() + "</font>份 "));
					} else {
						txtTip.setText(Html
								.fromHtml("最低卖出份额不能低于<font color=#dc0000>"
										+ fundInfo.getMinShuhui() + "</font>份"
										+ " 且剩余份额不得低于<font color=#dc0000>"
										+ fundInfo.getMinChicang() + "</font>份"));
					}
				}
			}
		}
	};
	private Button btnNext;
	private String mMarkText;

	/***
	 * 活期宝最低卖出份额
	 */
	private String hqbShareMount = "";
	private String hqbDefaultFundCode = "";
	private String hqbDefaultFundName = "";
	/**
	 * Default "1" matches rdb_post until the user changes the redemption group.
	 */
	private String method = "1";
	private String bankMethod = "0";
	/**
	 * True only after a successful 18956 reply; the Next button and changeListener use it to
	 * decide which request to resend.
	 */
	private boolean hasGetWorkDate;
	private String dqb_code;

	/**
	 * 相关控件
	 */
	private TextView txtName;
	private TextView txtUsableShare;
	private EditText edtRedempShare;
	private Button btnAllShare;
	private AssetsData mAssetsData;
	private String mBankName;
	private GTitleBar mTitleBar;
	private ProgressDialog requestProgressDialog;
	private TextView mWorkDayTextView;
	/**
	 * Available share minus the current entry, kept by afterTextChanged; it stays 0 until the
	 * first edit, even though the field starts empty.
	 */
	double surplus;
	/**
	 * True only after a successful 19999 reply, which also fills hqbShareMount, so the cash-bag
	 * minimum check may parse hqbShareMount only when this is set.
	 */
	private boolean hasGetDQBShare;
	/**
	 * Entered share minus hqbShareMount; a negative value means the entry is below the cash-bag
	 * minimum.
	 */
	double dqbPlus;

	/**
	 * False until the 19999 reply says the cash-bag fund accepts money, which controls the
	 * "paused" label and the Next button's last check.
	 */
	private boolean hqbCodeISCanSale;

	private boolean hqbDefaultIsBuy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: getIntentData fills mAssetsData, which initFundInfo reads for the fund
		// code and initView reads for the name, share and bank card. The two lookups are then sent
		// together, and their replies can arrive in either order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_redemption_next);
		getIntentData();
		initFundInfo();
		initView();
		sendRequestGetNextDate();
		sendHqbMiniShareRequest();
	}

	protected void onResume() {
		super.onResume();
		CheckCurrentTask.onResume(this);
	};

	@Override
	protected void initView() {

		initTitleBar();
		txtName = (TextView) findViewById(R.id.txt_name);
		txtUsableShare = (TextView) findViewById(R.id.txt_usable_share);
		txtTip = (TextView) findViewById(R.id.txt_tip);
		edtRedempShare = (EditText) findViewById(R.id.edt_redemp_share);
		btnAllShare = (Button) findViewById(R.id.btn_all_share);
		rdgMethod = (RadioGroup) findViewById(R.id.rdg_method);
		bankTip = (TextView) findViewById(R.id.activity_redemption_bankInfo);
		btnNext = (Button) findViewById(R.id.btn_next);
		hqbSelectFundLayout = (LinearLayout) findViewById(R.id.hqb_select_layout);
		mWorkDayTextView = (TextView) findViewById(R.id.text_hqb_workday_allert);
		mFeeTextView = (TextView) findViewById(R.id.fee);
		mFeeTextView.setOnClickListener(clickListener);
		// Fund name and available share are shown only when the intent supplied the assets data.
		if (null != mAssetsData) {
			txtName.setText(mAssetsData.getFundName());
			txtUsableShare.setText(Html.fromHtml("<font color=#dc0000>"
					+ mAssetsData.getAvailableShare() + "</font>" + "份"));
		}
		edtRedempShare.addTextChangedListener(textWatcher);
		rdgMethod.setOnCheckedChangeListener(checkedChangeListener);
		btnAllShare.setOnClickListener(clickListener);
		btnNext.setOnClickListener(clickListener);
		hqbSelectBtn = (Button) findViewById(R.id.select_hqb_fund);
		hqbSelectBtn.setOnClickListener(clickListener);
		initRadioBtns();
	}

	/**
	 * Converts dp to pixels by display density, truncating. Example: 10 dp at density 1.5 gives
	 * 15.
	 */
	private int dip2px(int dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) ((double) dpValue * scale);
	}

	/**
	 * Lines the destination buttons and bank tip up at two fifths of the screen width, less the
	 * width of the label text. Example: a 1080 px screen gives 432; a 200 px label leaves a 232 px
	 * left margin. All three views share one LayoutParams object.
	 */
	private void initRadioBtns() {
		huoQiBaoBtn = (RadioButton) findViewById(R.id.hqb_post);
		bankInfoBtn = (RadioButton) findViewById(R.id.bank_post);
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.textSize_normal));
		int witdh = (int) paint.measureText("卖出资金到：");
		int totalWith = getFundAPPScreenSize() * 2 / 5;
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		para.setMargins(totalWith - witdh, 0, 0, 0);
		huoQiBaoBtn.setLayoutParams(para);
		bankInfoBtn.setLayoutParams(para);
		bankTip.setLayoutParams(para);
		huoQiBaoBtn.setOnCheckedChangeListener(changeListener);
		bankInfoBtn.setOnCheckedChangeListener(changeListener);

		hqbTextHint = (TextView) findViewById(R.id.hqb_text_hint);
		mMarkTextView = (TextView) findViewById(R.id.hqb_text_mount);
		bankInfo = (TextView) findViewById(R.id.bank_info);
		bankInfo.setText(mBankName + "|" + mAssetsData.getBankCardNo());
		hqbIcon = (ImageView) findViewById(R.id.hqb_icon);
		bankIcon = (ImageView) findViewById(R.id.bank_icon);
		bankIcon.setBackgroundResource(BankList.getBankLogoiconID(mAssetsData
				.getBankCode()));
		hqbLayout = (RelativeLayout) findViewById(R.id.hqb_layout);
		bankLayout = (LinearLayout) findViewById(R.id.bank_layout);
		hqbLayout.setOnClickListener(clickListener);
		bankLayout.setOnClickListener(clickListener);

	}

	/**
	 * Writes the cash-bag version of the tip, using hqbShareMount instead of the fund's own
	 * minimum sale. There are four variants: minimum holding zero or not, each with or without the
	 * OtherMessage text.
	 */
	private void hqbAlertShow() {
		txtTip.setVisibility(View.VISIBLE);
		if (fundInfo.getMinChicang() == 0) {
			if ((!allertWordHint.equals("")) && allertWordHint != null) {
				txtTip.setText(Html
						.fromHtml("最低卖出份额不能低于<font color=#dc0000>"
								+ hqbShareMount + "</font>份，" + " "
								+ allertWordHint));
			} else {
				txtTip.setText(Html
						.fromHtml("最低卖出份额不能低于<font color=#dc0000>"
								+ hqbShareMount + "</font>份 "));
			}
		} else {
			if ((!allertWordHint.equals("")) && allertWordHint != null) {
				txtTip.setText(Html
						.fromHtml("最低卖出份额不能低于<font color=#dc0000>"
								+ hqbShareMount + "</font>份"
								+ " 且剩余份额不得低于<font color=#dc0000>"
								+ fundInfo.getMinChicang() + "</font>份，"
								+ allertWordHint));
			} else {
				txtTip.setText(Html
						.fromHtml("最低卖出份额不能低于<font color=#dc0000>"
								+ hqbShareMount + "</font>份"
								+ " 且剩余份额不得低于<font color=#dc0000>"
								+ fundInfo.getMinChicang() + "</font>份"));
			}
		}

	}

	private void initFundInfo() {
		// Linear search by fund code; the first match wins, and an empty FundInfo is the fallback
		// so later getters have an object to call.
		ArrayList<FundInfo> fundList = FundList.getList();
		for (FundInfo info : fundList) {
			if (info.getCode().equals(mAssetsData.getFundCode())) {
				fundInfo = info;
				break;
			}
		}
		if (fundInfo == null) {
			fundInfo = new FundInfo();
		}
	}

	/**
	 * 详细描述：发送基金费率预览请求
	 * 
	 * <pre>
	 * 1、处理检查
	 * 2、发送请求
	 * 3、处理返回
	 * </pre>
	 * 
	 * @param
	 * @return void
	 */
	private void sendPerviewRequest() {
		// 处理检查
		startProgressDialog("处理中...");
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String time = TimeManager.getTimeForFund();
		String shareid = mAssetsData.getShareID();

		String famount = edtRedempShare.getText().toString();

		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
		String p2 = MD5.toMD5(uid + "|" + shareid + "|" + famount + "|"
				+ bankMethod + "|" + method);
		// 发送请求
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_BI_URL, null));
		request.setRetryTimes(0);
		request.setTimeout(50000);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("bi", "shpv");
		params.put("p0", ID);
		params.put("p1", p1);
		params.put("p2", p2);
		params.put("paytype", bankMethod);
		params.put("vol", famount);
		params.put("uid", uid);
		params.put("shareid", shareid);
		params.put("redemptionflag", method);
		if (bankMethod.equals(HQB_FLAG)) {
			// The cash-bag fund code is sent only when the money goes to the cash bag; for "card"
			// it is left out.
			params.put("rechargeCashBagFundCode", hqbDefaultFundCode);
		}
		request.postParams = PostPamams.getParams(params);
		// This msg_id routes the reply to the preview branch of httpCompleted.
		request.msg_id = 18989;
		addRequest(request);
	}

	/**
	 * 详细描述：进入卖出基金确认页
	 * 
	 * @param
	 * @return void
	 */
	private void gotoIntentConfirm() {
		// Hands the checked entry to the confirm screen. upperShare is the amount written out by
		// NumberToChinese with the share unit. The cash-bag fund code is added only for "cash".
		Intent intent = new Intent(this, FundRedemptionConfirmActivity.class);
		intent.putExtra("assetsData", mAssetsData);
		intent.putExtra("chargeType", fundInfo == null?"":fundInfo.getChargeMethod());
		intent.putExtra("bankName", mBankName);
		intent.putExtra("redempShare", edtRedempShare.getText().toString());
		intent.putExtra("upperShare",
				NumberToChinese.convert(edtRedempShare.getText().toString(),
						"份"));
		intent.putExtra("method", method);
		intent.putExtra("paytype", bankMethod);
		if ((bankMethod.equals(HQB_FLAG))) {
			intent.putExtra("RechargeCashBagFund", hqbDefaultFundCode);
		}
		startActivity(intent);
		// Runs after startActivity and records this class name, so GoBack from the confirm screen
		// can return here.
		setGoBack();
	}

	public void startProgressDialog(String content) {
		// 处理检查
		if (null != requestProgressDialog && requestProgressDialog.isShowing()) {
			requestProgressDialog.cancel();
		}
		requestProgressDialog = new ProgressDialog(this);
		requestProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		requestProgressDialog.setMessage(content);
		requestProgressDialog.setIndeterminate(false);
		requestProgressDialog.setCancelable(true);
		requestProgressDialog.show();
	}

	@Override
	public void closeProgressDialog() {
		// The reference is cleared only when the dialog was showing; a hidden dialog keeps its
		// reference until startProgressDialog replaces it.
		if (null != requestProgressDialog && requestProgressDialog.isShowing()) {
			requestProgressDialog.cancel();
			requestProgressDialog = null;
		}
	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
		TitleFactory.setTitlebar(this, mTitleBar, 10,
				"卖基金");
	}

	@Override
	protected void getIntentData() {

		Intent intent = getIntent();
		if (intent != null) {
			mAssetsData = (AssetsData) intent.getSerializableExtra("assetsData");
			mBankName = intent.getStringExtra("bankName");
		}
		Logger.i("mAssetsData:", mAssetsData + "");
		Logger.i("mBankName:", mBankName);
	}

	@Override
	protected void setIntentData() {

	}

	/**
	 * 详细描述：获取基金的下一个工作日
	 * 
	 * <pre>
	 * 1、处理检查
	 * 2、发送请求
	 * 3、处理返回
	 * </pre>
	 * 
	 * @param
	 * @return void
	 */
	protected void sendRequestGetNextDate() {
		// 处理检查
		String ID = FundApp.mUser.getID();
		String key = FundApp.mUser.getKey();
		String uid = FundApp.mUser.getUID();
		String fundCode = mAssetsData.getFundCode();
		String time = TimeManager.getTimeForFund();
		String p1 = MD5.toMD5(key + "|" + time + "|" + uid);

		String p2 = MD5.toMD5(uid + "|" + fundCode);
		// 发送请求
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.FUND_DO_URL, null));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("type", "getworkdaybyfcode");
		params.put("p0", ID);
		params.put("p1", p1);
		params.put("p2", p2);
		params.put("uid", uid);
		params.put("fcode", fundCode);
		request.msg_id = 18956;
		// 处理返回
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
		startProgress();
	}

	/**
	 * 详细描述：获取活期宝基金的最小交易份额、默认交易基金
	 * 
	 * <pre>
	 * 1、处理检查
	 * 2、发送请求
	 * 3、处理返回
	 * </pre>
	 * 
	 * @param
	 * @return void
	 */
	protected void sendHqbMiniShareRequest() {
		// 发送请求
		SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
				UrlParser.URL_GetRedemptionHqbMsg, null));
		request.setRetryTimes(0);
		request.setTimeout(50000);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("CustomerNo", FundApp.mUser.getUID());
		params.put("uid", FundApp.mUser.getUID());
		params.put("FundCode", mAssetsData.getFundCode());
		params.put("MethodType", "T2Recharge");
		if (!hqbDefaultFundCode.equals("")) {
			params.put("HqbRechargeFundCode", hqbDefaultFundCode);
		}
		request.msg_id = 19999;
		// 处理返回
		request.postParams = PostPamams.getParams(params);
		addRequest(request);
	}


	@Override
	public void exception(Exception e, HttpHandler handler) {
		closeProgress();
		Message msg = new Message();
		if (e.getMessage() != null) {
			if (e.getMessage().startsWith("timeout")) {
				Log.d(">>>>>>>>>>>>>>>>>", "超时>>>>>");
				String message = "网络连接超时，请重试。";
				msg.obj = message;
				loginNotNetHandler.sendMessage(msg);
			} else {
				String message = "网络连接失败，请重试。";
				msg.obj = message;
				loginNotNetHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		closeProgress();
		if (null != resp && resp instanceof SpecialResponse) {
			SpecialResponse response = (SpecialResponse) resp;
			// Work-day branch. If the fund cannot be sold to the cash bag, or redemptionDay is 3
			// or more, the cash-bag row is hidden (SPECIAL). For 1 or 2, the hint is rebuilt and
			// CAN is posted. For 0, nothing is posted. Example: redemptionDay 2 gives CAN; 5 gives
			// SPECIAL.
			if (response.msg_id == 18956) {
				Log.d(">>>>>.获取基金code工作日>>", response.content);
				JSONObject jsonObject = new JSONObject(response.content);
				if (!CheckTimeOver.check(this, jsonObject)) {

					if (jsonObject.getBoolean("succeed")) {
						hasGetWorkDate = true;
						JSONObject innerJsonObject = jsonObject
								.getJSONObject("result");
						boolean isCanSaleHqb = innerJsonObject.getBoolean("isCanSaleToCashBag");
						if (isCanSaleHqb) {
							int redemptionDay = innerJsonObject
									.getInt("redemptionDay");
							if (redemptionDay < 3) {
								if (redemptionDay != 0) {
									HQB_ALERT_HINT = "选择回活期宝比回银行卡再充值活期宝可提前"
											+ redemptionDay + "个工作日";
									mHandler.sendEmptyMessage(GETWORKDAY_SUCCESS_CAN);
								}

							} else {

								mHandler.sendEmptyMessage(GETWORKDAY_SUCCESS_SPECIAL);

							}
						} else {
							
							mHandler.sendEmptyMessage(GETWORKDAY_SUCCESS_SPECIAL);
						}
					} else {
						Toaster.showDialog(this,
								jsonObject.getString("desc"));

					}
				}
			} else if (response.msg_id == 19999) {
				Log.d(">>>>>.获取基金活期宝份额>>>>>", response.content);
				JSONObject jsonObject = new JSONObject(response.content);
				if (!CheckTimeOver.checkToken(this, jsonObject)) {
					if (jsonObject.getBoolean("Success")) {
						hasGetDQBShare = true;
						JSONObject innerJsonObject = jsonObject
								.getJSONObject("Data");
						hqbShareMount = new DecimalFormat("#0.00")
								.format(Double.parseDouble(innerJsonObject
										.getString("MinVol")));
						hqbDefaultFundCode = innerJsonObject
								.getString("CashBagFundCode");
						hqbDefaultFundName = innerJsonObject
								.getString("CashBagFundName");
						allertWordHint = innerJsonObject
								.getString("OtherMessage");
						
						 hqbCodeISCanSale=innerJsonObject
								.optBoolean("CashBagFundCanIn");
						
						  mMarkText= innerJsonObject
								.optString("MarkText");
						
						mHandler.sendEmptyMessage(GETHQB_MSG_TEXT_SUCCESS);

					} else {
						Toaster.showDialog(this,
								jsonObject.getString("ErrorMessage"));
					}
				}
			} else if (response.msg_id == 18989) {
				// Closes the "processing" spinner from sendPerviewRequest; only a succeed of true
				// moves on to the confirm screen.
				closeProgressDialog();
				Log.d(">>>>>>.预览请求数据>>>>>>>>>>>>>>>>", response.content);
				JSONObject obj = new JSONObject(response.content);
				if (!CheckTimeOver.check(this, obj)) {
					if (obj.getBoolean("succeed")) {
						gotoIntentConfirm();
					} else {
						Toaster.showDialog(this, obj.getString("desc"));
					}
				}
			} else {
				// Any other msg_id is passed to FundList; fundInfo is then looked up again and the
				// tip is rewritten as plain text with both limits.
				FundList.onGetResponse(this, resp);
				initFundInfo();
				txtTip.setText("最低卖出份额不能低于" + fundInfo.getMinShuhui() + "份"
						+ " 且剩余份额不得低于" + fundInfo.getMinChicang() + "份");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	@Override
	public void setGoBack() {
		// 记录从哪个Activity跳往下一个Activity
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2",
				FundRedemptionNextActivity.this.getClass().getName());
		FundApp.GoBack.push(gobackBundle);
	}

	private SpannableString hqbAlertHint() {
		SpannableString msp = new SpannableString(HQB_ALERT_HINT);
		ForegroundColorSpan span = new ForegroundColorSpan(getResources()
				.getColor(R.color.datecolor_red));
		msp.setSpan(span, 20, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;

	}

	/**
	 * Width in pixels of the default display, used for the two-fifths margin in initRadioBtns.
	 */
	private int getFundAPPScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Created with the activity, so it runs on the UI thread and can touch views posted from
	 * httpCompleted.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Greys out the cash-bag hint, icon and button so that option cannot be picked.
			case GETWORKDAY_SUCCESS_ZERO:
				hqbTextHint.setEnabled(false);
				hqbIcon.setEnabled(false);
				huoQiBaoBtn.setEnabled(false);
				break;
			case GETWORKDAY_SUCCESS_CAN:

				mWorkDayTextView.setVisibility(View.VISIBLE);
				mWorkDayTextView.setText(hqbAlertHint());
				// If the cash-bag data has not arrived yet, the work-day reply is what asks for
				// it.
				if (!hasGetDQBShare) {
					sendHqbMiniShareRequest();
				}
				break;
			case GETWORKDAY_SUCCESS_SPECIAL:
				// The bank row becomes full width with a bottom margin of 5 or 8 depending on
				// FundApp.WIDTH, the cash-bag row is hidden and the bank tip is shown instead.
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (FundApp.WIDTH < 640) {
					para.setMargins(0, 0, 0, 5);
				} else {
					para.setMargins(0, 0, 0, 8);
				}

				bankLayout.setLayoutParams(para);
				hqbLayout.setVisibility(View.GONE);
				bankTip.setVisibility(View.VISIBLE);
				break;
			case GETHQB_MSG_TEXT_SUCCESS:
				
				// A fund that cannot take money keeps its name on the button with a grey "paused"
				// suffix; the tip is refreshed only when the cash bag is the current choice.
				if (hqbCodeISCanSale) {
					hqbSelectBtn.setText(hqbDefaultFundName);
				} else {
					hqbSelectBtn
							.setText(Html
									.fromHtml(hqbDefaultFundName
											+ "<font color=grey> 暂停</font>"));
				}
				mMarkTextView.setText(mMarkText);
			if (bankMethod.equals(HQB_FLAG)) {
				
					hqbAlertShow();
				}
				break;

			default:
				break;
			}
		};
	};

	private final Handler loginNotNetHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Marks the request as failed (a field from HttpListenerActivity) before showing a
			// dialog that can only be closed with its button; errors while showing are only
			// printed.
			requestSuccess = false;
			String message;
			message = (String) msg.obj;
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FundRedemptionNextActivity.this);
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("关闭",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	};

	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// The three Formattion calls edit s in place before parsing. An empty entry counts as 0
		// and a leading "." gets a 0 in front. Example: available "1000.00" and entry ".5" give
		// surplus 999.5. If hqbShareMount is still empty, the cash-bag parse throws and is caught,
		// but surplus is already updated.
		public void afterTextChanged(Editable s) {
			Formattion.deleteStartZero(s);
			Formattion.addZero(s);
			Formattion.get2Digitals(s);
			try {
				BigDecimal temp = new BigDecimal(
						s.toString().equals("") ? "0" : s.toString()
								.startsWith(".") ? "0" + s.toString() : s
								.toString());
				BigDecimal first = new BigDecimal(mAssetsData.getAvailableShare());
				surplus = first.subtract(temp).doubleValue();
				if (bankMethod.equals(HQB_FLAG)) {
					BigDecimal tempDqb = new BigDecimal(s.toString().equals(
							"") ? "0" : s.toString().startsWith(".") ? "0"
							+ s.toString() : s.toString());
					BigDecimal firstDqb = new BigDecimal(hqbShareMount);
					dqbPlus = tempDqb.subtract(firstDqb).doubleValue();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == QUEST_CODE && data != null) {
			FundHqb fundHqb = (FundHqb) data.getSerializableExtra("FundHqb");
			if (!hqbDefaultFundCode.equals(fundHqb.getFundCode())) {
				hqbDefaultFundCode = fundHqb.getFundCode();
				hqbSelectBtn.setText(fundHqb.getFundName());
				hqbCodeISCanSale=true;
				startProgress();
				sendHqbMiniShareRequest();
			}
		}
	}
}
