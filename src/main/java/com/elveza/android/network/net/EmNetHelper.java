/*
 * Holds process-wide network settings as mutable statics. It has network state flags that
 * EmNetManager.networkStatusChanged writes and EmNetManager.addRequest reads, and default
 * addresses that EmNetManager.randomServer and lockServer overwrite at runtime. It also keeps
 * built-in server lists and a fallback address-to-weight table for when no server group supplies
 * candidates. Two stateless helpers sit alongside: a repeating-key byte XOR and a realm substring
 * check.
 */
package com.elveza.android.network.net;

import com.elveza.android.network.server.EmServerInfo;

import java.util.HashMap;
import java.util.Map;

public class EmNetHelper {
	public static final int NEW_INFO_EMPTY = 9999;

	public static boolean sIsApplicationBackground = false;
	public static boolean sScreenOn = true;

	/**
	 * Together with sHasNetworkNow this gates EmNetManager.addRequest, which drops requests only
	 * when both flags are false, so while this stays true requests still queue even if no network
	 * is reported.
	 */
	public static boolean sHasInitNetwork = true;

	public static boolean sHasNetworkNow = true;
	public static boolean sIsWap = false;
	public static String sNetType = "";

    public static final String DEFAULT_JJ_SERVER_LIST = "[wt_f]\n" +
			"jjlvs1=fundtrade1.example:80\n" +

			"[dx_f]\n" +
			"jjlvs1=fundtrade2.example:80\n" +

			"[yd_f]\n" +
			"jjlvs1=fundtrade3.example:80\n";

	/**
	 * Uses CRLF line ends, unlike DEFAULT_JJ_SERVER_LIST above, which uses LF; the last line has
	 * no trailing line end.
	 */
	public static final String DEFAULT_SERVER_LIST = "[wt_f]\r\n" +
			"lvs1=203.0.113.1:1862,203.0.113.2:1862\r\n" +
			"lvs2=203.0.113.1:2860,203.0.113.2:2860\r\n" +
			"lvs3=203.0.113.3:80:3\r\n" +
			"lvs4=203.0.113.2:1861,203.0.113.4:1861,203.0.113.5:1861\r\n" +
			"lvs5=203.0.113.6:1862\r\n" +
			"lvs6=203.0.113.7:80\r\n" +

			"[wt_p]\r\n" +
			"lvs1=203.0.113.1:1862,203.0.113.2:1862\r\n" +
			"lvs2=203.0.113.1:2860,203.0.113.2:2860\r\n" +
			"lvs3=203.0.113.3:80:3\r\n" +
			"lvs4=203.0.113.2:1861,203.0.113.4:1861,203.0.113.5:1861\r\n" +
			"lvs5=203.0.113.6:1862\r\n" +
			"lvs6=203.0.113.7:80\r\n" +

			"[dx_f]\r\n" +
			"lvs1=203.0.113.8:1862,203.0.113.9:1862\r\n" +
			"lvs2=203.0.113.8:2860,203.0.113.9:2860\r\n" +
			"lvs3=203.0.113.10:80:5\r\n" +
			"lvs4=203.0.113.9:1861,203.0.113.11:1861,203.0.113.12:1861,203.0.113.13:1861\r\n" +
			"lvs5=203.0.113.6:1862\r\n" +
			"lvs6=203.0.113.14:80\r\n" +

			"[dx_p]\r\n" +
			"lvs1=203.0.113.8:1862,203.0.113.9:1862\r\n" +
			"lvs2=203.0.113.8:2860,203.0.113.9:2860\r\n" +
			"lvs3=203.0.113.10:80:5\r\n" +
			"lvs4=203.0.113.9:1861,203.0.113.11:1861,203.0.113.12:1861,203.0.113.13:1861\r\n" +
			"lvs5=203.0.113.6:1862\r\n" +
			"lvs6=203.0.113.14:80\r\n" +

			"[yd_f]\r\n" +
			"lvs1=203.0.113.15:1862,203.0.113.16:1862,203.0.113.17:1862,203.0.113.18:1862\r\n" +
			"lvs2=203.0.113.15:2860,203.0.113.16:2860,203.0.113.17:2860,203.0.113.18:2860\r\n" +
			"lvs3=203.0.113.19:80:2\r\n" +
			"lvs4=203.0.113.20:1861,203.0.113.21:1861,203.0.113.22:1861\r\n" +
			"lvs5=203.0.113.6:1862\r\n" +
			"lvs6=203.0.113.23:80\r\n" +


			"[yd_p]\r\n" +
			"lvs1=203.0.113.15:1862,203.0.113.16:1862,203.0.113.17:1862,203.0.113.18:1862\r\n" +
			"lvs2=203.0.113.15:2860,203.0.113.16:2860,203.0.113.17:2860,203.0.113.18:2860\r\n" +
			"lvs3=203.0.113.19:80:2\r\n" +
			"lvs4=203.0.113.20:1861,203.0.113.21:1861,203.0.113.22:1861\r\n" +
			"lvs5=203.0.113.6:1862\r\n" +
			"lvs6=203.0.113.23:80\r\n" +

			"[tt_f]\r\n" +
			"lvs6=203.0.113.24:80\r\n"+
			"[tt_p]\r\n" +
			"lvs6=203.0.113.24:80\r\n" +

			"[jyw_f]\r\n" +
			"lvs6=203.0.113.25:80\r\n" +
			"[jyw_p]\r\n" +
			"lvs6=203.0.113.25:80\r\n" +

			"[test]\r\n" +
			"lvs1=203.0.113.26:1862,203.0.113.27:1862\r\n" +
			"lvs2=203.0.113.28:2860,203.0.113.27:2860,203.0.113.29:2860\r\n" +
			"lvs3=203.0.113.30:1864\r\n" +
			"lvs4=203.0.113.27:1861,203.0.113.31:1861,203.0.113.32:1861,203.0.113.33:1861\r\n" +
			"lvs5=203.0.113.34:5222\r\n" +
			"lvs6=203.0.113.23:80";

    public static final String[] TEST_SERVER_URLS = new String[] {
			"203.0.113.35:2860",
			"203.0.113.36:2860", "203.0.113.2:1861" };


	/**
	 * sDefaultOldUrl, sDefaultNewUrl and sDefaultHistoryUrl are overwritten by
	 * EmNetManager.randomServer before the sockets are built from them, so these initial values
	 * only last until the manager is created.
	 */
	public static String sDefaultOldUrl = "203.0.113.36:2860";
	public static String sDefaultInfoUrl = "203.0.113.10:80";

	public static String sDefaultNewUrl = "203.0.113.1:2860";
	public static String sDefaultHistoryUrl = "203.0.113.2:1861";
	public static String sDefaultJJUrl = "https://fundtrade2.example/";
	public static String DEFAULT_XMPP_SERVER_NAME = "xmpp.example";
	/**
	 * Replaced by the first type-5 entry of a group passed to EmNetManager.lockServer;
	 * EmNetManager.getCurrentServerInfo(5) builds its result from this address and sDefaultPMPort.
	 */
	public static String sDefaultPMAddress = "203.0.113.6";
	public static int sDefaultPMPort = 1862;
	public static String USER_AGENT = "";
	public static final String[] SPECIAL_REALM_LIST = { "login.example" };
	
	
	/**
	 * Fallback pool for EmNetManager.getRandomServerInfo when the current group offers no weighted
	 * type-3 server. Each value goes through Integer.parseInt and its key is added that many
	 * times, so values must be decimal integer strings. Keys are matched through EmServerInfo's
	 * equals and hashCode.
	 */
	public static Map<EmServerInfo, String> AddressWeight = new HashMap<EmServerInfo, String>();

	public static final EmServerInfo[] DX_SSO_SERVERS = { 
		new EmServerInfo("203.0.113.14", 80, 6),
	};
	/**
	 * 其他网络使用的sso服务器
	 */
	public static final EmServerInfo[] OTHER_SSO_SERVERS = { 
			new EmServerInfo("203.0.113.7", 80, 6),
			new EmServerInfo("203.0.113.23", 80, 6),
			new EmServerInfo("203.0.113.24", 80, 6),
			new EmServerInfo("203.0.113.25", 80, 6),

	};
	static {
		AddressWeight
				.put(new EmServerInfo("203.0.113.3", 80, 3), "3");
		
		AddressWeight
		.put(new EmServerInfo("203.0.113.10", 80, 3), "5");
	}
	

	/**
	 * XORs each byte with one key byte, cycling through initKey's four bytes from the lowest.
	 * Example: initKey 0x01020304 gives key bytes {0x04, 0x03, 0x02, 0x01}, so data[0] is XORed
	 * with 0x04 and data[5] with 0x03. Running the output through again with the same key restores
	 * the input; empty data gives an empty array, and the input array is left unchanged.
	 */
	public static byte[] computeXOR(byte[] data, int initKey) {
		int i;
		byte[] initArray = new byte[4];
		initArray[3] = (byte) (initKey >>> 24 & 0xFF);
		initArray[2] = (byte) (initKey >>> 16 & 0xFF);
		initArray[1] = (byte) (initKey >>> 8 & 0xFF);
		initArray[0] = (byte) (initKey & 0xFF);

		int unitSize = data.length;
		byte[] out = new byte[unitSize];

		for (i = 0; i < unitSize; i++)
			out[i] = (byte) (data[i] ^ initArray[(i % 4)]);
		return out;
	}

	/**
	 * Returns true when realm contains any SPECIAL_REALM_LIST entry as a substring, so text around
	 * the entry still matches; a null realm returns false.
	 */
	public static boolean isInSpecialList(String realm) {
		boolean ret = false;
		if (realm != null) {
			for (int i = 0; i < SPECIAL_REALM_LIST.length; i++)
				if (realm.contains(SPECIAL_REALM_LIST[i])) {
					ret = true;
					break;
				}
		}
		return ret;
	}
}
