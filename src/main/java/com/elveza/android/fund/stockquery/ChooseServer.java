/*
 * Holds server address tables with one row per server kind, indexed by the TYPE_ constants.
 * SERVER_NAMES has the same shape and labels the SERVER_HOSTS entry at each position.
 */
package com.elveza.android.fund.stockquery;

public class ChooseServer {
    public static final byte TYPE_OLD_SERVER = 0;

    public static final byte TYPE_NEW_SERVER = 1;

    public static final byte TYPE_INFO_SERVER = 2;

    public static final byte TYPE_HISTORY_SERVER = 3;

    public static String[][] SERVER_HOSTS = { { "203.0.113.1:2860", "203.0.113.2:2860", "203.0.113.3:2860" },
            { "203.0.113.4:2860", "203.0.113.5:2860", "203.0.113.6:2860", "203.0.113.7:2860" },
            { "203.0.113.8:80", "203.0.113.9:80" },
            { "203.0.113.5:1861", "203.0.113.10:1861", "203.0.113.7:1861", "203.0.113.11:1861" } };

    public static String[][] SERVER_NAMES = { { "旧服务器", "旧服务器", "旧服务器" }, { "新服务器", "新服务器", "新服务器", "新服务器" },
            { "资讯服务器", "资讯服务器" }, { "历史服务器", "历史服务器", "历史服务器", "历史服务器" } };
}
