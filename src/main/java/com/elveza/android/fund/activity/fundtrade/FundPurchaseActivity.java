/*
 * Lets the user pick a fund by typing a code, name or pinyin prefix into a filtered drop-down
 * list, choose HQB balance or bank card as the payment method, and go on to PayActivity after a
 * risk-level check. onCreate posts two Handler messages: one selects a Fund passed in the intent,
 * the other builds the list. It also requests the user's risk info if it is not yet known, and
 * requests HQB bank info behind a progress dialog. httpCompleted routes replies by msg_id: 10009
 * for bank info and 10090 for risk info, after FundList gets first refusal. The pieces share
 * mSelectedFund, mFundDataList (indices into FundList.getList()), mBankList, and the static risk
 * fields on MyAssetsActivity, which outlive this screen.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.CashTreasure.CashTreasureActivity;
import com.elveza.android.fund.activity.fixed.FixedFundPurchaseNextActivity;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.activity.fundtrade.util.PurchaseFundListView;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.data.manager.SpecialFundManager;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.FundList;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener for list scrolling, clicks, code-field text and
 * focus changes, and list item clicks, and it receives FundList's update callback through
 * FundListCallBack.
 */
public class FundPurchaseActivity extends HttpListenerActivity implements AbsListView.OnScrollListener,
        View.OnClickListener, TextWatcher, View.OnFocusChangeListener, AdapterView.OnItemClickListener,
        GoBackable, FundList.FundListCallBack {

    /**
     * Intent extra keys. onCreate reads KEY_FUND_OBJ, and startPayment writes KEY_FUND_OBJ, CODE,
     * PAYMENT, CANRENGOU, CHARGE, BANK_LIST, RISK and hint for PayActivity.
     */
    public static final String KEY_FUND_OBJ = "fund";
    public static final String KEY_CODE = "CODE";
    public static final String KEY_AMOUNT = "AMOUNT";
    public static final String KEY_ACCOUNT = "ACCOUNT";
    public static final String KEY_PAYMENT = "PAYMENT";
    public static final String KEY_CHINESE_AMOUNT = "CHINESE";
    public static final String KEY_CHARGE = "CHARGE";
    public static final String KEY_RISK = "RISK";
    public static final String KEY_HINT = "hint";
    public static final String KEY_CANRENGOU = "CANRENGOU";
    public static final String KEY_BANK = "BANK";
    public static final String KEY_BANK_CODE = "BANK_CODE";
    public static final String KEY_BANK_LIST = "BANK_LIST";
    public static final String CHARGE_TYPE_FRONT = "0";
    /**
     * startPayment stores one of these two values under KEY_PAYMENT: PAYMENT_HQB when the HQB
     * radio is checked, otherwise PAYMENT_BANKCARD.
     */
    public static final String PAYMENT_BANKCARD = "bankcard";
    public static final String PAYMENT_HQB = "800";

    private EditText mEditText_fundCode;
    private TextView mTextView_fundName, mTextView_fundDetails, mTextView_hint,
            mTextView_hqbDiscount, mTextView_bankcardDiscount, mTextView_hqbBalance;
    private LinearLayout mListLayout, mLayout_details;
    private FundListAdapter mListAdapter;
    private PurchaseFundListView mListView_fundList;
    private Button mButton_next;
    private RadioButton mRadioButton_bankCard, mRadioButton_HQB;
    private AlertDialog mRiskDialog;
    private ScrollView scrollViewPurchase;

    /**
     * Null means no fund is chosen, and the next button then only prompts. A fund the user cannot
     * buy can still be held here, in which case the next button shows its disable reason.
     */
    private FundInfo mSelectedFund;
    /**
     * The fund passed in through the intent, possibly null. When it is set, initView pre-fills its
     * code and SET_SELECTED_FUND looks it up in FundList.
     */
    private Fund mFund;
    /**
     * Message codes for mRefreshHandler, so list refreshes, hint updates and the initial selection
     * run on the main thread.
     */
    private final int REFRESH_LIST = 101;
    private final int REFRESH_HQB_HINT = 188;
    private final int SET_SELECTED_FUND = 104;
    /**
     * Positions in FundList.getList(), taken after refreshSelectList sorts that list, of the
     * entries matching the current input. FundListAdapter maps each row position through this
     * list.
     */
    private ArrayList<Integer> mFundDataList = new ArrayList<Integer>();
    /**
     * Banks from the 10009 reply whose available balance is above zero. The list is cleared on
     * each reply and sent to PayActivity only when HQB payment is chosen.
     */
    private ArrayList<BankInfo> mBankList = new ArrayList<BankInfo>();
    /**
     * Set by the next button's risk comparison and read by startPayment when it builds the risk
     * text.
     */
    private boolean bRiskWarning = false;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds it, so these messages
     * run on the activity's main thread.
     */
    private Handler mRefreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    refreshSelectList();
                    break;
                case REFRESH_HQB_HINT:
                    mTextView_hint.setText((String) msg.obj);
                    mTextView_hint.setVisibility(View.VISIBLE);
                    break;
                // Selects the intent's fund once the list message has run. Every non-matching
                // entry before the match sets the "updating" message, so a code that is not found
                // reports that text. A found fund overwrites the message only when it cannot be
                // bought. With an empty list the loop never runs, exist stays false, and the
                // dialog shows the updating text.
                case SET_SELECTED_FUND:
                    if (mFund != null) {
                        boolean exist = false;
                        ArrayList<FundInfo> fundList = FundList.getList();
                        String message = "";
                        FundInfo infoTemp = null;
                        if (fundList.size() == 0) {
                            message = "数据更新中，请稍候再试";
                        }
                        for (FundInfo info : fundList) {
                            if (info.getCode().equals(mFund.getmFundCode())) {
                                infoTemp = info;
                                // onFundSelected fills the detail views and may start the XJB or
                                // DQB dialogs before the purchasability check below.
                                onFundSelected(info);
                                if (infoTemp.isCanShengou()
                                        || infoTemp.isCanRengou()) {
                                    // 基金可购买
                                } else {
                                    message = infoTemp.getDisableSgReason();
                                }
                                exist = true;
                                break;
                            }
                            else
                            {
                                message = "数据更新中，请稍候再试";
                            }
                        }
                        // 基金不存在或者不可购买，弹框提示
                        if (!exist || (infoTemp != null && !infoTemp.isCanShengou() && !infoTemp.isCanRengou())) {
                            new AlertDialog.Builder(FundPurchaseActivity.this)
                                    .setTitle("温馨提示")
                                    .setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 关闭当前窗口
                                            FundApp.GoBack.goBack(FundPurchaseActivity.this);
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                        // 认购基金不支持活期宝支付，切换为银行卡支付
                        else {
                            // Funds that allow subscription are switched to bank card payment and
                            // blocked from HQB.
                            if (infoTemp != null && infoTemp.isCanRengou()) {
                                setCanRengoRadioButton();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        };
    };
    /**
     * Created lazily on first use and reused. Cancelling it leaves the screen.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Tracks whether mListView_fundList is currently a child of mListLayout, so showList adds it
     * at most once and hideList removes it only when present.
     */
    private boolean bHasAdded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_purchase);
        // Read before initView, because initView uses mFund to pre-fill the code field.
        mFund = (Fund) getIntent().getSerializableExtra(KEY_FUND_OBJ);
        initView();
        // Registered before the first refresh so that FundList updates trigger updateFundList.
        FundList.setFundListCallBack(this);
        // Both calls only post messages, so the selection and list build run after onCreate
        // returns and all views exist. SET_SELECTED_FUND is queued first, before REFRESH_LIST.
        setSelectedFund();
        refreshList();
        // The risk name is static on MyAssetsActivity, so a value fetched on an earlier screen
        // skips this request.
        if (MyAssetsActivity.mRiskName == null) {
            sendRiskRequest();
        }
        // The dialog stays up until the bank-info reply or a failure hides it.
        startProgressDialog();
        sendHqbBankInfoRequest();
    }

    /**
     * Builds the dialog once, with back-cancel allowed but outside touches ignored. It shows the
     * dialog only if it is not already showing, so repeated calls do not stack.
     */
    private void startProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    FundApp.GoBack.goBack(FundPurchaseActivity.this);
                }
            });
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Replies arrive on the network thread; the dialog is closed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers the case where the dialog was never created.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckCurrentTask.onResume(this);
        // The fund list is requested again on every resume when logged in. Its reply is consumed
        // by FundList.onGetResponse at the top of httpCompleted.
        if (LoginActivity.bHasLogined) {
            FundList.sendRequest(FundPurchaseActivity.this);
        }
    }

    /**
     * Handles two views: a click on the code field reopens the list, and the next button runs the
     * purchase checks.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mEditText_fundCode.getId()) {
            // Reopens the list only when it is hidden and there is text to filter, refreshing the
            // matches first.
            if (mListLayout.getVisibility() != View.VISIBLE
                    && mEditText_fundCode.getText().length() > 0) {
                refreshSelectList();
                showList();
            }
        }

        else if (id == mButton_next.getId()) {
            // 是否选择基金判断
            if (mSelectedFund == null) {
                Toaster.showDialog(this, "请选择基金");
            }

            // 跳转权限判断
            else if (!mSelectedFund.isCanShengou() && !mSelectedFund.isCanRengou()) {
                fundDialogUtil.createTipDialog(getResources().getString(R.string.dialog_title),
                        mSelectedFund.getDisableSgReason(), getResources().getString(R.string.app_ok),
                        null).show();
                return;
            }
            else if (SpecialFundManager.getInstance().isXJBFund(mSelectedFund.getCode())) {
                // XJB and DQB funds go to their own screens. setGoBack records this screen first
                // so the back stack can return here.
                hideList();
                setGoBack();
                TradeLauncher.showDialog(this, CashTreasureActivity.class, mSelectedFund.getFund(), TradeLauncher.hintxjb);
            }
            else if (SpecialFundManager.getInstance().isDQBFund(
                    mSelectedFund.getCode())) {
                hideList();
                setGoBack();
                TradeLauncher.showDialogDQB(this, FixedFundPurchaseNextActivity.class, mSelectedFund.getFund(),
                        TradeLauncher.hintdqb1);
            }
            // 货币型基金不需要风险等级
            else if (MyAssetsActivity.mRiskName == null
                    && !mSelectedFund.getFundType().equals("货币型")) {

                // Avoids sending a second risk request while one is in flight. The flag is cleared
                // by the 10090 reply or by a null response.
                if (!bRiskRequesting) {
                    sendRiskRequest();
                }
                Toaster.showDialog(this, "正在获取风险等级");
            }

            else if (!mRadioButton_HQB.isChecked() && !mRadioButton_bankCard.isChecked()) {
                Toaster.showDialog(this, "请选择支付方式");
            }

            // 风险等级校验后进入支付
            else {

                // Compares the user's integer level with the fund's level string. For example,
                // user level 2 and fund "4" gives 2 < 4, so the warning is true. A non-numeric
                // level string throws NumberFormatException.
                bRiskWarning = MyAssetsActivity.iRiskLevel < Integer.parseInt(mSelectedFund
                        .getRiskLevel());
                // Money-market funds never trigger the warning, matching the earlier skip of the
                // risk-level requirement.
                if (mSelectedFund.getFundType().equals("货币型")) {
                    bRiskWarning = false;
                }
                if (bRiskWarning) {
                    // Any warning dialog still showing is closed before a new one is built, so
                    // repeated taps leave only one dialog.
                    if (mRiskDialog != null && mRiskDialog.isShowing()) {
                        mRiskDialog.cancel();
                        mRiskDialog = null;
                    }
                    // The dialog cannot be dismissed by back. "确认购买" goes on to payment, and
                    // "返回重选" only closes the dialog.
                    mRiskDialog = new AlertDialog.Builder(this)
                    .setTitle("风险提示")
                    .setMessage("当前所选基金风险等级为“" + mSelectedFund.getRisk() + "”，确认继续购买，返回重新选择。")
                    .setPositiveButton("确认购买", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPayment();
                        }
                    })
                    .setNegativeButton("返回重选", null)
                    .setCancelable(false)
                    .create();
                    mRiskDialog.show();
                } else {
                    startPayment();
                }

            }
        }
    }

    /**
     * 获取用户的风险等级信息
     */
    private void sendRiskRequest() {
    	// The flag is set before sending so the next button and closeProgress see a pending
    	// request. msg_id 10090 routes the reply to onGetMyAssetsResponse.
    	bRiskRequesting = true;
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_GetMyAssetUserInfo, null));
        request.msg_id = 10090;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("uToken", FundApp.mUser.getuToken());
        params.put("cToken", FundApp.mUser.getcToken());
        params.put("mobileKey", Functions.getDeviceId(this));
        params.put("uid", FundApp.mUser.getUID());
        request.postParams = PostPamams.getParams(params);
        sendRequest(request);
    }

    /**
     * Bundles the selected fund and payment choice for PayActivity, then pushes this screen onto
     * the back stack.
     */
    private void startPayment() {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra(KEY_FUND_OBJ, new Fund(mSelectedFund.getName(), mSelectedFund.getCode()));
        intent.putExtra(KEY_CODE, mSelectedFund.getCode());
        // The HQB radio decides the value: checked gives "800", anything else gives "bankcard".
        intent.putExtra(KEY_PAYMENT, mRadioButton_HQB.isChecked() ? PAYMENT_HQB : PAYMENT_BANKCARD);
        intent.putExtra(KEY_CANRENGOU, mSelectedFund.isCanRengou());
        intent.putExtra(KEY_CHARGE, mSelectedFund.getChargeType());
        if (mRadioButton_HQB.isChecked()) {
            intent.putExtra(KEY_BANK_LIST, mBankList);
        }
        String risk = "";
        // Inside this branch bRiskWarning is true, so the inner ternaries pick "不" and the
        // reselect sentence. Without a warning, RISK is sent as an empty string.
        if (bRiskWarning) {
            risk = "当前所选基金风险等级为" + " <font color=#ff0000>" + "[" + mSelectedFund.getRisk() + "]"
                    + "</font>。<strong> " + (bRiskWarning ? "不" : "") + "符合</strong>您的风险等级为"
                    + "<font color =#ff0000>" + "[" + MyAssetsActivity.mRiskName + "]" + "</font>。"
                    + (bRiskWarning ? "根据自己的风险等级返回重新选择风险等级相应的基金。" : "确认继续购买，返回重新选择。");
        }
        intent.putExtra(KEY_RISK, risk);
        // Passes whatever the HQB hint text view currently shows, which is empty until the 10009
        // reply fills it.
        intent.putExtra(KEY_HINT, mTextView_hint.getText());
        startActivity(intent);
        setGoBack();
    }

    @Override
    protected void initView() {
        GTitleBar titlebar = (GTitleBar) findViewById(R.id.titlebar_fundPurchase);
        mEditText_fundCode = (EditText) findViewById(R.id.edittext_fundCode);
        mTextView_fundName = (TextView) findViewById(R.id.textview_fundName);
        mTextView_fundDetails = (TextView) findViewById(R.id.textView_fundDetails);
        mLayout_details = (LinearLayout) findViewById(R.id.layout_details);
        mTextView_hqbDiscount = (TextView) findViewById(R.id.hqb_discount);
        mTextView_bankcardDiscount = (TextView) findViewById(R.id.bankcard_discount);
        mTextView_hqbBalance = (TextView) findViewById(R.id.hqb_balance);
        mTextView_hint = (TextView) findViewById(R.id.hqb_hint);
        mButton_next = (Button) findViewById(R.id.button_next);
        mListLayout = (LinearLayout) findViewById(R.id.listLayout);
        scrollViewPurchase = (ScrollView) findViewById(R.id.scrollView_purchase);
        mRadioButton_HQB = (RadioButton) findViewById(R.id.radio_HQB);
        mRadioButton_bankCard = (RadioButton) findViewById(R.id.radio_bankCard);
        // Each radio's click listener unchecks the other to keep them exclusive.
        // setCanRengoRadioButton later replaces the HQB listener.
        mRadioButton_bankCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRadioButton_HQB.setChecked(false);
            }
        });
        mRadioButton_HQB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRadioButton_bankCard.setChecked(false);
            }
        });

        // The ImageSpan covers character index 1, the second space, so the icon sits between the
        // padding spaces before the label.
        SpannableString ss = new SpannableString("   活期宝支付");

        ImageSpan imgspan = new ImageSpan(this, R.drawable.huoqibao_icon, ImageSpan.ALIGN_BASELINE);

        ss.setSpan(imgspan, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mRadioButton_HQB.setText(ss);

        SpannableString ss1 = new SpannableString("   银行卡支付");

        ImageSpan imgspan1 = new ImageSpan(this, R.drawable.icon_card, ImageSpan.ALIGN_BASELINE);

        ss1.setSpan(imgspan1, 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mRadioButton_bankCard.setText(ss1);
        
        // The list view is built here but attached to mListLayout only by showList.
        mListView_fundList = new PurchaseFundListView(this);
        mListView_fundList.setParentScrollView(scrollViewPurchase);
        mListView_fundList.setDivider(getResources().getDrawable(R.drawable.divider_title_myasserts));
        mListView_fundList.setBackgroundColor(Color.TRANSPARENT);
        // A transparent cache colour hint keeps the list background see-through while scrolling.
        mListView_fundList.setCacheColorHint(0);
        mListView_fundList.setVerticalFadingEdgeEnabled(false);
        mListAdapter = new FundListAdapter();
        mListView_fundList.setAdapter(mListAdapter);
        mListView_fundList.setOnItemClickListener(this);
        mListView_fundList.setOnScrollListener(this);
        // 设置标题
        TitleFactory.setTitlebar(this, titlebar, 10, "买基金");
        // 初始化各控件事件
        mEditText_fundCode.addTextChangedListener(this);
        mEditText_fundCode.setOnFocusChangeListener(this);
        mEditText_fundCode.setOnClickListener(this);
        mButton_next.setOnClickListener(this);
        // Moves focus off the code field. afterTextChanged only filters while that field is
        // focused, which lets the pre-fill below skip the filter when focus did move.
        mTextView_fundName.requestFocusFromTouch();

        // A passed-in fund pre-fills its code and keeps the list hidden.
        if (mFund != null) {
            mEditText_fundCode.setText(mFund.getmFundCode());
            hideList();
        }
        // The list fills the screen below the code field. For example, a height of 1920 minus
        // status bar 72, title bar 144, field 135 and margin 90 gives 1479 pixels.
        ViewGroup.LayoutParams params = mListLayout.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.height = dm.heightPixels - getStatusBarHeight(this) - getResources().getDimensionPixelSize(R.dimen.titlebar_height)
        -getResources().getDimensionPixelSize(R.dimen.dp_height_edittexxt_45)
        -getResources().getDimensionPixelSize(R.dimen.dp_list_margin_bottom_30);
        
        mListLayout.setLayoutParams(params);
    }

    /**
     * Looks up the platform's internal status_bar_height dimension by reflection and converts it
     * to pixels. Any failure, such as a missing class or field, is printed and the method returns
     * 0.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Sets the payment radios from the total HQB balance and shows that balance. A balance of
     * exactly zero disables HQB and selects bank card. Any other value enables HQB, defaulting to
     * it unless the selected fund is a subscription or QDII fund.
     */
    private void setRadioButton(double dBalance) {
    	if(dBalance==0){
    	    mRadioButton_HQB.setEnabled(false);
    	    mRadioButton_HQB.setTextColor(0xFFaaaaaa);
    		mRadioButton_bankCard.setChecked(true);
    	}else{
    		mRadioButton_HQB.setTextColor(this.getResources().getColor(R.color.normal_text));
    		mRadioButton_HQB.setEnabled(true);
    		if (mSelectedFund != null && (mSelectedFund.isCanRengou() || mSelectedFund.isQDII())) {
    		    setCanRengoRadioButton();
    		} else {
    		    mRadioButton_HQB.setChecked(true);
    		    mRadioButton_bankCard.setChecked(false);
    		}
    	}
    	// The balance is shown with two decimals and the number alone is red. For example, 1234.5
    	// gives "可用余额:1234.50元", with the colon at index 4 and "元" at index 12, so the span covers
    	// 5 to 12.
    	DecimalFormat df = new DecimalFormat("#0.00");
    	String s = "可用余额:" + df.format(dBalance) + "元";
    	SpannableString str = new SpannableString(s);
    	str.setSpan(
    	        new TextAppearanceSpan("sans", Typeface.NORMAL, this
    	                .getResources().getDimensionPixelSize(R.dimen.sp_15),
    	                ColorStateList.valueOf(Color.RED), ColorStateList
    	                        .valueOf(Color.RED)), s.indexOf(":") + 1, s
    	                .indexOf("元"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTextView_hqbBalance.setText(str);
    }
    

    /**
     * Forces bank card payment and swaps the HQB click listener for one that shows a notice and
     * re-checks bank card. Nothing in this class restores the previous listener, so HQB stays
     * blocked for the rest of this screen.
     */
    private void setCanRengoRadioButton() {
        mRadioButton_HQB.setChecked(false);
        mRadioButton_bankCard.setChecked(true);
        mRadioButton_HQB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toaster.showDialog(FundPurchaseActivity.this, "活期宝支付暂不支持购买QDII、新基金等特殊基金，请使用银行卡支付。");
                mRadioButton_HQB.setChecked(false);
                mRadioButton_bankCard.setChecked(true);
            }
        });
    }

  
    @Override
    public void exception(Exception e, HttpHandler handler) {
        super.exception(e, handler);
        // Network errors also close the loading dialog so the screen is not left blocked.
        hideProgressDialog();
    }
    
    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // 判断是不是基金数据
        if (FundList.onGetResponse(this, resp)) {
            return;
        }
        if (resp != null) {

            if (resp instanceof SpecialResponse) {
                SpecialResponse response = (SpecialResponse) resp;
                switch (response.msg_id) {
                // 活期宝银行信息请求
                    case 10009:
                    	onGetHqbBankResponse(response);
                        break;
                    // 风险等级请求
                    case 10090:
                        onGetMyAssetsResponse(response);
                        break;

                    default:
                        break;
                }
            }
        }else{
        	bRiskRequesting = false;
        	failProgress("");
        	closeProgress();
        	hideProgressDialog();
        }
    }
    /**
     * Each flag is true while its request is in flight. closeProgress uses both to keep the
     * parent's progress open until both replies are in.
     */
    private boolean bRiskRequesting;
    private boolean bBankRequesting;
    /**
     * Returns false without closing while either request is pending. Otherwise it defers to the
     * parent's closeProgress.
     */
    @Override
    public boolean closeProgress() {
        return bBankRequesting || bRiskRequesting ? false : super.closeProgress();
    }

    /**
     * Handles the 10009 reply. It clears the bank flag first so the closeProgress call at the end
     * can succeed once the risk request is also done.
     */
    private void onGetHqbBankResponse(SpecialResponse response) throws Exception {
    	
    	bBankRequesting = false;
        JSONObject obj = new JSONObject(response.content);
        Logger.d(response.content);
        if (obj.getBoolean("Success")) {
            JSONObject data = obj.getJSONObject("Data");
            // The hint goes through mRefreshHandler, and the discount labels and radios go through
            // runOnUiThread, because this handler may run off the main thread. optString yields an
            // empty string for a missing key.
            String hqbPayText = data.optString("HqbPayText");
            Message msg = mRefreshHandler.obtainMessage();
            msg.obj = hqbPayText;
            msg.what = REFRESH_HQB_HINT;
            mRefreshHandler.sendMessage(msg);
            final String HqbPayDiscountText = data.optString("HqbPayDiscountText");
            final String BankCardPayDiscountText = data.optString("BankCacdPayDiscountText");
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if (HqbPayDiscountText != null) {
                        mTextView_hqbDiscount.setText(HqbPayDiscountText);
                    }
                    if (BankCardPayDiscountText != null) {
                        mTextView_bankcardDiscount.setText(BankCardPayDiscountText);
                    }
                }
            });
            // Cleared before refilling so a repeated reply does not duplicate banks.
            mBankList.clear();
            double dBalance = 0;
            JSONArray datas = data.getJSONArray("HqbBanks");
            // Each bank's available amount is parsed, and only positive amounts join mBankList,
            // but every parsed amount is added to the total. For example, "100.5", "0" and "abc"
            // give one listed bank and a total of 100.5, and "abc" is skipped by the catch.
            for (int i = 0; i < datas.length(); i++) {
                BankInfo bankInfo = new BankInfo(datas.getJSONObject(i));
                Logger.d(bankInfo.toString());
                try {
                    Double ava = Double.parseDouble(bankInfo.getBankAvaVol());
                    if (ava > 0) {
                        mBankList.add(bankInfo);
                    }
                    dBalance += ava; 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final double finalBalance = dBalance;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRadioButton(finalBalance);
                    hideProgressDialog();
                }
            });
        } else {
            // On failure the server's desc text is shown and the loading dialog closes, while the
            // radios keep their current state.
            Toaster.showDialog(this, obj.getString("desc"));
            hideProgressDialog();
        }
        
        closeProgress();
    }

    /**
     * Handles the 10090 reply. It stores the risk name and numeric level in MyAssetsActivity's
     * static fields, which the next button and later screens read. getString or parseInt throw if
     * the fields are missing or non-numeric.
     */
    private void onGetMyAssetsResponse(SpecialResponse response) throws Exception {
    	bRiskRequesting = false;
    	closeProgress();
        JSONObject obj = new JSONObject(response.content);
        if (obj.getBoolean("Success")) {
            JSONObject userInfo = obj.getJSONObject("Data");
            MyAssetsActivity.mRiskName = userInfo.getString("RiskName");
            MyAssetsActivity.iRiskLevel = Integer.parseInt(userInfo.getString("Risk"));
        } else {
            Toaster.showDialog(this, obj.getString("FirstError"));
        }
    }


    @Override
    protected void getIntentData() {

    }

    @Override
    protected void setIntentData() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Filtering runs only while the code field has focus, so programmatic setText calls without
     * focus leave the selection alone. Any previous selection is cleared before refiltering.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 如果获得焦点
        if (mEditText_fundCode.isFocused()) {
            // 清空选择
            if (mSelectedFund != null) {
                onFundSelected(null);
            }
            refreshSelectList();
            int length = mEditText_fundCode.getText().length();
            if (length > 0) {
                // A six-character input is treated as a full code. For example, typing "110011"
                // shows that fund's details and hides the list if an exact match exists. Shorter
                // input keeps the list open, and a six-character input with no match leaves the
                // list as it is.
                if (length == 6) {
                    ArrayList<FundInfo> fundList = FundList.getList();
                    for (FundInfo temp : fundList) {
                        if (temp.getCode().equals(mEditText_fundCode.getText().toString())) {
                            showFundInfo(temp);
                            break;
                        }
                    }
                }
                else {
                    if (mListLayout.getVisibility() != View.VISIBLE) {
                        showList();
                    } 
                }
            }
            else if (length == 0) {
                hideList();
            }
        }
    }

    /**
     * Posted rather than called so the refresh runs on the main thread after the current work, for
     * example after onCreate.
     */
    private void refreshList() {
        mRefreshHandler.sendEmptyMessage(REFRESH_LIST);
    }

    private void setSelectedFund() {
        mRefreshHandler.sendEmptyMessage(SET_SELECTED_FUND);
    }

    /**
     * Rebuilds mFundDataList for the current input. Empty input leaves it empty, which makes the
     * adapter show its single placeholder row.
     */
    private void refreshSelectList() {
        mFundDataList.clear();
        // The first notify runs with the emptied list, so the adapter does not read stale indices
        // while the list is rebuilt.
        mListAdapter.notifyDataSetChanged();
        String input = mEditText_fundCode.getText().toString();

        if (input.length() != 0) {
            // Sorting by code happens before the indices are recorded, so the stored positions
            // match the sorted list order.
            Collections.sort(FundList.getList());
            ArrayList<FundInfo> fundList = FundList.getList();
            for (int i = 0; i < fundList.size(); i++) {
                FundInfo info = fundList.get(i);
                // An entry matches on a code prefix, a name prefix, or a case-insensitive pinyin
                // prefix. For example, input "ab" matches pinyin "ABCD".
                if (info.getCode().startsWith(input) || info.getName().startsWith(input)
                        || info.getPinyin().toLowerCase().startsWith(input.toLowerCase())) {
                    mFundDataList.add(i);
                }
            }
        }
        mListAdapter.notifyDataSetChanged();
        // getCount is never below 1, so the list always scrolls back to the top row.
        if (mListAdapter.getCount() > 0) {
            mListView_fundList.setSelection(0);
        }
    }

    @Override
    public void updateFundList() {
    	updateHandler.sendEmptyMessage(0);
    }
    
    Handler updateHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		// A fresh adapter picks up FundList's current list, since FundListAdapter captures the
    		// list when it is constructed.
    		mListAdapter = new FundListAdapter();
    		mListView_fundList.setAdapter(mListAdapter);
    		refreshSelectList();
    		super.handleMessage(msg);
    	}
    };

    /**
     * Shows the list container and attaches the list view on first use. bHasAdded prevents a
     * second addView on the same view.
     */
    private void showList() {
        mListLayout.setVisibility(LinearLayout.VISIBLE);
        if (!bHasAdded) {
        	 mListLayout.addView(mListView_fundList);
            bHasAdded = true;
        }
       
    }

    private void hideList() {
        // INVISIBLE keeps the container's layout space while hiding it. The list view is also
        // detached until showList adds it back.
        mListLayout.setVisibility(LinearLayout.INVISIBLE);
        if (bHasAdded) {
            mListLayout.removeView(mListView_fundList);
            bHasAdded = false;
        }
    }

    private void sendHqbBankInfoRequest() {
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_bankwithhqb, null));
        request.msg_id = 10009;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("Uid", FundApp.mUser.getUID());
        // msg_id 10009 routes the reply to onGetHqbBankResponse. bBankRequesting then holds back
        // closeProgress until that reply arrives.
        request.postParams = PostPamams.getParamsNew(this, params);
        addRequest(request);
        bBankRequesting = true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 判断是否获得焦点
        if (v.getId() == mEditText_fundCode.getId()) {
            // Losing focus closes the list. Gaining focus only refilters, and showing the list is
            // left to typing or clicks.
            if (!hasFocus) {
                hideList();
            }
            else {
                refreshSelectList();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// With no matches the only row is the placeholder message, and getItem would have no index
    	// to map, so the click is ignored.
    	if(mFundDataList.size()==0){
    		return;
    	}
        FundInfo selected = (FundInfo) mListAdapter.getItem(position);
        // equals compares codes, so clicking the fund already selected does not rerun the
        // selection.
        if (mSelectedFund == null
                || !mSelectedFund.equals(selected)) {
            onFundSelected(selected);
        }
        hideList();
        hideInputMethod();
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText_fundCode.getWindowToken(), 0);
    }

    
    /**
     * Joins fund type, risk and charge method with " / ", skipping parts Functions.isNull rejects.
     * It reads mSelectedFund, which both callers pass as the argument. When the last part is
     * missing, only the final character of the trailing separator is removed.
     */
    private String getFundInfoString(FundInfo fundInfo) {
        StringBuilder ret = new StringBuilder();
        String append;
        append = mSelectedFund.getFundType();
        if (!Functions.isNull(append)) {
            ret.append(append + " / ");
        }
        append = mSelectedFund.getRisk();
        if (!Functions.isNull(append)) {
            ret.append(append + " / ");
        }
        append = mSelectedFund.getChargeMethod();
        if (!Functions.isNull(append)) {
            ret.append(append);
        }
        String str = ret.toString();
        if (str.endsWith(" / ")) {
            ret.deleteCharAt(ret.length() - 1);
        }
        return ret.toString();
    }

    /**
     * Null clears the selection and the detail views. Otherwise it writes the code into the field,
     * stores the fund, and either shows its details (launching the XJB or DQB flow when one
     * applies) or, for a fund that cannot be bought, shows its disable reason.
     */
    private void onFundSelected(FundInfo selectedFund) {
    	System.out.println(selectedFund);
        if (selectedFund == null) {
            mSelectedFund = null;
            mTextView_fundName.setText("");
            mTextView_fundDetails.setText("");
            mLayout_details.setVisibility(View.GONE);
        }
        else {
            mLayout_details.setVisibility(View.VISIBLE);
            // Set before mSelectedFund is assigned. If the field has focus, afterTextChanged may
            // clear the old selection, and the assignment below then installs the new one.
            mEditText_fundCode.setText(selectedFund.getCode());
            mSelectedFund = selectedFund;
            // 可跳转
            if (mSelectedFund.isCanShengou() || mSelectedFund.isCanRengou()) {
                Logger.d(mSelectedFund.toString());
                // Subscription and QDII funds both force bank card payment.
                if (mSelectedFund.isCanRengou()||mSelectedFund.isQDII()) {
                    setCanRengoRadioButton();
                }
                if (MyAssetsActivity.mRiskName == null) {
                    sendRiskRequest();
                }
                // Moves the cursor to the end of the code just written into the field.
                Editable etext = mEditText_fundCode.getEditableText();
                Selection.setSelection(etext, etext.length());
                mTextView_fundName.setText(mSelectedFund.getName());
                mTextView_fundDetails.setText(getFundInfoString(mSelectedFund));
                hideList();
                if (SpecialFundManager.getInstance().isXJBFund(mSelectedFund.getCode())) {
                    setGoBack();
                    hideInputMethod();
                    TradeLauncher.showDialog(this, CashTreasureActivity.class, mSelectedFund.getFund(), TradeLauncher.hintxjb);
                }
                else if (SpecialFundManager.getInstance().isDQBFund(
                        mSelectedFund.getCode())) {
                    setGoBack();
                    hideInputMethod();
                    TradeLauncher.showDialogDQB(this, FixedFundPurchaseNextActivity.class, mSelectedFund.getFund(),
                            TradeLauncher.hintdqb1);
                }
            }
            // 不可跳转
            else {
                fundDialogUtil.createTipDialog(getResources().getString(R.string.dialog_title),
                        mSelectedFund.getDisableSgReason(), getResources().getString(R.string.app_ok),
                        null).show();
                return;
            }
        }
    }
    /**
     * 输入完整基金代码后显示基金信息
     * @param fundInfo 所选基金的基本信息
     */
    private void showFundInfo(FundInfo fundInfo) {
        mSelectedFund = fundInfo;
        if (MyAssetsActivity.mRiskName == null) {
            sendRiskRequest();
        }
        Editable etext = mEditText_fundCode.getEditableText();
        Selection.setSelection(etext, etext.length());
        mLayout_details.setVisibility(View.VISIBLE);
        mTextView_fundName.setText(mSelectedFund.getName());
        mTextView_fundDetails.setText(getFundInfoString(mSelectedFund));
        hideList();
        hideInputMethod();
        // 可跳转
        if (mSelectedFund.isCanShengou() || mSelectedFund.isCanRengou()){
            // The XJB and DQB checks are separate ifs, so a code both checks accept would launch
            // both dialogs.
            if (SpecialFundManager.getInstance().isXJBFund(fundInfo.getCode())) {
                setGoBack();
                TradeLauncher.showDialog(this, CashTreasureActivity.class, fundInfo.getFund(), TradeLauncher.hintxjb);
            }
            if (SpecialFundManager.getInstance().isDQBFund(fundInfo.getCode())) {
                setGoBack();
                TradeLauncher.showDialogDQB(this, FixedFundPurchaseNextActivity.class, mSelectedFund.getFund(),
                        TradeLauncher.hintdqb1);
            }
            if (mSelectedFund.isCanRengou()){
                setCanRengoRadioButton();
            }
        }
        // 不可跳转
        else {
           fundDialogUtil.createTipDialog(getResources().getString(R.string.dialog_title),
                    mSelectedFund.getDisableSgReason(), getResources().getString(R.string.app_ok),
                    null).show();
            return;
        }
    }
    
    
    /**
     * One fund record from the fund list. It is ordered and compared by code alone, so sorting
     * arranges funds by code and equals treats two entries with the same code as the same fund.
     */
    public static class FundInfo  implements Comparable<Object>{
        private String code;
        private String name;
        private String pinyin;
        private String company;
        private String companyCode;
        private String fundType;
        private String riskLevel;
        private String risk;
        private String chargeType;
        private String chargeMethod;
        private boolean canRengou;
        private boolean canShengou;
        /**
         * -999 marks a minimum that was absent or could not be read as a number. getValue returns
         * it on failure.
         */
        private double minRengou = -999;
        private double minShengou = -999;
        private double minShuhui = -999;
        private double minChicang = -999;
        private String disableSgReason;
        /**
         * Defaults to empty, and the JSONArray constructor does not set it.
         */
        private String fenhong = "";
        public FundInfo() {

        }

        /**
         * Reads fields by position, 0 through 16. A missing index throws JSONException, and a
         * value of another type, for example JSON null where a String is expected, throws
         * ClassCastException.
         */
        public FundInfo(JSONArray info) throws JSONException {
            code = (String) info.get(0);
            name = (String) info.get(1);
            pinyin = (String) info.get(2);
            company = (String) info.get(3);
            companyCode = (String) info.get(4);
            fundType = (String) info.get(5);
            riskLevel = (String) info.get(6);
            risk = (String) info.get(7);
            chargeType = (String) info.get(8);
            chargeMethod = (String) info.get(9);
            canRengou = (Boolean) info.get(10);
            canShengou = (Boolean) info.get(11);
            minRengou = getValue(info,12);
            minShengou = getValue(info,13);
            minShuhui = getValue(info,14);
            minChicang = getValue(info,15);
            disableSgReason = (String) info.get(16);
        }
        public void setCode(String code) {
            this.code = code;
        }

        /**
         * Builds a Fund with only code and name, the form TradeLauncher is given for XJB and DQB
         * funds.
         */
        public Fund getFund() {
            Fund fund = new Fund();
            fund.setmFundCode(code);
            fund.setmFundName(name);
            return fund;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setCompanyCode(String companyCode) {
            this.companyCode = companyCode;
        }

        public void setFundType(String fundType) {
            this.fundType = fundType;
        }

        public void setRiskLevel(String riskLevel) {
            this.riskLevel = riskLevel;
        }

        public void setRisk(String risk) {
            this.risk = risk;
        }

        public void setChargeType(String chargeType) {
            this.chargeType = chargeType;
        }

        public void setChargeMethod(String chargeMethod) {
            this.chargeMethod = chargeMethod;
        }

        public void setCanRengou(boolean canRengou) {
            this.canRengou = canRengou;
        }

        public void setCanShengou(boolean canShengou) {
            this.canShengou = canShengou;
        }
        
        public String getFenhong() {
            return fenhong;
        }

        public void setFenhong(String fenhong) {
            this.fenhong = fenhong;
        }

        // 数值可能为整数或小数，均无法解析时返回 -999
        private double getValue(JSONArray info ,int position){
        	double ret = -999;
        	try {
        		// An int value such as 100 becomes 100.0, and a Double such as 0.5 falls to the
        		// second cast. A string like "100" fails both casts and leaves -999.
        		ret = (Integer)info.get(position);
        	} catch (Exception e) {
        		try {
        			ret= (Double) info.get(position);
                } catch (Exception ignored) {
                }
			}
        	
        	return ret;
        }
        @Override
        public boolean equals(Object o) {
            if (o instanceof FundInfo) {
                return getCode().equals(((FundInfo) o).getCode());
            }
            else {
                return false;
            }
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getPinyin() {
            return pinyin;
        }

        public String getCompany() {
            return company;
        }

        public String getCompanyCode() {
            return companyCode;
        }

        public String getFundType() {
            return fundType;
        }

        public String getRiskLevel() {
            return riskLevel;
        }

        public String getRisk() {
            return risk;
        }

        public String getChargeType() {
            return chargeType;
        }

        public String getChargeMethod() {
            return chargeMethod;
        }

        public boolean isCanRengou() {
            return canRengou;
        }

        public boolean isCanShengou() {
            return canShengou;
        }

        public double getMinRengou() {
            return minRengou;
        }

        public void setMinRengou(double minRengou) {
            this.minRengou = minRengou;
        }

        public double getMinShengou() {
            return minShengou;
        }

        public void setMinShengou(double minShengou) {
            this.minShengou = minShengou;
        }

        public double getMinShuhui() {
            return minShuhui;
        }

        public void setMinShuhui(double minShuhui) {
            this.minShuhui = minShuhui;
        }

        public double getMinChicang() {
            return minChicang;
        }

        public void setMinChicang(double minChicang) {
            this.minChicang = minChicang;
        }
        
        /**
         * True only for a fund type exactly equal to "QDII". setRadioButton and onFundSelected use
         * it to block HQB payment.
         */
        public boolean isQDII() {
            return fundType.equals("QDII");
        }
        @Override
        public String toString() {
            // Meant for logs, and it leaves out disableSgReason and fenhong.
            return "code = " + code + ", " +
                    "name = " + name + ", " +
                    "piyin = " + pinyin + ", " +
                    "company = " + company + ", " +
                    "companyCode = " + companyCode + ", " +
                    "fundType = " + fundType + ", " +
                    "riskCode = " + riskLevel + ", " +
                    "riskType = " + risk + ", " +
                    "chargeCode = " + chargeType + ", " +
                    "chargeMethod = " + chargeMethod + ", " +
                    "canRengou = " + canRengou + ", " +
                    "canShengou = " + canShengou + ", " +
                    "minRengou = " + minRengou + ", " +
                    "minShengou = " + minShengou + " ," +
                    "minShuhui = " + minShuhui + " ," +
                    "minChicang = " + minChicang;
        }

        @Override
        public int compareTo(Object another) {
            // Orders by code string. Passing anything other than a FundInfo throws
            // ClassCastException.
            return getCode().compareTo(((FundInfo) another).getCode());
        }

        public String getDisableSgReason() {
            return disableSgReason;
        }

        public void setDisableSgReason(String disableSgReason) {
            this.disableSgReason = disableSgReason;
        }
    }
    /**
     * Back first closes an open list and otherwise leaves through the GoBack stack. It returns
     * true in both cases, so the system does not also finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean tmp = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mListLayout.getVisibility() == View.VISIBLE) {
                    hideList();

                } else {
                    FundApp.GoBack.goBack(this);
                }

                break;

            default:
                tmp = super.onKeyDown(keyCode, event);
                break;
        }
        return tmp;
    };

    /**
     * Receives only touches that no child view consumed. While the list is open, a touch outside
     * the scroll view's bounds closes it, and every touch is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (mListLayout.getVisibility() == View.VISIBLE) {
            if (x < scrollViewPurchase.getLeft() || x > scrollViewPurchase.getRight()
                    || y < scrollViewPurchase.getTop() || y > scrollViewPurchase.getBottom()) {
                hideList();
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scrolling the open list hides the keyboard so more rows are visible.
        if (mListLayout.getVisibility() == View.VISIBLE) {
            hideInputMethod();
        }
    }

    /**
     * Pushes this class name under "back2" onto FundApp's GoBack stack. It is called before
     * launching other screens so they can return here.
     */
    @Override
    public void setGoBack() {
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }
    /**
     * Each row position maps through mFundDataList to an index in the captured fund list. getCount
     * reports 1 when nothing matches so that a single message row can show.
     */
    class FundListAdapter extends BaseAdapter {
        /**
         * Captured when the adapter is created. updateHandler builds a new adapter to pick up
         * later data.
         */
        private ArrayList<FundInfo> mFundList = FundList.getList();

        @Override
        public int getCount() {
            return (mFundDataList.size() == 0 ? 1 : mFundDataList.size());
        }

        @Override
        public Object getItem(int position) {
            // Refetches the list if the captured one was empty when the adapter was built.
            if (mFundList.size() == 0) {
                mFundList = FundList.getList();
            }
            return mFundList.get(mFundDataList.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_fund_purchase, null);
                holder = new ListHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ListHolder) convertView.getTag();
            }
            // Rows show three states: no fund data yet gives an updating message, no matches gives
            // a no-match message, and otherwise the name, code and type. Recycled rows carry the
            // previous row's visibility and gravity, so each branch sets them again.
            if(FundList.getList().size()==0){
            	holder.fundName.setVisibility(View.GONE);
            	holder.fundCode.setVisibility(View.GONE);
            	holder.fundType.setGravity(Gravity.CENTER_HORIZONTAL);
            	holder.fundType.setText("数据更新中，请稍候");
            }else{
            	FundInfo data = null;
            	if(mFundDataList.size() > 0){
            		data = (FundInfo) getItem(position);
            	}
            	if (mFundDataList.size() == 0) {
            		holder.fundName.setVisibility(View.GONE);
            		holder.fundCode.setVisibility(View.GONE);
            		holder.fundType.setGravity(Gravity.CENTER_HORIZONTAL);
            		holder.fundType.setText("没有对应的匹配结果");
                }else{
                	holder.fundName.setVisibility(View.VISIBLE);
                	holder.fundCode.setVisibility(View.VISIBLE);
                	holder.fundType.setGravity(Gravity.LEFT);
                	holder.fundName.setText(data.getName());
                	holder.fundCode.setText(data.getCode());
                	holder.fundType.setText(data.getFundType() + "                                                   ");
                }
            }

            return convertView;
        }

        /**
         * Caches the three row views so recycled rows skip findViewById.
         */
        class ListHolder {
            TextView fundName, fundCode, fundType;

            public ListHolder(View convertView) {
                this.fundName = (TextView) convertView.findViewById(R.id.textview_fundName);
                this.fundCode = (TextView) convertView.findViewById(R.id.textview_fundCode);
                this.fundType = (TextView) convertView.findViewById(R.id.textview_fundType);
            }
        }
    }

}
