/*
 * Drives the first registration step: it checks the typed mobile number and password, asks the
 * server for a verification code, and on success passes the number, password and returned cookie
 * to the verification screen. Network replies arrive in httpCompleted, which only posts message
 * codes to mHandler. obtainMsg then acts on those codes by showing dialogs, closing the spinner or
 * starting the next activity. lastSendrequest ties each reply to the latest request. A consent
 * checkbox enables the submit button, and setGoBack records this screen on FundApp.GoBack before
 * it opens another one.
 */
package com.elveza.android.fundsync.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.MyHandlerManager.MyHandler;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import org.json.JSONObject;

public class RegActivity extends HttpListenerActivity implements HandlerInterface, GoBackable {

    /**
     * Has one %s, which sendRegReq fills with the mobile number exactly as typed.
     */
    public static String GET_VER_CODE_URL = "sso.fundapp.example/user/pt_mob_getvcode_20140214?mob=%s";
    /**
     * Takes five %s values, in the same order as its query keys.
     */
    public static String REG_URL = "sso.fundapp.example/user/pt_mob_reg_20140214?mob=%s&pwd1=%s&rd=%s&vcode=%s&vccookie=%s";

    /**
     * Message codes that only obtainMsg interprets; they must stay distinct from each other, or
     * one dialog would replace another.
     */
    private final int ERROR_DIALOG = 1005;
    private final int ERROR_ALREADY_REG_DIALOG = 1006;
    private final int TO_RAG_VERIFY = 1007;
    private final int CANCEL_PROGRESS = 1008;
    private EditText accountEditText;
    private EditText passwordEditText;
    /**
     * mobile and password are captured on each button tap and read again later when the intent for
     * the verification screen is built.
     */
    private String mobile = "";

    private String password = "";
    /**
     * Holds the "data" value from a successful code request; it is forwarded to the next screen.
     */
    private String cookie = "";
    private CheckBox checkBox;
    private TextView textView;

    /**
     * Compared by identity in acceptResponse, so only the most recent request's reply gets
     * through.
     */
    private SpecialRequest lastSendrequest;

    /**
     * All UI work triggered by validation or network replies is posted through this handler
     * instead of being done inline.
     */
    private MyHandler mHandler;
    /**
     * Null whenever no spinner is tracked; CANCEL_PROGRESS resets it.
     */
    protected ProgressDialog mypDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before any listener is set up, because the validators and httpCompleted all
        // post to it.
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
        setContentView(R.layout.activity_reg);

        GTitleBar titleBar = (GTitleBar) findViewById(R.id.TitleBar);
        TitleFactory.setTitlebar(RegActivity.this, titleBar, 10, "注册");
        titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accountEditText = (EditText) findViewById(R.id.accountinput);
        passwordEditText = (EditText) findViewById(R.id.passwordinput);
        // Only brings up a numeric keyboard; checkMobileNumber does not check for digits.
        accountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        final Button logInBtn = (Button) findViewById(R.id.login);

        logInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = accountEditText.getText().toString();

                password = passwordEditText.getText().toString();

                // && short-circuits, so the password is checked only after the number passes, and
                // at most one error dialog is posted per tap.
                if (checkMobileNumber(mobile) && checkPassword(password)) {
                    sendRegReq();
                }

            }
        });

        checkBox = (CheckBox) findViewById(R.id.trade_confirmToggleButton);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The button's usable state follows the checkbox: when unchecked, it is greyed out
                // and disabled.
                if (isChecked) {
                    logInBtn.setTextColor(Color.WHITE);
                    logInBtn.setFocusable(true);
                    logInBtn.setClickable(true);
                    logInBtn.setEnabled(true);

                } else {
                    logInBtn.setTextColor(Color.GRAY);
                    logInBtn.setFocusable(false);
                    logInBtn.setFocusable(false);
                    logInBtn.setEnabled(false);
                }
            }
        });

        // Starting checked leaves the button usable by default; the listener fires here only if
        // this changes the box's state.
        checkBox.setChecked(true);

        textView = (TextView) findViewById(R.id.mzsm);
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pushes this screen onto the back stack before opening the disclaimer.
                setGoBack();
                Intent intent = new Intent();
                intent.setClass(RegActivity.this, com.elveza.android.fundsync.activity.DisclaimerActivity.class);
                RegActivity.this.startActivity(intent);

            }
        });

    }

    /**
     * The only rule is length: 10 characters fail and 11 or more pass, with no upper limit. Null
     * or short input posts an error dialog and returns false.
     */
    private boolean checkMobileNumber(String mobile) {

        if (mobile == null || mobile.length() < 11) {
            Message msg = new Message();
            msg.what = ERROR_DIALOG;
            msg.obj = "手机号输入有误";
            mHandler.sendMessage(msg);
            return false;
        }
        return true;
    }

    /**
     * Empty input gets its own message. Otherwise the length must be 6 to 18 inclusive: "12345"
     * fails, "123456" passes, and a 19-character password fails.
     */
    private boolean checkPassword(String password) {

        if (password == null || password.length() == 0) {
            Message msg = new Message();
            msg.what = ERROR_DIALOG;
            msg.obj = "请输入密码";
            mHandler.sendMessage(msg);
            return false;
        } else if (password.length() < 6 || password.length() > 18) {
            Message msg = new Message();
            msg.what = ERROR_DIALOG;
            msg.obj = "密码设置错误，请重新输入";
            mHandler.sendMessage(msg);
            return false;
        }
        return true;
    }

    /**
     * Only asks for a verification code and does not register. msg_id 1 marks the reply so
     * httpCompleted can recognise it. Setting lastSendrequest before queueing makes any earlier
     * pending request's reply be rejected.
     */
    private void sendRegReq() {
        String url = String.format(GET_VER_CODE_URL, mobile);
        SpecialRequest req = new SpecialRequest(url);
        req.msg_id = 1;
        lastSendrequest = req;
        addRequest(req);
        startProgressDialog("请稍后...");
    }

    @Override
    public boolean acceptResponse(RequestInterface request) {
        // Uses reference equality. If the user taps twice, the first request's reply is ignored
        // and only the second one is processed.
        return lastSendrequest == request;
    }

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // The spinner is dismissed first, whatever the outcome, including replies that are not
        // SpecialResponse or have another msg_id.
        mHandler.sendEmptyMessage(CANCEL_PROGRESS);
        if (resp instanceof SpecialResponse) {
            SpecialResponse sp = (SpecialResponse) resp;
            // Replies with any other msg_id are ignored apart from closing the spinner.
            if (sp.msg_id == 1)
            {
                try {
                    JSONObject json = new JSONObject(sp.content);
                    // rc "0" stores the "data" string as the cookie and moves on to the
                    // verification screen.
                    if ("0".equals(json.optString("rc")) && json.optString("data") != null) {
                        cookie = json.optString("data");
                        mHandler.sendEmptyMessage(TO_RAG_VERIFY);
                    } else if ("-4".equals(json.optString("rc"))) {
                        mHandler.sendEmptyMessage(ERROR_ALREADY_REG_DIALOG);
                    }else if ("-2".equals(json.optString("rc"))){
                        Message msg = new Message();
                        msg.what = ERROR_DIALOG;
                        msg.obj = "该手机号已经被注册";
                        mHandler.sendMessage(msg);
                    }else if ("-6".equals(json.optString("rc"))){
                        Message msg = new Message();
                        msg.what = ERROR_DIALOG;
                        msg.obj = "已超过当天发送次数，请明日再试";
                        mHandler.sendMessage(msg);
                    }
                    else {
                        Message msg = new Message();
                        msg.what = ERROR_DIALOG;
                        // Any other rc is appended to the message. For example, rc "-9" is shown
                        // after the generic text.
                        msg.obj = "发送验证码出错，请稍后再试"+json.optString("rc");
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = ERROR_DIALOG;
                    msg.obj = "发送验证码出错，请稍后再试";
                    mHandler.sendMessage(msg);

                }
            }

        }
    }

    @Override
    public void setGoBack() {
        // Stores this class's name under "back2" so the next screen can tell where to return.
        Bundle bundle = new Bundle();
        bundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(bundle);
    }

    @Override
    public void obtainMsg(Message msg) {
        // Runs when mHandler delivers a message posted by the validators, the button handlers or
        // httpCompleted.
        switch (msg.what) {
            case ERROR_DIALOG:
                String message = (String) msg.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case ERROR_ALREADY_REG_DIALOG:

                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("该号码已被注册，请换一个号码注册或点击客户端的\"找回密码\"功能找回密码。");
                builder2.setTitle("温馨提示");
                // The positive button opens DisclaimerActivity with a "url" extra, built through
                // ServerIPManager.toBaseAddress, that points to the password-change page.
                builder2.setPositiveButton("找回密码", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("url", ServerIPManager.toBaseAddress("http://passport.fundapp.example/mobileapp/ChangePass.aspx"));
                        intent.setClass(RegActivity.this, com.elveza.android.fundsync.activity.DisclaimerActivity.class);
                        RegActivity.this.startActivity(intent);
                    }
                });

                builder2.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder2.setCancelable(true);
                AlertDialog addto = builder2.create();
                addto.show();
                break;
            // Records this screen for going back, then hands the mobile number, password and
            // server cookie to RegVerificationActivity.
            case TO_RAG_VERIFY:
                setGoBack();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.putExtra("mobile", mobile);
                intent.putExtra("password", password);
                intent.putExtra("cookie", cookie);
                intent.setClass(this, com.elveza.android.fundsync.activity.RegVerificationActivity.class);
                startActivity(intent);
                break;
            case CANCEL_PROGRESS:
                if (null != mypDialog) {
                    mypDialog.cancel();
                }
                // Set to null even if the dialog was already gone, so startProgressDialog always
                // builds a new one next time.
                mypDialog = null;
                break;
            default:
                break;
        }

    }

    protected void startProgressDialog(String message) {
        // Builds a new spinner only when none is showing, so repeated taps during a request do not
        // stack dialogs.
        if (null == mypDialog || !mypDialog.isShowing()) {
            mypDialog = new ProgressDialog(this);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setTitle(getResources().getString(R.string.app_name));
            mypDialog.setMessage(message);
            mypDialog.setIndeterminate(false);
            // Back only closes the spinner. The request stays pending, and its reply still
            // triggers the dialogs or navigation.
            mypDialog.setCancelable(true); // 设置是否返回键取消
            mypDialog.show(); // 让ProgressDialog显示
        }
    }

}
