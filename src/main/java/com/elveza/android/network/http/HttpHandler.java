/*
 * Runs HTTP requests for one listener. sendRequest queues requests in a vector that a worker
 * thread, started by the constructor, polls every 200 ms. Each request is fetched through
 * HttpClient in runinSubThread, and the response goes to completed, or the error to exception,
 * when acceptResponse approves it. getResponse instead fetches on the caller's thread with
 * retries, timed by an HttpMonitor that calls timeout(). The state field links getResponse with
 * timeout and cancelAccess.
 */
package com.elveza.android.network.http;

import android.app.Activity;
import android.content.Context;

import com.elveza.android.network.net.EmNetHelper;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.log.LoggerFile;

import java.util.Vector;

/*************************************************************************
 *
 * HttpHandler.java
 *
 * Collect all Http Request, and monitor the result.
 *
 **************************************************************************/

public class HttpHandler implements Timeable, Runnable {
	private String exceptionUrl;
	/**
	 * Set only by the special-list branch of runinSubThread, and cleared before that method
	 * returns or throws.
	 */
	private Thread thread;

	public static final String TAG = "NetWorkInfo";
	private LoggerFile.Log4jWrapper log4j = LoggerFile.getLog4j("HttpHandler" + hashCode());

	/**
	 * Worker loop condition; only stop() clears it.
	 */
	private boolean isRunning = false;

	// connection retry times.
	private final int retries;
	// connection timeout length..
	private final int timeout;

	private HttpClient httpClient = null;
	private HttpListener httpListener = null;
	private HttpMonitor monitor = null;

	private Vector<RequestInterface> vctRequests = new Vector<RequestInterface>();

	/**
	 * Not set in this class; when false, getResponse waits 1.3 s before each retry instead of
	 * retrying at once.
	 */
	public static boolean networkAvailable = false;

	private static final int STATE_REST = 0;
	private static final int STATE_CANCEL = 1;
	private static final int STATE_ACTIVE = 2;

	/**
	 * STATE_ACTIVE holds only during a getResponse fetch. handleException reports only then, and
	 * cancelAccess turns it into STATE_CANCEL to stop the retries.
	 */
	private int state = STATE_REST;
	/**
	 * Shared by run and runinSubThread for the request in progress; resp is reset after each
	 * delivery.
	 */
	private RequestInterface request = null;
	private ResponseInterface resp = null;
	private boolean exception = false;

	/**
	 * @param timeout timeout in seconds
	 * @param retry number of attempts
	 * @param httpListener receiver of results
	 */
	public HttpHandler(int timeout, int retry, HttpListener httpListener) {
		// Listener and client are set before the worker starts because run may read them at once;
		// an Activity listener also serves as the client's Context.
		this.retries = retry;
		this.timeout = timeout;
		this.httpListener = httpListener;
		isRunning = true;

		if (httpListener instanceof Activity) {
			this.httpClient = new HttpClient(
					(Context) ((Activity) httpListener));
		} else {
			this.httpClient = new HttpClient();
		}

		Thread t = new Thread(this);
		t.start();

	}

	public HttpHandler(int timeout, int retry, HttpListener httpListener,
			int _msgId) {
		this.retries = retry;
		this.timeout = timeout;
		this.httpListener = httpListener;
		isRunning = true;

		if (httpListener instanceof Activity) {
			this.httpClient = new HttpClient(
					(Context) ((Activity) httpListener));
		} else {
			this.httpClient = new HttpClient();
		}

		Thread t = new Thread(this);
		t.start();

	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public String getExceptionUrl() {
		return exceptionUrl;
	}

	public void setExceptionUrl(String exceptionUrl) {
		this.exceptionUrl = exceptionUrl;
	}

	public HttpHandler(HttpListener httpListener) {
		this(60, 15, httpListener);
	}

	public HttpHandler(HttpListener httpListener, int _msgId) {
		this(60, 15, httpListener, _msgId);
	}

	public void setHttpListener(HttpListener httpListener) {
		this.httpListener = httpListener;
	}

	@Override
	public void run() {
		while (isRunning) {
			try {
				if (vctRequests.size() > 0) {
					synchronized (vctRequests) {
						// Checked again under the lock because sendRequest or stop can empty the
						// vector after the unlocked check.
						if (vctRequests.size() > 0) {
							request = vctRequests.elementAt(0);
							vctRequests.removeElementAt(0);
						}
					}
					runinSubThread();
					if ((httpListener != null)
							&& httpListener.acceptResponse(request)) {
						httpListener.completed(resp);
					}
					resp = null;
				} else {
					Thread.sleep(200);
				}
			} catch (Exception ex) {
				// Failures, including the timeout thrown by runinSubThread, go to exception with a
				// null handler, and the loop goes on with the next request.
				log4j.fatal(ex, ex);
				ex.printStackTrace();
				if ((httpListener != null)
						&& httpListener.acceptResponse(request)) {
					httpListener.exception(ex, null);
				}
			}
		}
	}

	/**
	 * URLs in EmNetHelper's special list are fetched on a helper thread and waited for at most 10
	 * seconds; other URLs are fetched directly with no limit here. One-element arrays carry the
	 * result and the failure flag out of the anonymous thread.
	 */
	private void runinSubThread() throws Exception {
		exception = false;

		String url = request.getUrl();
		if (EmNetHelper.isInSpecialList(url)) {
			final RequestInterface req = request;
			final ResponseInterface[] result = new ResponseInterface[1];
			final boolean[] failed = new boolean[1];
			thread = new Thread() {
				@Override
				public void run() {
					try {
						result[0] = httpClient.getResponse(req);
					} catch (Exception e) {
						failed[0] = true;
					}
				}
			};
			thread.start();

			try {
				thread.join(10000);
			} catch (InterruptedException e) {
				exception = true;
			}
			// If the fetch is still running after the wait, resp is left untouched and the check
			// below throws.
			if (!thread.isAlive()) {
				resp = result[0];
				exception = exception || failed[0];
			}
		} else {
			resp = httpClient.getResponse(request);
		}

		if (thread != null) {
			if(thread.isAlive()){
				thread = null;
				throw new Exception("timeout=" + request.getUrl());
			}
			thread = null;
		}
		if (exception == true) {
			throw new Exception("timeout=" + request.getUrl());
		}
	}
	/**
	 * Reports only during an active getResponse fetch; errors thrown by the listener are printed
	 * and swallowed.
	 */
	private void handleException(Exception ex) {
		if ((httpListener != null) && state == STATE_ACTIVE) {
			try {
				httpListener.exception(ex, this);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	
	// timeout operation..
	public void timeout() {
		if (httpClient != null) {
			httpClient.onTimeout();
		}
		handleException(new Exception("网络连接超时..."));
	}

	/**
	 * Add one request into the queue.
	 */
	public void sendRequest(RequestInterface request) {
		sendRequest(request, false);
	}

	/**
	 * Add one request into the queue.
	 */
	public void sendRequest(RequestInterface request, boolean removeOldRequests) {
		if (request != null) {
			if (httpListener == null) {
				log4j.info("sendRequest:httpListener is null");
			} else {
				LogNetWorkStep(TAG, httpListener.getClass().getSimpleName(),
						request.getUrl(), request.hashCode() + "", request
								.getClass().getSimpleName(), "send request");

				synchronized (vctRequests) {
					if (removeOldRequests) {
						vctRequests.removeAllElements();
					}
					vctRequests.addElement(request);
				}
			}
		}
	}

	/**
	 * Send the request.
	 */
	public ResponseInterface getResponse(RequestInterface request)
			throws Exception {

		// Tries up to retries times on the caller's thread. With 15 retries, failures 1 to 14 each
		// retry; failure 15 cleans up, reports a connection failure if the listener accepts the
		// request, and returns null. A cancel or a screen-off flag ends the loop early.
		ResponseInterface resp = null;

		for (int i = 1; i <= retries; i++) {
			try {

				LogNetWorkStep(TAG, httpListener.getClass().getSimpleName(),
						request.getUrl(), request.hashCode() + "", request
								.getClass().getSimpleName(),
						"start get response !!!");

				startTimer();

				state = STATE_ACTIVE;

				// With no client, as after stop(), the attempt counts as a success and returns
				// null.
				if (httpClient != null) {
					resp = httpClient.getResponse(request);
				}

				stopTimer();

				// reset state.
				state = STATE_REST;
				break;

			} catch (Exception e) {

				LogNetWorkStep(TAG, httpListener.getClass().getSimpleName(),
						request.getUrl(), request.hashCode() + "", request
								.getClass().getSimpleName(), e);

				// An exception with this message is reported at once on each attempt, while
				// retrying goes on.
				if (NewInfoResponse.NEW_INFO_EXCEPTION.equals(e.getMessage())) {
					handleException(e);
				}

				stopTimer();
				if (state == STATE_CANCEL) {
					state = STATE_REST;
					break;
				}
				if (i >= retries) {

					cleanup("Func HttpHandler.getResponse call clean up");
					if ((httpListener != null)
							&& httpListener.acceptResponse(request)) {
						handleException(new Exception("网络连接失败..."));
					}
				} else {
					
					// With the screen off, retrying stops and the null result is returned.
					if (!EmNetHelper.sScreenOn) {
						return resp;
					}
					Logger.e("timeout", "go Exception4 :thisTry:" + i);
					if (!networkAvailable) {
						// 无网络稍等一段时间，有网络则直接连接
						log4j.info("no network available, try again after 1.3s");
						try {
							Thread.sleep(1300);
						} catch (InterruptedException e1) {
							log4j.fatal(e1, e1);
							e1.printStackTrace();
						}

					} else {
						log4j.info("network is ok, try again at once");
					}
				}
				state = STATE_REST;
			}
		}

		return resp;
	}

	/**
	 * Ends and drops the monitor so that the next startTimer creates a new thread, then cleans up
	 * the client; any error is printed and ignored.
	 */
	private void cleanup(String funcName) {

		LogNetWorkStep(TAG, httpListener == null ? "httpListener=null"
				: httpListener.getClass().getSimpleName(), "", "", "", funcName);

		try {
			cancelTimer();
			this.monitor = null;

			if (httpClient != null) {
				httpClient.cleanup(funcName + "  httpClient.cleanup");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cleanUpHttpClient() {
		try {
			if (httpClient != null) {
				httpClient
						.cleanup("Func httphandler.cleanUpHttpClient call httpClient.cleanup");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getVctRequests() {
		synchronized (vctRequests) {
			return vctRequests.size();
		}
	}

	/**
	 * The listener is dropped before cleanup, so results finished after this point are not
	 * delivered; setting isRunning to false then ends the worker loop.
	 */
	public void stop() {
		commitLog();
		synchronized (vctRequests) {
			vctRequests.removeAllElements();
		}
		this.httpListener = null;
		cleanup("Func HttpHandler.stop call clean up");
		isRunning = false;
		this.httpClient = null;

	}

	/**
	 * Cancel the active connection.
	 */
	public void cancelAccess() {
		if (state == STATE_ACTIVE) {
			state = STATE_CANCEL;
			cleanup("Func HttpHandler.cancelAccess call clean up");
		}
	}

	// 以下是超时检测相关代码
	public void startTimer() {
		// A timeout of zero or less disables monitoring; otherwise one monitor thread is reused
		// across attempts.
		if (timeout > 0) {
			monitor = getRequestTimer();
			monitor.startTimer();
		}
	}

	// timer stuff.
	private HttpMonitor getRequestTimer() {
		if (monitor == null) {
			monitor = new HttpMonitor(this, timeout);
			monitor.start();
		}
		return monitor;
	}

	/**
	 * Stops timing but keeps the monitor thread for reuse; cancelTimer ends it.
	 */
	public void stopTimer() {
		if (timeout > 0 && monitor != null) {
			monitor.stopTimer();
		}
	}

	public void cancelTimer() {
		if (timeout > 0 && monitor != null) {
			monitor.cancelTimer();
		}
	}

	public void pauseTimer() {
		if (monitor != null) {
			monitor.pauseMonitor();
		}
	}

	public void resumeTimer() {
		if (monitor != null) {
			monitor.resumeMonitor();
		}
	}

	private void commitLog() {

		String log = "";
		if (httpListener == null) {
			log = "httpListener is null and httphandler has call stop again....";
			if (httpListener instanceof Activity) {
				log4j.info(log);
			}

		} else {
			log = httpListener.getClass().getSimpleName()
					+ " has call stop!!! ";
			if (httpListener instanceof Activity) {
				log4j.info(log);
			}

		}

	}

	private void LogNetWorkStep(String TAG, String ac, String url, String reqId,
			String reqType, String desc) {
		String log = "ACtivity=>>" + ac + ",reqId==>>" + reqId + ",desc==>>"
				+ desc;
		if (httpListener instanceof Activity) {
			log4j.info(log);
		}
	}

	private void LogNetWorkStep(String TAG, String ac, String url, String reqId,
			String reqType, Exception e) {
		String log = "ACtivity=>>" + ac + ",reqId==>>" + reqId + ",reqType=>>"
				+ reqType + ",url==>>" + url + " has Exception !!!!!";
		if (httpListener instanceof Activity) {
			log4j.info(log);
			log4j.fatal(e, e);
		}
	}

}
