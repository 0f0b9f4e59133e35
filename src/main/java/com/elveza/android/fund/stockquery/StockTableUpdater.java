/*
 * Singleton that runs an incremental refresh of the fund table on a background thread. It opens
 * the database through StockQueryHelper and requests data for the stored version. The JSON reply
 * is parsed into UpdateItems, which are applied in one transaction before the new version is
 * recorded. Every path ends in closeDataBase, which clears isInUpdate, saves it to the Activity's
 * preferences, closes the database and signals onFinishUpdateHandler. HTTP failures trigger a
 * bounded number of retries on the same object.
 */
package com.elveza.android.fund.stockquery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;

import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.log.LoggerFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 数据库financial Assistant，联系个股基金 基金 的更新 （增量）,需要时才调用此类，请注意关闭数据库
 */
public class StockTableUpdater implements HttpListener {
	public static final String TAG = "StockTableUpdater";
	private static StockTableUpdater instance = null;
	/**
	 * Captured at class load; reloadPath recomputes these after DATABASE_PATH changes.
	 */
	private static String dictionary = StockQueryHelper.DATABASE_PATH;
	private static String oldFile = dictionary + "oldfile.jpg";
	private static String newFile = dictionary + "newfile.jpg";
	private static String patchFile = dictionary + "patchfile.jpg";
	private static final boolean DEBUG = true;// 测试用标识

	private SQLiteDatabase database;
	private Context context;// 初始化传入主Activity，用于获取本地存储SharedPreferences
	private HttpHandler httpHandler;
	private Activity activity;
	private int lastVersion;
	private int updateTotalCount;
	@SuppressWarnings("unused")
	private int requestPostion;

	private Handler onFinishUpdateHandler;

	/**
	 * Set true when update begins and cleared in closeDataBase; close() does nothing while it is
	 * true.
	 */
	private Boolean isInUpdate = false;// 只有当前数据库不在更新的时候才能更新
	/**
	 * Starts at 1 in the constructor. exception retries while it is at most 5, so the count goes
	 * 1→6 across five retries and then stops.
	 */
	private int updateTimes = 0;// 更新的次数（http请求失败的时候更新）
	private long startTime = 0;// 统计用的类，记录当前http请求的开始时间

	private boolean updateSuccess;// 本次更新是否成功

	private static void reloadPath() {
		dictionary = StockQueryHelper.DATABASE_PATH;
		oldFile = dictionary + "oldfile.jpg";
		newFile = dictionary + "newfile.jpg";
		patchFile = dictionary + "patchfile.jpg";
	}

	private StockTableUpdater() {
		updateTimes = 1;
		updateSuccess = false;
	}

	public void setOnFinishUpdateHandler(Handler handler) {
		this.onFinishUpdateHandler = handler;
	}

	/**
	 * Every getInstance creates the object lazily under the class lock and replaces context with
	 * the latest caller's.
	 */
	public static synchronized StockTableUpdater getInstance(Activity ac) {
		if (instance == null) {
			instance = new StockTableUpdater();
		}
		instance.context = ac;
		return instance;
	}

	public static int EAST_MONEY_PROJ = 0, GUBA_PROJ = 1;// 该参数指示哪个项目在使用此类

	public static synchronized StockTableUpdater getInstance(Activity ac, int kind) {
		if (instance == null) {
			// The path is redirected only when the instance is first created; if one already
			// exists, kind is ignored.
			if (kind == GUBA_PROJ) {
				StockQueryHelper.DATABASE_PATH = (Environment.getExternalStorageDirectory() + "/eastmoney_guba/");
				reloadPath();
			}
			instance = new StockTableUpdater();
		}
		instance.context = ac;
		return instance;
	}

	public static synchronized StockTableUpdater getInstance(Context ac) {
		if (instance == null) {
			instance = new StockTableUpdater();
		}
		instance.context = ac;
		return instance;
	}

	private int getLastUpdateInfo() {
		int result = -1;
		if (database == null) {
			return -1;
		} else {
			result = database.getVersion();
		}
		return result;
	}

	/** 开始更新 */
	public void startUpdate() {
		UpdateThread updateThread = new UpdateThread();
		// The result arrives later, through completed or exception on the HTTP handler's side.
		new Thread(updateThread).start();
	}

	private class UpdateThread implements Runnable {
		public void run() {

			if (DEBUG) {
				startTime = System.currentTimeMillis();
			}
			cleanLog();
			update();
		}
	}

	// 日志文件达到100KB时删除
	private void cleanLog() {
		if (DEBUG) {
			File file = new File(LoggerFile.PATH + "eastmoney_log");
			// Runs only when DEBUG is set, and deletes the log once it reaches 102400 bytes.
			if (file.exists() && file.length() >= 102400L)
				file.delete();
		}
	}

	public void setActivityAndStartUpdate(Activity ac) {
		this.activity = ac;
		startUpdate();
	}

	/**
	 * 在支持层次更新的时候可能需要使用
	 */
	private boolean checkLastUpdate() {
		// context must be an Activity; the default is true when the flag was never saved.
		return ((Activity) context).getPreferences(Context.MODE_PRIVATE).getBoolean("isInUpdate", true);
	}

	/**
	 * 从基金数据库获取version
	 */
	private int getDBVersion() {
		return StockQueryHelper.getDBVersion(database);
	}

	/**
	 * 从软件数据库获得版本号的方法
	 */
	private int getDBOriginalVersion() {
		int v = -1;
		if (database != null) {
			Logger.d("从数据库拿version：" + database.getVersion());
			v = database.getVersion();
		}
		return v;
	}

	@SuppressWarnings("unused")
	private void setDBVersion(int ver) {
		Logger.d("StockTableUpdater", "setdbversion:" + ver);
		StockQueryHelper.setDBVersion(database, ver);
		database.setVersion(ver);
	}

	/**
	 * 更新主要过程
	 */
	private void update() {
		isInUpdate = true;
		// Reuses an open handle. If opening fails, closeDataBase still resets the state and
		// notifies the handler.
		if (database == null) {
			database = StockQueryHelper.openDatabase(context);
		}
		if (database != null) {
			send(getDBVersion());
		} else {
			closeDataBase();
		}
	}

	/**
	 * 发送http请求
	 * 
	 * @param ver
	 *            请求的version
	 */
	private void send(int ver) {
		if (httpHandler == null) {
			httpHandler = new HttpHandler(this, 1000);
		}
		String vStr = "";
		// -1 means no known version, and the parameter is then omitted; version 12 gives
		// "&ver=12".
		if (ver != -1)
			vStr = "&ver=" + ver;
		RequestInterface request = new SpecialRequest(
				"http://" + UrlParser.FUND_URL + "/FundWebServices/FundDataForMobile.aspx?t=fund" + vStr);
		Logger.d("StockTableUpdater", "version:" + vStr);
		httpHandler.sendRequest(request);
	}

	@Override
	public void completed(ResponseInterface re) {
		SpecialResponse res = (SpecialResponse) re;
		String tmp = res.content;
		// With no content nothing is applied, but the database is still closed and the handler
		// notified.
		if (tmp != null) {
			setData(tmp);
		}
		closeDataBase();
		long cost = System.currentTimeMillis();// 统计用的类，记录更新所花费的时间
	}

	/**
	 * 解析接口数据
	 */
	public int praseRes(String _str, List<StockQueryHelper.UpdateItem> res) {
		try {
			// Expects an object with "version" and "datas", where each entry is an 8-element
			// array: code, name, pinyin, market, marketID, fundType, fundTypeCode and the delete
			// flag.
			JSONObject object = (JSONObject) new JSONTokener(_str).nextValue();
			String version = object.getString("version");
			JSONArray o = object.getJSONArray("datas");
			@SuppressWarnings("unused")
			int countDel = 0;
			for (int i = 0; i < o.length(); i++) {
				JSONArray js = (JSONArray) o.get(i);
				res.add(new StockQueryHelper.UpdateItem(js.get(0).toString(), js.get(1).toString(),
						js.get(2).toString(), js.get(3).toString(), js.get(4).toString(), js.get(5).toString(),
						js.getString(6).toString(), js.get(7).toString()));
				countDel += res.get(res.size() - 1).needDelate.equals("delete") ? 1 : 0;
			}
			return Integer.parseInt(version);
		} catch (Exception e) {
			if (DEBUG) {
				e.printStackTrace();
			}
			// On any parse error the list is cleared and -1 is returned, so setData never writes a
			// partial batch.
			res.clear();
			return -1;
		}
	}

	private void setData(String _str) {
		List<StockQueryHelper.UpdateItem> mlist = new ArrayList<StockQueryHelper.UpdateItem>();
		int ver = praseRes(_str, mlist);
		if (ver != -1) {
			updateDataBase(mlist, ver);
		}
	}

	private void updateDataBase(List<StockQueryHelper.UpdateItem> upList, int _version) {
		StockQueryHelper.updateDataBase(database, upList);
		// The version is recorded only after the items were committed, both as the table row and
		// as SQLite's user version.
		setDBVersion(_version);
	}

	/**
	 * 是否为可打印字符
	 */
	@SuppressWarnings("unused")
	private boolean isprint(char c) {
		return c >= 0x20 && c != 0x7F;
	}

	private void deletFiles(String[] _files) {
		for (String s : _files) {
			File f = new File(s);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/** 是否正在更新 */
	public boolean isInUpdate() {
		synchronized (isInUpdate) {
			return isInUpdate;
		}
	}

	/** 关闭数据库，但未执行更新流程的销毁操作 */
	private void closeDataBase() {
		synchronized (isInUpdate) {
			// Reached on every path: success, empty response, failed open and HTTP error.
			isInUpdate = false;
			if (context instanceof Activity) {
				SharedPreferences pr = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
				pr.edit().putBoolean("isInUpdate", isInUpdate).commit();
			}
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
			}
			if (onFinishUpdateHandler != null) {
				onFinishUpdateHandler.sendEmptyMessage(0);
			}
		}

	}

	/** 销毁更新执行流程 */
	public void close() {
		if (!isInUpdate()) {
			// Drops the singleton so the next getInstance builds a new object; while an update
			// runs, close is skipped.
			instance = null;
			if (httpHandler != null) {
				httpHandler.stop();
				httpHandler = null;
			}
			closeDataBase();
			System.gc();
		}
	}

	public boolean isDataBaseOpen() {
		return database == null ? false : database.isOpen();
	}

	/**
	 * 返回数据库，访问连接配对使用，防止多次打开出现错误
	 */
	public SQLiteDatabase getDataBase() {
		return database;
	}

	@Override
	public void exception(Exception e, HttpHandler h) {
		closeDataBase();
		// closeDataBase has just cleared isInUpdate, so close always proceeds here before the
		// retry restarts on this same object.
		close();
		if (updateTimes <= 5 && !updateSuccess) {
			updateTimes++;
			startUpdate();
		}
	}

	@Override
	public boolean acceptResponse(RequestInterface request) {
		// Every response is accepted.
		return true;
	}

	// 输出异常信息信息
	public static String getStackTrace(Exception arg0) {
		StackTraceElement[] ste = arg0.getStackTrace();
		StringBuffer sb = new StringBuffer();
		// The message line comes first, then one line per stack frame.
		sb.append(arg0.getMessage() + "\n");
		if (ste != null) {
			for (int i = 0; i < ste.length; i++) {
				sb.append(ste[i].toString() + "\n");
			}
		}
		return sb.toString();
	}
}
