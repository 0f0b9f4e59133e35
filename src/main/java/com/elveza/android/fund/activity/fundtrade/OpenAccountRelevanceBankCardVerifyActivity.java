/*
 * Runs the SMS-code step of opening a fund account or adding a bank card: the user enters a
 * six-digit code, which is posted with contextID, and the reply decides which request or screen
 * comes next. Each request carries a msg_id, and httpCompleted switches on that id when the reply
 * arrives. UI work such as tip dialogs and restarting the countdown is posted as Messages to
 * mHandler and handled in obtainMsg. The "from" extra selects the endpoints for resending the SMS,
 * verifying the code and fetching the result. A 180-second countdown keeps the resend link
 * disabled, and failCount limits NHZL retries before the completion screen opens.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.OpenAccountBankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.FundDialogUtil;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends HttpListenerActivity so replies reach httpCompleted, and implements HandlerInterface so
 * messages sent to mHandler come back to obtainMsg.
 */
public class OpenAccountRelevanceBankCardVerifyActivity extends HttpListenerActivity implements View.OnClickListener, HandlerInterface {

    /** 重试功能失败进行重试的次数 */
    private int failCount = 0;

    /** 提交失败弹出对话框 */
    private static final int OPEN_WRONG_DIALOG = 3748;
    /** 开启验证码倒计时 */
    private static final int START_COUNT_DOWN = 3747;

    /**
     * Resend link; it stays disabled while CountDownTask runs, and clicks are routed to onClick.
     */
    private TextView mTextView_remind;
    private TextView mTextView_content;
    /**
     * Code input; any text in it enables the submit button in the title bar, and the six-digit
     * check runs only when that button is clicked.
     */
    private EditText mEditText_number;

    /** 倒计时计数变量 */
    private int iRecLen;

    /** 失败时的返回码 */
    public static final int RESP_FAIL_NHZL_PFTL = 4026;

    /**
     * Keys every verify, resend and result request, and in the FUND_DO_URL requests it also goes
     * into the MD5 value sent as p2.
     */
    private String contextID;// 提交注册的时候获取到的
    private String accoutPhoneNum;// 接收验证码的手机号码
    /**
     * Compared with "open" at every step; where only an else branch follows, any value other than
     * "open" takes the add path.
     */
    private String from;// open或者add,表明是开户还是追加
    /**
     * Supplies bank code, bank name, selected pay channel and the NHZL and multi-channel flags,
     * and is passed on to OpenAccountCompleteActivity.
     */
    private OpenAccountBankInfo openAccountBankInfo;

    /**
     * Holds the dialog most recently shown, so each dialog's button listener can cancel it through
     * this field.
     */
    private Dialog mDialog;
    private FundDialogUtil fdu;// 模态对话框

    private OpenAccountStepHint openAccountStepHint;
    private GTitleBar mTitleBar;

    /** 弹出验证码无效的对话框 */
    private static final int OPEN_WRONG_REG_DIALOG = 3752;
    /** 失败后带结果返回 */
    private static final int BUSSINESS_FAIL = 3750;
    /** 追加失败 */
    private static final int ADD_BUSSINESS_FAIL = 3754;
    /** 开户失败，可重试 */
    private static final int TRY_AGAIN_BUSSINESS_FAIL = 3751;

    /**
     * Taken from MyHandlerManager with this activity as the HandlerInterface; every Message sent
     * to it is delivered to obtainMsg.
     */
    private MyHandlerManager.MyHandler mHandler;
    /**
     * userName is read only by the open-flow resend, and branchNo only by the add-flow resend.
     */
    private String userName;
    private String certificateNo;
    private String bankCardNo;
    private String branchNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account_relevance_bank_cardverify);
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);

        fdu = new FundDialogUtil(this);
        this.failCount = 0;
        getIntentData();
        initView();
        countDown();
    }

    @Override
    protected void getIntentData() {
        if (getIntent() != null) {
            contextID = getIntent().getStringExtra("contextID");
            accoutPhoneNum = getIntent().getStringExtra("phone_number");
            from = getIntent().getStringExtra("from");
            openAccountBankInfo = (OpenAccountBankInfo) getIntent().getSerializableExtra("OpenAccountBankInfo");
            userName = getIntent().getStringExtra("real_name");
            certificateNo = getIntent().getStringExtra("certNo");
            bankCardNo = getIntent().getStringExtra("bankCardNo");
            branchNo = getIntent().getStringExtra("branchNo");
        }
    }

    @Override
    protected void initView() {

        // mTitleBar must be assigned before initTitleBar runs; the submit button is shown but
        // disabled until the user types something.
        mTitleBar = (GTitleBar)findViewById(R.id.gt_title);
        initTitleBar();
        mTitleBar.setRightButtonVisibility(View.VISIBLE);
        mTitleBar.setRightButtonEnabled(false);

        openAccountStepHint = (OpenAccountStepHint)findViewById(R.id.openaccount);
        openAccountStepHint.setCurrentStep(OpenAccountStepHint.Step.step2);
        mTextView_content = (TextView)findViewById(R.id.tv_content);
        // The phone number is shown in black between two grey text fragments.
        mTextView_content.setText(Html.fromHtml("<font color='#666666'>验证码已发送至</font> <font color='#000000'>"
                + accoutPhoneNum + "</font><font color='#666666'>。</font>"));
        mEditText_number = (EditText)findViewById(R.id.et_num);
        mEditText_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's Go action clicks the submit button, so the same regex check and
                // request path run; returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    mTitleBar.getRightButton().performClick();
                }
                return false;
            }

        });
        mEditText_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                mTitleBar.setRightButtonEnabled(s.length() != 0);

            }
        });
        mTextView_remind = (TextView)findViewById(R.id.tv_remind);
        mTextView_remind.setOnClickListener(this);
    }

    /**
     * The submit button trims the input and validates it with RegVerifyCode; input that fails is
     * not sent, and a tip dialog is posted through OPEN_WRONG_REG_DIALOG instead.
     */
    private void initTitleBar() {

        TitleFactory.setTitlebar(this, mTitleBar, 10, "短信验证");
        mTitleBar.setCustomRightButton(0, "提交验证码", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 正则校验验证码
                if (RegVerifyCode(mEditText_number.getText().toString().trim())) {
                    // 提交注册验证码
                    commitVerify();

                } else {
                    Message m = new Message();
                    m.what = OPEN_WRONG_REG_DIALOG;
                    m.obj = "请正确填写验证码！";
                    mHandler.sendMessage(m);
                }
            }

        });

    }

    /**
     * 校验验证码是否为6位数字
     * 
     * @param code
     * @return
     */
    private boolean RegVerifyCode(String code) {

        // Matches exactly six digits: "012345" passes, while "12345", "1234567" and "12345a" fail.
        Pattern p = Pattern.compile("^\\d{6}$");

        Matcher m = p.matcher(code);
        return m.matches();
    }

    /**
     * Shows a toast and stops on empty input; otherwise sendVerifyRequest posts the code.
     */
    private void commitVerify() {

        String num = mEditText_number.getText().toString().trim(); // 验证码

        if ((num == null) || "".equals(num)) {
            Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        sendVerifyRequest();
    }

    /**
     * onPreExecute runs on the UI thread and loads iRecLen from getCountDownTime; doInBackground
     * counts it down once per second; onPostExecute clears bCounting and turns the link back into
     * an active resend link.
     */
    protected class CountDownTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            iRecLen = getCountDownTime();
            mTextView_remind.setEnabled(false);
            mTextView_remind.setTextColor(0xff666666);
            mTextView_remind.setText(Html.fromHtml("重发验证码（<font color='#DC0000'>"
                    + iRecLen + "</font>秒）"));
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Starting from 180, the loop publishes progress and sleeps 180 times, about three
            // minutes, before returning.
            while (iRecLen > 0) {
                publishProgress(iRecLen);
                iRecLen--;
                try {
                    Thread.sleep(1000);// 让当前运行的线程暂停1s并释放处理机的使用权
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Clearing the flag here is what lets the next countDown call start a new task.
            bCounting = false;
            mTextView_remind.setText(Html.fromHtml("<u>重发验证码</u"));
            mTextView_remind.setTextColor(0xff0066cc);
            mTextView_remind.setEnabled(true);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Once the counter reaches zero, the redraw is skipped and onPostExecute sets the
            // final text.
            if (iRecLen > 0) {
                mTextView_remind.setEnabled(false);
                mTextView_remind.setTextColor(0xff666666);
                mTextView_remind.setText(Html.fromHtml("重发验证码（<font color='#DC0000'>"
                        + iRecLen + "</font>秒）"));

            }
            super.onProgressUpdate(values);
        }

    }

    /**
     * Set by countDown and cleared by onPostExecute, so only one CountDownTask runs at a time.
     */
    protected boolean bCounting = false;// 是否正在倒计时
    private int seconds = 180;// 倒记时的总时间为180秒

    /**
     * A call made while a countdown is running does nothing; for example, a START_COUNT_DOWN
     * message during the countdown leaves the current timer as it is.
     */
    protected synchronized void countDown() {// 启动倒计时，正在计时时不重复启动
        if (!bCounting) {
            bCounting = true;
            new CountDownTask().execute(0);
        }
    }

    /**
     * Read by onPreExecute each time a countdown starts.
     */
    protected int getCountDownTime() {
        return seconds;
    }

    /**
     * 将值进行转码
     * 
     * @param value
     * @return
     */
    public String urlEncode(String value) {
        String s = "";
        try {
            s = URLEncoder.encode(value, "UTF-8");
            s = s.toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Resends the SMS for the open flow. p2 is the MD5 of the fields joined with "|" in a fixed
     * order, and the bank name and user name are hashed in the same encoded form in which they are
     * sent.
     */
    public void sendOpenRequest() {
        showProgressDialog("短信发送中", false);
        SpecialRequest request = new SpecialRequest(
                UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        Hashtable<String, String> params = new Hashtable<String, String>();

        String bankNameEncode = urlEncode(openAccountBankInfo.getBankName());
        String userNameEncode = urlEncode(userName);

        params.put("type", "regcheck");
        // p1 is sent empty.
        params.put("p1", "");
        params.put(
                "p2",
                MD5.toMD5(contextID + "|" + openAccountBankInfo.getBankCode()
                        + "|"
                        + openAccountBankInfo.getSelectedPayChannel().getPayChannel()
                        + "|" + bankNameEncode + "|"
                        + certificateNo + "|" + bankCardNo + "|"
                        + userNameEncode + "|" + accoutPhoneNum));
        params.put("ContextID", contextID);
        params.put("BankCode", openAccountBankInfo.getBankCode());
        params.put("PayChannelNo", openAccountBankInfo.getSelectedPayChannel()
                .getPayChannel());
        // 银行名称若有特殊字符，用URLEncoder转码
        params.put("BankName", bankNameEncode);

        params.put("CertificateNo", certificateNo);
        params.put("BankCardNo", bankCardNo);
        // 用户姓名若有特殊字符，用URLEncoder转码
        params.put("UserName", userNameEncode);
        params.put("MobilePhone", accoutPhoneNum);
        request.postParams = PostPamams.getParams(params);

        // Routes the reply to the 20000 case of httpCompleted, which reads "succeed" and "desc".
        request.msg_id = 20000;
        addRequest(request);
    }

    /**
     * Resends the SMS for the add flow, identifying the caller by device id, the tokens and UID of
     * FundApp.mUser; the reply is handled under msg_id 20098.
     */
    private void sendAddRequest() {
        showProgressDialog("短信发送中", false);
        SpecialRequest request = new SpecialRequest(
                UrlParser.URL_CertificateCardForMobileAdd);
        Hashtable<String, String> params = new Hashtable<String, String>();

        String bankNameEncode = urlEncode(openAccountBankInfo.getBankName());

        params.put("mobileKey", Functions.getDeviceId(this));
        params.put("cToken", FundApp.mUser.getcToken());
        params.put("uToken", FundApp.mUser.getuToken());
        params.put("BankCardNo", bankCardNo);
        params.put("BankCode", openAccountBankInfo.getBankCode());
        // 银行名称若有特殊字符，用URLEncoder转码
        params.put("BankName", bankNameEncode);
        params.put("BranchBankNo", branchNo);
        params.put("CustomerNo", FundApp.mUser.getUID());
        params.put("MobilePhone", accoutPhoneNum);
        params.put("PayChannelNo", openAccountBankInfo.getSelectedPayChannel()
                .getPayChannel());
        request.postParams = PostPamams.getParams(params);
        request.msg_id = 20098;
        sendRequest(request);
    }

    /**
     * Posts contextID and the code to the open or add verify endpoint chosen by "from"; the reply
     * is handled under msg_id 20037.
     */
    private void sendVerifyRequest() {
        showProgressDialog("授权中... ...");
        String url = "";

        if (from.equals("open")) {
            url = UrlParser.URL_VerifyBankSentCodeForOpenAccount;
        } else if (from.equals("add")) {
            url = UrlParser.URL_VerifyBankSentCodeForAdd;
        }

        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(url, null));
        request.msg_id = 20037;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("ContextID", contextID);
        // The field text is sent trimmed, matching the text that passed the regex check.
        params.put("Code", mEditText_number.getText().toString().trim());
        request.postParams = PostPamams.getParams(params);

        sendRequest(request);
    }

    /** 上送注册结果请求 */
    protected void sendRegResutlRequest() {
        SpecialRequest request = new SpecialRequest(
                UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        request.msg_id = 15010;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "regresult");
        params.put("p0", "");
        params.put("p1", "");
        params.put("p2", MD5.toMD5(contextID));
        params.put("ContextID", contextID);
        request.postParams = PostPamams.getParams(params);
        sendRequest(request);
    }

    /**
     * Sent after a successful add-flow verify to fetch the outcome; the reply is handled under
     * msg_id 20100.
     */
    protected void sendGetResultForMobileAddRequest() {
        SpecialRequest request = new SpecialRequest(
                UrlParser.URL_GetResultForMobileAdd);
        request.msg_id = 20100;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("mobileKey", Functions.getDeviceId(this));
        params.put("cToken", FundApp.mUser.getcToken());
        params.put("uToken", FundApp.mUser.getuToken());
        params.put("ContextID", contextID);
        request.postParams = PostPamams.getParams(params);
        sendRequest(request);
    }

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // 根据msg_id处理返回结果
        if (resp instanceof SpecialResponse) {
            SpecialResponse response = (SpecialResponse) resp;
            switch (response.msg_id) {
            case 20000:
                closeProgressDialog();
                JSONObject r = new JSONObject(response.content);
                // The open resend reply uses the keys "succeed" and "desc", while the add resend
                // reply uses "Success" and "FirstError".
                if (r.getBoolean("succeed")) {
                    // A successful resend resets the retry count and restarts the countdown
                    // through the handler.
                    failCount = 0;
                    mHandler.sendEmptyMessage(START_COUNT_DOWN);
                } else {
                    // 弹出提示框通知用户系统维护等问题
                    Message m = new Message();
                    m.what = OPEN_WRONG_DIALOG;
                    m.obj = r.getString("desc");
                    mHandler.sendMessage(m);
                }
                break;
            case 20098:
                closeProgressDialog();
                JSONObject r2 = new JSONObject(response.content);
                if (r2.getBoolean("Success")) {
                    failCount = 0;
                    mHandler.sendEmptyMessage(START_COUNT_DOWN);
                } else {
                    // 弹出提示框通知用户系统维护等问题
                    Message m = new Message();
                    m.what = OPEN_WRONG_DIALOG;
                    m.obj = r2.getString("FirstError");
                    mHandler.sendMessage(m);
                }
                break;
            case 20037:
                JSONObject obj = new JSONObject(response.content);
                // Success keeps the progress dialog open while the result request runs.
                if (obj.getBoolean("Success")) {
                    if (from.equals("open")) {
                        sendRegResutlRequest();
                    } else {
                        sendGetResultForMobileAddRequest();
                    }
                } else {
                    closeProgressDialog();
                    // For a bank with a single pay channel, the count is reset before the check,
                    // so every NHZL failure shows the retry dialog. With several channels the
                    // first two failures move failCount from 0 to 1 to 2 and show the dialog, and
                    // the third falls through to the final failure path.
                    if (!openAccountBankInfo.hasMultiplePayChannels()) {
                        failCount = 0;
                    }
                    // NHZL:农行直联，最多重试两次
                    if (openAccountBankInfo.isNHZL() && failCount < 2) {
                        failCount++;
                        Message m = new Message();
                        m.what = TRY_AGAIN_BUSSINESS_FAIL;
                        // A default message is used when "FirstError" is missing.
                        m.obj = obj.optString("FirstError", "数据格式错误,请重试");
                        mHandler.sendMessage(m);
                    } else {
                        if (from.equals("open")) {

                            // An open-flow failure opens the completion screen, which shows the
                            // failure JSON.
                            gotoOpenAccountCommplete(obj);
                        } else {
                            Message m = new Message();
                            m.what = ADD_BUSSINESS_FAIL;
                            // The raw reply is passed on, and BUSSINESS_FAIL later returns it to
                            // the caller as "result".
                            m.obj = response.content;
                            mHandler.sendMessage(m);
                        }
                    }

                }
                break;
            case 15010:
                closeProgressDialog();
                onGetResultResponse(response.content);
                // The response handlers start a new activity and finish when the outcome is final.
                break;
            case 20100:// 查询结果
                closeProgressDialog();
                onGetResultForMobileAddResponse(response.content);
                break;
            }
        }
    }

    /**
     * 处理开户查询提交结果
     * 
     * @param content
     * @throws Exception
     */
    private void onGetResultResponse(String content) throws Exception {

        // "succeed" is read as a string; a JSON boolean true also reads as "true".
        JSONObject obj = new JSONObject(content);
        // Nothing else is handled when CheckTimeOver reports a timeout, and the page is finished.
        if (!CheckTimeOver.check(this, obj)) {

            if (obj.getString("succeed").equals("true")) {
                Log.v("AAA", "又成功啦");
                closeProgressDialog();
                gotoOpenAccountCommplete(obj);


            } else {
                closeProgressDialog();

                // NHZL:农行直联，最多重试两次
                if (openAccountBankInfo.isNHZL() && failCount < 2) {
                    failCount++;
                    Message m = new Message();
                    m.what = TRY_AGAIN_BUSSINESS_FAIL;
                    m.obj = obj.optString("desc", "数据格式错误,请重试");
                    mHandler.sendMessage(m);
                } else {
                    // Non-NHZL failures, and NHZL failures once the retries are used up, go to the
                    // completion screen with the failure JSON.
                    gotoOpenAccountCommplete(obj);
                }
            }

        } else {
            finish();
        }

    }

    /**
     * 处理追加返回结果
     * 
     * @param content
     * @throws Exception
     */
    private void onGetResultForMobileAddResponse(String content)
            throws Exception {

        JSONObject obj = new JSONObject(content);
        // -1 is RESULT_OK; the whole reply goes back to the caller under "result".
        if (obj.getString("Success").equals("true")) {
            Bundle b = new Bundle();
            b.putString("result", content);
            setResult(-1, new Intent().putExtras(b));
            finish();
        } else {
            closeProgressDialog();
            // A failure shows the generic add-failure dialog, which then returns the reply to the
            // caller with code RESP_FAIL_NHZL_PFTL.
            Message m = new Message();
            m.what = ADD_BUSSINESS_FAIL;
            m.obj = content;
            mHandler.sendMessage(m);
        }
    }

    /**
     * A non-empty FirstError hands off to the string overload with that message. Otherwise it
     * copies desc, result.TipMessageTitle, result.TipMessage and succeed. If a key is missing, the
     * extras already added are kept and the screen still opens; for example, with no "result"
     * object only desc is passed.
     */
    private void gotoOpenAccountCommplete(JSONObject jsonObject) {
        Intent intent = new Intent(OpenAccountRelevanceBankCardVerifyActivity.this, OpenAccountCompleteActivity.class);
        intent.putExtra("OpenAccountBankInfo", openAccountBankInfo);
        try {
            if (!jsonObject.optString("FirstError").equals("")) {
                gotoOpenAccountCommplete(jsonObject.optString("FirstError"));
                return;
            }
            intent.putExtra("desc", jsonObject.getString("desc"));
            JSONObject innerJsonObject = jsonObject.getJSONObject("result");
            intent.putExtra("TipMessageTitle",
                    innerJsonObject.getString("TipMessageTitle"));
            intent.putExtra("TipMessage", innerJsonObject.getString("TipMessage"));
            intent.putExtra("succeed", jsonObject.getBoolean("succeed"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
        finish();
    }

    /**
     * Closes the progress dialog itself because some callers reach it with the dialog still open.
     */
    private void gotoOpenAccountCommplete(String desc) {
        closeProgressDialog();
        Intent intent = new Intent(OpenAccountRelevanceBankCardVerifyActivity.this, OpenAccountCompleteActivity.class);
        intent.putExtra("OpenAccountBankInfo", openAccountBankInfo);
        intent.putExtra("desc", desc);
        startActivity(intent);
        finish();
    }

    @Override
    public void obtainMsg(final Message msg) {

        switch (msg.what) {
        case OPEN_WRONG_DIALOG:
            mDialog = fdu.createTipDialog(null, msg.obj.toString(), "知道了",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int which) {
                            mDialog.cancel();
                        }
                    });
            mDialog.show();
            break;
        case START_COUNT_DOWN:
            // Does nothing if a countdown is already running.
            countDown();
            break;
        case OPEN_WRONG_REG_DIALOG:
            mDialog = fdu.createTipDialog(null, msg.obj.toString(), "好",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int which) {
                            mDialog.cancel();
                        }
                    });
            mDialog.show();
            break;
        case TRY_AGAIN_BUSSINESS_FAIL:
            mDialog = fdu.createTipDialog(null, msg.obj.toString(), "知道了",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int which) {
                            mDialog.cancel();
                        }
                    });
            mDialog.show();
            break;
        case BUSSINESS_FAIL:
            Bundle bundle = new Bundle();
            bundle.putString("result", msg.obj.toString());
            setResult(RESP_FAIL_NHZL_PFTL, new Intent().putExtras(bundle));
            finish();
            break;
        case ADD_BUSSINESS_FAIL:
            final Object addFail = msg.obj;
            mDialog = fdu.createTipDialog(null, "验证失败，请重试", "知道了",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int which) {
                            Message m = new Message();
                            m.what = BUSSINESS_FAIL;
                            m.obj = addFail;
                            mHandler.sendMessage(m);
                        }
                    });
            mDialog.show();
            break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.tv_remind:
            showProgressDialog("短信发送中", true);

            // 短信提醒调用不同的接口
            if (from.equals("open")) {
                sendOpenRequest();
            } else {
                sendAddRequest();
            }

            break;
        }

    }

}
