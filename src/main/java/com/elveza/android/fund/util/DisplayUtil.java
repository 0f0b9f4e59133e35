/*
 * Converts dimension resource ids to integers through the FundApp instance's Resources, which must
 * exist before either method is called.
 */
package com.elveza.android.fund.util;

import android.content.Context;
import android.content.res.Resources;

import com.elveza.android.fund.FundApp;

/**
 * 表现相关工具 包括根据像素密度适配等
 */
public class DisplayUtil {
    /**
     * 根据像素密度适配字体
     *
     * @param spValue 取R.dimen里的尺寸名
     */
    public static int sp2px(Context context, int spValue) {
        Resources res = FundApp.getFundAppInstance().getResources();
        float fontScale = res.getDimension(spValue);
        float scaledDensity = res.getDisplayMetrics().scaledDensity;
        // Divides the pixel size by the scaled density and truncates, so a 32px dimension at
        // density 2.0 gives 16.
        return (int) (fontScale / scaledDensity);
    }

    /**
     * 根据像素密度适配通用尺寸
     *
     * @param dipValue 取R.dimen里的通用尺寸名
     */
    public static int dip2px(int dipValue) {
        Resources res = FundApp.getFundAppInstance().getResources();
        return res.getDimensionPixelSize(dipValue);
    }
}
