/*
 * Holds one shared instance of server addresses as IpGroup objects parsed from INI-style text.
 * init starts a thread that parses the built-in text into localServerList and the cached text (or
 * built-in text) into serverList. The thread then downloads the remote text and caches it when it
 * differs and parses cleanly. getServerList and getlocalServerList return null until that thread
 * has filled them. parse turns each section tag into operator and fee codes and each key=value
 * line into IPInfo entries in a single group.
 */
package com.elveza.android.speedtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.elveza.android.fund.FundApp;
import com.elveza.android.util.log.LoggerFile;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器IP列表容器，该类为单例对象
 */
public class ServerIpContainer {

	private static final String KEY_SERVER_LIST = "ipserverList";
	private static final String TAG = "ServerIpContainer:";
	private static LoggerFile.Log4jWrapper logger4j = LoggerFile.getLog4j(TAG);
	private static ServerIpContainer mSIC = new ServerIpContainer();
	private final String PREFIX = "http://download.example/sj/android/";
	private final String FILENAME = "jjserverlist5.ini";
	private ServerListReader reader = new ServerListReader(PREFIX, FILENAME);
	private String mRemoteServerFile;
	private boolean hasRead;
	/**
	 * Set by the first parseIPServer call inside a synchronized block. Any call that finds it true
	 * returns false without parsing.
	 */
	private Boolean isParseNow;
	private IpGroup serverList;
	private IpGroup localServerList;
	private IpGroup tempServerList;

	/**
	 * Built-in fallback with three operator sections, each holding a comma-separated address:port
	 * list. It is used when the cache holds nothing.
	 */
	public static final String JJ_SERVER_LIST = "[wt_f]\n"
			+ "jjlvs1=203.0.113.1:80,203.0.113.2:80,"
			+ "203.0.113.3:80\n"// wt_f
			+ "[dx_f]\n"
			+ "jjlvs1=203.0.113.4:80,203.0.113.5:80,"
			+ "203.0.113.6:80\n"// dx_f
			+ "[yd_f]\n"
			+ "jjlvs1=203.0.113.7:80,203.0.113.8:80,"
			+ "203.0.113.9:80\n";// yd_f

	/**
	 * 私有构造函数，初始化服务器IP模块的必要变量
	 */
	private ServerIpContainer() {
		hasRead = false;
		isParseNow = false;
	}

	private boolean parseIPServer() {
		boolean parsed = false;
		synchronized (isParseNow) {
			if (isParseNow) {
				return parsed;
			} else {
				isParseNow = true;
			}
		}
		// serverList first takes the previous parse and moves to the new one only if parsing
		// succeeds, so a failed parse keeps the last good group.
		serverList = tempServerList;
		tempServerList = parse(getLocalServerFile());
		if (tempServerList != null) {
			serverList = tempServerList;
			parsed = true;
		}
		return parsed;
	}

	private void initLocalList() {
		// 解析默认的服务列表
		localServerList = parse(JJ_SERVER_LIST);
		if (localServerList == null) {
		}
	}

	/**
	 * 获取对象
	 * 
	 * @return IP对象
	 */
	public static ServerIpContainer getInstance() {
		return mSIC;
	}

	/**
	 * 初始化方法
	 */
	public void init() {
		logger4j.info("initalize parse");
		new Thread() {
			@Override
			public void run() {

				initLocalList();// 初始化默认服务列表

				parseIPServer();// 解析缓存的服务列表

				// 获取线上配置
				performRemoteList();
			}
		}.start();

	}

	// 获取线上配置，有更新的话存入缓存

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
				// Matching text leaves hasRead false, so a later call downloads again.
				if (mRemoteServerFile.equals(localServerFile)) {
					logger4j.info("the file from server is the same as the local one");
				} else {
					// Parsed only as a check; serverList is not updated here. The cached text
					// takes effect at the next parseIPServer.
					IpGroup temp = parse(mRemoteServerFile);
					if (temp == null) {
						logger4j.info("parse remote file error!!!");
					} else {
						SharedPreferences spf = FundApp
								.getFundAppInstance()
								.getSharedPreferences("eastmoney",
										Context.MODE_PRIVATE);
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
	 * 获取ip的list对象
	 * 
	 * @return IpGroup走势服务列表
	 */
	public IpGroup getServerList() {
		if (serverList == null) {
			return null;
		} else {
			return serverList;
		}
	}

	public IpGroup getlocalServerList() {
		if (localServerList == null) {
			return null;
		} else {
			return localServerList;
		}
	}

	/**
	 * 从本地获取服务器文件
	 */
	private String getLocalServerFile() {
		// The key ipserverList is separate from the serverList key that NetworkSpeedMeasurement
		// uses in the same preferences file.
		String res = FundApp
				.getFundAppInstance()
				.getSharedPreferences("eastmoney", Context.MODE_PRIVATE)
				.getString(KEY_SERVER_LIST, null);
		if (res == null) {
			return JJ_SERVER_LIST;
		} else {
			return res;
		}
	}

	/**
	 * Every entry goes into one group. The group's operator and fee are overwritten by each
	 * address line, so they end as the codes of the last section that has addresses, while each
	 * IPInfo keeps its own section's codes.
	 */
	public IpGroup parse(String serverFileString) {
		if (serverFileString == null) {
			return null;
		}
		IPInfo info = null;
		IpGroup group = null;
		try {
			group = new IpGroup();
			int operator = 0;
			int fee = 0; // 2 is f, 1 is p (skipped), 0 is other
			String[] lines = serverFileString.split("\\n");
			for (int row = 0; row < lines.length; row++) {
				String rowtext = lines[row];
				if (rowtext.matches("\\[(.+)\\]")) {// 此处为标签手机信息
														// 比如：[dx_p]
					String tagText = rowtext.replaceFirst("\\[(.+)\\]", "$1");
					// [test] gives operator 9 and fee 0. A tag without an underscore leaves the
					// previous codes in force.
					if (tagText.equals("test")) {// [test]
						operator = 9;
						fee = 0;
					} else if (tagText.matches(".+_.+")) {// [wt_f]
						int index = tagText.indexOf('_');
						String s_opt = tagText.substring(0, index);// wt
						String s_fee = tagText.substring(index + 1);// f
						// Example: [dx_f] gives operator 3 and fee 2. [yd_p] gives 1 and 1, so the
						// lines under it are skipped.
						if (s_opt.equals("wt")) {
							operator = 2;
						} else if (s_opt.equals("dx")) {
							operator = 3;
						} else if (s_opt.equals("yd")) {
							operator = 1;
						} else {
							operator = 0;
						}

						if (s_fee.equals("f")) {
							fee = 2;
						} else if (s_fee.equals("p")) {
							fee = 1;
						} else {
							fee = 0;
						}
					}
				} else if (rowtext.matches(".*=.*") && fee != 1) {// 此处为标签IP信息
																	// 比如：
																	// jjlvs1=203.0.113.1:80,203.0.113.2:80,203.0.113.3:80
					int index = rowtext.indexOf('=');
					// Splits at the first '=', so "jjlvs1=a:80,b:80" gives the key jjlvs1 and the
					// value "a:80,b:80".
					String key = rowtext.substring(0, index);
					String val = rowtext.substring(index + 1);

					if (key.equals("lvs1") || key.equals("lvs2") || key.equals("lvs3") || key.equals("lvs4")
							|| key.equals("jjlvs1")) {
					}
					group.setOperator(operator);
					group.setFee(fee);
					String[] addressPort = val.split(",");
					for (int i = 0; i < addressPort.length; i++) {
						// A piece without ':' makes attr[1] throw, and a non-numeric port throws
						// NumberFormatException. Both are caught below.
						String[] attr = addressPort[i].split(":");
						String address = attr[0];
						Log.d(">>>>>>attr[1]>>", attr[1]);
						int port = Integer.valueOf(attr[1]);

						info = new IPInfo();
						info.setAddress(address);
						info.setPort(port);
						info.setOperator(operator);
						info.setFee(fee);
						group.add(info);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// One malformed line discards everything parsed so far, and the caller gets null.
			group = null;
		}

		return group;
	}

	/**
	 * Inner class, so each instance belongs to a container. add is private and is used only by
	 * parse.
	 */
	public class IpGroup {
		private int operator;
		private int fee;
		private List<IPInfo> ipList = new ArrayList<IPInfo>();

		private void add(IPInfo addr) {
			ipList.add(addr);
		}

		public List<IPInfo> getIpList() {
			return ipList;
		}

		public void setIpList(List<IPInfo> ipList) {
			this.ipList = ipList;
		}

		public int getOperator() {
			return operator;
		}

		public void setOperator(int operator) {
			this.operator = operator;
		}

		public int getFee() {
			return fee;
		}

		public void setFee(int fee) {
			this.fee = fee;
		}
	}

	/**
	 * One address entry with the operator and fee codes of the section it was read from.
	 */
	public class IPInfo {
		private String address;
		private int port;
		private int operator;
		private int fee;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		public int getOperator() {
			return operator;
		}

		public void setOperator(int operator) {
			this.operator = operator;
		}

		public int getFee() {
			return fee;
		}

		public void setFee(int fee) {
			this.fee = fee;
		}
	}

}
