/*
 * Routes outgoing requests to five queues: three socket connections for new, old and history
 * servers, plus two HTTP pools, one general and one for images. A single eagerly built instance
 * owns them, and its constructor randomizes the default addresses in EmNetHelper before opening
 * each socket on its chosen address. Listener registration and queue clearing fan out to all five
 * queues. Server lookups by type read the group held by the first socket. Locking a group pushes
 * it to every socket and pins lookups for types 3 and 6 to that group's first entry of the type.
 */
package com.elveza.android.network.net;

import com.elveza.android.network.http.CommonHistoryRequest;
import com.elveza.android.network.http.CommonNewRequest;
import com.elveza.android.network.http.CommonOldRequest;
import com.elveza.android.network.http.CommonRequest;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.ImageRequest;
import com.elveza.android.network.http.NewInfoRequest;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.server.EmServerInfo;
import com.elveza.android.util.log.LoggerFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmNetManager {
	
	private static LoggerFile.Log4jWrapper logger4j;
	
	private final String TAG = "EmNetManager";
	/**
	 * Index i of sockets serves SERVER_TYPES[i]: 0 is new (1), 1 is old (2), 2 is history (4). The
	 * add*Message methods and getCurrentServerInfo rely on this fixed order.
	 */
	public static final int[] SERVER_TYPES = { 1, 2, 4 };
	private final int POOL_SIZE =3;
	private EmSocketShiftServer[] sockets;
	private EmHttpPool httpManager;
	private EmHttpPool imageManager;
	private Boolean lockServer;

	private EmNetManager() {
		try {
			// Assigned first because randomServer and the next line both log through it.
			logger4j = LoggerFile.getLog4j("EmNetManager");
			sockets = new EmSocketShiftServer[SERVER_TYPES.length];
			logger4j.info("default url:" + EmNetHelper.sDefaultNewUrl + " "+EmNetHelper.sDefaultOldUrl + " " + EmNetHelper.sDefaultHistoryUrl);
			// Must run before the Ap array is built, because the Aps read the EmNetHelper defaults
			// that randomServer overwrites.
			randomServer();
			// 新版、旧版、历史三类服务器
			Ap[] aps = {
					new Ap(EmNetHelper.sDefaultNewUrl),
					new Ap(EmNetHelper.sDefaultOldUrl),
					new Ap(EmNetHelper.sDefaultHistoryUrl) };
			// 初始化三个连接
			for (int i = 0; i < sockets.length; i++) {
				sockets[i] = new EmSocketShiftServer(aps[i]
						.address, aps[i].port,
						SERVER_TYPES[i]);

			}
			httpManager = new EmHttpPool(8,POOL_SIZE);
			imageManager = new EmHttpPool(8,POOL_SIZE);
			lockServer = false;
		} catch (Exception e) {
			logger4j.error(e,e);
		}
	}

	/**
	 * Built during class initialization, so getInstance normally returns it without locking; sync
	 * only rebuilds it if the field is null.
	 */
	private static EmNetManager instance = new EmNetManager();

	public static EmNetManager getInstance() {
		if (instance == null)
			sync();
		return instance;
	}

	/**
	 * Synchronized and rechecks null, so callers that all saw null together create only one
	 * replacement.
	 */
	private static synchronized void sync() {
		if (instance == null) {
			logger4j.info("emnetManager gc");
			instance = new EmNetManager();
		}
	}

	/**
	 * Picks one address per server kind uniformly. Math.random() * length truncates to an index
	 * from 0 to length - 1, so with four entries a draw of 0.6 gives index 2. The history array
	 * lists its four addresses twice, which still gives each one a 2 in 8 chance.
	 */
	private static final void randomServer() {
		String[] linux = new String[] {
				"203.0.113.1:2860", "203.0.113.2:2860",
				"203.0.113.8:2860", "203.0.113.9:2860" };
		String[] windows = new String[] {
				"203.0.113.1:1862", "203.0.113.2:1862",
				"203.0.113.8:1862", "203.0.113.9:1862" };
		String[] history = new String[] {
				"203.0.113.9:1861", "203.0.113.11:1861",
				"203.0.113.12:1861", "203.0.113.13:1861",
				"203.0.113.9:1861", "203.0.113.11:1861",
				"203.0.113.12:1861", "203.0.113.13:1861" };
		EmNetHelper.sDefaultNewUrl = linux[(int) (Math.random() * linux.length)];
		EmNetHelper.sDefaultOldUrl = windows[(int) (Math.random() * windows.length)];
		EmNetHelper.sDefaultHistoryUrl = history[(int) (Math.random() * history.length)];

		logger4j.info("initialize random server, linux:" + EmNetHelper.sDefaultNewUrl + ", windows:" + EmNetHelper.sDefaultOldUrl + ",history:" + EmNetHelper.sDefaultHistoryUrl);
	}

	// new,old,history三类请求加入队列
	public void addHistoryMessage(RequestInterface req, boolean add2First) {
		sockets[2].addMessage(req, add2First);
	}

	public void addNewMessage(RequestInterface req, boolean add2First) {
		sockets[0].addMessage(req, add2First);
	}

	public void addOldMessage(RequestInterface req, boolean add2First) {
		sockets[1].addMessage(req, add2First);
	}

	public void addHttpMessage(RequestInterface req, boolean add2First) {
		httpManager.addMessage(req, add2First);
	}

	public void addImageMessage(RequestInterface req, boolean add2First) {
		imageManager.addMessage(req, add2First);
	}

	@Deprecated
	public void setHttpListener(HttpListener httpListener) {
		addHttpListener(httpListener);
	}

	/**
	 * Registers the listener on all five queues; removeHttpListener mirrors this fan-out.
	 */
	public void addHttpListener(HttpListener httpListener) {
		for (int i = 0; i < sockets.length; i++) {
			sockets[i].addHttpListener(httpListener);
		}
		httpManager.addHttpListener(httpListener);
		imageManager.addHttpListener(httpListener);
	}

	public void removeHttpListener(HttpListener httpListener) {
		for (int i = 0; i < sockets.length; i++) {
			sockets[i].removeHttpListener(httpListener);
		}
		httpManager.removeHttpListener(httpListener);
		imageManager.removeHttpListener(httpListener);
	}

	/**
		清空所有请求
	 */
	public void clearAllMessages() {
		// Drops both queued requests and those currently being handled; clearMessages, by
		// contrast, does not call removeAllCurrentHandledRequests.
		for (int i = 0; i < sockets.length; i++) {
			sockets[i].clearAllMessages();
			sockets[i].removeAllCurrentHandledRequests();
		}
		httpManager.clearAllMessages();
		httpManager.removeAllCurrentHandledRequests();
		imageManager.clearAllMessages();
		imageManager.removeAllCurrentHandledRequests();
	}
	/**
	 * 清空某个页面的请求
	 * @param httpListener
	 */
	public void clearMessages(HttpListener httpListener) {
		for (int i = 0; i < sockets.length; i++) {
			sockets[i].clearMessages(httpListener);
		}
		httpManager.clearMessages(httpListener);
		imageManager.clearMessages(httpListener);
	}

	public void onPause(HttpListener httpListener) {
		// Clears the listener's queued requests before detaching it; a null listener does nothing.
		if (httpListener != null) {
			logger4j.info("onpause");
			clearMessages(httpListener);
			removeHttpListener(httpListener);
		}
	}

	/**
	 * Types 1, 2 and 4 return the matching socket's current server. Types 3 and 6 prefer the
	 * locked group's first entry of that type and otherwise pick at random. Type 5 is built from
	 * the push defaults, which lockServer may have replaced. Any other type returns null.
	 */
	public EmServerInfo getCurrentServerInfo(int serverType) {
		EmServerInfo passport = null;
		switch (serverType) {
		case 1:
			passport = sockets[0].getServerInfo();
			break;
		case 2:
			passport = sockets[1].getServerInfo();
			break;
		case 3:
			passport = getCurrentServerInfoIfLocked();
			if (passport == null) {
				passport = getRandomServerInfo();
			}
			break;
		case 4:
			passport = sockets[2].getServerInfo();
			break;
		case 5:
			passport = new EmServerInfo(
					EmNetHelper.sDefaultPMAddress, EmNetHelper.sDefaultPMPort,
					5);
			break;
		case 6:
			passport = getPassportServerInfoIfLocked();
			if (passport == null) {
				passport = getRandomServerPassport();
			}
			break;
		}
		return passport;
	}

	/**
	 * Type 5 is compared with the push server, and types 3 and 6, while locked, with the locked
	 * entry. Everything else, including types 3 and 6 when unlocked, matches only if it equals the
	 * current server of one of the three sockets.
	 */
	public boolean isServerInUse(EmServerInfo passport) {
		boolean sameAddressPort = false;
		if (passport.getServerType() == 5) {
			EmServerInfo pushServer = getCurrentServerInfo(5);
			if (pushServer != null && pushServer.equals(passport)) {
				sameAddressPort = true;
			} else {
				sameAddressPort = false;
			}
		} else if (passport.getServerType() == 3 && isLocked()) {
			EmServerInfo serverInfo = getCurrentServerInfoIfLocked();
			if (serverInfo != null && serverInfo.equals(passport)) {
				sameAddressPort = true;
			} else {
				sameAddressPort = false;
			}
		} else if (passport.getServerType() == 6 && isLocked()) {
			EmServerInfo serverInfo = getPassportServerInfoIfLocked();
			if (serverInfo != null && serverInfo.equals(passport)) {
				sameAddressPort = true;
			} else {
				sameAddressPort = false;
			}
		} else {
			for (int i = 0; i < SERVER_TYPES.length; i++) {
				if (getCurrentServerInfo(SERVER_TYPES[i]) != null
						&& getCurrentServerInfo(SERVER_TYPES[i]).equals(
								passport)) {
					sameAddressPort = true;
					break;
				}
			}
		}
		return sameAddressPort;
	}

	public String getCurrentServerNew() {
		return sockets[0].getAddressAndPort();
	}

	public String getCurrentServerOld() {
		return sockets[1].getAddressAndPort();
	}

	public String getCurrentServerHistory() {
		return sockets[2].getAddressAndPort();
	}

	/**
	 * Returns only the address, without the port, of a weighted random type-3 server, so the
	 * result can differ from call to call.
	 */
	public String getCurrentServerInfo() {
		return getRandomServerInfo().getAddress();
	}
	
	//获取锁定信息的交易服务器
	public EmServerInfo getCurrentServerInfoIfLocked() {
		
		//1.判断是否已锁定
		if(isLocked())
		{
			//2.已锁定，从当前服务器组中获取锁定的服务器地址
			EmServerInfo server=sockets[0].getCurrentSGroup().first(3);
			if(server!=null)
			{
				logger4j.info("server info is locked, "+server);
				return server;
			}
			else
			{
				//2.1没有获取到锁定地址，返回null由调用方随机选择
				logger4j.info("servers are locked, but the server info is unlocked, get it at random");
				return null;
			}

		}
		else
		{
			logger4j.info("server info is unlocked");
		}
		return null;
	}

	/**
	 * Weighted pick: each type-3 server is added getWeight() times and one slot is drawn
	 * uniformly. Example: A with weight 3 and B with weight 1 give [A, A, A, B], so A is returned
	 * three times in four.
	 */
	private EmServerInfo getRandomServerInfo() {
		List<EmServerInfo> list = new ArrayList<EmServerInfo>();
		SGroup sGroup = sockets[0].getCurrentSGroup();
		if (sGroup != null) {
			List<EmServerInfo> infoList = sGroup.getServerList(3);
			if (infoList != null) {
				for (EmServerInfo info : infoList) {
					for (int i = 0; i < info.getWeight(); i++) {
						list.add(info);
					}
				}

				if (list.size() > 0) {
					logger4j.info("get server from server list");
					return list.get((int) (Math.random() * list.size()));
				}
			}

		}
		// Reached when the group is missing, lists no type-3 servers, or all their weights are 0;
		// the list is still empty here. With the two built-in entries of weights 3 and 5 there are
		// 8 slots, so the first is picked 3 times in 8. If the table yields no slots either,
		// list.get throws IndexOutOfBoundsException.
		logger4j.info("get server from local");
		for (Iterator<Map.Entry<EmServerInfo, String>> iter = EmNetHelper.AddressWeight
				.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry<EmServerInfo, String> entry = iter.next();
			EmServerInfo url = entry.getKey();
			String weight = entry.getValue();

			int w = Integer.parseInt(weight);
			for (int i = 0; i < w; i++) {
				list.add(url);
			}
		}

		return list.get((int) (Math.random() * list.size()));
	}
	
	//获取锁定的通行证服务器
		public EmServerInfo getPassportServerInfoIfLocked() {
			
			//1.判断是否已锁定
			if(isLocked())
			{
				//2.已锁定，从当前服务器组中获取锁定的通行证服务器地址
				EmServerInfo server=sockets[0].getCurrentSGroup().first(6);
				// Same rule as getCurrentServerInfoIfLocked, but for the first type-6 entry.
				if(server!=null)
				{
					logger4j.info("server passport is locked, "+server);
					return server;
				}
				else
				{
					//2.1没有获取到锁定地址，返回null
					logger4j.info("servers are locked, but the server passport is unlocked, get it at random");
					return null;
				}

			}
			else
			{
				logger4j.info("server passport is unlocked");
			}
			return null;
		}

	/**
	 * Unlike getRandomServerInfo, there is no weighting and no local fallback: null comes back
	 * when the group is missing or lists no passport servers, so getCurrentServerInfo(6) is null
	 * too.
	 */
	private EmServerInfo getRandomServerPassport() {
		SGroup sGroup = sockets[0].getCurrentSGroup();
		if (sGroup != null) {
			List<EmServerInfo> list = sGroup.getPasspartServerList();
			if (list.size() > 0) {
				return list.get((int) (Math.random() * list.size()));
			}
		}

		return null;

	}
	
	/**
	 * 记录网络状态
	 */
	public void networkStatusChanged(boolean hasNetworkNow, String networkType, boolean isWap) {
		// sHasNetworkNow, together with sHasInitNetwork, decides whether addRequest queues
		// anything.
		EmNetHelper.sHasNetworkNow = hasNetworkNow;
		EmNetHelper.sNetType = networkType;
		EmNetHelper.sIsWap = isWap;
	}

	public void closeAllConnects() {
		// Queued and in-flight requests are dropped before the sockets are closed.
		clearAllMessages();
		for (int i = 0; i < sockets.length; i++) {
			sockets[i].closeSocket();
		}
	}

	public String getNextServer2(String ap, int serverType) {
		SGroup sGroup = sockets[0].getCurrentSGroup();
		String address = null;
		try {
			String url = ap.split(":")[0];
			int port = Integer.valueOf(ap.split(":")[1]);
			EmServerInfo passport = sGroup.getNext(url, port, serverType);
			address = passport.getAddress() + ":" + passport.getPort();
		} catch (Exception e) {

		}

		return address;
	}

	public void addRequest(RequestInterface request, boolean urgent,
			HttpListener httpListener) {
		// Requests are dropped only when both flags are false.
		if (!EmNetHelper.sHasInitNetwork && !EmNetHelper.sHasNetworkNow)
		{
			logger4j.info("no network found!!!");
		} else if (request instanceof SpecialRequest
				|| request instanceof NewInfoRequest) {
			// SpecialRequest and NewInfoRequest are tested before CommonRequest, so a request
			// matching both goes to the HTTP pool.
			request.setHttpListener(httpListener);
			addHttpMessage(request, urgent);

		} else if (request instanceof CommonRequest) {
			// A composite request is split, and the parent is queued itself only when it has no
			// sub-requests. The listener is set on every sub-request, not on the parent, and a
			// sub-request of any other class is skipped after that.
			List<RequestInterface> list = request.getSubRequests();
			if (list == null) {
				list = new ArrayList<RequestInterface>();
				list.add(request);
			}
			for (int i = 0; i < list.size(); i++) {
				RequestInterface ri = list.get(i);
				ri.setHttpListener(httpListener);
				if (ri instanceof CommonNewRequest) {
					addNewMessage(ri, urgent);
				} else if (ri instanceof CommonOldRequest) {
					addOldMessage(ri, urgent);
				} else if (ri instanceof CommonHistoryRequest) {
					addHistoryMessage(ri, urgent);
				}
			}
		} else if (request instanceof ImageRequest) {
			// A request of any class not tested above is ignored without logging.
			request.setHttpListener(httpListener);
			addImageMessage(request, urgent);
		}

	}

	public void changeServer(SGroup sGroup) {
	}

	// 锁定服务器列表
	public void lockServer(SGroup sGroup) {
		synchronized (lockServer) {
			// The group is flagged locked before being given to all three sockets, and isLocked
			// reads that flag on the first socket's group.
			sGroup.setLocked(true);
			for (int i = 0; i < sockets.length; i++) {
				sockets[i].setNewServerList(sGroup);
			}
			// If the group has a type-5 entry, the first one replaces the push defaults that
			// getCurrentServerInfo(5) and isServerInUse use.
			EmServerInfo pm = sGroup.first(5);
			if (pm != null) {
				EmNetHelper.sDefaultPMAddress = pm.getAddress();
				EmNetHelper.sDefaultPMPort = pm.getPort();
			}
			lockServer = true;
		}

		logger4j.info("lock server");

	}

	// 解锁服务器列表
	public void unlockServer() {
		synchronized (lockServer) {
			// Only the locked flag on each socket's current group is cleared; the push defaults
			// that lockServer set are not restored.
			lockServer = false;
			for (int i = 0; i < sockets.length; i++) {
				sockets[i].getCurrentSGroup().setLocked(false);
			}
		}

		logger4j.info("unlock server");
	}

	/**
	 * Reads the flag on the first socket's group, not the lockServer field.
	 */
	public boolean isLocked() {
		SGroup sGroup = sockets[0].getCurrentSGroup();
		return sGroup.isLocked();
	}

	public void setNSMListener(SGroup.NSMListener listener) {
		// The listener is attached to the first socket's group only.
		SGroup SGroup = sockets[0].getCurrentSGroup();
		SGroup.setListener(listener);
	}

	public void removeNSMListener() {
		SGroup SGroup = sockets[0].getCurrentSGroup();
		SGroup.removeListener();
	}

}
