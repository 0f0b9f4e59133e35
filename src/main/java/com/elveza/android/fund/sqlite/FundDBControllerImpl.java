/*
 * Keeps one process-wide controller over a SQLiteOpenHelper. The constructor hands the helper the
 * static map sqlsandtables, then creates the sample table through createTable, which runs and
 * records each CREATE statement not yet in the map. Methods that call open() themselves close the
 * database when they finish. save, update and the query methods use the db field as it is, so they
 * need a prior open().
 */
package com.elveza.android.fund.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elveza.android.fund.FundApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据管理
 * 
 * 
 */
public class FundDBControllerImpl implements FundDBController {

    private static final String FUND_DB_NAME = "fundeastmoney.db";// 数据库文件，包含各个表

    private static final int CACHE_DB_VERSION = 1;// 版本索引

    private static FundDBControllerImpl dbManager = null;

    private final FundApp context;

    private FundDatabaseHelper DBHelper; // 创建数据库,创建数据表

    private SQLiteDatabase db; // 数据库操作对象

    /**
     * Maps table names to CREATE statements. The helper holds this same map, so entries added by
     * createTable are the ones onCreate and onUpgrade act on.
     */
    private final static Map<String, String> sqlsandtables = new HashMap<String, String>(); // sql语句

    /**
     * The instance is created on the first call and reused after that, so later FundApp arguments
     * are ignored.
     */
    public static FundDBController getInstance(FundApp fa) {
        if (dbManager == null) {
            dbManager = new FundDBControllerImpl(fa);
        }
        return dbManager;
    }

    private FundDBControllerImpl(FundApp fa) {
        this.context = fa;
        DBHelper = new FundDatabaseHelper(this.context, FUND_DB_NAME, null, CACHE_DB_VERSION, sqlsandtables);
        // For a new database file, open() inside createTable triggers the helper's onCreate while
        // the map is still empty. The sample table is therefore made by createTable's own execSQL.
        initTable();
    }

    private void initTable() {
        Map<String, String> tables = new HashMap<String, String>();
        tables.put(FundSampleSQL.TABLE_NAME, FundSampleSQL.SQL);
        this.createTable(tables);
    }

    @Override
    public FundDBControllerImpl open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    @Override
    public void close() {
        DBHelper.close();
    }

    @Override
    public void createTable(Map<String, String> sqltable) {

        if (sqltable.size() > 0) {
            try {
                this.open();
                for (String str : sqltable.keySet()) {
                    // Names already in the map are skipped, so each statement runs at most once
                    // per process.
                    if (!sqlsandtables.containsKey(str)) {
                        // 不包括这个表的时候,自动创建
                        db.execSQL(sqltable.get(str));
                        // 存储当时添加的表和语句
                        sqlsandtables.put(str, sqltable.get(str));
                    }
                }
            } finally {
                this.close();
            }
        }
    }

    @Override
    public void dropTable(String tableName) throws SQLException {
        try {
            this.open();
            db.execSQL("drop table if exists " + tableName);
        } finally {
            this.close();
        }
    }

    @Override
    public long save(String tableName, ContentValues initialValues) {

        long i = db.insert(tableName, null, initialValues);
        return i;
    }

    @Override
    public boolean delete(String tableName, String whereClause) {
        this.open();
        // No where arguments are passed, so any values must be written into whereClause. The
        // result is true only if at least one row was removed.
        boolean z = db.delete(tableName, whereClause, null) > 0;
        this.close();
        return z;
    }

    @Override
    public void deleteAllItem(String tableName) {
        String sql = "delete from " + tableName;
        this.open();
        db.execSQL(sql);
        close();
    }

    @Override
    public boolean update(String tableName, String whereClause, ContentValues args) {
        return db.update(tableName, args, whereClause, null) > 0;
    }

    @Override
    public Cursor query(String tableName, String[] collums, String querySql) {
        // distinct is true, so duplicate rows are returned once.
        Cursor mCursor = db.query(true, tableName, collums, querySql, null, null, null, null, null);
        return mCursor;
    }

    @Override
    public Cursor query(String tableName, String[] collums, String selection, String[] selectionArgs) {
        Cursor mCursor = db.query(true, tableName, collums, selection, selectionArgs, null, null, null, null);
        return mCursor;
    }

    @Override
    public Cursor queryAll(String tableName, String[] collums) {
        Cursor mCursor = db.query(true, tableName, collums, null, null, null, null, null, null);
        return mCursor;
    }

    @Override
    public long saveMutiplySampleDate(List<FundSampleItem> sampleDate) {
        try {
            // Stays -1 for an empty list; otherwise it holds the row id of the last insert.
            long itemNum = -1;
            this.open();
            db.beginTransaction(); // 开始事务

            for (int i = 0; i < sampleDate.size(); i++) {
                // A fresh FundSampleSQL keeps primaryId at -10, so _id is left out for SQLite to
                // assign, and user_phone is stored as null.
                FundSampleSQL home = new FundSampleSQL();
                itemNum = this.save(FundSampleSQL.TABLE_NAME, home.toContentValues(sampleDate.get(i)));
            }

            db.setTransactionSuccessful(); // 设置事务标志为成功
            return itemNum;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so an exception
            // in any insert rolls back the whole batch.
            db.endTransaction(); // 结束事务
            this.close();
        }
    }
}
