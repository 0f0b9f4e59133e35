// Stand-in for the WeChat SDK's SendMessageToWX: plain, sends nothing.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;

		/** 0 会话，1 朋友圈 */
		public int scene;
	}
}
