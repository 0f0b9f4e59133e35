/*
 * Describes the sample table: its column names, its CREATE statement, and two ways to turn a row
 * into ContentValues keyed by those columns. getContentValues reads every field from this object.
 * toContentValues reads the row data from a FundSampleItem and takes only userPhone and primaryId
 * from this object.
 */
package com.elveza.android.fund.sqlite;

import android.content.ContentValues;

public class FundSampleSQL {

    public static final String TABLE_NAME = "sample";

    public static final String PRIMARY_ID = "_id";

    public static final String ID = "id";

    public static final String USERPHONE = "user_phone";

    public static final String IMAGE_LOCAL_PATH = "path";

    public static final String ORDER = "order1";

    public static final String TITLE = "title";

    public static final String LINK = "link";

    /**
     * IF NOT EXISTS lets this statement run again on an existing table without error.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( " + PRIMARY_ID
            + " integer primary key autoincrement," + ID + " integer," + USERPHONE + " text," + IMAGE_LOCAL_PATH
            + " text," + ORDER + " integer, " + TITLE + " text," + LINK + " text);";

    public int id;

    public String userPhone;

    /**
     * -10 marks the key as unset; while it holds, both converters leave _id out so SQLite assigns
     * it.
     */
    public int primaryId = -10;

    public String path;

    public int order;

    public String link;

    public String title;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        if (primaryId != -10) {
            cv.put(PRIMARY_ID, primaryId);
        }
        cv.put(ID, id);
        cv.put(USERPHONE, userPhone);
        cv.put(IMAGE_LOCAL_PATH, path);
        cv.put(FundSampleSQL.ORDER, order);
        cv.put(TITLE, title);
        cv.put(LINK, link);
        return cv;
    }

    /**
     * 
     * @param f 要转换为ContentValues的数据项
     */
    public ContentValues toContentValues(FundSampleItem f) {
        ContentValues cv = new ContentValues();

        if (primaryId != -10) {
            cv.put(PRIMARY_ID, primaryId);
        }

        // userPhone comes from this object, not from f, so it is null unless it was set on this
        // instance first.
        cv.put(ID, f.getId());
        cv.put(FundSampleSQL.USERPHONE, userPhone);
        cv.put(FundSampleSQL.IMAGE_LOCAL_PATH, f.getPath());
        cv.put(FundSampleSQL.ORDER, f.getOrder());
        cv.put(FundSampleSQL.TITLE, f.getTitle());
        cv.put(FundSampleSQL.LINK, f.getLink());
        return cv;
    }

}
