/*
 * Puts the bundled dist.zip into the app's file storage on first run and has it extracted into
 * dist/ there. A version string stored in SharedPreferences marks the copy as done. While that
 * string is absent, copyAssetsToSd copies the asset and starts extraction on another thread. That
 * thread reports back through a handler, so obtainMsg can set isZipOver.
 */
package com.elveza.android.fund.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.elveza.android.fund.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtil implements HandlerInterface {
    private static AssetsUtil manager = null;
    /**
     * Replaced by every getInstance call, so all methods use the activity that was passed most
     * recently.
     */
    private static BaseActivity mContext;
    public static final String zipName = "dist.zip";
    public static final String zipDir = "dist/";
    /**
     * False while extraction runs; set true only when a message with what equal to 1 reaches
     * obtainMsg.
     */
    public static boolean isZipOver = false;
    private Handler hanlder;

    private static final String SERVVER = "servver";
    private final String premierServerVersion = "1.0.6";

    private AssetsUtil() {
    }

    public static synchronized AssetsUtil getInstance(BaseActivity ctx) {
        if (manager == null) {
            manager = new AssetsUtil();
            // Obtained from MyHandlerManager once, for the singleton; later getInstance calls
            // reuse it.
            manager.hanlder = MyHandlerManager.getHandlerManager().getHandler(manager);
        }
        mContext = ctx;
        return manager;
    }

    public void copyAssetsToSd() {
        // A null stored version means the copy has not completed before; once the version is set,
        // later calls do nothing.
        if (getServerVersion() == null) {
            try {
                isZipOver = false;
                //将APK资源文件拷贝到SD卡指定的缓存目录下
                Functions.createSDCardDir();
                copyZipToSD(mContext);
                // Written after the copy, so a copy that throws is tried again on a later launch.
                setServerVersion(premierServerVersion);

                //将SD卡下的压缩文件解压到指定的缓存目录下
                ZipUtil zu = new ZipUtil();
                // Passes the copied zip, the dist/ target and the handler to ZipUtil's
                // ReleaseCallBackThread, and returns without waiting for it.
                zu.new ReleaseCallBackThread(Functions.getFileStoragePath(mContext) + zipName, Functions.getFileStoragePath(mContext) + zipDir, hanlder).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void copyZipToSD(Context ctx) throws IOException {
        OutputStream myOutput = new FileOutputStream(Functions.getFileStoragePath(ctx) + zipName);
        InputStream myInput = ctx.getAssets().open(zipName);
        byte[] buffer = new byte[1024];
        // Copies in 1 KB chunks and stops when read returns 0 or -1.
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        myInput.close();
        myOutput.close();
    }

    @Override
    public void obtainMsg(Message msg) {
        if (msg.what == 1) {
            isZipOver = true;
        }
    }

    public void setServerVersion(String firstVersion) {
        // The file name comes from AppTypeManager.getAppName, so each app variant keeps its own
        // version record.
        SharedPreferences settings = mContext.getSharedPreferences(AppTypeManager.getAppName(), Context.MODE_PRIVATE);
        settings.edit().putString(SERVVER, firstVersion).commit();
    }

    public String getServerVersion() {
        return mContext.getSharedPreferences(AppTypeManager.getAppName(), Context.MODE_PRIVATE).getString(SERVVER, null);
    }

    //删除更新包
    public void deleteUpdateFiles() {
        File file = new File(Functions.getFileStoragePath(mContext) + zipName);
        if (file.exists()) {
            file.delete();
        }
    }
}
