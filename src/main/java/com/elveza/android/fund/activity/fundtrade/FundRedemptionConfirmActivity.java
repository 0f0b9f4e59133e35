/*
 * Shows a redemption preview built from the launching intent's extras, takes the trade password,
 * and submits the redemption. On confirm, the button is disabled and sendRequest posts MD5-signed
 * parameters tagged with message id 18899, then shows a blocking progress dialog. httpCompleted
 * and exception both dismiss that dialog through closeDialogHandler, which re-enables the button.
 * A successful 18899 reply forwards the returned fields to FundRedemptionAcceptActivity and pushes
 * this class onto the FundApp.GoBack stack. getIntentData must run before initView, because
 * initView reads the fields it fills.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.AssetsData;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.activity.fundtrade.util.RedemptionConfirmBean;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Formattion;
import com.elveza.android.fund.util.MD5;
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

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基金赎回预览
 */
public class FundRedemptionConfirmActivity extends HttpListenerActivity implements GoBackable {

    /**
     * View references, bound once in initView.
     */
    private TextView txtFundName;
    private TextView txtChargeType;
    private TextView txtBankCard;
    private TextView txtRedempShare;
    private TextView txtUpperMoney;
    private TextView txtMethod;
    private EditText edtPwd;
    private Button btnConfirm;

    /**
     * Copied from the launching intent in getIntentData; each is null when its extra is absent.
     */
    private AssetsData mAssetsData;
    private String chargeType;
    private String bankName;
    private String redempShare;
    private String upperShare;
    private String method;
    private GTitleBar mTitleBar;
    /**
     * Compared with "card" in initView and with "cash" in getIntentData and sendRequest, so it
     * must be non-null.
     */
    private String payType;
    private String hqbChargeCode;  //活期宝转入基金代码
    /**
     * Progress dialog state, created in showDialog and read by closeDialogHandler.
     */
    AlertDialog.Builder builder;
    AlertDialog dialog;
    private TextView saleWhereTxt;
    private ImageView bankIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_redemption_confirm);
        // Runs before initView so the fields read there are already filled.
        getIntentData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckCurrentTask.onResume(this);
    }

    @Override
    protected void initView() {
        initTitleBar();
        txtFundName = (TextView) findViewById(R.id.txt_fund_name);
        txtChargeType = (TextView) findViewById(R.id.txt_charge_type);
        txtBankCard = (TextView) findViewById(R.id.txt_bank_card);
        txtRedempShare = (TextView) findViewById(R.id.txt_redemp_share);
        txtUpperMoney = (TextView) findViewById(R.id.txt_upper_money);
        txtMethod = (TextView) findViewById(R.id.txt_method);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(clickListener);
        // Each label is set only when its value was supplied, so a missing extra leaves the
        // layout's own text.
        if ( mAssetsData != null)
            txtFundName.setText(mAssetsData.getFundName());
        if (chargeType != null)
            txtChargeType.setText(chargeType);
        if (bankName != null)
            txtBankCard.setText(bankName);
        if (redempShare != null)
            txtRedempShare.setText(Formattion.FormatDecData(redempShare, 2) + "份");
        if (upperShare != null)
            txtUpperMoney.setText(upperShare);
        if (method != null)
            txtMethod.setText(method.equals("1") ? "连续赎回" : "取消赎回");

        bankIcon = (ImageView)findViewById(R.id.bank_icon);
        saleWhereTxt = (TextView)findViewById(R.id.txt_sale_go);
        // 详情显示用到的支付方式，判断是活期宝还是卡方式
        if ( payType.equals("card") ) {
            // With bank name "X" and card number "123", the destination line reads "X|123".
            saleWhereTxt.setText(bankName + "|" + mAssetsData.getBankCardNo());
            bankIcon.setBackgroundResource(BankList.getBankLogoiconID(mAssetsData.getBankCode()));
        } else {
            saleWhereTxt.setText("活期宝(关联账户:" + bankName + "|" + mAssetsData.getBankCardNo() + ")");
        }
    }

    /**
     * Builds the cash-bag destination text with a placeholder first character, then covers that
     * one character with the cash-bag icon.
     */
    private SpannableString hqbAlertHint() {
        SpannableString msp = new SpannableString("图活期宝(关联账户:" + bankName + "|" + mAssetsData.getBankCardNo() + ")");
        ImageSpan span = new ImageSpan(this, R.drawable.huoqibao_icon);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range outside the image
        // span.
        msp.setSpan(span,0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       return msp;
    }

    private void initTitleBar() {
        mTitleBar = (GTitleBar) findViewById(R.id.title_fund);
        TitleFactory.setTitlebar(this, mTitleBar, 10, "预览确认");
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mAssetsData = (AssetsData) intent.getSerializableExtra("assetsData");
            chargeType = intent.getStringExtra("chargeType");
            bankName = intent.getStringExtra("bankName");
            redempShare = intent.getStringExtra("redempShare");
            upperShare = intent.getStringExtra("upperShare");
            method = intent.getStringExtra("method");
            payType = intent.getStringExtra("paytype");
            // The cash-bag fund code is read only for "cash" payments, so hqbChargeCode stays null
            // for other types.
            if (payType.equals("cash")) {
                hqbChargeCode = intent.getStringExtra("RechargeCashBagFund");
            }
        }
    }

    @Override
    protected void setIntentData() {

    }

    /**
     * An empty password only shows a prompt. Otherwise the button is disabled before sending, so
     * repeated taps cannot submit twice; closeDialogHandler enables it again.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_confirm) {
                if (edtPwd.getText().toString().equals("")) {
                    Toaster.showDialog(FundRedemptionConfirmActivity.this, "请输入交易密码");
                } else {
                    btnConfirm.setEnabled(false);
                    sendRequest();
                }
            }
        }
    };

    /**
     * Collects the user credentials, time and redemption fields, derives two MD5 signatures, and
     * posts them with the plain fields. redempShare is sent unformatted, unlike the displayed
     * value.
     */
    private void sendRequest() {
        String ID = FundApp.mUser.getID();
        String key = FundApp.mUser.getKey();
        String uid = FundApp.mUser.getUID();
        String time = TimeManager.getTimeForFund();
        String shareid = mAssetsData.getShareID();
        String famount = redempShare;
        String pwd = edtPwd.getText().toString();
        // With key "k", time "t" and uid "u", the digested string is "k|t|u".
        String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
        // The password is digested first, and that digest becomes the last segment of the string
        // digested again.
        String p2 = MD5.toMD5(uid + "|" + shareid + "|" + famount + "|" + payType + "|" + method + "|" +  MD5.toMD5(pwd));

        SpecialRequest req = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_BI_URL,null)) ;
        // A zero retry count is requested, so the request layer is not asked to resend the
        // redemption.
        req.setRetryTimes(0);
        req.setTimeout(50000L);
        // Hashtable.put throws NullPointerException on a null value, so every value added below
        // must be non-null.
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("bi", "shnew");
        params.put("p0", ID);
        params.put("p1", p1);
        params.put("p2", p2);

        params.put("paytype", payType);
        if (payType.equals("cash")) {
            //基金代码
            params.put("rechargeCashBagFundCode", hqbChargeCode);
        }

        params.put("uid", uid);
        params.put("vol", famount);
        params.put("shareid", shareid);
        params.put("redemptionflag", method);
        params.put("password", MD5.toMD5(pwd));
        req.postParams = PostPamams.getParams(params);
        // httpCompleted uses this id to pick the branch that handles the reply.
        req.msg_id = 18899;
        sendRequest(req);
        // The blocking dialog opens after the request is handed off; the response or exception
        // path closes it.
        showDialog();
    }

    /**
     * Receives the RedemptionConfirmBean built in httpCompleted's 18890 branch and only logs it.
     */
    private Handler perviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RedemptionConfirmBean perviewBean = (RedemptionConfirmBean) msg.obj;
            Log.d("perviewHandler>>>>>>>", perviewBean.toString());
        }
    };

    /**
     * Shows the failure text from the 18989 branch in a non-cancelable alert with a single close
     * button. Any exception while building or showing it is caught and printed.
     */
    private final Handler perViewFailedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strinfo = (String) msg.obj;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(FundRedemptionConfirmActivity.this);
                builder.setMessage(strinfo).setCancelable(false)
                        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // Dismissal happens before the null and type checks, so the dialog closes and the button
        // returns even for an unusable response.
        dismissDialog();
        closeProgress();
        
        if (resp == null || !(resp instanceof SpecialResponse)) return;
        SpecialResponse response = (SpecialResponse) resp;
        Logger.d("response = " + response.content);
        switch (response.msg_id) {
            case 18890:
                JSONObject objConfirm = new JSONObject(response.content);
                RedemptionConfirmBean redemptionConfirmBean = new RedemptionConfirmBean(objConfirm);
                Message msg = new Message();
                msg.obj = redemptionConfirmBean;
                perviewHandler.sendMessage(msg);
                break;
            case 18989:
                Log.d(">>>>>>.预览请求数据>>>>>>>>>>>>>>>>", response.content);
                JSONObject obj = new JSONObject(response.content);
                // When CheckTimeOver.check returns true, nothing further is done with this
                // response.
                if (CheckTimeOver.check(this, obj)) {
                    break;
                }
                if (obj.getBoolean("succeed")) {
                    // On success the result object is only fetched; a missing key would throw
                    // JSONException out of httpCompleted.
                    obj.getJSONObject("result");

                }
                else{
                    Message mess = new Message();
                    mess.obj = obj.getString("desc");
                    perViewFailedHandler.sendMessage(mess);
                }
                break;

            case 18899:
                JSONObject jsonObject = new JSONObject(response.content);
                if (CheckTimeOver.check(this, jsonObject)) {
                    break;
                }
                // Each getString throws JSONException when its key is missing. Because
                // httpCompleted declares throws Exception, such a failure leaves the method before
                // the next screen starts.
                if (jsonObject.getBoolean("succeed")) {
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    String predInfo = jsonResult.getString("PredInfo");
                    String exceptConfirmTime = jsonResult.getString("ExceptConfirmTime");
                    String fundName = jsonResult.getString("FundName");
                    String applyAmount = jsonResult.getString("ApplyAmount");
                    String applyUpperAmount = jsonResult.getString("ApplyUpperAmount");
                    String applyTime = jsonResult.getString("ApplyTime");
                    String applyWorkDay = jsonResult.getString("ApplyWorkDay");
                    String RedeemForRecharge = jsonResult.getString("RedeemForRecharge");
                    String ApplyWorkDay2 = jsonResult.getString("ApplyWorkDay2");
                    Intent intent = new Intent(this, FundRedemptionAcceptActivity.class);
                    intent.putExtra("PredInfo", predInfo);
                    intent.putExtra("exceptConfirmTime", exceptConfirmTime);
                    intent.putExtra("fundName", fundName);
                    intent.putExtra("applyAmount", applyAmount);
                    intent.putExtra("ApplyUpperAmount", applyUpperAmount);
                    intent.putExtra("applyTime", applyTime);
                    intent.putExtra("applyWorkDay", applyWorkDay);
                    intent.putExtra("RedeemForRecharge", RedeemForRecharge);
                    intent.putExtra("ApplyWorkDay2", ApplyWorkDay2);
                    // upperShare comes from this screen's own intent, not from the response.
                    intent.putExtra("upperShare", upperShare);
                    startActivity(intent);
                    // Called after startActivity, so the pushed entry names this screen as the way
                    // back.
                    setGoBack();
                } else {
                    // For the specific "赎回失败" description, the detailed ErrorMessage inside result
                    // is shown; any other description is shown as is.
                    if (jsonObject.getString("desc").equals("赎回失败")) {
                        Toaster.showDialog(this, jsonObject.getJSONObject("result").getString("ErrorMessage"));
                    } else
                        Toaster.showDialog(this, jsonObject.getString("desc"));
                }
                break;
        }
    }

    /**
     * Reads each field and discards the value; a missing key is caught and its stack trace
     * printed.
     */
    private void getComfirmGoto(JSONObject jsonObject) {
        try {
            jsonObject.getString("PredInfo");
            jsonObject.getString("PredInfo");
            jsonObject.getString("FundName");
            jsonObject.getString("ApplyAmount");
            jsonObject.getString("ApplyUpperAmount");
            jsonObject.getString("ApplyTime");
            jsonObject.getString("ApplyWorkDay");
            jsonObject.getString("RedeemForRecharge");
            jsonObject.getString("ApplyWorkDay2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to FundApp.GoBack.goBack and consumed by returning true; other
        // keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FundApp.GoBack.goBack(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setGoBack() {
        // Records the fully qualified name of this class under "back2" and pushes it onto
        // FundApp.GoBack.
        Bundle b = new Bundle();
        b.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(b);
    }

    @Override
    public void exception(Exception e, HttpHandler handler) {

        // As in httpCompleted, the dialog is closed and the button restored before any message is
        // shown.
        dismissDialog();
        closeProgress();
        // A null exception message shows nothing. A message starting with "timeout" selects the
        // timeout text; any other message gets the generic connection-failure text.
        if (e.getMessage() != null) {
            String message = "网络连接失败，请重试。";
            if (e.getMessage().startsWith("timeout")) {
                message = "网络连接超时，请重试。";
            }
            Toaster.showDialog(this, message);
        }
    }

    /**
     * Created on the activity's thread, so dismissal and re-enabling run there. The button is
     * re-enabled only when a dialog was ever created.
     */
    private Handler closeDialogHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (dialog != null) {
                dialog.dismiss();
                btnConfirm.setEnabled(true);
            }
        }
    };

    /**
     * Inflates R.layout.dialog into a non-cancelable dialog, so a touch outside cannot close it
     * while the request is pending.
     */
    private void showDialog() {
        // 设置提示框
        builder = new AlertDialog.Builder(this);
        builder.setView(View.inflate(this, R.layout.dialog, null));
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        // 屏蔽返回键，防止提交中关闭提示框
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key events whose code equals ii are consumed; all others return false and pass
                // on.
                int ii = 4;
                if (keyCode == ii)
                    return true;
                else
                    return false;
            }
        });
    }

    /**
     * Posts to closeDialogHandler instead of dismissing directly, so it works from any caller
     * thread.
     */
    private void dismissDialog() {
        closeDialogHandler.sendEmptyMessage(0);
    }
}
