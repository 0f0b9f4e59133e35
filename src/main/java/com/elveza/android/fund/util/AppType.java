/*
 * Names the three app variants that AppTypeManager picks from a bundled setting.
 */
package com.elveza.android.fund.util;

public enum AppType {
    /**
     * 天天基金
     */
    TTJJ,
    /**
     * 活期宝
     */
    HQB,
    /**
     * 定期宝
     */
    DQB
}
