/*
 * Picks a server for each of four service categories (realtime quotes, other requests, news,
 * history) by pinging candidate addresses and keeping the one with the smallest ping value, then
 * writes the winners into FundApp's static host fields. A background UpdateSvrList thread asks
 * ServerHostReader which categories changed, and pingAllSevers builds candidate lists from the
 * network type and the carrier read from the IMSI. It hands them to a Pinger with this object as
 * callback; pingOver counts down each category, sorts it and picks index 0. Once every category
 * flag is cleared, the winners are saved in SharedPreferences under a per-network key, and a
 * further round from the network list may start. Static onPause, onResume and onNetTypeChanged
 * hooks start a refresh when the app comes back to the front or the wifi state flips.
 */
package com.elveza.android.serverchoose;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.stockquery.Pinger;
import com.elveza.android.fund.update.ServerHostReader;
import com.elveza.android.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateSrvManager  implements Pinger.PingCallback
{
	/**
	 * Created lazily by getInstance on first call and reused by the static refresh hooks.
	 */
	private static UpdateSrvManager instance = null;
	public static final int YIDONG = 0;
	public static final int LIANTONG = 1;
	public static final int DIANXIN = 2;
	/**
	 * Set by onPause when another app's task is on top, and consumed by the next onResume to start
	 * one refresh.
	 */
	private static boolean needUpdate = false;
	/**
	 * Null until the first onNetTypeChanged call; after that it holds the wifi state last seen, so
	 * only a real flip triggers a refresh.
	 */
	private static Boolean isWifi = null;
	private static Integer Gprs_type = null;
	/**
	 * Replaced with a fresh Pinger at the start of every ping round, after the previous one is
	 * destroyed.
	 */
	Pinger mp = new Pinger(3, 1);
	/**
	 * Candidate addresses for the realtime category (the REALTIME arrays), despite the field name.
	 */
	String[] mLinuxServerList;
	/**
	 * Candidate addresses for the HTTP_URL_HOST category (the OTHER arrays), despite the field
	 * name.
	 */
	String[] mWindowsServerList;
	String[] mInfoServerList;
	String[] mHistoryServerList;
	/**
	 * Copied from the caller in pingAllSevers; when true, finishing all categories starts a second
	 * round that reads the list from the network.
	 */
	boolean bPingAllOverCallback;

	/**
	 * Per-category flags: true means that category is pinged this round, and pingOver clears each
	 * one as its category finishes.
	 */
	ServerHostReader.ServerListChangeState mServerListChangeState;
	private List<Map<String, Float>> listDataREALTIME;
	private List<Map<String, Float>> listDataHOST;
	private List<Map<String, Float>> listDataINFO;
	private List<Map<String, Float>> listDataHISTORY;
	/**
	 * Pending callback counts, set to the list sizes before pinging; a category is decided when
	 * its count reaches zero.
	 */
	private int ilistDataREALTIME;
	private int ilistDataHOST;
	private int ilistDataINFO;
	private int ilistDataHISTORY;
	/**
	 * Scratch set that getPingList uses to drop duplicate addresses; it is emptied after each use.
	 */
	private Set<String> ips = new HashSet<String>();

	public static UpdateSrvManager getInstance() {
		if (instance == null) {
			instance = new UpdateSrvManager();
		}
		return instance;
	}

	/**
	 * start updating
	 */
	public void startUpdate() {
		Logger.v("UpdateSrvManager", "startUpdate()");
		startUpdate(false, false);
	}

	/**
	 * Loads the local list and applies the saved or default servers before pinging, so usable
	 * hosts exist while the ping runs.
	 */
	public void startUpdateOnInial() {
		Logger.v("UpdateSrvManager", "startUpdateOnInial()");
		startUpdate(false, true);
	}

	/**
	 * Starts a round that reads the server list from the network and passes needCallBack=false, so
	 * this chain stops after one extra round.
	 */
	private void pingAllOver() {
		Logger.v("UpdateSrvManager", "pingAllOver()");
		new UpdateSvrList(true, false).start();
	}

	/**
	 * 
	 * @param isNet
	 *            是否从网络获取服务器列表
	 * @param needCallBack
	 *            使用本地列表时为true则先载入默认服务器；否则决定ping结束后是否回调
	 */
	public void startUpdate(boolean isNet, boolean needCallBack) {
		Logger.v("UpdateSrvManager", "startUpdate");
		UpdateSvrList mUpdateSvrList = new UpdateSvrList(isNet, needCallBack);
		mUpdateSvrList.start();
	}

	public UpdateSrvManager() {
	}

	/**
	 * Runs one update round off the calling thread, choosing the list source and the callback mode
	 * from its two flags.
	 */
	class UpdateSvrList extends Thread {
		boolean isNet = false;
		boolean needCallBack = false;

		/**
		 * Leaves both flags false, which means the local list is pinged with no follow-up round.
		 */
		public UpdateSvrList() {
		};

		public UpdateSvrList(boolean isNet, boolean needCallBack) {
			this.isNet = isNet;
			this.needCallBack = needCallBack;
		}

		@Override
		public void run() {
			Logger.v("UpdateSvrList", "isNet" + isNet + "needCallBack" + needCallBack);
			ServerHostReader serverHostReader = ServerHostReader.getInstance();
			// Startup mode: the saved defaults are applied first, and false is passed on, so no
			// second round follows even though needCallBack is true.
			if (!isNet && needCallBack) {
				ServerHostReader.ServerListChangeState s = serverHostReader.getServerListFromLocal();
				getDefaultServer();
				startPingServer(s, false);
			} else if (!isNet) {
				startPingServer(serverHostReader.getServerListFromLocal(), needCallBack);
			} else {
				startPingServer(serverHostReader.getServerListFromNet(), needCallBack);
			}
		}
	}

	/**
	 * Sets the four FundApp hosts to the first entry of the carrier's arrays (telecom arrays off
	 * mobile; unchanged for an unknown carrier), then overrides each with any value saved by
	 * saveDefaultServer under the same network key.
	 */
	private void getDefaultServer() {
		Boolean bisMobile = NetWorkManager.getInstance().isMobile();
		if (bisMobile) {
			int isp = getISP();
			switch (isp) {
			case YIDONG:
				FundApp.HTTP_REALTIME_URL_HOST = FundApp.REALTIME_SVR_YD_URLS[0];
				FundApp.HTTP_URL_HOST = FundApp.OTHER_SVR_YD_URLS[0];
				FundApp.HTTP_NEW_INFO = FundApp.NEWS_SVR_YD_URLS[0];
				FundApp.HTTP_HISTORY_URL_HOST = FundApp.HISTORY_SVR_YD_URLS[0];
				break;
			case LIANTONG:
				FundApp.HTTP_REALTIME_URL_HOST = FundApp.REALTIME_SVR_WT_URLS[0];
				FundApp.HTTP_URL_HOST = FundApp.OTHER_SVR_WT_URLS[0];
				FundApp.HTTP_NEW_INFO = FundApp.NEWS_SVR_WT_URLS[0];
				FundApp.HTTP_HISTORY_URL_HOST = FundApp.HISTORY_SVR_WT_URLS[0];
				break;
			case DIANXIN:
				FundApp.HTTP_REALTIME_URL_HOST = FundApp.REALTIME_SVR_DX_URLS[0];
				FundApp.HTTP_URL_HOST = FundApp.OTHER_SVR_DX_URLS[0];
				FundApp.HTTP_NEW_INFO = FundApp.NEWS_SVR_DX_URLS[0];
				FundApp.HTTP_HISTORY_URL_HOST = FundApp.HISTORY_SVR_DX_URLS[0];
				break;
			default:
				break;
			}
		} else {
			FundApp.HTTP_REALTIME_URL_HOST = FundApp.REALTIME_SVR_DX_URLS[0];
			FundApp.HTTP_URL_HOST = FundApp.OTHER_SVR_DX_URLS[0];
			FundApp.HTTP_NEW_INFO = FundApp.NEWS_SVR_DX_URLS[0];
			FundApp.HTTP_HISTORY_URL_HOST = FundApp.HISTORY_SVR_DX_URLS[0];
		}

		// The key suffix is "wifi" off mobile, or the getISP number on mobile; for example China
		// Unicom gives "1", so the realtime key becomes "HTTP_REALTIME_URL_HOST1", and an unknown
		// carrier gives "-1".
		String s = "wifi";
		if (NetWorkManager.getInstance().isMobile()) {
            s = Integer.toString(getISP());
		}
		Logger.v("getDefaultServer", s);

		SharedPreferences sp = FundApp.getFundAppInstance().getSharedPreferences("defaultServer", Context.MODE_PRIVATE);
		FundApp.HTTP_REALTIME_URL_HOST = sp.getString("HTTP_REALTIME_URL_HOST" + s, FundApp.HTTP_REALTIME_URL_HOST);
		FundApp.HTTP_URL_HOST = sp.getString("HTTP_URL_HOST" + s, FundApp.HTTP_URL_HOST);
		FundApp.HTTP_NEW_INFO = sp.getString("HTTP_NEW_INFO" + s, FundApp.HTTP_NEW_INFO);
		FundApp.HTTP_HISTORY_URL_HOST = sp.getString("HTTP_HISTORY_URL_HOST" + s, FundApp.HTTP_HISTORY_URL_HOST);
	}

	/**
	 * Stores the current winners under the same suffix scheme as getDefaultServer, so the next
	 * startup under the same network type and carrier reads them back.
	 */
	private void saveDefaultServer() {

		String s = "wifi";
		if (NetWorkManager.getInstance().isMobile()) {
            s = Integer.toString(getISP());
		}
		SharedPreferences.Editor sp = FundApp.getFundAppInstance().getSharedPreferences("defaultServer", Context.MODE_PRIVATE).edit();
		sp.putString("HTTP_REALTIME_URL_HOST" + s, FundApp.HTTP_REALTIME_URL_HOST);
		sp.putString("HTTP_URL_HOST" + s, FundApp.HTTP_URL_HOST);
		sp.putString("HTTP_NEW_INFO" + s, FundApp.HTTP_NEW_INFO);
		sp.putString("HTTP_HISTORY_URL_HOST" + s, FundApp.HTTP_HISTORY_URL_HOST);
		// commit writes synchronously; this runs on the ping callback path, not on the UI thread
		// set up here.
		sp.commit();
	}

	/**
	 * Mobile is checked before wifi; if neither is reported, nothing is pinged and FundApp.isWifi
	 * keeps its old value.
	 */
	private void startPingServer(ServerHostReader.ServerListChangeState mS, boolean needCallback) {
		if (NetWorkManager.getInstance().isMobile()) {
			Logger.v("startPingServer", "mobile");
			chooseNet(mS, NetWorkManager.AppNetStatus.MOBILE, needCallback);
			FundApp.isWifi = false;
		}
		else if (NetWorkManager.getInstance().isWifi()) {
			Logger.v("startPingServer", "wifi");
			chooseNet(mS, NetWorkManager.AppNetStatus.WIFI, needCallback);
			FundApp.isWifi = true;
		}
	}

	private void chooseNet(ServerHostReader.ServerListChangeState mS, NetWorkManager.AppNetStatus iStatus, boolean needCallBack) {
		pingAllSevers(mS, iStatus, needCallBack);
	}

	private List<String> getIps(String[] ips) {
		List<String> results = new ArrayList<String>();
		for (String ip : ips) {
			results.add(ip);
		}
		return results;
	}

	private String getIp(String ip) {
		if (ip.indexOf(":") == -1)
			return ip;
		return ip.split(":")[0];
	}

	/**
	 * 获取当前SIM的运营商
	 * 
	 * @return UpdateSrvManager.YIDONG, UpdateSrvManager.LIANTONG, UpdateSrvManager.DIANXIN，未知时为-1
	 */
	public static int getISP() {
		TelephonyManager telephonyManager = (TelephonyManager) FundApp.getFundAppInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		// The MCC+MNC prefix of the IMSI picks the carrier, e.g. "46001..." gives LIANTONG (1); a
		// null IMSI or any other prefix returns -1.
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				return UpdateSrvManager.YIDONG;
			} else if (imsi.startsWith("46001")) {
				return UpdateSrvManager.LIANTONG;
			} else if (imsi.startsWith("46003")) {
				return UpdateSrvManager.DIANXIN;
			}
		}
		return -1;
	}

	private void pingAllSevers(ServerHostReader.ServerListChangeState mS, NetWorkManager.AppNetStatus type, boolean needPingAllOverCallback) {
		Logger.v("Server_ping", "pingAllSevers");
		// Drops the previous round's Pinger and scratch set so its late callbacks cannot reach
		// this round's state.
		ips.clear();
		mp.destroy();
		mp = new Pinger(3, 1);
		bPingAllOverCallback = needPingAllOverCallback;

		mServerListChangeState = mS;

		// On mobile only the current carrier's servers are tried, primary arrays first, then the
		// _P arrays; news has no _P array.
		if (type == NetWorkManager.AppNetStatus.MOBILE ) {
			switch (getISP()) {
			case YIDONG:
				// 移动
				Logger.v("Server_ping", "YIDONG");
				mLinuxServerList = mergeArrays(FundApp.REALTIME_SVR_YD_URLS, FundApp.REALTIME_SVR_YD_URLS_P);
				mWindowsServerList = mergeArrays(FundApp.OTHER_SVR_YD_URLS, FundApp.OTHER_SVR_YD_URLS_P);
				mInfoServerList = mergeArrays(FundApp.NEWS_SVR_YD_URLS);
				mHistoryServerList = mergeArrays(FundApp.HISTORY_SVR_YD_URLS, FundApp.HISTORY_SVR_YD_URLS_P);
				break;
			case LIANTONG:
				// 联通
				Logger.v("Server_ping", "LIANTONG");
				mLinuxServerList = mergeArrays(FundApp.REALTIME_SVR_WT_URLS, FundApp.REALTIME_SVR_WT_URLS_P);
				mWindowsServerList = mergeArrays(FundApp.OTHER_SVR_WT_URLS, FundApp.OTHER_SVR_WT_URLS_P);
				mInfoServerList = mergeArrays(FundApp.NEWS_SVR_WT_URLS);
				mHistoryServerList = mergeArrays(FundApp.HISTORY_SVR_WT_URLS, FundApp.HISTORY_SVR_WT_URLS_P);
				break;
			case DIANXIN:
				// 电信
				Logger.v("Server_ping", "DIANXIN");
				mLinuxServerList = mergeArrays(FundApp.REALTIME_SVR_DX_URLS, FundApp.REALTIME_SVR_DX_URLS_P);
				mWindowsServerList = mergeArrays(FundApp.OTHER_SVR_DX_URLS, FundApp.OTHER_SVR_DX_URLS_P);
				mInfoServerList = mergeArrays(FundApp.NEWS_SVR_DX_URLS);
				mHistoryServerList = mergeArrays(FundApp.HISTORY_SVR_DX_URLS, FundApp.HISTORY_SVR_DX_URLS_P);
				break;
			// An unknown carrier (-1) falls back to the China Mobile lists.
			default:
				Logger.v("Server_ping", "default");
				mLinuxServerList = mergeArrays(FundApp.REALTIME_SVR_YD_URLS, FundApp.REALTIME_SVR_YD_URLS_P);
				mWindowsServerList = mergeArrays(FundApp.OTHER_SVR_YD_URLS, FundApp.OTHER_SVR_YD_URLS_P);
				mInfoServerList = mergeArrays(FundApp.NEWS_SVR_YD_URLS);
				mHistoryServerList = mergeArrays(FundApp.HISTORY_SVR_YD_URLS, FundApp.HISTORY_SVR_YD_URLS_P);
				break;
			}
		} else {
			// WIFI，PING所有的服务器，不需要预先猜测运营商
			mLinuxServerList = mergeArrays(FundApp.REALTIME_SVR_DX_URLS, FundApp.REALTIME_SVR_WT_URLS, FundApp.REALTIME_SVR_DX_URLS_P,
					FundApp.REALTIME_SVR_WT_URLS_P, FundApp.REALTIME_SVR_YD_URLS_P,FundApp.REALTIME_SVR_YD_URLS);
			mWindowsServerList = mergeArrays(FundApp.OTHER_SVR_DX_URLS, FundApp.OTHER_SVR_DX_URLS_P, FundApp.OTHER_SVR_WT_URLS,
					FundApp.OTHER_SVR_WT_URLS_P, FundApp.OTHER_SVR_YD_URLS,FundApp.OTHER_SVR_YD_URLS_P);
			mInfoServerList = mergeArrays(FundApp.NEWS_SVR_DX_URLS, FundApp.NEWS_SVR_WT_URLS,FundApp.NEWS_SVR_YD_URLS);
			mHistoryServerList = mergeArrays(FundApp.HISTORY_SVR_DX_URLS, FundApp.HISTORY_SVR_WT_URLS, FundApp.HISTORY_SVR_DX_URLS_P,
					FundApp.HISTORY_SVR_WT_URLS_P,FundApp.HISTORY_SVR_YD_URLS,FundApp.HISTORY_SVR_YD_URLS_P);
		}
		listDataREALTIME = new ArrayList<Map<String, Float>>();
		listDataHOST = new ArrayList<Map<String, Float>>();
		listDataINFO = new ArrayList<Map<String, Float>>();
		listDataHISTORY = new ArrayList<Map<String, Float>>();

		// Each list holds one single-entry map per distinct address, starting at value 0.
		listDataREALTIME = getPingList(mLinuxServerList);
		listDataHOST = getPingList(mWindowsServerList);
		listDataINFO = getPingList(mInfoServerList);
		listDataHISTORY = getPingList(mHistoryServerList);

		// Counts are set before any ping starts, so a callback never sees a stale count.
		ilistDataREALTIME = listDataREALTIME.size();
		ilistDataHOST = listDataHOST.size();
		ilistDataINFO = listDataINFO.size();
		ilistDataHISTORY = listDataHISTORY.size();
		// Only categories that ServerHostReader flagged are pinged; the others keep their lists,
		// but their counts never change and their FundApp hosts stay as they are.
		if (mS.REALTIME_URL_HOST)
			mp.getPingAll(listDataREALTIME, this, Boolean.valueOf(false));
		if (mS.HTTP_URL_HOST)
			mp.getPingAll(listDataHOST, this, Boolean.valueOf(false));
		if (mS.HTTP_NEW_INFO)
			mp.getPingAll(listDataINFO, this, Boolean.valueOf(false));
		if (mS.HTTP_HISTORY_URL_HOST)
			mp.getPingAll(listDataHISTORY, this, Boolean.valueOf(false));
	}

	/**
	 * Goes through a HashSet, so duplicate addresses collapse into one map and the result follows
	 * set iteration order, not input order; for example {"a","b","a"} yields two maps.
	 */
	private List<Map<String, Float>> getPingList(String[] mIPList) {
		ips.addAll(getIps(mIPList));
		List<Map<String, Float>> l = new ArrayList<Map<String, Float>>();
		for (String ip : ips) {
			Map<String, Float> map = new HashMap<String, Float>();
			map.put(ip, 0F);
			l.add(map);
		}
		ips.clear();
		return l;
	}

	/**
	 * Concatenates the arrays in argument order; e.g. lengths 2 and 3 give a 5-element array with
	 * the first at indices 0-1 and the second at 2-4.
	 */
	private String[] mergeArrays(String[]... arrays) {
		int i = 0;
		String[] ret;
		if (arrays.length == 0) {
			ret = arrays[0];
		} else {
			// First pass records each length, second sums them to size the result, third copies
			// each array at the running offset.
			int count = arrays.length;
			int[] lengths = new int[count];
			int current = 0;
			for (String[] temp : arrays) {
				lengths[i] = temp.length;
				i++;
			}
			i = 0;
			for (int temp : lengths) {
				i += temp;
			}
			ret = new String[i];
			i = 0;
			for (String[] temp : arrays) {
				System.arraycopy(temp, 0, ret, current, lengths[i]);
				current += lengths[i];
				i++;
			}
		}
		return ret;

	}

	/**
	 * Orders single-entry maps by their one value, smallest first, so index 0 after sorting is the
	 * address with the lowest ping value; e.g. {a=120},{b=45} sorts to b, a.
	 */
	Comparator<Map<String, Float>> mComparator = new Comparator<Map<String, Float>>() {
		@Override
		public int compare(Map<String, Float> lhs, Map<String, Float> rhs) {
			Object[] o1 = lhs.values().toArray(new Float[0]);
			Object[] o2 = rhs.values().toArray(new Float[0]);
			float result = (Float) o1[0] - (Float) o2[0];
			return result > 0 ? 1 : (result < 0 ? -1 : 0);
		}
	};

	/**
	 * Synchronized so that the count-down and the completion check run one callback at a time. The
	 * callback is matched to a category through List.contains, which compares maps by key and
	 * value; the first of realtime, host, info and history that holds an equal map takes the
	 * count.
	 */
	@Override
	public synchronized void pingOver(Map<String, ?> ip) {
		if (listDataREALTIME.contains(ip)) {
			ilistDataREALTIME--;
			Logger.v("Server_ping", "ilistDataREALTIME:" + ilistDataREALTIME);
			// Runs once per category, on its last callback: clears the flag, sorts, and publishes
			// the winner plus the full ranking to FundApp.
			if (ilistDataREALTIME == 0) {
				Logger.v("Server_ping", "REALTIME_URL_HOST" + mServerListChangeState.REALTIME_URL_HOST);
				mServerListChangeState.REALTIME_URL_HOST = false;
				Collections.sort(listDataREALTIME, mComparator);
				for (int i = 0; i < listDataREALTIME.size(); i++) {
					Map<String, Float> temp1 = listDataREALTIME.get(i);
					String temp = (String) temp1.keySet().toArray()[0];
					Logger.v("Server_ping", "listDataREALTIME" + temp + " " + temp1.get(temp));
				}
				// The first key of the smallest-value map becomes the active host for this
				// category.
				FundApp.HTTP_REALTIME_URL_HOST = (String) listDataREALTIME.get(0).keySet().toArray()[0];
				FundApp.listDataREALTIME.clear();
				FundApp.listDataREALTIME.addAll(listDataREALTIME);
				Logger.v("Server_ping", "listDataREALTIME set as" + FundApp.HTTP_REALTIME_URL_HOST + " " + listDataREALTIME.get(0).get(FundApp.HTTP_REALTIME_URL_HOST));
				// Emptying the list means later equal maps no longer match this category.
				listDataREALTIME.clear();
			}
		} else if (listDataHOST.contains(ip)) {
			ilistDataHOST--;
			Logger.v("Server_ping", "ilistDataHOST:" + ilistDataHOST);
			if (ilistDataHOST == 0) {
				Logger.v("Server_ping", "HTTP_URL_HOST" + mServerListChangeState.HTTP_URL_HOST);
				mServerListChangeState.HTTP_URL_HOST = false;
				Collections.sort(listDataHOST, mComparator);
				for (int i = 0; i < listDataHOST.size(); i++) {
					Map<String, Float> temp1 = listDataHOST.get(i);
					String temp = (String) temp1.keySet().toArray()[0];
					Logger.v("Server_ping", "listDataHOST" + temp + " " + temp1.get(temp));
				}
				FundApp.HTTP_URL_HOST = (String) listDataHOST.get(0).keySet().toArray()[0];
				FundApp.listDataHOST.clear();
				FundApp.listDataHOST.addAll(listDataHOST);
				Logger.v("Server_ping", "listDataHOST set as" + FundApp.HTTP_URL_HOST + " " + listDataHOST.get(0).get(FundApp.HTTP_URL_HOST));
				listDataHOST.clear();
			}
		} else if (listDataINFO.contains(ip)) {
			ilistDataINFO--;
			Logger.v("Server_ping", "listDataINFO:" + ilistDataINFO);
			if (ilistDataINFO == 0) {
				Logger.v("Server_ping", "HTTP_NEW_INFO" + mServerListChangeState.HTTP_NEW_INFO);
				mServerListChangeState.HTTP_NEW_INFO = false;
				Collections.sort(listDataINFO, mComparator);
				for (int i = 0; i < listDataINFO.size(); i++) {
					Map<String, Float> temp1 = listDataINFO.get(i);
					String temp = (String) temp1.keySet().toArray()[0];
					Logger.v("Server_ping", "listDataINFO" + temp + " " + temp1.get(temp));
				}
				FundApp.HTTP_NEW_INFO = (String) listDataINFO.get(0).keySet().toArray()[0];
				FundApp.listDataINFO.clear();
				FundApp.listDataINFO.addAll(listDataINFO);
				Logger.v("Server_ping", "listDataINFO set as" + FundApp.HTTP_NEW_INFO + " " + listDataINFO.get(0).get(FundApp.HTTP_NEW_INFO));
				listDataINFO.clear();
			}
		} else if (listDataHISTORY.contains(ip)) {
			ilistDataHISTORY--;
			Logger.v("Server_ping", "listDataHISTORY:" + ilistDataHISTORY);
			if (ilistDataHISTORY == 0) {
				Logger.v("Server_ping", "HTTP_HISTORY_URL_HOST" + mServerListChangeState.HTTP_HISTORY_URL_HOST);
				mServerListChangeState.HTTP_HISTORY_URL_HOST = false;
				Collections.sort(listDataHISTORY, mComparator);
				for (int i = 0; i < listDataHISTORY.size(); i++) {
					Map<String, Float> temp1 = listDataHISTORY.get(i);
					String temp = (String) temp1.keySet().toArray()[0];
					Logger.v("Server_ping", "listDataHISTORY" + temp + " " + temp1.get(temp));
				}
				FundApp.HTTP_HISTORY_URL_HOST = (String) listDataHISTORY.get(0).keySet().toArray()[0];
				FundApp.listDataHISTORY.clear();
				FundApp.listDataHISTORY.addAll(listDataHISTORY);
				Logger.v("Server_ping", "listDataHISTORY set as" + FundApp.HTTP_HISTORY_URL_HOST + " " + listDataHISTORY.get(0).get(FundApp.HTTP_HISTORY_URL_HOST));
				listDataHISTORY.clear();
			}
		}

		// Checked after every callback; categories not pinged this round were false from the
		// start, so this fires once the last pinged category finishes. If no flag was set at all,
		// no ping runs, pingOver is never called and nothing is saved.
		if (!mServerListChangeState.HTTP_HISTORY_URL_HOST && !mServerListChangeState.HTTP_NEW_INFO && !mServerListChangeState.HTTP_URL_HOST && !mServerListChangeState.REALTIME_URL_HOST ) {
			saveDefaultServer();
			if (bPingAllOverCallback)
				pingAllOver();
		} 
	}

	/**
	 * Joins every ranked entry of the four FundApp lists as "address:value;" in realtime, host,
	 * info, history order, logs it and returns it.
	 */
	private String generateLog() {
		StringBuffer sb = new StringBuffer();

		Map<String, Float> temp1;
		String temp;
		for (int i = 0; i < FundApp.listDataREALTIME.size(); i++) {
			temp1 = FundApp.listDataREALTIME.get(i);
			temp = (String) temp1.keySet().toArray()[0];
			sb.append(temp + ":" + temp1.get(temp) + ";");
		}
		for (int i = 0; i < FundApp.listDataHOST.size(); i++) {
			temp1 = FundApp.listDataHOST.get(i);
			temp = (String) temp1.keySet().toArray()[0];
			sb.append(temp + ":" + temp1.get(temp) + ";");
		}
		for (int i = 0; i < FundApp.listDataINFO.size(); i++) {
			temp1 = FundApp.listDataINFO.get(i);
			temp = (String) temp1.keySet().toArray()[0];
			sb.append(temp + ":" + temp1.get(temp) + ";");
		}
		for (int i = 0; i < FundApp.listDataHISTORY.size(); i++) {
			temp1 = FundApp.listDataHISTORY.get(i);
			temp = (String) temp1.keySet().toArray()[0];
			sb.append(temp + ":" + temp1.get(temp) + ";");
		}

		Logger.v("generate Over", sb.toString());
		return sb.toString();
	}

	/**
	 * A pause while another task is on top marks a refresh for the next resume.
	 */
	public static void onPause() {
		if (!CheckIsCurrentTask()) {
			needUpdate = true;
		}
		Logger.v("UpdateSrvManager", "onPause " + needUpdate);
	}

	/**
	 * Clears the flag before starting the refresh, so one pause yields at most one refresh.
	 */
	public static synchronized void onResume() {
		if (needUpdate) {
			needUpdate = false;
			updateSeverList();
		}
		Logger.v("UpdateSrvManager", "onResume " + needUpdate);
	}

	/**
	 * The first call only records the state. Later calls refresh only when the wifi state differs
	 * and the app's task is in front; != compares by value because the boolean result unboxes the
	 * Boolean field.
	 */
	public static void onNetTypeChanged() {
		if (isWifi == null) {
			isWifi = NetWorkManager.getInstance().isWifi();
		} else {
			if (isWifi != NetWorkManager.getInstance().isWifi()) {
				isWifi = NetWorkManager.getInstance().isWifi();

				if (CheckIsCurrentTask()) {
					updateSeverList();
				}
			}
		}
	}

	/**
	 * Uses the local list with no follow-up round.
	 */
	private static void updateSeverList() {
		getInstance().startUpdate();
	}

	/**
	 * True when the base activity of the topmost running task belongs to this application's
	 * package.
	 */
	private static boolean CheckIsCurrentTask() {
		ActivityManager activityManager = (ActivityManager) FundApp.getFundAppInstance().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rt = activityManager.getRunningTasks(3);
		return FundApp.getFundAppInstance().getClass().getPackage().getName().equals(rt.get(0).baseActivity.getPackageName());
	}

}
