package com.elveza.android.network.http;

/**
 * This interface works for HttpHandler client.
 */
public interface HttpListener {

	/**
	 * Task is finished.
	 * @param resp
	 */
	public void completed(ResponseInterface resp);
	
	/**
	 * Connection is error or there's exception on the server.
	 * @param ex
	 * @param handler
	 */
	public void exception(Exception ex, HttpHandler handler);
	
	/**
	 * Check if the this request is my own.
	 * @param request
	 */
	public boolean acceptResponse(RequestInterface request);
}
