/*
 * Exposes one row through getters only. No setter or constructor here assigns the fields, so the
 * strings default to null and order defaults to 0.
 */
package com.elveza.android.fund.sqlite;

/**
 * sample 表的一行
 */
public class FundSampleItem {

    private String id;

    /** 本地图片路径 */
    private String path;

    private int order;

    private String title;

    private String link;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
