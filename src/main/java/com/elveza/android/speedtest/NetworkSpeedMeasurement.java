/*
 * Keeps one shared instance that builds the trade server list from the cached list text (or the
 * built-in default), hands it to EmNetManager, measures the servers, and then downloads the remote
 * list text to cache it for later runs. init, test and resume each start a thread that runs the
 * same measure-then-download path. init first installs the unmeasured list, so the network manager
 * has servers before measuring ends. mLocalGroup, mMeaturedLocalGroup and jjSGroup are shared by
 * those threads, and isMeasuredNow stops a second measurement from starting while one runs. pause
 * and resume work together through needRemeasure.
 */
package com.elveza.android.speedtest;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elveza.android.fund.FundApp;
import com.elveza.android.network.net.EmNetManager;
import com.elveza.android.network.net.SGroup;
import com.elveza.android.network.server.EmServerInfo;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.log.LoggerFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 网络模块测速，该类为单例对象。 1、从本地缓存（无缓存时使用默认列表）读取服务器列表并切换服务器
 * 2、对服务器列表进行测速，测速完成后切换到测速后的列表 3、读取线上服务器列表，如果与本地不同且解析成功，则存入本地缓存
 */
public class NetworkSpeedMeasurement {

	/**
	 * Set while a measurement runs. measureLocalList checks and sets it inside a synchronized
	 * block and clears it in finally.
	 */
	private Boolean isMeasuredNow;
	private SGroup.NSMListener mNSMListener;
	private SGroup mLocalGroup;
	/**
	 * Rebuilt and measured on every measurement. getServerList prefers it over mLocalGroup once it
	 * exists.
	 */
	private SGroup mMeaturedLocalGroup;
	/**
	 * Read by getFastestJJServer and getSpeedSGroupList. It holds the previous measured list while
	 * a new one is measured and moves to the new list only when measuring finishes.
	 */
	private SGroup jjSGroup;
	private long latestMeasuredTime;

	/**
	 * Fallback list in INI form, with one bracketed operator section per line group and host:port
	 * entries. It is used when nothing has been cached.
	 */
	private static final String DEFAULT_SERVER_LIST = "[wt_f]\njjlvs1=tradeapicn.fund.example:80\n[dx_f]\njjlvs1=tradeapict.fund.example:80\n[yd_f]\njjlvs1=tradeapicm.fund.example:80\n";

	private static final String KEY_SERVER_LIST = "serverList";
	private static final String TAG = "EmNet:Measurement";
	private static LoggerFile.Log4jWrapper logger4j = LoggerFile.getLog4j(TAG);
	private static NetworkSpeedMeasurement nsm = new NetworkSpeedMeasurement();
	/**
	 * Passed unchanged to SGroup.measure as its mode argument.
	 */
	private static final int DEFAULT_MEASURE_MODE = 2;
	private final String PREFIX = "http://download.example/sj/android/";
	private final String FILENAME = "jjserverlist4.ini";
	private ServerListReader reader = new ServerListReader(PREFIX, FILENAME);
	private String mRemoteServerFile;
	/**
	 * Becomes true only after a remote list that differs from the cache has parsed and been
	 * stored. Every later performRemoteList call then skips the download for the life of this
	 * instance.
	 */
	private boolean hasRead;
	/**
	 * Set by pause when another app's task is in front. The next resume then measures again even
	 * when its flag is false.
	 */
	private boolean needRemeasure = false;

	/**
	 * 私有构造函数，初始化网络模块的必要变量
	 */
	private NetworkSpeedMeasurement() {
		hasRead = false;
		isMeasuredNow = false;
	}

	/**
	 * 获取网络测速对象
	 * 
	 * @return 网络测速的对象
	 */
	public static NetworkSpeedMeasurement getInstance() {
		return nsm;
	}

	/**
	 * 设置网络测速监听器，同时设置到本地服务器列表、测速后的服务器列表和 EmNetManager 上。
	 * 
	 * @param listener
	 *            网络测速监听器
	 */
	public void setListener(SGroup.NSMListener listener) {
		mNSMListener = listener;
		if (mLocalGroup != null) {
			mLocalGroup.setListener(listener);
		}
		if (mMeaturedLocalGroup != null) {
			mMeaturedLocalGroup.setListener(listener);
		}
		EmNetManager.getInstance().setNSMListener(listener);
	}

	/**
	 * 去除NSM系统中的监听器
	 */
	public void removeListener() {
		if (mLocalGroup != null) {
			mLocalGroup.removeListener();
		}
		if (mMeaturedLocalGroup != null) {
			mMeaturedLocalGroup.removeListener();
		}
		EmNetManager.getInstance().removeNSMListener();
	}

	/**
	 * 初始化：读取本地服务器列表，测速，并获取线上的服务器列表
	 */

	public void init() {
		logger4j.info("initialize measuring");
		// The whole sequence runs on a new thread, so init returns at once.
		new Thread() {
			@Override
			public void run() {
				// 初始化服务列表
				initLocalList();
				if (mLocalGroup != null) {
					// Installs the cached list, ordered by the priority set in initLocalList, so
					// connections have servers before measuring completes.
					changeServer(mLocalGroup);
				} else {
					logger4j.info("init server list error!!");
				}

				logger4j.info("mLocalGroup");
				// Switches only when a measurement really ran. measureLocalList returns false if
				// another thread is already measuring or the cached text did not parse.
				if(measureLocalList(true)){
					changeServer(mMeaturedLocalGroup);
				}

				performRemoteList();

			}
		}.start();
	}

	/**
	 * 重新测速，并获取线上的服务器列表
	 */
	public void test() {
		logger4j.info("start measuring");
		new Thread() {
			@Override
			public void run() {
				// Unlike init and resume, this passes false for formalOnly, which is forwarded to
				// SGroup.measure.
				if(measureLocalList(false)){
					changeServer(mMeaturedLocalGroup);
				}

				performRemoteList();
			}
		}.start();
	}

	public void resume(boolean flag) {
		logger4j.info("resume:" + needRemeasure + " flag:" + flag);
		// A true flag forces a measurement; otherwise one runs only if pause saw the app leave the
		// front. needRemeasure is cleared only when it alone caused the run. So resume(true) with
		// needRemeasure set leaves it set, and a later resume(false) measures again.
		if (flag || needRemeasure) {
			if (needRemeasure && !flag) {
				needRemeasure = false;
			}
			new Thread() {
				@Override
				public void run() {
					if(measureLocalList(true)){
						changeServer(mMeaturedLocalGroup);
					}

					performRemoteList();
				}
			}.start();
		}
	}

	public void pause() {
		// Requests a remeasure when the base activity of the top running task belongs to another
		// package, for example after the user switched apps.
		if (!CheckIsCurrentTask()) {
			needRemeasure = true;
		}
		logger4j.info("pause:" + needRemeasure);
	}

	/**
	 * Compares the package of the application class with the package of the base activity of the
	 * most recent task, as returned by ActivityManager.getRunningTasks(1).
	 */
	private boolean CheckIsCurrentTask() {
		android.app.ActivityManager mActivityManager = (android.app.ActivityManager) FundApp
				.getFundAppInstance().getSystemService(
						android.content.Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningTaskInfo> rti = mActivityManager
				.getRunningTasks(1);
		return FundApp.getFundAppInstance().getClass().getPackage().getName()
				.equals(rti.get(0).baseActivity.getPackageName());

	}

	public void lock(SGroup sg) {
		EmNetManager.getInstance().lockServer(sg);
	}

	/**
	 * 获取存储的服务器列表,已经测速过之后返回的列表则不是上次配置中心的列表
	 * 
	 * @return SGroup 存储服务器列表
	 */
	public SGroup getServerList() {
		// Returns null when neither list exists; getMeasuredTimeCost depends on this result.
		return mMeaturedLocalGroup != null ? mMeaturedLocalGroup : mLocalGroup;
	}

	/**
	 * 获取最近一次测速的时间
	 * 
	 * @return long 测速时间
	 */
	public long getLatestMeasuredTime() {
		return latestMeasuredTime;
	}

	/*
	 * 从本地缓存获取serverlist，setFakeLag 为 true 时设置假的初始值
	 */
	private SGroup getLocalServerList(boolean setFakeLag) {
		SGroup res = null;
		String remoteServerFile = getLocalServerFile();
		if (remoteServerFile == null) {
			return null;
		} else {
			// A null result from the parser, for example for malformed cached text, is returned to
			// the caller as null.
			res = reader.parse(remoteServerFile, setFakeLag);
			if (res == null) {
				res = null;
			}
		}
		return res;
	}

	/*
	 * 初始化本地缓存serverlist
	 */
	private void initLocalList() {
		// 从本地缓存获取本地服务器列表,同时设置假的初始值
		mLocalGroup = getLocalServerList(true);
		if (mLocalGroup != null) {

			mLocalGroup.setListener(mNSMListener);
			// The network type (0 to 2) and operator (0 to 3) from the helpers below are stored on
			// the group. setPriority then uses them to build the order that sort applies.
			mLocalGroup.setCpNetType(getNetworkStatus());
			mLocalGroup.setCpOperator(getOperator());

			// 生成 indexes
			mLocalGroup.setPriority(getNetworkStatus(), getOperator());
			mLocalGroup.setMeasured(false);
			mLocalGroup.sort();
		}
	}

	/*
	 * 执行本地服务器测速，正在测速时直接返回
	 */
	private boolean measureLocalList(boolean formalOnly) {
		boolean measured = false;
		// Because the check and the set happen under the lock, only one thread measures. A
		// concurrent caller logs, returns false and leaves the lists alone.
		synchronized (isMeasuredNow) {
			if (isMeasuredNow) {
				logger4j.info("measured Now!!!");
				// 返回
				return measured;
			} else {
				logger4j.info("start measuring!!!");
				isMeasuredNow = true;
			}
		}
		try {
		// Keeps jjSGroup on the last completed list while mMeaturedLocalGroup is replaced by a
		// fresh parse. If parsing fails, jjSGroup keeps the old list and mMeaturedLocalGroup
		// becomes null.
		jjSGroup = mMeaturedLocalGroup;
		// 重新读取本地的服务器列表，同时不设置假的初始值
		mMeaturedLocalGroup = getLocalServerList(false);
		
		if (mMeaturedLocalGroup == null) {
			logger4j.error("measure failed!!!");
		} else {
			mMeaturedLocalGroup.setListener(mNSMListener);
			mMeaturedLocalGroup.setCpNetType(getNetworkStatus());
			mMeaturedLocalGroup.setCpOperator(getOperator());
			mMeaturedLocalGroup.reset();			
						
			mMeaturedLocalGroup.setMeasured(true);			

			// 测速
			measure(mMeaturedLocalGroup, formalOnly);
			
			// Assigned after measure returns, so getFastestJJServer sees the new list only once
			// its measurement has finished.
			jjSGroup = mMeaturedLocalGroup;
			
			logger4j.info("measure success!!!");
			if(isMeasuredNow)
				isMeasuredNow = false;
			measured = true;
		}
		} finally {
			// Cleared in finally, so an exception while parsing or measuring does not block every
			// later measurement.
			isMeasuredNow = false;
		}
		return measured;
	}
	
	/*
	 获取线上的列表并且存入本地缓存
	 */
	private void performRemoteList() {
		// 读取线上文件,解析服务器
		if (hasRead) {
			logger4j.info("hasRead");
		} else {
			mRemoteServerFile = reader.getRemoteServerFile();
			// 如果返回的是空，那么线上获取的文件错误
			if (mRemoteServerFile == null) {
				logger4j.error("read server list error!!!");
			} else {
				// 获取本地的值,如果和远程的值一致就不更新
				String localServerFile = getLocalServerFile();
				// Identical text, including the default text when nothing is cached, leaves the
				// cache as it is and hasRead false, so the next call downloads again.
				if (mRemoteServerFile.equals(localServerFile)) {
					logger4j.info("the file from server is the same as the local one");
				} else {
					// The downloaded text is parsed here only as a check, and the result is
					// discarded. The text itself is cached and parsed by the next initLocalList or
					// measureLocalList.
					ServerListReader mServerListReader = new ServerListReader(
							PREFIX, FILENAME);
					SGroup temp = mServerListReader
							.getRemoteServerList(mRemoteServerFile);
					if (temp == null) {
						logger4j.info("parse remote file error!!!");
					} else {
						SharedPreferences spf = FundApp.getFundAppInstance()
								.getSharedPreferences("eastmoney",
										Context.MODE_PRIVATE);
						// commit writes synchronously, which is acceptable here because this runs
						// on a background thread.
						spf.edit().putString(KEY_SERVER_LIST, mRemoteServerFile)
								.commit();
						logger4j.info("read server list success!!!");
						hasRead = true;
					}
				}
			}
		}
	}

	/**
	 * Times the blocking SGroup.measure call, re-sorts the group and records the end time for
	 * getLatestMeasuredTime. It stores the duration for getMeasuredTimeCost and then notifies the
	 * listener. Example: start at 1000 and end at 3500 store a time cost of 2500.
	 */
	private void measure(SGroup serverList, boolean formalOnly) {
		long s1 = System.currentTimeMillis();
		serverList.measure(formalOnly, DEFAULT_MEASURE_MODE);
		serverList.setMeasured(true);
		serverList.sort();
		latestMeasuredTime = System.currentTimeMillis();
		long cost = latestMeasuredTime - s1;
		serverList.setTimecost(cost);
		if (mNSMListener != null) {
			mNSMListener.onCompleteMeasure(); // 测速完成，通知监听者
		}
	}

	/**
	 * 从本地获取服务器文件
	 */
	private String getLocalServerFile() {
		// Returns the list text cached by performRemoteList, or the built-in default when nothing
		// has been stored, so the result is never null.
		String res = FundApp
				.getFundAppInstance()
				.getSharedPreferences("eastmoney", Context.MODE_PRIVATE)
				.getString(KEY_SERVER_LIST, null);
		if (res == null) {
			return DEFAULT_SERVER_LIST;
		} else {
			return res;
		}
	}

	/**
	 * 获取网络状态：无、移动、WIFI 0 -> 无 1 -> 移动 2 -> WIFI
	 */
	private int getNetworkStatus() {
		// Example: "wifi" gives 2; null or "Unknown" gives 0; any other name gives 1.
		int res = 0;
		String netType = PhoneInfo.getNetWorkType(FundApp.getFundAppInstance());
		if (netType == null || netType.equals("Unknown")) {
			res = 0;
		} else {
			if (netType.equals("wifi")) {
				res = 2;
			} else {
				res = 1;
			}
		}
		return res;
	}

	/**
	 * 获取移动运营商类型 1-> 移动 2 -> 联通 3 -> 电信 0 -> 未知
	 */
	private int getOperator() {
		String provider = PhoneInfo
				.getProvidersName(FundApp.getFundAppInstance());
		// Exact matches on three carrier display names give 1, 2 and 3; null or any other name
		// stays 0.
		int mOperator = 0;
		if (provider == null) {
		} else {
			if (provider.equals("中国移动")) {
				mOperator = 1;
			} else if (provider.equals("中国联通")) {
				mOperator = 2;
			} else if (provider.equals("中国电信")) {
				mOperator = 3;
			}
		}
		return mOperator;
	}

	/**
	 * 使用指定的服务器group调用nm替换服务器
	 */
	private void changeServer(SGroup sGroup) {
		EmNetManager.getInstance().changeServer(sGroup);
	}

	/**
	 * 判断当前是否锁定服务器
	 */
	public boolean isLocked() {
		return EmNetManager.getInstance().isLocked();
	}

	public String getMeasuredTimeCost() {// 测速耗时
		// Precondition: a list must exist. With none, getServerList returns null and this call
		// throws.
		return getServerList().getTimecost() + "ms";
	}

	public EmServerInfo getFastestJJServer() {
		if (jjSGroup == null) {
			return null;
		} else {
			// Delegates to SGroup.first with the argument 11, and returns null until a measurement
			// has completed.
			return jjSGroup.first(11);
		}
	}
	
	public SGroup getSpeedSGroupList() {
		if (jjSGroup == null) {
			return null;
		} else {
			return jjSGroup;
		}
	}

	/**
	 * Returns the average round-trip time in whole milliseconds from one ping with a 5-second
	 * deadline. It returns 5001 when the host is null or starts with '-', when the command fails,
	 * or when no statistics line appears. Example: "min/avg/max/mdev = 10.1/20.7/30.2/0.0 ms"
	 * splits into " = 10.1", "20.7" and so on, giving 20.
	 */
	public static long getLagByPing(String url) {
		Log.d("测试地址>>>>>>>addr>>>>>", url);
		int count = 1;
		long time = 5001;
		String temp = "\n";
		if (url == null || url.startsWith("-")) {
			return time;
		}
		String[] sb = { "ping", "-w", "5", "-c", String.valueOf(count), url };
//		-w ==代表 wait time
//		-c ==代表 count
		try {
			// 执行ping
			Process process = Runtime.getRuntime().exec(sb);
			// 获取ping结果
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			String str = "\n";

			// Collects all output first; the statistics line is searched for only after the
			// process output ends.
			while ((str = bufferedReader.readLine()) != null) {
				temp += str + "\n";
			}
			bufferedReader.close();

			// 从统计行中取平均时间
			if (temp.contains("min/avg/max/mdev")) {
				String[] splits = temp.split("min/avg/max/mdev");
				String lastaa = splits[1];
				String[] averages = lastaa.split("/");
				String average = averages[1];
				long averageTime = (long) Float.parseFloat(average);

				time = averageTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("measure", "error" + url);
		}
		return time;
	}
}
