/*
 * Template for the weibo share screens. Subclasses pass the endpoint, request id, title type and
 * unbound hint through the constructor, and implement the binding check, the POST fields and the
 * success test. The flow is: text is prefilled from the intent, the send button checks it and the
 * binding and posts, httpCompleted matches the response by msg_id, and the result goes through the
 * handler to obtainMsg. obtainMsg shows a toast, may report back to an activity page, and leaves
 * the screen only on success.
 */
package com.elveza.android.fund.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.RequestBaseActivity;
import com.elveza.android.fund.activity.WeiboManageActivity;
import com.elveza.android.fund.activity.fundtrade.util.PostPamams;
import com.elveza.android.fund.bean.ShareBean;
import com.elveza.android.fund.ui.Interface.ActivityInterface.WeiboShareable;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fund.wxapi.WXEntryActivity;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 微博分享（新浪、腾讯）的共用部分：编辑文字后用绑定时取得的 access_token 发一条微博。
 * 入参 title、url，或 mShareBean；Adshare 为 true 时按子类的 WeiBoFlag 通知活动页（999 抽奖，866 世界杯）。
 */
public abstract class ShareWeiboBaseActivity extends RequestBaseActivity implements WeiboShareable, GoBackable,
		HandlerInterface {

	/**
	 * Handler message codes. Every outcome, including request-building errors, ends up in
	 * obtainMsg.
	 */
	private static final int SHARE_SUCCESS = 1;
	private static final int SHARE_FAIL = 2;

	private EditText mContentEdit;
	private boolean isAdShare;
	/**
	 * Delivers the results to obtainMsg through this activity's HandlerInterface.
	 */
	private MyHandlerManager.MyHandler mHandler;

	/**
	 * Fixed per subclass by its constructor and read in onRightButtonClick, httpCompleted and
	 * initView.
	 */
	private final String updateUrl;
	private final short msgShare;
	private final int titleType;
	private final String bindHint;

	/**
	 * @param updateUrl 发微博的地址
	 * @param msgShare 请求的 msg_id
	 * @param titleType 标题栏类型
	 * @param bindHint 未绑定时的提示
	 */
	protected ShareWeiboBaseActivity(String updateUrl, short msgShare, int titleType, String bindHint) {
		this.updateUrl = updateUrl;
		this.msgShare = msgShare;
		this.titleType = titleType;
		this.bindHint = bindHint;
	}

	/** 是否已绑定该微博 */
	protected abstract boolean isBound();

	/** 发微博的参数（text 已编码） */
	protected abstract void putParams(Hashtable<String, String> params, String text);

	/** 回复是否表示发表成功 */
	protected abstract boolean isShareSuccess(JSONObject json);

	/** 子类自己的 WeiBoFlag（两个分享页各有一个） */
	protected abstract int getWeiBoFlag();

	/** 分享成功后清零子类的 WeiBoFlag */
	protected abstract void clearWeiBoFlag();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_share_weibo);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		// initView must run before getIntentData, because getIntentData writes into mContentEdit.
		initView();
		getIntentData();
	}

	@Override
	protected void initView() {
		GTitleBar titleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(titleBar, titleType, this);
		mContentEdit = (EditText) findViewById(R.id.share_content);
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		isAdShare = intent.getBooleanExtra("Adshare", false);
		// A share bean takes priority over the plain title/url extras.
		ShareBean shareBean = (ShareBean) intent.getSerializableExtra("mShareBean");
		if (shareBean != null) {
			mContentEdit.setText(shareBean.getShareTitle() + " " + shareBean.getShareScript() + " "
					+ shareBean.getShareUrl());
		} else {
			mContentEdit.setText(intent.getStringExtra("title") + " " + intent.getStringExtra("url"));
		}
	}

	@Override
	protected void setIntentData() {
	}

	/**
	 * 标题栏右侧：发送
	 */
	@Override
	public void onRightButtonClick() {
		// Trimmed, so text made only of whitespace counts as empty.
		String text = mContentEdit.getText().toString().trim();
		if (text.length() == 0) {
			Toaster.showToast(this, "分享内容不能为空");
			return;
		}
		if (!isBound()) {
			Toaster.showToast(this, bindHint);
			// Pushes a return entry for this screen before opening account management, so going
			// back from there lands here again.
			setGoBack();
			startActivity(new Intent(this, WeiboManageActivity.class));
			return;
		}
		try {
			SpecialRequest request = new SpecialRequest(updateUrl);
			request.msg_id = msgShare;
			request.encoding = "UTF-8";
			Hashtable<String, String> params = new Hashtable<String, String>();
			// The text is URL-encoded once here, so subclasses put it into the params as is.
			putParams(params, URLEncoder.encode(text, "UTF-8"));
			request.postParams = PostPamams.getParams(params);
			// The progress indicator opens just before sending and is closed by obtainMsg for
			// every result.
			startProgress();
			mHttpHandler.sendRequest(request);
		} catch (Exception e) {
			// Errors while building or sending the request go through the same failure path as a
			// failed reply.
			mHandler.sendEmptyMessage(SHARE_FAIL);
		}
	}

	@Override
	public void onLeftButtonClick() {
		FundApp.GoBack.goBack(this);
	}

	@Override
	protected void httpCompleted(ResponseInterface response) throws Exception {
		// Other responses reaching this activity are ignored. Only the id this subclass registered
		// counts.
		if (response instanceof SpecialResponse && ((SpecialResponse) response).msg_id == msgShare) {
			JSONObject json = new JSONObject(((SpecialResponse) response).content);
			// The reply is parsed on the callback's thread. The handler moves the UI work to
			// obtainMsg.
			mHandler.sendEmptyMessage(isShareSuccess(json) ? SHARE_SUCCESS : SHARE_FAIL);
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		mHandler.sendEmptyMessage(SHARE_FAIL);
	}

	@Override
	public void obtainMsg(Message msg) {
		closeProgress();
		switch (msg.what) {
		case SHARE_SUCCESS:
			Toaster.showToast(this, "分享成功");
			// The activity page is notified before this screen closes.
			notifyAdActivity(true);
			FundApp.GoBack.goBack(this);
			break;
		case SHARE_FAIL:
			Toaster.showToast(this, "分享失败");
			// On failure the screen stays open with the text intact, so the user can send again.
			notifyAdActivity(false);
			break;
		}
	}

	/**
	 * 活动页的分享结果回给分享的活动页（AdActivity 或 HomeAdActivity），与微信分享的回调一致
	 */
	private void notifyAdActivity(boolean success) {
		// Only shares started from an activity page (Adshare extra) report back.
		if (!isAdShare) {
			return;
		}
		// Looks up both possible source pages by name and passes the subclass's flag, using the
		// same callback as the WeChat share.
		WXEntryActivity.notifyAd(getActivityByName("AdActivity"), getActivityByName("HomeAdActivity"), getWeiBoFlag(), success);
		if (success) {
			// The flag is cleared only on success, so a retry after a failure still reports under
			// the same type.
			clearWeiBoFlag();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FundApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setGoBack() {
		Bundle bundle = new Bundle();
		// Records this class name so the back stack can return here.
		bundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(bundle);
	}
}
