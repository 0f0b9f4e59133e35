/*
 * Opens HTTP and HTTPS connections to server addresses and inspects the active Android network to
 * recognise WAP access and pick the carrier proxy. open rewrites the address, configures the
 * connection and wraps it in an HttpConnection. The network helpers read ConnectivityManager or
 * EmNetHelper.sNetType and return null or false when nothing usable is found.
 */
package com.elveza.android.network.http;

import com.elveza.android.fund.util.ServerIPManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.elveza.android.network.net.EmNetHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;

/**
 * Http通讯辅助类
 */
public class Connector {
	public static final int READ = 1;// 读
	public static final int WRITE = 2;// 写
	public static final int READ_WRITE = 3;// 读写

	/**
	 * 打开Http连接
	 * 
	 * @param name
	 *            Url
	 * @param mode
	 *            读写类型(read、write、read_write)
	 * @param timeouts
	 *            连接及读取超时时间
	 * @return 返回连接对象
	 */
	public static HttpConnection open(String name, int mode, int timeouts) {
		URL url = null;
		HttpConnection co = null;
		try {
			// The name is replaced by ServerIPManager.toBaseAddress's result, and that rewritten
			// string also drives the https check below.
			url = new URL(name = ServerIPManager.toBaseAddress(name));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// System properties are process-wide, so this and the user agent set below also affect
		// other connections in the app.
		if (name.startsWith("https"))
			System.setProperty("http.keepAlive", "false");
		HttpURLConnection conn = openConnection(url);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// The one timeout value, in milliseconds, is used for both connecting and reading.
		conn.setConnectTimeout(timeouts);
		conn.setReadTimeout(timeouts);
		System.setProperty("http.agent", EmNetHelper.USER_AGENT);
		co = new HttpConnection();
		co.setConnEx(conn);

		return co;
	}

	public static String NetType(Context context) {
		String type = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info == null) {
				// 无网络
				type = null;
			} else {
				// Non-Wi-Fi networks report their extra info instead of the type name; a null
				// extra info throws inside the try and makes the result null.
				type = info.getTypeName().toLowerCase(); // WIFI/MOBILE
				if (!type.equals("wifi")) {
					type = info.getExtraInfo().toLowerCase();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			type = null;
		}

		return type;
	}

	public static boolean isWap(Context context) {
		boolean isWap = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				// 无网络
			} else {
				String type = info.getTypeName().toLowerCase(); // WIFI/MOBILE
				if (!type.equals("wifi")) {
					type = info.getExtraInfo().toLowerCase();
				}
				// A non-Wi-Fi network whose extra info contains "wap", such as cmwap, counts as
				// WAP; any exception leaves the result false.
				if (type != null && type.toLowerCase().contains("wap")) {
					isWap = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isWap;
	}

	/**
	 * 创建URL连接
	 * 
	 * @param url
	 *            Url
	 * @return HttpURLConnection
	 */
	public static HttpURLConnection openConnection(URL url) {
		HttpURLConnection connection = null;
		try {
			// Returns null if opening fails with an IOException; the https branch only narrows the
			// type to HttpsURLConnection.
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				connection = https;
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return connection;
	}

	/**
	 * 获取网络代理
	 * 
	 * @return HttpHost
	 */
	public static HttpHost getProxy() {
		// 代理服务器的处理
		HttpHost proxy = null;
		String type = EmNetHelper.sNetType;

		// A proxy is built only for the cmwap and uniwap network types; any other or null type
		// means a null result.
		if (type != null
				&& (type.equalsIgnoreCase("cmwap") || type
						.equalsIgnoreCase("uniwap"))) {
			// 取不到默认代理主机时使用 10.0.0.172
			String proxyHosts = Proxy.getDefaultHost() == null ? "10.0.0.172"
					: Proxy.getDefaultHost();
			// The port falls back to 80 when the system reports none.
			int proxyPort = Proxy.getDefaultPort() > 0 ? Proxy.getDefaultPort()
					: 80;

			proxy = new HttpHost(proxyHosts, proxyPort, "http");
		}

		return proxy;
	}

}
