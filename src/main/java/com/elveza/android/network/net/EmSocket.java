/*
 * Owns one TCP connection and hands its raw streams to subclasses. initSocket opens the connection
 * and sets os and is, closeSocket releases everything and resets the fields to null, and
 * restartSocket runs the two in that order. The endpoint comes from the getters, so overriding
 * them changes where every later connect goes.
 */
package com.elveza.android.network.net;

import com.elveza.android.fund.util.ServerIPManager;
import java.net.URI;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 长连接的基类
 */
public class EmSocket extends EmAbsNet {
	private static final int CONCURRENT_REQUEST_COUNT = 1;

	protected final int SOCKET_CONNECT_TIMEOUT = 15 * 1000;
	/**
	 * A read on is that waits longer than 30 s throws SocketTimeoutException to the caller.
	 */
	protected final int SOCKET_READ_TIMEOUT = 30 * 1000;
	private Socket socket = null;
	protected OutputStream os = null;
	protected InputStream is = null;
	
	private String address;
	private int port;
	private int serverType;
	
	public EmSocket(String address, int port, int serverType) throws Exception {
		super(serverType, CONCURRENT_REQUEST_COUNT);
		this.address = address;
		this.port = port;
		this.serverType = serverType;
	}

	public String getAddress() {
		return address;
	}
	
	public int getPort() {
		return port;
	}
	
	public int getServerType() {
		return serverType;
	}
	
	public String getAddressAndPort(){
		return new StringBuilder(String.valueOf(getAddress())).append(":").append(getPort()).toString();
	}
	
	// 建立长连接
	protected void initSocket() throws Exception {
		logger4j.info("connect server now...url:" + getAddress() + " port:"+ getPort());
		try {
			// The port dialled is the one in the address returned by
			// ServerIPManager.toBaseAddress, not getPort directly.
			URI to = URI.create(ServerIPManager.toBaseAddress("http://" + getAddress() + ":" + getPort()));
			InetAddress inetAddr = InetAddress.getByName(to.getHost());
			socket = new Socket();
			socket.connect(new InetSocketAddress(inetAddr, to.getPort()), SOCKET_CONNECT_TIMEOUT);
			socket.setKeepAlive(true);
			socket.setSoTimeout(SOCKET_READ_TIMEOUT);
			logger4j.info("connection is ok, ip:" + getAddress() + ",port:" + getPort());

			// A connect failure propagates unchanged and leaves os and is unset.
			if (socket.isConnected()) {				
				os = socket.getOutputStream();
				is = socket.getInputStream();	
				startupTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			throw e;
		}		
	}

	// 关闭长连接
	protected void closeSocket() {
		logger4j.info("close socket now...");
		// An IOException from any close is printed and skips the remaining steps.
		try {
			if (is != null) {
				is.close();
				is = null;
			}
			if (os != null) {
				os.close();
				os = null;
			}
			if (socket != null) {
				if (!socket.isClosed())
					socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 重启长连接
	protected void restartSocket() throws Exception {
		logger4j.info("restart connecting the server");
		closeSocket();
		initSocket();
	}

}
