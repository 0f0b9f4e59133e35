/*
 * Keeps a local SQLite table of funds and stocks and answers lookups on it. The database directory
 * is chosen once: external storage when it is mounted, otherwise the app's files directory. On
 * first open, a bundled raw database is copied into place. Updates come as UpdateItem rows that
 * are upserted or deleted by code inside one transaction. A version number is kept both as a
 * special "dbversion" row and as SQLite's user version. Digit-only keys are routed to CodeQuerier
 * and all other keys to PinyinQuerier, and processResult turns the returned cursors into Fund
 * objects.
 */
package com.elveza.android.fund.stockquery;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.Environment;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;
import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.util.AppTypeManager;
import com.elveza.android.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 数据库financial Assistant，联系个股
 */
public class StockQueryHelper {

	/**
	 * 数据库
	 */
	public static final String DATABASE_FILENAME = "fund382.db";

	/**
	 * Computed once at class load; StockTableUpdater can reassign it, and every later open uses
	 * whichever path was assigned last.
	 */
	public static String DATABASE_PATH = getFilePath(FundApp.getFundAppInstance());

	/**
	 * Default row limit when queryStock is called without one.
	 */
	private static final int MAX_RESULTS_LENGTH = 9999;

	public static final int ALL_MARKET = 1;// 上深，指数，板
	public static final int ONLY_SH_SZ = 2;// 上深

	public static final String COMPLETE_PRIORITY = "complete_priority";
	public static final String INCOMPLETE_PRIORITY = "incomplete_priority";
	public static final String NORMAL_PRIORITY = "normal_priority";
	public static final String SPECIAL_PRIORITY = "special_priority";

	/**
	 * 动态切换查询模式，查询SH/SZ或者全市场
	 * 
	 * @param mode
	 *            ALL_MARKET | ONLY_SH_SZ
	 */
	public static void SwitchQuerierMode(int mode) {
		// Both queriers keep the mode in static fields, so the switch applies to every later query
		// in the process until it is switched again.
		CodeQuerier.QUERY_MODE = mode;
		PinyinQuerier.QUERY_MODE = mode;
	}

	/**
	 * 备用目录的绝对路径
	 */
	public static String getFilePath(Context context) {
		// Ends with a separator so DATABASE_FILENAME can be appended directly.
		String path = Environment.getExternalStorageDirectory() + File.separator + AppTypeManager.getAppDirName() + File.separator;
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		boolean mounted = Environment.getExternalStorageState().equals("mounted");
		String absolutePath = context.getFilesDir().getAbsolutePath() + "/";

		return (mounted) ? path : absolutePath;
	}

	public static SQLiteDatabase openDatabase(Context context) {
		// 数据库路径和数据库名
		SQLiteDatabase database = null;
		try {
			String databaseFilename = DATABASE_PATH + DATABASE_FILENAME;
			File dir = new File(DATABASE_PATH);
			// mkdir creates only the last directory level, so the parent of DATABASE_PATH must
			// already exist.
			if (!dir.exists()) {
				dir.mkdir();
			}
			// The bundled copy is written only when no file is present, so a database that was
			// already updated is kept as it is.
			if (!(new File(databaseFilename)).exists()) {
				InputStream is = context.getResources().openRawResource(R.raw.fund382); // 欲导入的数据库
				FileOutputStream fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[8192];
				int count = 0;
				// Copies in 8 KB chunks until read returns -1 at end of stream.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
			// 打开数据库
		} catch (Exception e) {
			// Any failure is printed and null is returned, so callers must check for null, as
			// StockTableUpdater.update does.
			e.printStackTrace();
		}
		return database;
	}

	public static SQLiteDatabase createDatabase(Context context) {
		SQLiteDatabase database;
		try {
			String databaseFilename = DATABASE_PATH + DATABASE_FILENAME;
			File dir = new File(DATABASE_PATH);
			if (!dir.exists()) {
				dir.mkdir();
			}

			File file = new File(databaseFilename);
			// Recreates from scratch: any existing file is removed before the schema is built.
			if (file.exists()) {
				file.delete();
			}
			database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase sqlitedatabase, SQLiteCursorDriver sqlitecursordriver,
						String s, SQLiteQuery sqlitequery) {
					return null;
				}
			});
			createStockTable(database);
			createCodeFile(database);
			// The handle is closed before it is returned, so a non-null result only signals that
			// the schema was built and null signals failure.
			database.close();

		} catch (Exception e) {
			e.printStackTrace();
			database = null;
		}
		return database;
	}

	private static void createCodeFile(SQLiteDatabase database) {
		String create_sql = "CREATE TABLE CodeFile (content blob not null);";
		database.execSQL(create_sql);
	}

	private static void createStockTable(SQLiteDatabase database) {
		// code is the primary key, so "replace into" overwrites the row with the same code instead
		// of adding a duplicate.
		String create_sql = "CREATE TABLE StockTable (code VARCHAR primary key,name VARCHAR,  pinyin VARCHAR, market VARCHAR, marketID VARCHAR, fundType VARCHAR , fundTypeCode VARCHAR);";
		database.execSQL(create_sql);
		String create_index_sql = "CREATE INDEX _idx ON StockTable(code ASC,pinyin ASC,name ASC);";
		database.execSQL(create_index_sql);
	}

	public static void updateDataBase(SQLiteDatabase database, List<UpdateItem> items) {
		// All items go through one transaction: if any statement throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back every change. A null list commits nothing.
		database.beginTransaction();
		try {
			int total = items == null ? 0 : items.size();
			UpdateItem item;
			@SuppressWarnings("unused")
			int countDel = 0;
			for (int i = 0; i < total; i++) {
				item = items.get(i);
				// Only the exact value "delete" removes the row; any other value upserts it.
				if (item.needDelate.equals("delete")) {
					countDel++;
					deleteDateBase(database, item);
				} else
					updateDataBase(database, item);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public static void updateDataBase(SQLiteDatabase database, UpdateItem item) {
		// The order of getALL must match this column list.
		database.execSQL(
				"replace into StockTable(code, name, pinyin, market, marketID, fundType,fundTypeCode) values(?,?,?,?,?,?,?);",
				item.getALL());
	}

	public static void deleteDateBase(SQLiteDatabase database, UpdateItem item) {
		database.execSQL("delete from StockTable where code=?", new Object[] { item.code });
	}

	/**
	 * Subtracts each cursor's row count from rest_limit and returns what is left. For example, a
	 * limit of 10 with cursors of 3 and 4 rows returns 3. Rows are not capped, so the result can
	 * go negative. Columns are read by position as code, name, type and type code, so queries must
	 * select them in that order. Null cursors are skipped, and every other cursor is closed here.
	 */
	public static int processResult(List<Fund> result, Cursor cursor[], int rest_limit) {
		int total;
		total = cursor == null ? 0 : cursor.length;
		for (int i = 0; i < total; i++) {
			Cursor _curse = cursor[i];
			if (_curse != null) {
				int count = _curse.getCount();
				rest_limit -= count;
				while (_curse.moveToNext()) {
					String code = _curse.getString(0);
					String name = _curse.getString(1);
					String fundtype = _curse.getString(2);
					String fundtypeCode = _curse.getString(3);

					result.add(new Fund(name, code, fundtype, fundtypeCode));
				}
				_curse.close();
			}
		}
		return rest_limit;
	}

	public static List<Fund> queryStock(SQLiteDatabase database, String key) {
		return queryStock(database, key, MAX_RESULTS_LENGTH);
	}

	public static List<Fund> queryStock(SQLiteDatabase database, String key, int limit) {
		// One to six digits, for example "600", selects a code search; "60a" or "1234567" falls
		// through to pinyin.
		if (key.matches("^[0-9]{1,6}$")) {
			return CodeQuerier.query(database, key, limit);
		} else {
			List<Fund> result = PinyinQuerier.query(database, key, limit);
			return result;
		}
	}

	public static Fund queryStockByCode(SQLiteDatabase database, String code, String type) {
		return CodeQuerier.queryStockByCodeAndType(database, code, type);
	}

	public static String queryStockTypeByCode(SQLiteDatabase database, String code) {
		return CodeQuerier.queryStockByCode(database, code);
	}

	public static List<Fund> queryStockByCode(SQLiteDatabase database, String fullCode) {
		List<Fund> result = new LinkedList<Fund>();
		// The first two characters of fullCode are the market and the rest is the code: "XY000001"
		// gives market "XY" and code "000001". fullCode must be at least two characters long.
		processResult(result, CodeQuerier.queryStockByCode(database, fullCode.substring(2), fullCode.substring(0, 2)),
				1);
		return result;
	}

	private static Fund parseStock(Cursor cursor) {
		if (cursor == null)
			return null;
		else {
			ArrayList<Fund> list = new ArrayList<Fund>(1);
			processResult(list, new Cursor[] { cursor }, 1);
			// Returns the first row of the cursor only.
			return list.get(0);
		}
	}

	public static Fund queryNextStock(SQLiteDatabase database, String fullCode) {
		String marketCode = fullCode.substring(0, 2);
		String code = fullCode.substring(2);
		return parseStock(CodeQuerier.queryNextStock(database, marketCode, code));
	}

	public static Fund queryPreviousStock(SQLiteDatabase database, String fullCode) {
		String marketCode = fullCode.substring(0, 2);
		String code = fullCode.substring(2);
		return parseStock(CodeQuerier.queryPreviousStock(database, marketCode, code));
	}

	/** 设置版本号 */
	public static void setDBVersion(SQLiteDatabase database, int ver) {
		database.beginTransaction();
		try {
			// The version is stored as a row whose code is "dbversion" and whose name holds the
			// number; its other columns stay null.
			database.execSQL("replace into StockTable(code, name) values(?,?);",
					new String[] { "dbversion", String.valueOf(ver) });
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** 获取更新的版本 */
	public static int getDBVersion(SQLiteDatabase database) {
		int v;
		// Prefers the table row. When it is absent, as in the freshly copied bundled file,
		// SQLite's user version is used instead. A non-numeric row makes parseInt throw.
		if (CodeQuerier.queryDBVersion(database) == null) {
			// new create DataBase
			Logger.d("StockTableUpdater", "from_Database_Version");
			v = database.getVersion();
		} else {
			Logger.d("StockTableUpdater", "from_Table_Version");
			v = Integer.parseInt(CodeQuerier.queryDBVersion(database));
		}
		return v;
	}

	/**
	 * One row of the server feed, immutable once built.
	 */
	public static class UpdateItem {
		public final String code;
		public final String name;
		public final String pinyin;
		public final String market;
		public final String marketID;
		public final String fundtype;
		public final String fundtypeCode;
		public final String needDelate;

		public UpdateItem(String code, String name, String pinyin, String market, String marketid, String fundtype,
				String typecode, String needDelate) {
			this.code = code;
			this.name = name;
			this.pinyin = pinyin;
			this.market = market;
			this.marketID = marketid;
			this.fundtype = fundtype;
			this.fundtypeCode = typecode;
			this.needDelate = needDelate;
		}

		public String[] getALL() {
			return new String[] { code, name, pinyin, market, marketID, fundtype, fundtypeCode };
		}
	}

}
