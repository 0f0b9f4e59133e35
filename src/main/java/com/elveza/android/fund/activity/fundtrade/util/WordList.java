/*
 * Loads the rare-character table once per process into a static WordContainer. getWordContainer
 * tries the downloaded file under the app's storage path and falls back to the bundled asset. If
 * both fail it returns an empty table, so callers never get null.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.Context;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.ui.sortlistview.SortModel;
import com.elveza.android.fund.ui.sortlistview.WordContainer;
import com.elveza.android.fund.util.Functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 生僻字表：读安装包自带的或已下载的生僻字文件，交给 PullParseService 解析
 */
public class WordList {
	/** 安装包 assets 里自带的生僻字文件 */
	public static final String ASSET_FILE_NAME = "rale.xml";
	/** 下载的生僻字文件，与 SearchRarelyWordActivity 存放的同名 */
	public static final String SAVE_FILE_NAME = "rale.xml";

	/**
	 * Shared by all instances; whichever load succeeds last sets it.
	 */
	private static WordContainer wordContainer;

	private Context mContext;

	public WordList(Context context) {
		mContext = context;
	}

	/**
	 * 读安装包自带的生僻字文件；读不到时 FundApp.raleList 保持原样
	 */
	public void loadAssertFileLogic() {
		InputStream in = null;
		try {
			in = mContext.getAssets().open(ASSET_FILE_NAME);
			// On a read or parse failure wordContainer keeps its previous value.
			wordContainer = PullParseService.getNamesFromFileServer(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
	}

	/**
	 * 读下载的生僻字文件，还没下载过就读自带的
	 */
	public void loadWordFileLogic() {
		File file = new File(Functions.getFileStoragePath(mContext) + SAVE_FILE_NAME);
		// With no download yet, the bundled file is read instead; a download that fails to parse
		// also falls back to it below.
		if (!file.exists()) {
			loadAssertFileLogic();
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			wordContainer = PullParseService.getNamesFromFileServer(in);
		} catch (Exception e) {
			e.printStackTrace();
			loadAssertFileLogic();
		} finally {
			close(in);
		}
	}

	/**
	 * 当前的生僻字表，第一次用时载入；什么都读不到时是空表
	 */
	public static WordContainer getWordContainer() {
		if (wordContainer == null) {
			// Uses the application instance as context, so this works without an activity.
			new WordList(FundApp.getFundAppInstance()).loadWordFileLogic();
		}
		if (wordContainer == null) {
			wordContainer = new WordContainer();
			// The empty fallback stays in place, so later calls do not try loading again.
			wordContainer.setSourceDateList(new ArrayList<SortModel>());
		}
		return wordContainer;
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				// Close errors are ignored, since the data has already been read or has failed.
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
