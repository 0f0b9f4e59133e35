/*
 * Holds a host and port, parsed from or printed as "address:port".
 */
package com.elveza.android.network.net;

class Ap {

	String address = "";
	int port = 0;

	public Ap(String apStr) {
		// Bad input is swallowed: "host" alone or "host:x" leaves address "host" and port 0.
		try {
			String[] apArray = apStr.split(":");
			address = apArray[0];
			port = Integer.parseInt(apArray[1]);
		} catch (Exception e) {
		}
	}

	public Ap(String address, int port) {
		this.address = address;
		this.port = port;
	}

	@Override
	public String toString() {
		return address + ":" + port;
	}
}
