/*
 * Keeps two lists of fund entries in one lazily created instance, one for 现金宝 (XJB) and one for
 * 定期宝 (DQB). Each list is saved as semicolon-joined text in fundxjb.txt or funddqb.txt on a
 * background thread, and is read back by splitting that text, dropping repeats and replacing the
 * list. The *FormText getters load from disk only when their list is empty. DQB entries are
 * pipe-separated records whose first field is the fund code, which the DQB lookups match on.
 */
package com.elveza.android.fund.data.manager;

import android.content.Context;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.fundtrade.FixedFundChooseData;
import com.elveza.android.fund.util.TextFileOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SpecialFundManager {
	
	private Context mContext;
	private static SpecialFundManager instance = null;
	private List<String> xjbfunds;// 现金宝的基金
	private List<String> dqbfunds;// 定期宝的基金

	/**
	 * The constructor takes mContext from FundApp, and getXJBFunds and getDQBFunds later call
	 * getFilesDir on it.
	 */
	public static synchronized SpecialFundManager getInstance() {
		if (instance == null) 
			instance = new SpecialFundManager();
		return instance;
	}

	private SpecialFundManager() {
		xjbfunds = new ArrayList<String>();
		dqbfunds = new ArrayList<String>();
		mContext = FundApp.getFundAppInstance();
	}

	public List<String> getXJBfunds() {
		return xjbfunds;
	}

	/**
	 * This replaces the list reference. A null here makes add and isXJBFund throw, but
	 * getXJBFundsFormText treats null as empty and reloads from the file.
	 */
	public void setXJBfunds(List<String> xjbfunds) {
		this.xjbfunds = xjbfunds;
	}

	public void addXJBFunds(String xjbfund) {
		xjbfunds.add(xjbfund);
	}

	/**
	 * The thread reads the list when it runs, not when this is called, so entries added between
	 * start and run are written as well. Any exception from the save is swallowed.
	 */
	public void saveXJBFundsToText(){//存储现金宝的基金数据
		String filename="fundxjb.txt";
		new WriteToTextXJB(filename).start();
	}
	
	/**
	 * 获得现金宝的基金数据
	 * 
	 * @return
	 */
	public List<String> getXJBFundsFormText(){
		// The file is read only when the list is null or empty. A list already filled, for example
		// by addXJBFunds, is returned as is and is not merged with the file.
		if(xjbfunds==null||xjbfunds.size()==0)
			getXJBFunds();
		return xjbfunds;
	}
	/**
	 * 判断基金是否在现金宝中
	 * 
	 * @param fundCode
	 * @return true：在
	 */
	public boolean isXJBFund(String fundCode) {
		// This is an exact match on whole entries, unlike isDQBFund, which compares only the code
		// field.
		return xjbfunds.contains(fundCode);
	}
	
	/**
	 * Every entry gets a trailing ';', so ["000001","000002"] becomes "000001;000002;". The
	 * reader's split(";") drops the trailing empty piece.
	 */
	private String getNeedWriteContentXJB(){
		StringBuffer contentSb=new StringBuffer();
		for(int i=0;i<getXJBfunds().size();i++)
			contentSb.append(getXJBfunds().get(i)+";");
		return contentSb.toString();
	}
	/**
	 * 读取现金宝基金代码列表
	 */
	public void getXJBFunds()
	{
		// The files directory is created if it is missing. A missing file then resets the list to
		// a new empty ArrayList, so nothing from earlier is kept.
		File fileDir = mContext.getFilesDir();
		if (!fileDir.exists()) 
			fileDir.mkdir();
		String filename="fundxjb.txt";
		File file = new File(fileDir, filename);
		if(!file.exists()){
			setXJBfunds(new ArrayList<String>());
			return;
		}
		ReadTextFileXJBFunds(filename);
	}
	/**
	 * 从文件中读取数据
	 */
	public void ReadTextFileXJBFunds(String iFileName) {
		// Only the first copy of each entry is kept, in file order: "A;B;A;" gives [A, B]. A null
		// text installs an empty list, and text with no ';' becomes a one-element list.
		Vector<String> newVecFreeStock = new Vector<String>();
		String fileText = TextFileOperation.readFile(iFileName);
		if(fileText!=null){
			String[] oneArray=fileText.split(";");
			for (String one : oneArray) {
				if (!newVecFreeStock.contains(one))
					newVecFreeStock.add(one);
			}
		}
		setXJBfunds(newVecFreeStock);
	}
	
	public List<String> getDQBfunds() {
		return dqbfunds;
	}

	public void setDQBfunds(List<String> dqbfunds) {
		this.dqbfunds = dqbfunds;
	}

	public void addDQBFunds(String dqbinfo) {
		dqbfunds.add(dqbinfo);
	}

	public void saveDQBFundsToText(){//存储定期宝的基金数据
		String filename="funddqb.txt";
		new WriteToTextDQB(filename).start();
	}
	
	/**
	 * 获得定期宝的基金数据
	 * 
	 * @return
	 */
	public List<String> getDQBFundsFormText(){
		if(dqbfunds==null||dqbfunds.size()==0)
			getDQBFunds();
		return dqbfunds;
	}
	/**
	 * 判断基金是否在定期宝中
	 * 
	 * @param fundCode
	 * @return true：在
	 */
	public boolean isDQBFund(String fundCode) {

		// Only the text before the first '|' is compared, so "000001|Name|5000|100" matches
		// "000001". Entries without a '|' never match.
		for (int i = 0; i < dqbfunds.size(); i++) 
			if (dqbfunds.get(i).indexOf("|") >= 0 && dqbfunds.get(i).substring(0, dqbfunds.get(i).indexOf("|")).equals(fundCode)) return true;
		return false;
	}
	
	/**
	 * The first matching entry is split on '|' and must give exactly four fields: code, name, max
	 * and minimum investment. If nothing matches or the count differs, an empty
	 * FixedFundChooseData is returned, never null. Because split drops trailing empties, "a|b|c|"
	 * gives three fields and so yields the empty object.
	 */
	public FixedFundChooseData getFixedFundChooseDataByCode(String fundCode){
		String [] oneFund =null;
		for (int i = 0; i < dqbfunds.size(); i++) {
			if (dqbfunds.get(i).indexOf("|") >= 0 && dqbfunds.get(i).substring(0, dqbfunds.get(i).indexOf("|")).equals(fundCode)) {
				oneFund=dqbfunds.get(i).split("\\|");
				break;
			}
		}
		FixedFundChooseData fund=new FixedFundChooseData();
		if(oneFund!=null&&oneFund.length==4){
			fund.setFundCode(oneFund[0]);
			fund.setFundName(oneFund[1]);
			fund.setMax(oneFund[2]);
			fund.setMinSgInvested(oneFund[3]);
		}
		return fund;
	}
	/**
	 * This uses the same ';' join as the XJB writer, with each full pipe record kept intact.
	 */
	private String getNeedWriteContentDQB(){
		StringBuffer contentSb=new StringBuffer();
		for(int i=0;i<getDQBfunds().size();i++)
			contentSb.append(getDQBfunds().get(i)+";");
		return contentSb.toString();
	}
	/**
	 * 读取定期宝基金列表
	 */
	public void getDQBFunds()
	{
		File fileDir = mContext.getFilesDir();
		if (!fileDir.exists()) 
			fileDir.mkdir();
		String filename="funddqb.txt";
		File file = new File(fileDir, filename);
		if(!file.exists()){
			setDQBfunds(new ArrayList<String>());
			return;
		}
		ReadTextFileDQBFunds(filename);
	}
	/**
	 * 从文件中读取数据
	 */
	public void ReadTextFileDQBFunds(String iFileName) {
		Vector<String> newVecFreeStock = new Vector<String>();
		String fileText = TextFileOperation.readFile(iFileName);
		if(fileText!=null){
			String[] oneArray=fileText.split(";");
			for (String one : oneArray) {
				if (!newVecFreeStock.contains(one))
					newVecFreeStock.add(one);
			}
		}
		setDQBfunds(newVecFreeStock);
	}
	
	/**
	 * The XJB list is saved under the given name, and exceptions from save are ignored.
	 */
	class WriteToTextXJB extends Thread{
		private String mFileName;
		public WriteToTextXJB(String filename) {
			mFileName=filename;
		}

		@Override
		public void run() {
			try {
				sleep(0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try{
				TextFileOperation.save(mFileName, SpecialFundManager.this.getNeedWriteContentXJB());
			}catch(Exception e){
				
			}
		};
	}
	/**
	 * This is the DQB counterpart of WriteToTextXJB, and it likewise ignores exceptions from save.
	 */
	class WriteToTextDQB extends Thread{
		private String mFileName;
		public WriteToTextDQB(String filename) {
			mFileName=filename;
		}

		@Override
		public void run() {
			try {
				sleep(0);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try{
				TextFileOperation.save(mFileName, SpecialFundManager.this.getNeedWriteContentDQB());
			}catch(Exception e){
				
			}
		};
	}
}
