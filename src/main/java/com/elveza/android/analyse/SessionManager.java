/*
 * Tracks one app session in static fields shared by all callers. onAppStart opens a session only
 * while startTime is zero. onResume records the resume time once per run. onPause adds the time
 * since that resume to durationTime, but only when the foreground task belongs to another package.
 * getSessionMap returns the start time, the login type and the seconds elapsed since start, then
 * resets every field, so the next onAppStart begins a fresh session.
 */
package com.elveza.android.analyse;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {
	private static long startTime = 0;
	private static long lastResumeTime = 0;
	private static boolean isRun = false;
	private static long durationTime = 0;
	private static String logInType = "0";

	/**
	 * 程序打开的时候onResume
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		// isRun stops repeated resumes between the app's own activities from moving lastResumeTime
		// forward, so a pause measures from the first resume.
		if (!isRun) {
			isRun = true;
			lastResumeTime = System.currentTimeMillis();
			Log.i("SessionManager", "lastResumeTime==>>" + lastResumeTime);
		}
	}

	/**
	 * 应用程序被暂停了，进入了onPause()的状况，一次会话可以是一次onresume()和onpause()
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		// Switching between this app's own activities leaves its task in front, so no time is
		// added and the run stays open.
		if (!CheckIsCurrentTask(context)) {
			durationTime += System.currentTimeMillis() - lastResumeTime;
			isRun = false;

			Log.i("SessionManager", "durationTime==>>" + durationTime);
		}

	}

	/**
	 * 判断前台任务是否属于本应用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean CheckIsCurrentTask(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Index 0 is the most recent task, the one in front. The code assumes the list is not
		// empty.
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(3);
		return context.getPackageName()
				.equals(rti.get(0).baseActivity.getPackageName());
	}

	/**
	 * 程序生命周期重新开始
	 */
	public static void onAppStart() {
		// Later calls while a session is open change nothing, so restarting an activity does not
		// reset the clock.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
			logInType = "0";
			isRun = false;
			lastResumeTime = 0;
			durationTime = 0;
		}
	}

	/**
	 * 设置登录方式
	 * 
	 * @param type
	 *            登录方式
	 */
	public static void setLoginType(String type) {
		logInType = type;
	}

	public static Map<String, String> getSessionMap() {
		Map<String, String> getList = new HashMap<String, String>();

		// 只有会话已开始时才有数据
		if (startTime > 0) {
			// Worked example: a start at 10,000 ms and a current time of 75,500 ms give start_time
			// 10 and duration 65.
			getList.put("start_time", String.valueOf(startTime / 1000));
			getList.put("login_type", logInType);
			// 从启动到现在的总运行时长（秒）
			getList.put("duration", String.valueOf((System.currentTimeMillis() - startTime) / 1000));
		}

		// The reset runs even when startTime was zero, so every call ends the session.
		startTime = 0;
		durationTime = 0;
		logInType = "0";
		lastResumeTime = 0;
		isRun = false;

		return getList;
	}

}
