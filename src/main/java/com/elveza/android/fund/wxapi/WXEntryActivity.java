package com.elveza.android.fund.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.AdActivity;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends HttpListenerActivity implements
		IWXAPIEventHandler {
 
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

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			if (WeiXinFlag == HUODONG_TAG) {
				((AdActivity) getActivityByName("AdActivity")).huoDongSuccess();
			} else if (WeiXinFlag == WORLD_CUP_TAG) {
				((AdActivity) getActivityByName("AdActivity")).worldCupShareSuccess();
			}

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			if (WeiXinFlag == WORLD_CUP_TAG) {
				((AdActivity) getActivityByName("AdActivity")).worldCupShareFail();
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			if (WeiXinFlag == WORLD_CUP_TAG) {
				((AdActivity) getActivityByName("AdActivity")).worldCupShareFail();
			}
			break;
		default:
			result = R.string.errcode_unknown;
			if (WeiXinFlag == WORLD_CUP_TAG) {
				((AdActivity) getActivityByName("AdActivity")).worldCupShareFail();
			}
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {

	}
}
