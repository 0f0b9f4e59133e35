/*
 * Common base for the app's screens. On creation each screen registers itself in FundApp's shared
 * activity list and as the last activity, records the screen size once, loads the default
 * preferences and resets the server IP from them. Pause and resume feed page-duration, session,
 * feedback and analytics tracking, and subclasses supply setIntentData, getIntentData and
 * initView. Serializable objects can also be stored as Base64 strings in a private preference file
 * named "base64".
 */
package com.elveza.android.fund.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.elveza.android.analyse.LogEventManager;
import com.elveza.android.analyse.PageDurationManager;
import com.elveza.android.analyse.SessionManager;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.feedback.FeedBackManager;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.FundDialogUtil;
import com.elveza.android.fund.util.ServerIPManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * 所有Activity继承的基类
 * 
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Lazily filled by getPreference, which onCreate calls before anything reads it.
	 */
	protected SharedPreferences pf;
	private FeedBackManager mFeedBackManager = new FeedBackManager();

	protected SharedPreferences mempf;
	protected Intent mIntent;
	protected FundDialogUtil fundDialogUtil;

	/**
	 * Synchronized so that concurrent first calls create the default preferences only once.
	 */
	public synchronized SharedPreferences getPreference() {
		if (pf == null) {
			pf = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return pf;
	}

	public void getWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		FundApp.WIDTH = dm.widthPixels;
		FundApp.HEIGHT = dm.heightPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fundDialogUtil = new FundDialogUtil(this);
		FundApp.lastActivity = this;
		FundApp.activityList.add(this);
		MobclickAgent.onError(this);

		// Screen metrics are static, so only a screen created while FundApp.WIDTH is still 0
		// measures them.
		if (FundApp.WIDTH == 0) {
			getWidthAndHeight();
		}

		getPreference();

		// Needs pf, so this call must stay after getPreference().
		ServerIPManager.getInstance(this).resetIP(pf);
	}

	protected abstract void setIntentData();

	protected abstract void getIntentData();

	protected abstract void initView();

	@Override
	protected void onPause() {
		super.onPause();

		// 页面停留时长统计
		MobclickAgent.onPause(this);
		mFeedBackManager.onPause(this);
		PageDurationManager.onPageEnd(this);
		//其他功能切换后台时保存log
		if (!SessionManager.CheckIsCurrentTask(this)) {
			LogEventManager.saveEventBody(this, "0");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 会话中，最后一个页面当且仅当它也是退出页面时退出了,也就是当且仅当检测到退到后台的时候，来保存数据
		CheckCurrentTask.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面停留时长统计
		MobclickAgent.onResume(this);
		mFeedBackManager.onResume(this);
		SessionManager.onAppStart();
		PageDurationManager.onPageStart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the add in onCreate, so the shared list holds only screens that have not yet
		// been destroyed.
		FundApp.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * 根据类名称返回对应的Activity用于back私有函数
	 * 
	 * @param className
	 * @return
	 */
	protected Activity getActivityByName(String className) {
		Activity mActivity = null;
		// A linear scan that prints every simple name and returns the first match, or null when no
		// screen has that name.
		for (int i = 0; i < FundApp.activityList.size(); i++) {
			System.out.println(FundApp.activityList.get(i).getClass()
					.getSimpleName());
			if (FundApp.activityList.get(i).getClass().getSimpleName()
					.equals(className)) {
				mActivity = FundApp.activityList.get(i);
				break;
			}
		}
		return mActivity;
	}

	/**
	 * 从首选项中读取Base64编码的对象
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public Object readMemoryObj(String key) throws Exception {

		mempf = getSharedPreferences("base64", Activity.MODE_PRIVATE);

		// A missing key yields an empty string and so an empty byte array; ObjectInputStream then
		// fails reading its stream header, and the exception reaches the caller.
		String productBase64 = mempf.getString(key, "");

		// 读取字节
		byte[] base64 = Base64.decodeBase64(productBase64.getBytes());

		// 封装到字节流
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		// 再次封装
		ObjectInputStream bis = new ObjectInputStream(bais);
		// 读取对象
		return bis.readObject();
	}

	/**
	 * 将对象以Base64编码保存到首选项中
	 */
	public void saveMemoryObj(String key, Object obj) {

		mempf = getSharedPreferences("base64", Activity.MODE_PRIVATE);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);

			// 将对象放到OutputStream中
			// 将对象转换成byte数组，并将其进行base64编码
			oos.writeObject(obj);
			// 将base64编码字符串保存到软件首选项（XML文件）中
			String productBase64 = new String(Base64.encodeBase64(baos
					.toByteArray()));
			// commit writes synchronously before returning.
			mempf.edit().putString(key, productBase64).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
