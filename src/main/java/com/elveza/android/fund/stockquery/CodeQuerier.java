/*
 * Looks up securities in the SQLite table StockTable by their code. query binds the search text as
 * a prefix pattern against both the code and the name columns. It hands the resulting cursors and
 * the limit to StockQueryHelper.processResult, which fills a list of Fund. Helper lookups return
 * one value (fund type, the dbversion row, a Fund) or open cursors for one code in a market and
 * for its neighbouring row by _ROWID_; the caller closes those cursors. The tail, exact and
 * remaining match builders order by a priority column and add the SH/SZ filter only when
 * QUERY_MODE is 2.
 */
package com.elveza.android.fund.stockquery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.Stock;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

public class CodeQuerier {
	/**
	 * These are the ranks getPriority returns. queryMatchTail keeps rows whose priority column is
	 * below INDEX_PRIORITY_QT (4), and queryMatchRemanent keeps rows equal to it.
	 */
	public static final int INDEX_PRIORITY_SA = 0;
	public static final int INDEX_PRIORITY_HA = 1;
	public static final int INDEX_PRIORITY_ZX = 2;
	public static final int INDEX_PRIORITY_CY = 3;
	public static final int INDEX_PRIORITY_QT = 4;

	/**
	 * The Stock predicates are tested in a fixed order and the first match decides, so a code that
	 * satisfies two of them gets the earlier rank. A code that matches none gets INDEX_PRIORITY_QT
	 * (4).
	 */
	public static int getPriority(String code) {
		return Stock.isSZMain(code) ? INDEX_PRIORITY_SA
				: Stock.isSHMain(code) ? INDEX_PRIORITY_HA : Stock.isZX(code) ? INDEX_PRIORITY_ZX
						: Stock.isCY(code) ? INDEX_PRIORITY_CY : INDEX_PRIORITY_QT;
	}

	/**
	 * Both arrays hold the same five ranks; the special order swaps the first two, so rank 1 comes
	 * before rank 0.
	 */
	public static final int[] CODE_NORMAL_PRIORITY = { 0, 1, 2, 3, 4 };
	public static final int[] CODE_SPECIAL_PRIORITY = { 1, 0, 2, 3, 4 };

	/**
	 * Returns null, not an empty list, when db or query is null or limit is below 1. Otherwise it
	 * returns a new LinkedList filled by processResult from the code-prefix and name-prefix
	 * cursors.
	 */
	public static List<Fund> query(SQLiteDatabase db, String query, int limit) {
		List<Fund> result = null;
		if (db == null || query == null || limit < 1) {
			return result;
		}
		int len;

		result = new LinkedList<Fund>();
		len = limit;
		int c;
		c = StockQueryHelper.processResult(result, queryMatchHead(db, query, len), len);
		if (c >= 1) {
		}
		return result;
	}

	/**
	 * code is bound as a LIKE pattern, so % or _ inside it act as wildcards. When several rows
	 * match, the loop overwrites fund each time, so the last row wins; with no match the result is
	 * null. Fund is built from name (column 1) and then code (column 0), and the cursor is closed
	 * before returning.
	 */
	static Fund queryStockByCodeAndType(SQLiteDatabase db, String code, String fundTypeCode) {
		String sql = "select code, name, market from StockTable where code like ?;";
		Cursor rawCursor = db.rawQuery(sql, new String[] { code });
		Cursor[] curArr = { rawCursor };
		int len;
		len = curArr == null ? 0 : curArr.length;
		Fund fund = null;
		for (int i = 0; i < len; i++) {
			Cursor cur = curArr[i];
			if (cur != null) {
				while (cur.moveToNext()) {
					fund = new Fund(cur.getString(1), cur.getString(0));
				}
				cur.close();
			}
		}
		return fund;
	}

	/**
	 * This follows the same last-row-wins pattern as the lookup above and returns the fundType of
	 * the final matching row, or null when nothing matches.
	 */
	static String queryStockByCode(SQLiteDatabase db, String code) {
		String sql = "select fundType from StockTable where code like ?;";
		Cursor rawCursor = db.rawQuery(sql, new String[] { code });
		Cursor[] curArr = { rawCursor };
		int len;
		len = curArr == null ? 0 : curArr.length;
		String fundType = null;
		for (int i = 0; i < len; i++) {
			Cursor cur = curArr[i];
			if (cur != null) {
				while (cur.moveToNext()) {
					fundType = cur.getString(0);
				}
				cur.close();
			}
		}
		return fundType;
	}

	static String queryDBVersion(SQLiteDatabase db) {
		// The fixed key dbversion is formatted straight into the SQL with no bound arguments. The
		// version text is read from the name column of that row.
		String sql = String.format("select name from StockTable where code like '%1$s';", "dbversion");
		Cursor rawCursor = db.rawQuery(sql, null);
		Cursor[] curArr = { rawCursor };
		int len;
		len = curArr == null ? 0 : curArr.length;
		String version = null;
		for (int i = 0; i < len; i++) {
			Cursor cur = curArr[i];
			if (cur != null) {
				while (cur.moveToNext()) {
					version = cur.getString(0);
				}
				cur.close();
			}
		}
		return version;
	}

	/**
	 * The single-row limit comes from formatting 1 into limit 0,%1$d. The one-element array holds
	 * an open cursor that the caller must close.
	 */
	static Cursor[] queryStockByCode(SQLiteDatabase db, String code, String market) {
		String sql = String.format("select code, name, fundType, fundTypeCode from StockTable where code like ? and market like ? limit 0,%1$d;", 1);
		Cursor rawCursor = db.rawQuery(sql, new String[] { code, market });
		Cursor[] result = new Cursor[] { rawCursor };
		return result;
	}

	/**
	 * This works in two steps. First it finds the rowid of code in market, keeping the last match.
	 * Then it fetches the next row in the same market above that rowid (psdown) or below it, and
	 * wraps around when there is none. For example, with psdown true and rowid 42 being the
	 * market's highest row, the second query is empty, so the market's lowest-rowid row is
	 * returned.
	 */
	static Cursor queryNearStock(SQLiteDatabase db, String market, String code, boolean psdown) {
		String sql = "select _ROWID_ from StockTable where code like ? and market like ?;";
		Cursor rawCurrentNode = db.rawQuery(sql, new String[] { code, market });
		int rowid = -1;
		while (rawCurrentNode.moveToNext()) {
			rowid = rawCurrentNode.getInt(0);
		}
		rawCurrentNode.close();
		// rowid stays -1 when no row matched, and null tells the caller there is no current entry.
		if (rowid < 1) {
			return null;
		}
		sql = "select code, name, fundType, fundTypeCode from StockTable where _ROWID_%1$s%2$s and market like ? order by _ROWID_ %3$s limit 0,1;";
		sql = String.format(sql, psdown ? ">" : "<", String.valueOf(rowid), psdown ? "asc" : "desc");
		Cursor rawCursor = db.rawQuery(sql, new String[] { market });
		// getCount runs the query so the code can decide whether to wrap to the first or last row
		// of the market.
		int count = rawCursor.getCount();
		if (count < 1) {
			rawCursor.close();
			sql = "select code, name, fundType, fundTypeCode from StockTable where market like ? order by _ROWID_ %1$s limit 0,1;";
			sql = String.format(sql, psdown ? "asc" : "desc");
			rawCursor = db.rawQuery(sql, new String[] { market });
		}
		return rawCursor;
	}

	static Cursor queryPreviousStock(SQLiteDatabase db, String market, String code) {
		return queryNearStock(db, market, code, false);
	}

	static Cursor queryNextStock(SQLiteDatabase db, String market, String code) {
		return queryNearStock(db, market, code, true);
	}

	/**
	 * This is public, mutable and shared by all calls. A value of 2 appends ONLY_IN_SH_SZ to the
	 * tail, exact and remaining queries; any other value adds nothing.
	 */
	public static int QUERY_MODE = 1;
	/**
	 * Keeps codes with the listed two-character prefixes, the listed market-plus-three-character
	 * combinations, any SH code starting with 6, the exact code 000001, or any code starting with
	 * 399.
	 */
	private static final String ONLY_IN_SH_SZ = " and (substr(code,1,2)  in ('50','51','52','15','16','18')  or market||substr(code,1,3)  in('SZ000','SZ002','SZ300','SZ001','SH780','SH900','SZ200')  or market||substr(code,1,1) = 'SH6' or code='000001' or code like '399%' )";

	private static Cursor[] queryMatchTail(SQLiteDatabase db, String query, int limit) {
		int len = query.length();
		
		DecimalFormat df = new DecimalFormat("000");
		// Numeric queries of one or two digits are zero-padded to three digits, so "7" becomes
		// "007" and "42" becomes "042". len still holds the original length, so the padded query
		// is ordered by normal_priority.
		if(query.matches("^[0-9]{1,6}$") && len <3){
			query = df.format(Integer.parseInt(query));
		}
		
		// The "%_" prefix requires at least one character before query, so only codes longer than
		// query that end with it match.
		String mach = "%_" + query;

		String orderField = len == 3 ? "special_priority" : "normal_priority";
		String orderCond = orderField + "," + "code";
		String onlyshsz = QUERY_MODE == 2 ? ONLY_IN_SH_SZ : "";
		// With limit 10, QUERY_MODE 1 and a four-character query, this formats to "... code like ?
		// and normal_priority<4  order by normal_priority,code limit 0,10;".
		String sql = String.format("select code, name, fundType from StockTable where code like ? and %1$s"
				+ "<%2$d %5$s order by %3$s limit 0,%4$d;", orderField, INDEX_PRIORITY_QT, orderCond, limit,
				onlyshsz);
		Cursor rawCursor = db.rawQuery(sql, new String[] { mach });
		Cursor[] result = new Cursor[] { rawCursor };
		return result;
	}

	/**
	 * query is bound without wildcards added, so only codes equal to it match, unless query itself
	 * holds % or _. Results are ordered by the priority column and then by code.
	 */
	private static Cursor[] queryMatchCompletely(SQLiteDatabase db, String query, int limit) {
		int len = query.length();

		String orderField = len == 3 ? "special_priority" : "normal_priority";
		String orderCond = orderField + "," + "code";
		String onlyshsz = QUERY_MODE == 2 ? ONLY_IN_SH_SZ : "";
		String sql = String.format("select code, name, fundType from StockTable where code like ? %3$s order by %1$s limit 0,%2$d;",
				orderCond, limit, onlyshsz);
		Cursor rawCursor = db.rawQuery(sql, new String[] { query });
		Cursor[] result = new Cursor[] { rawCursor };
		return result;
	}

	/**
	 * Appending % gives a prefix match. The first returned cursor matches the code column and the
	 * second matches the name column; both are returned open in that order. getCount makes the
	 * first query run before the second one is opened.
	 */
	private static Cursor[] queryMatchHead(SQLiteDatabase db, String query, int limit) {
		query = query + "%";
		// the search text is bound as an argument, not written into the SQL
		String sql = "select code, name, fundType,fundtypeCode from StockTable where code like ?;";
		Cursor rawCursor1 = db.rawQuery(sql, new String[] { query });
		if (rawCursor1 != null) {
			rawCursor1.getCount();
		}
		sql = "select code, name, fundType,fundtypeCode from StockTable where name like ?;";
		Cursor rawCursor2 = db.rawQuery(sql, new String[] { query });
		Cursor[] result = new Cursor[] { rawCursor1, rawCursor2 };
		return result;
	}

	/**
	 * Uses the same tail pattern as queryMatchTail, with no zero-padding, and keeps only rows
	 * whose priority column equals INDEX_PRIORITY_QT (4).
	 */
	private static Cursor[] queryMatchRemanent(SQLiteDatabase db, String query, int limit) {
		int len = query.length();
		String mach = "%_" + query;

		String orderField = len == 3 ? "special_priority" : "normal_priority";
		String orderCond = orderField + "," + "code";
		String onlyshsz = QUERY_MODE == 2 ? ONLY_IN_SH_SZ : "";
		String sql = String.format("select code, name, fundType from StockTable where code like ? and %1$s" + "=%2$d %5$s order by %3$s limit 0,%4$d;",
				orderField, INDEX_PRIORITY_QT, orderCond, limit, onlyshsz);
		Cursor rawCursor = db.rawQuery(sql, new String[] { mach });
		Cursor[] result = new Cursor[] { rawCursor };
		return result;
	}

}
