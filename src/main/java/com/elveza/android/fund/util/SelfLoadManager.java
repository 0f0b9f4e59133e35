/*
 * Singleton that posts client log text to the fund server as a writeLog request and accepts
 * whatever comes back. getInstance stores the latest Context and creates the instance once, and
 * the private constructor registers it as EmNetManager's HTTP listener. sendLogMessage URL-encodes
 * the message, builds the post body with PostPamams.getParams, tags the request MESSAGE_LOG and
 * queues it through sendRequest and addRequest. Responses arrive in completed, which hands them to
 * httpCompleted and prints any exception it throws; network exceptions are only printed.
 */
package com.elveza.android.fund.util;

import android.content.Context;

import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.net.EmNetManager;

import java.net.URLEncoder;
import java.util.Hashtable;

public class SelfLoadManager implements HttpListener {

	/**
	 * Static and replaced on every getInstance call, even when the singleton already exists.
	 */
	private static Context mContext;

	protected EmNetManager emNetManager = EmNetManager.getInstance();
	private static SelfLoadManager sInstance = null;

	private static final int MESSAGE_LOG = 0;

	private SelfLoadManager() {
		// Registering here makes this instance EmNetManager's listener as soon as the singleton is
		// first built.
		setHttpListener(this);
	}

	public static synchronized SelfLoadManager getInstance(Context ctx) {
		mContext = ctx;
		if (sInstance == null) {
			sInstance = new SelfLoadManager();
		}
		return sInstance;
	}

	public void setHttpListener(HttpListener httpListener) {
		emNetManager.setHttpListener(httpListener);
	}

	public void sendLogMessage(String mess) {
		
		SpecialRequest requestHead = new SpecialRequest(UrlParser.getUrl(UrlParser.FUND_DO_URL,null));
		Hashtable<String, String> dictionary = new Hashtable<String, String>();
		dictionary.put("type", "writeLog");
		// The one-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into '+', so "a b" is sent as "a+b".
		dictionary.put("clientMessage", URLEncoder.encode(mess));
		System.out.println(URLEncoder.encode(mess));
		String buffer = PostPamams.getParams(dictionary);

		requestHead.postParams = buffer;
		// MESSAGE_LOG (0) tags this request as a log message.
		requestHead.msg_id = MESSAGE_LOG;
		sendRequest(requestHead);
	}

	@Override
	public void completed(ResponseInterface response) {
		try {
			httpCompleted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns early for a null response or one that is not a SpecialResponse.
	 */
	public void httpCompleted(ResponseInterface response) throws Exception {
		 if (response == null)
			return;
		if (response instanceof SpecialResponse) {
		}else{
			return;
		}
	}


	@Override
	public boolean acceptResponse(RequestInterface request) {
		// Returning true accepts the response for every request.
		return true;
	}

	private void addRequest(RequestInterface request) {
		emNetManager.addRequest(request, false, this);
	}
	/**
	 * Thin alias for addRequest, which passes the request, false and this listener to
	 * EmNetManager.
	 */
	private void sendRequest(RequestInterface request) {
		addRequest(request);
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		e.printStackTrace();
	}
}
