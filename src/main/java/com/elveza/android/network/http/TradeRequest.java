/*
 * Holds a trade request's body, URL and header properties in public fields that callers fill after
 * construction; the getters pass them to the network layer, reporting type 2 and no sub-requests.
 */
package com.elveza.android.network.http;

import java.util.Hashtable;
import java.util.List;

public class TradeRequest extends CommonBaseRequest {

	public byte[] content;
	public String url;
	public Hashtable<?, ?> requestProperties;

	public TradeRequest(String url) {
		this.url = url;
	}

	@Override
	public byte[] getContent() {
		return content;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public Hashtable<?, ?> getRequestProperty() {
		return requestProperties;
	}
	@Override
	public List<RequestInterface> getSubRequests() {
		// 交易没有子请求
		return null;
	}

	@Override
	public byte getType() {
		return 2;
	}

	@Override
	public int getContentLength() {
		// A null body reports length zero.
		return (content == null) ? 0 : content.length;
	}

}
