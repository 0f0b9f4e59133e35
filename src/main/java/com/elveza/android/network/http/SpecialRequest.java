/*
 * Describes one text or JSON request for the shared request queue. The body decides GET or POST
 * and is sent as UTF-8 bytes, with its length taken from those same bytes. Extra headers pass
 * through as given. The type code and the type string let the queue tell this kind of request
 * apart and collapse repeats.
 */
package com.elveza.android.network.http;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * 文本/JSON 的 HTTP 请求。postParams 为 null 时发 GET，否则以 postParams 为请求体发 POST
 * （"&k=v&..."，不做 URL 编码）。msg_id 原样带回 SpecialResponse，界面按它分发。
 */
public class SpecialRequest extends CommonBaseRequest {

	/** 请求编号，复制到 SpecialResponse.msg_id */
	public short msg_id;

	/** POST 请求体，null 表示 GET */
	public String postParams;

	/** 响应头没有给出字符集时的解码字符集（cmwap 下用 encoding_cm） */
	public String encoding = "GB2312";
	public String encoding_cm = "UTF-8";

	/** 为 true 时按字符集解码并解开 gzip，否则按平台默认字符集读 */
	public boolean needEncoding = true;

	/** 附加请求头 */
	public Hashtable<String, String> requestProperties;

	private String url;

	public SpecialRequest(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public byte[] getContent() {
		if (postParams == null) {
			return null;
		}
		// getContentLength measures these encoded bytes, not the string, so each Chinese character
		// in a body usually counts three bytes.
		return postParams.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public int getContentLength() {
		byte[] content = getContent();
		return content == null ? 0 : content.length;
	}

	@Override
	public Hashtable<?, ?> getRequestProperty() {
		return requestProperties;
	}

	@Override
	public byte getType() {
		return TYPE_SPECIAL;
	}

	/**
	 * 队列用它判断"同类请求"（同一监听者的同类请求只保留最新的一个），
	 * 所以由编号、地址和请求体组成，不同的请求各不相同。
	 */
	@Override
	public String getTypes() {
		return msg_id + ":" + url + "?" + postParams;
	}
}
