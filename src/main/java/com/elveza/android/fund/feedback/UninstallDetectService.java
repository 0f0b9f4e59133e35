/*
 * Starts a background thread that runs logcat, keeping only ActivityManager info lines, and passes
 * each line to handleNewLine. The service and that thread share state: onDestroy uses the process
 * handle to kill logcat, which ends the reader, and hasReported limits reporting to once per
 * service instance. When the log stream ends, the service stops itself.
 */
package com.elveza.android.fund.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 卸载检测服务（由 BootReceiver 启动）：逐行读取系统日志，看到本应用的卸载请求时，
 * 用 FeedBackManager.UninstallFeedbackThread 向后台报告一次。读不到日志时停止。
 */
public class UninstallDetectService extends Service implements LogcatObserver {

	/** 卸载界面启动时 ActivityManager 打出的动作 */
	private static final String ACTION_DELETE = "android.intent.action.DELETE";

	private Thread mLogcatThread;
	private Process mLogcatProcess;
	private FeedBackManager mFeedBackManager;
	private boolean hasReported = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mFeedBackManager = new FeedBackManager();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 已在读日志时再次启动不重复开线程
		if (mLogcatThread == null) {
			mLogcatThread = new Thread() {
				@Override
				public void run() {
					readLogcat();
				}
			};
			mLogcatThread.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which starts a
		// new reader thread.
		return START_STICKY;
	}

	private void readLogcat() {
		try {
			// "-v brief" gives one line per entry. "ActivityManager:I" keeps info level and above
			// from that tag, and "*:S" silences every other tag.
			mLogcatProcess = Runtime.getRuntime().exec(
					new String[] { "logcat", "-v", "brief", "ActivityManager:I", "*:S" });
			BufferedReader reader = new BufferedReader(new InputStreamReader(mLogcatProcess.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				handleNewLine(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when logcat exits or cannot start, so the service does not stay running with no
		// reader.
		stopSelf();
	}

	@Override
	public void handleNewLine(String line) {
		// 例："START {act=android.intent.action.DELETE dat=package:<包名> ...}"
		if (!hasReported && line.contains(ACTION_DELETE) && line.contains("package:" + getPackageName())) {
			hasReported = true;
			// The report runs on its own thread so the reader keeps draining logcat output
			// meanwhile.
			new Thread(mFeedBackManager.new UninstallFeedbackThread(this)).start();
		}
	}

	@Override
	public void onDestroy() {
		if (mLogcatProcess != null) {
			// Killing the process closes its output, so readLine on the reader thread returns null
			// and the thread finishes.
			mLogcatProcess.destroy();
		}
		super.onDestroy();
	}
}
