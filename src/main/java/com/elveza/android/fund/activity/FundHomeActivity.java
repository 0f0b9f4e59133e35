/*
 * Builds the home screen and starts the session. When no bound connection exists, onCreate creates
 * the shared network connection, and its onConnected callback sends any stored usage logs and then
 * the device report. onResume sends both ad requests while FundApp.isFirstRun is set.
 * httpCompleted parses each reply into beans and posts the list through the MyHandlerManager
 * handler. obtainMsg then swaps those lists into the gallery and list adapters. Back starts the
 * close feedback thread and exits the client.
 */
package com.elveza.android.fund.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elveza.android.ImageLoad.FileManager;
import com.elveza.android.ImageLoad.ImageLoader;
import com.elveza.android.analyse.FileHelper;
import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.adapter.AdListAdapter;
import com.elveza.android.fund.adapter.GridAdapter;
import com.elveza.android.fund.bean.AdBean;
import com.elveza.android.fund.bean.AdListBean;
import com.elveza.android.fund.feedback.FeedBackManager;
import com.elveza.android.fund.network.manager.DataManagerServiceConnection;
import com.elveza.android.fund.data.manager.StockManager;
import com.elveza.android.fund.network.req.ReqConst;
import com.elveza.android.fund.network.utils.UrlParser;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.stockquery.StockTableUpdater;
import com.elveza.android.fund.update.UpdateDialog;
import com.elveza.android.fund.util.CheckCurrentTask;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.adutil.DownloadAsyncTask;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.elveza.android.serverchoose.UpdateSrvManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：顶部广告图、十二宫格、底部广告列表。
 * 顶部广告（UrlParser.AD_HOME_URL）应答为 JSON 数组，每项的键同 AdBean 的字段名（imageUrl、netUrl、title……），
 * 点击打开 HomeAdActivity；底部广告（UrlParser.AD_HOME_LIST_URL）应答为 JSON 数组，
 * 每项键为 type、pic、btnName、title、context、btnGotoUrl，交给 AdListAdapter 显示。
 */
public class FundHomeActivity extends RequestBaseActivity implements HandlerInterface, GoBackable {

	/** 本次运行中是否还要先验证手势密码 */
	public static boolean FIRST_TIME = false;

	/**
	 * Message codes that httpCompleted passes to obtainMsg; each one selects which list the parsed
	 * reply replaces.
	 */
	private static final int SHOW_AD = 1;
	private static final int SHOW_AD_LIST = 2;

	private GTitleBar mTitleBar;
	private GridView mGridView;
	private Gallery mGallery;
	private ListView mAdListView;

	/**
	 * obtainMsg replaces this list as a whole rather than changing it. AdGalleryAdapter reads the
	 * field on every call, so notifyDataSetChanged after the swap is enough.
	 */
	private List<AdBean> mAdBeans = new ArrayList<AdBean>();
	/**
	 * The list adapter receives this list when it is built, and obtainMsg installs a new
	 * AdListAdapter every time the field is replaced.
	 */
	private List<AdListBean> mAdListBeans = new ArrayList<AdListBean>();
	private AdGalleryAdapter mGalleryAdapter;
	private AdListAdapter mAdListAdapter;
	private MyHandlerManager.MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fundhome);
		// Obtained before initView and before any request is sent, because httpCompleted posts its
		// parsed lists through it.
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		initView();
		// 自选基金从本地文件读入，各页的加星、删除都在此列表上改写文件
		StockManager.getInstance().setContext(this).initFreeStock(FundApp.mPassFlag);
		// 每天第一次进入首页时检查更新
		UpdateDialog.getInstance().startUpdate(this, false);
		// 增量更新本地基金表（搜索用）
		StockTableUpdater.getInstance(this).setActivityAndStartUpdate(this);
		// 进入应用：连上网络服务（退出时 exitClient 关掉它），报告使用统计和手机环境，更新服务器列表
		if (FundApp.dmsc == null || !FundApp.dmsc.ismIsBound()) {
			// Built before the connection, so the early return and the reply handler in
			// onConnected both start this same device-report runnable.
			final Runnable open = new FeedBackManager().new OpenFeedBackThread(this);
			// The connection is kept in the static FundApp.dmsc, so later home-page creations
			// reuse it as long as ismIsBound is true.
			FundApp.dmsc = new DataManagerServiceConnection(getApplicationContext()) {
				@Override
				public void onConnected() {
					// 上次退到后台时存下的使用统计作为行为日志发出；请求队列只留最新的一个，
					// 所以它有了回答再报告手机环境
					String logs = FileHelper.read(this);
					// With no stored logs, the device report starts right away.
					if (logs == null) {
						new Thread(open).start();
						return;
					}
					service().sendFeedBackInfo(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							new Thread(open).start();
						}
					}, logs, 2);
					// The stored logs are cleared as soon as the send is queued, without waiting
					// for the reply handler.
					FileHelper.clear(this);
				}
			};
			// The server list update runs only on this path, together with creating a new
			// connection.
			UpdateSrvManager.getInstance().startUpdate(true, false);
		}
	}

	@Override
	protected void initView() {
		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, mTitleBar, TitleFactory.TITLE_NO_BUTTON, getString(R.string.app_name));

		mGridView = (GridView) findViewById(R.id.gv_home);
		mGridView.setAdapter(new GridAdapter(this));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setGoBack();
				// The grid position indexes GridAdapter.gridclasses directly, so that array needs
				// an entry for every grid item.
				startActivity(new Intent(FundHomeActivity.this, GridAdapter.gridclasses[position]));
			}
		});

		mGallery = (Gallery) findViewById(R.id.gallery);
		mGalleryAdapter = new AdGalleryAdapter();
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setGoBack();
				Intent intent = new Intent(FundHomeActivity.this, HomeAdActivity.class);
				// 微信分享用下载的图片，同活期宝的活动页
				AdBean ad = mAdBeans.get(position);
				// Element 0 is the share image URL and element 1 is a local path in the
				// FileManager directory. That path is stored on the bean before the bean goes into
				// the intent.
				String[] downArrays = { ad.getShareJpgUrl(), FileManager.getSaveFilePath(FundHomeActivity.this) + "weixinicon.png" };
				ad.setSaveJpgRoot(downArrays[1]);
				intent.putExtra("adBean", ad);
				startActivity(intent);
				// The download starts after startActivity, so the ad page is opened without
				// waiting for it.
				new DownloadAsyncTask().execute(downArrays);
			}
		});

		mAdListView = (ListView) findViewById(R.id.adList);
		mAdListAdapter = new AdListAdapter(this, mAdListBeans);
		mAdListView.setAdapter(mAdListAdapter);
		// 只有图片的广告（type 为 other）没有按钮，点整行打开它的链接
		mAdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AdListBean bean = mAdListBeans.get(position);
				// parseAdList fills btnGotoUrl with optString, which gives "" for a missing key,
				// so rows without a link are dropped by the empty-string check.
				if ("other".equals(bean.getType()) && bean.getBtnGotoUrl() != null
						&& !bean.getBtnGotoUrl().equals("")) {
					// Only netUrl is set on this AdBean. The gallery path instead passes a fully
					// parsed bean and no commonNet extra.
					AdBean adBean = new AdBean();
					adBean.setNetUrl(bean.getBtnGotoUrl());
					setGoBack();
					Intent intent = new Intent(FundHomeActivity.this, HomeAdActivity.class);
					intent.putExtra("adBean", adBean);
					intent.putExtra("commonNet", true);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		FundApp.lastActivity = this;
		CheckCurrentTask.onHomeResume(this);
		// 首次进入或从别的页面退回首页时重新加载广告
		if (FundApp.isFirstRun) {
			// The flag is cleared before the requests go out, so later resumes repeat them only if
			// other code sets FundApp.isFirstRun again.
			FundApp.isFirstRun = false;
			sendAdRequest();
		}
	}

	private void sendAdRequest() {
		// These are two independent requests, and httpCompleted tells their replies apart only by
		// msg_id.
		SpecialRequest adRequest = new SpecialRequest(UrlParser.AD_HOME_URL);
		adRequest.msg_id = ReqConst.COMM_HOME_AD;
		mHttpHandler.sendRequest(adRequest);

		SpecialRequest adListRequest = new SpecialRequest(UrlParser.AD_HOME_LIST_URL);
		adListRequest.msg_id = ReqConst.COMM_HOME_AD_LIST;
		mHttpHandler.sendRequest(adListRequest);
	}

	@Override
	protected void httpCompleted(ResponseInterface response) throws Exception {
		if (!(response instanceof SpecialResponse)) {
			return;
		}
		SpecialResponse resp = (SpecialResponse) response;
		// A new Message is created for each reply; a msg_id that matches no case leaves it unsent.
		Message msg = new Message();
		switch (resp.msg_id) {
		case ReqConst.COMM_HOME_AD:
			msg.what = SHOW_AD;
			// Parsing happens before the send. A body that is not a JSON array throws out of this
			// method, so no message is sent and the current lists stay as they are.
			msg.obj = parseAd(resp.content);
			mHandler.sendMessage(msg);
			break;
		case ReqConst.COMM_HOME_AD_LIST:
			msg.what = SHOW_AD_LIST;
			msg.obj = parseAdList(resp.content);
			mHandler.sendMessage(msg);
			break;
		}
	}

	private List<AdBean> parseAd(String content) throws Exception {
		// The body must be a top-level JSON array whose elements are all objects, otherwise
		// getJSONObject throws.
		JSONArray array = new JSONArray(content);
		List<AdBean> list = new ArrayList<AdBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// optString turns a missing key into "", so every bean field is non-null; for example,
			// an element without clickUrl gets "".
			AdBean bean = new AdBean(obj.optString("imageUrl"), obj.optString("netUrl"));
			bean.setTitle(obj.optString("title"));
			bean.setContent(obj.optString("content"));
			bean.setClickUrl(obj.optString("clickUrl"));
			bean.setWebShareUrl(obj.optString("webShareUrl"));
			bean.setLotteryUrl(obj.optString("lotteryUrl"));
			bean.setShareJpgUrl(obj.optString("shareJpgUrl"));
			bean.setType(obj.optString("type"));
			bean.setActivityTitle(obj.optString("activityTitle"));
			bean.setJieKouURL(obj.optString("jieKouURL"));
			list.add(bean);
		}
		return list;
	}

	private List<AdListBean> parseAdList(String content) throws Exception {
		JSONArray array = new JSONArray(content);
		List<AdListBean> list = new ArrayList<AdListBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			AdListBean bean = new AdListBean();
			bean.setType(obj.optString("type"));
			bean.setPic(obj.optString("pic"));
			bean.setBtnName(obj.optString("btnName"));
			bean.setTitle(obj.optString("title"));
			bean.setContext(obj.optString("context"));
			bean.setBtnGotoUrl(obj.optString("btnGotoUrl"));
			list.add(bean);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case SHOW_AD:
			mAdBeans = (List<AdBean>) msg.obj;
			mGalleryAdapter.notifyDataSetChanged();
			// An empty reply hides the gallery, and a later non-empty reply shows it again.
			mGallery.setVisibility(mAdBeans.size() > 0 ? View.VISIBLE : View.GONE);
			break;
		case SHOW_AD_LIST:
			mAdListBeans = (List<AdListBean>) msg.obj;
			mAdListAdapter = new AdListAdapter(this, mAdListBeans);
			mAdListView.setAdapter(mAdListAdapter);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 首页返回即退出程序，先报告这次的使用情况
			new Thread(new FeedBackManager().new CloseFeedBackThread(this)).start();
			FundApp.getFundAppInstance().exitClient();
			// Returning true consumes the key, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setGoBack() {
		// Pushes a bundle holding this class name under "back2" onto the shared FundApp.GoBack
		// stack. Every launch from this page calls it first.
		Bundle bundle = new Bundle();
		bundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	/**
	 * 顶部广告图
	 */
	private class AdGalleryAdapter extends BaseAdapter {

		/**
		 * There is one loader per adapter. Its per-view URL map stops a recycled gallery view from
		 * showing an image fetched for an earlier position.
		 */
		private ImageLoader mImageLoader = new ImageLoader(FundHomeActivity.this);

		@Override
		public int getCount() {
			return mAdBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as it is; only a new view gets the full-size layout and
			// stretch scaling.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(FundHomeActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// false allows a network fetch when neither cache holds the image.
			mImageLoader.DisplayImage(mAdBeans.get(position).getImageUrl(), imageView, false);
			return imageView;
		}
	}
}
