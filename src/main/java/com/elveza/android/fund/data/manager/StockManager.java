/*
 * Loads the self-selected stock list from private files into two collections held on the FundApp
 * instance: code-and-name arrays (selfStockList) and codes alone (vecFreeStock). Either the sync
 * file syncstock.txt is read, or the local list, where a legacy blog.xml parsed with SAX wins over
 * blog.txt. When no file exists, both collections become empty. It also maps a code to server type
 * 1 or 2. mContext is null until setContext is called, so setContext must come before any file
 * method.
 */
package com.elveza.android.fund.data.manager;

import android.content.Context;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.Stock;
import com.elveza.android.fund.util.TextFileOperation;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 证券Manager，对于证券列表的读取以及一些常用的处理
 */
public class StockManager {

	private static final String TAG = "StockManager";
	private Context mContext;
	private static StockManager instance = null;

	public static synchronized StockManager getInstance() {
		if (instance == null) {
			instance = new StockManager();
		}
		return instance;
	}

	/**
	 * The argument is overwritten at once, so both overloads leave the FundApp instance as the
	 * context. Each returns the singleton for chaining.
	 */
	public StockManager setContext(Context iContext) {
		mContext = iContext;
		mContext = FundApp.getFundAppInstance();
		return instance;
	}

	public StockManager setContext() {
		mContext = FundApp.getFundAppInstance();
		return instance;
	}

	/**
	 * 按照股票代码区分使用那套服务器
	 * 
	 * @param stockCode
	 * @return
	 */
	public static byte getServerType(String stockCode) {
		// This uses ChooseServer, not ChooseServerNew. For example, "SH600000" gives 1, while an
		// unmatched code or null gives 2.
		return ChooseSevUtil.ChooseServer(stockCode);
	}

	/**
	 * 从本地加载自选股列表
	 * 
	 * @param iSyncFlag
	 */
	public void initFreeStock(boolean iSyncFlag) {
		File fileDir = mContext.getFilesDir();
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}

		// Both branches of the VecFreeStockIsEmpty check do the same thing. The result depends
		// only on whether the file exists: it is read if present, and otherwise the lists are
		// reset to empty.
		if (iSyncFlag) {
			File file = new File(fileDir, "syncstock.txt");
			try {
				if (FundApp.getFundAppInstance().VecFreeStockIsEmpty()) {
					if (!file.exists()) {
						initStockList(0);
					} else {
						ReadTextFile("syncstock.txt");
					}
				} else {
					if (!file.exists()) {
						initStockList(0);
					} else {
						ReadTextFile("syncstock.txt");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			File file = new File(fileDir, "blog.txt");
			File file_old = new File(fileDir, "blog.xml");

			try {
				// The legacy blog.xml wins whenever it exists, even if blog.txt is also present.
				if (FundApp.getFundAppInstance().VecFreeStockIsEmpty()) {
					if (file_old.exists()) {
						ReadXMLFile();
					} else {
						if (!file.exists()) {
							initStockList(0);
						} else {
							ReadTextFile("blog.txt");
						}
					}
				} else {
					if (file_old.exists()) {
						ReadXMLFile();
					} else {
						if (!file.exists()) {
							initStockList(0);
						} else {
							ReadTextFile("blog.txt");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 同步股票列表，当前不做任何处理
	 * 
	 * @param stockStream
	 */
	public void SyncStockList(String stockStream) {
	}

	/**
	 * 获取并且重置回本地股票列表
	 * 
	 */
	public void reset2LocalStockList() {
		// This uses the same file order as the non-sync path of initFreeStock but has no
		// try/catch, so an exception, such as mContext still being null, reaches the caller.
		File fileDir = mContext.getFilesDir();
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		// 默认的股票列表文件名
		File file = new File(fileDir, "blog.txt");

		File file_old = new File(fileDir, "blog.xml");

		if (file_old.exists()) {
			ReadXMLFile();
		} else {
			if (!file.exists()) {
				initStockList(0);
			} else {
				ReadTextFile("blog.txt");
			}
		}

	}

	/**
	 * 清除同步列表
	 */
	public void clearSyncList() {
		File fileDir = mContext.getFilesDir();
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		// 同步列表的存储文件名
		File file = new File(fileDir, "syncstock.txt");
		// The result of delete is ignored, so a missing file is not an error. Afterwards
		// initFreeStock(true) finds no sync file and installs empty lists.
		file.delete();
	}

	/**
	 * 从XML中读取
	 */
	public void ReadXMLFile() {
		try {
			// StockListParserHandler yields Fund objects, and their code and name fill both lists.
			// initStockList(0) empties the lists first, so the parsed entries replace the old
			// ones.
			InputStream input = mContext.openFileInput("blog.xml");
			InputSource is = new InputSource(input);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			StockListParserHandler myExampleHandler = new StockListParserHandler();

			xr.setContentHandler(myExampleHandler);
			xr.parse(is);
			ArrayList<Fund> stockNumList = myExampleHandler.getList();
			initStockList(0);
			for (int i = 0; i < stockNumList.size(); i++) {
				String[] temp = { stockNumList.get(i).getmFundCode(), stockNumList.get(i).getmFundName() };
				// Inserts at index i into the freshly emptied lists, so parsed entries
				// replace whatever the lists held before.
				FundApp.getFundAppInstance().getSelfStockList().add(i, temp);
				FundApp.getFundAppInstance().getVecFreeStock().add(i, stockNumList.get(i).getmFundCode());
			}
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 从文件中读取数据
	 */
	public void ReadTextFile(String iFileName) {
		// Each ';' record is split on ',' and the whole array is kept, with the first field used
		// as the code for duplicate checks. For example, "SH600000,Alpha;SH600000,Beta" keeps only
		// Alpha. Both collections are built fully and then installed together, so they stay in the
		// same order.
		Vector<String[]> selfStockList = new Vector<String[]>();
		Vector<String> vecFreeStock = new Vector<String>();
		String fileText = TextFileOperation.readFile(iFileName);
		if (fileText != null) {
			String[] oneArray = fileText.split(";");
			for (String one : oneArray) {
				String[] selfStock = one.split(",");
				if (!vecFreeStock.contains(selfStock[0])) {
					selfStockList.add(selfStock);
					vecFreeStock.add(selfStock[0]);
				}
			}
		}
		FundApp.getFundAppInstance().setSelfStockList(selfStockList);
		FundApp.getFundAppInstance().setVecFreeStock(vecFreeStock);

	}

	/**
	 * 初始化股票信息
	 * 
	 * @param index
	 */
	public void initStockList(int index) {

		// Only index 0 does anything: it installs new empty Vectors for both collections. Any
		// other value leaves them unchanged.
		if (index == 0) {

			Vector<String> vecFreeStock1 = new Vector<String>();
			Vector<String[]> vecFreeStock2 = new Vector<String[]>();

			FundApp.getFundAppInstance().setVecFreeStock(vecFreeStock1);
			FundApp.getFundAppInstance().setSelfStockList(vecFreeStock2);
		}
	}

	/**
	 * 根据代码选择服务器类型
	 * 
	 */
	private static class ChooseSevUtil {

		/**
		 * The default of 2 covers null and unmatched codes. startsWith is case-sensitive, so
		 * "sh600000" gets 2.
		 */
		public static byte ChooseServer(String code) {
			byte type = 2;
			if (code != null) {
				if (code.startsWith("SH") || code.startsWith("SZ") || Stock.isBanKuai(code)) {
					type = 1;
				} else {
					type = 2;
				}
			}
			return type;
		}

		/**
		 * This matches ChooseServer but also sends codes accepted by Stock.isGZQH to type 1.
		 */
		public static byte ChooseServerNew(String code) {
			byte type = 2;
			if (code != null) {
				if (code.startsWith("SH") || code.startsWith("SZ") || Stock.isBanKuai(code) || Stock.isGZQH(code)) {
					type = 1;
				} else {
					type = 2;
				}
			}
			return type;
		}
	};
}
