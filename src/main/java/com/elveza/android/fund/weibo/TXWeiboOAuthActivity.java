/*
 * Tencent weibo binding through an in-app OAuth2 implicit-grant page. onCreate loads the
 * authorisation URL into the inherited webview. pageStarted watches every navigation for the
 * redirect address and reads access_token and openid straight from that URL. It saves them into
 * FundApp.weiboUser and leaves the screen. The other base hooks do nothing, because no network
 * request of its own is made.
 */
package com.elveza.android.fund.weibo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.util.ServerIPManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.network.http.ResponseInterface;

/**
 * 腾讯微博授权：打开 OAuth2 授权页（token 方式），页面跳到回调地址时从 url 取 access_token、openid，
 * 绑定后回到微博账号管理页。
 */
public class TXWeiboOAuthActivity extends WeiboOAuthActivity {

	public static final String APP_KEY = "YOUR_TX_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.fundsite.example/phone";
	/**
	 * response_type=token makes the provider put the token in the redirect URL itself. The
	 * redirect_uri here is the encoded form of REDIRECT_URL, which pageStarted matches against.
	 */
	private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id="
			+ APP_KEY + "&response_type=token&redirect_uri=http%3A%2F%2Fwww.fundsite.example%2Fphone";

	/**
	 * Guards against a second pageStarted for the same redirect binding twice and calling goBack
	 * again.
	 */
	private boolean hasBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview.loadUrl(ServerIPManager.toBaseAddress(AUTHORIZE_URL));
	}

	@Override
	public void pageStarted(WebView view, String url, Bitmap favicon) {
		if (!hasBound && url.startsWith(REDIRECT_URL) && url.contains("access_token=")) {
			hasBound = true;
			// Stops the redirect page from loading, since only its URL is needed.
			view.stopLoading();
			// 末尾补一个分隔符，最后一个参数也能取到
			String params = url + "&";
			// Takes the text between "access_token=" and the next '&'. The appended '&' guarantees
			// a terminator.
			String token = getParam("access_token=", params, "&");
			// A missing openid binds with an empty string instead of failing.
			String openId = params.contains("openid=") ? getParam("openid=", params, "&") : "";
			FundApp.weiboUser.bindTXWeibo(token, openId);
			Toaster.showToast(this, "绑定成功");
			FundApp.GoBack.goBack(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void httpCompleted(ResponseInterface response) throws Exception {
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
}
