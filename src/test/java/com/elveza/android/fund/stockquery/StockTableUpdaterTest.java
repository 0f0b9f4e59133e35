/*
 * Checks the fund table update the home screen starts. The first test removes one fund from the
 * table, launches the home, and polls the database until its version reaches the server's 2. It
 * then checks the stored rows and that the updater has ended. The second test points the database
 * path at a folder that cannot exist and checks that the updater still ends.
 */
package com.elveza.android.fund.stockquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elveza.android.fund.activity.FundHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shell.Phone;

/**
 * The fund table update the home screen starts: the local fund database asks the server for what
 * changed after its version and stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTableUpdaterTest {

	@Test
	public void theHomeScreenBringsTheFundTableUpToTheServersVersion() throws Exception {
		// A new phone for this test, so the database path below is set for its app.
		Phone phone = new Phone();
		phone.useLocalServer();
		// a static of the app, set once a process: this test's phone is a new one
		StockQueryHelper.DATABASE_PATH = StockQueryHelper.getFilePath(phone.app());
		// the shipped table (version 1), less one fund the server changed at version 2
		SQLiteDatabase db = StockQueryHelper.openDatabase(phone.app());
		// The table as shipped is at version 1.
		assertEquals(1, StockQueryHelper.getDBVersion(db));
		// With this fund removed, finding it later shows that the update wrote the server's row.
		db.execSQL("delete from StockTable where code=?", new Object[] { "900204" });
		db.close();

		phone.launch(FundHomeActivity.class);
		int version = 1;
		// Up to 50 settles of 200 each. The database is reopened on every poll to read the version
		// the updater wrote, and closed again before the next settle.
		for (int i = 0; i < 50 && version != 2; i++) {
			phone.settle(200);
			db = StockQueryHelper.openDatabase(phone.app());
			version = StockQueryHelper.getDBVersion(db);
			db.close();
		}
		assertEquals(2, version);
		// One more settle lets the updater finish after the version changes, before its flag is
		// read.
		phone.settle(200);
		assertFalse(StockTableUpdater.getInstance(phone.top()).isInUpdate());

		db = StockQueryHelper.openDatabase(phone.app());
		try {
			// The seven columns of the fund's row, joined with spaces.
			assertEquals("900204 金桥双月理财债券 JQSYLCZQ OF 2 理财型 f", row(db, "900204"));
			assertEquals("910104 长丰均衡成长混合 CFJHCZHH OF 2 开放型 o", row(db, "910104"));
			// The count leaves out the version row, which shares the table.
			assertEquals("every fund the server lists", 79, count(db));
		} finally {
			db.close();
		}
	}

	@Test
	public void aFundTableThatCannotBeOpenedStillEndsTheUpdate() throws Exception {
		Phone phone = new Phone();
		phone.useLocalServer();
		// Kept so that finally can restore the path for later tests in the same process.
		String path = StockQueryHelper.DATABASE_PATH;
		// a folder under one that does not exist: the table can be neither copied nor opened there
		StockQueryHelper.DATABASE_PATH = StockQueryHelper.getFilePath(phone.app()) + "missing/tables/";
		try {
			// Launching the home starts the update, which cannot copy or open the table under this
			// path.
			phone.launch(FundHomeActivity.class);
			phone.settle(1000);
			// else the search screen shows "正在更新中" for good
			assertFalse(StockTableUpdater.getInstance(phone.top()).isInUpdate());
		} finally {
			StockQueryHelper.DATABASE_PATH = path;
		}
	}

	/**
	 * Returns "" when no row has the code; if several rows match, their columns run on without a
	 * separator between rows.
	 */
	private static String row(SQLiteDatabase db, String code) {
		try (Cursor c = db.rawQuery("select code, name, pinyin, market, marketID, fundType, fundTypeCode from StockTable where code=?",
				new String[] { code })) {
			StringBuilder sb = new StringBuilder();
			while (c.moveToNext()) {
				for (int i = 0; i < 7; i++) {
					sb.append(i > 0 ? " " : "").append(c.getString(i));
				}
			}
			return sb.toString();
		}
	}

	private static int count(SQLiteDatabase db) {
		// count(*) always gives one row, so a single moveToNext is enough.
		try (Cursor c = db.rawQuery("select count(*) from StockTable where code<>'dbversion'", null)) {
			c.moveToNext();
			return c.getInt(0);
		}
	}
}
