/*
 * Measures how reachable server addresses are, either by timing a TCP connect or by parsing the
 * output of the shell ping command. Connect work runs on a fixed thread pool made in the
 * constructor; destroy shuts the pool down and drops it, so getPing and getPingForXMap must be
 * called before destroy. Both split host from port, try up to reTryCount times, and truncate the
 * time to one decimal. They write the result into the caller's map and report it through
 * PingCallback. getPing reports through a Handler, while getPingForXMap calls back on the pool
 * thread.
 */
package com.elveza.android.fund.stockquery;

import com.elveza.android.fund.util.ServerIPManager;
import java.net.URI;
import android.os.Handler;
import android.os.Message;

import com.elveza.android.util.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 根据传入iplist测ping值<br>
 * 接收的ip构成样式为：<br>
 * <ul><li>10.1.16.11</li><li>203.0.113.11:6610</li></ul>
 */
public class Pinger {
	/**
	 * This is the maximum number of connect attempts per address. A value of 0 or below makes no
	 * attempt and reports Float.MAX_VALUE.
	 */
	int reTryCount;
	private ExecutorService pool;
	/**
	 * When true, a host containing "its" is resolved, and its map key is replaced by the host name
	 * followed directly by the resolved address.
	 */
	protected boolean needAddIP = true;

	public Pinger(int poolNum, int reTryCount) {
		pool = Executors.newFixedThreadPool(poolNum);
		this.reTryCount = reTryCount;
	}

	public void destroy() {
		pool.shutdownNow();
		pool = null;
	}

	/**
	 * Measures how long a blocking connect to port 80 takes, or returns Float.MAX_VALUE on failure.
	 * The socket is closed afterwards.
	 */
	public float getNetSpeedBySocket(String ip) {
		Long pingTime = System.currentTimeMillis();
		Socket socket = null;

		try {
			URI to = URI.create(ServerIPManager.toBaseAddress("http://" + ip + ":80"));
			socket = new Socket(to.getHost(), to.getPort());
			pingTime = System.currentTimeMillis() - pingTime;
		} catch (Exception e) {
			e.printStackTrace();
			return Float.MAX_VALUE;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pingTime;
	}

	/**
	 * 通过socket连接某socket地址并返回其所用时间
	 * 
	 * @param ip
	 *            ipv4地址
	 * @param port
	 *            端口
	 * @return 用时　毫秒为单位
	 */
	public float getNetSpeedBySocket(String ip, int port) {
		// On failure this returns Float.MAX_VALUE, so a retry loop tries again.
		long pingTime = System.currentTimeMillis();

		Socket socket = null;
		try {
			socket = new Socket();
			URI to = URI.create(ServerIPManager.toBaseAddress("http://" + ip + ":" + port));
			// Each connect attempt is bounded at 5000 ms. SO_LINGER with a zero timeout makes
			// close drop the connection at once instead of lingering.
			socket.connect(new InetSocketAddress(to.getHost(), to.getPort()), 5000);
			socket.setSoLinger(true, 0);
			pingTime = System.currentTimeMillis() - pingTime;
		} catch (Exception e) {
			Logger.e("Server_ping", "error" + ip + " " + port);
			e.printStackTrace();
			return Float.MAX_VALUE;
		} finally {
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return pingTime;
	}

	/**
	 * ping一个ip的返回ms值
	 */
	public float getNetSpeed(String ip) {
		String line = null;
		String allline = "\n";
		Process process;
		BufferedReader reader;
		// "-w 1" sets a one-second deadline. If exec or reading fails, allline stays "\n" and the
		// method returns Float.MAX_VALUE.
		String pingcom = "ping -w 1 " + ip;
		try {
			process = Runtime.getRuntime().exec(pingcom);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			while ((line = reader.readLine()) != null) {
				allline = allline + line + "\n";
			}

			reader.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (SecurityException e2) {
			e2.printStackTrace();
		}
		float tm;
		if (allline.contains("min/avg/max/mdev")) {
			// This takes the average from the summary line. For "rtt min/avg/max/mdev =
			// 1.2/3.4/5.6/0.7 ms", the text after the marker splits on "/" into [" =
			// 1.2","3.4","5.6","0.7 ms"], and index 1 gives 3.4.
			tm = Float.parseFloat(allline.split("min/avg/max/mdev")[1].split("/")[1]);
		} else {
			tm = Float.MAX_VALUE;
		}
		return tm;
	}

	/**
	 * 单个地址测ping值
	 * 
	 * @param ip
	 *            带端口的ip地址
	 * @param imageCallback
	 *            回调函数
	 */
	public void getPing(final Map<String, String> ip, final PingCallback imageCallback) {
		// The no-argument Handler binds to the calling thread's Looper, so getPing needs a Looper
		// thread, and pingOver runs there. The ping value arrives as a String and is stored under
		// the key "ping".
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				ip.put("ping", (String) msg.obj);
				imageCallback.pingOver(ip);
			}
		};

		Thread t = new Thread() {
			@Override
			public void run() {
				String sip = ip.get("ip");
				// The port is dropped, so the connect always goes to port 80.
				if (sip.contains(":")) {
					sip = sip.substring(0, sip.indexOf(":"));
				}

				int time = reTryCount;
				float ping = Float.MAX_VALUE;
				while (time > 0) {
					ping = getNetSpeedBySocket(sip);
					time--;
					if (ping == Float.MAX_VALUE) {
						continue;
					} else {
						// Truncates to one decimal place: 123.47 becomes 1234.7, then 1234, then
						// 123.4.
						ping = (int) (10 * ping) / 10.0f;
						break;
					}
				}
				// If every attempt fails, the string sent is Float.toString(Float.MAX_VALUE),
				// "3.4028235E38".
				Message msg = handler.obtainMessage(0, Float.toString(ping));
				handler.sendMessage(msg);

			}
		};
		pool.execute(t);
	}

	/**
	 * 根据传入ip的多少确定是否需要ping
	 * 
	 * @param ip
	 *            经过判断后的带有ping值的ip地址
	 * @param imageCallback
	 *            回调函数
	 * @param isOptimize
	 *            是否需要优化
	 */
	public void getPingForXMap(final Map<String, Float> ip, final PingCallback imageCallback, final boolean isOptimize) {

		Thread t = new Thread() {
			@Override
			public void run() {
				// Only the map's first key is used, in the form host or host:port, and the port
				// defaults to 80.
				String sip = (String) ip.keySet().toArray()[0];
				int port = 80;
				String realIP = null;
				if (sip.contains(":")) {
					String[] strArray = sip.split(":");
					sip = strArray[0];
					port = Integer.parseInt(strArray[1]);
				}

				float ping = Float.MAX_VALUE;
				if (!isOptimize) {
					int time = reTryCount;
					while (time > 0) {
						// After the first resolution, sip holds the address or "unknown host", so
						// resolution is not repeated on later tries. With "unknown host" the
						// connect fails and Float.MAX_VALUE results.
						if (needAddIP && sip.contains("its")) {
							realIP = sip;
							try {
								sip = InetAddress.getByName(sip).getHostAddress();
							} catch (UnknownHostException e) {
								e.printStackTrace();
								sip = "unknown host";
							}
							realIP += sip;
						}
						ping = getNetSpeedBySocket(sip, port);

						time--;
						if (ping == Float.MAX_VALUE) {
							continue;
						} else {
							ping = (int) (10 * ping) / 10.0f;
							break;
						}
					}
				} else {
					// The optimise path skips the network entirely and reports a fixed 50.
					ping = 50;
				}
				// The value goes back under the original key, or the map is emptied and refilled
				// under the combined realIP key. pingOver then runs on the pool thread.
				if (realIP == null) {
					ip.put((String) ip.keySet().toArray()[0], ping);
				} else {
					ip.clear();
					ip.put(realIP, ping);
				}
				imageCallback.pingOver(ip);
			}

		};

		pool.execute(t);
	}

	/**
	 * 同时ping iplist中的所有ip
	 */
	public void getPingAll(final List<Map<String, Float>> iplist, PingCallback imageCallback) {
		getPingAll(iplist, imageCallback, false);

	}

	/**
	 * 
	 * @param needOptimize
	 *            如果ip列表中只有一个ip 则不用再测ping值，直接取此ip地址
	 */
	public void getPingAll(final List<Map<String, Float>> iplist, PingCallback imageCallback, Boolean needOptimize) {
		// A single address with needOptimize set is reported as 50 without connecting. Otherwise
		// each map gets its own task and its own callback, and these arrive in completion order.
		if (needOptimize && iplist.size() == 1) {
			Logger.v("getPingAll", "one address,not ping");
			getPingForXMap(iplist.get(0), imageCallback, true);
		} else {
			Logger.v("getPingAll", "more than one address,need ping");
			for (int i = 0; i < iplist.size(); i++) {
				getPingForXMap(iplist.get(i), imageCallback, false);
			}
		}
	}

	/**
	 * Receives the same map instance that was passed in, now holding the measured value.
	 */
	public interface PingCallback {
		void pingOver(Map<String, ?> ipmap);
	}
}
