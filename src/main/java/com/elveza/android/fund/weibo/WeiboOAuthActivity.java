/*
 * Base activity for an authorization page shown in a WebView, with a title bar whose text comes
 * from the launching intent. Every URL the page opens is loaded inside the same WebView, so each
 * redirect runs onPageStarted. That hook calls the abstract pageStarted first, and subclasses use
 * it to inspect each URL, reading values out of it with getParam. Pages with certificate errors
 * are cancelled rather than shown.
 */
package com.elveza.android.fund.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;

public abstract class WeiboOAuthActivity extends RequestBaseActivity
{
public WebView webview;
protected GTitleBar	gTB;

@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.sina_oauth_webview);
	gTB = (GTitleBar) findViewById(R.id.TitleBar);
	Intent intent=getIntent();
	Bundle bundle=intent.getExtras();
	// getExtras() returns null when the intent carries no extras, so the launching intent must
	// supply a bundle, normally with the WeiboConstant.BIND title.
	TitleFactory.setTitlebar(this, gTB, 10, bundle.getString(WeiboConstant.BIND));
	webview = (WebView)findViewById(R.id.oauth_webview);
	
	webview.getSettings().setJavaScriptEnabled(true);
	webview.setFocusable(true);
	this.webview.setWebViewClient(new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Never continue loading over an invalid certificate
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every navigation in this WebView, so
			// each redirect reaches pageStarted.
			webview.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// The subclass hook runs before the superclass handler, so it sees the URL as soon as
			// loading begins.
			pageStarted(view, url, favicon);
			super.onPageStarted(view, url, favicon);
		}
	});
}

public abstract void pageStarted(WebView view, String url, Bitmap favicon);

/**
 * 用于从 url 中 根据  paramName 获取参数
 * 
 * @param endPattern
 *            参数后以 endPattern 为分隔
 */
protected String getParam(String paramName, String url , String endPattern){
	// The value starts right after paramName and runs to the next endPattern, or to the end of url
	// when none follows. For example, url "a?code=xyz&s=1" with "code=" and "&" gives first 2+5=7
	// and last 10, so it returns "xyz".
	int _firstIndex=url.indexOf(paramName)+paramName.length();
	int _lastIndex=url.indexOf(endPattern, _firstIndex);
	if(_lastIndex < 0){
		_lastIndex=url.length();
	}
	return url.substring(_firstIndex , _lastIndex);
}

/**
 * Returns true only when the device API level is below tIndex: on API 8 with tIndex 9 it returns
 * true, and on API 9 it returns false.
 */
public static boolean isHigherToSDKVersion(int tIndex){
	int sdk=Integer.parseInt(Build.VERSION.SDK);
	if(sdk < tIndex){
		return true;
	}
	
	return false;
}
}
