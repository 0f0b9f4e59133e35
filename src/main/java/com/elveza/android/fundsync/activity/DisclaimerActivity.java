/*
 * Shows a web page in a WebView with a progress bar and a configurable title bar. The page is
 * taken from the "url" extra, or the default address when that extra is empty. When the "from"
 * extra equals "splash", the page title replaces the title bar text. In that case back, the left
 * button and the "关闭" button also open FundHomeActivity instead of just finishing. onCreate must
 * assign intent before calling getIntentData and initTitleBar, because both read it.
 */
package com.elveza.android.fundsync.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.FundHomeActivity;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;

public class DisclaimerActivity extends HttpListenerActivity implements HandlerInterface {

	private RelativeLayout _layout;
	private GTitleBar titleBar;
	private WebView webview;
	private ProgressBar pb;
	/**
	 * Set only by getIntentData. It decides between redirectTo and finish on every close path.
	 */
	private boolean isFromSplash = false;
	private String url = "http://service.example/mob_service.html";
	private Intent intent;
	private MyHandlerManager.MyHandler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		intent = getIntent();
		// Must run before initTitleBar, whose click listeners read isFromSplash.
		getIntentData();
		initTitleBar();
		pb = (ProgressBar) findViewById(R.id.progress);
		pb.setVisibility(View.GONE);
		_layout = (RelativeLayout) findViewById(R.id.webview_layout);
		webview = (WebView) findViewById(R.id.webview);

		WebSettings ws = webview.getSettings();
		// Forces every load to go to the network instead of using cached copies of the page.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);

		// Setting a WebViewClient, even an empty one, keeps link navigation inside this WebView.
		webview.setWebViewClient(new WebViewClient() {
		});

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				pb.setProgress(newProgress);
				// The bar stays visible while progress is below 100 and hides when the load
				// completes.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					pb.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			    // Only pages opened from the splash show the web page title. Otherwise the title
			    // from the intent stays.
			    if(isFromSplash){
			        titleBar.setTitleName(title);
			    }
               super.onReceivedTitle(view, title);
			}
		});
		webview.loadUrl(url);
		String _url = intent.getStringExtra("url");
		// A missing or empty "url" extra falls back to the default address in the url field.
		if (TextUtils.isEmpty(_url)) {
			webview.loadUrl(url);
		} else {
			webview.loadUrl(_url);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its layout before destroy() releases it.
		_layout.removeView(webview);
		webview.removeAllViews();
		webview.destroy();
	}

	protected void initTitleBar() {
		titleBar = (GTitleBar) findViewById(R.id.titlebar_forget_pwd);
		// -1 marks an absent "style" extra, which falls back to style 10. For example, style 3
		// gives setTitlebar(..., 3, ...).
		if (intent.getIntExtra("style", -1) != -1) {
			TitleFactory.setTitlebar(this, titleBar, intent.getIntExtra("style", 0), intent.getStringExtra("title"));
		} else {
			TitleFactory.setTitlebar(this, titleBar, 10, intent.getStringExtra("title"));
		}
		// Applies the "title" extra to the title bar after setTitlebar has configured it.
		titleBar.setTitleName(intent.getStringExtra("title"));
		
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(isFromSplash){
			        redirectTo();
			    }else{
			        finish();
			    }
			}
		});
		titleBar.setCustomRightButton(0,"关闭",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(isFromSplash){
                    redirectTo();
                }else{
                    finish();
                }
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webview != null) {
			// Back first walks the page history. Only when there is none does it redirect or
			// finish, and the event then still reaches super.onKeyDown.
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				// 网页返回
				if (webview.canGoBack()) {
					webview.goBack();
					return true;
				} else {
				    if(isFromSplash){
	                    redirectTo();
	                }else{
	                    finish();
	                }
				}
			}
		} else {
			// Without a WebView, any key press closes the activity.
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void getIntentData() {
	    // The null check comes before equals. Only the exact value "splash" sets the flag.
	    if(intent.getStringExtra("from")!=null && intent.getStringExtra("from").equals("splash")){
	        isFromSplash = true;
	    }
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
	}

	@Override
	public void obtainMsg(Message msg) {
	}
	
	/**
	 * Opens FundHomeActivity, closes this page, and plays a slide-in-from-right animation for the
	 * switch.
	 */
	private void redirectTo(){
        Intent mainIntent = new Intent(this,FundHomeActivity.class);
        startActivity(mainIntent);
        finish();
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
	}
}
