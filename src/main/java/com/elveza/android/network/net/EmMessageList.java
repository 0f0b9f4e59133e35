/*
 * Queue of unsent requests that stamps each entry with its insertion time and keeps one in-flight
 * slot per handler index.
 */
package com.elveza.android.network.net;

import com.elveza.android.network.http.RequestInterface;

import java.util.ArrayList;

/**
 * 
 * 存储没有发出去的消息，发出去的消息从表中删除 
 * 
 */
public class EmMessageList extends ArrayList<RequestInterface> {
	private static final long serialVersionUID = 1L;
	/**
	 * 标记handler当前处理哪条请求
	 */
	private RequestInterface currentHandledRequests[] = null;

	public EmMessageList(int poolCount) {
		// 创建正在处理的http请求列表,用于标示当前通道正在处理的http请求 
		currentHandledRequests = new RequestInterface[poolCount];
	}

	public RequestInterface[] getCurrentHandledRequests() {
		return currentHandledRequests;
	}

	public void setCurrentHandledRequests(RequestInterface[] currentHandledRequests) {
		this.currentHandledRequests = currentHandledRequests;
	}
	
	/**
	 * 设置指定通道正在处理的请求
	 */
	public void setCurrentHandledRequest(RequestInterface request, int index) {
		// index must be below the poolCount given to the constructor, or the array access throws.
		currentHandledRequests[index] = request;
	}
	
	/**
	 * 清除所有正在处理的handledRequest
	 */
	public void removeAllCurrentHandledRequests() {
		for(int i=0;i<currentHandledRequests.length;i++)
		{
			currentHandledRequests[i] = null;
		} 
	}
	
	/**
	 * 清除指定正在处理的handledRequest
	 */
	public void removeCurrentHandledRequest(int index) {
		currentHandledRequests[index] = null;
	}
	
	@Override
	public boolean add(RequestInterface request) {
		// Only the add overloads stamp the time that the pool's expiry sweep reads; set() is
		// inherited unchanged, so a request placed by set keeps its earlier entry time.
		request.setEntryTime(System.currentTimeMillis());
		return super.add(request);
	}
	
	@Override
	public void add(int index, RequestInterface request) {
		request.setEntryTime(System.currentTimeMillis());
		super.add(index, request);
	}
	
	
}
