/*
 * Collects the account holder's real name and a trade password, validates them, and submits them
 * as the first open-account step. All three text fields share one TextWatcher that enables the
 * title bar's 下一步 button only when none of them is empty. Tapping that button, or the keyboard's
 * next action on the repeat field, runs the name check, checkPassword and the agreement checkbox
 * check in that order, then sendUserInfoRequest posts the data. httpCompleted takes the reply for
 * message 20013 and, on success, opens the bank-card step with the context id, real name and phone
 * number. Before each jump to another screen, setGoBack records this screen on FundApp.GoBack.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elveza.android.decode.MD5;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.OpenAccountStepHint;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.RegularExpressUtil;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 开户界面：填写真实姓名和交易密码
 *
 * 点击下一步时的校验：
 *
 * 1、真实姓名必须是汉字
 *
 * 2、交易密码长度8-20，且不能含有6个或以上连续重复的字符
 *
 * 3、两次交易密码输入需要一致
 *
 */
public class OpenAccountInputNamePasswordActivity extends HttpListenerActivity implements GoBackable, TextWatcher {
    private GTitleBar mTitleBar;

    private EditText mEditText_name, mEditText_password, mEditText_repeatPassword;
    private TextView mTextView_rareWord, mTextView_protocol;
    private CheckBox mCheckBox;
    /**
     * Tags the rare-character picker launch so onActivityResult only accepts the result of that
     * launch.
     */
    private final int REQUEST_CODE = 10086;
    /**
     * Read from the contextID extra; it is sent with the request, mixed into the p2 hash and
     * forwarded to the next screen.
     */
    private String mContextId;


    /**
     * Name as submitted, with every space removed but not URL-encoded; it is set in
     * sendUserInfoRequest and forwarded only after a successful reply.
     */
    private String mRealName;
    /**
     * Passed unchanged from the incoming intent to the bank-card screen.
     */
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_name_password);
        // init builds the views and listeners; getIntentData only fills fields, and mContextId is
        // first used when the user taps 下一步.
        init();
        getIntentData();

    }


    private void init() {
        OpenAccountStepHint stepHint = (OpenAccountStepHint) findViewById(R.id.oas_head);
        stepHint.setCurrentStep(OpenAccountStepHint.Step.step1);

        mEditText_name = (EditText) findViewById(R.id.et_name);
        mEditText_password = (EditText) findViewById(R.id.et_password1);
        mEditText_repeatPassword = (EditText) findViewById(R.id.et_password2);
        mTextView_rareWord = (TextView) findViewById(R.id.textview_rareWord);
        mTextView_protocol = (TextView) findViewById(R.id.textview_protocol);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);

        // Underlined text that opens SearchRarelyWordActivity; the character picked there comes
        // back through onActivityResult.
        mTextView_rareWord.setText(Html.fromHtml("<u>" + "生僻字" + "</u>"));
        mTextView_rareWord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setGoBack();
                startActivityForResult(new Intent(OpenAccountInputNamePasswordActivity.this, SearchRarelyWordActivity.class), REQUEST_CODE);
            }
        });

        mTitleBar = (GTitleBar) findViewById(R.id.gt_title);
        TitleFactory.setTitlebar(OpenAccountInputNamePasswordActivity.this, mTitleBar, 10, "开户");
        mTitleBar.setCustomRightButton(0, "下一步", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 去空格
                if (!RegularExpressUtil.isChinese(mEditText_name.getText().toString().replace(" ", ""))) {
                    Toaster.showDialog(OpenAccountInputNamePasswordActivity.this, "真实姓名必须是中文");
                } else if (checkPassword()) {
                    // 密码检查
                    if (!mCheckBox.isChecked()) {
                        Toaster.showDialog(OpenAccountInputNamePasswordActivity.this, "请勾选同意《销售服务协议》、《投资人权益须知》");
                    } else {
                        // Only reached once the name, the password rules and the agreement
                        // checkbox all pass.
                        try {
                            sendUserInfoRequest();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mTitleBar.setRightButtonVisibility(View.VISIBLE);

        mEditText_repeatPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's next action in the last password field goes through the same
                // button listener, so the same checks apply.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mTitleBar.getRightButton().performClick();
                    return true;
                }
                return false;

            }
        });

        // One watcher on all three fields re-evaluates the button state after every edit.
        mEditText_name.addTextChangedListener(this);
        mEditText_password.addTextChangedListener(this);
        mEditText_repeatPassword.addTextChangedListener(this);

        StringBuilder actionText = new StringBuilder();
        actionText.append("我已阅读并同意");
        // The href values are not real links; they are keys that TextViewURLSpan.onClick maps to
        // protocol pages.
        actionText.append("<a style=\"text-decoration:none;\" href='username'>" + "《销售服务协议》" + " </a>");
        actionText.append("、<a style=\"color:blue;text-decoration:none;\" href='singstar'>" + "  《投资人权益须知》" + "</a>");
        mTextView_protocol.setText(Html.fromHtml(actionText.toString()));
        // With a movement method set, the TextView keeps its text as a Spannable, which the cast
        // below relies on. That is why the text is read back only after this call.
        mTextView_protocol.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = mTextView_protocol.getText();
        int ends = text.length();
        Spannable spannable = (Spannable) mTextView_protocol.getText();
        URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
        // Copies the same characters and drops every span, then puts a TextViewURLSpan over each
        // original link's range. The ranges line up because the text is unchanged. Clicks then
        // reach the onClick below instead of opening the href as a URL.
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
        stylesBuilder.clearSpans();
        for (URLSpan url : urlspan) {
            TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
            stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mTextView_protocol.setText(stylesBuilder);

        /***
         * 设 下一步 初始状态不可点击
         */
        final TextView rightButton = mTitleBar.getRightButton();
        // Starts disabled because all fields are empty; afterTextChanged is the only place that
        // turns it back on.
        rightButton.setTextColor(Color.GRAY);
        rightButton.setEnabled(false);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and a picker that returns no data; resultCode itself is not
        // checked.
        if (requestCode == REQUEST_CODE && data != null) {
            String rareWord = data.getStringExtra("raretext");
            if (rareWord != null) {
                // Inserts the picked character at the cursor, then moves the cursor to the end.
                // The insert also fires afterTextChanged, which may enable the button.
                mEditText_name.getEditableText().insert(mEditText_name.getSelectionStart(), rareWord);
                mEditText_name.requestFocusFromTouch();
                mEditText_name.setSelection(mEditText_name.getText().length());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 检查密码规则
     *
     * @return 长度8到20，必须是字母+数字+字符
     *
     */
    private boolean checkPassword() {
        // The checks run in a fixed order and stop at the first failure, each showing its own
        // dialog: length 8 to 20, RegularExpressUtil.isPassword, no run of six equal characters, a
        // non-empty repeat, then an equal repeat. True is returned only when all of them pass.
        boolean result = false;
        // 密码长度
        String password = mEditText_password.getText().toString();
        if (password.length() >= 8 && password.length() <= 20) {
            // 密码内容是否是字母+数字+字符
            if (RegularExpressUtil.isPassword(password)) {
                // 密码中连续重复字符不能超过五个
                for (int i = 0; i < password.length() - 5; i++) {
                    // Each i compares the window i..i+5, and i stops at length-6 so i+5 stays in
                    // range. For "ab111111" (length 8), i runs 0..2 and i=2 finds six 1s.
                    // "ab11111c" has only five 1s and passes.
                    char temp1 = password.charAt(i);
                    if (temp1 == password.charAt(i + 1) && temp1 == password.charAt(i + 2) && temp1 == password.charAt(i + 3) && temp1 == password.charAt(i + 4) && temp1 == password.charAt(i + 5)) {
                        Toaster.showDialog(OpenAccountInputNamePasswordActivity.this, "交易密码不能含有或超过6个连续重复字符！");
                        return result;
                    }
                }
                // 再次输入密码的判断,检查两个密码是否一致
                if (mEditText_repeatPassword.getText().length() == 0) {
                    Toaster.showDialog(OpenAccountInputNamePasswordActivity.this, "请重复您输入的密码！");
                    return result;
                }
                if (!password.equals(mEditText_repeatPassword.getText().toString())) {
                    Toaster.showDialog(OpenAccountInputNamePasswordActivity.this, "两次密码输入不匹配，请检查");
                    return result;
                }
                return true;

            } else {
                Toaster.showDialog(OpenAccountInputNamePasswordActivity.this, "密码必须是英文字母、数字、字符和下划线");
            }

        } else {
            Toaster.showDialog(OpenAccountInputNamePasswordActivity.this, "交易密码长度应为8-20个字符");
        }
        return result;
    }


    /**
     * 发送用户信息开户请求
     *
     * @throws UnsupportedEncodingException
     */
    private void sendUserInfoRequest() throws UnsupportedEncodingException {
        // Shows progress before the request is built; httpCompleted closes it when the reply
        // arrives.
        startProgress();

        mRealName = mEditText_name.getText().toString().replace(" ", "");

        // The space-free name is URL-encoded as UTF-8 and upper-cased. This one string is used
        // both for UserName and inside p2, so the two always agree.
        String url = urlEncode(mRealName.trim());
        // The password is sent only as its MD5 hash.
        String md5Password = MD5.toMD5(mEditText_password.getText().toString());

        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        // The same id comes back on the response and selects the case in httpCompleted.
        request.msg_id = 20013;

        Hashtable<String, String> params = new Hashtable<String, String>();

        params.put("type", "regbase");
        params.put("ContextID", mContextId);
        params.put("UserName", url);
        params.put("Password", md5Password);
        // p2 is the MD5 of ContextID, the encoded name and the hashed password joined by '|'. For
        // example, context C, name N and hash H give MD5("C|N|H"), so any change to those three
        // values must also be made here.
        params.put("p2", MD5.toMD5(mContextId + "|" + url + "|" + md5Password));
        request.postParams = PostPamams.getParams(params);
        addRequest(request);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setIntentData() {
    }


    /**
     * Returns an empty string if encoding fails; the caller gets no other signal.
     */
    public String urlEncode(String url) {
        String _url = "";
        try {
            _url = URLEncoder.encode(url, "UTF-8").toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return _url;

    }


    @Override
    protected void getIntentData() {
        // If contextID is missing, mContextId stays null and Hashtable.put in sendUserInfoRequest
        // throws NullPointerException.
        mContextId = getIntent().getStringExtra("contextID");
        mPhoneNumber = getIntent().getStringExtra("phone_number");

    }

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // Progress is closed for every response, before the type and msg_id checks.
        closeProgress();
        if (resp instanceof SpecialResponse) {
            SpecialResponse response = (SpecialResponse) resp;
            Logger.d("response.content:" + response.content);
            switch (response.msg_id) {
                // 提交真实姓名、交易密码
                case 20013:
                    // The body must be JSON with a boolean succeed, and on false its desc string
                    // is shown. Bad JSON or a missing key throws out of this method.
                    JSONObject object = new JSONObject(response.content);
                    boolean succeed = object.getBoolean("succeed");
                    if (succeed) {
                        setGoBack();
                        // Records this screen before moving on, so the go-back stack can return
                        // here.
                        startActivity(new Intent(this, OpenAccountBankCardListActivity.class).putExtra("contextID", mContextId).putExtra("real_name", mRealName).putExtra("phone_number", mPhoneNumber));
                    } else {
                        Toaster.showDialog(OpenAccountInputNamePasswordActivity.this, object.getString("desc"));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through FundApp.GoBack instead of the default handling, and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FundApp.GoBack.goBack(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void setGoBack() {
        Bundle b = new Bundle();
        // Entries are keyed back2 and hold this class's full name.
        b.putString("back2", getClass().getName());
        FundApp.GoBack.push(b);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after an edit in any of the three fields and always looks at all three, not only s.
        TextView rightButton = mTitleBar.getRightButton();
        boolean bClickable = false;

        // Only emptiness is checked here; the content rules wait for the button tap.
        if (mEditText_name.getText().length() > 0 &&
                mEditText_password.getText().length() > 0 &&
                mEditText_repeatPassword.getText().length() > 0) {
            bClickable = true;
        }

        if (bClickable) {
            rightButton.setTextColor(Color.WHITE);
            rightButton.setEnabled(true);
        } else {
            rightButton.setTextColor(Color.GRAY);
            rightButton.setEnabled(false);
        }
    }


    private class TextViewURLSpan extends ClickableSpan {
        /**
         * Holds the href key from the HTML, such as username or singstar.
         */
        private String clickString;

        public TextViewURLSpan(String url) {
            clickString = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Every link is drawn in this fixed color with an underline, whatever style the HTML
            // anchor declared.
            ds.setColor(0xFF0066BB);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {

            // username opens the SALE_SERVICE page and singstar opens the FUND_INVEST page; any
            // other key does nothing.
            if (clickString.equals("username")) {
                setGoBack();
                startActivity(new Intent(OpenAccountInputNamePasswordActivity.this, OpenAccountProtocolActivity.class).putExtra(OpenAccountProtocolActivity.GOTO_URL, OpenAccountProtocolActivity.SALE_SERVICE));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else if (clickString.equals("singstar")) {
                setGoBack();
                startActivity(new Intent(OpenAccountInputNamePasswordActivity.this, OpenAccountProtocolActivity.class).putExtra(OpenAccountProtocolActivity.GOTO_URL, OpenAccountProtocolActivity.FUND_INVEST));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }

    }

}
