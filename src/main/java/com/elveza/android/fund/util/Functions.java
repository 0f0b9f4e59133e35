/*
 * Static helpers shared across the app for device identity, network state, storage paths, text
 * sizing and server selection. Device identity flows through getWifiMacAddress, which reads the
 * Wi-Fi MAC into the static macAddress field, and setMacAddress, which persists it in the
 * activity's preferences. getMacAddress and getDeviceId later read that stored value, falling back
 * to the IMEI or a per-installation UUID. measureNetSpeed rewrites the static URLs in UrlParser,
 * so it has to run before any request that should go to the chosen server.
 */
package com.elveza.android.fund.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.server.EmServerInfo;
import com.elveza.android.speedtest.NetworkSpeedMeasurement;

import java.io.File;
import java.util.UUID;

/**
 * 每一个项目都有的工具类
 * 
 */
public class Functions {
	/**
	 * Operator codes returned by getOperator; QITA is the fallback for an empty or unrecognised
	 * SIM operator.
	 */
	public static final byte DIANXIN = 1;
	public static final byte LIANTONG = 2;
	public static final byte YIDONG = 3;
	public static final byte QITA = 9;
	/**
	 * Preference keys: INSTALLATION holds the generated installation UUID and MACADDRESS holds the
	 * last MAC read from Wi-Fi.
	 */
	private static final String INSTALLATION = "INSTALLATION";
	private static final String MACADDRESS = "macaddress";
	/**
	 * Last MAC read by getWifiMacAddress. It is written from a background thread when Wi-Fi had to
	 * be switched on, and setMacAddress persists it only when it is non-null.
	 */
	private static String macAddress = null;
	private static boolean speedSwitch = true;

	/**
	 * 当一个文本太长时，如何处理
	 * 
	 * @param mContext
	 * @param ShortNameView
	 * @param ShortCodeView
	 * @param str
	 */
	public static void textIndent(Context mContext, TextView ShortNameView, TextView ShortCodeView, String str) {
		// Chooses the font size by comparing the pixel width of str with a fixed reference name,
		// both measured at the same dimension size.
		int textSize20p = mContext.getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle);
		Paint p = new Paint();
		p.setTextSize(textSize20p);

		float w1 = p.measureText("国泰国政房地产行业指数分级");
		float w2 = p.measureText(str);
		// There is a 5 px margin: if the reference measures 300 px, any str of 295 px or wider
		// gets 11 sp. Narrower text gets 13 sp and a single-line code view. setTextSize(float)
		// takes scaled-pixel units.
		if (w2 >= w1 - 5) {

			ShortNameView.setTextSize((float) 11.);
			ShortCodeView.setTextSize((float) 11.);
		} else {
			ShortNameView.setTextSize((float) 13.);
			ShortCodeView.setTextSize((float) 13.);
			ShortCodeView.setSingleLine(true);
		}
	}

	/**
	 * 根据运营商获取注册短信号码
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getRegistNumber(Context mContext) {
		// Default when the SIM operator string is empty or unmatched. The operator codes are
		// grouped into fixed numbers the same way getOperator groups them into constants.
		String returnvalue = "10650000000003";
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String iNumeric = tm.getSimOperator();
		if (iNumeric.length() > 0) {
			if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
				returnvalue = "10650000000001"; // 移动
			} else if (iNumeric.equals("46001")) {
				returnvalue = "10650000000002"; // 联通
			}

			else if (iNumeric.equals("46003")) {
				returnvalue = "10650000000003"; // 电信
			} else {
				returnvalue = "10650000000003"; // 其他情况
			}

		}
		return returnvalue;
	}

	/**
	 * True only for the status strings "1", "2", "3", "8" or "9". Null or any other value gives
	 * false, because the literal is the receiver of equals.
	 */
	public static boolean isBuy(String strStatus) {

		// 判断状态，决定买入与卖出按钮的状态
		boolean bFlag = false;
		if ("1".equals(strStatus) || "2".equals(strStatus) || "3".equals(strStatus) || "8".equals(strStatus) || "9".equals(strStatus)) { // 此基金正常,可以买入
			bFlag = true;
		} else {
			bFlag = false;
		}
		return bFlag;
	}

	/**
	 * Returns true only when an active network exists and reports itself connected. A missing
	 * service or any exception from the lookup yields false.
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Maps the SIM operator code to a constant: 46000 and 46002 give YIDONG, 46001 gives LIANTONG,
	 * 46003 gives DIANXIN, and everything else gives QITA.
	 */
	public static byte getOperator(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String iNumeric = tm.getSimOperator();
		if (iNumeric.length() > 0) {
			if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
				return YIDONG;
			} else if (iNumeric.equals("46001")) {
				return LIANTONG;
			} else if (iNumeric.equals("46003")) {
				return DIANXIN;
			}
		}
		return QITA;
	}

	/**
	 * 获取客户端网络类型 wap,3g,2g,wifi
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getNetType(Context mContext) {
		String mNetWorkType = "";
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// Returns "" when there is no connected network, and also for connected types other than
		// WIFI or MOBILE.
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();

			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = "wifi";

			} else if (type.equalsIgnoreCase("MOBILE")) {
				// A non-empty system default proxy host marks the mobile link as "wap". Without a
				// proxy, the radio technology decides between "3g" and "2g".
				String proxyHost = android.net.Proxy.getDefaultHost();
				if (TextUtils.isEmpty(proxyHost)) {
					if (isFastMobileNetwork(mContext)) {
						mNetWorkType = "3g";
					} else {
						mNetWorkType = "2g";
					}
				} else {
					mNetWorkType = "wap";
				}
			}
		} else {
			mNetWorkType = "";
		}
		return mNetWorkType;
	}

	/**
	 * 移动网络网络类型
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isFastMobileNetwork(Context mContext) {
		boolean isFast = false;
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Any type not listed here, including an unknown type, falls to the default and reports
		// slow.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			isFast = false;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			isFast = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			isFast = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			isFast = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			isFast = true;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			isFast = false;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			isFast = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			isFast = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			isFast = true;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			isFast = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			isFast = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			isFast = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			isFast = true;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			isFast = false;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			isFast = true;
			break;
		default:
			break;
		}
		return isFast;
	}

	/**
	 * Opens the dialer with the number prefilled through the DIAL action, so no call is placed
	 * until the user confirms it. A failure on the second attempt is only printed.
	 */
	public static void dialnumber(android.app.Activity activity, String str) {
		try {
			Intent dianhua = new Intent();
			dianhua.setAction("android.intent.action.DIAL");
			dianhua.setData(Uri.parse("tel:" + str));
			activity.startActivity(dianhua);
		} catch (Exception e) {
			Intent dianhua = new Intent();
			dianhua.setAction("android.intent.action.DIAL");
			dianhua.setData(Uri.parse("tel:" + str));
			try {
				activity.startActivity(dianhua);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 获取客服端版本名称
	 * 
	 * @return
	 */
	public static String getVersionName(Context mContext) {
		// 获取packagemanager的实例
		String version = "";
		// Returns "" if the package lookup fails.
		try {
			PackageManager packageManager = mContext.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取服务器版本名称
	 * 
	 * @return
	 */
	public static String getSerVersionName() {

		// Fixed server version string, independent of the installed package version.
		return "3.8.5";
	}

	// 获得设备的唯一编码
	// IMEI：如果是手机手机的话，这个就是设备上面的ID了，需要READ_PHONE_STATE权限，通过 TelephonyManager类获得
	public static String getDeviceId(BaseActivity ctx) {
		// Prefers the MAC stored by setMacAddress. Without it, uses the IMEI, and if the IMEI is
		// null or blank, uses the per-installation UUID. Every branch returns the MD5 of the
		// chosen value rather than the raw identifier.
		String s = getMacAddress(ctx);

		if (s != null) {
			s = com.elveza.android.decode.MD5.toMD5(s);
		} else {
			TelephonyManager TelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// 取出IMEI
			String szImei = TelephonyMgr.getDeviceId();
			if (szImei == null || szImei.trim().equals("")) {
				// 获取平台固定通用的google id
				s = getOnlyGoogleid(ctx);
			} else {
				s = szImei;
			}
			s = com.elveza.android.decode.MD5.toMD5(s);
		}
		return s;
	}

	/**
	 * 获取mac地址
	 */
	public static void getWifiMacAddress(final BaseActivity context) {
		// Returns at once. When Wi-Fi is off and no MAC is available, the address arrives later
		// from a background thread, so getMacAddress may still return null right after this call.
		final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
			if (macAddress == null && !wifi.isWifiEnabled()) { // 如果wifi没打开就先进行打开，然后在关闭
				new Thread() {
					@Override
					public void run() {
						// Turns Wi-Fi on temporarily and polls up to 10 times at 500 ms intervals,
						// about 5 seconds in all, storing the first non-null MAC. Wi-Fi is
						// switched off again whether or not a MAC was found.
						wifi.setWifiEnabled(true);
						for (int i = 0; i < 10; i++) {
							WifiInfo currentInfo = wifi.getConnectionInfo();
							macAddress = currentInfo.getMacAddress();
							if (macAddress != null) {
								setMacAddress(context);
								break;
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						wifi.setWifiEnabled(false);
					}
				}.start();
			} else {
				// Also reached when the MAC is null but Wi-Fi is already on; setMacAddress then
				// stores nothing.
				setMacAddress(context);
			}

		}
	}

	// 获得设备的唯一编码
	// IMEI：如果是手机手机的话，这个就是设备上面的ID了，需要READ_PHONE_STATE权限，通过 TelephonyManager类获得
	public static String getDeviceId(Context ctx) {
		// Raw IMEI with no hashing or fallback; it may be null where the device reports none.
		TelephonyManager TelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// 取出IMEI
		String szImei = TelephonyMgr.getDeviceId();
		return szImei;
	}

	// 获得SDCard存放路径
	public static String getSDCardPath() {
		// The returned path ends with a separator, while the internal-storage branch of
		// getFileStoragePath returns a path without one.
		return Environment.getExternalStorageDirectory() + File.separator + AppTypeManager.getAppDirName() + File.separator;
	}

	// sdcard是否存在
	public static boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取文件存放路径，判断文件是存在内部还是sd卡中，sdcard存在放在sdcard 否则放在内部存储 需要自己写上文件目录
	 */
	public static String getFileStoragePath(Context ctx) {
		if (isSdcardExist()) {
			return getSDCardPath();
		} else {
			return ctx.getFilesDir().getAbsolutePath();
		}
	}

	public static void createSDCardDir() {
		File dir = new File(getSDCardPath());
		if (!dir.exists()) {
			// mkdir creates only the last directory level, so it succeeds only when the external
			// storage root already exists.
			dir.mkdir(); // create floder automatic
		}
	}

	/**
	 * 用于服务器地址测速
	 */
	public static void measureNetSpeed() {
		if (ServerIPManager.isSelected[2]) {
			EmServerInfo emServerInfo = NetworkSpeedMeasurement.getInstance().getFastestJJServer();
			if (emServerInfo != null) {
				String bestAddress = emServerInfo.getAddress();
				Log.e(">>>>>>>>>>bestAddress", String.valueOf(bestAddress));
				if (bestAddress != null) {
					UrlParser.FUND_L_URL = "https://" + emServerInfo.getAddress();
					UrlParser.FUND_CUSTOMER_URL = UrlParser.FUND_L_URL + ":450/home/";
					UrlParser.FUND_TRADE_URL = UrlParser.FUND_L_URL + ":452/home/";
					UrlParser.FUND_BUSINESS_DQB_URL = UrlParser.FUND_L_URL + ":451/dqb/";
					UrlParser.FUND_BUSINESS_HOME_URL = UrlParser.FUND_L_URL + ":451/home/";
					UrlParser.FUND_BUSINESS_HQB_URL = UrlParser.FUND_L_URL + ":451/hqb/";
					UrlParser.resetURL();
				}
			}
		}
	}

	// 获取本次安装的唯一标识
	public static synchronized String getOnlyGoogleid(BaseActivity context) {
		return getUUDI(context);

	}

	/*
	 * Generate a unique ID for each installation of the app and keep it in
	 * the preferences.
	 */
	private static String getUUDI(BaseActivity context) {
		// Creates a random UUID on first use and commits it, so later calls for the same
		// installation return the same value. An empty stored string counts as absent.
		String sID = context.getPreference().getString(INSTALLATION, "");
		if (sID.equals("")) {
			sID = UUID.randomUUID().toString();
			context.getPreference().edit().putString(INSTALLATION, sID).commit();
		}
		return sID;
	}

	/* Sometimes, you might want to get a UUID for any device. */
	public static String getGerneralUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 获取mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(BaseActivity context) {

		String macstr = context.getPreference().getString(MACADDRESS, "");
		// An empty value or the fixed address 02:00:00:00:00:00 is reported as null, which sends
		// getDeviceId to its IMEI fallback.
		if (macstr.equals("") || macstr.equals("02:00:00:00:00:00")) {
			macstr = null;
		}
		return macstr;
	}

	public static void setMacAddress(BaseActivity context) {
		if (macAddress != null) {
			context.getPreference().edit().putString(MACADDRESS, macAddress).commit();
		}
	}

	/**
	 * 标准的null判断，占用空间小 true 为空
	 * 
	 * @param strvalue
	 * @return
	 */
	public static boolean isNull(String strvalue) {
		// Null, "null", "" and "   " all return true. " null " returns false, because only the
		// blank check trims.
		if (strvalue == null || strvalue.equals("null") || strvalue.trim().equals(""))
			return true;
		else
			return false;
	}

	/**
	 * 获取市场名称
	 * 
	 * @return
	 */
	public static String getMarketName(Context mContext) {
		// The placeholder "unkonw" is returned when the lookup throws, including when the
		// application has no meta-data bundle. A bundle that lacks the channel key returns null
		// instead.
		String marketName = "unkonw";

		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

			marketName = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return marketName;
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the window's visible display frame is taken as the status bar height.
		int statusBarHeight = frame.top;
		return statusBarHeight;

	}

	/**
	 * null和"null"这种字符转内容转换为空字符串
	 * 
	 * @param strvalue
	 * @return
	 */
	public static String filterNull(String strvalue) {
		if (isNull(strvalue))
			return "";
		else
			return strvalue;
	}

	public static void writeToText(String strvalue) {
		// Delegates to the application instance.
		FundApp.getFundAppInstance().WriteToText(strvalue);
	}

}
