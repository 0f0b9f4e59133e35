/*
 * Collects a purchase amount and a funding bank card for a fixed-term fund deposit, then hands
 * them to a preview screen. On create it reads the fund, payment type and amount limits from the
 * launching intent, or from preferences saved in onStop, and requests the next work day and, where
 * needed, the bank list; both replies come back through httpCompleted and are routed by message
 * id. Banks are shown as RadioItem rows in one layout with the first row checked, and mBankList is
 * kept in the same order as those rows. The amount text watcher normalizes each edit and reverts
 * it when it exceeds the selected card's balance or 9999999.99, and the next button checks card,
 * amount and branch info before opening the preview or branch-entry screen.
 */
package com.elveza.android.fund.activity.fixed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.BankCardValidateActivity;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.fundtrade.FixedFundChooseData;
import com.elveza.android.fund.network.utils.UrlParser;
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

public class FixedPayActivity extends HttpListenerActivity implements TextWatcher, View.OnClickListener, GoBackable {
    /**
     * Used as a DecimalFormat pattern, not as plain text: the single quotes make the color a
     * literal that loses its quotes, and #0.00 is the number, so 100 becomes the prefix, 100.00,
     * then the closing tag and unit.
     */
    private final String MIN_TIP = "购买金额不能低于<font color='#dc0000'>#0.00</font>元";
    /**
     * Also a DecimalFormat pattern; it has no grouping comma, so 9999999.99 prints as 9999999.99
     * between the surrounding text.
     */
    private final String MAX_TIP = "购买金额不能高于 #0.00 元";
    private final String NO_FEE_TEXT = "0.00元";

    private Button mButton_next;
    private TextView mTextView_chineseAmount;
    private EditText mEditText_purchaseAmount;
    /**
     * Copy of the amount text taken before each edit, written back when afterTextChanged or
     * checkAvaVol rejects the new value.
     */
    private String mInputBefore;

    private TextView mTextView_minValue;

    private LinearLayout mLayout_bankCard;
    /**
     * Bank of the checked row, captured on each tap of the next button and read later by the
     * branch dialog callback and onActivityResult.
     */
    private BankInfo mSelectedBank;

    private ProgressDialog mProgressDialog;

    private TextView mTextView_discount;
    private ArrayList<Fee> mFeeList = new ArrayList<Fee>();
    /**
     * Filled from the BANK_LIST extra or the bank reply; showBanks adds one row per entry in
     * order, so row index i maps to mBankList.get(i) in checkAvaVol.
     */
    private ArrayList<BankInfo> mBankList = new ArrayList<BankInfo>();
    private AlertDialog mDialog;

    private String mPayment;
    private TextView mTextView_payment;
    private ImageView mImageView_logo;
    private Fund mFund;

    private double mMinValue = 0;
    private double mMaxValue = 9999999.99;
    /**
     * onClick checks the upper bound against this constant rather than mMaxValue.
     */
    private final double mMaxDefault = 9999999.99;

    private FixedFundChooseData fixedFundChooseData;

    private TextView mTextView_navDate;
    private final String NAVDATE = "navdate";
    /**
     * True from sending the bank request until its reply is handled; while true, closeProgress
     * does nothing, so the nav-date reply cannot close the shared progress early.
     */
    private boolean bBankInfoRequesting = false;

    private String navDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_pay);

        getIntentData();
        sendGetNavDateRequest();
        initView();
        showBanks();
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFund = (Fund) intent.getSerializableExtra("fund");
            mPayment = intent.getStringExtra("PAYMENT");

            fixedFundChooseData = (FixedFundChooseData) getIntent().getSerializableExtra("FixedFundChooseData");

            // Card payment always fetches the card list from the server; other payment types use
            // the list passed in by the caller and send no bank request from this branch.
            if (mPayment.equals("bankcard")) {
                sendBankInfoRequest();
            } else {
                Serializable s = intent.getSerializableExtra("BANK_LIST");
                if (s != null) {
                    mBankList = (ArrayList<BankInfo>) s;
                }
            }
        } else {
            // Rebuilds fund and payment from the values onStop stored, then fetches the bank list,
            // since no list was passed in.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String name = sp.getString("FP_FUND_NAME", "");
            String code = sp.getString("FP_FUND_CODE", "");
            mFund = new Fund(name, code);
            mPayment = sp.getString("PAYMENT", "");

            sendBankInfoRequest();
        }
    }

    /**
     * The reply carries msg_id 15001, which httpCompleted routes to parseNavDate; p1 is the MD5 of
     * user key, fund time and uid joined by bars, p2 the MD5 of the uid.
     */
    private void sendGetNavDateRequest() {
        String uid = FundApp.mUser.getUID();
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        request.msg_id = 15001;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "nextworkday");
        params.put("p0", FundApp.mUser.getID());
        params.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|" + TimeManager.getTimeForFund() + "|"
                + uid));
        params.put("p2", MD5.toMD5(uid));
        params.put("uid", uid);
        request.postParams = PostPamams.getParams(params);
        sendRequest(request);
    }

    @Override
    protected void onStop() {
        // Saves fund name, code and payment so that the no-intent branch of getIntentData can
        // rebuild them.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = sp.edit();
        e.putString("FP_FUND_NAME", mFund.getmFundName());
        e.putString("FP_FUND_CODE", mFund.getmFundCode());
        e.putString("PAYMENT", mPayment);
        e.commit();
        super.onStop();
    }

    @Override
    protected void setIntentData() {
    }

    @Override
    protected void initView() {
        mTextView_payment = (TextView) findViewById(R.id.textview_payment);
        mImageView_logo = (ImageView) findViewById(R.id.imageview_logo);
        mTextView_chineseAmount = (TextView) findViewById(R.id.textview_chineseAmount);
        mTextView_navDate = (TextView) findViewById(R.id.textview_navdate);
        mTextView_minValue = (TextView) findViewById(R.id.textView_minValue);
        mEditText_purchaseAmount = (EditText) findViewById(R.id.edittext_purchaseAmount);
        mLayout_bankCard = (LinearLayout) findViewById(R.id.linearlayout_radiobutton);
        mTextView_discount = (TextView) findViewById(R.id.textview_discount);
        mButton_next = (Button) findViewById(R.id.button_next);
        mButton_next.setOnClickListener(this);
        TextView hint = (TextView) findViewById(R.id.textview_hint);
        // The hint text is shown only for non-card payment.
        hint.setVisibility(mPayment.equals("bankcard") ? View.GONE : View.VISIBLE);
        hint.setText(getIntent().getStringExtra("hint"));

        final GTitleBar titlebar = (GTitleBar) (findViewById(R.id.titlebar));
        TitleFactory.setTitlebar(this, titlebar, 10, "存款");

        mEditText_purchaseAmount.addTextChangedListener(this);

        // Only "bankcard" and "800" change the label; for card payment the logo is hidden, for
        // "800" it shows the balance-account icon.
        if (mPayment.equals("bankcard")) {
            mTextView_payment.setText("银行卡支付:");
            mImageView_logo.setVisibility(View.GONE);
        } else if (mPayment.equals("800")) {
            mTextView_payment.setText("活期宝支付:");
            mImageView_logo.setImageResource(R.drawable.huoqibao_icon);
        }


        // Limits come from the FixedFundChooseData extra; the minimum is later enforced in
        // onClick.
        mMinValue = fixedFundChooseData.getDoubleMinSgInvested();
        mMaxValue = fixedFundChooseData.getDoubleMax();
        refreshMinAndMAXText(mMinValue, mMaxValue);
    }

    private void refreshMinAndMAXText(double minValue, double maxValue) {
        // Formats mMinValue with the MIN_TIP pattern and renders the result as HTML so the amount
        // appears in red.
        DecimalFormat df = new DecimalFormat(MIN_TIP);
        String minTip = df.format(mMinValue);
        mTextView_minValue.setText(Html.fromHtml(TextUtils.stringFilter(minTip)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckCurrentTask.onResume(this);
    }

    private void sendBankInfoRequest() {
        String uid = FundApp.mUser.getUID();
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        request.msg_id = 10009;
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Card payment asks for banks with open times; other payments ask for banks tied to the
        // balance account.
        params.put("type", mPayment.equals("bankcard") ? "banksWithOpenTime" : "bankswithhqb");
        params.put("p0", FundApp.mUser.getID());
        params.put("p1", MD5.toMD5(FundApp.mUser.getKey() + "|" + TimeManager.getTimeForFund() + "|"
                + uid));
        params.put("p2", MD5.toMD5(uid));
        params.put("uid", uid);
        request.postParams = PostPamams.getParams(params);

        // Set before showing the dialog so that any closeProgress call from the nav-date reply in
        // the meantime is ignored.
        bBankInfoRequesting = true;
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("银行卡获取中...");
        }
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
        // Sent once the dialog is up, so that the reply's dismiss finds it.
        addRequest(request);
    }

    @Override
    public void httpCompleted(ResponseInterface response) throws Exception {
        // Dispatch by msg_id: 10009 is the bank list from sendBankInfoRequest, 15001 the next work
        // day from sendGetNavDateRequest; other ids are ignored.
        if (response instanceof SpecialResponse) {
            SpecialResponse res = (SpecialResponse) response;
            switch (res.msg_id) {
                case 10009:
                    onGetBankResponse(res);
                    break;
                case 15001:
                    // Has no effect while the bank request is still pending, because of the
                    // closeProgress override.
                    closeProgress();
                    parseNavDate(res.content);
                    break;
            }
        }
    }

    private void parseNavDate(String content) throws Exception {
        JSONObject json = new JSONObject(content);
        // When CheckTimeOver.check returns true, the dialog is closed and nothing is parsed;
        // otherwise only a "succeed" string equal to "true" updates the date.
        if (CheckTimeOver.check(FixedPayActivity.this, json))
            closeProgressDialog();
        else {
            if (json.getString("succeed").equals("true")) {
                JSONObject result = json.getJSONObject("result");
                navDate = result.getString("nextWorkDay");
                // The text view update is posted to the UI thread; a nextWorkDay value D is shown
                // as "D 20:00后".
                runOnUiThread(new Runnable() {
                    public void run() {
                        mTextView_navDate.setText(navDate + " 20:00后");
                    }
                });
            }
        }
    }

    // While the bank list is still loading, the progress stays open
    @Override
    public boolean closeProgress() {
        return bBankInfoRequesting ? false : super.closeProgress();
    }

    private void onGetBankResponse(SpecialResponse response) throws Exception {
        // Cleared first so the closeProgress at the end can run even when the reply reports a
        // failure.
        bBankInfoRequesting = false;
        JSONObject json = new JSONObject(response.content);
        Logger.d(response.content);
        if (!CheckTimeOver.check(FixedPayActivity.this, json)) {
            // JSONObject.getBoolean accepts both a boolean and the strings "true"/"false", unlike
            // the string comparison in parseNavDate.
            if (json.getBoolean("succeed")) {
                // Clearing before the refill keeps a repeated reply from adding duplicate rows.
                mBankList.clear();
                JSONArray datas = json.getJSONArray("banks");
                for (int i = 0; i < datas.length(); i++) {
                    BankInfo info = new BankInfo(datas.getJSONObject(i));
                    Logger.d(info.toString());
                    mBankList.add(info);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBanks();
                    }
                });
            } else
                Toaster.showDialog(this, json.getString("desc"));
            // Dismisses this activity's own bank dialog, then closeProgress closes the base class
            // progress now that the flag is false.
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            closeProgress();
        }

    }

    private void showBanks() {
        // Rows are rebuilt from scratch each time; with an empty list no row exists, nothing is
        // checked, and onClick reports that no card is selected unless one was captured on an
        // earlier tap.
        mLayout_bankCard.removeAllViews();
        for (BankInfo info : mBankList) {
            // The third argument is true only for payment "800".
            RadioItem item = new RadioItem(this, info, mPayment.equals("800"));
            mLayout_bankCard.addView(item);
        }
        View firstView = mLayout_bankCard.getChildAt(0);
        if (firstView != null && firstView instanceof RadioItem) {
            RadioItem view = (RadioItem) firstView;
            view.setChecked(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to FundApp.GoBack; every other key goes to the default
        // handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                FundApp.GoBack.goBack(this);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        RadioItem.destroyAll();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Snapshot taken before the edit lands, so a rejected edit can be put back exactly.
        mInputBefore = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Normalizes leading zeros, a missing zero and the decimal places in this order; edits
        // made to the Editable here notify this watcher again.
        Formattion.deleteStartZero(s);
        Formattion.addZero(s);
        Formattion.get2Digitals(s);
        // When checkAvaVol has already reverted the text, the rest is skipped, including the
        // Chinese amount update.
        if (!checkAvaVol(s)) {
            if (s.length() > 0) {
                try {
                    double mVol = Double.parseDouble(s.toString());
                    // For example 10000000 exceeds 9999999.99, so a notice is shown and the
                    // previous text is restored.
                    if (mVol > 9999999.99) {
                        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("输入金额不能大于9999999.99")
                                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        dialog.show();
                        String tmp = mInputBefore;
                        s.clear();
                        s.append(tmp);
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Spells out the current amount in Chinese with the yuan unit.
            mTextView_chineseAmount.setText(NumberToChinese.convert(s.toString(), "元"));
        }
    }

    // Rejects an amount above the available balance of the selected card and restores the previous input
    private boolean checkAvaVol(Editable s) {
        try {
            // Any exception, such as empty text, an empty bank list or a balance that is not a
            // number, makes the method return false and the edit is accepted.
            double mVol = Double.parseDouble(mEditText_purchaseAmount.getText().toString());
            int index = 0;
            for (int i = 0; i < mLayout_bankCard.getChildCount(); i++) {
                View view = mLayout_bankCard.getChildAt(i);
                if (view != null && view instanceof RadioItem) {
                    RadioItem item = (RadioItem) view;
                    if (item.isChecked()) {
                        // Index of the first checked row; it stays 0 when no row is checked, so
                        // the first bank's balance is used.
                        index = i;
                        break;
                    }
                }
            }

            BankInfo bankInfo = mBankList.get(index);
            // For example, with an available balance of "500", entering 600 shows the notice,
            // restores the previous text and returns true.
            if (mVol > Double.parseDouble(bankInfo.getBankAvaVol())) {
                AlertDialog dialog =
                        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("不得高于所选活期宝关联银行卡的可用余额")
                                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                dialog.show();
                String tmp = mInputBefore;
                s.clear();
                s.append(tmp);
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
                // Takes the bank of the first checked row; if none is checked, mSelectedBank keeps
                // the value from an earlier tap.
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

                if (mSelectedBank == null) {
                    Toaster.showDialog(this, "请选择银行卡");
                    return;
                }
                if (mEditText_purchaseAmount.length() == 0) {
                    Toaster.showDialog(this, "请输入买入金额");
                    return;
                }
                // For example, with a minimum of 100, an amount of 50 is rejected here.
                if (Double.parseDouble(mEditText_purchaseAmount.getText().toString()) < mMinValue) {
                    Toaster.showDialog(this, "买入金额必须大于最低额");
                    return;
                }

                if (Double.parseDouble(mEditText_purchaseAmount.getText().toString()) > mMaxDefault) {
                    DecimalFormat df = new DecimalFormat(MAX_TIP);
                    String maxTip = df.format(mMaxDefault);
                    Toaster.showDialog(this, maxTip);
                    return;
                }

                // Any value other than the string "false" counts as having branch info and opens
                // the preview with the fund, account, amount, Chinese text, bank and payment.
                if (!mSelectedBank.getHasBranch().equals("false")) {
                    Intent intent = new Intent(this, FixedFundPurchasePreviewActivity.class);
                    intent.putExtra("fund", mFund);
                    intent.putExtra("CODE", mFund.getmFundCode());
                    intent.putExtra("ACCOUNT", mSelectedBank.getAccountNo());
                    intent.putExtra("AMOUNT", Double.parseDouble(mEditText_purchaseAmount.getText().toString()));
                    intent.putExtra("CHINESE", mTextView_chineseAmount.getText());
                    intent.putExtra("BANK", mSelectedBank.getText());
                    intent.putExtra("BANK_CODE", mSelectedBank.getBankCode());
                    intent.putExtra("PAYMENT", mPayment);
                    startActivity(intent);
                    // Pushed after starting the preview so that going back from there can return
                    // to this screen.
                    setGoBack();
                } else {
                    // The dialog is built once and reused. Its callback uses the bank that is
                    // selected when the button is tapped.
                    if (mDialog == null) {
                        mDialog =
                                new AlertDialog.Builder(this)
                                        .setTitle("温馨提示")
                                        .setMessage("您选择的银行卡尚未填写开户支行，填写支行信息后方可进行交易。")
                                        .setPositiveButton("填写支行",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Request code 11; the result is handled in
                                                        // onActivityResult.
                                                        setGoBack();
                                                        startActivityForResult(new Intent(FixedPayActivity.this,
                                                                BankCardValidateActivity.class).putExtra(
                                                                BankInfo.CLASSNAME, mSelectedBank), 11);

                                                    }
                                                }).setNegativeButton("我知道了", null).create();
                    }
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 marks the selected bank as having a branch, so the next tap on the button
        // opens the preview; the request code is not checked.
        if (resultCode == 1 && mSelectedBank != null) {
            mSelectedBank.setHasBranch("true");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setGoBack() {
        // The entry names this class under "back2" on the FundApp.GoBack stack.
        Bundle bundle = new Bundle();
        bundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(bundle);
    }

    /**
     * One fee tier read from JSON: amount bounds, rate and discount.
     */
    class Fee {
        private double lowerLimit;
        private double upperLimit;
        private double rate;
        private double discount;

        public Fee(JSONObject fee) {
            // Fields are read in order; if one key is missing, that field and all later fields
            // stay 0 and the exception is only printed.
            try {
                lowerLimit = fee.getDouble("lowerLimit");
                upperLimit = fee.getDouble("upperLimit");
                rate = fee.getDouble("rate");
                discount = fee.getDouble("discount");
                Logger.d(toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            // Text used for the debug log in the constructor.
            return "lowerLimit = " + lowerLimit + ", upperLimit = " + upperLimit + ", rate = " + rate + ", discount = "
                    + discount;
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
    }
}
