// Stand-in for the WeChat SDK's WXAPIFactory: plain, sends nothing out. WeChat counts as installed, and
// it answers every request as WeChat does after a share: it starts the app's own .wxapi.WXEntryActivity
// with the answer in the intent's extras, which handleIntent hands back to the app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String TRANSACTION = "_wxapi_baseresp_transaction";

	/**
	 * 本机“装有”微信（支持朋友圈的版本）：发出的请求都当作分享成功，由应用的 WXEntryActivity 收到回应
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				// Ignores the id and registers nothing, unlike the real SDK.
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Never calls onReq, unlike the real SDK, which passes WeChat's requests to it.
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp() {
				};
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(TRANSACTION);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x21020001; // the first version with the timeline (朋友圈)
			}

			@Override
			public boolean sendReq(BaseReq req) {
				String pkg = context.getPackageName();
				context.getApplicationContext().startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
						.putExtra(TRANSACTION, req.transaction));
				return true;
			}
		};
	}
}
