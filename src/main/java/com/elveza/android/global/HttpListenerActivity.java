/*
 * Base activity that sends requests through the shared EmNetManager and turns its callbacks into
 * UI: spinners, failure dialogs and a progress dialog. onCreate and onResume register the activity
 * as the manager's listener. addRequest records a request and queues it by network type and
 * request class. completed screens the response before handing it to the subclass's httpCompleted.
 * When a wrong-token reply arrives before login, a token request is sent; its reply stores the new
 * token, patches it into the saved mRequest's post parameters and resends that request. UI changes
 * are posted through Handlers created with the activity, so they run on its main looper.
 */
package com.elveza.android.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.BaseActivity;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.feedback.FeedBackManager;
import com.elveza.android.fund.network.manager.NetWorkNtfyManager;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.util.CheckTimeOver;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.util.log4time.Log4Time;
import com.elveza.android.network.http.CommonHistoryRequest;
import com.elveza.android.network.http.CommonNewRequest;
import com.elveza.android.network.http.CommonOldRequest;
import com.elveza.android.network.http.CommonRequest;
import com.elveza.android.network.http.Connector;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.NewInfoRequest;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.network.net.EmNetManager;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.log.LoggerFile;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//有网络请求的activity要继承此类
public abstract class HttpListenerActivity extends BaseActivity implements
		HttpListener
{

	/**
	 * Set in onCreate; onPause and setHttpListener dereference it, so neither works before
	 * onCreate.
	 */
	protected EmNetManager emNetManager;

	/**
	 * Window-level spinner, created once by startProgressHandler. Its tag holds the request number
	 * as a string, which closeProgress(int) compares. Removed in onDestroy.
	 */
	protected ProgressBar progressBar;

	/**
	 * Dialog shown by failHandler. While it is non-null, later failProgress messages show nothing;
	 * it is reset to null when its button is clicked.
	 */
	protected AlertDialog mAlertDialog;

	private LoggerFile.Log4jWrapper log4j = LoggerFile
			.getLog4j("HttpListenerActivity");

	/**
	 * Set to false by failDialogHandler whenever it shows a failure dialog.
	 */
	public boolean requestSuccess = true;// 登录过程请求是否失败

	protected boolean mFirstReqSuccess = false;

	/**
	 * Dialog shown by failDialog; closeFailDialog cancels it when the activity resumes.
	 */
	protected AlertDialog alertDialog;

	protected boolean RefreshData = true;// 是否刷新数据

	/**
	 * When true, exception and completed's catch block show no error UI. This class only reads it.
	 */
	protected boolean hasOverAlert;// 是否显示“会话过期”信息框

	/**
	 * Written only when FundApp.isDebug is set; completed logs their difference as the request
	 * time.
	 */
	private long startTime, stopTime;

	/**
	 * sendRequest and receiveRequest are kept only for debug logging. mRequest is the last request
	 * other than a token request, kept so it can be resent once a new token arrives.
	 */
	private RequestInterface sendRequest, receiveRequest, mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setHttpListener, which calls through emNetManager.
		emNetManager = EmNetManager.getInstance();
		setHttpListener(this);
	}

	/**
	 * Called by completed for every response that gets past the token checks. If it throws,
	 * completed shows a generic failure dialog and calls closeProgressFromException instead of
	 * requestCompleted.
	 */
	public abstract void httpCompleted(ResponseInterface response)
			throws Exception;

	@Override
	protected void onPause()
	{
		emNetManager.clearAllMessages();
		super.onPause();
		feedBackManager.onPause(this);
		TimeManager.clean();
	}

	@Override
	protected void onResume()
	{
		// Cancels a failure dialog left over from failDialog, then registers again as the
		// manager's listener each time the activity returns.
		closeFailDialog();
		setHttpListener(this);
		super.onResume();
		feedBackManager.onResume(this);
	}

	/**
	 * 设置本activity为接收请求监听器
	 * 
	 * @param httpListener
	 */
	public void setHttpListener(HttpListener httpListener)
	{
		emNetManager.setHttpListener(httpListener);
	}

	/***
	 * 功能： 关闭错误dialog
	 */
	protected final void closeFailDialog()
	{
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.cancel();
		}
	}

	protected void startProgress()
	{
		// Number 0 is the lowest tag, so any closeProgress(int) call with a non-negative number
		// closes this spinner.
		startProgress(0);
	}

	protected void startProgress(int no)
	{
		// With a title bar, the title spinner is used and no is ignored; otherwise the window
		// spinner is tagged with no.
		if (this.getTitleBar() != null)
		{
			startNotificationProgress();
		}
		else
		{
			startDialogProgress(no);
		}
	}

	protected void startDialogProgress(int no)
	{
		// An already visible spinner is only retagged. Example: visible with tag "3",
		// startDialogProgress(5) retags it "5", so a later closeProgress(4) leaves it showing.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
		{
			progressBar.setTag(String.valueOf(no));
		}
		else
		{
			startProgressHandler.sendEmptyMessage(no);
		}
	}

	private Handler startProgressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Activity activity = HttpListenerActivity.this;
			// The 40x40 non-focusable overlay is added to the window once. It is not added to a
			// finishing activity.
			if (progressBar == null && !isFinishing())
			{
				progressBar = new ProgressBar(activity);
				progressBar.setBackgroundColor(Color.TRANSPARENT);
				progressBar.setIndeterminate(true);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				params.format = PixelFormat.RGBA_8888;
				params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				params.width = 40;
				params.height = 40;
				activity.getWindowManager().addView(progressBar, params);
			}
			if (progressBar != null)
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setTag(String.valueOf(msg.what));
			}
			super.handleMessage(msg);
		}
	};

	/** 标题栏开启旋转框 */
	private Handler startTitleProgressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			GTitleBar titleBar = getTitleBar();
			titleBar.startProgressbar();
		}
	};

	@Override
	protected void onDestroy()
	{
		// The spinner was added directly through the WindowManager rather than a layout, so it has
		// to be removed explicitly.
		if (progressBar != null)
			getWindowManager().removeView(progressBar);
		super.onDestroy();
	}

	/** 标题栏开启进度条 */
	private void startNotificationProgress()
	{
		startTitleProgressHandler.sendEmptyMessage(0);
	}

	/** 弹出alert 提示框 */
	protected final void failDialog(String message)
	{
		// The dialog appears only when closeProgress reports that a spinner was closed. A null or
		// empty message is replaced by a fixed default text.
		if (closeProgress())
		{
			String text = message;
			if (message == null | "".equals(message))
			{
				text = "\u6570\u636e\u4e3a\u7a7a";
			}
			Message msg = new Message();
			msg.obj = text;
			failDialogHandler.sendMessage(msg);
		}
	}

	/** 网络请求失败弹出alert框 */
	private final Handler failDialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!isFinishing())
			{
				requestSuccess = false;
				String text = (String) msg.obj;
				Activity activity = HttpListenerActivity.this;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(text).setCancelable(false)
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								// 当用户点击的时候请及时置空
								alertDialog = null;
							}
						});
				// Each message builds and shows a new non-cancelable dialog and overwrites the
				// alertDialog reference.
				alertDialog = builder.create();
				alertDialog.show();
				super.handleMessage(msg);
			}
		}
	};

	/** 关闭旋转框 */
	public boolean closeProgress()
	{
		// The window spinner is always hidden first. With a title bar: if networking is
		// initialized or connected, the result is false when the title spinner is already
		// invisible and true after stopping it; when offline, the title spinner is stopped and the
		// result is true. Without a title bar, MAX_VALUE matches any tag.
		closeProgressHandler.sendEmptyMessage(0);
		boolean progress = true;
		if (getTitleBar() != null)
		{
			if (FundApp.hasInitNetWork || Functions.isConnect(this))
			{
				if (!getTitleBar().isProgressBarInvisible())
				{
					closeTitleProgressHandler.sendEmptyMessage(0);
				}
				else
				{
					progress = false;
				}
			}
			else
			{
				closeTitleProgressHandler.sendEmptyMessage(0);
			}
		}
		else
		{
			progress = closeProgress(Integer.MAX_VALUE);
		}
		return progress;
	}

	/** 关闭旋转框 */
	public boolean closeProgress(int no)
	{
		// A missing tag counts as MAX_VALUE, so only closeProgress(Integer.MAX_VALUE) closes the
		// spinner then. Example: with tag "2", closeProgress(1) returns false and closeProgress(2)
		// hides it and returns true.
		boolean progress = false;
		if (progressBar != null)
		{
			int recordNo = Integer.MAX_VALUE;
			String tag = (String) progressBar.getTag();
			if (tag != null)
			{
				recordNo = Integer.parseInt(tag);
			}
			if (no >= recordNo && progressBar.getVisibility() == View.VISIBLE)
			{
				closeProgressHandler.sendEmptyMessage(0);
				progress = true;
			}
		}
		return progress;
	}

	private Handler closeProgressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (progressBar != null)
				progressBar.setVisibility(View.INVISIBLE);
			super.handleMessage(msg);
		}
	};

	/** 标题栏关闭进度条 */
	private Handler closeTitleProgressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			GTitleBar gTitleBar = getTitleBar();
			if (gTitleBar != null)
			{
				gTitleBar.stopProgressbar();
			}
		}
	};

	/***
	 * 功能： 子类有标题栏的必须重写此方法
	 * 
	 * @return
	 */
	protected GTitleBar getTitleBar()
	{
		// A null return selects the window-spinner path in startProgress and closeProgress.
		return null;
	}

	/*
	 * 功能： 网络请求成功的回调
	 * 
	 * @see
	 * com.elveza.android.network.http.HttpListener#completed(com.elveza
	 * .android.network.http.ResponseInterface)
	 */
	public final void completed(ResponseInterface response)
	{
		String msg = null;
		if (FundApp.isDebug)
		{
			stopTime = System.currentTimeMillis();
			Log4Time.d("receiveRequest:" + receiveRequest);
			Log4Time.d("timeSpent:---------->" + (stopTime - startTime) + "ms"
					+ "\n");
		}
		if (response instanceof SpecialResponse)
		{
			SpecialResponse sResponse = (SpecialResponse) response;
			msg = sResponse.content;
			// A SpecialResponse with null content is reported as a "timeout" exception, which
			// shows the timeout dialog in exception. httpCompleted is not called for it.
			if (msg == null)
			{
				Exception e = new Exception("timeout");
				exception(e, null);
				return;
			}
			else
			{
				// A wrong-token reply stops here, so the subclass never sees it. A token request
				// has already been sent.
				if (checkIsWrongToken(msg))
				{// C token值过期，正在自动发送新的请求以获取
					return;
				}
			}
			// 15013 is the msg_id that sendGetCTokenRequest gives its token request. After this
			// block, the response still goes on to httpCompleted.
			if (sResponse.msg_id == 15013)
			{
				Logger.d("CTokenTest", "cToken response received");
				try
				{
					JSONObject json = new JSONObject(msg);
					if (json.getBoolean("Success"))
					{
						FundApp.mUser.setcToken(json.getString("Data"));
						Logger.d("CTokenTest", "new CToken set");
						if (mRequest != null)
						{
							Logger.d("CTokenTest", "mRequest not null");
							if (mRequest instanceof SpecialRequest)
							{// cToken只存在于SpecialRequest中,下面替换之
								Logger.d("CTokenTest", "replace CToken");
								SpecialRequest specialRequest = (SpecialRequest) mRequest;
								Logger.d("CTokenTest", "old params replaced");
								// Example: "a=1&cToken=OLD&b=2". indexOf finds the '&', adding 8
								// moves start onto "OLD", and end is the next '&', so only OLD is
								// replaced. If cToken is the last parameter, end becomes the
								// length. A cToken at the very start, with no '&' before it, is
								// not matched.
								int start = specialRequest.postParams
										.indexOf("&cToken=");
								if (start >= 0)
								{
									start += "cToken".length() + 2;
									int end = specialRequest.postParams
											.indexOf('&', start);
									StringBuilder sb = new StringBuilder(
											specialRequest.postParams);
									if (end < 0)
									{
										end = sb.length();
									}
									sb.replace(start, end,
											FundApp.mUser.getcToken());
									specialRequest.postParams = sb.toString();
									Logger.d("CTokenTest", "new params set");
								}
							}
							// Resent through addRequest(ri), so it stays as mRequest because its
							// msg_id is not the token id.
							addRequest(mRequest);
						}
					}
					else
					{
						// A token reply with Success false hides the spinner and shows the
						// server's FirstError text.
						closeProgress();
						Toaster.showDialog(this, json.getString("FirstError"));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}

		try
		{
			httpCompleted(response);
			// Called only after httpCompleted returns normally.
			requestCompleted(null);
		}
		catch (Exception e)
		{
			log4j.error(e, e);
			e.printStackTrace();
			if (!hasOverAlert){
				failProgress("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
				closeProgressFromException();
			}
		}
	}

	// 请求处理异常后的回调，默认不做处理，子类可重写
	protected void closeProgressFromException(){
	}

	public boolean checkIsWrongToken(String msg)
	{
		try
		{
			// After login, the check is handed to CheckTimeOver. Before login, HasWrongToken true
			// triggers a token request and a true result.
			if (LoginActivity.bHasLogined)
			{
				return CheckTimeOver.checkToken(this, new JSONObject(msg));
			}
			else
			{
				if (msg != null)
				{
					Boolean b = new JSONObject(msg).optBoolean("HasWrongToken");
					if (b != null && b)
					{
						Logger.d("CTokenTest",
								"HasWrongToken, request new CToken");
						sendGetCTokenRequest();
						return true;
					}
				}
			}
		}
		catch (JSONException e)
		{
			// 出错，当做成功，不影响后续处理
		}
		return false;
	}

	private void sendGetCTokenRequest()
	{
		SpecialRequest getCTokenRequest = new SpecialRequest(
				UrlParser.getUrl(UrlParser.URL_GetCToken, null));
		getCTokenRequest.msg_id = 15013;
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("mobileKey", Functions.getDeviceId(this));
		getCTokenRequest.postParams = PostPamams.getParams(params);
		// Calls the two-argument addRequest directly, which skips debug timing and leaves mRequest
		// as the request waiting for the new token.
		addRequest(getCTokenRequest, false);
	}

	private final Handler failHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!isFinishing())
			{
				String text = (String) msg.obj;
				Activity activity = HttpListenerActivity.this;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(text).setCancelable(false)
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								mAlertDialog = null;
							}
						});
				// A builder is made every time, but a dialog is shown only when none is open, so
				// messages arriving while one is showing are dropped.
				if (mAlertDialog == null)
				{
					mAlertDialog = builder.create();
					mAlertDialog.show();
				}
				super.handleMessage(msg);
			}
		}
	};

	/***
	 * 功能： 请求失败时关闭旋转框并弹出提示框
	 * 
	 * @param msg
	 */
	protected final void failProgress(String msg)
	{
		// Unlike failDialog, the dialog is posted whether or not closeProgress found a spinner.
		closeProgress();
		String text = msg;
		if (msg == null | "".equals(msg))
		{
			text = "\u6570\u636e\u4e3a\u7a7a";
		}
		Message message = new Message();
		message.obj = text;
		failHandler.sendMessage(message);
	}

	/**
	 * 请求完成后调用本方法，子类可重写
	 */
	public void requestCompleted(Long object)
	{

	}

	/*
	 * 功能： 请求异常处理
	 * 
	 * @see
	 * com.elveza.android.network.http.HttpListener#exception(java.lang.
	 * Exception, com.elveza.android.network.http.HttpHandler)
	 */
	public void exception(Exception e, HttpHandler hh)
	{

		if (!hasOverAlert)
		{
			if (e.getMessage() != null)
			{
				if (e.getMessage().startsWith("timeout"))
				{
					Toaster.showDialog(this, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5\u3002");
				}
				else
				{
					Toaster.showDialog(this, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002");
				}
			}
		}
	}

	/*
	 * 功能： 是否接收该相应数据
	 * 
	 * @see
	 * com.elveza.android.network.http.HttpListener#acceptResponse(com.elveza
	 * .android.network.http.RequestInterface)
	 */
	public boolean acceptResponse(RequestInterface ri)
	{
		// Kept only for the debug log in completed; every response is accepted.
		receiveRequest = ri;
		return true;
	}

	/***
	 * 功能： 添加请求并且监听返回数据
	 * 
	 * @param ri
	 *            详见RequestInterface子类 支持多重请求
	 * @see SpecialRequest
	 * @see CommonOldRequest
	 * @see CommonNewRequest
	 * @see CommonRequest
	 */
	public void addRequest(RequestInterface ri)
	{
		if (FundApp.isDebug)
		{
			Log4Time.d("\nsendRequest:" + ri);
			if (ri instanceof SpecialRequest)
			{
				Log4Time.d("url:" + ri.getUrl() + "\nparam:"
						+ ((SpecialRequest) ri).postParams);
			}
			else
			{
				Log4Time.d("sendCommonRequest");
			}
			startTime = System.currentTimeMillis();
			sendRequest = ri;
		}
		// Token requests are not stored, so the request they refresh is the one that gets resent.
		if (!(ri instanceof SpecialRequest)
				|| ((SpecialRequest) ri).msg_id != 15013)
		{// 更新C token请求不保存直接使用
			mRequest = ri;
		}
		addRequest(ri, false);
	}

	public void addRequest(RequestInterface ri, boolean add2First)
	{
		// With no initialized or connected network, a notification is sent and exception is
		// called; nothing is queued.
		if (!FundApp.hasInitNetWork && !Functions.isConnect(this))
		{
			Log.d("addRequest", "no network found!!!");
			NetWorkNtfyManager.getInstance(this).sendNotify("\u4f3c\u4e4e\u4e0e\u7f51\u7edc\u65ad\u5f00\u8fde\u63a5");
			exception(new Exception("\u4f3c\u4e4e\u4e0e\u7f51\u7edc\u65ad\u5f00\u8fde\u63a5"), null);
		}
		else if (Connector.isWap(this))
		{// WAP类型
			Logger.d("EmNet:addRequest", "find wap!!!");
			if (ri instanceof CommonRequest)
			{// 通用类型
				// A CommonRequest without sub-requests is queued as itself; otherwise each
				// sub-request gets this listener and is queued separately.
				List<RequestInterface> sub = ri.getSubRequests();
				if (sub == null)
				{
					sub = new ArrayList<RequestInterface>();
					sub.add(ri);
				}
				for (int i = 0; i < sub.size(); i++)
				{
					RequestInterface request = sub.get(i);
					request.setHttpListener(this);
					emNetManager.addHttpMessage(request, add2First);
				}
			}
			else
			{
				ri.setHttpListener(this);
				emNetManager.addHttpMessage(ri, add2First);
			}
		}
		else
		{// CMWAP和CMNET
			// On non-WAP networks, SpecialRequest and NewInfoRequest go to the general queue.
			// CommonRequest sub-requests are routed by class to the new, old or history queues,
			// with add2First passed through.
			if (ri instanceof SpecialRequest || ri instanceof NewInfoRequest)
			{
				ri.setHttpListener(this);
				emNetManager.addHttpMessage(ri, add2First);
				return;
			}
			if (ri instanceof CommonRequest)
			{
				List<RequestInterface> sub = ri.getSubRequests();
				if (sub == null)
				{
					sub = new ArrayList<RequestInterface>();
					sub.add(ri);
				}
				for (int i = 0; i < sub.size(); i++)
				{
					RequestInterface request = sub.get(i);
					request.setHttpListener(this);
					if (request instanceof CommonNewRequest)
					{// 新版本的获取信息接口
						emNetManager.addNewMessage(request, add2First);
					}
					else if (request instanceof CommonOldRequest)
					{// 旧的获取接口，获得基金增加计算
						emNetManager.addOldMessage(request, add2First);
					}
					else if (request instanceof CommonHistoryRequest)
					{// 旧的历史请求
						emNetManager.addHistoryMessage(request, add2First);
					}
				}
			}
		}
	}

	/**
	 * 向服务器发出请求
	 */
	public void sendRequest(final RequestInterface ri)
	{
		addRequest(ri);
	}

	protected void getIntentData()
	{

	}

	protected void setIntentData()
	{

	}

	protected void initView()
	{

	}

	/**
	 * Initialized with the object, so it is already set when onPause and onResume call it.
	 */
	private FeedBackManager feedBackManager = new FeedBackManager();
	
	//------------------------- 请求等待
	private ProgressDialog mProgressDialog;
	/**
	 * Applied only when the dialog is created; it has no effect on a dialog that already exists.
	 */
	private boolean cancelable = false;
	
	public void showProgressDialog(String msg)
	{		
		// what 2 makes the handler create or reshow the dialog.
		Message message = mProgressDialogHandler.obtainMessage();
		message.what = 2;
		message.obj = msg;
		mProgressDialogHandler.sendMessage(message);
	}
	
	
	public void showProgressDialog(String msg, boolean cancelable)
	{
		this.cancelable = cancelable;
		showProgressDialog(msg);
	}
	
	public void showProgressDialogImmeiately(String msg, boolean cancelable)
	{
		this.cancelable = cancelable;
		// Creates the dialog directly without posting, so it must be called on the UI thread.
		createProgressDialog(msg);
	}
	
	
	public void closeProgressDialog()
	{
		mProgressDialogHandler.sendEmptyMessage(0);
	}
	
	public void setProgressDialogListener(DialogInterface.OnKeyListener keyListener)
	{
		// showProgressDialog posts its work, so right after that call the dialog may not exist yet
		// and the listener would not be set.
		if(mProgressDialog != null){
			mProgressDialog.setOnKeyListener(keyListener);
		}
	}
	
	public void setProgressDialogText(String msg)
	{
		Message message = mProgressDialogHandler.obtainMessage();
		message.what = 1;
		message.obj = msg;
		mProgressDialogHandler.sendMessage(message);
	}
	
	private Handler mProgressDialogHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// what 0 closes and discards the dialog, 1 updates its text or shows it if none is
			// showing, and 2 creates or reshows it.
			if(msg.what == 0){
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.cancel();
					mProgressDialog = null;
				}
			}else if(msg.what == 1){
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.setMessage((String) msg.obj);
				}else{
					showProgressDialog((String) msg.obj);
				}
			}else if(msg.what == 2){
				String text = (String) msg.obj;
				createProgressDialog(text);
			}
		};
	};
	
	private void createProgressDialog(String text)
	{
		// An existing dialog is reused, so its text comes from creation time and is not replaced
		// here.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(cancelable);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(text);
		}
		mProgressDialog.show();
	}
}
