/*
 * Lets the user pick a province, city and branch for a bank card, then either hands the choice
 * back to the caller or submits it to the server. Picking a province requests its cities (15005),
 * picking a city requests its branches (15006), and submit sends a signed change-branch request
 * (15007); every reply is routed in httpCompleted. Each new pick clears the levels below it, so a
 * branch needs all three steps. A preset branch from the intent loads both lists at once with
 * controls locked until index counts both replies.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.BankBranchInfo;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.BankList;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

public class BankCardValidateActivity extends HttpListenerActivity implements
        HandlerInterface, View.OnClickListener, GoBackable, DialogInterface.OnClickListener {
    /**
     * Handler message code for a successful submit; it must stay distinct from
     * CLOSE_PROGRESS_DIALOG and LOADINGBRANCH because obtainMsg tells the three apart by value
     * alone.
     */
    private static final int MSG_SUBMIT = 2;
    private BankInfo bankInfo;
    private BankBranchInfo branchInfo;
    /**
     * When true, submit returns the chosen branch to the caller through setResult instead of
     * sending it to the server.
     */
    private boolean isAddCard;
    private TextView textview_cardname;
    private TextView textview_cardhint;
    private GTitleBar mTitleBar;
    /**
     * Non-null only while a submit request is in flight; obtainMsg resets it to null so the next
     * submit builds a fresh dialog.
     */
    private ProgressDialog mProgressDialog;
    private final int CLOSE_PROGRESS_DIALOG = 1002;
    private Button button_bankvalidate_submit;
    /**
     * One builder serves all three picker dialogs; each create() call takes whatever title and
     * items were set on it last.
     */
    private AlertDialog.Builder builder;

    private TextView tv_chooseprovince;
    private TextView tv_choosecity;
    private TextView tv_choosebranchbank;
    private AlertDialog dialogProvince;
    private AlertDialog dialogCity;
    private AlertDialog dialogBranch;
    private String province;
    private String city;
    private String branch;
    /**
     * Code of the chosen branch, sent with the submit; set together with branch in the branch
     * picker.
     */
    private String branchcode;
    private MyHandlerManager.MyHandler mHandler;
    private String[] listProvince = new String[]{"北京市", "天津市", "河北省", "山西省", "内蒙古自治区", "辽宁省",
            "吉林省", "黑龙江省", "上海市", "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省",
            "湖北省", "湖南省", "广东省", "海南省", "广西壮族自治区", "重庆市", "四川省", "贵州省", "云南省", "西藏自治区",
            "陕西省", "甘肃省", "青海省", "宁夏回族自治区", "新疆维吾尔自治区"};
    /**
     * Parallel to listBranchesCodes: both come from the same reply, split in the same order, so
     * index i in one matches index i in the other.
     */
    private String[] listBranches;
    private String[] listBranchesCodes;
    private String[] listCities;
    /**
     * Shown when submit is tapped before a branch is chosen; it moves on to the next missing step
     * as province and city are picked.
     */
    private String hint = "请选择省份";
    private final int LOADINGBRANCH = 1003;
    /**
     * Counts list replies; the loading indicator closes and the controls unlock once it exceeds 1.
     * It starts at 1 so the first reply does this in normal use, while the preset path sets it to
     * 0 so that two replies, city and branch, are needed.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_invalidate);
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
        getIntentData();
        // Without a BankInfo the views are never bound, so no listeners are set and the screen
        // stays inert.
        if (bankInfo != null) {
            initView();
            if (branchInfo != null) {// 直接选择默认已经选择的支行
                index = 0;
                // Progress stays up and every picker plus submit stays unclickable until both
                // preset replies arrive or a failure ends the preset loading.
                startProgress();
                tv_chooseprovince.setClickable(false);
                tv_choosecity.setClickable(false);
                tv_choosebranchbank.setClickable(false);
                button_bankvalidate_submit.setClickable(false);
                tv_chooseprovince.setText(branchInfo.getProvince());
                tv_choosecity.setText(branchInfo.getCity());
                tv_choosebranchbank.setText(branchInfo.getBranchName());
                province = branchInfo.getProvince();
                city = branchInfo.getCity();
                branch = branchInfo.getBranchName();
                branchcode = branchInfo.getBranchCode();
                // Loads the preset province's cities now and, through the handler 500 ms later,
                // the preset city's branches, so both lists are ready if the user changes a pick.
                sendGetCityRequest();
                mHandler.sendEmptyMessageDelayed(LOADINGBRANCH, 500);
            }
        }
    }

    @Override
    protected void getIntentData() {
        // A missing BankBranchInfo extra leaves branchInfo null, which selects the normal
        // pick-from-scratch flow.
        Intent intent = getIntent();
        if (intent != null) {
            bankInfo = (BankInfo) intent
                    .getSerializableExtra(BankInfo.CLASSNAME);
            branchInfo = (BankBranchInfo) intent
                    .getSerializableExtra("BankBranchInfo");
            isAddCard = intent.getBooleanExtra("isaddcard", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckCurrentTask.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters this activity as an HTTP listener while it is paused.
        emNetManager.removeHttpListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // A null reply counts as a failure: preset loading is ended, the progress indicator is
        // failed and the submit dialog is closed.
        if (resp != null) {
            if (resp instanceof SpecialResponse) {
                SpecialResponse response = (SpecialResponse) resp;
                Logger.d(response.content);
                switch (response.msg_id) {
                    case 15005:
                        // Preset trace: index goes from 0 to 1 on the first list reply, leaving
                        // progress up, and to 2 on the second, closing it; in normal use it goes
                        // from 1 to 2 on the first reply.
                        index++;
                        if (index > 1) {
                            closeProgress();
                        }
                        getCity(response.content);
                        break;
                    case 15006:
                        index++;
                        if (index > 1) {
                            closeProgress();
                        }
                        getBranch(response.content);
                        break;
                    case 15007:
                        // The submit reply always dismisses the submit dialog first, whatever its
                        // result.
                        closeProgressDialog();
                        getValidateResult(response.content);
                        break;
                }
            }
            // Unlocks the pickers and submit once loading counts as done; this also runs after
            // submit replies, where index is already above 1.
            if (index > 1) {
                enableControls();
            }
        } else {
            endPresetLoading();
            failProgress("");
            closeProgressDialog();
        }
    }

    /**
     * Forces preset loading to finish after a failure by jumping index to 2; it does nothing once
     * loading is done or before the views are bound.
     */
    private void endPresetLoading() {
        if (index > 1 || tv_chooseprovince == null) {
            return;
        }
        index = 2;
        closeProgress();
        enableControls();
    }

    /**
     * Replies arrive on the network thread; the pickers and the submit button are made clickable
     * on the UI thread.
     */
    private void enableControls() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_chooseprovince.setClickable(true);
                tv_choosecity.setClickable(true);
                tv_choosebranchbank.setClickable(true);
                button_bankvalidate_submit.setClickable(true);
            }
        });
    }

    @Override
    public void closeProgressDialog() {
        // The dialog is dismissed in obtainMsg when the handler delivers this message, which also
        // re-enables the submit button.
        mHandler.sendEmptyMessage(CLOSE_PROGRESS_DIALOG);
    }

    private void getValidateResult(String content) throws Exception {
        JSONObject obj = new JSONObject(content);
        // When CheckTimeOver.check reports true for the reply, the rest of the reply is ignored;
        // the list parsers below follow the same rule.
        if (CheckTimeOver.check(this, obj)) {
            return;
        }
        // Success goes through the handler to the confirmation dialog; any other value of succeed
        // shows the server's desc text.
        if (obj.getString("succeed").equals("true")) {// 设置支行成功
            mHandler.sendEmptyMessage(MSG_SUBMIT);
        } else {
            Toaster.showDialog(this, obj.getString("desc"));
        }
    }

    private void getBranch(String content) throws Exception {
        JSONObject obj = new JSONObject(content);
        if (CheckTimeOver.check(this, obj)) {
            return;
        }
        if (obj.getString("succeed").equals("true")) {
            // The result is comma-separated name|code pairs, e.g. "A|01,B|02" gives names {A, B}
            // and codes {01, 02}; each entry needs a '|' because index 1 of its split is read, and
            // the pipe is escaped since split takes a regex.
            String[] tmp = obj.getString("result").split(",");
            String[] tmpBranch = new String[tmp.length];
            String[] tmpBranchCode = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                tmpBranch[i] = tmp[i].split("\\|")[0];
                tmpBranchCode[i] = tmp[i].split("\\|")[1];
            }
            // Both arrays are replaced together only after the loop finishes, keeping them the
            // same length.
            listBranches = tmpBranch;
            listBranchesCodes = tmpBranchCode;
        } else {
            Toaster.showDialog(this, obj.getString("desc"));
        }
    }

    private void getCity(String content) throws Exception {
        JSONObject obj = new JSONObject(content);
        if (CheckTimeOver.check(this, obj)) {
            return;
        }
        if (obj.getString("succeed").equals("true")) {
            // The city names are kept raw. urlEncode encodes one later when it is sent back as a
            // request parameter.
            listCities = obj.getString("result").split(",");
        } else {
            Toaster.showDialog(this, obj.getString("desc"));
        }
    }

    @Override
    protected void initView() {
        mTitleBar = (GTitleBar) findViewById(R.id.titlebar_bankcard_invalidate);
        String title = "填写支行信息";
        TitleFactory.setTitlebar(this, mTitleBar,
                10, title);
        textview_cardname = (TextView) findViewById(R.id.textview_cardname);
        textview_cardhint = (TextView) findViewById(R.id.textview_cardhint);
        // The hint shows the bank's phone text underlined in a fixed color; tapping it dials the
        // number BankList gives for the same bank code.
        textview_cardhint.setText(Html.fromHtml("<font color='#385487'><u>"
                + BankList.getBankPhoneCall(bankInfo.getBankCode())
                + "</u></font>"));
        textview_cardhint.setOnClickListener(this);
        String cardname = "银行卡:" + bankInfo.getBankName()
                + "|" + bankInfo.getBankCardNoLast4Digitals();
        textview_cardname.setText(cardname);
        button_bankvalidate_submit = (Button) findViewById(R.id.button_bankvalidate_submit);
        button_bankvalidate_submit.setOnClickListener(this);
        tv_chooseprovince = (TextView) findViewById(R.id.tv_chooseprovince);
        tv_choosecity = (TextView) findViewById(R.id.tv_choosecity);
        tv_choosebranchbank = (TextView) findViewById(R.id.tv_choosebranchbank);
        tv_chooseprovince.setOnClickListener(this);
        tv_choosecity.setOnClickListener(this);
        tv_choosebranchbank.setOnClickListener(this);
        // The province dialog is built once because its list never changes; the city and branch
        // dialogs are rebuilt on each tap.
        builder = new AlertDialog.Builder(this);
        dialogProvince = builder.setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("选择省份").setItems(listProvince, this).create();

    }

    @Override
    public void exception(Exception e, HttpHandler handler) {
        // A transport failure closes the submit dialog and releases the preset-loading lock before
        // the base class handles the exception.
        closeProgressDialog();
        endPresetLoading();
        super.exception(e, handler);
    }

    @Override
    protected void setIntentData() {

    }

    @Override
    public void onClick(View v) {
        if (v == button_bankvalidate_submit) {
            // branch is cleared whenever the province or city changes, so this blocks submits
            // until a branch is picked again.
            if (branch == null) {
                Toaster.showDialog(this, hint);
                return;
            }
            // In add-card mode nothing is sent: the picks are copied into branchInfo, created if
            // absent, and returned with result code 1.
            if (isAddCard) {
                if (branchInfo == null) {
                    branchInfo = new BankBranchInfo();
                }
                Intent data = new Intent();
                branchInfo.setBankCode(bankInfo.getBankCode());
                branchInfo.setBranchCode(branchcode);
                branchInfo.setBranchName(branch);
                branchInfo.setCity(city);
                branchInfo.setProvince(province);
                data.putExtra("BankBranchInfo", branchInfo);
                setResult(1, data);
                FundApp.GoBack.goBack(this);
            } else {
                // The request goes out before the dialog shows; the dialog and the disabled button
                // stay until CLOSE_PROGRESS_DIALOG is handled, which nulls the field.
                sendSubmitBranchInfo();
                if (mProgressDialog == null) {
                    button_bankvalidate_submit.setEnabled(false);
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage("指令正在提交中…");
                }
                mProgressDialog.show();
            }
        } else if (v == tv_chooseprovince) {// 省份
            dialogProvince.show();
        } else if (v == tv_choosecity) {// 城市
            // The city and branch pickers open only after their list has loaded; taps before that
            // do nothing.
            if (listCities != null) {
                dialogCity = builder.setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("选择城市")
                        .setItems(listCities, this).create();
                dialogCity.show();
            }
        } else if (v == tv_choosebranchbank) {// 支行
            if (listBranches != null) {
                dialogBranch = builder.setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("选择支行")
                        .setItems(listBranches, this).create();
                dialogBranch.show();
            }
        } else if (v == textview_cardhint) {
            Functions.dialnumber(this, BankList.getBankPhoneNumber(bankInfo
                    .getBankCode()));
        }
    }

    private void sendSubmitBranchInfo() {
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
                UrlParser.FUND_BI_URL, null));
        // Sent once with no retries and a 50-second timeout, tagged 15007 so httpCompleted routes
        // the reply to getValidateResult.
        request.setRetryTimes(0);
        request.setTimeout(50 * 1000L);
        request.msg_id = 15007;
        Hashtable<String, String> params = new Hashtable<String, String>();

        String ID = FundApp.mUser.getID();
        String key = FundApp.mUser.getKey();
        String uid = FundApp.mUser.getUID();
        String time = TimeManager.getTimeForFund();
        // p1 is the MD5 of the user key, current fund time and uid joined by '|'; p2 is the MD5 of
        // uid, account number and branch code joined the same way.
        String p1 = MD5.toMD5(key + "|" + time + "|" + uid);
        String p2 = MD5.toMD5(uid + "|" + bankInfo.getAccountNo() + "|"
                + branchcode);
        params.put("bi", "changebranch");
        params.put("p0", ID);
        params.put("p1", p1);
        params.put("p2", p2);
        params.put("uid", uid);
        params.put("bankaccountno", bankInfo.getAccountNo());
        params.put("branchcode", branchcode);

        request.postParams = PostPamams.getParams(params);
        sendRequest(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through the app's GoBack stack instead of the default handling, and
                // the key is reported as consumed.
                FundApp.GoBack.goBack(this);
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void setGoBack() {
        Bundle gobackBundle = new Bundle();
        // Records this class name under back2 on the GoBack stack.
        gobackBundle
                .putString("back2", getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs are told apart by identity; dialogCity and dialogBranch hold the most recently
        // created instances.
        if (dialog == dialogProvince) {
            // Re-picking the current province does nothing; a new one clears city, branch and both
            // lists, then fetches the new cities.
            if (province == null || !province.equals(listProvince[which])) {
                province = listProvince[which];
                tv_chooseprovince.setText(province);
                tv_choosecity.setText("请选择城市");
                tv_choosebranchbank.setText("请选择正确的支行");
                hint = "请选择城市";
                city = null;
                branch = null;
                listCities = null;
                listBranches = null;
                sendGetCityRequest();
            }
        } else if (dialog == dialogCity) {
            // Same rule one level down: a new city clears the branch and its list, then fetches
            // that city's branches.
            if (city == null || !city.equals(listCities[which])) {
                city = listCities[which];
                tv_choosecity.setText(city);
                tv_choosebranchbank.setText("请选择正确的支行");
                hint = "请选择正确的支行";
                branch = null;
                listBranches = null;
                sendGetBranchRequest();
            }
        } else if (dialog == dialogBranch) {
            // which indexes both parallel arrays, giving the name and code of the same branch.
            branch = listBranches[which];
            branchcode = listBranchesCodes[which];
            tv_choosebranchbank.setText(branch);
        }
    }

    private void sendGetCityRequest() {
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
                UrlParser.FUND_DO_URL, null));
        request.msg_id = 15005;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("bankcode", bankInfo.getBankCode());
        // Province and city names are sent URL-encoded through urlEncode.
        params.put("province", urlEncode(province));
        params.put("type", "getcitys");
        request.postParams = PostPamams.getParams(params);
        sendRequest(request);
        // startProgress follows every list request; httpCompleted closes it through the index
        // count.
        startProgress();
    }

    public String urlEncode(String value) {
        String result;
        try {
            // The whole encoded string is upper-cased, e.g. "a b" encodes to "a+b" and becomes
            // "A+B"; if UTF-8 were unsupported the result would be empty.
            result = URLEncoder.encode(value, "UTF-8").toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    private void sendGetBranchRequest() {
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
                UrlParser.FUND_DO_URL, null));
        request.msg_id = 15006;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "getbranchs");
        params.put("bankcode", bankInfo.getBankCode());
        params.put("city", urlEncode(city));
        request.postParams = PostPamams.getParams(params);
        sendRequest(request);
        startProgress();
    }

    @Override
    public void obtainMsg(Message msg) {
        if (msg.what == CLOSE_PROGRESS_DIALOG) {
            // Acts only when a dialog is showing, then drops the reference and re-enables submit.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
                mProgressDialog = null;
                button_bankvalidate_submit.setEnabled(true);
            }
        } else if (msg.what == MSG_SUBMIT) {
            Toaster.showDialog(this, "温馨提示", "设置支行成功", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After the user confirms, result code 1 is set without data and the
                            // screen goes back.
                            setResult(1);
                            FundApp.GoBack.goBack(BankCardValidateActivity.this);
                        }
                    });
        } else if (msg.what == LOADINGBRANCH) {
            // Delayed from onCreate in the preset path; city already holds the preset city, so the
            // request uses it.
            sendGetBranchRequest();
        }
    }
}
