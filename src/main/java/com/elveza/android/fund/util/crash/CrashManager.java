/*
 * Installs itself as the process-wide uncaught exception handler, keeping the previous handler to
 * pass each crash on to. Each crash becomes a text file with time, model, Android release, app
 * version and stack trace. sendPreviousReportsToServer later uploads the files on a background
 * thread and deletes those answered with 200. init must run first, because both paths use
 * application to find the files directory.
 */
package com.elveza.android.fund.util.crash;

import android.app.Application;
import android.os.Build;

import com.elveza.android.network.http.Connector;
import com.elveza.android.network.http.HttpConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃报告：未捕获的异常写成应用私有目录 crash/ 下的一个文件，再交给系统原来的处理器；
 * 下次启动时 sendPreviousReportsToServer 把这些文件逐个发到统计服务器（出错信息接口），发送成功的删除。
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {

	private static final String REPORT_URL = "http://ustat.fundapp.example/report/android_err?d=";
	private static final String DIR_NAME = "crash";
	private static final int TIMEOUT = 20000;

	private static CrashManager instance;

	private Application application;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashManager() {
	}

	public static synchronized CrashManager getInstance() {
		if (instance == null) {
			instance = new CrashManager();
		}
		return instance;
	}

	public void init(Application application) {
		this.application = application;
		// The old handler is saved before being replaced, so crashes still reach it after the
		// report is written.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written synchronously on the crashing thread before the crash is passed
		// on, because the previous handler may end the process.
		saveReport(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 有旧报告时在后台线程发送，没有则什么都不做。
	 */
	public void sendPreviousReportsToServer() {
		// The file list is taken on the caller's thread, so reports written after this point wait
		// for a later call.
		final File[] reports = getReportDir().listFiles();
		if (reports == null || reports.length == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				for (File report : reports) {
					// Files that cannot be read or sent are kept and tried again on the next call.
					if (send(readFile(report))) {
						report.delete();
					}
				}
			}
		}.start();
	}

	private File getReportDir() {
		File dir = new File(application.getFilesDir(), DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private void saveReport(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		pw.println("time=" + time);
		pw.println("model=" + Build.MODEL);
		pw.println("android=" + Build.VERSION.RELEASE);
		try {
			// A failed version lookup is ignored, so the report is still written, just without a
			// version line.
			pw.println("version=" + application.getPackageManager()
					.getPackageInfo(application.getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		ex.printStackTrace(pw);
		pw.flush();

		FileOutputStream out = null;
		try {
			// Millisecond timestamps in the file names keep separate reports from overwriting each
			// other.
			out = new FileOutputStream(new File(getReportDir(), "crash-" + System.currentTimeMillis() + ".txt"));
			out.write(sw.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private String readFile(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized to the file length. The loop reads until it is full or the
			// stream ends, and only the bytes actually read are decoded.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** GET 出错信息接口，返回是否成功（HTTP 200） */
	private boolean send(String report) {
		if (report == null) {
			return false;
		}
		HttpConnection conn = null;
		try {
			// The whole report is percent-encoded as GBK into the query after "d=", and success is
			// judged only by status 200.
			conn = Connector.open(REPORT_URL + URLEncoder.encode(report, "gbk"), Connector.READ, TIMEOUT);
			conn.getHttpURLConnection().setDoOutput(false);
			return conn.getResponseCode() == HttpConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
