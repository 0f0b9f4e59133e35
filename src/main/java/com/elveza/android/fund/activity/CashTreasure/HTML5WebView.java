/*
 * Hosts the page inside its own view tree: init inflates a screen layout, wraps it in mLayout and
 * adds the web view to the layout's content frame, so callers display getLayout() and not the web
 * view itself. The same layout holds an advert panel, progress bars, a version label and three
 * tips read from shared preferences; callers drive them through setUpdateProgress, setHQBVersion,
 * setAdvertiseVisibility and finishLoading. The inner chrome client swaps the web view for a
 * full-screen custom view (HTML5 video), and mCustomView is the shared state that inCustomView,
 * hideCustomView and the back-key handler read. onDestory releases the advert bitmap decoded in
 * init.
 */
package com.elveza.android.fund.activity.CashTreasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.ui.titlebar.GTitleBar;

import java.io.Serializable;
import java.text.DecimalFormat;

public class HTML5WebView extends WebView implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	static final String LOGTAG = "HTML5WebView";

	private MyWebChromeClient mWebChromeClient;

	private View mCustomView;
	private FrameLayout mCustomViewContainer, mContentView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	private FrameLayout mLayout;
	private FrameLayout mBrowserFrameLayout;
	/**
	 * Shared by every instance; both dimensions match the parent, so the inflated screen fills
	 * mLayout.
	 */
	static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	private ProgressBar progressBarRound, progressBarHorizantal;
	public  View halfTranView;
	private TextView tvhqbversion, tvProgress;
	private Context mContext;
	private TextView  tips_one, tips_two, tips_three;
	/**
	 * Set only by finishLoading and never cleared, so once true it stays true for this view.
	 */
	private boolean isFininshLoading = false;
	private RelativeLayout rlAdvertise;
	private boolean mIsOpenAccount = false;
	private GTitleBar titleBar;

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HTML5WebView(Context context, boolean isOpenAccount) {
		super(context);
		// Assigned before init runs because init reads it to hide the advert panel; the two XML
		// constructors leave it false.
		this.mIsOpenAccount = isOpenAccount;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// The context must be an Activity: this cast, and the casts in onReceivedTitle and
		// onProgressChanged, throw ClassCastException otherwise.
		Activity a = (Activity) mContext;
		
		mLayout = new FrameLayout(context);
		// The alternate layout is used only when the stored screen size is exactly 640 by 960;
		// every other size gets the default. Both layouts must define every id looked up below, or
		// the later calls on those views fail with NullPointerException.
		if( FundApp.WIDTH == 640 && FundApp.HEIGHT == 960) {
			mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(a).inflate(R.layout.html5_custom_screen2, null);
		} else {
			mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(a).inflate(R.layout.html5_custom_screen, null);
		}
		
		mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.html_main_content);
		mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullscreen_custom_content);
		
		rlAdvertise = (RelativeLayout) mBrowserFrameLayout.findViewById(R.id.rlAdvertise);
		// onDestory casts this background back to BitmapDrawable and recycles its bitmap, so the
		// panel's background must remain this drawable until then.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.cashadvertise);
		BitmapDrawable bd=new BitmapDrawable(getResources(), bm);
		rlAdvertise.setBackgroundDrawable(bd);
		halfTranView = mBrowserFrameLayout.findViewById(R.id.half_transview);
		
		if(mIsOpenAccount)
		{
			rlAdvertise.setVisibility(View.GONE);
		}
		
		tvProgress = (TextView) mBrowserFrameLayout.findViewById(R.id.tvProgress);
		tvhqbversion = (TextView) mBrowserFrameLayout.findViewById(R.id.tvhqbversion);
		progressBarRound = (ProgressBar) mBrowserFrameLayout.findViewById(R.id.pbRound);
		progressBarHorizantal = (ProgressBar) mBrowserFrameLayout.findViewById(R.id.pbHorizantal);
		mLayout.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS);

		// Kept in a field so hideCustomView can call onHideCustomView directly.
		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		WebSettings settings = getSettings();
		
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);

		// enable navigator.geolocation
		settings.setGeolocationEnabled(true);
		// The geolocation database path is built from the package name under the app's databases
		// directory.
		settings.setGeolocationDatabasePath("/data/data/" + mContext.getPackageName() + "/databases/");

		settings.setDomStorageEnabled(true);

		tips_one = (TextView) mBrowserFrameLayout.findViewById(R.id.tips_one);
		tips_two = (TextView) mBrowserFrameLayout.findViewById(R.id.tips_two);
		tips_three = (TextView) mBrowserFrameLayout.findViewById(R.id.tips_three);
		// Must run after the three tips views are looked up, since initTips writes into them.
		initTips(context);
		// The web view becomes a child of the content frame; a view can have only one parent, so
		// adding this view to another parent afterwards throws IllegalStateException.
		mContentView.addView(this);
	}

	private void initTips(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty value means nothing was stored, and the layout's own tips text is left
		// unchanged.
		String tips = sharedPreferences.getString("CASH_INCOME_INFO", "");
		if (tips.equals(""))
			return;
		try {
			// Expects at least three fields split on '|'. Example: "x-Name|3.456|note" gives
			// tips_one "Name" plus the suffix, tips_two "3.46%" and tips_three "note". Field 0
			// keeps the text after its first '-'; with no '-', indexOf is -1 and the whole field
			// is kept. Too few fields or a non-numeric rate throws, which is swallowed, and tips
			// already set stay set.
			tips_one.setText(Html.fromHtml(tips.split("\\|")[0].substring(tips.split("\\|")[0].indexOf("-") + 1) + "最高7日年化为"));
			tips_two.setText(subSringRate(tips.split("\\|")[1]) + "%");
			tips_three.setText(tips.split("\\|")[2].trim());
		} catch (Exception e) {

		}
	}

	private String subSringRate(String rate) {
		// The "#.00" pattern always prints two decimals and drops a zero integer part: 3.456
		// becomes "3.46", 0.5 becomes ".50".
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(Double.parseDouble(rate));
	}

	public void setHQBVersion(String ver) {
		tvhqbversion.setText(ver);
	}


	/**
	 * Switches from the round spinner to the horizontal bar; nothing shown here switches it back.
	 */
	public void setUpdateProgress(int progress) {
		tvProgress.setText("更新加载中(" + progress + "%)...");
		progressBarRound.setVisibility(View.GONE);
		progressBarHorizantal.setVisibility(View.VISIBLE);
		progressBarHorizantal.setProgress(progress);
	}

	public void setAdvertiseVisibility(int visibility) {
		rlAdvertise.setVisibility(visibility);
	}

	public void finishLoading() {
		isFininshLoading = true;
		rlAdvertise.setVisibility(View.GONE);
	}

	public boolean isLoadingFinished() {
		return isFininshLoading;
	}

	public FrameLayout getLayout() {
		return mLayout;
	}

	/**
	 * True from an accepted onShowCustomView until the matching onHideCustomView.
	 */
	public boolean inCustomView() {
		return (mCustomView != null);
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	private class MyWebChromeClient extends WebChromeClient {

		private Bitmap mDefaultVideoPoster;
		private View mVideoProgressView;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			HTML5WebView.this.setVisibility(View.GONE);

			// if a view already exists then immediately terminate the new one
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// The callback is kept so onHideCustomView can report the view as hidden later.
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {

			// With nothing shown, hideCustomView does nothing.
			if (mCustomView == null)
				return;

			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// The WebView is told after the view has been detached and the field cleared, and then
			// the web view is made visible again.
			mCustomViewCallback.onCustomViewHidden();
			HTML5WebView.this.setVisibility(View.VISIBLE);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded on first request and cached for later calls; the progress view below is
			// cached the same way.
			if (mDefaultVideoPoster == null) {
				mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.default_video_poster);
			}
			return mDefaultVideoPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {

			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				mVideoProgressView = inflater.inflate(R.layout.html5_video_loading_progress, null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			((Activity) mContext).setTitle(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Allow grants the request; deny and back-cancel both refuse. The last invoke argument
			// is false in every case, so the answer is not retained and the origin is asked again
			// next time.
			new AlertDialog.Builder(mContext)
					.setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton("允许", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the requested size: a request for 5 MB gets a quota of 10 MB.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history only while no custom view is shown and history exists;
		// otherwise the default key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(mCustomView == null && canGoBack()){
				goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Besides the in-memory cache and history, deletes the two database files by name through the
	 * context.
	 */
	public void clearWebView() {
		clearCache(true);
		clearHistory();
		mContext.deleteDatabase("webview.db");
		mContext.deleteDatabase("webviewCache.db");
	}

	public void onDestory() {
		// The background is removed before the bitmap is recycled. Call it at most once: after the
		// first call getBackground no longer returns the drawable, so the cast result cannot be
		// used a second time.
		BitmapDrawable bd = (BitmapDrawable) rlAdvertise.getBackground();
		rlAdvertise.setBackgroundResource(0);
		bd.setCallback(null);
		bd.getBitmap().recycle();
		System.gc();
	}
}
