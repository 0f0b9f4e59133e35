/*
 * Process-wide singleton that answers whether the active network is connected mobile data or
 * connected Wi-Fi. Each call asks the system connectivity service through the application
 * instance. Nothing is cached, so every answer reflects the current state.
 */
package com.elveza.android.serverchoose;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elveza.android.fund.FundApp;

/**
 * 当前连接的是移动网络还是 Wi-Fi（按应用的 Context 查询）
 */
public class NetWorkManager {

	public enum AppNetStatus {
		MOBILE, WIFI
	}

	private static NetWorkManager instance;

	private NetWorkManager() {
	}

	public static synchronized NetWorkManager getInstance() {
		if (instance == null) {
			instance = new NetWorkManager();
		}
		return instance;
	}

	public boolean isMobile() {
		NetworkInfo info = getActiveNetwork();
		// Both checks are false with no active network or one not yet connected, so both can be
		// false at once.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public boolean isWifi() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) FundApp.getFundAppInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
