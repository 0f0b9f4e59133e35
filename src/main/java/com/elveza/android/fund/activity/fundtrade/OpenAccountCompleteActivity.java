/*
 * Shows the last step of account opening, a success panel or a failure panel, chosen from Intent
 * extras. On the UnionPay path the returned XML is parsed into isSucceed and the tip texts. Then
 * two server calls run in a chain: 20017 reports the payment outcome and 20018 registers the user.
 * Each reply posts INIT_VIEW_VALUE to mHandler, and setViewValue then fills the panels. Network
 * exceptions post FAIL, which offers a retry dialog for a bounded number of attempts. The back
 * key, the title-bar left button and the success button lead to login when isSucceed is true, and
 * otherwise back to the bank-card page.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as both the HTTP listener and the handler target, so request replies and handler messages
 * meet in the shared fields below.
 */
public class OpenAccountCompleteActivity extends HttpListenerActivity implements View.OnClickListener, LeftButtonClickable, HandlerInterface {

    /**
     * Read from the "unionpay" extra. When true, the panels are filled only after a server reply,
     * not in initView.
     */
    private boolean   isUnionPay;

    private Button    btnTryAgain;

    private Button    home_call;

    private GTitleBar mTitleBar;

    /**
     * Looked up only on the failure path, when more than one pay channel exists.
     */
    private LinearLayout llTryAgain;
    private Button    btn_success;

    private TextView  tv_failed, tv_complete_hint, tvNetAddress, tv_change_channel;

    private RelativeLayout rlSuccess, rlFailed;

    private OpenAccountStepHint hint;

    private MyHandlerManager.MyHandler mHandler;

    /**
     * Decides which panel shows and where back navigation goes. Written by the extras, by parseXml
     * and by failed server replies.
     */
    private boolean            isSucceed;

    /**
     * The title becomes the success button's text. The message is HTML passed through
     * Html.fromHtml into the hint view.
     */
    private String             TipMessageTitle, TipMessage;

    private OpenAccountBankInfo openAccountBankInfo;

    private String             appSheetSerialNo;

    /**
     * Failure text shown in tv_failed. Server replies that carry no usable error fall back to
     * SDKFAILMESSAGE.
     */
    private String             desc;

    private String             contextID;

    private String             cerno, userName, mobile, cardno;

    /**
     * Message codes handled by obtainMsg. FAIL comes from exception, and INIT_VIEW_VALUE asks for
     * the panels to be redrawn.
     */
    private final static int   INIT_VIEW_VALUE = 6901, FAIL = 6900;

    private final static String NETADDRESS =  "<font color='#999999'>\u00a9 www.</font><font color='#444444'>fund-portal</font><font color='#999999'>.example</font>";

    private final static String HELPHINT      = "您也可以登录示例理财网www.fund-portal.example进行绑定，或拨打客服热线：<font color='0066cc'>400-555-0100</font>";

    /**
     * Counts the retries taken. When a failure arrives with this at 2 or more, retrying stops.
     * Trace: fail at 0, retry to 1; fail, retry to 2; a third failure shows the failure panel.
     * That makes three attempts in all.
     */
    private int repeatCount = 0;

    /**
     * Remembers which request was sent last, so a retry from the FAIL dialog resends that same
     * request.
     */
    private int requestMsgId;

    private TextView tvhelphint;

    /**
     * Fallback failure text used when the server gives no error text or retries run out.
     */
    private final static String SDKFAILMESSAGE = "系统繁忙，请稍后再试或联系客服进行人工协助开户。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openaccount_complete);
        // The handler is obtained before getIntentData, because the UnionPay path queues a request
        // whose reply posts to mHandler.
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
        getIntentData();
        // Runs after getIntentData, because it reads isUnionPay and the success and failure fields
        // that were just set.
        initView();

        // Sends message 6603 to the static handler of OpenAccountRelevanceBankCardActivity. That
        // handler must be non-null at this point or this call throws.
        OpenAccountRelevanceBankCardActivity.FUND_OPEN_ACOUNT_RELEVACE_BANK_CARD_HANDLER.sendEmptyMessage(6603);
    }

    @Override
    protected void getIntentData() {
        if (getIntent() != null) {
            openAccountBankInfo = (OpenAccountBankInfo) getIntent().getSerializableExtra("OpenAccountBankInfo");
            isUnionPay = getIntent().getBooleanExtra("unionpay", false);
            appSheetSerialNo = getIntent().getStringExtra("appSheetSerialNo");
            contextID = getIntent().getStringExtra("contextID");
            userName = getIntent().getStringExtra("real_name");
            mobile = getIntent().getStringExtra("mobile");
            cerno = getIntent().getStringExtra("cerno");
            cardno = getIntent().getStringExtra("cardno");
            // The UnionPay path sets isSucceed and the texts from the "result" XML. It then starts
            // a fresh retry count and reports the result to the server.
            if (isUnionPay) {
                parseXml(getIntent().getStringExtra("result"));
                repeatCount = 0;
                sendContractFundReusult();
            } else {
                isSucceed = getIntent().getBooleanExtra("succeed", false);
                if (isSucceed) {
                    TipMessageTitle = getIntent().getStringExtra("TipMessageTitle");
                    TipMessage = getIntent().getStringExtra("TipMessage");

                    // Adds a fixed prefix to the button title and wraps the tip in grey and dark
                    // font tags, so setViewValue renders it as HTML.
                    TipMessageTitle = "立即登录" + TipMessageTitle;
                    TipMessage = "<font color='#666666'>" + "友情提示：" + "</font>"
                            + "<font color='#333333'>" + TipMessage + "</font>"
                            + "<font color='#666666'>" + "。" + "</font>";
                } else {
                    desc = getIntent().getStringExtra("desc");
                    // A missing or empty desc is replaced by a fixed message that tells the user
                    // how to finish by login or by phone.
                    if(desc == null || desc.equals("")){
                        desc = "开户信息返回异常，请回首页使用身份证登录。如登录成功则开户完成，如登录不成功，请致电客服：400-555-0100人工协助完成开户。";
                    }
                }
            }
        }
    }

    @Override
    protected void setIntentData() {

    }

    @Override
    protected void initView() {
        mTitleBar = (GTitleBar) findViewById(R.id.titlebar_openaccount_complete);
        TitleFactory.setTitlebar(this, mTitleBar, 10, "开户");
        hint = (OpenAccountStepHint) findViewById(R.id.openaccount_stephint);
        hint.setCurrentStep(OpenAccountStepHint.Step.step3);

        rlSuccess = (RelativeLayout) findViewById(R.id.rlSuccess);
        rlFailed = (RelativeLayout) findViewById(R.id.rlFailed);

        tv_failed = (TextView) findViewById(R.id.tv_failed);
        btn_success = (Button) findViewById(R.id.btn_success);
        tv_complete_hint = (TextView) findViewById(R.id.tv_complete_hint);

        // Non-UnionPay data is complete now, so the panels are filled at once. On the UnionPay
        // path this waits for INIT_VIEW_VALUE.
        if (!isUnionPay) {
            setViewValue();
        }

        home_call = (Button) findViewById(R.id.home_call);
        home_call.setOnClickListener(this);

        tvNetAddress = (TextView) findViewById(R.id.tvNetAddress);
        tvNetAddress.setText(Html.fromHtml(NETADDRESS));

        btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(this);

        tvhelphint = (TextView)findViewById(R.id.tvhelphint);
        tvhelphint.setText(Html.fromHtml(HELPHINT));
        tvhelphint.setOnClickListener(this);
    }

    /**
     * Redraws from the shared fields and may run more than once on the UnionPay path, so it sets
     * the visibility of both panels each time.
     */
    private void setViewValue() {
        if (isSucceed) {
            rlSuccess.setVisibility(View.VISIBLE);
            rlFailed.setVisibility(View.GONE);
            // Placeholder texts stop a null from reaching setText and Html.fromHtml.
            if (TipMessageTitle == null) {
                TipMessageTitle = "successTipMessageTitle";
            }
            if (TipMessage == null) {
                TipMessage = "successTipMessage";
            }
            btn_success.setText(TipMessageTitle);
            tv_complete_hint.setText(Html.fromHtml(TipMessage));
            btn_success.setOnClickListener(this);

        } else {
            // openAccountBankInfo must be non-null on the failure path. The try-again row appears
            // only when more than one pay channel is available.
            if(openAccountBankInfo.hasMultiplePayChannels()){
                llTryAgain = (LinearLayout)findViewById(R.id.llTryAgain);
                llTryAgain.setVisibility(View.VISIBLE);
            }
            rlSuccess.setVisibility(View.GONE);
            rlFailed.setVisibility(View.VISIBLE);
            tv_failed.setText(desc);
        }
    }

    /**
     * Reports the payment outcome to the server as request 20017. The reply is handled in
     * httpCompleted, which then chains registration.
     */
    private void sendContractFundReusult() {

        showProgressDialog("数据处理中......");

        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_ContractFundResult, null));
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("AppSheetSerialNo", appSheetSerialNo);
        ht.put("ContextID", contextID);
        // The same context ID is sent under two keys, ContextID and Context.
        ht.put("Context", contextID);
        ht.put("NewOrAdd", "0");
        // Requires that openAccountBankInfo has a selected pay channel, or this line throws.
        ht.put("PayChannelNo", openAccountBankInfo.getSelectedPayChannel().getPayChannel());
        // State and NotifyMsg follow isSucceed as parseXml left it. NotifyMsg is percent-encoded
        // through urlEncode.
        if (isSucceed) {
            ht.put("State", "true");
            ht.put("NotifyMsg", urlEncode("成功"));
        } else {
            ht.put("State", "false");
            ht.put("NotifyMsg", urlEncode("失败"));
        }
        request.postParams = PostPamams.getParamsNew(this, ht);
        request.msg_id = 20017;
        requestMsgId = 20017;
        addRequest(request);
    }

    /**
     * Registers the user as request 20018, using certificate number, certificate type "0", mobile
     * and context ID. Like 20017, a retry can resend it.
     */
    private void sendRequestReg() {
        showProgressDialog("数据处理中...");
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.URL_CreateUserReg, null));
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("ContextID", contextID);
        ht.put("CertificateNo", cerno);
        ht.put("CertificateType", "0");
        ht.put("Mobile", mobile);
        request.postParams = PostPamams.getParamsNew(this, ht);
        request.msg_id = 20018;
        requestMsgId = 20018;
        addRequest(request);
    }

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // Closes both progress indicators and then dispatches on the msg_id stamped on the
        // request.
        if (resp != null) {
            closeProgress();
            if (resp instanceof SpecialResponse) {
                SpecialResponse response = (SpecialResponse) resp;
                switch (response.msg_id) {
                    case 20017: {
                        closeProgressDialog();
                        // getString throws if "Success" is absent. The exception leaves
                        // httpCompleted, because the method declares throws Exception.
                        JSONObject result = new JSONObject(response.content);
                        String success = result.getString("Success");
                        if (success.equals("true")) {
                            // A server success always chains registration, whatever isSucceed
                            // holds. The retry count is reset only when the payment itself
                            // succeeded.
                            if(isSucceed){
                                repeatCount = 0;
                            }
                            sendRequestReg();
                        } else {
                            isSucceed = false;
                            desc = result.optString("FirstError");
                            // optString gives "" for a missing key and "null" for a JSON null, so
                            // both become the fallback message, as does blank text.
                            if (desc == null || desc.equals("null") || desc.trim().equals("")) {
                                desc = SDKFAILMESSAGE;
                            }
                            mHandler.sendEmptyMessage(INIT_VIEW_VALUE);
                        }
                        break;
                    }
                    case 20018: {
                        closeProgressDialog();
                        JSONObject resultReg = new JSONObject(response.content);
                        String successReg = resultReg.getString("Success");
                        if (successReg.equals("true")) {
                            Log.v("AAA", "开户成功");
                        } else {
                            isSucceed = false;
                            desc = resultReg.optString("FirstError");
                            if (desc == null || desc.equals("null") || desc.trim().equals("")) {
                                desc = SDKFAILMESSAGE;
                            }
                        }
                        // Posted in both branches. On success isSucceed is unchanged, so the panel
                        // still shows the outcome parsed from the UnionPay XML.
                        mHandler.sendEmptyMessage(INIT_VIEW_VALUE);
                        break;
                    }

                }
            }
        }
    }

    /**
     * Walks every element. Only respCode and respDesc are read, and a later tag overwrites fields
     * set by an earlier one.
     */
    private void parseXml(String result) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null result or bad XML throws inside the try. The exception is printed and
            // swallowed, which leaves isSucceed and the texts as they were.
            InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {

                        String name = parser.getName();
                        if (name.toString().trim().equals("respCode")) {
                            String name0 = parser.nextText();
                            // Only "0000" counts as success, and it installs a fixed login tip in
                            // red. Any other code marks failure.
                            if (name0.equals("0000")) {
                                isSucceed = true;
                                TipMessageTitle = "交易登录(支持手机号和身份证)";
                                TipMessage = "如需使用示例账号登录请先在网页端交易系统的安全中心进行绑定即可";
                                TipMessage = "<font color='#666666'>" + "友情提示：" + "</font>"
                                        + "<font color='#dc0000'>" + TipMessage + "</font>"
                                        + "<font color='#666666'>" + "。" + "</font>";
                            } else {
                                isSucceed = false;
                            }
                        }
                        // respDesc overwrites the title, the tip and desc alike. Trace: respCode
                        // "0000" then respDesc "X" gives success, with button text and hint both
                        // "X".
                        if (name.toString().trim().equals("respDesc")) {
                            TipMessageTitle = parser.nextText();
                            TipMessage = TipMessageTitle;
                            desc = TipMessage;
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Percent-encodes as UTF-8 and uppercases the result, so the hex digits come out in capitals.
     * It returns "" if the charset is rejected.
     */
    public String urlEncode(String value) {
        String gbkString = "";
        try {
            gbkString = URLEncoder.encode(value, "UTF-8").toUpperCase();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return gbkString;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back on success trims the back stack to one entry and opens login. Otherwise it returns
        // to the bank-card step.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isSucceed) {
                    FundApp.GoBack.setBackStackSize(1);
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    FundApp.GoBack.goBack(this, OpenAccountRelevanceBankCardActivity.class);
                }
                break;
        }
        // The superclass handler still runs after the custom navigation above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_success) {
            FundApp.GoBack.setBackStackSize(1);
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        } else if (v.getId() == R.id.tv_change_channel) {
            FundApp.GoBack.goBack(this, OpenAccountSelectPayChannelActivity.class);
        } else if (v.getId() == R.id.home_call) {
            Functions.dialnumber(this, "400-555-0100");
        }else if (v.getId() == R.id.btnTryAgain) {
            // Sets result code 172 before going back, so the bank-card activity can tell that a
            // retry was asked for.
            setResult(172);
            FundApp.GoBack.goBack(this, OpenAccountRelevanceBankCardActivity.class);
        }else if(v.getId() == R.id.tvhelphint){
            Functions.dialnumber(this, "400-555-0100");
        }
    }

    @Override
    public void onLeftButtonClick() {
        if (isSucceed) {
            FundApp.GoBack.goBack(this, LoginActivity.class);
        } else {
            FundApp.GoBack.goBack(this, OpenAccountRelevanceBankCardActivity.class);
        }
    }

    @Override
    public void obtainMsg(Message msg) {
        switch (msg.what) {
            case INIT_VIEW_VALUE:{
                setViewValue();
                break;
            }
            case FAIL: {
                closeProgressDialog();
                // Once the retry limit is reached, the failure panel is shown with the generic
                // message instead of another dialog.
                if (repeatCount >= 2) {
                    isSucceed = false;
                    desc = SDKFAILMESSAGE;
                    mHandler.sendEmptyMessage(INIT_VIEW_VALUE);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("网络连接失败，请重试。")
                            .setTitle("温馨提示")
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Counts the retry before resending. requestMsgId picks which
                                    // of the two requests to send again.
                                    repeatCount++;
                                    if (requestMsgId == 20017) {
                                        sendContractFundReusult();
                                    } else if (requestMsgId == 20018) {
                                        sendRequestReg();
                                    }
                                }
                            });
                    alertDialog = builder.create();
                    // The dialog cannot be cancelled, so retry is the only way out of it.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
            }
        }

    }

    @Override
    public void exception(Exception e, HttpHandler handler) {
        // Every network exception is routed to FAIL through the handler and is not handled on the
        // calling thread.
        mHandler.sendEmptyMessage(FAIL);
    }

}
