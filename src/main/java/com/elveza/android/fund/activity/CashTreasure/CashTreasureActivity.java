package com.elveza.android.fund.activity.CashTreasure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.elveza.android.fund.adapter.ShareGridAdapter;
import com.elveza.android.fund.bean.AdBean;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.ShareBean;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.utils.Utils;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.ImageUtil;
import com.elveza.android.fund.util.MD5;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.SelfLoadManager;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.TradeLauncher;
import com.elveza.android.fund.util.adutil.DownloadAsyncTask;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.text.TextUtils;
import com.elveza.android.fund.weibo.ShareSinaWeiboActivity;
import com.elveza.android.fund.weibo.ShareTXWeiboActivity;
import com.elveza.android.fund.wxapi.WXEntryActivity;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;
import com.elveza.android.weixin.WeixinUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CashTreasureActivity extends HttpListenerActivity implements GoBackable, HandlerInterface {

    public static final String TAG = CashTreasureActivity.class.getName();

    private final String GOBACK_NATIVE = "action://backToNative";

    private final String GOTO_FEEDBACK = "action://suggest";

    private final String GOTO_MODIFY_PWORD = "action://changePassword";

    private final String GOTO_SHARE = "action://hqbShareApp";

    private final String SAFE_EXIT = "action://exit";

    private final String OVERTIME_LOGIN_AGAIN = "action://backToLogin";

    private final String GOTOFUND_DETAIL_START = "action://goToFundDetail";

    private final String FAST_CAST_OPENPDF = "action://openWitNgoPdf";

    private final String CASH_LOADFINISH = "action://removeLoading";

    private final String GOBACK_NATIVE_TOHOME = "action://backToHomeMenu";

    private final String GOTO_BANKCARD = "action://bankcard"; // 跳转到银行卡操作

    private final String GOTO_FUNDPURCHASE = "action://hqbBuyFund"; // 跳转到货币基金购买界面

    private final String GOTO_FUNDTRANSFER = "action://transfter"; // 跳转到货币基金转入界面

    // 设置原生分支提供给js调用，onCreate中会补充服务器地址等信息
    private String JAVASCRIPT_SETNEWBRANCH = "javascript:window.nativeFeatures={set_branch_bank:true"
            + ",hqbBuyFund:true" + ",transfer:true" + ",huodong:true"
            + ",supportHqbShareApp:true}";

    private final String GOTO_FUNDTRANSFERITEM = "action://goToTransferItem"; // 带基金参数跳转到转换界面

    private final String GOTO_HUODONG = "action://huodong";

    /**
     * getUrl replaces PARAMS1 to PARAMS10 in order. BASE_URL is static, so it is already set when
     * this instance field is built, even though it is declared further down. Every value sits
     * after '#', so urlForLog can cut all of them off before logging.
     */
    private final String Url = BASE_URL
            + "#mobileKey=PARAMS1&&uToken=PARAMS2&&cToken=PARAMS3&&sdk=PARAMS4&&customerNo=PARAMS5&&time=PARAMS6&&loginKey=PARAMS7&&userName=PARAMS8&&p0=PARAMS9&&goPage=PARAMS10";

    public static final String KEY_CASHTREASURE = "crashtreasure";

    public static final String KEY_CASHKEY_CHARGE = "crash_key_charge";

    public static final String KEY_RECHARGE = "key_charge";

    public static final String FromTradeMain = "fromTradeMain";// 是否由交易主界面跳转来

    public static final String FromLoginTarget = "fromLoginTarget";// 是否由登录目标跳转来

    /**
     * When this or isFromLoginTarget is true, the exit action shrinks the back stack to one entry
     * before going back.
     */
    private boolean isFromTradeMain = false;

    private boolean isFromLoginTarget = false;

    /**
     * The share popup is built once in initView, shown on the share action and dismissed by back,
     * an outside touch or a finished grid choice.
     */
    private PopupWindow mPopupWindow;

    /**
     * A 150x150 share thumbnail, built on first use and reused by both grid cases 0 and 1 until it
     * is recycled.
     */
    private Bitmap thumbBmp;

    private IWXAPI api;

    // 活动标志
    public static boolean hasHuoDong = false;
    /**
     * The what value that httpCompleted uses for the version message and obtainMsg switches on.
     */
    private static final int MSG_GETVERSION = 1;

    /**
     * The primary page address. changeBeiURL builds the backup address from UrlParser.CASH_URL_BEI
     * instead.
     */
    public static String BASE_URL = UrlParser.CASH_URL + "/app/index.html";

    /**
     * Filled only by the share action. Grid item clicks do nothing while it is still null.
     */
    private ShareBean mShareBean;

    /**
     * Obtained for this activity at the start of onCreate. httpCompleted posts the server version
     * through it.
     */
    private MyHandlerManager.MyHandler mHandler;

    /**
     * The current start URL, primary at first and backup after changeBeiURL. Its fragment carries
     * tokens and keys, so logs use urlForLog(loadUrl).
     */
    private String loadUrl;

    /**
     * Stays "index" unless one of the intent flags in onCreate chooses another page.
     */
    private String goPage = "index";

    private HTML5WebView mWebView;

    /**
     * Built lazily by gotoShowPdf and reused afterwards, so repeated actions never stack a second
     * dialog.
     */
    Dialog pdfDialog;

    /**
     * A single Timer for the load timeout. onDestroy and the load-finished action cancel it.
     */
    Timer timer = new Timer();

    /**
     * Becomes true when the timeout is scheduled or loading finishes, so obtainMsg and exception
     * schedule the task at most once.
     */
    private boolean timing;

    /**
     * Runs 60 seconds after it is scheduled unless the timer is cancelled first. It shows a
     * timeout dialog, and confirming it logs the failure and leaves the page.
     */
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            Toaster.showDialog(CashTreasureActivity.this, "温馨提示", "加载超时", "确认",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds a stamp such as year_month_day hour_minute_second millis. One
                            // is added to MONTH because Calendar months start at zero.
                            GregorianCalendar c = new GregorianCalendar();
                            String time = c.get(Calendar.YEAR) + "_" + (c.get(Calendar.MONTH) + 1) + "_"
                                    + c.get(Calendar.DATE) + " "
                                    + c.get(Calendar.HOUR_OF_DAY) + "_" + c.get(Calendar.MINUTE) + "_"
                                    + c.get(Calendar.SECOND) + " " + c.get(Calendar.MILLISECOND);
                            // The URL is cut at '#' so the session values are not sent with the
                            // log. The current feature script is sent along with it.
                            String content = time + "  timeout_url:" + urlForLog(loadUrl) + "  JAVASCRIPT:"
                                     + JAVASCRIPT_SETNEWBRANCH;
                            SelfLoadManager.getInstance(CashTreasureActivity.this).sendLogMessage(content);
                            // The activity goes back first and only then clears the web view.
                            FundApp.GoBack.goBack(CashTreasureActivity.this);
                            mWebView.clearWebView();
                        }
                    });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before sendGetCashVersionRequest runs, because httpCompleted
        // posts through it.
        mHandler = MyHandlerManager.getHandlerManager().getHandler(CashTreasureActivity.this);

        // Rebuilds the feature script with the current hasHuoDong flag, the server address from
        // preferences and the matched content. The result replaces the default in the field
        // initializer, and every later injection uses it.
        JAVASCRIPT_SETNEWBRANCH = "javascript:window.nativeFeatures={set_branch_bank:true" + ",hqbBuyFund:true"
                + ",transfer:true" + ",huodong:" + hasHuoDong + ","
                + "server:'"
                + ServerIPManager.getInstance(this).getUrlForCashTreasure(getPreference()) + "',unCommomCharacter:'"
                + MyAssetsList.getRaleContent(this).getMatchContent()
                + "',supportHqbShareApp:true}";// 设置原生分支提供给js调用
        mWebView = new HTML5WebView(this, false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The content view is the HTML5WebView layout, not the bare WebView. The share code
        // toggles that wrapper's halfTranView.
        setContentView(mWebView.getLayout());
        // The client is set before any page loads, so the first action URL is already intercepted.
        mWebView.setWebViewClient(new MyWebViewClient());
        cacheInitWebView(mWebView);

        // The flags are checked in the order recharge, norWit, fastWit, witGuide, and the first
        // true one wins. A "fund" extra appends its code and name, so recharge with code 000001
        // and name A gives goPage "recharge/000001/A".
        if (getIntent().getBooleanExtra("recharge", false)) {
            goPage = "recharge";
            if (getIntent().getSerializableExtra("fund") != null)
            {
                Fund fund = (Fund)getIntent().getSerializableExtra("fund");

                goPage+="/"+ fund.getmFundCode() + "/"
                        + fund.getmFundName();
            }
        }
        else if (getIntent().getBooleanExtra("norWit", false)) {
            goPage = "norWit";
            if (getIntent().getSerializableExtra("fund") != null)
            {
                Fund fund = (Fund)getIntent().getSerializableExtra("fund");

                goPage += "/"+ fund.getmFundCode() + "/"
                        + fund.getmFundName();
            }
        }
        else if (getIntent().getBooleanExtra("fastWit", false)) {
            goPage = "fastWit";
            if (getIntent().getSerializableExtra("fund") != null)
            {
                Fund fund = (Fund)getIntent().getSerializableExtra("fund");

                goPage += "/"+ fund.getmFundCode() + "/"
                        + fund.getmFundName();
            }
        } else if (getIntent().getBooleanExtra("witGuide", false)) {
            goPage = "witGuide";
            if (getIntent().getSerializableExtra("fund") != null)
            {
                Fund fund = (Fund)getIntent().getSerializableExtra("fund");

                goPage += "/"+ fund.getmFundCode() + "/"
                        + fund.getmFundName();
            }
        }


        // The array order must match PARAMS1 to PARAMS10: device id, uToken, cToken, SDK level,
        // UID, time, key, user name, ID, goPage.
        loadUrl = getUrl(Url, new String[] { Functions.getDeviceId(this), FundApp.mUser.getuToken(),
                FundApp.mUser.getcToken(), Build.VERSION.SDK_INT + "", FundApp.mUser.getUID(),
                TimeManager.getTimeForCash(), FundApp.mUser.getKey(), FundApp.mUser.getUserName(),
                FundApp.mUser.getID(), goPage });
        Log.d("LoginURL>>>>>", urlForLog(loadUrl));

        // These flags are read from the intent only here. The exit action uses them to decide how
        // far back to go.
        isFromTradeMain = getIntent().getBooleanExtra(FromTradeMain, false);
        isFromLoginTarget = getIntent().getBooleanExtra(FromLoginTarget, false);

        initView();

        // The page is not loaded here. It loads when the version response reaches obtainMsg or
        // when the request fails in exception.
        sendGetCashVersionRequest();
        // "-" is the default getSharedPerferenceVer returns when no version is stored, so a
        // version label is shown only after one was saved.
        if (!getSharedPerferenceVer().equals("-")) {
            mWebView.setHQBVersion("v" + getSharedPerferenceVer());
        }
    }

    private void sendGetCashVersionRequest() {
        // Posts type=servver to the fund endpoint. httpCompleted takes the response content as the
        // version string.
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "servver");
        request.postParams = PostPamams.getParams(params);
        sendRequest(request);
    }

    /**
     * Turns on DOM storage and an app cache of 1024*1024*8 = 8,388,608 bytes, stored in the
     * application cache directory with file access allowed.
     */
    private void cacheInitWebView(HTML5WebView webview) {
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webview.getSettings().setAppCachePath(appCachePath);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAppCacheEnabled(true);
    }

    // 通知页面执行返回
    public void innerGoBack() {
        // Hands back navigation to the page by calling its nativeBack function.
        String rv = "javascript:nativeBack()";
        mWebView.loadUrl(rv);
        Log.d(">>>>>>>goinnerGoback", ">>>>>>>goinnerGoback");

    }

    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, every time the activity comes to the front.
        CheckCurrentTask.onCashResume(this);
    }

    private void gotoFundPurchase() {
        // Every launch helper below calls setGoBack first, so the back stack knows to return to
        // this class.
        setGoBack();
        Intent intent = new Intent(this, FundPurchaseActivity.class);
        startActivity(intent);
    }

    /**
     * Uses request code 1. onActivityResult then runs the page callback named in the result's
     * "callback" extra.
     */
    public void goToTransferItem(Map<String, String> params) {
        setGoBack();
        Intent intent = new Intent(this, CashTransferActivity.class);
        intent.putExtra("fundname", params.get("fundname"));
        intent.putExtra("fundcode", params.get("fundcode"));
        startActivityForResult(intent, 1);
    }

    public void goToTransfer() {
        setGoBack();
        Intent intent = new Intent(this, CashTransferActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Uses request code 0. A result code of 1 makes onActivityResult call
     * action_callback_bankcard(true) in the page. The bank name arrives URI-encoded and is decoded
     * here.
     */
    private void goToBankCard(Map<String, String> params) {
        BankInfo info = new BankInfo(params.get("accountNo"), params.get("bankCode"),
                TextUtils.decodeURIComponent(params.get("bankName")), params.get("bankCardNo"));
        setGoBack();
        Intent intent = new Intent(this, BankCardValidateActivity.class);
        intent.putExtra(BankInfo.CLASSNAME, info);
        startActivityForResult(intent, 0);
    }

    private Map<String, String> parsUrl(String url) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        String[] paramArray = url.substring(url.indexOf("?") + 1).split("&&");
        for (int i = 0; i < paramArray.length; i++) {
            String[] pair = paramArray[i].split("=");
            paramsMap.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return paramsMap;
    }

    private void gotoShowPdf() {

        // Builds the dialog only once. The check below keeps a second show call off a dialog that
        // is already visible.
        if (pdfDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cashtrasuretitle).setMessage(R.string.cashtrasurecontent)
                    .setPositiveButton("关闭", null);
            pdfDialog = builder.create();
        }
        if (!pdfDialog.isShowing()) {
            pdfDialog.show();
        }

    }

    private void back() {
        FundApp.GoBack.goBack(this);
    }

    private void backToHome() {
        // Shrinking the back stack to one entry before goBack returns to the home menu rather than
        // the previous screen.
        FundApp.GoBack.setBackStackSize(1);
        FundApp.GoBack.goBack(this);
    }

    private void gotoFeedBack() {
        setGoBack();
        // Opens feedback with feedstyle "2"; the extra is set on the intent here.
        startActivity(new Intent(this, FeedBack.class).putExtra("feedstyle", "2"));
    }

    private void gotoModifyPassword() {
        setGoBack();
        startActivity(new Intent(this, ModifyPasswordActivity.class));
    }

    private void gotoOverTimeLogin() {
        // Logs out and then relaunches this class through TradeLauncher. No setGoBack entry is
        // pushed on this path.
        LoginActivity.quit(this, true);
        TradeLauncher.startActivityWithCash(this, getClass(), null, true);
    }

    private void gotoFundDetail(String mfundCode, String mfundName) {

        // The page sends only a code and a name, so the Fund is marked as a currency fund to match
        // this cash page.
        Fund mfund = new Fund();
        mfund.setmFundType(FundApp.FUND_TYPENAME_CURRENCY);
        mfund.setmFundCode(mfundCode);
        mfund.setmFundName(mfundName);

        setGoBack();
        Intent intent = new Intent(this, FundDetailActivityGroup.class);

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("fund", mfund);

        intent.putExtras(mBundle);

        startActivity(intent);
    }

    // 通知页面按内容高度调整WebView
    public void webViewInnerGoback() {
        String rv = "javascript:window.ShareInterface.AdjustWebViewHeight(document.body.offsetHeight)";
        // Has the page report its body height to the ShareInterface object's AdjustWebViewHeight.
        mWebView.loadUrl(rv);
    }

    /**
     * Builds a logout request with msg_id 10015. p1 is the MD5 of key|fund time|uid, and p2 is the
     * MD5 of the uid alone. The progress indicator starts after the request is sent.
     */
    private void sendRequest() {
        String uid = FundApp.mUser.getUID();
        SpecialRequest request = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL, null));
        request.msg_id = 10015;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("type", "logout");

        params.put("p0", FundApp.mUser.getID());
        params.put(
                "p1",
                MD5.toMD5(FundApp.mUser.getKey() + "|" + TimeManager.getTimeForFund() + "|"
                        + uid));
        params.put("p2", MD5.toMD5(uid));
        params.put("uid", uid);
        request.postParams = PostPamams.getParams(params);
        if (request != null) {
            sendRequest(request);
            startProgress();
        }
    }

    protected void onDestroy() {
        // The timer is cancelled first, so the timeout dialog cannot fire while the activity is
        // being destroyed.
        timer.cancel();
        // The web view is cleared only when Utils.compareSDKVersion(8) holds. onDestory runs after
        // super.onDestroy.
        if (Utils.compareSDKVersion(8)) {
            mWebView.clearWebView();
        }
        super.onDestroy();
        mWebView.onDestory();
    }

    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        if (keyCoder == event.KEYCODE_BACK) {
            // An open share popup takes the back key first and is only dismissed. Otherwise the
            // page is asked to go back.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                Log.d(">>>>>>>>>>>内>>>", "gogogogo");
                return true;
            }
            innerGoBack();
        }
        // Once loading has finished back is consumed here, so the page handles it rather than the
        // activity; other keys keep their default handling.
        if (keyCoder == event.KEYCODE_BACK && mWebView.isLoadingFinished()) {
            return true;
        }
        return super.onKeyDown(keyCoder, event);

    }

    @Override
    public void httpCompleted(ResponseInterface resp) throws Exception {
        if (resp != null) {
            if (resp instanceof SpecialResponse) {
                SpecialResponse response = (SpecialResponse) resp;
                String version = response.content;
                Message msg = mHandler.obtainMessage();
                msg.obj = version;
                msg.what = MSG_GETVERSION;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void exception(java.lang.Exception e, HttpHandler handler) {
        System.out.println("切换备用URL------------>" + urlForLog(loadUrl));
        mWebView.loadUrl(loadUrl);
        mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
        if (!timing) {
            timing = true;
            timer.schedule(task, 60000);
        }
    }

    private void changeBeiURL() {
        // This local Url hides the field of the same name. It uses the same template on the backup
        // base, and loadUrl is rebuilt with fresh time and session values.
        String Url = UrlParser.CASH_URL_BEI
                + "#mobileKey=PARAMS1&&uToken=PARAMS2&&cToken=PARAMS3&&sdk=PARAMS4&&customerNo=PARAMS5&&time=PARAMS6&&loginKey=PARAMS7&&userName=PARAMS8&&p0=PARAMS9&&goPage=PARAMS10";
        loadUrl = getUrl(Url, new String[] { Functions.getDeviceId(this), FundApp.mUser.getuToken(),
                FundApp.mUser.getcToken(), Build.VERSION.SDK_INT + "", FundApp.mUser.getUID(),
                TimeManager.getTimeForCash(), FundApp.mUser.getKey(), FundApp.mUser.getUserName(),
                FundApp.mUser.getID(), goPage });
    }

    /**
     * Always stores the new version, and returns true only when a stored version existed and
     * differs. Stored "-" and new "3" gives false, stored "2" and new "3" gives true, stored "3"
     * and new "3" gives false.
     */
    private boolean shouldUpdateVersion(String ver) {
        String tmpVer = getSharedPerferenceVer();
        Logger.d("cashTreasure", "old:" + tmpVer + " new:" + ver);
        boolean updated = false;
        if (tmpVer.equals("-") || tmpVer.equals(ver)) {
            saveToSharedPreference(ver);
        } else {
            saveToSharedPreference(ver);
            updated = true;
        }
        return updated;
    }

    private void saveToSharedPreference(String ver) {
        // commit writes the value synchronously before the caller goes on.
        getSharedPreferences("eastmoney", 0).edit().putString("ServVer",
                ver)
                .commit();
    }

    private String getSharedPerferenceVer() {
        // Returns "-" when nothing is stored; both shouldUpdateVersion and onCreate test for that
        // value.
        return getSharedPreferences("eastmoney", 0).getString("ServVer",
                "-");
    }

    protected void initView() {

        // The WeChat API is created and registered here because share cases 0 and 1 pass it to
        // WeixinUtil.
        api = WXAPIFactory.createWXAPI(CashTreasureActivity.this, "YOUR_WEIXIN_APP_ID",
                true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        View view = getLayoutInflater().inflate(R.layout.info_share_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.share_grid);
        // Four columns hold the four share targets. onItemClick below dispatches on the position,
        // 0 to 3, rather than on the adapter's class array.
        gridView.setNumColumns(4);
        ShareGridAdapter shareGridAdapter = new ShareGridAdapter(this, new String[] { "朋友圈", "微信",
                "新浪微博", "腾讯微博" }, new int[] { R.drawable.share_weixin_friend_selecter,
                R.drawable.share_weixin_chat_selecter, R.drawable.share_sina_selecter,
                R.drawable.share_qq_selecter },
                new Class[] { ShareSinaWeiboActivity.class, ShareTXWeiboActivity.class,
                        ShareSinaWeiboActivity.class, ShareSinaWeiboActivity.class });
        gridView.setAdapter(shareGridAdapter);
        mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // A background drawable is set along with the outside-touchable flag, so touches outside
        // the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setAnimationStyle(R.style.bottomDialog);
        // Hides the dimming view that the share action shows, whichever way the popup is closed.
        mPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                mWebView.halfTranView.setVisibility(View.GONE);
            }
        });
        mPopupWindow.update();

        // While the popup has focus the activity's onKeyDown does not see back, so this listener
        // dismisses the popup itself.
        gridView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumedHere = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mPopupWindow != null
                        && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    consumedHere = true;
                }
                return consumedHere;
            }
        });
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Does nothing until the share action has filled mShareBean.
                if (mShareBean != null) {
                    Bundle bundle = new Bundle();
                    switch (arg2) {
                        case 0:// 微信朋友圈
                            // The thumbnail is built from the share background with the date, qrnh
                            // and beishu texts drawn at two sizes. It is scaled to 150x150, and
                            // the full-size bitmap is recycled once the copy exists.
                            if (thumbBmp == null || thumbBmp.isRecycled()) {
                                Bitmap bmp = ImageUtil.drawable2Bitmap(getResources().getDrawable(
                                        R.drawable.hqb_share_bg));
                                bmp = ImageUtil.drawTextAtBitmap(
                                        bmp,
                                        new String[] { mShareBean.getDate(), mShareBean.getQrnhValue(),
                                                mShareBean.getBeiShuValue() },
                                        new float[] { getResources().getDimension(
                                                R.dimen.hqb_share_textsize_small),
                                                getResources().getDimension(
                                                        R.dimen.hqb_share_textsize_big) });
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                bmp.recycle();
                            }
                            WXEntryActivity.WeiXinFlag = 888;
                            // The only difference from case 1 is the boolean: case 0 passes true
                            // and case 1 passes false. The share URL is stored encoded and is
                            // decoded here.
                            WeixinUtil.sendFundToWximgCommon(
                                    CashTreasureActivity.this,
                                    api,
                                    TextUtils.decode(mShareBean.getShareUrl()),
                                    mShareBean.getShareTitle(),
                                    mShareBean.getShareScript(),
                                    true,
                                    thumbBmp);
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }

                            break;
                        case 1:// 微信好友
                            if (thumbBmp == null || thumbBmp.isRecycled()) {
                                Bitmap bmp = ImageUtil.drawable2Bitmap(getResources().getDrawable(
                                        R.drawable.hqb_share_bg));
                                bmp = ImageUtil.drawTextAtBitmap(
                                        bmp,
                                        new String[] { mShareBean.getDate(), mShareBean.getQrnhValue(),
                                                mShareBean.getBeiShuValue() },
                                        new float[] { getResources().getDimension(
                                                R.dimen.hqb_share_textsize_small),
                                                getResources().getDimension(
                                                        R.dimen.hqb_share_textsize_big) });
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                bmp.recycle();
                            }

                            WXEntryActivity.WeiXinFlag = 888;
                            WeixinUtil.sendFundToWximgCommon(
                                    CashTreasureActivity.this,
                                    api,
                                    TextUtils.decode(mShareBean.getShareUrl()),
                                    mShareBean.getShareTitle(),
                                    mShareBean.getShareScript(),
                                    false,
                                    thumbBmp);
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            break;
                        case 2:// 新浪微博
                            // Cases 2 and 3 push a back entry and pass the whole share bean with
                            // hasImage set to true. Because bundle and intent are declared outside
                            // the switch, case 3 reuses the intent variable.
                            setGoBack();
                            Intent intent = new Intent(CashTreasureActivity.this,
                                    ShareSinaWeiboActivity.class);
                            bundle.putSerializable("mShareBean", mShareBean);
                            intent.putExtra("hasImage", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            break;
                        case 3:// 腾讯微博
                            setGoBack();
                            intent = new Intent(CashTreasureActivity.this,
                                    ShareTXWeiboActivity.class);
                            bundle.putSerializable("mShareBean", mShareBean);
                            intent.putExtra("hasImage", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                mPopupWindow.dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    protected void getIntentData() {

    }

    protected void setIntentData() {

    }

    private void printLog(String logMg) {
        // Logs at error level under the class name. getUrl passes in the URL already cut by
        // urlForLog.
        Log.e(TAG, logMg);
    }

    // 去掉地址中携带登录参数的部分，避免写入日志
    private String urlForLog(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('#');
        return index < 0 ? url : url.substring(0, index);
    }

    @Override
    public void setGoBack() {
        // The bundle records this class name under "back2" and is pushed onto the app-wide back
        // stack.
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", this.getClass().getName());
        FundApp.GoBack.push(gobackBundle);
    }

    /*
     * 依次用参数替换地址中的PARAMS占位符
     */
    private String getUrl(String iURL, String[] params) {
        // A null array leaves the template unchanged. Because PARAMS1 appears before PARAMS10, the
        // first replaceFirst hits the mobileKey slot and leaves "PARAMS10" whole for the tenth
        // pass.
        String returnValue = iURL;
        if (params != null) {
            int len = params.length;
            for (int i = 0; i < len; i++) {
                String paStr = "PARAMS" + (i + 1);
                returnValue = returnValue.replaceFirst(paStr, params[i]);
            }
        }
        printLog(urlForLog(returnValue));
        return returnValue;
    }

    /**
     * Returning true keeps the WebView from loading an action URL. Any other URL returns false and
     * loads normally.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("新加载的URl..........", url);

            if (url.equals(GOBACK_NATIVE)) {
                back();
                return true;
            } else if (url.equals(GOTO_FEEDBACK)) {
                gotoFeedBack();
                return true;
            } else if (url.equals(GOTO_MODIFY_PWORD)) {
                gotoModifyPassword();
                return true;
            } else if (url.equals(SAFE_EXIT)) {
                // Logs out first. When the user came from the trade main screen or a login target,
                // the back stack is cut to one entry so goBack leaves the trade flow.
                LoginActivity.quit(CashTreasureActivity.this, true);
                if (isFromTradeMain || isFromLoginTarget) {
                    FundApp.GoBack.setBackStackSize(1);
                }
                FundApp.GoBack.goBack(CashTreasureActivity.this);
                return true;
            } else if (url.equals(OVERTIME_LOGIN_AGAIN)) {
                gotoOverTimeLogin();
                return true;
            } else if (url.startsWith(GOTOFUND_DETAIL_START)) {
                String code = url.substring(url.indexOf("=") + 1, url.indexOf("=") + 7);
                String name = url.substring(url.lastIndexOf("=") + 1);
                try {
                    code = new String(code.getBytes("US-ASCII"), "UTF-8");
                    name = TextUtils.decodeURIComponent(name);
                    Log.d(">>>>>>>>>>>code", code);
                    Log.d(">>>>>>>>>>>name", name);

                    gotoFundDetail(code, name);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.equals(FAST_CAST_OPENPDF)) {
                gotoShowPdf();
                return true;
            } else if (url.equals(CASH_LOADFINISH)) {
                // Marks the load as done. Setting timing stops later rescheduling, cancel drops
                // the pending timeout, and the feature script is injected again.
                timing = true;
                timer.cancel();
                mWebView.finishLoading();
                mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
                Logger.d(JAVASCRIPT_SETNEWBRANCH);
                return true;
            } else if (url.equals(GOBACK_NATIVE_TOHOME)) {
                backToHome();
                return true;
            } else if (url.startsWith(GOTO_BANKCARD)) {
                // The bank card and transfer-item actions carry their values as query pairs joined
                // by "&&", which parsUrl reads.
                Map<String, String> params = parsUrl(url);
                goToBankCard(params);
                return true;
            } else if (url.equals(GOTO_FUNDPURCHASE)) {
                gotoFundPurchase();
                return true;
            } else if (url.equals(GOTO_FUNDTRANSFER)) {
                goToTransfer();
                return true;
            } else if (url.startsWith(GOTO_FUNDTRANSFERITEM)) {
                Map<String, String> params = parsUrl(url);
                goToTransferItem(params);
                return true;
            } else if (url.startsWith(GOTO_HUODONG)) {
                String decode;
                try {
                    // The whole URL is decoded, and everything after "data=" is parsed as JSON.
                    // optString fills missing fields with "", and shareData is optional. A
                    // decoding or JSON error is only printed, and the action still returns true.
                    decode = URLDecoder.decode(url, "UTF-8");

                    String adJson = decode.substring(decode
                            .indexOf("data=") + 5);

                    Intent intent = new Intent(CashTreasureActivity.this, AdActivity.class);
                    JSONObject jsonObject = new JSONObject(adJson);
                    AdBean adBean = new AdBean();

                    adBean.setImageUrl(jsonObject.optString("image"));
                    adBean.setNetUrl(jsonObject.optString("url"));
                    adBean.setWebShareUrl(jsonObject.optString("url2"));
                    adBean.setLotteryUrl(jsonObject.optString("url3"));
                    adBean.setJieKouURL(jsonObject.optString("jieKouURL"));
                    JSONObject optJSONObject = jsonObject.optJSONObject("shareData");
                    if (optJSONObject != null) {
                        adBean.setShareJpgUrl(optJSONObject.optString("pic"));
                        adBean.setTitle(optJSONObject.optString("title"));
                        adBean.setContent(optJSONObject.optString("content"));
                        adBean.setClickUrl(optJSONObject.optString("url"));
                    }
                    adBean.setType(jsonObject.optString("type"));
                    // The share picture is downloaded to a fixed weixinicon.png in the save
                    // folder, overwriting any earlier file; the WeChat share sends it.
                    String[] downArrays = new String[2];
                    downArrays[0] = adBean.getShareJpgUrl();
                    downArrays[1] = FileManager.getSaveFilePath(CashTreasureActivity.this)
                            + "weixinicon" + ".png";
                    adBean.setSaveJpgRoot(downArrays[1]);
                    intent.putExtra("adBean", adBean);
                    setGoBack();
                    startActivity(intent);
                    // The download starts after AdActivity is launched and runs in the background.
                    new DownloadAsyncTask().execute(downArrays);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith(GOTO_SHARE)) {
                mWebView.halfTranView.setVisibility(View.VISIBLE);
                mPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
                mShareBean = new ShareBean();
                String mShareUrl = url.substring(url.indexOf("http:"), url.indexOf("&shareTitle"));
                // Stored URL-encoded; the WeChat cases decode it again when sending.
                mShareBean.setShareUrl(TextUtils.urlEncode(mShareUrl));
                mShareBean.setDate(TextUtils.decode(mShareUrl.substring(
                        mShareUrl.indexOf("date=") + 5, mShareUrl.indexOf("&qrnh="))));
                mShareBean.setQrnhValue(mShareUrl.substring(mShareUrl.indexOf("&qrnh=") + 6,
                        mShareUrl.indexOf("&beishu=")));
                mShareBean.setBeiShuValue(mShareUrl.substring(mShareUrl.indexOf("&beishu=") + 8));
                mShareBean.setShareTitle(TextUtils.decode(url.substring(
                        url.indexOf("&shareTitle=") + 12, url.indexOf("&shareScript="))));
                mShareBean.setShareScript(TextUtils.decode(url.substring(
                        url.lastIndexOf("&shareScript=") + 13).trim()));

                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       final SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        public void onPageFinished(WebView view, String url) {
            // Each finished page gets a fresh document, so the nativeFeatures script is injected
            // again before the superclass call.
            mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
            super.onPageFinished(view, url);
        }

        /**
         * Switches loadUrl to the backup address once and reloads it with the feature script.
         */
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The toast below appears on every error, including errors that follow the switch to
            // the backup address.
            Logger.d("description:" + description + " errorCode:" + errorCode + " failingUrl:"
                    + urlForLog(failingUrl));
            if (!loadUrl.startsWith(UrlParser.CASH_URL_BEI)) {
                changeBeiURL();
                mWebView.loadUrl(loadUrl);
                mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(CashTreasureActivity.this, "加载失败," + description, Toast.LENGTH_SHORT).show();
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from goToBankCard and 1 from the two transfer launches. A callback
        // extra of "refresh", for example, runs "javascript:refresh()".
        if (requestCode == 0) {
            if (resultCode == 1) {
                String rv = "javascript:action_callback_bankcard(true)";
                mWebView.loadUrl(rv);
            }
        } else if (requestCode == 1) {
            if (data != null && data.getStringExtra("callback") != null) {
                callJavaScript(data.getStringExtra("callback") + "()");
            }
        }
    }

    public void callJavaScript(String js) {
        // Adds the javascript: scheme so that loadUrl runs the text in the current page.
        String rv = "javascript:" + js;
        mWebView.loadUrl(rv);
    }

    @Override
    public void obtainMsg(Message msg) {
        // Handles the version posted by httpCompleted. A changed version clears the web view
        // before the load, so cached content from the old version is not shown. Then the URL and
        // feature script load and the one-time timeout starts.
        switch (msg.what) {
            case MSG_GETVERSION:
                String version = String.valueOf(msg.obj);
                if (shouldUpdateVersion(version)) {
                    mWebView.clearWebView();
                }

                mWebView.loadUrl(loadUrl);
                mWebView.loadUrl(JAVASCRIPT_SETNEWBRANCH);
                Logger.d("LoadUrl---->" + urlForLog(loadUrl));
                if (!timing) {
                    timing = true;
                    timer.schedule(task, 60000);
                }

                break;
            default:
                break;
        }
    }
}
