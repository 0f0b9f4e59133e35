/*
 * Lets the user type a stock code on an on-screen keyboard and lists the stocks in a local SQLite
 * database that match it. Each text change restarts a countdown; when it ends it wakes a
 * background QueryThread, which runs setSend to query the database and passes the results through
 * Handlers to the UI thread, where the list adapter is rebuilt. onResume creates the thread, timer
 * and database connection, and onPause stops or closes them. A network response, read from a JSON
 * "datas" array, can also replace the list while the input is one to six letters or digits.
 * Tapping a result opens the detail screen and finishes this one.
 */
package com.elveza.android.fund.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.adapter.GubaStockQueryAdapter;
import com.elveza.android.fund.adapter.ServerListAdapter;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.stockquery.StockQueryHelper;
import com.elveza.android.fund.stockquery.StockTableUpdater;
import com.elveza.android.fund.ui.Interface.ActivityInterface.SearchTiTle;
import com.elveza.android.fund.ui.keyboard.LeftKeyBoardView;
import com.elveza.android.fund.ui.keyboard.StockQueryKeyBoardView;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.GoBackable;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能：个股查询
 */
public class GubaStockQuery extends RequestBaseActivity
		implements
			
			GoBackable,SearchTiTle {
	/**
	 * Keeps the QueryThread loop running. onResume sets it true and onPause sets it false, and
	 * httpCompleted ignores responses while it is false.
	 */
	private boolean isRun = false;
	private QueryThread queryThread;
	private GTitleBar titleBar;
	private LeftKeyBoardView leftKeyBoardView;
	private TextView sorry;
	/**
	 * getIntentSet can overwrite this from an extra. intialView registers the item click listener
	 * only if it is true then, and setSend changes it for each query.
	 */
	private boolean isItemClickable = true;//个股查询结果是否可被点击
	private String titleName = "个股查询";
	boolean isLooked;
	SharedPreferences sp;

	/**
	 * Set from the "WebExplorer" extra. When true, onKeyDown handles every key by hiding the
	 * keyboard or finishing.
	 */
	Boolean tag=false;

	private final TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Calling cancel before start means only the last change in a burst reaches onFinish. The
		// delay is 0 ms when the database is open and 500 ms otherwise, so a burst of changes
		// collapses into one query.
		public void afterTextChanged(Editable s) {
			input = s.toString();
			if (input.length() == 0) {
				deleteText.setVisibility(View.INVISIBLE);
			} else {
				deleteText.setVisibility(View.VISIBLE);
			}
			// This fixed input shows a confirmation dialog whose positive button has an empty
			// handler.
			if (input.equals("pppppp")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GubaStockQuery.this);
				builder.setMessage("是否开始服务器测速?").setCancelable(false)
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
			allowSuggest = true;
			// onPause nulls counter, so a text change that arrives after a pause creates a new one
			// here.
			if (counter == null) {
				counter = new QueryCount(isDataBaseAvailable ? 0 : 500,
						isDataBaseAvailable ? 0 : 500);

			}
			counter.cancel();
			counter.start();
		}
	};
	/**
	 * Runs on the thread that created the activity. It copies the results into match, marking each
	 * fund with whether the app's free-stock list already holds its code. If allowSuggest is still
	 * set, it wakes the thread once more, so input typed while this search ran gets queried. That
	 * wake-up is needed because onFinish skips it while isInSearch is true. Clearing the flag
	 * afterwards prevents a further round.
	 */
	private final Handler setDataFromLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Fund> results = (List<Fund>) msg.obj;
			match.clear();
			int count = results.size();
			if (count > 0) {
				Fund f0;
				for (int i = 0; i < count; i++) {
					f0 = results.get(i);
					f0.setmIsAdd(FundApp.getFundAppInstance()
							.vecFreeStockHasStock(f0.getmFundCode()));
					match.add(f0);
				}
			}
			datachangeHandler.sendEmptyMessage(0);
			closeProgress();
			isInSearch = false;
			if (allowSuggest) {
				synchronized (queryThread) {
					queryThread.notify();
				}
			}
			allowSuggest = false;
		}
	};
	/**
	 * Builds a new adapter over match and the current input on each message, so the highlight
	 * input and the rows stay in step.
	 */
	private final Handler datachangeHandler = new Handler() {
		public void handleMessage(Message msg) {
			ListAdapter l = createQueryResultAdapter();

			list.setAdapter(l);
			if (l.getCount() != 0) {
				list.setVisibility(View.VISIBLE);
			}
			list.setVisibility(View.VISIBLE);
			super.handleMessage(msg);
		}
	};

	/**
	 * msg.what is the serverType of 0 to 3 chosen in setSend, narrowed to a byte for the server
	 * list adapter.
	 */
	private final Handler chooseServerHandler = new Handler() {
		public void handleMessage(Message msg) {
			list.setAdapter(new ServerListAdapter(GubaStockQuery.this,
					(byte) msg.what));
			super.handleMessage(msg);
		}
	};

	private final Handler setDataFromNetworkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The network result is applied only while the current input is 1 to 6 ASCII letters
			// or digits. For example, "600519" passes, while "6005191" (7 characters) or an empty
			// string is ignored.
			if (input.matches("^[A-Za-z0-9]{1,6}$")) {
				match.clear();
				String in = (String) msg.obj;
				match.addAll(praseRes2(in));
				datachangeHandler.sendEmptyMessage(0);

			}
		}

	};
	private EditText edit;
	private StockQueryKeyBoardView stockQueryKeyBoardView;

	public void setGoBack() {
	}
	boolean hasClickItem = false;
	private ImageView deleteText;// 右边X图片
	private String input;
	private StockTableUpdater updater;
	private List<Fund> match;
	private QueryCount counter;
	private ListView list;
	private SQLiteDatabase database;
	private boolean isDataBaseAvailable;
	private boolean allowSuggest;
	private boolean isInSearch;

	/**
	 * Intent extras are read before intialView because intialView uses isItemClickable and
	 * titleName. The system keyboard is kept hidden on API levels above 10 because the on-screen
	 * keyboard view does the typing.
	 */
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.guba_stock_query);

		super.onCreate(savedInstanceState);
		updater = StockTableUpdater.getInstance(this);
		getIntentSet();
		intialView();
		hasClickItem = false;
		if (Build.VERSION.SDK_INT > 10) {
			GubaStockQuery.this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * While the updater is rewriting the table, it registers a callback that calls this method
	 * again when the update finishes. Until then isDataBaseAvailable stays false, and setSend
	 * shows the "Updating" placeholder.
	 */
	private void initDataBase() {
		boolean isInUpdate = updater.isInUpdate();
		if (!isInUpdate) {
			if (database == null || !database.isOpen()) {
				database = StockQueryHelper.openDatabase(this);
			}

		} else {
			updater.setOnFinishUpdateHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					GubaStockQuery.this.initDataBase();
					super.handleMessage(msg);
				}
			});
		}
		isDataBaseAvailable = database != null && database.isOpen();
	}

	/**
	 * The updater is closed in both branches. The database is closed and nulled only when no
	 * update is running.
	 */
	private void closeDataBase() {
		if (!updater.isInUpdate() && database != null && database.isOpen()) {
			updater.close();
			database.close();
			database = null;
		} else {
			updater.close();
		}
	}

	/**
	 * A fresh timer and thread are made on every resume because onPause discards the timer and
	 * ends the previous thread.
	 */
	@Override
	public void onResume() {
		StockQueryHelper.SwitchQuerierMode(1);
		initDataBase();
		if (mHttpHandler == null) {
			mHttpHandler = new HttpHandler(this, 1000);
		}
		counter = new QueryCount(isDataBaseAvailable ? 0 : 500,
				isDataBaseAvailable ? 0 : 500);
		isRun = true;
		queryThread = new QueryThread();
		new Thread(queryThread).start();
		super.onResume();
	}

	@Override
	public void onPause() {
		// isRun is cleared before notify, so the woken thread skips setSend and leaves its loop.
		isRun = false;
		synchronized (queryThread) {
			queryThread.notify();
		}
		closeDataBase();
		if (counter != null) {
			counter.cancel();
			counter = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		titleName = null;
		titleBar = null;
		edit = null;
		deleteText = null;
		list = null;
		stockQueryKeyBoardView = null;
		match.clear();
		match = null;
		input = null;
		counter = null;
		database = null;
		if (mHttpHandler != null) {
			mHttpHandler.stop();
			mHttpHandler = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 功能：个股查询的地方头部的图片，点击事件的初始化，选股器内容的初始化的
	 * 
	 */
	public void intialView() {
		edit = (EditText) this.findViewById(R.id.searchbox);
		list = (ListView) this.findViewById(R.id.list);
		sorry = (TextView) findViewById(R.id.sorry);
		deleteText = (ImageView) findViewById(R.id.deletetext);
		deleteText.setVisibility(View.INVISIBLE);
		// Only the clear icon acts. Emptying the field fires the watcher, and setSend then shows
		// an empty list without touching the database.
		View.OnClickListener clickHandler = new View.OnClickListener() {

			public void onClick(View v) {
				int iViewId = v.getId();
				switch (iViewId) {

					case R.id.deletetext : {
						edit.setText("");
						break;
					}
					case R.id.searchbox :
						break;

					default :
						break;
				}

			}

		};
		deleteText.setOnClickListener(clickHandler);
		edit.setOnClickListener(clickHandler);
		// Hides the system keyboard when the list is touched. Returning false lets scrolling and
		// item clicks still happen.
		list.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				return false;
			}
		});

		stockQueryKeyBoardView = (StockQueryKeyBoardView) findViewById(R.id.keyboard);
		stockQueryKeyBoardView.setEditText(edit);
		stockQueryKeyBoardView.setMaxLength(6);

		leftKeyBoardView = (LeftKeyBoardView) findViewById(R.id.left_keyboard);
		leftKeyBoardView.setVisibility(View.GONE);

		stockQueryKeyBoardView.setLeftKeyBoardView(leftKeyBoardView);
		stockQueryKeyBoardView.setQueryHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				list.getCount();
				super.handleMessage(msg);
			}
		});
		// Created here, before the first adapter is built and before onResume can start any query.
		match = new ArrayList<Fund>();
		if (isItemClickable) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!isItemClickable) {
						return;
					}

					// A fund for which JudgeIfIsCloseEndFund returns true does nothing here.
					// Otherwise the back stack is reset to return to FundHomeActivity, the fund is
					// passed serialized to the detail screen, and this activity finishes.
					ListAdapter adapter = (ListAdapter) parent.getAdapter();
					if (!((Fund) adapter.getItem(position))
							.JudgeIfIsCloseEndFund(GubaStockQuery.this)) {
						FundApp.GoBack.destoryAC(1);
						FundApp.GoBack.initialize();
						Bundle gobackBundle = new Bundle();
						gobackBundle.putBoolean("needClean", true);
						gobackBundle.putString("back2",
								FundHomeActivity.class.getName());
						FundApp.GoBack.push(gobackBundle);// 存储
						Intent intent = new Intent(GubaStockQuery.this,
								FundDetailActivityGroup.class);
						Bundle bundle = new Bundle();
						Fund fund = ((Fund) adapter.getItem(position));
						bundle.putSerializable("fund", fund);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}
			});
		}
		list.setAdapter(createQueryResultAdapter());

		edit.addTextChangedListener(watcher);

		GTitleBar mTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(mTitleBar, 2, this,
				titleName);

	}

	/**
	 * The row click listener sets hasClickItem, which makes onLeftButtonClick go to the
	 * self-selected screen instead of going back normally.
	 */
	private ListAdapter createQueryResultAdapter() {
		return new GubaStockQueryAdapter(this, match, new View.OnClickListener() {

			public void onClick(View v) {
				GubaStockQuery.this.hasClickItem = true;
			}
		}, input);
	}

	/**
	 * Connection failures show the shared CONNECTION_FAILED text, and other errors show the
	 * exception message.
	 */
	public void exception(Exception e, HttpHandler handler) {
		if (isConnectionException(e))
			failProgress(CONNECTION_FAILED);
		else
			failProgress(e.getMessage());
	}

	public void sendRequest(RequestInterface request) {
		mHttpHandler.sendRequest(request);
	}

	private void sendQueryList() {
		startProgress();
		setSend();
	}

	/**
	 * Runs on QueryThread and is synchronized against concurrent calls. Four fixed inputs map to
	 * serverType 0 to 3 and show a server list instead of stocks. With an open database, a
	 * non-empty input is queried. Zero rows become one placeholder Fund built from "tag_noFund"
	 * and the input, with clicks disabled. Without a database, one "Updating" placeholder is
	 * shown.
	 */
	private synchronized void setSend() {// 本地查询
		int serverType = -1;
		if (input.equals("xxxxxx"))
			serverType = 0;
		else if (input.equals("cccccc"))
			serverType = 1;
		else if (input.equals("zzzzzz"))
			serverType = 2;
		else if (input.equals("vvvvvv"))
			serverType = 3;
		if (serverType > -1) {
			chooseServerHandler.sendEmptyMessage(serverType);

		} else {
			list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			isItemClickable = true;
			if (isDataBaseAvailable || input.equals("")) {
				isInSearch = true;
				List<Fund> results;
				if (input.equals("")) {
					results = new LinkedList<Fund>();
				} else {
					results = StockQueryHelper.queryStock(database, input);
					if (results.size() == 0) {
						results.add(new Fund("tag_noFund", input));
						list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
						isItemClickable = false;
					}
				}
				Message msg = new Message();
				msg.obj = results;
				setDataFromLocalHandler.sendMessage(msg);
			} else {
				List<Fund> results = new LinkedList<Fund>();
				Fund f0 = new Fund("none", "none", "Updating");
				results.add(f0);
				Message msg = new Message();
				msg.obj = results;
				setDataFromLocalHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * With tag set, any key hides the on-screen keyboard if it is showing, or finishes the
	 * activity. Otherwise Back does the same but falls back to onLeftButtonClick, and Search is
	 * consumed. While finishing, every key is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (tag) {
			if (stockQueryKeyBoardView.isShown()) {
				stockQueryKeyBoardView.hide();
			} else {
				finish();
			}
			return true;
		} else {
			if (!isFinishing()) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (stockQueryKeyBoardView.isShown()) {
						stockQueryKeyBoardView.hide();
					} else {
						onLeftButtonClick();
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		}
		return true;

	}

	/**
	 * Left and right D-pad releases are consumed so they reach no other handler.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT :
			case KeyEvent.KEYCODE_DPAD_RIGHT :
				return true;
			default :
				return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Waits on its own monitor, which is the object the other methods lock and notify. Each notify
	 * triggers one setSend on this thread, and the loop ends once isRun is false.
	 */
	public class QueryThread implements Runnable {
		public void run() {
			while (isRun) {
				synchronized (this) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isRun) {
						setSend();
					}
				}
			}
		}
	}

	/**
	 * The countdown is used only for its delay: onTick does nothing, and onFinish wakes the query
	 * thread only when a change is pending and no search is running.
	 */
	public class QueryCount extends CountDownTimer {
		public QueryCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			if (allowSuggest) {
				synchronized (queryThread) {
					if (!isInSearch) {
						queryThread.notify();
					}
				}
			}
		}

		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * A null body counts as a failure with an empty message. A body that arrives after onPause is
	 * dropped, but the progress is still closed.
	 */
	public void httpCompleted(ResponseInterface re) {
		SpecialResponse resp = (SpecialResponse) re;
		String tmp = resp.content;
		if (tmp != null) {
			if (this.isRun) {
				setData(tmp);
			}
			closeProgress();

		} else {
			failProgress("");

		}
	}
	private void setData(String tmp) {
		Message msg = new Message();
		msg.obj = tmp;
		setDataFromNetworkHandler.sendMessage(msg);
	}
	/**
	 * Expects an object whose "datas" array holds arrays. A row [a, b, c, d, e, f] becomes new
	 * Fund(b, a, f, whether a is in the free-stock list). Any parse error clears the list, so the
	 * caller gets either every row or none.
	 */
	public static List<Fund> praseRes2(String content) {
		List<Fund> res = new ArrayList<Fund>();
		JSONObject o = null;
		Fund f0;
		try {
			o = (JSONObject) new JSONTokener(content).nextValue();
			JSONArray a = o.getJSONArray("datas");
			JSONArray js;
			int j = a.length();
			for (int i = 0; i < j; i++) {
				js = (JSONArray) a.get(i);
				f0 = new Fund(js.get(1).toString(), js.get(0).toString(),
						js.get(5).toString(), FundApp.getFundAppInstance()
								.vecFreeStockHasStock(js.get(0).toString()));
				res.add(f0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			res.clear();
		}
		return res;
	}
	@Override
	protected void getIntentData() {
		
		
	}
	
	/**
	 * When extras exist, titleName is replaced with the bundle's "titleName" value, which is null
	 * if that key is missing.
	 */
	protected void getIntentSet() {
		Intent intent = getIntent();
		tag=intent.getBooleanExtra("WebExplorer", false);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isItemClickable = bundle.getBoolean("isItemClickable", true);
				titleName = bundle.getString("titleName");
			}
		}
	}

	@Override
	protected void setIntentData() {
		
		
	}

	/**
	 * If a result row's own click listener fired, this resets the back stack to FundHomeActivity
	 * and opens FundSelfSelectedActivity. Otherwise it uses the shared GoBack navigation.
	 */
	@Override
	public void onLeftButtonClick() {
		if (hasClickItem) {
			FundApp.GoBack.destoryAC(1);
			FundApp.GoBack.initialize();
			Bundle gobackBundle = new Bundle();
			gobackBundle.putBoolean("needClean", true);
			gobackBundle.putString("back2", FundHomeActivity.class.getName());
			FundApp.GoBack.push(gobackBundle);// 存储

			final Intent intent = new Intent(this,
					FundSelfSelectedActivity.class);
			startActivity(intent);

			finish();
		} else {
			
			 FundApp.GoBack.goBack(GubaStockQuery.this);
		}
	}

	@Override
	protected void initView() {
		
		
	}

}
