/*
 * Receives the results the WeChat SDK sends back to this activity through handleIntent. onResp
 * maps the result code to a toast message. It passes success or failure to whichever ad activity
 * is open, using the static WeiXinFlag to pick the callback, and then finishes. onReq and the
 * other base-class hooks do nothing here.
 */
package com.elveza.android.fund.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.AdActivity;
import com.elveza.android.fund.activity.HomeAdActivity;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends HttpListenerActivity implements
		IWXAPIEventHandler {
 
	/**
	 * Read only in onResp to choose the ad callback. Values other than HUODONG_TAG and
	 * WORLD_CUP_TAG trigger none. Nothing here resets it, so it keeps its last value across
	 * responses.
	 */
	public static int WeiXinFlag = 0;
	public static final int INFO_TAG = 888;
	public static final int HUODONG_TAG = 999;
	public static final int WORLD_CUP_TAG = 866;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

	}

	private void init() {
		// createWXAPI and registerApp take the same app ID. handleIntent then dispatches the
		// incoming intent to onReq or onResp on this object.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		// Any code other than OK, user cancel or auth denied shows the unknown-error text. Only
		// ERR_OK counts as success for notifyAd.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		// notifyAd checks the type of each lookup result, so a null or an activity of another
		// class is simply skipped.
		notifyAd(getActivityByName("AdActivity"), getActivityByName("HomeAdActivity"), WeiXinFlag,
				resp.errCode == BaseResp.ErrCode.ERR_OK);
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// The activity exists only to receive the callback, so it closes right after the toast.
		finish();
	}

	/**
	 * 分享结果交给分享的活动页：活期宝活动的 AdActivity，或首页广告的 HomeAdActivity。
	 * 999 成功时抽奖，866 世界杯分享成功或失败
	 */
	public static void notifyAd(Activity ad, Activity homeAd, int flag, boolean success) {
		// AdActivity wins: HomeAdActivity is used only when ad is not an AdActivity. With flag 866
		// and success false, worldCupShareFail runs. With flag 999 and success false, nothing
		// runs.
		if (ad instanceof AdActivity) {
			AdActivity adActivity = (AdActivity) ad;
			if (flag == HUODONG_TAG && success) {
				adActivity.huoDongSuccess();
			} else if (flag == WORLD_CUP_TAG && success) {
				adActivity.worldCupShareSuccess();
			} else if (flag == WORLD_CUP_TAG) {
				adActivity.worldCupShareFail();
			}
		} else if (homeAd instanceof HomeAdActivity) {
			HomeAdActivity homeAdActivity = (HomeAdActivity) homeAd;
			if (flag == HUODONG_TAG && success) {
				homeAdActivity.huoDongSuccess();
			} else if (flag == WORLD_CUP_TAG && success) {
				homeAdActivity.worldCupShareSuccess();
			} else if (flag == WORLD_CUP_TAG) {
				homeAdActivity.worldCupShareFail();
			}
		}
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {

	}
}
