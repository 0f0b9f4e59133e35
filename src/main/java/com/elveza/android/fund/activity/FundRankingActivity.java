/*
 * Hosts two ranking screens in one activity, switched by a two-tab bar in the title: a gains
 * ranking and a fixed-investment ranking, each driven by its own helper. The current tab decides
 * which helper receives resume, HTTP completion, response filtering, exceptions, refresh and
 * left-button clicks. The gains helper is created and started in onCreate, while the
 * fixed-investment helper's onCreate waits until its tab is first chosen. The back key and the
 * right button go through the app's GoBack stack.
 */
package com.elveza.android.fund.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.listutil.FundThrowsHelper;
import com.elveza.android.fund.activity.listutil.GainsRankingHelper;
import com.elveza.android.fund.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightButtonClickable;
import com.elveza.android.fund.ui.Interface.BaseInterface.RightSecondButtonClickable;
import com.elveza.android.fund.ui.NavigateBar;
import com.elveza.android.fund.ui.bottommenu.BottomInfo;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;

public class FundRankingActivity extends RequestBaseActivity implements LeftButtonClickable, RightButtonClickable,
		RightSecondButtonClickable, TableView.ScrollRefreshListener {

	private GainsRankingHelper gHelper;
	private FundThrowsHelper fHelper;

	public RelativeLayout rlGainsRanking;// 收益率排行
	public RelativeLayout rlFundThrow;// 基金定投

	/**
	 * Tab index from the navigation bar: 0 means the gains ranking, and any other value routes
	 * calls to fHelper.
	 */
	private int navIndex = 0;
	private BottomInfo bottomInfo;
	private GTitleBar mTitleBar;
	/**
	 * Makes sure fHelper.onCreate runs only once, on the first switch to the second tab.
	 */
	private boolean fHelperInited = false;

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_ranking);

		initTitleBar();

		bottomInfo = (BottomInfo) findViewById(R.id.bottominfo);

		rlFundThrow = (RelativeLayout) findViewById(R.id.rlfundthrow);
		rlGainsRanking = (RelativeLayout) findViewById(R.id.rlgainsranking);

		// Both panels must already be bound here, because showGainsRanking sets the visibility of
		// each.
		showGainsRanking();

		gHelper = new GainsRankingHelper(this);
		fHelper = new FundThrowsHelper(this);
		// Only the gains helper is started now, since the gains tab is the one shown first.
		gHelper.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bottomInfo.onResume();
		// Only the helper of the visible tab is resumed; fHelper is resumed only once navIndex has
		// left 0, which happens after its onCreate has run.
		if (isGainsRanking()) {
			gHelper.onResume();
		} else {
			fHelper.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		bottomInfo.onPause();
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) throws Exception {
		// Routing follows the tab selected when the response arrives, not the tab that sent the
		// request.
		if (isGainsRanking()) {
			gHelper.httpCompleted(resp);
		} else {
			fHelper.httpCompleted(resp);
		}
	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitlebar(this, mTitleBar, 30, "基金排行");
		mTitleBar.getRightSecondButton().setVisibility(View.GONE);

		mTitleBar.initNavigateBar();
		mTitleBar.setButtonText(new String[] { "    基金排行    ", "    定投排行    " });
		mTitleBar.setOnNavigateClickedListener(new NavigateBar.OnNavigateClickListener() {

			@Override
			public void onNavigateClicked(int index) {
				navIndex = index;

				if (isGainsRanking()) {
					showGainsRanking();
				} else {
					if (!fHelperInited) {
						fHelperInited = true;
						fHelper.onCreate();
						// On the first switch the gains panel stays visible for 500 ms after
						// fHelper.onCreate, and only then is the fixed-investment panel shown;
						// later switches show it at once.
						mTitleBar.postDelayed(new Runnable() {

							@Override
							public void run() {
								showFundThrow();
							}
						}, 500);
					} else {
						showFundThrow();
					}
				}
			}
		});
	}

	private boolean isGainsRanking() {
		return navIndex == 0;
	}

	private void showGainsRanking() {
		rlGainsRanking.setVisibility(View.VISIBLE);
		rlFundThrow.setVisibility(View.INVISIBLE);
	}

	private void showFundThrow() {
		rlGainsRanking.setVisibility(View.INVISIBLE);
		rlFundThrow.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置返回按钮对应的界面
	 */
	public void setGoBack() {
		Bundle bundle = new Bundle();
		// Records this class under "back2" so that GoBack can return here from the screen opened
		// next.
		bundle.putString("back2", getClass().getName());
		FundApp.GoBack.push(bundle);
	}

	@Override
	public void onRightSecondButtonClick() {
		// The second right button only acts on the gains tab; it is hidden at setup.
		if (isGainsRanking()) {
			gHelper.onRightSecondButtonClick();
		}
	}

	@Override
	public void onRightButtonClick() {
		setGoBack();
		Intent intent = new Intent(this, GubaStockQuery.class);
		startActivity(intent);
	}

	@Override
	public boolean acceptResponse(RequestInterface request) {
		return isGainsRanking() ? gHelper.acceptResponse(request) : fHelper.acceptResponse(request);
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
	public void onLeftButtonClick() {
		if (isGainsRanking()) {
			gHelper.onLeftButtonClick();
		} else {
			fHelper.onLeftButtonClick();
		}
	}

	@Override
	public void exception(Exception e, HttpHandler handler) {
		if (isGainsRanking()) {
			gHelper.exception(e, handler);
		} else {
			fHelper.exception(e, handler);
		}
		// Runs after the helper has handled the error; connection failures also show the
		// connection-failed state.
		closeProgress();
		if (isConnectionException(e))
			failProgress(CONNECTION_FAILED);
	}

	@Override
	public void startProgress() {
		super.startProgress();
	}

	@Override
	public boolean closeProgress() {
		return super.closeProgress();
	}

	public void send(RequestInterface mSpecialRequest) {
		// The HttpHandler is created on first send and reused for later requests.
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this);
		}
		mHttpHandler.sendRequest(mSpecialRequest);
	}

	@Override
	public void onRefresh(TableView view) {
		if (isGainsRanking()) {
			gHelper.onRefresh(view);
		} else {
			fHelper.onRefresh(view);
		}
	}

}
