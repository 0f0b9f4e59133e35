/*
 * Holds one server's host and port as a value that can key hash maps and sets. equals and hashCode
 * both use the address, which may be null, and the port. equals also requires the exact same
 * runtime class.
 */
package com.elveza.android.network.server;

/**
 * 服务器地址和端口。toString 以 "[" 开头不闭合，由子类接着补 "]..."。
 */
public class ServerAddress {

	private String address;
	private int port;

	public ServerAddress(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public String getAddressAndPort() {
		return address + ":" + port;
	}

	@Override
	public String toString() {
		return "[" + address + ":" + port;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + port;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass is used instead of instanceof, so a subclass object never equals a plain
		// ServerAddress, even with the same host and port.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ServerAddress other = (ServerAddress) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		return port == other.port;
	}
}
