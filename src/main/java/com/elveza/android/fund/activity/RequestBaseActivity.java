/*
 * Base activity for screens that send HTTP requests through an HttpHandler and get its callbacks
 * as an HttpListener. send() shows a busy indicator: a spinner in the title bar when a subclass
 * returns one from getTitleBar(), otherwise a small ProgressBar added straight to the window.
 * completed() passes each response to the subclass's httpCompleted() and turns any exception into
 * an error dialog through failProgress(). Every UI change goes through a Handler created with the
 * activity. The HttpHandler exists only between onResume() and onPause().
 */
package com.elveza.android.fund.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.network.req.SyncRequest;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;

import java.net.ConnectException;
import java.net.UnknownHostException;

public abstract class RequestBaseActivity extends BaseActivity implements
		HttpListener {
	/**
	 * 定义错误提示字串
	 */
	protected String CONNECTION_FAILED = "网络连接失败";

	/**
	 * 请求是否成功
	 */
	protected boolean mRequestSuccess = true;
	public boolean requestSuccess = true;

	/**
	 * HTTP协议处理类
	 */
	protected HttpHandler mHttpHandler;

	/**
	 * 进度条
	 */
	protected ProgressBar mProgressBar;
	/**
	 * 错误提示框
	 */
	protected AlertDialog mAlertDialog;

	/**
	 * Once closeProgressBar() sets this, the no-argument startProgress() shows nothing; nothing
	 * here sets it back to false.
	 */
	private boolean closeProgress = false;

	/**
	 * HTTP请求钱。
	 */
	protected void send() {
		startProgress();
	}

	public void closeProgressBar() {
		closeProgress = true;
	}

	/**
	 * HTTP请求与底。
	 * 
	 * @param resp
	 *            响应对像
	 */
	public void completed(ResponseInterface resp) {
		try {
			// Any exception from the subclass is caught here, so it never reaches the HTTP layer.
			// The user gets a retry message instead, but only if failProgress() finds a progress
			// indicator to close.
			httpCompleted(resp);
		} catch (Exception e) {
			e.printStackTrace();
			failProgress("网络不给力，请稍后重试");
		}

	}

	public void exception(Exception e, HttpHandler handler) {

	}

	/**
	 * 是否是连接异常
	 * 
	 * @param e
	 * @return
	 */
	protected boolean isConnectionException(Exception e) {
		return e instanceof UnknownHostException
				|| e instanceof ConnectException;
	}

	public boolean acceptResponse(RequestInterface request) {
		return true;
	}
	protected void startProgress() {
		// The default request number is 0, so a later closeProgress(n) with any n of 0 or more can
		// close this indicator.
		if (!closeProgress)
			startProgress(0);
	}

	protected void startProgress(int no) {
		// This class returns null here, so the window ProgressBar is used unless a subclass
		// supplies a title bar.
		if (getTitleBar() != null) {
			startNotificationProgress();
		} else {
			startDialogProgress(no);
		}
	}

	private Handler startTitleProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			GTitleBar tb = getTitleBar();
			tb.startProgressbar();
		}
	};

	private void startNotificationProgress() {
		startTitleProgressHandler.sendEmptyMessage(0);
	}

	private Handler startProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 添加ProgressBar到屏幕上
			Activity baseActivity = RequestBaseActivity.this;
			// The bar is created lazily, once, and reused after that. It is skipped while the
			// activity is finishing, so no view is added to a window that is going away.
			if (mProgressBar == null && !isFinishing()) {
				mProgressBar = new ProgressBar(RequestBaseActivity.this);
				mProgressBar.setBackgroundColor(0);
				mProgressBar.setIndeterminate(true);

				WindowManager.LayoutParams wl = new WindowManager.LayoutParams();

				wl.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				wl.format = PixelFormat.RGBA_8888;
				wl.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				wl.width = 40;
				wl.height = 40;

				baseActivity.getWindowManager().addView(mProgressBar, wl);
			}

			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
				// The tag records the request number (msg.what) that closeProgress(int) compares
				// against.
				mProgressBar.setTag(String.valueOf(msg.what));
			}

			super.handleMessage(msg);
		}
	};

	protected void startDialogProgress(int no) {
		// A bar that is already showing is not posted again; only its tag is changed. Example: the
		// tag is "0" and startDialogProgress(3) makes it "3", so closeProgress(2) then fails.
		if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
			mProgressBar.setTag(String.valueOf(no));
		} else {
			startProgressHandler.sendEmptyMessage(no);
		}

	}

	private Handler closeTitleProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			GTitleBar tb = getTitleBar();
			if (tb != null) {
				// what 0 only stops the spinner, and what 1 also hides the right-hand buttons; the
				// code shown here only sends 0.
				if (msg.what == 0) {
					tb.stopProgressbar();
				} else if (msg.what == 1) {
					tb.stopProgressbarAndHideRightButtons();
				}
			}
		}
	};
	private Handler closeProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The bar is hidden, not removed, so it stays attached for reuse until
			// closeFinalProgress(), onPause() or onDestroy() removes it.
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.INVISIBLE);
			super.handleMessage(msg);
		}

	};

	/**
	 * 关闭进度条(返回true,说明关闭成功;返回false,说明请求还没结束)
	 */
	public boolean closeProgress() {
		boolean isClose = true;
		// The window bar is always told to hide, even on the title-bar path.
		closeProgressHandler.sendEmptyMessage(0);
		if (getTitleBar() != null) {
			if (!FundApp.hasInitNetWork && !Functions.isConnect(this)) {
				closeTitleProgressHandler.sendEmptyMessage(0);
			} else {
				// A title-bar spinner that is already invisible makes this return false, and
				// failProgress() then shows no dialog.
				if (getTitleBar().isProgressBarInvisible()) {
					isClose = false;
				} else {
					closeTitleProgressHandler.sendEmptyMessage(0);
				}
			}

		} else {
			// The hide posted above has not run yet, so a visible bar still passes the check; any
			// tag is at most MAX_VALUE, so this returns true exactly when the bar is visible.
			isClose = closeProgress(Integer.MAX_VALUE);
		}
		return isClose;
	}

	/**
	 * Closes only when no is at least the number in the tag. With tag "5", closeProgress(3)
	 * returns false and closeProgress(5) returns true. A missing tag counts as MAX_VALUE.
	 */
	public boolean closeProgress(int no) {
		boolean isClose = false;
		if (mProgressBar != null) {
			int recodeNo = Integer.MAX_VALUE;
			String tag = (String) mProgressBar.getTag();
			if (tag != null)
				recodeNo = Integer.parseInt(tag);
			if (no >= recodeNo && mProgressBar.getVisibility() == View.VISIBLE) {
				closeProgressHandler.sendEmptyMessage(0);
				isClose = true;
			}
		}
		return isClose;
	}

	/**
	 * 关闭提示
	 */
	protected final void closeFailProgress() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.cancel();
			// The reference is cleared so the next failure can create a new dialog.
			mAlertDialog = null;
		}
	}

	protected final void closeFinalProgress() {
		if (mProgressBar != null) {
			try {
				// Errors from removal are ignored, and the reference is dropped anyway, so the
				// next start builds a fresh bar.
				getWindowManager().removeView(mProgressBar);
			} catch (Exception e) {
			}
			mProgressBar = null;
		}
	}

	private final Handler failHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				mRequestSuccess = false;
				String message = (String) msg.obj;
				Activity baseActivity = RequestBaseActivity.this;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						baseActivity);
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
										mAlertDialog = null;
									}
								});

				// Only one error dialog shows at a time; a message that arrives while one is open
				// is dropped.
				if (mAlertDialog == null) {
					mAlertDialog = builder.create();
					mAlertDialog.show();
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * HTTP协议返回错误。
	 * 
	 * @param message
	 *            错误信息
	 */
	protected final void failProgress(String message) {
		if (closeProgress()) {
			// A null or empty message is replaced with a default text.
			if (message == null || "".equals(message)) {
				message = "数据为空";
			}
			Message msg = new Message();
			msg.obj = message;
			failHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new handler is made on each resume, because onPause() stops and discards the old one.
		if (mHttpHandler == null)
			mHttpHandler = new HttpHandler(this, 1000);
	}

	public void onPause() {
		// 注销HTTP协议处理类
		if (mHttpHandler != null) {
			mHttpHandler.stop();
			mHttpHandler = null;
		}

		// 注销进度条
		if (mProgressBar != null) {
			try {
				getWindowManager().removeView(mProgressBar);
				// Unlike closeFinalProgress(), the reference is cleared only if removal succeeds.
				mProgressBar = null;
			} catch (Exception e) {
			}
		}
		TimeManager.clean();
		super.onPause();
	}

	/**
	 * HTTP请求控制器的消息处理。
	 * 
	 * @param response
	 *            响应对像
	 * @throws Exception
	 */
	protected abstract void httpCompleted(ResponseInterface response)
			throws Exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// 注销进度条
		if (mProgressBar != null) {
			try {
				getWindowManager().removeView(mProgressBar);
				mProgressBar = null;
			} catch (Exception e) {
			}
		}

		super.onDestroy();
	}

	/**
	 * Subclasses override this to return their title bar; null selects the window ProgressBar.
	 */
	protected GTitleBar getTitleBar() {

		return null;
	}

	/**
	 * 把单只股票同步到服务器
	 * 
	 * @param stockCode
	 * @param flag
	 */
	public void sendFundToServer(String stockCode, int flag) {
		// Flag 1 adds the code and any other value deletes it. mHttpHandler is null after
		// onPause(), so this must be called while the activity is resumed.
		if (flag == 1) {
			mHttpHandler.sendRequest(SyncRequest.addStockSimple(stockCode));
		} else {
			mHttpHandler.sendRequest(SyncRequest.delStockSimple(stockCode));
		}
	}

}
