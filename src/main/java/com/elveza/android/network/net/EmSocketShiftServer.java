/*
 * Keeps one socket connected to a chosen server from a group and switches between group members. A
 * new list arrives through setNewServerList and waits in newSGroup until the looper calls
 * changeServerIfNeeded2. That call makes it the active usedNowSGroup and decides from timeout,
 * lock, measurement and lag data whether to stay or reconnect. changeNextServer2 picks a candidate
 * using serverIndex, connects through changeServer2 and restartSocket, and on failure waits and
 * tries again. Address, port and type are read from serverInfo, so each switch redirects
 * initSocket and the logs.
 */
package com.elveza.android.network.net;

import com.elveza.android.network.server.EmServerInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class EmSocketShiftServer extends EmSocket {

	private EmServerInfo serverInfo;
	
	private AtomicInteger serverIndex;
	
	private SGroup newSGroup;
	
	
	private SGroup usedNowSGroup; //确保循环过程中，数据一致性。
	
	/**
	 * Pause of 300 ms between failed connect attempts in changeNextServer2.
	 */
	private static final int RECONNECT_INTERVAL = 1000 * 3 / 10;

	public EmSocketShiftServer(String address, int port,
			int serverType) throws Exception {
		super(address, port, serverType);
		// The looper, serverInfo and the initial one-server group are all set before startLooper,
		// because the looper's first connect reads serverInfo through the getters.
		mMessageLooper = new EmSocketMsgLooper(this, serverType);
		serverInfo = new EmServerInfo(address, port, serverType);
		usedNowSGroup = new SGroup();
		usedNowSGroup.add(serverInfo);
		serverIndex = new AtomicInteger(0);
		startLooper();
	}

	
	public SGroup getCurrentSGroup() {
		return usedNowSGroup;
	}
	
	public EmServerInfo getServerInfo() {
		return serverInfo;
	}


	public boolean initChangeServer2(boolean isCheck) {

		boolean isChangeSuccess = false;

		// newSGroup is dereferenced here, so callers check that it is non-null first. The pending
		// list becomes the active one and the index restarts at 0.
		logger4j.info("change server list!!old list:"
				+ usedNowSGroup.toSimpleString() + ", new list:"
				+ newSGroup.toSimpleString());
		synchronized (newSGroup) {
			usedNowSGroup = newSGroup;
			newSGroup = null;
		}
		resetIndex();
		

		// first is the group's first server for this type. currentServerInNewStatus is the
		// connected server's entry in the new list, or null when that server is absent.
		EmServerInfo first = usedNowSGroup.first(getServerType());
		if (first == null) {
			logger4j.info("first is null");
		} else {
			
			EmServerInfo currentServerInNewStatus = usedNowSGroup.getServerInfo(
					getAddress(), getPort(), getServerType());

			logger4j.info("first:" + first.toSimpleString());
			logger4j.info("previous:" + serverInfo.toSimpleString());
			logger4j
					.info("current:"
							+ (currentServerInNewStatus == null ? "null"
									: currentServerInNewStatus
											.toSimpleString()));
			// A timed-out current server is left for a first server that is not timed out,
			// whatever isCheck says.
			if (serverInfo.isTimeout() && !first.isTimeout()) {
				logger4j	
						.info("the current server is disconnected and the first one is available, "
								+ "change it now");
				isChangeSuccess = changeNextServer2(null);
			} else if (isCheck) {

				// With isCheck set, a locked or unmeasured list keeps the current server only when
				// it is first. The locked case also notifies the group listener.
				if (usedNowSGroup.isLocked()) {
					boolean isCurrent = first.equals(serverInfo);
					if (isCurrent) {
						refresh();
						logger4j
								.info("lock server now, the target server is the "
										+ "same as the current one:"
										+ getAddressAndPort());
						
						serverInfo.updateLag(first);
					} else {
						logger4j.info("lock and change server now");
						isChangeSuccess = changeNextServer2(null);
					}
				} 
				
				else if (!usedNowSGroup.isMeasured()) {
					boolean isCurrent = first.equals(serverInfo);
					if (isCurrent) {
						logger4j
								.info("server list is unmeasured, the target server "
										+ "is the same as the current one:"
										+ getAddressAndPort());
						serverInfo.updateLag(first);// 更新当前serverInfo(list中拿出来的)
					} else {
						logger4j.info("the server list received is unmeasured!!,"
								+ "change server now ");
						isChangeSuccess = changeNextServer2(null);
					}
				} 
				
				else if (currentServerInNewStatus == null) {
					// When the connected server is absent from the new list and is not first, the
					// switch below ends up passing a null status, so no lag comparison applies.
					logger4j.info("the current server is not in the latest server "
							+ "list:" + getAddress() + ":" + getPort() + " "
							+ getServerType());
					
					// change-server condition1,current server is not in the latest server list
					boolean isCurrent = first.equals(serverInfo);
					if (isCurrent) {
						logger4j.info("find the same address and port, no need "
								+ "to change server");
						serverInfo.updateLag(first);// 更新当前serverInfo(list中拿出来的)
					} else {
						logger4j.info("not the same as address and port");
						//3. 非原有选中服务器,判定当前服务器速度是否有达到二次测速标准
						if (currentServerInNewStatus != null && currentServerInNewStatus.isLagCertificated()) { 			
							logger4j
									.info("the current server's lag is fast enough, "
											+ "no need to change server:"
											+ currentServerInNewStatus
											.getLagString());
							
							serverInfo.updateLag(currentServerInNewStatus);// 更新当前serverInfo(list中拿出来的)
						} else {
							logger4j.info("the current lag is uncerticated");
							logger4j.info("change server now!!");
							isChangeSuccess = changeNextServer2(currentServerInNewStatus);
						}
					}
				} else {

					boolean isCurrent = first.equals(serverInfo);
					if (isCurrent) {
						logger4j.info("find the same address and port, no need "
								+ "to change server");
						serverInfo.updateLag(first);// 更新当前serverInfo(list中拿出来的)
					} else {
						logger4j.info("not the same as address and port");
						//3. 非原有选中服务器,判定当前服务器速度是否有达到二次测速标准
						if (currentServerInNewStatus.isLagCertificated()) {
							logger4j
									.info("the current server's lag is fast enough, "
											+ "no need to change server:"
											+ currentServerInNewStatus
											.getLagString());
							
							serverInfo.updateLag(currentServerInNewStatus);// 更新当前serverInfo(list中拿出来的)
						} else {
							logger4j.info("the current lag is uncerticated");
							logger4j.info("change server now!!");
							isChangeSuccess = changeNextServer2(currentServerInNewStatus);
						}
					}
				}
			} else {
				// isCheck is false only when changeNextServer2 finds another pending list; the
				// switch is then made without checks.
				logger4j.info("disconnect the server!!");
				isChangeSuccess = changeNextServer2(null);
			}

		}
		return isChangeSuccess;
	}

	

	public boolean changeNextServer2(EmServerInfo currentServerInNewStatus) {
		boolean isSuccess = false;
		// A list that arrived in the meantime takes priority and is applied with isCheck false.
		if (newSGroup != null) {
			logger4j.info("find another change-server command, suspend current job");
			isSuccess = initChangeServer2(false);
		} else {
			// A null candidate ends this attempt with false.
			EmServerInfo info = usedNowSGroup.next(getServerType(), serverIndex);

			if (info == null) {
				logger4j.info("no available server found in the list!!!");

			} else { // 尝试链接，区分是出现了链接异常还是测速异常
				logger4j.info("find an available server in the list, try to connect it");
				try {
					// A null status (forced switch or absent server) and an invalid current lag
					// both connect without comparing speeds.
					if(currentServerInNewStatus==null){
						
						logger4j.info("change-server condition1:the current server is not in the lasest server "
								+ "list or the lasest server list is unmeasured or it is locked or the device "
								+ "disconnectes to the server!!measured:" + usedNowSGroup.isMeasured()
								+" locked:"+ usedNowSGroup.isLocked());
						
						//如果断开连接,则不管测速
						changeServer2(info);
						refresh();
						logger4j.info("attempt to connect new server after many times, success!!");
						isSuccess = true;
						
						
					}else if(!currentServerInNewStatus.isLagVaild()){
						
						logger4j.info("change-server condition2, the server is unmeasured or it is unreachable");
						
						changeServer2(info);
						refresh();
						logger4j.info("attempt to connect new server after many times, success!!");
						isSuccess = true;
						
					}else if(info.isLagVaild()&&(info.getLag()<(currentServerInNewStatus.getLag()*2)/3)){
						
						logger4j.info("change-server condition3, the next server's speed is less than two-thirds of "
								+ "the current's one");
						
						changeServer2(info);
						refresh();
						logger4j.info("attempt to connect new server after many times, success!!");
						isSuccess = true;							
						
					}
					else{
						logger4j.info("not meet the necessary condition:"+currentServerInNewStatus.getLag()
								+" "+info.getLag());
					}
				} catch (Exception e2) {
					// By this point changeServer2 has already set serverInfo to the failed
					// candidate. After 300 ms the method recurses with the same status and asks
					// usedNowSGroup.next again.
					e2.printStackTrace();
					logger4j.info("fail to shift new server, the server info is:"
							+ info);
					try {
						Thread.sleep(RECONNECT_INTERVAL);
					} catch (InterruptedException e) {
					}
					isSuccess = changeNextServer2(currentServerInNewStatus);
				}
			}

		}
		return isSuccess;
	}


	public boolean changeNextServer() {
		// Positions serverIndex at the current server instead of 0. The null status then accepts
		// the first candidate that connects.
		int count = usedNowSGroup.getServerIndex(getAddress(), getPort(), getServerType());
		serverIndex.set(count);
		return changeNextServer2(null);		
	}



	public void changeServerIfNeeded2() {
		// The looper calls this on every pass, but it does nothing until setNewServerList has
		// stored a list.
		if(newSGroup!=null){
			initChangeServer2(true);
		}
	}



	private void changeServer2(EmServerInfo info) throws Exception {
		logger4j.info("change server now, old server ip:"
				+ getAddress() + ", port:" + getPort()
				+ ",new server ip:" + info.getAddress() + ", port:"
				+ info.getPort());

		// serverInfo is replaced before restartSocket, so the getters already name the new server
		// when initSocket connects. If the connect fails, serverInfo still stays on the new
		// server.
		serverInfo = info;
		restartSocket();
	}

	private void refresh() {
		// Tells the active group's listener, if one is set, that the server changed. It runs after
		// each successful switch and in the locked same-server case.
		SGroup.NSMListener listener = usedNowSGroup.getListener();
		if (listener != null) {
			listener.onChangeServer();
		}
	}

	private void resetIndex() {
		serverIndex.set(0);
	}

	public String getNextServer(String lastServerRequested) {
		return null;
	}


	public void setNewServerList(SGroup sGroup) {
	    // The list is only stored here. It is applied on the looper thread through
	    // changeServerIfNeeded2, and a later call made before then replaces it.
	    if(newSGroup==null){
	    	newSGroup = sGroup;
	    }else{
	    	synchronized (newSGroup) {
	    	    newSGroup = sGroup;
	    	}
	    }
	}



	/**
	 * These overrides read serverInfo rather than the constructor fields, which keep the first
	 * address.
	 */
	@Override
	public String getAddress() {
		return serverInfo.getAddress();
	}
	
	@Override
	public int getPort() {
		return serverInfo.getPort();
	}
	
	@Override
	public int getServerType() {
		return serverInfo.getServerType();
	}

	@Override
	public String getAddressAndPort() {
		return new StringBuilder(String.valueOf(getAddress())).append(":").append(getPort()).toString();
	}
	

	
}
