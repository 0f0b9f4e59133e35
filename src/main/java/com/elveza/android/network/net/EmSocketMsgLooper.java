/*
 * Runs the send and receive loop for an EmSocketShiftServer. It opens the first connection, then
 * on every pass lets the server apply a pending server list and takes the next queued request.
 * Each request is flattened into leaf sub-requests, and each leaf is written to the shared output
 * stream and answered from the input stream before the next leaf is written. A response reaches
 * the request's listener only while that listener is still registered and accepts the parent. A
 * failure switches servers and then either re-queues the failed leaf or reports an exception.
 */
package com.elveza.android.network.net;

import com.elveza.android.network.http.CommonHistoryRequest;
import com.elveza.android.network.http.CommonNewRequest;
import com.elveza.android.network.http.CommonOldRequest;
import com.elveza.android.network.http.CommonResponse;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class EmSocketMsgLooper extends EmAbsMsgLooper {
	private EmSocketShiftServer emsocket;

	public EmSocketMsgLooper(EmSocketShiftServer emsocket,
			int serverType) {
		super(serverType);
		this.emsocket = emsocket;
	}

	@Override
	public void run() {
		// 第一次连接
		try {
			logger4j.info("initialize starting socket!!!");
			// A failed first connect is only logged and the loop still starts. The first write
			// then fails on the null stream, which triggers a server switch.
			emsocket.initSocket();
			logger4j.info("initialize starting socket successfully");
		} catch (Exception e2) {
			logger4j.info("initialize starting socket failed");
		}

		while (true) {

			// Applies any list stored by setNewServerList before the next request is taken.
			emsocket.changeServerIfNeeded2();

			// 处理消息队列
			if (emsocket.getMessagesSize() > 0) {

				RequestInterface originRequest = emsocket.removeFirstMessage();

				if (originRequest == null) {
					continue;
				}
				
				emsocket.setCurrentHandledRequest(originRequest, 0);
				
				logger4j.info("get and remove the first message from list,afterwards the message list size is "
						+ emsocket.getMessagesSize());
				
				LinkedList<RequestInterface> requests = new LinkedList<RequestInterface>();
				
				// For example, an origin with sub-requests A and B, where B has B1 and B2, yields
				// [A, B1, B2], and each of these gets its own write and read.
				findRequests(requests,originRequest);

				HttpListener httpListener = originRequest.getHttpListener();

				RequestInterface request = null;
				for (int i = 0; i < requests.size(); i++) {
					try {
						request = requests.get(i);

						byte[] send = request.getContent();

						logger4j.info("write bytes," + send);
						if (request.getStartTime() == 0) {
							request.setStartTime(System.currentTimeMillis());
						}
						logger4j.info("socket write start,"
								+ logHelper(request));
						try {
							emsocket.os.write(send);
						} catch (IOException e) {
							throw e;
						}
						logger4j.info("socket write end,"
								+ logHelper(request) + " length:"
								+ send.length);

						ResponseInterface response = new CommonResponse();
												
						// Selects the code passed to setSocketRespData. It is 2 for
						// CommonOldRequest and 1 otherwise, including history requests whose
						// response is tagged 3.
						int serverType = 1;
						if (request instanceof CommonNewRequest) {
							((CommonResponse)response)
									.setServerType(1);
						} else if (request instanceof CommonOldRequest) {
							serverType = 2;
							((CommonResponse)response)
									.setServerType(2);
						} else if (request instanceof CommonHistoryRequest) {
							((CommonResponse)response)
									.setServerType(3);
						}
						
						logger4j.info("socket read start, "
								+ logHelper(request));
						((CommonResponse)response)
								.setSocketRespData(emsocket.is, request,
										false, logger4j, serverType);

						
						logger4j.info("socket read end,"
								+ logHelper(request) + " lenght:"
								+ response.getContentLength());
						
						long endTime = System.currentTimeMillis();
						// The start time is set only when it is 0, so a leaf re-queued after a
						// failure keeps its first start and its cost includes the retry.
						response.setCostTime(endTime - request.getStartTime());

						if (!isInHttpListenerList(httpListener)) {
							logger4j
									.info("callback is null or it does not belong to the reponse, "
											+ "ignore this reponse");
						} else {
							if (httpListener.acceptResponse(
									request.getParent())) {
								httpListener.completed(response);
							} else {
								logger4j.info("this response is out of date");
							}
						}
						emsocket.removeCurrentHandledRequest(0);						
					} catch (Exception e) {
						logger4j
								.info("no response from server, try to restart now..."
										+ e.getClass().getName(), e);
						
						// An exception whose message is exactly " DATA" is also logged with the
						// connection's run time; the handling after that is the same as for any
						// other exception.
						if (" DATA".equals(e.getMessage())) {
							logger4j
									.info("get -1 when reads from server,  this connection lasts "
											+ emsocket.getRunTime()
											+ "s from when it connected "
											+ "server successfully to now");
						}
						
						emsocket.removeCurrentHandledRequest(0);
						
						// 重启socket
						boolean isChanged = emsocket.changeNextServer();
						if (isChanged) {
							// 切换成功,则将消息重新放回消息list
							if (isInHttpListenerList(httpListener)) {
								logger4j
										.info("callback is not changed, put "
												+ "the message back to the list");
								emsocket.addMessage(request, true);
							} else {
								logger4j.info("abandon the message because "
										+ "the callback is changed!!");
							}
						} else {
							if (!isInHttpListenerList(httpListener)) {
								logger4j
										.info("execption callback is null or "
												+ "it does not belong to the reponse, ignore"
												+ " this reponse");
							} else {
								// When no switch succeeded, the listener gets an exception with a
								// null second argument. Anything it throws is swallowed so the
								// loop keeps running.
								if (httpListener
										.acceptResponse(request.getParent())) {
									try {
										Exception e1 = new Exception("似乎与网络断开连接...");
										httpListener.exception(e1, null);
									} catch (Exception e3) {
									}
								} else {
									logger4j
											.info("this execption response is out of date");
								}
							}
						}
					} finally {
						// After the last leaf the local listener reference is dropped; the outer
						// loop itself never exits.
						if (i == requests.size() - 1) {
							httpListener = null;
						}
						request = null;
					}
				}
			} else {
				try {
					// With an empty queue the thread polls every 10 ms.
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}

		}
	}

	protected void findRequests(List<RequestInterface> requests,
			RequestInterface parent) {
		// A null sub-request list marks a leaf. An empty list adds nothing, so an origin whose
		// sub-request list is empty sends nothing.
		List<RequestInterface> reqs = parent.getSubRequests();
		if (reqs == null) {
			requests.add(parent);
		} else {
			int requestSize = reqs.size();
			RequestInterface request;
			for (int i = 0; i < requestSize; i++) {
				request = reqs.get(i);
				findRequests(requests, request);
			}
		}
	}

	/**
	 * Builds a log tag from the endpoint, the request's hashCode and its parent's hashCode, e.g.
	 * "host:port,reqID===>>123,parentReqId====>>456.".
	 */
	protected String logHelper(RequestInterface currentRequest) {
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder(emsocket.getAddressAndPort()).append(",").toString());
		sb.append("reqID===>>" + currentRequest.hashCode() + ",");
		if (currentRequest.getParent() != null) {
			sb.append("parentReqId====>>"
					+ currentRequest.getParent().hashCode() + ".");
		} else {
			sb.append("req parent is null.");
		}
		return sb.toString();
	}

}
