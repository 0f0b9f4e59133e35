/*
 * Holds two string key constants, one final and one mutable.
 */
package com.elveza.android.fund.util;

public class ConstSP {

    /**
     * 是否已经切换了wap
     */
    public static final String WAPHINT = "WAPHINT";
    public static String HASIMPORT = "hasImport";
}
