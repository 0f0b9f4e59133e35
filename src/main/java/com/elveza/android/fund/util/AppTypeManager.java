/*
 * Works out which app variant this build is by reading the type property from the raw apptype
 * resource, and keeps the answer in the static appType. Each accessor below reloads that resource
 * before it answers.
 */
package com.elveza.android.fund.util;

import android.content.Context;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppTypeManager {
    /**
     * Stays TTJJ until loadApp succeeds; an IOException there leaves the previous value in place.
     */
    public static AppType appType = AppType.TTJJ;

    public AppTypeManager() {

    }

    public static void loadApp(Context ctx) {
        try {
            Properties pro = new Properties();
            InputStream is = ctx.getResources().openRawResource(R.raw.apptype);
            pro.load(is);
            String type = pro.getProperty("type", "ttjj");
            // Matching is exact and case-sensitive: "hqb" and "dqb" select their variants, and any
            // other value or a missing key falls back to TTJJ.
            if (type.equals("hqb")) {
                appType = AppType.HQB;
            } else if (type.equals("dqb")) {
                appType = AppType.DQB;
            } else {
                appType = AppType.TTJJ;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getAppDirName() {
        loadApp(FundApp.getFundAppInstance());
        return appType == AppType.HQB ? "eastmoneyhqb" :
                appType == AppType.DQB ? "eastmoneydqb" : "eastmoneyjj";
    }

    /**
     * Same value as getAppDirName; AssetsUtil uses it to name its SharedPreferences file.
     */
    public static String getAppName() {
        return getAppDirName();
    }

    public static boolean isAppType_HQB() {
        loadApp(FundApp.getFundAppInstance());
        return appType == AppType.HQB;
    }

    public static boolean isAppType_DQB() {
        loadApp(FundApp.getFundAppInstance());
        return appType == AppType.DQB;
    }
}
