/*
 * Shows one of three fixed web pages in a WebView, chosen by the GOTO_URL extra. initView builds
 * the title bar and configures the WebView, and it must run before getIntentData, which calls
 * loadUrl on it. Only for TRANSFER_ACCOUNT does the activity also take a ProtocolBean and set
 * isProtocal. Each finished page load then calls innerGoBack, which runs the page's fillView
 * JavaScript function with the bean's fields as escaped string literals.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.ui.ProtocolBean;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;

import java.lang.reflect.Method;

public class OpenAccountProtocolActivity extends HttpListenerActivity {

    public static final String GOTO_URL = "goto_url";
    public final static String TRANSFER_ACCOUNT = "transfer_account";
    public final static String FUND_INVEST = "fund_invest";
    public final static String SALE_SERVICE = "sale_service";

    /**
     * The pages for the three flags; getIntentData picks one of them.
     */
    private final String transferAccountUrl = "https://tradeapp.fundsite.example/app/service/accredit.htm";
    private final String fundInvest = "https://tradeapp.fundsite.example/app/service/account.htm";
    private final String saleService = "https://tradeapp.fundsite.example/app/service/equity.htm";

    private WebView mWebView;
    private GTitleBar mTitleBar;
    /**
     * Set only for TRANSFER_ACCOUNT and read only by innerGoBack, which runs only while isProtocal
     * is true.
     */
    private ProtocolBean protocolBean;

    private boolean isProtocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_web_layout);
        initView();
        getIntentData();
    }


    private void initTitleBar() {
        mTitleBar = (GTitleBar) findViewById(R.id.titlebar_protocol);
        TitleFactory.setTitlebar(this, mTitleBar, 10, "服务协议");

    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.protocol_webview);

        // Images from the network are not loaded.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(false);
        // JavaScript is needed because innerGoBack calls fillView through a javascript: URL.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setScrollBarStyle(1);

        mWebView.setHorizontalScrollBarEnabled(false);
        // 以下是自适应页面
        try {
            // setLoadWithOverviewMode is called by reflection. If the lookup or the call fails,
            // the error is only printed and the page still loads.
            Class<?> webSettingsClass = Class.forName("android.webkit.WebSettings");
            Method method = webSettingsClass.getMethod("setLoadWithOverviewMode", boolean.class);
            method.invoke(mWebView.getSettings(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means links clicked inside the page are not followed, so the view
                // stays on the chosen page.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // On any certificate error, the load is cancelled rather than continued.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // While isProtocal is set, fillView is sent only after a page load has finished.
                if (isProtocal) {
                    innerGoBack();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows a short toast after the default handling.
                Toast.makeText(OpenAccountProtocolActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }


        });
    }

    @Override
    protected void initView() {
        initTitleBar();
        initWebView();
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        // GOTO_URL must be present, because a missing extra makes equals throw
        // NullPointerException. An unknown value loads nothing.
        String urlFlag = intent.getStringExtra(GOTO_URL);
        if (urlFlag.equals(TRANSFER_ACCOUNT)) {
            isProtocal = true;
            // The bean is read before the load starts, so protocolBean is set before
            // onPageFinished can call innerGoBack.
            protocolBean = (ProtocolBean) intent.getSerializableExtra("protocolBean");
            mWebView.loadUrl(transferAccountUrl);

        } else if (urlFlag.equals(FUND_INVEST)) {
            mWebView.loadUrl(fundInvest);
        } else if (urlFlag.equals(SALE_SERVICE)) {
            mWebView.loadUrl(saleService);
        }

    }

    @Override
    protected void setIntentData() {

    }

    @Override
    public void httpCompleted(ResponseInterface resp) {

    }

    public void innerGoBack() {
        // Builds a single javascript: call such as
        // fillView({accountName:"...",accountNo:"...",...}). Each value passes through
        // transferText, so quotes or line breaks in the bean's fields cannot end a string early.
        String url =

                "javascript:fillView(" + "{accountName:" + transferText(protocolBean.getUserName()) + "," + "accountNo:" +
                        transferText(protocolBean.getBankCardNo()) + ","
                        + "bankName:" + transferText(protocolBean.getBankName()) + ","
                        + "certificateType:" + transferText(protocolBean.getCertificateType()) + ","
                        + "certificateNo:" + transferText(protocolBean.getCertificateNo()) + ","
                        + "date:" + transferText(protocolBean.getDateTime()) + "})";

        mWebView.loadUrl(url);

    }

    // 转成JavaScript字符串字面量，转义引号、反斜杠和换行
    private String transferText(String arg) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. A null field becomes the text null through String.valueOf. The input
        // a"b becomes "a\"b", including the outer quotes.
        String escaped = String.valueOf(arg).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        return "\"" + escaped + "\"";
    }

}
