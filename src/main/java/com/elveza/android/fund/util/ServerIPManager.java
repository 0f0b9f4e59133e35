/*
 * Chooses the server environment the app talks to and writes that choice's endpoints into
 * UrlParser's static URL fields. Five IPSelect entries pair the shared serverNames with one
 * eight-slot address table each, and the static isSelected array marks the active entry. setIP
 * picks the entry, rebuilds ips[4], assigns the UrlParser fields and calls UrlParser.resetURL. The
 * constructor and resetIP load isSelected from the five preference flags before calling setIP;
 * setAddressByIndex selects one index and writes all five flags back. A stored baseAddress or
 * basebackupaddress can replace the host of the trade endpoints.
 */
package com.elveza.android.fund.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.network.utils.UrlParser;

public class ServerIPManager {
	public static String ALPHA = "alpha";
	public static String BETA = "beta";
	public static String OFFICIAL = "official";
	public static String LVS = "lvs";
	public static String BACKUP = "backup";
	public static String BASEADDRESS = "baseAddress";
	public static String BASEBACKUPADDRESS = "basebackupaddress";
	public static String CURRENTINDEX = "currentIndex";
	/**
	 * One flag per ips entry, in the same order. It is static, so setSelected can change it
	 * without an instance; the constructor overwrites the initial values from preferences.
	 */
	public static boolean[] isSelected = {
		false, false, true, false,false,
	};
	/**
	 * Used when no flag is set; both constants point at ips[3].
	 */
	private static final int defaultIndex = 3;
	public static final int officialIndex = 3;
	
	private static ServerIPManager sInstance;

	/**
	 * Labels for the eight slots of every address table: slot i of a table holds the address for
	 * serverNames[i].
	 */
	private String[] serverNames = { "老接口", "新接口BUSS", "新接口Trade", "新接口User", "活期宝","广告顶部地址","首页底部广告","行情地址"};

	private String[] serverIPneice = { "http://203.0.113.10:8000", "http://203.0.113.10:8000", "http://203.0.113.10:8000",
			"http://203.0.113.10:8000","http://203.0.113.11/app", "http://appconfig.fundhost.example/test/sudoku_top.aspx", "http://appconfig.fundhost.example/test/sudoku_bottom.aspx", "quotetest.backuphost.example"};

	private String[] serverIPxianshang = { "http://tradeapi.fundhost.example:8100", "http://tradeapi.fundhost.example:8102", "http://tradeapi.fundhost.example:8103",
			"http://tradeapi.fundhost.example:8101", "http://tradeapp.fundhost.example:8415", "http://appconfig.fundhost.example/test/sudoku_top.aspx", "http://appconfig.fundhost.example/test/sudoku_bottom.aspx","quote.backuphost.example"};

	private String[] serverIPxianshangzhengshi = { "https://tradeapi.fundhost.example:443", "https://tradeapi.fundhost.example:451", "https://tradeapi.fundhost.example:452",
			"https://tradeapi.fundhost.example:450", "https://tradeapp.fundhost.example/app", "http://appconfig.fundhost.example/sudoku_top.aspx", "http://appconfig.fundhost.example/sudoku_bottom.aspx", "quote.backuphost.example"};

	private String[] serverIPlvs = { "https://tradeapilvs.fundhost.example:443", "https://tradeapilvs.fundhost.example:443", "https://tradeapilvs.fundhost.example:443",
			"https://tradeapilvs.fundhost.example:443", "https://tradeapp.fundhost.example/AppLVS", "http://appconfig.fundhost.example/sudoku_top.aspx", "http://appconfig.fundhost.example/sudoku_bottom.aspx", "quote.backuphost.example" };

	private String[] serverIPbackup = { "https://mobiapilvs.backuphost.example:444", "https://mobiapilvs.backuphost.example:444", "https://mobiapilvs.backuphost.example:444",
			"https://mobiapilvs.backuphost.example:444", "https://tradeapp.fundhost.example/AppLVS", "http://appconfig.fundhost.example/sudoku_top.aspx", "http://appconfig.fundhost.example/sudoku_bottom.aspx", "quote.backuphost.example"  };
	
	private String[] serverIPneicebackup = { "http://203.0.113.10:8000", "http://203.0.113.10:8000", "http://203.0.113.10:8000", "http://203.0.113.10:8000",
			"http://203.0.113.11/app", "http://appconfig.fundhost.example/test/sudoku_top.aspx", "http://appconfig.fundhost.example/test/sudoku_bottom.aspx" ,"quotetest.backuphost.example"};

	/**
	 * Slot 4 is replaced in setIP to match the selected environment.
	 */
	private IPSelect[] ips = new IPSelect[5];
	
	private ServerIPManager(BaseActivity mContext) {
		ips[0] = new IPSelect("内测环境", serverNames, serverIPneice);
		ips[1] = new IPSelect("公测环境", serverNames, serverIPxianshang);
		ips[2] = new IPSelect("正式环境(3.8.0前适用)", serverNames, serverIPxianshangzhengshi);
		ips[3] = new IPSelect("正式环境", serverNames, serverIPlvs);
		ips[4] = new IPSelect("备用环境", serverNames, serverIPbackup);
		// Each flag defaults to false, so with nothing stored no flag is set and setIP falls back
		// to defaultIndex.
		isSelected[0] = mContext.getPreference().getBoolean(
				ALPHA, false);
		isSelected[1] = mContext.getPreference().getBoolean(
				BETA, false);
		isSelected[2] = mContext.getPreference().getBoolean(
				OFFICIAL, false);
		isSelected[3] = mContext.getPreference().getBoolean(
				LVS, false);
		isSelected[4] = mContext.getPreference().getBoolean(
				BACKUP, false);
		setIP(mContext.getPreference());
	}
	
	public void setIP(SharedPreferences sp){
		int index = defaultIndex;
		boolean flag = false;
		// Keeps the last true flag, so if several are stored the highest index wins: with flags 1
		// and 3 set, setIP uses 3 while getSelectedIPIndex returns 1.
		for(int i = 0 ; i <isSelected.length ; i++){
			if(isSelected[i]){
				flag = true;
				index = i;
			}
		}
		// With no flag set, index stays 3, and flag 3 is switched on so later reads agree with the
		// URLs applied.
		if(!flag){
			isSelected[3] = true;
		}
		// The backup entry uses serverIPneicebackup when flag 0 is on and serverIPbackup for flags
		// 1 to 3; when only flag 4 is on, ips[4] keeps its earlier table.
		if(isSelected[0]){
			ips[4] = new IPSelect("备用环境", serverNames, serverIPneicebackup);
		}else if(isSelected[1] || isSelected[2] || isSelected[3]){
			ips[4] = new IPSelect("备用环境", serverNames, serverIPbackup);
		}
		
		// For indexes 1 and 2 each table slot is taken as a full URL, and path suffixes are
		// appended directly: slot 1 plus "/dqb/" becomes the dqb business URL.
		if(isSelected[1] || isSelected[2]){
			UrlParser.FUND_L_URL = ips[index].serverIP[0];
			UrlParser.FUND_BUSINESS_DQB_URL = ips[index].serverIP[1] + "/dqb/";
			UrlParser.FUND_BUSINESS_HOME_URL = ips[index].serverIP[1] + "/home/";
			UrlParser.FUND_BUSINESS_HQB_URL = ips[index].serverIP[1] + "/hqb/";
			UrlParser.FUND_BUSINESS_ZSB_URL = ips[index].serverIP[1] + "/zsb/";
			UrlParser.FUND_TRADE_URL = ips[index].serverIP[2] + "/home/";
			UrlParser.FUND_CUSTOMER_URL = ips[index].serverIP[3] + "/home/";
			UrlParser.CASH_URL = ips[index].serverIP[4];
			UrlParser.AD_HOME_URL = ips[index].serverIP[5];
			UrlParser.AD_HOME_LIST_URL = ips[index].serverIP[6];
			UrlParser.FUND_URL = ips[index].serverIP[7];
			UrlParser.resetURL();
		}else{
			// Indexes 0, 3 and 4 derive the trade URLs from one base: the stored backup address
			// (for 4) or base address, or slot 0 of the table when Functions.isNull reports it
			// missing. A base B gives B + "/Old", B + "/Trade/home/" and so on.
			String url = null;
			if(isSelected[4]){
				url = sp.getString(BASEBACKUPADDRESS, null);
			}else {
				url = sp.getString(BASEADDRESS, null);
			}
			if(Functions.isNull(url)){
				url = ips[index].serverIP[0];
			}
			UrlParser.FUND_L_URL = url + "/Old";
			UrlParser.FUND_BUSINESS_DQB_URL = url + "/Business/dqb/";
			UrlParser.FUND_BUSINESS_HOME_URL = url + "/Business/home/";
			UrlParser.FUND_BUSINESS_HQB_URL = url + "/Business/hqb/";
			UrlParser.FUND_BUSINESS_ZSB_URL = url + "/Business/zsb/";
			UrlParser.FUND_TRADE_URL = url + "/Trade/home/";
			UrlParser.FUND_CUSTOMER_URL = url + "/User/home/";
			// The cash URL keeps slot 4's own path, but toBaseAddress swaps in the stored base
			// host when one exists.
			UrlParser.CASH_URL = toBaseAddress(ips[index].serverIP[4]);
			UrlParser.AD_HOME_URL = ips[index].serverIP[5];
			UrlParser.AD_HOME_LIST_URL = ips[index].serverIP[6];
			UrlParser.FUND_URL = ips[index].serverIP[7];
			UrlParser.resetURL();
		}
		
	}
	
	/**
	 * Reloads the flags from preferences, so it has to follow any write of those flags for the new
	 * choice to apply.
	 */
	public void resetIP(SharedPreferences sp){
		isSelected[0] = sp.getBoolean(ALPHA,false);
		isSelected[1] = sp.getBoolean(BETA,false);
		isSelected[2] = sp.getBoolean(OFFICIAL,false);
		isSelected[3] = sp.getBoolean(LVS,false);
		isSelected[4] = sp.getBoolean(BACKUP,false);
		setIP(sp);
	}

	/**
	 * The activity is only used on the first call to read preferences; later calls ignore the
	 * argument.
	 */
	public static synchronized ServerIPManager getInstance(BaseActivity ctx) {
		if (sInstance == null) {
			sInstance = new ServerIPManager(ctx);
		}
		return sInstance;
	}

	public IPSelect[] getIps() {
		return ips;
	}
	
	/**
	 * True only for index 3 (lvs) or 4 (backup); index 2, stored under the official key, is not
	 * included.
	 */
	public boolean isOfficial(){
		return isSelected[officialIndex] || isSelected[4];
	}
	
	public boolean isBackUpAddress(){
		return isSelected[4];
	}
	
	/**
	 * Returns the first true flag, or 3 when none is set.
	 */
	public int getSelectedIPIndex() {
		int index = defaultIndex;
		for (int j = 0; j < isSelected.length; j++) {
			if (isSelected[j]) {
				index = j;
				break;
			}
		}
		return index;
	}
	
	public String getSelectedIPTitle() {
		IPSelect ipSelect = ips[getSelectedIPIndex()];
		return ipSelect.title;
	}
	
	/** 最后一次设定的 baseAddress：服务器切换清掉设定后，本次运行的连接仍去那里 */
	private static String lastBaseAddress;

	/**
	 * 设置了 baseAddress 时，连接一律去它那里：url 的协议、主机和端口换成它的，路径和参数不变
	 */
	public static String toBaseAddress(String url) {
		FundApp app = FundApp.getFundAppInstance();
		// Preferences are read only when both the application instance and url exist, so a null
		// url leaves base null and returns null.
		String base = app == null || url == null ? null
				: PreferenceManager.getDefaultSharedPreferences(app).getString(BASEADDRESS, null);
		if (!Functions.isNull(base)) {
			lastBaseAddress = base;
		} else if (url != null) {
			base = lastBaseAddress;
		}
		return Functions.isNull(base) ? url
				: base.replaceAll("/+$", "") + url.replaceFirst("^([a-zA-Z]+://)?[^/?#]*", "");
	}

	/**
	 * Saves both addresses, then resetIP reloads the flags and reapplies the URLs so the new base
	 * takes effect at once.
	 */
	public void setBaseAddress(SharedPreferences sp,String bAddress,String bBackupAddress){
		sp.edit().putString(BASEADDRESS, bAddress).putString(BASEBACKUPADDRESS, bBackupAddress).commit();
		resetIP(sp);
	}
	
	/**
	 * Putting null removes both keys. UrlParser fields are not recomputed here, and toBaseAddress
	 * keeps using lastBaseAddress for the rest of the run.
	 */
	public void clearBaseAddress(SharedPreferences sp){
		sp.edit().putString(BASEADDRESS, null).putString(BASEBACKUPADDRESS, null).commit();
	}
	
	/**
	 * Makes index the only true flag; an index outside 0 to 4 clears every flag, and setIP then
	 * falls back to 3.
	 */
	public static void setSelected(int index){
		for(int i = 0 ; i <isSelected.length ; i++){
			if(i == index){
				isSelected[i] = true;
			}else{
				isSelected[i] = false;
			}
		}
		
	}

	/**
	 * Holds the title, slot names and address table of one environment, storing the array
	 * references it is given.
	 */
	public class IPSelect {
		public String title;
		public String[] serverName;
		public String[] serverIP;
		public IPSelect(String t, String[] names, String[] ip) {
			title = t;
			serverName = names;
			serverIP = ip;
		}
	}
	
	
	/**
	 * Indexes 0 and 1 return slot 0 of their table. Index 4 reads the stored backup address and
	 * the others the stored base address, each falling back to slot 0 when unset.
	 */
	public String getUrlForCashTreasure(SharedPreferences sp){
		int index = getSelectedIPIndex();
		String url = null;
		if(index == 1 || index == 0){
			url = ips[index].serverIP[0];
		}else if(index == 4){
			url = sp.getString(BASEBACKUPADDRESS, null);
		}else {
			url = sp.getString(BASEADDRESS, null);
		}
		if(Functions.isNull(url)){
			url = ips[index].serverIP[0];
		}
		return url;
	}
	
	/**
	 * Saves the first selected index, which recoverAddress later restores.
	 */
	public void saveCurrentAddress(SharedPreferences sp){
		sp.edit().putInt(CURRENTINDEX,getSelectedIPIndex()).commit();
	}
	
	
	public void saveCurrentAddress(SharedPreferences sp,int index){
		sp.edit().putInt(CURRENTINDEX,index).commit();
	}
	
	public void recoverAddress(SharedPreferences sp){
		// Falls back to officialIndex (3) when no index was saved.
		int cIndex = sp.getInt(CURRENTINDEX, officialIndex);
		setAddressByIndex(sp,cIndex);
	}
	
	public void setAddressByIndex(SharedPreferences sp,int index){
		// Flags are set first, then the URLs applied, then the flags persisted, so the constructor
		// or resetIP later reloads the same choice.
		ServerIPManager.setSelected(index);
		setIP(sp);
		sp.edit().putBoolean(ServerIPManager.ALPHA, ServerIPManager.isSelected[0]).
		putBoolean(ServerIPManager.BETA, ServerIPManager.isSelected[1]).
		putBoolean(ServerIPManager.OFFICIAL, ServerIPManager.isSelected[2]).
		putBoolean(ServerIPManager.LVS, ServerIPManager.isSelected[3]).
		putBoolean(ServerIPManager.BACKUP, ServerIPManager.isSelected[4]).
		commit();
	}
	
}
