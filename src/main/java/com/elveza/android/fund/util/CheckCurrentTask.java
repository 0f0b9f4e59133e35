/*
 * Tracks whether the user left the app between an activity's pause and resume, and relaunches
 * through a cleared task when the login should no longer hold. onPause looks at the front running
 * task and stores an isCurrent flag, plus two leave timestamps when that task belongs to another
 * app. The resume methods read and clear the flag. If the flag or the login state fails, they
 * check the uid and the 10-minute timestamp before relaunching the current activity class through
 * TradeLauncher.
 */
package com.elveza.android.fund.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elveza.android.fund.FundApp;
import com.elveza.android.fund.activity.fundtrade.LoginActivity;

import java.util.List;

public class CheckCurrentTask {

    private static final String KEY = "isCurrent";
    public static final String KEY_TIME = "use_time";
    public static final String KEY_TIME_TRADE = "use_time_trade";
    /**
     * Minutes away after which isOverServalMinutes reports true: 10 * 60 * 1000 = 600000 ms.
     */
    public static final int tradeTimeMinutes = 10;
    private static final String HUODONG_KEY_TIME = "huodong_use_time";

    public static void onPause() {

        boolean isCurrentTask = false;

        ActivityManager am = (ActivityManager) FundApp.getFundAppInstance().getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first entry, the task in front, is examined.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(3);

        // The front task counts as this app when its base activity's package is one of four names:
        // the package of the FundApp class, that package with "hqb" appended, that package with
        // "dqb" appended, or the fixed ttfund package.
        if (FundApp.getFundAppInstance().getClass().getPackage().getName().equals(taskInfo.get(0).baseActivity.getPackageName())) {
            isCurrentTask = true;
        } else if ((FundApp.getFundAppInstance().getClass().getPackage().getName() + "hqb").equals(taskInfo.get(0).baseActivity.getPackageName())) {
            isCurrentTask = true;
        } else if ((FundApp.getFundAppInstance().getClass().getPackage().getName() + "dqb").equals(taskInfo.get(0).baseActivity.getPackageName())) {
            isCurrentTask = true;
        } else if ("com.elveza.android.ttfund".equals(taskInfo.get(0).baseActivity.getPackageName())) {
            isCurrentTask = true;
        }


        PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance()).edit().putBoolean(KEY, isCurrentTask).commit();

        // Leave timestamps are written only when another app is in front, so a pause inside the
        // app does not overwrite earlier ones.
        if (!isCurrentTask){
            PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance()).edit().putLong(KEY_TIME,System.currentTimeMillis()).commit();
            PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance()).edit().putLong(KEY_TIME_TRADE,System.currentTimeMillis()).commit();

        }
    }

    public static void onResume(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance());

        // A missing flag defaults to true, and it is removed after reading, so a resume with no
        // pause before it counts as staying in the app.
        boolean isCurrentTask = sp.getBoolean(KEY, true);

        sp.edit().remove(KEY).commit();

        if (isCurrentTask && LoginActivity.bHasLogined)
        {
        } else {


                // The activity stays put only for a non-empty uid, at most 10 minutes away, and a
                // logged-in state. isOverServalMinutes runs only after the uid test passes, and it
                // consumes the stored time.
                if (!FundApp.mUser.getUID().equals("")&&!CheckCurrentTask.isOverServalMinutes()&&LoginActivity.bHasLogined) {


                } else {
                    // Restarts the current activity's class with a cleared stack; onHomeResume and
                    // onCashResume differ only in the TradeLauncher method called here.
                    TradeLauncher.startActivityWithClearStack(context, context.getClass(),null,true);
                }

        }
    }

    public static void onHomeResume(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance());

        boolean isCurrentTask = sp.getBoolean(KEY, true);

        sp.edit().remove(KEY).commit();

        if (isCurrentTask && LoginActivity.bHasLogined)
        {
        } else {


            if (!FundApp.mUser.getUID().equals("")&&!CheckCurrentTask.isOverServalMinutes()&&LoginActivity.bHasLogined) {
            } else {

                TradeLauncher.startActivityWithClearHomeStack(context, context.getClass(),null,true);
            }

        }
    }


    public static void onCashResume(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance());

        boolean isCurrentTask = sp.getBoolean(KEY, true);

        sp.edit().remove(KEY).commit();

        if (isCurrentTask && LoginActivity.bHasLogined)
        {
        } else {


            if (!FundApp.mUser.getUID().equals("")&&!CheckCurrentTask.isOverServalMinutes()&&LoginActivity.bHasLogined) {
            } else {

                TradeLauncher.startActivityWithCash(context, context.getClass(),null,true);
            }

        }
    }


    /**
     * Reads and removes the leave time, so only the first call after a leave can return true; with
     * no stored time it returns false. Example: away 6 minutes gives 360000 > 300000, so true.
     */
    public static boolean isOver5Minutes(Context context) {
        boolean over5Minutes = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance());
        long oldTime = sp.getLong(KEY_TIME, -1);
        if (oldTime != -1) {
            long newTime = System.currentTimeMillis();
            sp.edit().remove(KEY_TIME).commit();
            if ((newTime-oldTime)>5*60*1000) {
                over5Minutes = true;
            } else {
                over5Minutes = false;
            }
        }

        return over5Minutes;
    }

    public static boolean isOverServalMinutes() {
        boolean overServalMinutes = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FundApp.getFundAppInstance());
        long oldTime = sp.getLong(KEY_TIME_TRADE, -1);
        if (oldTime != -1) {
            long newTime = System.currentTimeMillis();
            sp.edit().remove(KEY_TIME_TRADE).commit();
            // Example: away 12 minutes gives 720000 > 600000, so true; exactly 600000 ms is not
            // over.
            if ((newTime-oldTime)>tradeTimeMinutes*60*1000) {
                overServalMinutes = true;
            } else {
                overServalMinutes = false;
            }
        }

        return overServalMinutes;
    }


}
