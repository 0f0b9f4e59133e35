/*
 * Shows a searchable list of rare characters indexed by letter and returns the one the user taps.
 * onCreate loads local word data from WordList, sorts it with PinyinComparator and binds it to a
 * SortAdapter, then requests a version file. If the server version differs from the local
 * container's version, DownloadAsyncTask saves a new data file and isLoadFinish reloads and
 * rebinds the list. Typing narrows the list through filterData, and the side bar jumps to the
 * first entry of a touched letter. SourceDateList is the one full data set that sorting, filtering
 * and reloading all read.
 */
package com.elveza.android.fund.activity.fundtrade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.util.WordList;
import com.elveza.android.fund.ui.sortlistview.ClearEditText;
import com.elveza.android.fund.ui.sortlistview.PinyinComparator;
import com.elveza.android.fund.ui.sortlistview.SideBar;
import com.elveza.android.fund.ui.sortlistview.SortAdapter;
import com.elveza.android.fund.ui.sortlistview.SortModel;
import com.elveza.android.fund.ui.sortlistview.WordContainer;
import com.elveza.android.fund.ui.titlebar.GTitleBar;
import com.elveza.android.fund.ui.titlebar.TitleFactory;
import com.elveza.android.fund.util.Functions;
import com.elveza.android.fund.util.HandlerInterface;
import com.elveza.android.fund.util.MyHandlerManager;
import com.elveza.android.fund.util.adutil.DownloadAsyncTask;
import com.elveza.android.global.HttpListenerActivity;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.http.SpecialResponse;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRarelyWordActivity extends HttpListenerActivity implements HandlerInterface,
		DownloadAsyncTask.LoadFinishInterface {

	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private Handler mHandler;
	private GTitleBar mTitleBar;

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	private WordContainer wordContainer = new WordContainer();
	private DownloadAsyncTask downloadAsyncTask;
	/**
	 * The full sorted list. filterData only reads it, and isLoadFinish clears and refills this
	 * same instance.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	public static String localVersion = "";
	/**
	 * Appended to the app's file storage path to form the download target.
	 */
	public static final String SAVE_FILE_NAME = "rale.xml";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rarely_word_layout);
		mHandler = MyHandlerManager.getHandlerManager().getHandler(this);
		// Local data is loaded and shown before the update request, so the list is filled even if
		// the version check fails.
		initViews();
		// 发送版本更新请求
		sendUpdate();
	}

	/** 初始化生僻字页面 */
	private void initViews() {
		mTitleBar = (GTitleBar) findViewById(R.id.titlebar_word);
		TitleFactory.setTitlebar(this, mTitleBar, 10, "生僻字");
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(onItemClickListener);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(textWatcher);

		downloadAsyncTask = new DownloadAsyncTask();
		downloadAsyncTask.setFinishInterface(this);
		// Sets adapter, which the side bar and filter listeners registered above read when they
		// fire.
		loadFileLogic();
	}

	/**
	 * 加载本地字符数据
	 */
	private void loadFileLogic() {
		// 先加载本地文件
		wordContainer = WordList.getWordContainer();
		// 对加载进来的字符转区首字母排序
		SourceDateList.addAll(wordContainer.getSourceDateList());
		// Sorting happens before the adapter is built, so positions from getPositionForSection
		// follow the displayed order.
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
	}

	/**
	 * 向服务器发送版本更新请求
	 */
	private void sendUpdate() {
		/* 准备数据-请求服务器 */
		SpecialRequest req = new SpecialRequest("http://203.0.113.10/api/rareCharacter.version.js");
		// httpCompleted matches on 26526 to send the reply to httpVersinCompleted.
		req.msg_id = 26526;
		req.encoding = "utf-8";
		sendRequest(req);
	}

	/**
	 * 右侧滚动条监听
	 */
	SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Only the first character of the touched letter is used. A result of -1 means no
			// entry has that section, and the list does not move.
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
			}

		}
	};
	/**
	 * listview监听
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// 新建Intent对象
			Intent intent = new Intent();
			// The tapped entry's name goes back under "raretext" with result code 187.
			intent.putExtra("raretext", ((SortModel) adapter.getItem(position)).getName());

			// 设置返回的resultCode，并将包含结果的ntent返回调用页面
			setResult(187, intent);
			SearchRarelyWordActivity.this.finish();
		}

	};

	/**
	 * edittext监听
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Runs on every change, deletions included, so clearing the field shows the full list
			// again.
			filterData(s.toString().trim());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void initView() {

	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public void obtainMsg(Message msg) {
		// Any handler message closes the progress indicator and binds a fresh adapter over the
		// full SourceDateList, which discards any active filter.
		closeProgress();
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
	}

	@Override
	public void httpCompleted(ResponseInterface resp) throws Exception {
		// Closed for every response, before the id is checked.
		closeProgress();
		if (resp != null && resp instanceof SpecialResponse) {
			SpecialResponse special_res = (SpecialResponse) resp;
			switch (special_res.msg_id) {
			case 26526:
				httpVersinCompleted(special_res.content);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * optString returns an empty string rather than null for a missing key, so a reply without
	 * "version" still reaches the comparison.
	 */
	private void httpVersinCompleted(String res) {
		try {
			Log.d(">>>>>>.生僻字>>>>>版本>>>>", res);
			JSONObject json = new JSONObject(res);
			// 服务器版本
			String internetVersion = json.optString("version");
			Log.d(">>>>>>.生僻字>>>>>版本号>>>>", internetVersion);
			if (internetVersion != null) {
				String myVersion = wordContainer.getVersion();
				Log.d("lastVersion>>>>>>>>>>>>", myVersion);
				// A null local version skips the download. Any mismatch starts it; for example,
				// local "3" against server "4" downloads, while "4" against "4" does not.
				if (myVersion != null && !myVersion.equals(internetVersion)) {
					Log.d("版本不一样>>>>>>>>>>>>", "gogogo>>>>>");
					// 跟本地版本不一样,需要下载最新文件
					// In parallel: execute() would queue it behind the SMS screens' countdown tasks.
					downloadAsyncTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
							"http://203.0.113.10/api/rarecharacter.xml",
							Functions.getFileStoragePath(SearchRarelyWordActivity.this) + SAVE_FILE_NAME });
				} else {
					// 版本一样不需要更新
					Log.d("版本一样>>>>>>>>>>>>", "gogogo>>>>>");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// 过滤后的list
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// Lowercased once, then compared against each name by substring and against getQuanPing by
		// exact match or prefix. For example, "zh" keeps every entry whose QuanPing starts with
		// "zh".
		String tempFilterString = filterStr.toString().toLowerCase();

		if (TextUtils.isEmpty(tempFilterString)) {
			// An empty filter passes SourceDateList itself, not a copy.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(tempFilterString.toString()) != -1
						|| sortModel.getQuanPing().equals(tempFilterString)
						|| sortModel.getQuanPing().startsWith(tempFilterString.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		adapter.updateListView(filterDateList);
	}

	/**
	 * Callback from DownloadAsyncTask. It rebuilds the data from the downloaded file, sorts it
	 * again and binds a new adapter, so any filter text stops having effect.
	 */
	@Override
	public void isLoadFinish() {
		// 字符文件下载完成，加载更新后的字符文件
		WordList wordList = new WordList(this);
		// Must run before getWordContainer so the container returned reflects the new file.
		wordList.loadWordFileLogic();
		wordContainer = WordList.getWordContainer();
		SourceDateList.clear();
		SourceDateList.addAll(wordContainer.getSourceDateList());
		// 对加载进来的字符转区首字母排序
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

	}

}
