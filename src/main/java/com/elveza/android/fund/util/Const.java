/*
 * Holds app-wide constants: a debug switch, a version-sign key, a key value, the trade timeout and
 * page size, and an intent extra key.
 */
package com.elveza.android.fund.util;

/**
 * 一些常量
 */
public class Const {

    public final static boolean DEBUG_USEANANYZE = false;

    public static String VERSION_SIGN = "version_sign";

    public static final String KEY = "YOUR_KEY_HERE";

    public static final long TIMEOUT_TRADE = 50000;
    public static final int PAGESIZE_TRADE = 20;

    public static final String KEY_INTENT_TITLE_FUNDLISTMENU = "key_intent_title_fundlistmenu";

}
