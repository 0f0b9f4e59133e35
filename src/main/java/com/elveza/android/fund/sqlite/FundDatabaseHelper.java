/*
 * Builds and rebuilds the database from a map of table names to CREATE statements. The map is held
 * by reference, so tables the caller records after construction are seen too. onCreate runs every
 * stored statement, and onUpgrade drops every named table and then calls onCreate.
 */
package com.elveza.android.fund.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.Set;

/**
 * 数据库的创建与升级
 * 
 * 
 */
public class FundDatabaseHelper extends SQLiteOpenHelper {

    private Map<String, String> sqls;

    FundDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            Map<String, String> sql) {
        super(context, name, null, version);
        sqls = sql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A null or empty map creates nothing here.
        if (sqls != null && sqls.size() > 0) {
            Set<String> tables = sqls.keySet();
            for (String table : tables) {
                db.execSQL(sqls.get(table));
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /**
         * 当数据库版本更新时，删除所有表，然后重新创建表
         */
        if (sqls != null && sqls.size() > 0) {
            Set<String> tables = sqls.keySet();
            for (String table : tables) {
                db.execSQL("DROP TABLE IF EXISTS  " + table);
            }
        }
        onCreate(db);
    }

}
