/*
 * Manages the user's self-selected funds: the app-wide list is split into four categories, one
 * category is shown in a draggable list, and the user can reorder, delete, add, sync with the
 * cloud or import held funds. Reordering and deleting update the global list in FundApp and
 * rewrite a local text file on a new thread. When logged in (mPassFlag), the list order and
 * deletions are also sent through StockSyncManager. Sync and import results come back either as
 * Messages to obtainMsg through mHandler or through onActivityResult after a login screen. Both
 * paths rebuild the category lists and rebind the adapter for the selected tab.
 */
package com.elveza.android.fund.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.bean.stocksync.StockSyncManager;
import com.elveza.android.fund.data.manager.SyncSelfFundManager;
import com.elveza.android.fund.network.req.SyncRequest;
import com.elveza.android.fund.ui.NavigateBarNoAnim;
import com.elveza.android.fund.ui.list.DragListAdapter;
import com.elveza.android.fund.ui.list.DragListView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.TextFileOperation;
import com.elveza.android.fund.util.Toaster;
import com.elveza.android.fundsync.activity.LoginActivity;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;

import java.util.ArrayList;
import java.util.List;

public class FundSelfSelectFundManagerActivity extends HttpListenerActivity implements GoBackable, HandlerInterface {
	public static final String ISFROMSELFMANAGE = "isFromSelfManage";
	private Button[] mNavButtons = new Button[2];
	/**
	 * Starts at 0, which matches the open-fund list that initData leaves in tmp.
	 */
	private byte mTopMenuSelect = 0; // 头部选择按钮
	/**
	 * Tab indexes 0 to 3 map to the open, currency, financial and closed lists in
	 * onTopMenuClicked.
	 */
	private static String[] TOPMENUTEXT = { "开放", "货币", "理财", "封闭" };
	private DragListView dragListView;
	private FundApp global = null;
	private DragListAdapter dragListAdapter = null;
	/**
	 * Result code from the sync login screen; when it is returned, onActivityResult skips the
	 * "sync complete" toast.
	 */
	public static int NO_LOGIN = 868686;
	private MyHandlerManager.MyHandler mHandler;
	/**
	 * Each entry holds the fund code at index 0. Index 1 is passed to the type checks, and its
	 * text after the first character is shown as the name.
	 */
	private List<String[]> tmpOpenFunds = new ArrayList<String[]>();
	private List<String[]> tmpCurrencyFunds = new ArrayList<String[]>();
	private List<String[]> tmpFinancialFunds = new ArrayList<String[]>();
	private List<String[]> tmpCloseEndFunds = new ArrayList<String[]>();
	/**
	 * Refers to one of the four category lists rather than a copy. Adapters are built on it, and
	 * saveRemoveChange looks up positions in it.
	 */
	private List<String[]> tmp = new ArrayList<String[]>();
	private GTitleBar mTitleBar;
	private NavigateBarNoAnim navbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fund_select_manager);

		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		global = (FundApp) getApplicationContext();

		initData(); // 初始化数据
		initTitleBar();
		initView();
	}

	private void initNavButtons() {

		navbar = (NavigateBarNoAnim) findViewById(R.id.navbar);
		navbar.setButtonCount(TOPMENUTEXT.length);
		navbar.setButtonText(TOPMENUTEXT);
		navbar.setOnNavigateClickedListener(mNavClickListener);
		// mTopMenuSelect is already 0, so this call changes nothing; the first list comes from
		// initView.
		mNavClickListener.onNavigateClicked(0);
	}

	private NavigateBarNoAnim.OnNavigateClickListener mNavClickListener = new NavigateBarNoAnim.OnNavigateClickListener() {

		@Override
		public void onNavigateClicked(int index) {
			// Clicking the tab that is already selected does nothing.
			if (mTopMenuSelect != (byte) index) {
				mTopMenuSelect = (byte) index;
				onTopMenuClicked((byte) index);
			}
		}
	};

	/**
	 * Each global entry goes to the first category whose type check matches, and falls back to the
	 * open list. tmp is reset to the open list, so callers that want another tab follow this with
	 * onTopMenuClicked(mTopMenuSelect).
	 */
	public void initData() {
		tmpCurrencyFunds.clear();
		tmpFinancialFunds.clear();
		tmpCloseEndFunds.clear();
		tmpOpenFunds.clear();
		for (int i = 0; i < global.getSelfStockSize(); i++) {
			if (FundApp.isFundTypeCurrency(global.getSelfStockList().get(i)[1]))
				tmpCurrencyFunds.add(global.getSelfStockList().get(i));
			else if (FundApp.isFundTypeFinancialService(global.getSelfStockList().get(i)[1]))
				tmpFinancialFunds.add(global.getSelfStockList().get(i));
			else if (FundApp.isFundTypeCloseEnd(global.getSelfStockList().get(i)[1]))
				tmpCloseEndFunds.add(global.getSelfStockList().get(i));
			else
				tmpOpenFunds.add(global.getSelfStockList().get(i));
		}
		tmp = tmpOpenFunds;
	}

	private void initTitleBar() {
		mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		mTitleBar.setTitleName("自选管理");
		mTitleBar.setLeftButtonVisibility(View.GONE);
		mTitleBar.setLogoInVisible();
		mTitleBar.setLeftSpecialButton("添加", R.color.fund_titlebar_color, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The back entry is pushed first so that back navigation from the search screen
				// returns here.
				setGoBack();
				Intent intent = new Intent(FundSelfSelectFundManagerActivity.this, GubaStockQuery.class);

				Bundle bundle = new Bundle();
				bundle.putBoolean("isItemClickable", false);
				bundle.putString("titleName", "添加自选基金");
				intent.putExtras(bundle);

				startActivity(intent);
			}
		}, 0);
		mTitleBar.setSecondToRightButtonVisibility(View.GONE);
		mTitleBar.setCustomRightButton(R.color.fund_titlebar_color, "完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 已登录时把自选列表的顺序同步到云端
				if (FundApp.mPassFlag && global.getSelfStockList().size() > 1) {
					// Joins every code with "_", for example three funds give "A_B_C"; this runs
					// only when logged in and the list has more than one entry.
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < global.getSelfStockSize(); i++) {
						sb.append(global.getSelfStockList().get(i)[0]);
						if (i != global.getSelfStockList().size() - 1) {
							sb.append("_");
						}
					}
					StockSyncManager.getInstance().SyncOperation(SyncRequest.SyncOP.SAVESTOCKLIST, sb.toString());
				}
				FundApp.GoBack.goBack(FundSelfSelectFundManagerActivity.this);
			}
		});
	}

	@Override
	protected void initView() {
		initNavButtons();
		// initView runs after initData, so the first adapter shows the open-fund list.
		dragListAdapter = new DragListAdapter(this, tmp, mHandler);
		dragListView = (DragListView) findViewById(R.id.drag_list);
		dragListView.setAdapter(dragListAdapter);
		dragListAdapter.setOnRemoveListener(new DragListAdapter.OnRemoveListener() {
			// delete warning
			@Override
			public void OnRemove(List<String[]> list, final String[] afund, final int position) {
				String temp = "名称 :" + afund[1].substring(1) + "  (" + afund[0] + ")\n\n确定删除?";
				new AlertDialog.Builder(FundSelfSelectFundManagerActivity.this).setTitle("删除自选股").setMessage(temp)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dlg, int sumthin) {
								// 删除指定的
								// 1.本地 2.web服务器
								if (FundApp.mPassFlag) {
									// The server deletion is sent only when logged in; the local
									// removal below always happens.
									StockSyncManager.getInstance().SyncOperation(SyncRequest.SyncOP.DELSTOCKSIMPLE,
											afund[0]);
								}
								// saveRemoveChange reads the code from tmp by position, so it is
								// called before the adapter's removeItem.
								FundSelfSelectFundManagerActivity.this.saveRemoveChange(position);
								FundSelfSelectFundManagerActivity.this.dragListAdapter.removeItem(position);
								FundSelfSelectFundManagerActivity.this.dragListAdapter.notifyDataSetChanged();
								dlg.cancel();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int sumthin) {
								dlg.cancel();
							}
						}).show();
			}
		});

		// 交换位置时，更新数据集合
		dragListView.setOnSwapListener(new DragListView.OnSwapListener() {
			@Override
			public void OnSwap(List<String[]> list) {
				// Called after each drag swap with the reordered list of the current category.
				saveChange(list);
			}
		});
	}

	private void saveChange(List<String[]> list) {
		// Walks the list from last to first. Each fund is removed from the global list by code and
		// added back, so every fund of this category is re-added in reverse order. The file is
		// then written on a new thread.
		for (int i = list.size() - 1; i >= 0; i--) {
			global.removeFund(list.get(i)[0]);
			global.addToSelfStockList(list.get(i));
		}

		global.getSelfStock();
		new Thread(new WriteToText()).start();
	}

	/**
	 * A new adapter is built on each switch, and the remove-confirmation listener is attached to
	 * it. Any index above 2 selects the closed-end list.
	 */
	private void onTopMenuClicked(final byte mTopMenuIndex) {

		if (mTopMenuIndex == 0) {
			tmp = tmpOpenFunds;
		} else if (mTopMenuIndex == 1)
			tmp = tmpCurrencyFunds;
		else if (mTopMenuIndex == 2)
			tmp = tmpFinancialFunds;
		else {
			tmp = tmpCloseEndFunds;
		}
		dragListAdapter = new DragListAdapter(this, tmp, mHandler);
		dragListView.setAdapter(dragListAdapter);
		dragListAdapter.setOnRemoveListener(new DragListAdapter.OnRemoveListener() {
			// delete warning
			@Override
			public void OnRemove(List<String[]> list, final String[] afund, final int position) {
				String temp = "名称 :" + afund[1].substring(1) + "  (" + afund[0] + ")\n\n确定删除?";
				new AlertDialog.Builder(FundSelfSelectFundManagerActivity.this).setTitle("删除自选股").setMessage(temp)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dlg, int sumthin) {
								// 删除指定的
								// 1.本地 2.web服务器
								if (FundApp.mPassFlag) {
									StockSyncManager.getInstance().SyncOperation(SyncRequest.SyncOP.DELSTOCKSIMPLE,
											afund[0]);
								}
								FundSelfSelectFundManagerActivity.this.saveRemoveChange(position);
								FundSelfSelectFundManagerActivity.this.dragListAdapter.removeItem(position);
								FundSelfSelectFundManagerActivity.this.dragListAdapter.notifyDataSetChanged();
								dlg.cancel();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int sumthin) {
								dlg.cancel();
							}
						}).show();
			}
		});
		dragListAdapter.notifyDataSetChanged();

	}

	private void saveRemoveChange(int thePosition) {
		int position = thePosition;
		// position indexes the current category list, not the global one, so the removal is done
		// by code.
		String code = tmp.get(position)[0];

		global.removeSelfStockListByCode(code);
		new Thread(new WriteToText()).start();
	}

	/**
	 * Used as the Runnable of a new Thread. The file name depends on login state, and all
	 * exceptions are swallowed.
	 */
	class WriteToText extends Thread {
		public void run() {
			try {
				sleep(0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				String fileName = null;
				if (FundApp.mPassFlag) {
					fileName = "syncstock.txt";
				} else {
					fileName = "blog.txt";
				}
				// Locking on TextFileOperation.class serializes writes from the threads started by
				// saving and removing.
				synchronized (TextFileOperation.class) {
					TextFileOperation.save(fileName, getNeedWriteContent());
				}
			} catch (Exception e) {
			}
		}
	}

	private String getNeedWriteContent() {
		// Writes "code,name;" for each global entry, for example two funds give "A,x;B,y;".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < global.getSelfStockListSize(); i++) {
			sb.append(global.getSelfStockList(i)[0] + ",");
			sb.append(global.getSelfStockList(i)[1] + ";");
		}

		return sb.toString();
	}

	/**
	 * 同步
	 * @param view
	 */
	public void syncFund(View view) {
		// When not logged in, the sync login screen opens with request code 1. Otherwise the sync
		// runs, and its result comes back through mHandler to obtainMsg.
		if (!FundApp.mPassFlag) {
			setGoBack();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(ISFROMSELFMANAGE, true);
			this.startActivityForResult(intent, 1);
		} else {
			startProgress();
			// 同步
			SyncSelfFundManager.getInstance(this).syncFund(mHandler);
		}
	}

	/**
	 * 导入
	 * @param view
	 */
	public void importFund(View view) {
		// Progress starts before the check. On the login path, onActivityResult with request code
		// 2 closes it if the user is still not logged in.
		startProgress();
		if (com.elveza.android.fund.activity.fundtrade.LoginActivity.bHasLogined
				&& !Functions.isNull(FundApp.mUser.getUID())) {
			SyncSelfFundManager.getInstance(this).importFund(mHandler);
		} else {
			setGoBack();
			Intent it = new Intent(FundSelfSelectFundManagerActivity.this,
					com.elveza.android.fund.activity.fundtrade.LoginActivity.class);
			it.putExtra("importselffund", true);
			startActivityForResult(it, 2);
		}
	}

	@Override
	public void setGoBack() {
		Bundle bundle = new Bundle();
		bundle.putString("back2", this.getClass().getName());
		FundApp.GoBack.push(bundle);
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
	public void obtainMsg(Message msg) {
		closeProgress();
		if (msg.what == 0) {
			Toaster.showToast(this, (String) msg.obj);
		} else if (msg.what == 1) {
			initData();
			onTopMenuClicked(mTopMenuSelect);
			Toaster.showToast(this, "同步完成");
		} else if (msg.what == 2) {
			Toaster.showToast(this, (String) msg.obj);
		} else if (msg.what == 3) { // 导入基金
			int size = msg.arg1;
			// With a count of 0, arg2 of 0 means no holdings. Otherwise the dialog reports 0
			// imported funds.
			if (size == 0) {
				if (msg.arg2 == 0) { // 没有持仓
					Toaster.showToast(this, "您的持仓基金为空，赶快购买吧！");
				} else {// 都是自选基金
					Toaster.showDialog(this, "温馨提示：", "成功导入" + size + "只基金", "知道了");
				}
			} else {
				// The lists are rebuilt only after the user dismisses the dialog.
				Toaster.showDialog(this, "温馨提示：", "成功导入" + size + "只基金", "知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						initData(); // 初始化数据
						onTopMenuClicked(mTopMenuSelect);
					}
				});
			}
		} else if (msg.what == 88) {
			Toaster.showToast(this, "同步失败，请重新尝试");
		} else if (msg.what == 66) {
			Toaster.showToast(this, "同步失败，请重新尝试");
		}
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 同步基金或者导入持仓基金
		if (requestCode == 2) {
			// The import is retried only if the trade login now holds a user ID.
			if (com.elveza.android.fund.activity.fundtrade.LoginActivity.bHasLogined
					&& !Functions.isNull(FundApp.mUser.getUID())) {
				startProgress();
				// 导入
				SyncSelfFundManager.getInstance(this).importFund(mHandler);
			} else {
				closeProgress();
			}
		} else if (requestCode == 1) {
			// The sync login path always rebuilds the lists. The toast is skipped only when the
			// result code is NO_LOGIN.
			closeProgress();
			initData(); // 初始化数据
			onTopMenuClicked(mTopMenuSelect);
			if (resultCode != NO_LOGIN) {
				Toaster.showToast(this, "同步完成");
			}
		}
	}
}
