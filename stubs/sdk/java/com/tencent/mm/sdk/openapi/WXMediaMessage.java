// Stand-in for the WeChat SDK's WXMediaMessage: plain, sends nothing.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;

	/**
	 * Private here, unlike the real SDK's public IMediaObject mediaObject.
	 */
	private final WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
