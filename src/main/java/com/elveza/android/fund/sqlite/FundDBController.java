/*
 * Declares the operations used on the local SQLite database: opening and closing, creating and
 * dropping tables, inserting, updating and deleting rows, cursor queries, and a batch insert of
 * sample items.
 */
package com.elveza.android.fund.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.util.List;
import java.util.Map;

public interface FundDBController {
    /**
     * Returns the controller itself, so a call can be chained after opening.
     */
    public FundDBController open() throws SQLException;

    public void close();

    public void createTable(Map<String, String> sqltable) throws SQLException;

    public void dropTable(String tableName) throws SQLException;

    public long save(String tableName, ContentValues initialValues);

    public boolean delete(String tableName, String whereClause);

    public void deleteAllItem(String tableName);

    public boolean update(String tableName, String args, ContentValues values);

    public Cursor query(String tableName, String[] columnName, String cause);

    public Cursor query(String tableName, String[] columnName, String cause, String[] whereArgs);

    public Cursor queryAll(String tableName, String[] columnName);

    public long saveMutiplySampleDate(List<FundSampleItem> items);

}
