/*
 * Runs the second step of phone registration. The user types the SMS code sent to the number
 * passed in from the previous screen, and the screen submits it with the password and cookie to
 * register, or asks for a new code once a 60-second countdown ends. Both network calls go through
 * addRequest and come back in httpCompleted, tagged by msg_id 1 (new code) or 2 (register).
 * httpCompleted never touches views; it turns each result code into a message for mHandler, and
 * obtainMsg builds every dialog, toast and countdown update. The countdown is driven by delayed
 * handler messages whose what value is the seconds left, so the dialog message numbers start at
 * 1005 to stay clear of it.
 */
package com.elveza.android.fundsync.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.util.Random;

import org.json.JSONObject;

public class RegVerificationActivity extends HttpListenerActivity implements
        HandlerInterface, GoBackable {
    /* 短信验证码框 */
    private EditText mEditText;
    /* 功能提示文字 */
    private TextView mTV_FuncHint;
    /**
     * Submit button; sends the typed code for registration, or shows an error if the box is empty.
     */
    private Button mButton1;
    /* 对话框 */
    protected ProgressDialog mypDialog;
    /* 错误提示框 */
    private final int ERROR_DIALOG = 1005;
    /* 用户已注册提示框 */
    private final int ERROR_ALREADY_REG_DIALOG = 1006;
    /* 计时器值 */
    private final int TRY_TIMER = 60;
    /* back */
    private final int BACK = 1007;
    /* cancle pd msg */
    private final int CANCEL_PROGRESS = 1008;
    /* finish */
    private final int GOTO_LOGIN = 1009;
    /**
     * Delay in milliseconds between countdown ticks, so each tick message stands for one second.
     */
    private static final int CD_REFRESH_TIME = 1000;
    private RequestInterface lastSendValidRequest;

    private RequestInterface lastSendregRequest;

    /**
     * Resend control. It stays disabled while the countdown runs, and only the final tick (what 0)
     * enables it again.
     */
    private TextView mButton_cd;
    /**
     * Seconds left in the countdown. obtainMsg shows it and then decrements it, so it always
     * equals the what of the next pending tick.
     */
    private int cd;
    private String mobile;
    /**
     * Raw password from the previous screen; it is URL-encoded into the register request and
     * handed on to LoginActivity on success.
     */
    private String password;
    // 从短信验证短信接受号码获得到的
    private String cookie;

    /**
     * Handler that delivers every message back to obtainMsg. Clicks, key presses and network
     * results all post here instead of building UI themselves.
     */
    private MyHandlerManager.MyHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expsms);
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);

        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        // With no extras, mobile, password and cookie stay null: the hint reads "null",
        // checkMobileNumber rejects the number, and the register URL is formatted with null
        // values.
        if (bundle != null) {
            mobile = bundle.getString("mobile");
            password = bundle.getString("password");
            cookie = bundle.getString("cookie");
        }

        initialView();
    }

    /**
     * 添加控件
     */
    private void initialView() {
        GTitleBar titleBar = (GTitleBar) findViewById(R.id.TitleBar);
        TitleFactory.setTitlebar(this, titleBar, 10, "注册");
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.sendEmptyMessage(BACK);
            }
        });
        mEditText = (EditText) findViewById(R.id.et_phonehint);
        mTV_FuncHint = (TextView) findViewById(R.id.tv_funchint);
        String hint = "您的手机  " + mobile;
        mTV_FuncHint.setText(hint);

        mButton1 = (Button) findViewById(R.id.btn_submit_exp);
        mButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only a blank (after trim) entry is caught locally. arg1 0 keeps the user on this
                // screen after OK, while arg1 1 errors leave the screen.
                if (mEditText.getText().toString().trim().equals("")) {
                    Message msg = new Message();
                    msg.what = ERROR_DIALOG;
                    msg.obj = "验证码错误,请重新输入";
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                } else {
                    // 提交验证码
                    sendReqRequest(mEditText.getText().toString().trim());
                }
            }
        });

        mButton_cd = (TextView) findViewById(R.id.btn_timer);
        // Resend starts disabled and the countdown starts at the end of initialView, so a new code
        // can't be requested in the first 60 seconds.
        mButton_cd.setEnabled(false);
        mButton_cd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 短信验证
                if (checkMobileNumber(mobile)) {
                    sendValidCode();
                }
                // The countdown restarts even when checkMobileNumber failed and no request went
                // out.
                mButton_cd.setEnabled(false);
                mHandler.sendEmptyMessage(TRY_TIMER);
            }
        });
        mHandler.sendEmptyMessage(TRY_TIMER);
    }

    private boolean checkMobileNumber(String mobile) {
        // Accepts any string of 11 or more characters; digits are not checked. A rejected number
        // shows an arg1 1 error, so pressing OK leaves this screen.
        if (mobile == null || mobile.length() < 11) {
            Message msg = new Message();
            msg.what = ERROR_DIALOG;
            msg.obj = "手机号输入有误";
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
            return false;
        }
        return true;
    }

    private void sendValidCode() {
        // The mobile goes into the URL unencoded, unlike the password and code in sendReqRequest.
        String url = String.format(RegActivity.GET_VER_CODE_URL, mobile);
        SpecialRequest req = new SpecialRequest(url);
        // msg_id tags the request so httpCompleted can tell a code request (1) from a registration
        // (2) when the response comes back.
        req.msg_id = 1;
        lastSendValidRequest = req;
        addRequest(req);
        startProgressDialog("请稍后...");
    }

    private void sendReqRequest(String validNum) {
        // Format arguments in order: mobile, encoded password, a random integer from 0 to 9998 as
        // text, encoded code, and the cookie last stored by this screen or received from the
        // previous one.
        String url = String.format(RegActivity.REG_URL, mobile, TextUtils.urlEncode(password), String.valueOf(new Random().nextInt(9999)), TextUtils.urlEncode(validNum), cookie);
        SpecialRequest req = new SpecialRequest(url);
        lastSendregRequest = req;
        req.msg_id = 2;
        addRequest(req);
        startProgressDialog("正在注册...");
    }

    @Override
    public void httpCompleted(ResponseInterface response) throws Exception {
        // The progress dialog is cancelled before anything else, so it closes even for a null
        // response or one of another type.
        mHandler.sendEmptyMessage(CANCEL_PROGRESS);// 取消对话框
        if (response == null) {
            return;
        }
        if (response instanceof SpecialResponse) {
            SpecialResponse sp = (SpecialResponse) response;
            int msg_id = sp.msg_id;
            switch (msg_id) {
                //发起短信验证
                case 1:
                    try {
                        JSONObject json = new JSONObject(sp.content);
                        // rc "0" means the new code was sent. The returned data replaces the
                        // cookie, so the next register request carries the value from the latest
                        // code request.
                        if ("0".equals(json.optString("rc")) && json.optString("data") != null) {
                            //成功，刷新cookie
                            cookie = json.optString("data");
                            Message msg = new Message();
                            msg.what = ERROR_DIALOG;
                            msg.obj = "获取验证码成功";
                            msg.arg1 = 0;
                            mHandler.sendMessage(msg);
                        } else if ("-4".equals(json.optString("rc"))) {
                            // rc "-4" opens the dialog with a find-password option that keeps this
                            // screen. rc "-2" shows a plain error whose OK leaves the screen.
                            mHandler.sendEmptyMessage(ERROR_ALREADY_REG_DIALOG);
                        } else if ("-2".equals(json.optString("rc"))) {
                            Message msg = new Message();
                            msg.what = ERROR_DIALOG;
                            msg.obj = "该手机号已经被注册";
                            msg.arg1 = 1;
                            mHandler.sendMessage(msg);
                        } else if ("-6".equals(json.optString("rc"))) {//验证码发起次数过多
                            Message msg = new Message();
                            msg.what = ERROR_DIALOG;
                            msg.obj = "已超过当天发送次数,请明日再试";
                            msg.arg1 = 1;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = ERROR_DIALOG;
                            // Unknown result codes show the raw rc after the message, so an
                            // unmapped code is visible to the user.
                            msg.obj = "发送验证码出错,请稍后再试" + json.optString("rc");
                            msg.arg1 = 1;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // A body that is not valid JSON, or any other exception in this branch,
                        // ends here with a generic error that leaves the screen.
                        Message msg = new Message();
                        msg.what = ERROR_DIALOG;
                        msg.obj = "发送验证码出错,请稍后再试";
                        msg.arg1 = 1;
                        mHandler.sendMessage(msg);
                    }
                    break;
                //注册
                case 2:
                    try {
                        JSONObject json = new JSONObject(sp.content);
                        if ("0".equals(json.optString("rc")) && json.optString("data") != null) {
                            // Success posts GOTO_LOGIN instead of opening the login screen
                            // directly, so the toast and startActivity run in obtainMsg.
                            mHandler.sendEmptyMessage(GOTO_LOGIN);
                        } else if ("-1".equals(json.optString("rc")) || "-10".equals(json.optString("rc"))) {
                            Message msg = new Message();
                            msg.what = ERROR_DIALOG;
                            msg.obj = "手机号格式不正确,请重新输入";
                            msg.arg1 = 1;
                            mHandler.sendMessage(msg);
                        } else if ("-11".equals(json.optString("rc")) || "-12".equals(json.optString("rc"))) {
                            Message msg = new Message();
                            msg.what = ERROR_DIALOG;
                            msg.obj = "该手机号已经被注册";
                            msg.arg1 = 1;
                            mHandler.sendMessage(msg);
                        } else if ("-7".equals(json.optString("rc"))) {
                            Message msg = new Message();
                            msg.what = ERROR_DIALOG;
                            msg.obj = "验证码错误,请重新输入";
                            // A wrong code uses arg1 0 so the dialog only closes and the user can
                            // type the code again. The other register failures use 1 and leave the
                            // screen.
                            msg.arg1 = 0;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = ERROR_DIALOG;
                            msg.obj = "绑定手机号出错,请稍后再试" + json.optString("rc");
                            msg.arg1 = 1;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = ERROR_DIALOG;
                        msg.obj = "绑定手机号出错,请稍后再试";
                        msg.arg1 = 1;
                        mHandler.sendMessage(msg);
                    }
                    break;
            }
        }
    }

    @Override
    public void setGoBack() {
    }

    public void deleteBackStack() {
        FundApp.GoBack.setBackStackSize(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key is handled; it is consumed and the confirm dialog
        // opens. Repeats from a held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            mHandler.sendEmptyMessage(BACK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void obtainMsg(Message msg) {
        switch (msg.what) {
            case ERROR_DIALOG:
                String message = (String) msg.obj;
                // Copied into a final local so the button listener can read it after obtainMsg has
                // returned.
                final int sign = msg.arg1;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示").setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (sign == 1) {
                                    FundApp.GoBack.goBack(RegVerificationActivity.this);
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case ERROR_ALREADY_REG_DIALOG:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("该号码已被注册,请换一个号码注册或点击客户端的\"找回密码\"功能找回密码。");
                builder2.setTitle("温馨提示");
                builder2.setPositiveButton("找回密码",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent();
                                // The find-password page address is resolved through
                                // ServerIPManager and passed as the "url" extra to
                                // DisclaimerActivity. This screen is not closed, so the user can
                                // come back.
                                intent.putExtra("url", ServerIPManager.toBaseAddress("http://passport.fundapp.example/mobileapp/ChangePass.aspx"));
                                intent.setClass(RegVerificationActivity.this,
                                        DisclaimerActivity.class);

                                startActivity(intent);
                            }
                        });
                builder2.setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder2.setCancelable(true);
                builder2.create().show();
                break;
            case TRY_TIMER:
                // msg.what here is TRY_TIMER itself, so the countdown restarts at 60 even if an
                // older chain was still running.
                cd = msg.what;
                mButton_cd.setText("重新发送验证码(" + cd + ")");
                // Example: cd 60 is shown, then becomes 59 and a tick with what 59 is posted one
                // second later; the default branch continues down to what 0.
                mHandler.sendEmptyMessageDelayed(--cd, CD_REFRESH_TIME);
                break;
            case CANCEL_PROGRESS:
                if (mypDialog != null) {
                    mypDialog.cancel();
                }
                // Cleared even when already null, so startProgressDialog will build a fresh dialog
                // for the next request.
                mypDialog = null;
                break;
            case GOTO_LOGIN:
                Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                // The back stack is trimmed just before the login screen is started.
                deleteBackStack();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The empty bundle adds no extras; only the mobile and password put right after
                // reach LoginActivity.
                intent.putExtras(bundle);
                intent.putExtra("mobile", mobile);
                intent.putExtra("password", password);
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                break;
            case BACK:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                builder3.setMessage("验证码短信可能略有延迟,确定返回并重新开始?");
                builder3.setTitle("温馨提示");
                builder3.setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                FundApp.GoBack.goBack(RegVerificationActivity.this);
                            }
                        });
                builder3.setNegativeButton("等待",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                // Not cancelable, so a tap outside or the back key can't close it; the user must
                // choose Back or Wait.
                builder3.setCancelable(false);
                builder3.create().show();
                break;
            default:
                // 倒计时：消息号即剩余秒数
                if (msg.what < TRY_TIMER && msg.what > 0) {
                    // Shows cd, which equals msg.what after the previous decrement. Example: the
                    // tick with what 1 shows 1 and posts what 0 one second later.
                    mButton_cd.setText("重新发送验证码(" + cd + ")");
                    mHandler.sendEmptyMessageDelayed(--cd, CD_REFRESH_TIME);
                } else if (msg.what <= 0) {
                    mButton_cd.setText("点击重新获取验证码");
                    mButton_cd.setEnabled(true);
                }
                break;
        }
    }

    /**
     * 开始网络数据处理，显示进度条
     *
     */
    protected void startProgressDialog(String message) {
        // A dialog already showing is left as it is, keeping its earlier message instead of the
        // new one.
        if (mypDialog == null || !mypDialog.isShowing()) {
            mypDialog = new ProgressDialog(this);
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mypDialog.setTitle(getResources().getString(R.string.app_name));
            mypDialog.setMessage(message);
            mypDialog.setIndeterminate(false);
            // Cancelable, so the user can hide the spinner; the request is not stopped and its
            // result still reaches httpCompleted.
            mypDialog.setCancelable(true);
            mypDialog.show();
        }
    }
}
