/*
 * Keeps the fund list in a local SQLite file and publishes it to FundList. On first access,
 * getDataBase copies a bundled raw database into app storage and then opens that copy. Later calls
 * open the existing file, so rows written earlier are kept. update writes the given funds and a
 * version marker in one transaction, then reloads every stored fund into FundList. The version
 * marker is a special row in the same table: its code column holds VERSION_COLUMN_NAME and its
 * name column holds the version string. getVersion reads that row, and the update and getVersion
 * methods each close the handle they open.
 */
package com.elveza.android.fund.activity.fundtrade.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elveza.android.fund.R;
import com.elveza.android.fund.activity.fundtrade.FundPurchaseActivity.FundInfo;
import com.elveza.android.fund.util.FundList;
import com.elveza.android.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class FundDataBase {
	/**数据库表名*/
	private static final String TABLE_NAME = "fundList";
	/**版本号*/
	static final String VERSION_COLUMN_NAME = "database_version";

	/**代码*/
	private static final String COLUMN_CODE = "code";
	/**名字*/
	private static final String COLUMN_NAME = "name";
	/**拼音*/
	private static final String COLUMN_PINYIN = "pinyin";
	/**公司*/
	private static final String COLUMN_COMPANY = "company";
	/**公司代码*/
	private static final String COLUMN_COMPANYCODE = "companyCode";
	/**基金类型*/
	private static final String COLUMN_FUNDTYPE = "fundType";
	/**风险等级*/
	private static final String COLUMN_RISKLEVEL = "riskLevel";
	/**风险类型*/
	private static final String COLUMN_RISK = "risk";
	/**费率类型*/
	private static final String COLUMN_CHARGETYPE = "chargeType";
	/**收费方式*/
	private static final String COLUMN_CHARGEMETHOD = "chargeMethod";
	/**是否能认购*/
	private static final String COLUMN_CANRENGOU = "canRengou";
	/**是否能申购*/
	private static final String COLUMN_CANSHENGOU = "canShengou";
	/**最小认购金额*/
	private static final String COLUMN_MINRENGOU = "minRengou";
	/**最小申购金额*/
	private static final String COLUMN_MINSHENGOU = "minShengou";
	/**最小赎回份额*/
	private static final String COLUMN_MINSHUHUI = "minShuhui";
	/**最小持仓份额*/
	private static final String COLUMN_MINCHICANG = "minChicang";
	/**不可申购原因*/
	private static final String COLUMN_DisableSgReason = "disableSgReason";

	/**
	 * Returns null if any step throws, after printing the stack trace, so every caller must check
	 * for null before use. The raw resource is copied only when the target file is absent, so rows
	 * added by update survive later opens.
	 */
	public static SQLiteDatabase getDataBase(Context context) {
		SQLiteDatabase database = null;

		String dataPath = context.getFilesDir().getAbsolutePath();

		try {
			String DATABASE_PATH = dataPath;
			String DATABASE_FILENAME = DATABASE_PATH + "fund_db375.db";
			File dir = new File(DATABASE_PATH);
			if (!dir.exists()) {
				dir.mkdir();
			}

			if (!(new File(DATABASE_FILENAME)).exists()) {
				InputStream is = context.getResources().openRawResource(R.raw.fund_db375);
				FileOutputStream fos = new FileOutputStream(DATABASE_FILENAME);
				byte[] buffer = new byte[8 * 1024];
				int count = 0;
				// Copies in 8 KB chunks; read returns -1 at end of stream, which ends the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}

			database = SQLiteDatabase.openOrCreateDatabase(DATABASE_FILENAME, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return database;
	}

	/**
	 * The code column is the primary key. That is what lets replace() in update and setVersion
	 * overwrite an existing row instead of adding a second one with the same code.
	 */
	private static void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_CODE + " text primary key," + COLUMN_NAME + " text," + COLUMN_PINYIN + " text," + COLUMN_COMPANY + " text," + COLUMN_COMPANYCODE + " text," + COLUMN_FUNDTYPE + " text," + COLUMN_RISKLEVEL + " text," + COLUMN_RISK + " text," + COLUMN_CHARGETYPE + " text," + COLUMN_CHARGEMETHOD + " text," + COLUMN_CANRENGOU + " int," + COLUMN_CANSHENGOU + " int," + COLUMN_MINRENGOU + " decimal," + COLUMN_MINSHENGOU + " decimal," + COLUMN_MINSHUHUI + " decimal," + COLUMN_MINCHICANG + " decimal," + COLUMN_DisableSgReason + " decimal" + ");";
		System.out.println(sql);
		db.execSQL(sql);
	}

	/**
	 * Steps inside the transaction run in this order: replace the rows, write the version, rebuild
	 * FundList, then mark success. If any step throws, endTransaction rolls everything back and
	 * close still runs, but the exception then propagates. In that case FundList and the progress
	 * dialog are left untouched.
	 */
	public static void update(Context context, ArrayList<FundInfo> fundList, String version) {
		SQLiteDatabase mDataBase = getDataBase(context);
		if (mDataBase != null) {
			mDataBase.beginTransaction();
			try {
				for (FundInfo fundInfo : fundList) { // 更新最新数据
					ContentValues values = new ContentValues();
					values.put(COLUMN_CODE, fundInfo.getCode());
					values.put(COLUMN_NAME, fundInfo.getName());
					values.put(COLUMN_PINYIN, fundInfo.getPinyin());
					values.put(COLUMN_COMPANY, fundInfo.getCompany());
					values.put(COLUMN_COMPANYCODE, fundInfo.getCompanyCode());
					values.put(COLUMN_FUNDTYPE, fundInfo.getFundType());
					values.put(COLUMN_RISKLEVEL, fundInfo.getRiskLevel());
					values.put(COLUMN_RISK, fundInfo.getRisk());
					values.put(COLUMN_CHARGETYPE, fundInfo.getChargeType());
					values.put(COLUMN_CHARGEMETHOD, fundInfo.getChargeMethod());
					// Booleans are stored as 1/0; getFundList turns them back with == 1.
					values.put(COLUMN_CANRENGOU, fundInfo.isCanRengou() ? 1 : 0);
					values.put(COLUMN_CANSHENGOU, fundInfo.isCanShengou() ? 1 : 0);
					values.put(COLUMN_MINRENGOU, fundInfo.getMinRengou());
					values.put(COLUMN_MINSHENGOU, fundInfo.getMinShengou());
					values.put(COLUMN_MINSHUHUI, fundInfo.getMinShuhui());
					values.put(COLUMN_MINCHICANG, fundInfo.getMinChicang());
					values.put(COLUMN_DisableSgReason, fundInfo.getDisableSgReason());
					// Replacing by primary key updates a fund that is already stored. Funds absent
					// from fundList stay in the table.
					mDataBase.replace(TABLE_NAME, null, values);
				}

				// Written in the same transaction, so the version and the fund rows are committed
				// or rolled back together.
				setVersion(mDataBase, version);
				// Runs inside the open transaction, so the query already sees the rows just
				// replaced. The result also holds older stored funds that were not in fundList.
				FundList.setList(getFundList(mDataBase));

				mDataBase.setTransactionSuccessful();
			} finally {
				mDataBase.endTransaction();
				mDataBase.close();
			}
		} else {
			// If the database cannot be opened, the downloaded list is published as-is and no
			// version is saved.
			FundList.setList(fundList);
		}

		// Runs on both paths, so a caller that implements ProgressHandler has its dialog dismissed
		// once the list is published.
		if (context instanceof ProgressHandler) {
			((ProgressHandler) context).cancelProgressDialog();
		}
	}

	/**
	 * Loads FundList from the stored file without new data. If the file cannot be opened, FundList
	 * is left unchanged.
	 */
	public static void update(Context context) {
		SQLiteDatabase mDataBase = getDataBase(context);
		if (mDataBase != null) {
			FundList.setList(getFundList(mDataBase));
			mDataBase.close();
		}
	}

	/**
	 * Puts only code and name, so every other column of the version row is null. Because code is
	 * the key, there is never more than one version row.
	 */
	private static void setVersion(SQLiteDatabase db, String version) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CODE, VERSION_COLUMN_NAME);
		values.put(COLUMN_NAME, version);
		db.replace(TABLE_NAME, null, values);
		Logger.d("setVersion : " + version);
	}

	public static String getVersion(Context context) {
		// "-1" is returned both when the database cannot be opened and when no version row exists
		// yet.
		String ret = "-1";
		SQLiteDatabase dataBase = getDataBase(context);
		if (dataBase != null) {
			Cursor cursor = dataBase.query(TABLE_NAME, new String[] { COLUMN_NAME }, COLUMN_CODE + "=?", new String[] { VERSION_COLUMN_NAME }, null, null, null);
			if (cursor.moveToNext()) {
				ret = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
			}
			cursor.close();
			dataBase.close();
		}
		Logger.d("getVersion : " + ret);
		return ret;
	}

	/**
	 * Reads every row except the version marker, in the order the query returns them, and builds a
	 * fresh FundInfo for each.
	 */
	private static ArrayList<FundInfo> getFundList(SQLiteDatabase db) {
		ArrayList<FundInfo> list = new ArrayList<FundInfo>();
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_CODE + "!=?", new String[] { VERSION_COLUMN_NAME }, null, null, null);
		while (cursor.moveToNext()) {
			FundInfo fundInfo = new FundInfo();
			fundInfo.setCode(cursor.getString(cursor.getColumnIndex(COLUMN_CODE)));
			fundInfo.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
			fundInfo.setPinyin(cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN)));
			fundInfo.setCompany(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANY)));
			fundInfo.setCompanyCode(cursor.getString(cursor.getColumnIndex(COLUMN_COMPANYCODE)));
			fundInfo.setFundType(cursor.getString(cursor.getColumnIndex(COLUMN_FUNDTYPE)));
			fundInfo.setRiskLevel(cursor.getString(cursor.getColumnIndex(COLUMN_RISKLEVEL)));
			fundInfo.setRisk(cursor.getString(cursor.getColumnIndex(COLUMN_RISK)));
			fundInfo.setChargeType(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGETYPE)));
			fundInfo.setChargeMethod(cursor.getString(cursor.getColumnIndex(COLUMN_CHARGEMETHOD)));
			fundInfo.setCanRengou(cursor.getInt(cursor.getColumnIndex(COLUMN_CANRENGOU)) == 1);
			fundInfo.setCanShengou(cursor.getInt(cursor.getColumnIndex(COLUMN_CANSHENGOU)) == 1);
			fundInfo.setMinRengou(cursor.getDouble(cursor.getColumnIndex(COLUMN_MINRENGOU)));
			fundInfo.setMinShengou(cursor.getDouble(cursor.getColumnIndex(COLUMN_MINSHENGOU)));
			fundInfo.setMinShuhui(cursor.getDouble(cursor.getColumnIndex(COLUMN_MINSHUHUI)));
			fundInfo.setMinChicang(cursor.getDouble(cursor.getColumnIndex(COLUMN_MINCHICANG)));
			fundInfo.setDisableSgReason(cursor.getString(cursor.getColumnIndex(COLUMN_DisableSgReason)));
			list.add(fundInfo);
		}
		return list;
	}
}
