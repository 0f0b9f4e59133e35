/*
 * Sends the user to a companion app. If its package is installed, its launch intent is started and
 * this screen finishes at once; otherwise a WebView shows a promotion page with a progress
 * indicator until loading completes. Any link tapped in that page is handed to an external viewer,
 * and this screen then closes.
 */
package com.elveza.android.fund.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elveza.android.fund.R;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.network.http.ResponseInterface;

public class EastMoneyPassActivity extends RequestBaseActivity
{

    private static String PACKAGE_NAME = "com.elveza.android.berlin";
    private static String DOWNLOAD_URL = "http://promo.example/20140219_mob.htm";
    private WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eastmoney_pass);
        // 已安装则直接启动该应用，否则展示下载页
        Intent i = getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
        if(i != null) {
            // Finishing right after starting the other app means this empty screen is never left
            // open behind it.
            startActivity(i);
            finish();
        }else{
            initView();
        }
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void httpCompleted(ResponseInterface resp) throws Exception {

    }

    @Override
    protected void setIntentData() {

    }


    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        // The later setScrollBarStyle(1) call replaces this value.
        webView.setScrollBarStyle(0);
        webView.getSettings().setBuiltInZoomControls(true);
        // Zoom controls are enabled but zoom support is off, so the page stays at its loaded
        // scale.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(1);
        webView.setHorizontalScrollBarEnabled(false);
        // The address is passed through ServerIPManager.toBaseAddress before loading.
        webView.loadUrl(ServerIPManager.toBaseAddress(DOWNLOAD_URL));
        // Progress starts before the clients are set and is closed only when progress reaches 100.
        startProgress();
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                if (100 == progress)
                {
                    closeProgress();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showDownloadRemind(url);
                // Returning true stops the WebView from loading the link itself; every navigation
                // goes to showDownloadRemind instead.
                return true;
            }

            // Delegating to the default handler cancels the load on certificate errors.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认处理：拒绝证书有误的页面
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Shows a short toast for each reported load error; the page is not retried.
                Toast.makeText(EastMoneyPassActivity.this, "加载失败",
                        Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Opens url with ACTION_VIEW; when no app can handle it, the method returns early and this
     * screen stays open, otherwise the screen finishes.
     */
    private void showDownloadRemind(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            return;
        }
        finish();
    }
}
