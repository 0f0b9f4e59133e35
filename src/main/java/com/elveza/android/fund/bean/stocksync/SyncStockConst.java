/*
 * Shared constants for stock sync. They hold sync command ids in the 1000s, pass authentication
 * ids in the 2000s, table type strings, and two mutable static ids.
 */
package com.elveza.android.fund.bean.stocksync;

/**
 * COMM const 定义
 * 
 */
public class SyncStockConst {
    // ---------组id
    public static String mUID = "";
    /**
     * mUID and mGID start empty and can be reassigned by any code, because they are public and not
     * final.
     */
    public static String mGID = "";
    // 本地
     public static final int COMM_SYNC_GROUPID = 1001;//同步group

    // ------end

    // --sync info
    public static final int COMM_SYNC_GETLIST = 1002;           // 获取自选表
    public static final int COMM_SYNC_ADDSTOCKSIMPLE = 1003;    // 增加一只自选股
    public static final int COMM_SYNC_DELSTOCKSIMPLE = 1004;    // 删除一只自选股
    public static final int COMM_SYNC_ADDSTOCKLIST = 1005;      // 一次增加多只自选股票
    public static final int COMM_SYNC_DELSTOCKLIST = 1006;      // 一次删除多只自选股票
    public static final int COMM_SYNC_SAVESTOCKLIST = 1007; // 保存自选股列表
    public static final int COMM_SYNC_GETHBLIST = 1008; // 获取hb表
    public static final int COMM_SYNC_GETLCLIST = 1009; // 获取lc表

    public static final int COMM_SYNC_GETFBLIST = 1010; // 获取fb表
    // --end

    // 类型
    public static final String COMM_SYNC_KFTYPE = "kf";
    // 表类型
    public static final String COMM_SYNC_HBTYPE = "hb";
    public static final String COMM_SYNC_LCTYPE = "lc";
    public static final String COMM_SYNC_FBTYPE = "fb";


//--------Pass------------------------
    // 通行证认证
    public static final int COMM_PASS_LOGINVERIFY = 2001;
    /**
     * Although named COMM_SYNC, these two ids sit in the 2000 range next to COMM_PASS_LOGINVERIFY.
     */
    public static final int COMM_SYNC_MODIFYPSWD = 2002;    // 修改密码
    public static final int COMM_SYNC_GETNICKNAMEPI = 2003; // 取用户基本信息接口
}
