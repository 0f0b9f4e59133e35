/*
 * Supplies default RequestInterface behaviour: no content, URL or sub-requests, type 0, and plain
 * storage for the listener, start time, timeout, entry time and retry count.
 */
package com.elveza.android.network.http;

import java.util.Hashtable;
import java.util.List;

public class CommonBaseRequest implements RequestInterface {
	protected HttpListener httpListener;

	protected RequestInterface parent;

	/**
	 * Comma-separated list of sub-request types, filled in by subclasses; it stays empty here.
	 */
	protected String types = "";

	protected long startTime = 0;

	private long timeout = 0;

	private long entryTime = 0;

	/**
	 * Three retries unless setRetryTimes changes it.
	 */
	private int retryTimes = 3;

	@Override
	public void setHttpListener(HttpListener activity) {
		this.httpListener = activity;
	}

	@Override
	public byte[] getContent() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public int getContentLength() {
		return 0;
	}

	@Override
	public Hashtable<?, ?> getRequestProperty() {
		return null;
	}

	@Override
	public List<RequestInterface> getSubRequests() {
		return null;
	}
	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public String getTypes() {
		return types;
	}

	@Override
	public RequestInterface getParent() {
		// Returns this object itself rather than the parent field; subclasses that set parent
		// override this.
		return this;
	}

	@Override
	public HttpListener getHttpListener() {
		return httpListener;
	}


	@Override
	public void setStartTime(long time){
		startTime = time;
	}
	
	@Override
	public long getStartTime(){
		return startTime;
	}
	
	@Override
	public long getTimeout() {
		return timeout;
	}

	@Override
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public void setEntryTime(long entryTime) {
		this.entryTime = entryTime;
	}

	@Override
	public long getEntryTime() {
		return entryTime;
	}

	public void setRetryTimes(int times) {
		retryTimes = times;
	}

	@Override
	public int getRetryTimes() {
		return retryTimes;
	}
	
}
