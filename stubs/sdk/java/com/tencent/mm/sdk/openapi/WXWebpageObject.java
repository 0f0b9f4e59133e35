// Stand-in for the WeChat SDK's WXWebpageObject: plain, sends nothing.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
