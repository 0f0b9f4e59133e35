/*
 * Splits a batch of StructRequest objects into at most three CommonRequest packets by target
 * server (Windows, Linux, history), sends them through EmNetManager, and collects the replies in
 * respMaps, keyed by server. sendReqs builds and routes the packets. sendReqs2 then resets
 * respMaps, puts a placeholder response in the slot of every server that gets no request, and
 * records the dealTogether choice. getResps or getResps2 is called once per arriving response:
 * getResps returns a merged response only after all three slots are filled, while getResps2
 * returns one on every arrival unless the dealTogether marker is set.
 */
package com.elveza.android.network.http;

import app.program.GameConst;

import com.elveza.android.network.net.EmNetManager;
import com.elveza.android.util.log.LoggerFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类是关于两地服务器CommonResponse对象返回时的管理类。此类的主要目的是保证当两地服务器的请求都发送完毕后，能够将
 * CommonResponse对象合并成一个大的对象，进行统一的数据处理操作。
 * 
 * 1.如果两地服务器都发送了请求，则必须要在收到两地服务器请求之后，才进行应用层的数据处理工作。
 * 2.如果有两个线程都需要发送两地请求，则此类要进行线程的同步，以防两个线程进行并发的请求，导致第一个线程的外网请求得到了
 * 第二个线程的数据应用。
 *
 */
public class CommResps {

	/**
	 * Set by sendReqs only from a non-null input array; a null array leaves the previous value in
	 * place.
	 */
	private StructRequest[] lastSendStruckReqs;

	private LoggerFile.Log4jWrapper log4j = LoggerFile.getLog4j("CommResps");

	/**
	 * Holds at most one response per server key plus a "dealTogether" marker; cleared at the start
	 * of every send and again once a full set has been merged.
	 */
	private Map<String, CommonResponse> respMaps = new HashMap<String,CommonResponse>();

	public StructRequest[] getLastSendStruckReqs() {
		return lastSendStruckReqs;
	}

	public void setLastSendStruckReqs(StructRequest[] lastSendStruckReqs) {
		this.lastSendStruckReqs = lastSendStruckReqs;
	}
 
	/**
	 * 判断两地数据是否都返回
	 */
	public boolean checkIsAllRespReceived() {
		// A slot counts as filled by either a real response or the empty placeholder that
		// sendReqs2 adds for servers given no request.
		CommonResponse windowsRespon = respMaps.get(getKey(2));
		CommonResponse historyRespon = respMaps.get(getKey(3));
		CommonResponse linuxRespon = respMaps.get(getKey(1));

		return (windowsRespon == null || historyRespon == null || linuxRespon == null) ? false
				: true;

	}

	/**
	 * 通过此方法来获取，收到所有请求信息之后，返回的CommonResponse，因为此方法是同步方法，因此它的话费时间将影响系统的响应时间，
	 * 应该尽量想办法控制调用此方法的代码行数
	 */
	public synchronized CommonResponse getResps(ResponseInterface re) {
		// Null is returned both for input that is not a CommonResponse and while any server slot
		// is still empty.
		CommonResponse result = null;
		if (re instanceof CommonResponse) {
			CommonResponse resp = (CommonResponse) re;

			// A later response from the same server replaces the earlier one; an unknown server
			// type maps to the key "" and never fills a slot.
			respMaps.put(getKey(resp.getServerTye()), resp);

			if (checkIsAllRespReceived()) {
				CommonResponse respWindows = respMaps.get(getKey(2));
				CommonResponse respLinux = respMaps.get(getKey(1));
				CommonResponse respHistory = respMaps.get(getKey(3));

				// Responses are passed in Windows, Linux, history order, so history data is merged
				// last.
				CommonResponse reAll = new CommonResponse();
				// 将历史地址返回的数据放在最后
				reAll.mergeResp(respWindows,respLinux,respHistory);
				result = reAll;

				// Clearing also drops the dealTogether marker, so sendReqs2 must set it again
				// before the next round.
				respMaps.clear();
			}
		}
		return result;
	}

	/**
	 * 通过此方法来获取，收到所有请求信息之后，返回的CommonResponse，因为此方法是同步方法，因此它的话费时间将影响系统的响应时间，
	 * 应该尽量想办法控制调用此方法的代码行数
	 * 
	 * 此方法在收到任意一个请求的返回的结果时就回调业务处理方法，而不必等所有结果都返回后在调用业务处理方法
	 */
	public synchronized CommonResponse getResps2(ResponseInterface re) {
		CommonResponse result = null;
		if (re instanceof CommonResponse) {
			// 如果两地请求没有都发送出去，则等待所有请求都发送返回出去才进行数据处理，保证业务处理层数据为两地合并之后的完整数据
			if (respMaps.get("dealTogether") != null) {
				result = getResps(re);
			} else {  // 有任意一个接口返回了，就可以立即回调业务处理方法，不必等待全部的接口全部返回
				CommonResponse resp = (CommonResponse) re;

				respMaps.put(getKey(resp.getServerTye()), resp);

				// Servers that have not answered yet are passed as null, and responses stored
				// earlier are passed again, so each result is built from every response received
				// so far in this round.
				CommonResponse respWindows = respMaps.get(getKey(2));
				CommonResponse respLinux = respMaps.get(getKey(1));
				CommonResponse respHistory = respMaps.get(getKey(3));

				CommonResponse reAll = new CommonResponse();
				// 将历史地址返回的数据放在最后
				reAll.mergeResp(respWindows,respLinux,respHistory);
				result = reAll;
				
				// Once all three slots are filled the round is over; without this clear, responses
				// from the next round would be merged with stale ones.
				if(checkIsAllRespReceived()){
					respMaps.clear();
				}
			}
		}
		return result;
	}

	private String getKey(int serverType) {
		// Maps server type 2 to Windows, 1 to Linux and 3 to history; these keys must match the
		// slots checked in checkIsAllRespReceived.
		return serverType == 2 ? "_windows"
				: serverType == 1 ? "_linux"
						: serverType == 3 ? "_history" : "";
	}

	/**
	 * 此方法是以下sendReq方法的简化版本
	 */
	public HashMap<String, RequestInterface> sendReqs(StructRequest[] reqs, HttpListener activity) {
		return sendReqs(reqs, activity, true);
	}

	/**
	 * 此类的主要工作是将传入的StructRequest对象，区分开来，区分为发给Widows、历史和Linux服务器的
	 * 三类，并合并成最多三个CommonRequest对象，交给EmNetManager来完成后续的网络通讯工作。
	 */
	public HashMap<String, RequestInterface> sendReqs(
			StructRequest[] reqs, HttpListener activity, boolean dealTogether) {
		List<StructRequest> iWindowsRequests = new ArrayList<StructRequest>();
		List<StructRequest> iLinuxRequests = new ArrayList<StructRequest>();
		List<StructRequest> iHistoryRequests = new ArrayList<StructRequest>();

		HashMap<String, RequestInterface> map = new HashMap<String, RequestInterface>();

		CommonRequest linuxReq = null;
		CommonRequest windowsReq = null;
		CommonRequest historyReq = null;

		if (reqs != null){
			setLastSendStruckReqs(reqs);
		}

		// A null array is treated as empty, so nothing is sent and sendReqs2 only fills
		// placeholders.
		for (StructRequest req : reqs != null ? reqs : new StructRequest[0]) {
			if(req == null){
				continue;
			}
			
			// An explicit server type of 1, 2 or 3 wins; otherwise the request type decides:
			// real-time types go to Linux, history types to the history server, all others to
			// Windows. For example, serverType 0 with a type in REALTIME_SERVER_TYPES lands in the
			// Linux list.
			byte serverType = req.getServerType();
			int type = req.getType();
			if (serverType == 1) {
				iLinuxRequests.add(req);
			} else if (serverType == 2) {
				iWindowsRequests.add(req);
			} else if (serverType == 3) { // 如果强制指定了此请求要本地历史服务器进行处理
				iHistoryRequests.add(req);
			} else {
				// 没有指定本请求要到哪个服务器进行处理，则根据内置的实时行情所需的请求类型集合判断，如果在其内，则发送到远程的实时行情服务器
				if (GameConst.REALTIME_SERVER_TYPES.contains(type)) { // 如果需要走两地方式进行请求发送
					iLinuxRequests.add(req);
				} else if (GameConst.HISTORY_SERVER_TYPES.contains(type)) {
					iHistoryRequests.add(req);
				} else {
					// 否则发送到远程的历史行情服务器
					iWindowsRequests.add(req);
				}
			}
		}

		// The returned map holds the Linux request under "2", the Windows request under "1" and
		// the history request under "3"; a server with no requests gets no entry.
		if (iLinuxRequests.size() > 0) {
			linuxReq = new CommonRequest(
					iLinuxRequests
							.toArray(new StructRequest[0]), 0, true, true);
			map.put("2", linuxReq);
		}

		if (iWindowsRequests.size() > 0) {
			windowsReq = new CommonRequest(iWindowsRequests
					.toArray(new StructRequest[0]), 0, true, true);
			map.put("1", windowsReq);
		}

		if (iHistoryRequests.size() > 0) {
			historyReq = new CommonRequest(iHistoryRequests
					.toArray(new StructRequest[0]), 0, true, true);
			map.put("3", historyReq);
		}

		// Any list that stayed empty is passed as null, which makes sendReqs2 put a placeholder in
		// that server's slot instead of sending.
		sendReqs2(windowsReq, linuxReq, historyReq, activity, dealTogether);
		return map;
	}

	/**
	 * 此方法的主要工作是锁定两个连接，保证在这两个请求都没有发送出去之前，其它发送的请求进行等待。
	 */
	public synchronized void sendReqs2(RequestInterface windowsReq,
			RequestInterface linuxReq, RequestInterface historyReq, HttpListener activity) {
		// Defaults to waiting for all three servers before handing data to the application layer.
		sendReqs2(windowsReq, linuxReq, historyReq, activity, true);
	}

	/**
	 * 此重载方法中，多了一个boolean型的参数dealTogether，注意，此参数表达的意思是，当用户发送的请求需要进行两地同时返回之后才进行应用层
	 * 的对象处理时，就需要将此参数设置为true。如果设置为false则当某个服务器先返回时，只会将其返回的对象传回到应用层进行处理，而不会等到所
	 * 有的请求都有结果后才进行业务处理方法的回调。
	 */
	public synchronized void sendReqs2(RequestInterface windowsReq,
			RequestInterface linuxReq, RequestInterface historyReq, HttpListener activity, boolean dealTogether) {
		// 首先清空之前的数据
		respMaps.clear();

		// A placeholder marks this server as already answered; for example, if only a Linux
		// request is sent, the single Linux response completes the set. activity must be non-null
		// whenever a request is sent, since its class name is logged.
		if (windowsReq == null) {
			respMaps.put(getKey(2), new CommonResponse());
		} else {
			log4j.info(activity.getClass().getSimpleName()
					+ " send windows request in commresps module ===>>>"
					+ windowsReq.getUrl() + ",hash code:" + windowsReq.hashCode());
			EmNetManager.getInstance().addRequest(windowsReq, false,activity);
		}

		if (linuxReq == null) {
			respMaps.put(getKey(1), new CommonResponse());
		} else {
			log4j.info(activity.getClass().getSimpleName()
					+ " send linux request in commresps module ===>>>"
					+ linuxReq.getUrl() + ",hash code:" + linuxReq.hashCode());
			EmNetManager.getInstance().addRequest(linuxReq, false, activity);
		}

		if (historyReq == null) {
			respMaps.put(getKey(3), new CommonResponse());
		} else {
			log4j.info(activity.getClass().getSimpleName()
					+ " send history request in commresps module ===>>>"
					+ historyReq.getUrl() + ",hash code:" + historyReq.hashCode());
			EmNetManager.getInstance().addRequest(historyReq, false, activity);
		}

		if (dealTogether) {
			respMaps.put("dealTogether", new CommonResponse());
		} else {
			respMaps.put("dealTogether", null);
		}
	}

}
