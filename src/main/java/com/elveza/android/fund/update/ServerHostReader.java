/*
 * Downloads a server list in INI form, flattens it into the "server_list" SharedPreferences, and
 * rebuilds from those stored values the name/host tables in ChooseServer and the host arrays and
 * sets in FundApp. getServerListFromNet fetches with retries, saves, then loads;
 * getServerListFromLocal only loads what an earlier download saved. Loading reads comma-separated
 * values under keys built by getSvrKey. When a key is absent, the current FundApp array is kept.
 * The result reports, per host group, whether the merged host set changed. Preference reads and
 * writes synchronize on the singleton.
 */
package com.elveza.android.fund.update;

import com.elveza.android.fund.util.ServerIPManager;
import android.content.SharedPreferences;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.stockquery.ChooseServer;
import com.elveza.android.network.http.Connector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 服务器列表的下载、保存与解析。
 */
public class ServerHostReader {
	
	private static final String TAG = "ServerHostReader";
	
	private static final String URL = "http://updates.example/sj/android/";
	private static final String SVR_LIST_NAME_OLD = "serverlist3.ini";
	private static final String SVR_LIST_NAME_NEW = "serverlist.ini";
	
	/**
	 * Upper bound on download attempts; each attempt is followed by a 1.2 s pause.
	 */
	private static final int CHECK_UPDATE_TRY_TIMES = 5;
	
	private static ServerHostReader instance;
	
	public static ServerHostReader getInstance() {
		if ( instance == null ) {
			instance = new ServerHostReader();
		}
		return instance;
	}
	
	/**
	 * Returns the change flags from loadSvrInfo after a successful download.
	 */
	public ServerListChangeState getServerListFromNet() {
		IniReader iniFileReader = null;
		// The loop ends at the first attempt that yields a non-null reader.
		for ( int tryTimes=0; tryTimes<CHECK_UPDATE_TRY_TIMES && iniFileReader == null; ++tryTimes ) {
			iniFileReader = getSvrIpInfo();
			
			try {
				// The pause runs after every attempt, including a successful one, so even a
				// first-try success waits 1.2 s. Five failures wait 6 s in total, on top of the
				// request timeouts.
				Thread.sleep(1200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// If every attempt failed, stored preferences and the FundApp and ChooseServer data are
		// left as they were.
		if ( iniFileReader != null ) {
			saveSvrInfo(iniFileReader);
			return loadSvrInfo();
		}
		
		// All flags are false here, so callers see no group as changed.
		return new ServerListChangeState();
	}
	
	/**
	 * Reloads only from preferences saved by an earlier download. The flags from loadSvrInfo are
	 * discarded, and a fixed state marks the realtime and news groups as changed and the other two
	 * as unchanged.
	 */
	public ServerListChangeState getServerListFromLocal() {
		loadSvrInfo();
		FundApp.SeverListRefreshOver = true;//获得serverlist后设置开关
		return new ServerListChangeState(false, true, false, true);
	}

	private IniReader getSvrIpInfo() {
		// Only the file named by SVR_LIST_NAME_OLD is requested, with its address first passed
		// through ServerIPManager.toBaseAddress.
		HttpGet httpRequest = new HttpGet(ServerIPManager.toBaseAddress(URL+SVR_LIST_NAME_OLD));
        
        //连接超时和读取超时均为1秒
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 1000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 1000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        
        IniReader iniFileReader = null;
		try {
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			// The route is set only when Connector supplies a proxy; otherwise the client connects
			// directly.
			HttpHost newproxy = Connector.getProxy();
			if ( newproxy != null ) {
				 	httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, newproxy);
			}
			HttpResponse response = httpclient.execute(httpRequest);
			BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			iniFileReader = new IniReader(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iniFileReader;
	}
	
	/**
	 * Writes every setting of every section as one string preference. The editor is never cleared,
	 * so keys missing from the new download keep their old values.
	 */
	private void saveSvrInfo(IniReader iniFileReader) {
		synchronized (this) {
			SharedPreferences fsip = FundApp.getFundAppInstance().getSharedPreferences("server_list", 0);
			SharedPreferences.Editor e = fsip.edit();
			Iterator<String> iteratorSection = iniFileReader.getSections().iterator();
			while ( iteratorSection.hasNext() ) {
				String section = iteratorSection.next();
				Properties pro = iniFileReader.getProperties(section);
				Iterator<Object> iteratorSetting = pro.keySet().iterator();
				while ( iteratorSetting.hasNext() ) {
					String setting = (String) iteratorSetting.next();
					// The stored key is section + "_" + setting. For example, section "test" with
					// setting "lvs1" becomes "test_lvs1", which is the key getSomeSvrAllInfos
					// reads for test servers.
					e.putString(section+"_"+setting, iniFileReader.getValue(section, setting));
				}
			}
			// commit writes synchronously, so a following loadSvrInfo reads the new values.
			e.commit();
		}
	}
	
	/**
	 * Returns the stored value split on commas, or defaultVal when the key is missing or empty.
	 * For example, "h1,h2" gives {"h1","h2"}, and "h1," gives {"h1"} because split drops trailing
	 * empty strings.
	 */
	private String[] getSvrInfos(String key, String[] defaultVal) {
		synchronized (this) {
			SharedPreferences fsip = FundApp.getFundAppInstance().getSharedPreferences("server_list", 0);
			String svr = fsip.getString(key, "");
			if ( svr.length() > 0 ) {
				return svr.split(",");
			}
			return defaultVal;
		}
	}
	
	
	public static final byte SERVER_TYPE_OLD = 0;
	public static final byte SERVER_TYPE_NEW = 1;
	public static final byte SERVER_TYPE_INFO = 2;
	public static final byte SERVER_TYPE_HISTORY = 3;
	public static final byte NET_TYPE_DX = 0;
	public static final byte NET_TYPE_WT = 1;
	public static final byte NET_TYPE_YD = 2;
	
	// 键的格式为 "<网络>_<f|p>_lvs<n>"，例如 "dx_f_lvs1"
	private static String getSvrKey(int netType, boolean isFree, byte serverType) {
		// An unmatched netType adds no prefix, so netType 5 with isFree and SERVER_TYPE_OLD gives
		// "_f_lvs1".
		String key = "";
		switch ( netType ) {
		case 0:
			key += "dx";
			break;
		case 1:
			key += "wt";
			break;
		case 2:
			key += "yd";
			break;
		}
		key += "_"+(isFree?"f":"p");
		switch ( serverType ) {
		case 0:
			key += "_lvs1";
			break;
		case 1:
			key += "_lvs2";
			break;
		case 2:
			key += "_lvs3";
			break;
		case 3:
			key += "_lvs4";
			break;
		// An unknown serverType yields null instead of a key.
		default:
			return null;
		}
		return key;
	}
	
	/**
	 * Returns a 2×n array: row 0 holds display labels and row 1 holds the matching addresses, with
	 * the same index pairing them. With nothing stored the result is String[2][0].
	 */
	public String[][] getSomeSvrAllInfos(byte serverType) {
		String currentSvrName="", currentSvrNamePrefix="";
		switch ( serverType ) {
		case 0:
			currentSvrName = "lvs1";
			currentSvrNamePrefix = "旧服务器";
			break;
		case 1:
			currentSvrName = "lvs2";
			currentSvrNamePrefix = "新服务器";
			break;
		case 2:
			currentSvrName = "lvs3";
			currentSvrNamePrefix = "资讯服务器";
			break;
		case 3:
			currentSvrName = "lvs4";
			currentSvrNamePrefix = "历史服务器";
			break;
		}
		
		// Groups are appended in the fixed order below, so each group's addresses form one
		// contiguous run, and every address in a run shares its group label.
		List<ServerInfo> tempServerInfoList = new LinkedList<ServerHostReader.ServerInfo>();
		addInfo2List(tempServerInfoList, getSvrInfos(getSvrKey(NET_TYPE_DX, true, serverType), null), "电信免费"+currentSvrNamePrefix);
		addInfo2List(tempServerInfoList, getSvrInfos(getSvrKey(NET_TYPE_WT, true, serverType), null), "网通免费"+currentSvrNamePrefix);
		addInfo2List(tempServerInfoList, getSvrInfos(getSvrKey(NET_TYPE_DX, false, serverType), null), "电信收费"+currentSvrNamePrefix);
		addInfo2List(tempServerInfoList, getSvrInfos(getSvrKey(NET_TYPE_WT, false, serverType), null), "网通收费"+currentSvrNamePrefix);
		addInfo2List(tempServerInfoList, getSvrInfos(getSvrKey(NET_TYPE_YD, false, serverType), null), "移动收费"+currentSvrNamePrefix);
		addInfo2List(tempServerInfoList, getSvrInfos(getSvrKey(NET_TYPE_YD, true, serverType), null), "移动免费"+currentSvrNamePrefix);
		
		// Test entries use a key without a network or free/paid part, for example "test_lvs2" for
		// SERVER_TYPE_NEW.
		addInfo2List(tempServerInfoList, getSvrInfos("test_"+currentSvrName, null), "测试"+currentSvrNamePrefix);
		
		int listSize = tempServerInfoList.size();
		
		String[][] ret = new String[2][listSize];
		for (int i = 0; i < listSize; i++) {
			ret[0][i] = tempServerInfoList.get(i).name;
			ret[1][i] = tempServerInfoList.get(i).address;
		}
		
		return ret;
	}
	private static int getArrayLength(Object[] arr) {
		return arr == null ? 0 : arr.length;
	}
	/**
	 * A null address array adds nothing; otherwise one entry per address is added in array order.
	 */
	private void addInfo2List(List<ServerInfo> list, String[] address, String name) {
		int addressLength = getArrayLength(address);
		for ( int i=0; i<addressLength; ++i ) {
			ServerInfo tempServerInfo = new ServerInfo();
			tempServerInfo.name = name;
			tempServerInfo.address = address[i];
			list.add(tempServerInfo);
		}
	}
	
	/**
	 * Refreshes the ChooseServer tables, then each FundApp host array, and returns which merged
	 * host sets changed.
	 */
	private ServerListChangeState loadSvrInfo() {
		ServerListChangeState returnState = new ServerListChangeState();
		String[][] serverData = null;
		
		serverData = getSomeSvrAllInfos(SERVER_TYPE_OLD);
		// Row index k of SERVER_NAMES and SERVER_HOSTS matches the SERVER_TYPE constant with value
		// k.
		ChooseServer.SERVER_NAMES[0] = serverData[0];
		ChooseServer.SERVER_HOSTS[0] = serverData[1];
		serverData = getSomeSvrAllInfos(SERVER_TYPE_NEW);
		ChooseServer.SERVER_NAMES[1] = serverData[0];
		ChooseServer.SERVER_HOSTS[1] = serverData[1];
		serverData = getSomeSvrAllInfos(SERVER_TYPE_INFO);
		ChooseServer.SERVER_NAMES[2] = serverData[0];
		ChooseServer.SERVER_HOSTS[2] = serverData[1];
		
		serverData = getSomeSvrAllInfos(SERVER_TYPE_HISTORY);
		ChooseServer.SERVER_NAMES[3] = serverData[0];
		ChooseServer.SERVER_HOSTS[3] = serverData[1];
		
		
		// The current FundApp array is passed as the default, so a group missing from preferences
		// keeps its existing hosts instead of becoming empty.
		FundApp.OTHER_SVR_DX_URLS = getSvrInfos(getSvrKey(NET_TYPE_DX, true, SERVER_TYPE_OLD), FundApp.OTHER_SVR_DX_URLS);
		FundApp.OTHER_SVR_WT_URLS = getSvrInfos(getSvrKey(NET_TYPE_WT, true, SERVER_TYPE_OLD), FundApp.OTHER_SVR_WT_URLS);
		FundApp.OTHER_SVR_DX_URLS_P = getSvrInfos(getSvrKey(NET_TYPE_DX, false, SERVER_TYPE_OLD), FundApp.OTHER_SVR_DX_URLS_P);
		FundApp.OTHER_SVR_WT_URLS_P = getSvrInfos(getSvrKey(NET_TYPE_WT, false, SERVER_TYPE_OLD), FundApp.OTHER_SVR_WT_URLS_P);
		FundApp.OTHER_SVR_YD_URLS = getSvrInfos(getSvrKey(NET_TYPE_YD, true, SERVER_TYPE_OLD), FundApp.OTHER_SVR_YD_URLS);
		FundApp.OTHER_SVR_YD_URLS_P = getSvrInfos(getSvrKey(NET_TYPE_YD, false, SERVER_TYPE_OLD), FundApp.OTHER_SVR_YD_URLS_P);
		
		// The flag is true only if the union of these six arrays differs from
		// FundApp.ALL_HTTP_URL_HOST, which is then replaced.
		returnState.HTTP_URL_HOST = 
				addAllToSet(FundApp.ALL_HTTP_URL_HOST, FundApp.OTHER_SVR_DX_URLS, FundApp.OTHER_SVR_WT_URLS, FundApp.OTHER_SVR_DX_URLS_P, FundApp.OTHER_SVR_WT_URLS_P, FundApp.OTHER_SVR_YD_URLS, FundApp.OTHER_SVR_YD_URLS_P);
		
		
		FundApp.REALTIME_SVR_DX_URLS = getSvrInfos(getSvrKey(NET_TYPE_DX, true, SERVER_TYPE_NEW), FundApp.REALTIME_SVR_DX_URLS);
		FundApp.REALTIME_SVR_WT_URLS = getSvrInfos(getSvrKey(NET_TYPE_WT, true, SERVER_TYPE_NEW), FundApp.REALTIME_SVR_WT_URLS);
		FundApp.REALTIME_SVR_DX_URLS_P = getSvrInfos(getSvrKey(NET_TYPE_DX, false, SERVER_TYPE_NEW), FundApp.REALTIME_SVR_DX_URLS_P);
		FundApp.REALTIME_SVR_WT_URLS_P = getSvrInfos(getSvrKey(NET_TYPE_WT, false, SERVER_TYPE_NEW), FundApp.REALTIME_SVR_WT_URLS_P);
		FundApp.REALTIME_SVR_YD_URLS = getSvrInfos(getSvrKey(NET_TYPE_YD, true, SERVER_TYPE_NEW), FundApp.REALTIME_SVR_YD_URLS);
		FundApp.REALTIME_SVR_YD_URLS_P = getSvrInfos(getSvrKey(NET_TYPE_YD, false, SERVER_TYPE_NEW), FundApp.REALTIME_SVR_YD_URLS_P);
		
		returnState.REALTIME_URL_HOST = 
				addAllToSet(FundApp.ALL_HTTP_REALTIME_URL_HOST, FundApp.REALTIME_SVR_DX_URLS, FundApp.REALTIME_SVR_WT_URLS, FundApp.REALTIME_SVR_DX_URLS_P, FundApp.REALTIME_SVR_WT_URLS_P, FundApp.REALTIME_SVR_YD_URLS, FundApp.REALTIME_SVR_YD_URLS_P);
		
		FundApp.HISTORY_SVR_DX_URLS = getSvrInfos(getSvrKey(NET_TYPE_DX, true, SERVER_TYPE_HISTORY), FundApp.HISTORY_SVR_DX_URLS);
		FundApp.HISTORY_SVR_WT_URLS = getSvrInfos(getSvrKey(NET_TYPE_WT, true, SERVER_TYPE_HISTORY), FundApp.HISTORY_SVR_WT_URLS);
		FundApp.HISTORY_SVR_DX_URLS_P = getSvrInfos(getSvrKey(NET_TYPE_DX, false, SERVER_TYPE_HISTORY), FundApp.HISTORY_SVR_DX_URLS_P);
		FundApp.HISTORY_SVR_WT_URLS_P = getSvrInfos(getSvrKey(NET_TYPE_WT, false, SERVER_TYPE_HISTORY), FundApp.HISTORY_SVR_WT_URLS_P);
		FundApp.HISTORY_SVR_YD_URLS = getSvrInfos(getSvrKey(NET_TYPE_YD, true, SERVER_TYPE_HISTORY), FundApp.HISTORY_SVR_YD_URLS);
		FundApp.HISTORY_SVR_YD_URLS_P = getSvrInfos(getSvrKey(NET_TYPE_YD, false, SERVER_TYPE_HISTORY), FundApp.HISTORY_SVR_YD_URLS_P);
		
		returnState.HTTP_HISTORY_URL_HOST = 
				addAllToSet(FundApp.ALL_HTTP_HISTORY_URL_HOST, FundApp.HISTORY_SVR_DX_URLS, FundApp.HISTORY_SVR_WT_URLS, FundApp.HISTORY_SVR_DX_URLS_P, FundApp.HISTORY_SVR_WT_URLS_P, FundApp.HISTORY_SVR_YD_URLS, FundApp.HISTORY_SVR_YD_URLS_P);	
		
		
		//新闻资讯服务器没有备份
		FundApp.NEWS_SVR_DX_URLS = getSvrInfos(getSvrKey(NET_TYPE_DX, true, SERVER_TYPE_INFO), FundApp.NEWS_SVR_DX_URLS);
		FundApp.NEWS_SVR_WT_URLS = getSvrInfos(getSvrKey(NET_TYPE_WT, true, SERVER_TYPE_INFO), FundApp.NEWS_SVR_WT_URLS);
		FundApp.NEWS_SVR_YD_URLS = getSvrInfos(getSvrKey(NET_TYPE_YD, true, SERVER_TYPE_INFO), FundApp.NEWS_SVR_YD_URLS);
		
		// Only the three free keys are read for the news servers, so this set is the union of
		// three arrays, not six.
		returnState.HTTP_NEW_INFO =
				addAllToSet(FundApp.ALL_HTTP_NEW_INFO, FundApp.NEWS_SVR_DX_URLS, FundApp.NEWS_SVR_WT_URLS, FundApp.NEWS_SVR_YD_URLS);
		
		return returnState;
	}

	/**
	 * Merges all arrays into one set, dropping duplicates. For example, the set {a,b} with arrays
	 * {a} and {b,a} gives the union {a,b}, which equals the set, so false is returned and the set
	 * is left untouched.
	 */
	private boolean addAllToSet(Set<String> set, String[]... add) {
		Set<String> tempSet = new HashSet<String>();
		int addLength = add.length;
		for (int i = 0; i < addLength; i++) {
			int everyAddLength = add[i].length;
			for (int j = 0; j < everyAddLength; j++) {
				tempSet.add(add[i][j]);
			}
		}
		if ( tempSet.equals(set) ) {
			return false;
		} else {
			// The contents are replaced in place, so any code holding this same Set object sees
			// the new hosts.
			set.clear();
			set.addAll(tempSet);
			return true;
		}
	}
	
	/**
	 * Each flag is true when loadSvrInfo replaced the matching FundApp host set. This is an inner
	 * class, so creating one needs a ServerHostReader instance.
	 */
	public class ServerListChangeState {
		public boolean HTTP_URL_HOST = false;
		public boolean REALTIME_URL_HOST = false;
		public boolean HTTP_HISTORY_URL_HOST = false;
		public boolean HTTP_NEW_INFO = false;

		public ServerListChangeState(boolean HTTP_URL_HOST, boolean REALTIME_URL_HOST, boolean HTTP_HISTORY_URL_HOST, boolean HTTP_NEW_INFO) {
			this.HTTP_URL_HOST = HTTP_URL_HOST;
			this.REALTIME_URL_HOST = REALTIME_URL_HOST;
			this.HTTP_HISTORY_URL_HOST = HTTP_HISTORY_URL_HOST;
			this.HTTP_NEW_INFO = HTTP_NEW_INFO;
		}
		public ServerListChangeState() {
			this.HTTP_URL_HOST = false;
			this.REALTIME_URL_HOST = false;
			this.HTTP_HISTORY_URL_HOST = false;
			this.HTTP_NEW_INFO = false;
		}
		
	}
	
	/**
	 * One label/address pair, collected before getSomeSvrAllInfos splits the pairs into its two
	 * rows.
	 */
	private static class ServerInfo {
		public String name;
		public String address;
	}
}
