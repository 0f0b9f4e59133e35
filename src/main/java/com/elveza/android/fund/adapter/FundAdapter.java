/*
 * Supplies a TableView's left and right cells by delegating both to a GetViewCallBack, passing
 * along its context, inflater and itself. It also edits the self-selected fund list held by
 * FundApp. addFund and removeFund change that shared list and then start a background thread that
 * writes the whole list as "code,name;" pairs. The target file is syncstock.txt when
 * FundApp.mPassFlag is set, otherwise blog.txt.
 */
package com.elveza.android.fund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.ui.table.TableView;
import com.elveza.android.fund.util.TextFileOperation;

import java.util.List;

public class FundAdapter extends TableView.TableAdapter {
	private GetViewCallBack mCallBack;
	private LayoutInflater mInflater;
	private Context mContext;

	public FundAdapter(Context iContext, List topRowList, List normalList, GetViewCallBack callBack) {
		super(topRowList, normalList);
		this.mContext = iContext;
		mInflater = LayoutInflater.from(iContext);
		this.mCallBack = callBack;
	}

	public static interface GetViewCallBack {
		public View getLeftView(List list, int position, View convertView, ViewGroup parent, Context mContext,
				LayoutInflater mInflater, FundAdapter adapter);

		public View getRightView(List list, int position, View convertView, ViewGroup parent, Context mContext,
				LayoutInflater mInflater, FundAdapter adapter);
	}

	@Override
	public View getLeftView(List list, int position, View convertView, ViewGroup parent) {
		// With no callback, the recycled view is returned unchanged, which can be null for a new
		// cell.
		return mCallBack != null ? mCallBack.getLeftView(list, position, convertView, parent, mContext, mInflater,
				this) : convertView;
	}

	@Override
	public View getRightView(List list, int position, View convertView, ViewGroup parent) {
		return mCallBack != null ? mCallBack.getRightView(list, position, convertView, parent, mContext, mInflater,
				this) : convertView;
	}

	public void setGetViewCallBack(GetViewCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public boolean removeFund(String code) {
		boolean bRem = false;
		boolean removed = FundApp.getFundAppInstance().removeSelfStockListByCode(code);
		// The file is rewritten only when the removal succeeded; a code not in the list returns
		// false and leaves the file untouched.
		if (removed) {
			bRem = true;
			String filename = FundApp.mPassFlag ? "syncstock.txt" : "blog.txt";
			Thread mThread = new Thread(new WriteToText(filename));
			mThread.start();
		}

		return bRem;
	}
	
	public void addFund(String fundcode, String fundname, String fundtype){
		// 511880 一律按开放式基金处理
		if (fundcode.equals("511880")){
			fundtype = FundApp.FUND_TYPENAME_OPEN;
		}
		// fundInfo[1] holds a type prefix followed by the name; any type matching none of the
		// three checks below gets FUND_TYPE_OPEN.
		String[] fundInfo = { fundcode, "" };
		if (fundtype.equals(FundApp.FUND_TYPENAME_CURRENCY)) {
			fundInfo[1] = FundApp.FUND_TYPE_CURRENCY + fundname;
		} else if (fundtype.equals(FundApp.FUND_TYPENAME_FINANCIALSERVICE)) {
			fundInfo[1] = FundApp.FUND_TYPE_FINANCIALSERVICE + fundname;
		} else if (fundtype.equals(FundApp.FUND_TYPENAME_CLOSEENDFUND)) {
			fundInfo[1] = FundApp.FUND_TYPE_CLOSEENDFUND + fundname;
		} else {
			fundInfo[1] = FundApp.FUND_TYPE_OPEN + fundname;
		}
		FundApp.getFundAppInstance().addToSelfStockList(fundInfo);
		// Each call starts its own writer, and each writer saves the full list as it reads it when
		// running, not just the single change.
		String filename = FundApp.mPassFlag ? "syncstock.txt" : "blog.txt";
		Thread mThread = new Thread(new WriteToText(filename));
		mThread.start();
	}

	class WriteToText extends Thread {
		private String mFileName;

		public WriteToText(String fileName) {
			mFileName = fileName;
		}

		@Override
		public void run() {
			try {
				sleep(0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The content is built on the worker thread, so it reflects the shared list at the
			// moment the thread runs.
			String content = getNeedWriteContent();
			try {
				TextFileOperation.save(mFileName, content);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Joins every entry as code, comma, prefixed name, semicolon; for example, entries {"1","A"}
	 * and {"2","B"} give "1,A;2,B;", and an empty list gives "".
	 */
	private String getNeedWriteContent() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < FundApp.getFundAppInstance().getSelfStockSize(); i++) {
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[0] + ",");
			sb.append(FundApp.getFundAppInstance().getSelfStockList(i)[1] + ";");
		}
		return sb.toString();
	}
}
