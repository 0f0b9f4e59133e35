/*
 * Tencent flavour of the shared weibo share screen. It supplies the t/add endpoint, request id,
 * title and binding hint, plus the OAuth2 fields built from the token and openid saved at
 * authorisation. The static WeiBoFlag is set by whoever opens the screen and read back when the
 * result is reported.
 */
package com.elveza.android.fund.weibo;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.ui.titlebar.TitleFactory;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 腾讯微博分享：编辑文字后用授权时取得的 access_token、openid 发一条微博（t/add）。
 * 入参 title、url，或 mShareBean；Adshare 为 true 时按 WeiBoFlag 通知活动页（999 抽奖，866 世界杯）。
 */
public class ShareTXWeiboActivity extends ShareWeiboBaseActivity {

	/** 活动页分享的类型，取值同 WXEntryActivity.HUODONG_TAG / WORLD_CUP_TAG */
	public static int WeiBoFlag;

	public ShareTXWeiboActivity() {
		// The request id differs from the Sina one, so each screen only accepts its own responses.
		super("https://open.t.qq.com/api/t/add", (short) 3202, TitleFactory.TITLE_TYEE_TXWEIBOSHARE, "请先绑定腾讯微博");
	}

	@Override
	protected boolean isBound() {
		return FundApp.weiboUser.isTxBind();
	}

	@Override
	protected void putParams(Hashtable<String, String> params, String text) {
		params.put("format", "json");
		params.put("content", text);
		// The same app key as the authorisation page, so the token and the client match.
		params.put("oauth_consumer_key", TXWeiboOAuthActivity.APP_KEY);
		params.put("access_token", FundApp.weiboUser.getTxToken());
		// The openid may be an empty string when the authorisation redirect lacked one; see
		// TXWeiboOAuthActivity.
		params.put("openid", FundApp.weiboUser.getTxOpenId());
		params.put("oauth_version", "2.a");
		params.put("scope", "all");
	}

	@Override
	protected boolean isShareSuccess(JSONObject json) {
		// ret 为 0 表示发表成功
		return json.optInt("ret", -1) == 0;
	}

	@Override
	protected int getWeiBoFlag() {
		return WeiBoFlag;
	}

	@Override
	protected void clearWeiBoFlag() {
		WeiBoFlag = 0;
	}
}
