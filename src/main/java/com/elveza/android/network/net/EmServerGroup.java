/*
 * Holds an ordered list of Ap addresses with a shared cursor that next advances and reset rewinds.
 * getServerFromWeight walks the whole list through that cursor for a weighted random pick and
 * leaves it rewound. getNextServer finds the entry after a given address, and toString returns the
 * addresses joined at construction.
 */
package com.elveza.android.network.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmServerGroup {
	private List<Ap> serverList;
	private int currentUsedIndex;
	private String serverName;
	private String log2String = "";

	public EmServerGroup(String serverAddress,int serverPort, String serverName) {
		this.serverName=serverName;
		this.serverList = new ArrayList<Ap>();
		Ap ap = new Ap(serverAddress,serverPort);
		serverList.add(ap);
		log2String = ""+ap+" from sharedpreferrence";
		
	}
	public EmServerGroup(List<String> servers, String serverName) {
		this.serverName=serverName;
		this.serverList = new ArrayList<Ap>();
		if (servers != null) {
			for (String server : servers) {
				Ap ap = new Ap(server);
				serverList.add(ap);
				if(log2String.equals(""))
					log2String = server;
				else
					log2String = log2String + ", " +server;
			}
		}
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Each Ap whose toString is a key in AddressWeight is added that many times, and missing or
	 * non-numeric weights are skipped. Example: weights 2 and 1 give three slots, the first Ap
	 * winning two in three. With no usable weight, the first entry is returned, or null for an
	 * empty list.
	 */
	public Ap getServerFromWeight(Map<String,String> AddressWeight) {
		List<Ap> list = new ArrayList<Ap>();
		reset();
		Ap info = null;
		// 如果配置了权重，则按权重取服务器
		while (true) {
			info = next();
			if (info == null) {
				break;
			} else {
				String weight = AddressWeight.get(info.toString());
				try {
					if (weight != null) {
						int w = Integer.parseInt(weight);
						for (int i = 0; i < w; i++) {
							list.add(info);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		reset();
		if (list.size() > 0) {
			StringBuffer temp = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				temp.append(list.get(i) + " ");
			}

			return list.get((int) (Math.random() * list.size()));
		} else { // 如果没配置权重，则取当前服务器列表中的第一个
			info = next();
			reset();
			return info;
		}

	}
	
	public Ap next() {
		Ap ap = null;
		// At the end the cursor rewinds and null is returned once, so the next call yields the
		// first entry again; an empty list returns null every time.
		if (currentUsedIndex == serverList.size()) {
			reset();
		} else {
			ap = serverList.get(currentUsedIndex++);
		}
		return ap;
		
	}
	
	/**
	 * Returns the successor's string form, an empty string when currentServer is the last entry,
	 * and null when it is not found; matching uses Ap.equals.
	 */
	public String getNextServer(String currentServer) {
		List<Ap> list = serverList;
		Ap ap = new Ap(currentServer);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(ap)) {
				if ((i + 1) < list.size()) {
					return list.get(i + 1).toString();

				} else {
					return "";
				}
			}
		}
		return null;
	}

	public void reset() {
		currentUsedIndex = 0;
	}
	
	@Override
	public String toString() {
		return log2String;
	}
}
