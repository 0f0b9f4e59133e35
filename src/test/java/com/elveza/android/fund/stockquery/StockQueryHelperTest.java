/*
 * Opens the fund database the search reads and checks its lookups: by code prefix, by pinyin
 * initials or name prefix, and by a market-prefixed code with the next and previous funds.
 * describe flattens each result to "code name type;" entries, so order and content are compared in
 * one string. Each test gets its own connection from setUp, which tearDown closes.
 */
package com.elveza.android.fund.stockquery;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.bean.Fund;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shipped fund database the search reads: by code, by pinyin initials or name, and by a market
 * code with its neighbours, each row giving code, name and fund type.
 */
@RunWith(RobolectricTestRunner.class)
public class StockQueryHelperTest {

	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// a static of the app, set once a process: a test before may have left it at its own, updated table
		StockQueryHelper.DATABASE_PATH = StockQueryHelper.getFilePath(FundApp.getFundAppInstance());
		// Opened after the path is reset, so the lookups read the table at the path getFilePath
		// gives for this app.
		db = StockQueryHelper.openDatabase(FundApp.getFundAppInstance());
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * An empty result gives "", which is how the no-match cases are checked.
	 */
	private static String describe(List<Fund> funds) {
		StringBuilder sb = new StringBuilder();
		for (Fund f : funds) {
			sb.append(f.getmFundCode()).append(' ').append(f.getmFundName()).append(' ').append(f.getmFundType()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void searchMatchesCodeHeadsThenInitialsOrNames() {
		// A code prefix matches every fund whose code starts with it, in code order.
		assertEquals("900201 晨曦7天理财债券 理财型;900202 远航14天理财债券 理财型;900203 和泰月月盈理财 理财型;900204 金桥双月理财债券 理财型;",
				describe(StockQueryHelper.queryStock(db, "9002")));
		// initials in either case, then names
		assertEquals("900002 远航价值股票 开放型;", describe(StockQueryHelper.queryStock(db, "yhjz")));
		// A name prefix matches as well.
		assertEquals("900301 晨曦封闭债券 封闭式;", describe(StockQueryHelper.queryStock(db, "晨曦封")));
		// A full code that is not in the table gives an empty list.
		assertEquals("", describe(StockQueryHelper.queryStock(db, "900999")));
	}

	@Test
	public void marketCodeLookupsReadTheFundTypeColumns() {
		// The market prefix has to match: the same code under the other prefix finds nothing.
		assertEquals("900301 晨曦封闭债券 封闭式;", describe(StockQueryHelper.queryStockByCode(db, "SZ900301")));
		assertEquals("", describe(StockQueryHelper.queryStockByCode(db, "SH900301")));
		// the next one in the same market, wrapping round at its end
		assertEquals("900302", StockQueryHelper.queryNextStock(db, "SZ900301").getmFundCode());
		assertEquals("900301", StockQueryHelper.queryNextStock(db, "SZ900302").getmFundCode());
		assertEquals("封闭式", StockQueryHelper.queryPreviousStock(db, "SZ900301").getmFundType());
		// The plain code, with no market prefix, reads the fund type column.
		assertEquals("开放型", StockQueryHelper.queryStockTypeByCode(db, "900004"));
	}
}
