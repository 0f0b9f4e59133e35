/*
 * Sina flavour of the shared weibo share screen. It supplies the update endpoint, request id,
 * title and binding hint. It also supplies the POST fields using the stored Sina token and the
 * rule for reading success from the reply. Its WeiBoFlag is static, so the caller sets it before
 * starting the screen and the base class reads it when reporting the result.
 */
package com.elveza.android.fund.weibo;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.ui.titlebar.TitleFactory;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 新浪微博分享：编辑文字后用绑定时取得的 access_token 发一条微博（statuses/update）。
 * 入参 title、url，或 mShareBean；Adshare 为 true 时按 WeiBoFlag 通知活动页（999 抽奖，866 世界杯）。
 */
public class ShareSinaWeiboActivity extends ShareWeiboBaseActivity {

	/** 活动页分享的类型，取值同 WXEntryActivity.HUODONG_TAG / WORLD_CUP_TAG */
	public static int WeiBoFlag;

	public ShareSinaWeiboActivity() {
		// The short value is used as msg_id to match this request's response in httpCompleted.
		super("https://api.weibo.com/2/statuses/update.json", (short) 3201, TitleFactory.TITLE_TYEE_SINAWEIBOSHARE,
				"请先绑定新浪微博");
	}

	@Override
	protected boolean isBound() {
		return FundApp.weiboUser.isSinaBind();
	}

	@Override
	protected void putParams(Hashtable<String, String> params, String text) {
		params.put("access_token", FundApp.weiboUser.getSinaToken());
		// text arrives already URL-encoded by the base class.
		params.put("status", text);
	}

	@Override
	protected boolean isShareSuccess(JSONObject json) {
		// 成功时返回新微博，失败时返回 error_code
		return !json.has("error_code");
	}

	@Override
	protected int getWeiBoFlag() {
		return WeiBoFlag;
	}

	@Override
	protected void clearWeiBoFlag() {
		// Reset so that a later share not started from an activity page doesn't report under the
		// old type.
		WeiBoFlag = 0;
	}
}
