/*
 * Searches StockTable by pinyin or name prefix. query returns null for bad arguments; otherwise it
 * hands the two prefix cursors to StockQueryHelper.processResult to fill a Fund list. The tail and
 * complete builders treat the pinyin column as "|"-delimited tokens. They add the SH/SZ filter
 * only when QUERY_MODE is 2.
 */
package com.elveza.android.fund.stockquery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elveza.android.fund.bean.Fund;
import com.elveza.android.fund.bean.Stock;

import java.util.LinkedList;
import java.util.List;

public class PinyinQuerier {
	// 只选择沪深股票
	private static final String ONLY_IN_SH_SZ = " and (substr(code,1,2)  in ('50','51','52','15','16','18')  or market||substr(code,1,3)  in('SZ000','SZ002','SZ300','SZ001','SH780','SH900','SZ200')  or market||substr(code,1,1) = 'SH6' or code='000001' or code='399001' )";

	public final static int INDEX_PRIORITY_AG = 0;
	public final static int INDEX_PRIORITY_BG = 1;
	public final static int INDEX_PRIORITY_BK = 2;
	public final static int INDEX_PRIORITY_ZS = 3;
	public final static int INDEX_PRIORITY_QT = 4;

	/**
	 * The first matching predicate in this order wins: A share, B share, BanKuai, DaPan; anything
	 * else gets 4.
	 */
	public static int getPriority(String code) {
		return Stock.isAShare(code) ? INDEX_PRIORITY_AG : Stock.isBShare(code) ? INDEX_PRIORITY_BG : Stock.isBanKuai(code) ? INDEX_PRIORITY_BK : Stock.isDaPan(code) ? INDEX_PRIORITY_ZS : INDEX_PRIORITY_QT;
	}

	public final static int[] PINYIN_COMPLETE_PRIORITY = { 0, 1, 2, 3, 4 };
	/**
	 * The incomplete order puts ranks 2 and 3 ahead of 0 and 1.
	 */
	public final static int[] PINYIN_INCOMPLETE_PRIORITY = { 2, 3, 0, 1, 4 };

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

	public static int QUERY_MODE = 1;

	/**
	 * The first returned cursor matches the pinyin prefix and the second matches the name prefix;
	 * both are returned open in that order.
	 */
	private static Cursor[] queryMatchHead(SQLiteDatabase db, String query, int len) {
		String mach = query + "%";

		// the search text is bound as an argument, not written into the SQL
		String sql = "select code, name, fundType,fundtypeCode from StockTable where pinyin like ?;";
		Cursor rawCursor1 = db.rawQuery(sql, new String[] { mach });
		sql = "select code, name, fundType,fundtypeCode from StockTable where name like ?;";
		Cursor rawCursor2 = db.rawQuery(sql, new String[] { mach });
		Cursor[] result = new Cursor[] { rawCursor1, rawCursor2 };
		return result;
	}

	private static Cursor[] queryMatchTail(SQLiteDatabase db, String query, int len) {
		// mach finds a token that ends with query and has at least one character before it, and
		// notmach drops rows where query is a whole token. For query "pa", "|zgpa|" matches, but a
		// row that also holds "|pa|" is excluded.
		String mach = "%_" + query + "|%";
		String notmach = "%|" + query + "|%";
		String onlyshsz = QUERY_MODE == 2 ? ONLY_IN_SH_SZ : "";
		String sql = String.format("select code, name, market from StockTable where pinyin like ? and pinyin not like ? %3$s order by %1$s limit 0,%2$d;", "incomplete_priority,pinyin", len, onlyshsz);
		Cursor rawCursor = db.rawQuery(sql, new String[] { mach, notmach });
		Cursor[] result = new Cursor[] { rawCursor };
		return result;
	}

	private static Cursor[] queryMatchCompletely(SQLiteDatabase db, String query, int len) {
		// Matches query only as a whole "|"-delimited token, ordered by complete_priority and then
		// by code.
		String mach = "%|" + query + "|%";

		String onlyshsz = QUERY_MODE == 2 ? ONLY_IN_SH_SZ : "";
		String sql = String.format("select code, name, market from StockTable where pinyin like ? %3$s order by %1$s limit 0,%2$d;", "complete_priority,code", len, onlyshsz);
		Cursor rawCursor = db.rawQuery(sql, new String[] { mach });
		Cursor[] result = new Cursor[] { rawCursor };
		return result;
	}

}
