// Stand-in for the WeChat SDK's BaseReq: plain, sends nothing.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}
