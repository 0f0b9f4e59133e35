package com.elveza.android.fund.activity.CashTreasure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elveza.android.ImageLoad.FileManager;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.AdActivity;
import com.elveza.android.fund.activity.FeedBack;
import com.elveza.android.fund.activity.FundDetailActivityGroup;
import com.elveza.android.fund.activity.fundtrade.BankCardValidateActivity;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.ModifyPasswordActivity;
import com.elveza.android.fund.activity.fundtrade.util.BankInfo;
import com.elveza.android.fund.activity.fundtrade.util.MyAssetsList;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.AdBean;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.update.DownLoadEM;
import com.elveza.android.fund.util.AssetsUtil;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.fund.util.adutil.DownloadAsyncTask;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 捷利宝离线缓存activity
 */
public class CashTreasureCacheActivity extends HttpListenerActivity implements HandlerInterface, GoBackable {

    public static final String TAG = "CashTreasureActivity";

    /**
     * Created once in initCashTreasure and used by every later step, so initCashTreasure must run
     * before anything loads a URL or reads loading state.
     */
    private HTML5WebView mWebView;
    public static final String KEY_CASHTREASURE = "crashtreasure";
    /**
     * Mutable and static: getBaseUrl overwrites it with the local dist directory, so its value
     * depends on whether a page has already been loaded.
     */
    public static String CASH_URL = "http://203.0.113.10";// 现金宝前置路径
    /**
     * Computed once when the class is initialised, from the starting value of CASH_URL, so later
     * changes to CASH_URL do not reach it.
     */
    public static String BASE_URL = CASH_URL + "/app/index.html";
    private String loadUrl;
    /**
     * The page navigates to these pseudo-URLs to ask for native actions; MyWebViewClient matches
     * most of them exactly and the ones carrying data by prefix.
     */
    private final String GOBACK_NATIVE = "action://backToNative";// 退回到界面
    private final String GOTO_FEEDBACK = "action://suggest";// 进入意见反馈
    private final String GOTO_MODIFY_PWORD = "action://changePassword";// 进入修改密码界面
    private final String SAFE_EXIT = "action://exit";// 结束登录状态，退回到初始界面
    private final String OVERTIME_LOGIN_AGAIN = "action://backToLogin";// 超时重新登录
    private final String GOTOFUND_DETAIL_START = "action://goToFundDetail";// 进入基金详情界面
    private final String FAST_CAST_OPENPDF = "action://openWitNgoPdf";// 打开捷利宝说明书的pdf
    private final String CASH_LOADFINISH = "action://removeLoading";// 加载完毕消除loading效果
    private final String GOBACK_NATIVE_TOHOME = "action://backToHomeMenu";// 返回到最外层
    private final String GOTO_BANKCARD = "action://bankcard";// 银行卡生效
    private final String GOTO_FUNDPURCHASE = "action://hqbBuyFund";// 买基金
    private final String GOTO_FUNDTRANSFER = "action://transfter";// 基金转换
    /**
     * Replaced in initCashTreasure by a version that also carries huodong, server and
     * unCommomCharacter.
     */
    private String JAVASCRIPT_SETNEWBRANCH = "javascript:window.nativeFeatures={set_branch_bank:true,hqbBuyFund:true,transfer:true}";
    private final String GOTO_FUNDTRANSFERITEM = "action://goToTransferItem";// 基金转换
    /**
     * Each PARAMSn placeholder is meant to be filled by getUrl from the nth entry of a parameter
     * array.
     */
    private final String Url = BASE_URL
            + "#mobileKey=PARAMS1&&uToken=PARAMS2&&cToken=PARAMS3&&sdk=PARAMS4&&customerNo=PARAMS5&&time=PARAMS6&&loginKey=PARAMS7&&userName=PARAMS8&&p0=PARAMS9&&goPage=PARAMS10";
    private MyHandlerManager.MyHandler mHandler;
    /**
     * Becomes PARAMS10, the tenth hash value, and tells the page which view to open first.
     */
    private String goPage = "index";
    public static final String FromTradeMain = "fromTradeMain";
    /**
     * Read from the intent in onCreate and used only on SAFE_EXIT to decide whether to trim the
     * back stack to one entry.
     */
    private boolean isFromTradeMain = false;
    public static final String FromLoginTarget = "fromLoginTarget";
    private boolean isFromLoginTarget = false;

    /**
     * Set by shouldUpdateVersion only when the server version differs, and saved as the server
     * version only when message 1 arrives.
     */
    private String version;
    /**
     * Copied into the feature script when initCashTreasure runs, so it has to be set before this
     * activity is created to take effect.
     */
    public static boolean hasHuoDong = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the handler is fetched and before any extras are read, so the web view and
        // feature script exist before any request can call back.
        initCashTreasure();
        mHandler = MyHandlerManager.getHandlerManager().getHandler(this);

        // Only the first matching flag counts, in the order recharge, norWit, fastWit. With
        // recharge and a fund with code 000001 and name X, goPage becomes "recharge/000001/X".
        if (getIntent().getBooleanExtra("recharge", false)) {
            goPage = "recharge";
            if (getIntent().getSerializableExtra("fund") != null) {
                Fund fund = (Fund) getIntent().getSerializableExtra(
                        "fund");
                goPage = goPage + "/" + fund.getmFundCode() + "/" + fund.getmFundName();
            }
        } else if (getIntent().getBooleanExtra("norWit", false)) {
            goPage = "norWit";
            if (getIntent().getSerializableExtra("fund") != null) {
                Fund fund = (Fund) getIntent().getSerializableExtra(
                        "fund");
                goPage = goPage + "/" + fund.getmFundCode() + "/" + fund.getmFundName();
            }
        } else if (getIntent().getBooleanExtra("fastWit", false)) {
            goPage = "fastWit";
            if (getIntent().getSerializableExtra("fund") != null) {
                Fund fund = (Fund) getIntent().getSerializableExtra(
                        "fund");
                goPage = goPage + "/" + fund.getmFundCode() + "/" + fund.getmFundName();
            }
        }

        isFromTradeMain = getIntent().getBooleanExtra(FromTradeMain, false);
        isFromLoginTarget = getIntent().getBooleanExtra(FromLoginTarget, false);

        // The page is not loaded here; loading waits until the version reply or a failure reaches
        // obtainMsg.
        sendGetCashVersionRequest();

    }

    /**
     * Also points CASH_URL at the local dist directory as a side effect. With storage path
     * "/data/app/", it returns
     * "/data/app/dist/index.html#mobileKey=PARAMS1&&...&&goPage=PARAMS10".
     */
    private String getBaseUrl() {
        CASH_URL = Functions.getFileStoragePath(this) + "dist/";
        return Functions.getFileStoragePath(this) + "dist/"
                + "index.html#mobileKey=PARAMS1&&uToken=PARAMS2&&cToken=PARAMS3&&sdk=PARAMS4&&customerNo=PARAMS5&&time=PARAMS6&&loginKey=PARAMS7&&userName=PARAMS8&&p0=PARAMS9&&goPage=PARAMS10";

    }

    /**
     * 初始化现金宝
     */
    private void initCashTreasure() {
        // Builds the script that sets window.nativeFeatures, using the server URL and matching
        // content read at creation time.
        JAVASCRIPT_SETNEWBRANCH = "javascript:window.nativeFeatures={set_branch_bank:true,hqbBuyFund:true,transfer:true,huodong:"
                + hasHuoDong
                + ",server:'"
                + UrlParser.FUND_L_URL
                + "',unCommomCharacter:'"
                + MyAssetsList.getRaleContent(this).getMatchContent() + "'}";
        mWebView = new HTML5WebView(CashTreasureCacheActivity.this, false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The layout returned by HTML5WebView, not the bare WebView, becomes the content view.
        setContentView(mWebView.getLayout());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Copies the bundled site to storage before the stored server version is read and handed
        // to the web view as a "v"-prefixed string.
        AssetsUtil.getInstance(this).copyAssetsToSd();
        mWebView.setHQBVersion("v" + AssetsUtil.getInstance(this).getServerVersion());
    }

    /**
     * 发送获取现金宝版本号请求
     */
    private void sendGetCashVersionRequest() {
        // Posts type=servvertest; the response body is treated as the version string in
        // httpCompleted.
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
                UrlParser.FUND_DO_URL, null));
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "servvertest");
        request.postParams = PostPamams.getParams(params);
        sendRequest(request);
    }

    /**
     * Handler message codes; 0 and 1 are also handled in obtainMsg, but this class never sends
     * them itself.
     */
    private final int MSG_CONNECTFAIL = 2;// 连接失败

    private final int MSG_VERSIONJUDGE = 3;

    /**
     * Turns on DOM storage and an 8 MB application cache in the app's cache directory, with file
     * access allowed.
     */
    private void cacheInitWebView(HTML5WebView mWebView) {

        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        String appCachePath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);

    }

    /**
     * 返回执行现金宝内运行
     */
    public void innerGoBack() {
        String rv = "javascript:nativeBack()";
        mWebView.loadUrl(rv);
        Log.d(">>>>>>>goinnerGoback", ">>>>>>>goinnerGoback");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from any child screen opened below.
        CheckCurrentTask.onCashResume(this);

    }

    private void loadURL() {
        // The array order must match PARAMS1 to PARAMS10: device id, uToken, cToken, SDK level,
        // UID, time, key, user name, ID, goPage.
        loadUrl = getUrl(
                getBaseUrl(),
                new String[]{Functions.getDeviceId(this), FundApp.mUser.getuToken(),
                        FundApp.mUser.getcToken(), String.valueOf(Build.VERSION.SDK_INT),
                        FundApp.mUser.getUID(), TimeManager.getTimeForCash(),
                        FundApp.mUser.getKey(), FundApp.mUser.getUserName(),
                        FundApp.mUser.getID(), goPage});
        mWebView.loadUrl("file://" + loadUrl);
    }

    private void gotoFundPurchase() {
        // Every native screen opened from the page first pushes this class onto FundApp.GoBack so
        // that going back returns here.
        setGoBack();
        Intent intent = new Intent(CashTreasureCacheActivity.this,
                FundPurchaseActivity.class);
        startActivity(intent);

    }

    public void goToTransferItem(Map<String, String> map) {
        setGoBack();
        Intent intent = new Intent(CashTreasureCacheActivity.this, CashTransferActivity.class);
        intent.putExtra("fundname", map.get("fundname"));
        intent.putExtra("fundcode", map.get("fundcode"));
        // Request code 1 means onActivityResult will look for a "callback" extra to run in the
        // page.
        startActivityForResult(intent, 1);
    }

    public void goToTransfer() {
        setGoBack();
        Intent intent = new Intent(CashTreasureCacheActivity.this, CashTransferActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 银行卡生效
     */
    private void goToBankCard(Map<String, String> data) {
        // Only bankName is URI-decoded; accountNo, bankCode and bankCardNo are passed on as they
        // appear in the URL.
        BankInfo info = new BankInfo(
                data.get("accountNo"),
                data.get("bankCode"),
                TextUtils.decodeURIComponent(data
                        .get("bankName")), data
                .get("bankCardNo"));
        setGoBack();
        Intent intent = new Intent(
                CashTreasureCacheActivity.this,
                BankCardValidateActivity.class);
        intent.putExtra(BankInfo.CLASSNAME, info);
        // Request code 0: a result code of 1 tells the page that the card check succeeded.
        startActivityForResult(intent, 0);
    }

    private Map<String, String> parsUrl(String url) {
        Map<String, String> data = new HashMap<String, String>();
        String[] p_url = url.substring(url.indexOf("?") + 1).split("&&");
        for (int i = 0; i < p_url.length; i++) {
            data.put(p_url[i].split("=", -1)[0], p_url[i].split("=", -1)[1]);
        }
        return data;
    }

    /**
     * Built on first use and reused, so the page can request the notice any number of times and
     * still get one dialog.
     */
    Dialog pdfDialog;

    private void gotoShowPdf() {

        if (pdfDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cashtrasuretitle)
                    .setMessage(R.string.cashtrasurecontent)
                    .setPositiveButton("关闭", null);
            pdfDialog = builder.create();
        }
        // Guards against stacking a second show call when the page sends the action again while
        // the dialog is open.
        if (!pdfDialog.isShowing()) {
            pdfDialog.show();
        }

    }

    private void back() {
        FundApp.GoBack.goBack(this);
    }

    private void backToHome() {
        // Shrinks the back stack to one entry before going back, so the app returns to its
        // outermost screen.
        FundApp.GoBack.setBackStackSize(1);
        FundApp.GoBack.goBack(this);
    }

    /**
     * 进入意见反馈
     */
    private void gotoFeedBack() {
        setGoBack();
        startActivity(new Intent(this, FeedBack.class).putExtra("feedstyle",
                "2"));
    }

    /**
     * 进入修改密码界面
     */
    private void gotoModifyPassword() {
        setGoBack();
        startActivity(new Intent(this, ModifyPasswordActivity.class));
    }

    /**
     * 超时重新登陆
     */
    private void gotoOverTimeLogin() {
        // Ends the login state first, then starts this same activity class again through the trade
        // launcher, which is expected to route through login.
        LoginActivity.quit(CashTreasureCacheActivity.this, true);
        TradeLauncher.startActivityWithCash(CashTreasureCacheActivity.this, CashTreasureCacheActivity.this.getClass(), null, true);
    }

    /**
     * 进入基金详情界面
     */
    private void gotoFundDetail(String mfundCode, String mfundName) {
        // The detail screen is always given the currency fund type, whatever fund the page names.
        Fund mfund = new Fund();
        mfund.setmFundType(FundApp.FUND_TYPENAME_CURRENCY);
        mfund.setmFundCode(mfundCode);
        mfund.setmFundName(mfundName);
        setGoBack();
        Intent intent = new Intent(CashTreasureCacheActivity.this, FundDetailActivityGroup.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("fund", mfund);
        intent.putExtras(mBundle);
        startActivity(intent);

    }

    /**
     * 通知html页面处理
     */
    public void webViewInnerGoback() {
        // Asks the page to report document.body.offsetHeight through
        // ShareInterface.AdjustWebViewHeight.
        String rv = "javascript:window.ShareInterface.AdjustWebViewHeight(document.body.offsetHeight)";
        mWebView.loadUrl(rv);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void setIntentData() {

    }

    private void printLog(String logMg) {
        Log.e(TAG, logMg);
    }

    /**
     * 发送退出登录请求
     */
    private void sendRequest() {
        // Logout request with msg_id 10015. p1 is the MD5 of "key|time|uid", for example
        // MD5("k|t|42") for key k, time t and UID 42; p2 is the MD5 of the UID alone.
        String uid = FundApp.mUser.getUID();
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(
                UrlParser.FUND_DO_URL, null));
        request.msg_id = 10015;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "logout");
        params.put("p0", FundApp.mUser.getID());
        params.put(
                "p1",
                MD5.toMD5(FundApp.mUser.getKey() + "|"
                        + TimeManager.getTimeForFund() + "|" + uid));
        params.put("p2", MD5.toMD5(uid));
        params.put("uid", uid);
        request.postParams = PostPamams.getParams(params);
        if (request != null) {
            sendRequest(request);
            startProgress();
        }
    }

    @Override
    public void setGoBack() {
        // Records this class under "back2" so the stack in FundApp.GoBack can return to this
        // activity.
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }

    /**
     * Replaces PARAMS1 to PARAMSn in order, one first match each. The order matters because
     * "PARAMS1" is also the start of "PARAMS10": since PARAMS1 comes first in the template, step 1
     * hits the right one and PARAMS10 is still whole at step 10. Only the template, not the filled
     * URL, is logged.
     */
    private String getUrl(String iURL, String[] params) {
        String returnValue = iURL;
        if (params != null) {
            int len = params.length;

            for (int i = 0; i < len; i++) {
                String paStr = "PARAMS" + (i + 1);
                returnValue = returnValue.replaceFirst(paStr, params[i]);
            }
        }
        printLog(iURL);
        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 comes from goToBankCard and request 1 from the transfer screens; other codes
        // are ignored.
        if (requestCode == 0) {
            if (resultCode == 1) {
                String rv = "javascript:action_callback_bankcard(true)";
                mWebView.loadUrl(rv);
            }
        } else if (requestCode == 1) {
            // A "callback" extra of "refresh" makes the page run javascript:refresh().
            if (data != null && data.getStringExtra("callback") != null)
                callJavaScript(data.getStringExtra("callback") + "()");
        }
    }

    public void callJavaScript(String js) {
        String rv = "javascript:" + js;
        mWebView.loadUrl(rv);
    }

    /**
     * A missing stored version or any string mismatch means an update: ver is kept in version and
     * saving it waits for message 1. When they match, ver is saved at once and false is returned.
     * Stored "1.2" with reply "1.3" returns true; "1.3" with "1.3" returns false.
     */
    private boolean shouldUpdateVersion(String ver) {

        String tmpVer = AssetsUtil.getInstance(this).getServerVersion();
        Logger.d("cashTreasure", "old:" + tmpVer + " new:" + ver);
        if (tmpVer == null || !tmpVer.equals(ver)) {
            version = ver;
            return true;
        }
        AssetsUtil.getInstance(this).setServerVersion(ver);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets HTML5WebView release its resources after the activity's own teardown.
        mWebView.onDestory();
    }

    /**
     * Returning true for a matched action stops the WebView from trying to load the pseudo-URL;
     * only unmatched URLs return false and load normally.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("新加载的URl..........", url);
            if (url.equals(GOBACK_NATIVE)) {

                back();
            } else if (url.equals(GOTO_FEEDBACK)) {

                gotoFeedBack();
            } else if (url.equals(GOTO_MODIFY_PWORD)) {

                gotoModifyPassword();
            } else if (url.equals(SAFE_EXIT)) {

                // Logs out locally first; when the screen was opened from the trade main or login
                // target flow, the stack is cut to one entry so back() lands at the outermost
                // screen.
                LoginActivity.quit(CashTreasureCacheActivity.this, true);
                if (isFromTradeMain || isFromLoginTarget) {
                    FundApp.GoBack.setBackStackSize(1);
                }
                back();
            } else if (url.equals(OVERTIME_LOGIN_AGAIN)) {
                gotoOverTimeLogin();
            } else if (url.startsWith(GOTOFUND_DETAIL_START)) {
                String code = url.substring(url.indexOf("=") + 1,
                        url.indexOf("=") + 7);
                String name = url.substring(url.lastIndexOf("=") + 1);

                try {
                    // The code is expected to be ASCII digits, which are the same bytes in UTF-8;
                    // the name is URI-decoded.
                    code = new String(code.getBytes("US-ASCII"), "UTF-8");
                    name = TextUtils.decodeURIComponent(name);

                    Log.d(">>>>>>>>>>>code", code);
                    Log.d(">>>>>>>>>>>name", name);
                    gotoFundDetail(code, name);
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
            } else if (url.equals(FAST_CAST_OPENPDF)) {
                gotoShowPdf();
            } else if (url.equals(CASH_LOADFINISH)) {
                // The page reports that it has finished loading, so the loading overlay is removed
                // and the feature object is injected again.
                mWebView.finishLoading();
                mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
            } else if (url.equals(GOBACK_NATIVE_TOHOME)) {
                backToHome();
            } else if (url.startsWith(GOTO_BANKCARD)) {
                Map<String, String> param = parsUrl(url);
                goToBankCard(param);
            } else if (url.equals(GOTO_FUNDPURCHASE)) {
                gotoFundPurchase();
            } else if (url.equals(GOTO_FUNDTRANSFER)) {
                goToTransfer();
            } else if (url.startsWith(GOTO_FUNDTRANSFERITEM)) {
                Map<String, String> param = parsUrl(url);
                goToTransferItem(param);
            } else if (url.startsWith("action://huodong")) {
                try {
                    // 从界面解析出json数据
                    String s = URLDecoder.decode(url, "UTF-8");
                    String json = s.substring(s.indexOf("data=") + 5);
                    Intent i = new Intent(CashTreasureCacheActivity.this,
                            AdActivity.class);
                    // 获取json数据
                    JSONObject jsonObject = new JSONObject(json);
                    AdBean adBean = new AdBean();
                    adBean.setImageUrl(jsonObject.optString("image"));
                    adBean.setNetUrl(jsonObject.optString("url"));
                    adBean.setWebShareUrl(jsonObject.optString("url2"));
                    adBean.setLotteryUrl(jsonObject.optString("url3"));
                    adBean.setJieKouURL(jsonObject.optString("jieKouURL"));

                    // 如果有分享内容下载图片分享
                    JSONObject innerJsonObject = jsonObject
                            .optJSONObject("shareData");
                    // Share fields are filled only when shareData is present; otherwise the share
                    // image URL stays whatever AdBean holds by default.
                    if (innerJsonObject != null) {
                        adBean.setShareJpgUrl(innerJsonObject.optString("pic"));
                        adBean.setTitle(innerJsonObject.optString("title"));
                        adBean.setContent(innerJsonObject.optString("content"));
                        adBean.setClickUrl(innerJsonObject.optString("url"));
                    }
                    adBean.setType(jsonObject.optString("type"));

                    // The pair is the share image URL and its target path; the target is stored on
                    // the bean before AdActivity starts, so that screen knows where the image will
                    // appear.
                    String[] downArrays = {
                            adBean.getShareJpgUrl(),
                            FileManager
                                    .getSaveFilePath(CashTreasureCacheActivity.this)
                                    + "weixinicon.png"};
                    adBean.setSaveJpgRoot(downArrays[1]); // 微信分享用下载的图片

                    // 传递adBean对象
                    i.putExtra("adBean", adBean);
                    setGoBack();
                    startActivity(i);

                    // The download starts after AdActivity is launched and runs in the background,
                    // so the image may not exist yet when that screen opens.
                    DownloadAsyncTask task = new DownloadAsyncTask();
                    task.execute(downArrays);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // 证书无效时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Runs before the default handling on every finished page, so each page, including a
            // reload, gets the nativeFeatures object.
            mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(CashTreasureCacheActivity.this, "加载失败",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always forwarded to the page first. If the web view has finished loading, the
        // key is consumed; otherwise the update download is closed, update files are deleted and
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            innerGoBack();

        }

        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        if (mWebView.isLoadingFinished())
            return true;
        else {
            DownLoadEM.getInstance().closeDownLoad();
            AssetsUtil.getInstance(this).deleteUpdateFiles();
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        // A null response is dropped, so no version check happens and the page is never loaded
        // from it.
        if (resp == null) {
            return;
        }

        // Only a SpecialResponse counts; its content is passed as the version string under
        // MSG_VERSIONJUDGE so the check runs in obtainMsg.
        if (resp instanceof SpecialResponse) {
            SpecialResponse response = (SpecialResponse) resp;
            String version = response.content;
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_VERSIONJUDGE;
            msg.obj = version;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void exception(Exception e, HttpHandler handler) {
        // An exception with a null message shows no dialog. A message beginning with "timeout"
        // picks the timeout text; all others pick the general failure text.
        if (e.getMessage() != null) {
            String message;
            if (e.getMessage().startsWith("timeout")) {
                message = "网络连接超时，请重试。";
            } else {
                message = "网络连接失败，请重试。";
            }
            Message m = mHandler.obtainMessage();
            m.what = MSG_CONNECTFAIL;
            m.obj = message;
            mHandler.sendMessage(m);
        }

    }

    @Override
    public void obtainMsg(Message msg) {

        if (msg.what == 0) {// 判断更新进度
            // arg1 carries the update progress value passed to the web view.
            mWebView.setUpdateProgress(msg.arg1);
        } else if (msg.what == 1) {
            // Saves the version recorded by shouldUpdateVersion before loading, so the next launch
            // sees it as current.
            AssetsUtil.getInstance(this).setServerVersion(version);
            loadURL();
        } else if (msg.what == MSG_CONNECTFAIL) {
            // Retry repeats the version request; cancel leaves through FundApp.GoBack, so the page
            // never loads without a version reply.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("温馨提示").setMessage((String) msg.obj)
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendGetCashVersionRequest();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FundApp.GoBack.goBack(CashTreasureCacheActivity.this);
                        }
                    }).create();
            dialog.show();
        } else if (msg.what == MSG_VERSIONJUDGE) {
            // The version arrives as msg.obj. A new version clears the web view and starts the zip
            // download with mHandler; a matching one loads the local page at once and injects the
            // features.
            String version = String.valueOf(msg.obj);
            if (shouldUpdateVersion(version)) {
                mWebView.clearWebView();
                DownLoadEM.getInstance().startUpdateHtmlZip(mHandler);
            } else {
                loadURL();
                mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
            }
        }

    }
}
