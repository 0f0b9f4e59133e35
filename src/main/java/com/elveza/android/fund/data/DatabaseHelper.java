/*
 * Keeps the app's local SQLite store in four tables: read news codes, recently viewed guba
 * channels, desktop widget quotes and a list of promoted apps. The constructor opens one writable
 * connection, kept in db, and every method uses it. The first open runs onCreate to build the
 * tables. Writes use an insert-if-absent step followed by an update or a trim. Each query method
 * turns cursor rows into beans and returns null when no row matches. SQLExceptions in the write
 * helpers are printed and swallowed, so callers get no error signal.
 */
package com.elveza.android.fund.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elveza.android.fund.guba.model.GubaHotChannel;
import com.elveza.android.fund.network.bean.PackageMoreApps;
import com.elveza.android.fund.util.TimeManager;
import com.elveza.android.fund.widget.StockMarket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "eastmoney.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TRIGGER_NAME = "eastmoney_info_record";

	String tbl_ReadedRecord = "info_content_count";
	String tbl_GubaRecentlyViewed = "guba_recently_viewed";
	String tbl_GubaHotChannel = "guba_hot_channel";
	String tbl_WidgetRecord = "widget_record";
	String tbl_MoreAppInfo = "more_app_info";

	String code = "code";
	private SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here means onCreate has run on a fresh install before any other method is
		// called.
		db = this.getWritableDatabase();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key; insertClicked keeps each code unique, not a constraint.
		String sql = "CREATE TABLE IF NOT EXISTS " + tbl_ReadedRecord + " ("
				+ code + " text not null,clicktime text not null);";

		String sql2 = "CREATE TABLE IF NOT EXISTS " + tbl_GubaRecentlyViewed
				+ " (gubaId text not null,gubaName text not null,clicktime text not null);";

		String sql3 = "CREATE TABLE IF NOT EXISTS " + tbl_WidgetRecord
				+ " (id int not null,code text not null,name text not null,curprice text not null,zd text not null,color int not null);";

		// app_order has no default, so rows from insertAppInfos keep it NULL until an
		// updateAppInfoOrder overload sets it.
		String sql4 = "CREATE TABLE IF NOT EXISTS " + tbl_MoreAppInfo
				+ " (part int,state int,ctime text,pic text,url1 text,url2 text,app_tag text,desc text,app_order int);";

		db.execSQL(sql);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
	}

	@Override
	public synchronized void close() {
		if (db.isOpen()) {
			db.close();
		}
		super.close();
	}

	/**
	 * 更新app列表排序
	 */
	public void makeAllAppInfoOrderZero() {
		// With every order at 0, queryAppInfos returns nothing until single tags get a positive
		// order again.
		updateAppInfoOrder(0);
	}
	
	/**
	 * 更新app列表排序
	 */
	public void updateAppInfoOrder(int order) {
		String sql = "update " + tbl_MoreAppInfo + " set app_order = " + order;
		db.execSQL(sql);
	}
	
	public void updateAppInfoOrder(int order, String app_tg) {
		// order is joined into the SQL as a number and the tag is bound; if no app_tag matches,
		// nothing changes.
		String sql = "update " + tbl_MoreAppInfo + " set app_order = " + order + " where app_tag=?";
		db.execSQL(sql, new Object[] { app_tg });
	}


	/**
	 * 把PackageMoreApps的信息插入到数据库中。
	 */
	public void insertAppInfos(List<PackageMoreApps> infos){
		for (PackageMoreApps info : infos) {
			ContentValues values = new ContentValues();

			values.put("part", new Integer(info.getPart()));
			values.put("state", new Integer(info.getState()));
			values.put("ctime", info.getcTime());
			values.put("pic", info.getPic());
			values.put("url1", info.getUrl1());
			values.put("url2", info.getUrl2());
			values.put("app_tag", info.getApp_tg());
			values.put("desc", info.getDesc());
			db.insert(tbl_MoreAppInfo, null, values);
		}
	}

	/**
	 * 删除数据库中的PackageMoreApps表信息
	 */
	public void delAppInfos() {
		String sql = "delete from " + tbl_MoreAppInfo;
		db.execSQL(sql);
	}

	/**
	 * 查询数据库中app组建的信息
	 */
	public List<PackageMoreApps> queryAppInfos() {
		String[] col = { "part", "state", "ctime", "pic", "url1", "url2", "app_tag", "desc" };
		try {
			// Only rows with state 1 and app_order above 0 come back, in ascending app_order; a
			// NULL order fails the test and the row is skipped.
			Cursor cur = db.query(tbl_MoreAppInfo, null, "app_order > 0 and state = 1", null, null, null, "app_order");
			ArrayList<PackageMoreApps> list = new ArrayList<PackageMoreApps>();
			if (cur.moveToFirst()) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					PackageMoreApps gubaChannel = new PackageMoreApps();
					gubaChannel.setPart(String.valueOf(cur.getInt(cur.getColumnIndex("part"))));
					gubaChannel.setState(String.valueOf(cur.getInt(cur.getColumnIndex("state"))));
					gubaChannel.setcTime(cur.getString(cur.getColumnIndex("ctime")));
					gubaChannel.setUrl1(cur.getString(cur.getColumnIndex("url1")));
					gubaChannel.setUrl2(cur.getString(cur.getColumnIndex("url2")));
					gubaChannel.setApp_tg(cur.getString(cur.getColumnIndex("app_tag")));
					gubaChannel.setDesc(cur.getString(cur.getColumnIndex("desc")));
					gubaChannel.setPic(cur.getString(cur.getColumnIndex("pic")));

					list.add(gubaChannel);
					cur.moveToNext();
				}
				cur.deactivate();
				cur.close();
				return list;
			} else {
				// Returns null, not an empty list, when no row qualifies; any exception also gives
				// null.
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 更新数据库于的app信息
	 */
	public void updateAppInfos(List<PackageMoreApps> infos){
		try {
			// The delete and the reinsert share one transaction. If either throws,
			// setTransactionSuccessful is skipped, endTransaction rolls back and the old rows
			// stay.
			db.beginTransaction();
			delAppInfos();
			insertAppInfos(infos);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 插入已读新闻
	 */
	public void insertClicked(String code) {
		try {

			SimpleDateFormat tempDate = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			// Inserts the code with the current time only if no row has that code yet. The code is
			// bound twice: once as the value and once for the not exists check.
			String sql = "insert into info_content_count select ?,'"
					+ tempDate.format(new Date())
					+ "' where not exists " + "(select code,clicktime"
					+ " from info_content_count t3" + " where t3.code = ?);";

			// clicktime is text, so rows whose string sorts before now minus one day, as SQLite's
			// datetime writes it, are removed on every insert.
			String delSql = "delete from " + tbl_ReadedRecord
					+ " where clicktime<(select datetime('"
					+ tempDate.format(new Date()) + "','-1 day'))";
			db.execSQL(sql, new Object[] { code, code });
			db.execSQL(delSql);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 桌面插件，插入股票代码
	 */
	public void insertWidgetRecord(int id,String code,String name,String curprice,String zd,int color){
		try{
			// The insert is keyed on id. id and color are joined in as integers, and the four text
			// values are bound.
			String sql = "insert into " + tbl_WidgetRecord + " select '" + id
					+ "',?,?,?,?," + color
					+ " where not exists (select * from "+tbl_WidgetRecord+" where id="+id+")";

			// The update runs after the insert either way: an existing id is overwritten, and a
			// new row is rewritten with the same values. args fills code, name, curprice and zd in
			// the same order for both statements.
			String updateSql = "update "+tbl_WidgetRecord+" set code=?,name=?,curprice=?,zd=?,color="+color+" where id="+id;
			Object[] args = new Object[] { code, name, curprice, zd };
			db.execSQL(sql, args);
			db.execSQL(updateSql, args);
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	/**
	 * 查看最近阅读
	 */
	public void insertGubaRecentlyViewed(String gubaId,String gubaName) {
		try {
			// The name is stored uppercased with spaces removed, so "ab c" becomes "ABC".
			String str = gubaName.toUpperCase();
			str = str.replace(" ", "");

			SimpleDateFormat tempDate = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");
			String dateTimeStr = TimeManager.getTimeNow();
			// Any "T" in TimeManager's time is removed before the time is stored as clicktime.
			dateTimeStr = dateTimeStr.replace("T", "");

			String sql = "insert into " + tbl_GubaRecentlyViewed + " select ?,?,'"
					+ dateTimeStr + "' where not exists "
					+ "(select * from " + tbl_GubaRecentlyViewed + " where gubaName = ? and gubaId = ?)";

			String updateSql = "update "+tbl_GubaRecentlyViewed
					+ " set clicktime = '"+dateTimeStr+"' where gubaName = ? and gubaId = ?";

			// 超过50条时删除最早的一条
			String delSql = "delete from " + tbl_GubaRecentlyViewed
					+ " where clicktime=(select min(clicktime) from "+tbl_GubaRecentlyViewed+") and (select count(*)>50 from "+tbl_GubaRecentlyViewed+" )=1;";

			// Binding order: gubaId and name for the new row, then name and gubaId for the
			// existence check.
			db.execSQL(sql, new Object[] { gubaId, str, str, gubaId });
			db.execSQL(updateSql, new Object[] { str, gubaId });
			db.execSQL(delSql);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新最近阅读中的股吧名称
	 */
	public void updateGubaRecentlyViewed(String gubaId,String gubaName) {
		try {
			SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			// Renames every row of the channel and stores the name as given, without the
			// normalising done in insertGubaRecentlyViewed.
			String updateSql = "update "+tbl_GubaRecentlyViewed
					+ " set gubaName = ? where gubaId = ?";
			db.execSQL(updateSql, new Object[] { gubaName, gubaId });
			
			// The insert keys on both name and id, so a renamed channel can leave several rows
			// with one id. This keeps only the rows with the latest clicktime.
			String delSql = "delete from "+tbl_GubaRecentlyViewed
					+ " where gubaId = ? and clicktime not in(select max(clicktime) from "+tbl_GubaRecentlyViewed+" where gubaId = ?)";
			db.execSQL(delSql, new Object[] { gubaId, gubaId });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public String[] query() {
		String[] col = { code };
		Cursor cur = db.query(tbl_ReadedRecord, col, null, null, null, null,
				null);
		String[] result = new String[cur.getCount()];
		int i = 0;
		if (cur.moveToFirst()) {
			// 在使用记录集数据之前，要将记录集的游标移动到第一条记录
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				result[i] = cur.getString(cur.getColumnIndex(code));
				cur.moveToNext();
				i++;
			}
			cur.deactivate();
			cur.close();
			return result;
		} else {
			// Returns null when the table is empty, so callers must check before iterating.
			return null;
		}
	}
	
	public ArrayList<GubaHotChannel> queryGubaRecentlyViewed(){
		String[] col = {"gubaId","gubaName"};
		// Newest visit first.
		Cursor cur = db.query(tbl_GubaRecentlyViewed,col,null,null,null,null,"clicktime desc");
		if(cur.moveToFirst()) {
			cur.moveToFirst();
			ArrayList<GubaHotChannel> list = new ArrayList<GubaHotChannel>();
			while (!cur.isAfterLast()) {
				GubaHotChannel gubaChannel = new GubaHotChannel();
				gubaChannel.setChannelId(cur.getString(cur.getColumnIndex("gubaId")));
				gubaChannel.setChannelName(cur.getString(cur.getColumnIndex("gubaName")));
				list.add(gubaChannel);
				cur.moveToNext();
			}
			cur.deactivate();
			cur.close();
			return list;
		}else{
			return null;
		}
	}
	
	public ArrayList<StockMarket> queryWidgetRecord(){
		String[] col = {"id","code","name","curprice","zd","color"};
		// Rows come back sorted by widget id.
		Cursor cur = db.query(tbl_WidgetRecord,col,null,null,null,null,"id asc");
		if(cur.moveToFirst()) {
			cur.moveToFirst();
			ArrayList<StockMarket> list = new ArrayList<StockMarket>();
			while (!cur.isAfterLast()) {
				StockMarket stockMarket = new StockMarket();
				stockMarket.setId(cur.getInt(cur.getColumnIndex("id")));
				stockMarket.setCode(cur.getString(cur.getColumnIndex("code")));
				stockMarket.setName(cur.getString(cur.getColumnIndex("name")));
				stockMarket.setCurprice(cur.getString(cur.getColumnIndex("curprice")));
				stockMarket.setZd(cur.getString(cur.getColumnIndex("zd")));
				stockMarket.setColor(cur.getInt(cur.getColumnIndex("color")));
				list.add(stockMarket);
				cur.moveToNext();
			}
			cur.deactivate();
			cur.close();
			return list;
		}else{
			return null;
		}
	}
}
