// Stand-in for the Sina Weibo SDK's ErrorInfo model: plain, sends nothing.
package com.sina.weibo.sdk.openapi.models;

public class ErrorInfo {

	private String message;

	/**
	 * 错误说明原样保存
	 */
	public static ErrorInfo parse(String message) {
		ErrorInfo info = new ErrorInfo();
		info.message = message;
		return info;
	}

	@Override
	public String toString() {
		// The text stays unparsed; the SDK's parse reads the error JSON into fields.
		return message;
	}
}
