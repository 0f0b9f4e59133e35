/*
 * Posts a short status-bar notice about network state, at most once per three-second window. A
 * lazily created singleton keeps the first Context it is given, and getInstance() returns null
 * until getInstance(Context) has run. sendNotify checks needShow, set through setShowFlag, and the
 * isShow throttle. It then posts a notification under NOTIFY_ID with auto-cancel and an empty
 * click intent, removes it at once by the same ID, and schedules a Timer task that clears isShow
 * after 3000 ms.
 */
package com.elveza.android.fund.network.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elveza.android.fund.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 网络状态通知的管理类
 */
public class NetWorkNtfyManager
{
    public static int NOTIFY_ID = 545099885;
    private Context mContext;
    private NotificationManager mNm;

    private NetWorkNtfyManager(Context context)
    {
        mContext = context;
    }

    public static NetWorkNtfyManager getInstance()
    {
        return instance;
    }

    public static NetWorkNtfyManager getInstance(Context c)
    {
        // Later calls ignore their argument and keep the first context.
        if (instance == null)
        {
            instance = new NetWorkNtfyManager(c);
        }

        return instance;
    }

    public static NetWorkNtfyManager instance;
    // 是否正在显示中
    private boolean isShow = false;
    // 是否需要显示
    private boolean needShow = true;

    public void sendNotify(String str)
    {
        // After setShowFlag(false), every notice is dropped until the flag is set back to true.
        if (!needShow)
        {
            return;
        }

        if (isShow)
        {
            return;
        }
        // Set before posting, so any call within the next 3000 ms returns early; only the timer
        // task resets it.
        isShow = true;

        mNm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // 提示文字与通知内容相同
        CharSequence text = str;

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.triangle, text, System.currentTimeMillis());

        // 点击通知时不启动任何界面
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(mContext, "基金助手", text, contentIntent);

        // Send the notification.
        mNm.notify(NOTIFY_ID, notification);

        // 取消通知
        mNm.cancel(NetWorkNtfyManager.NOTIFY_ID);

        // 计时
        Timer ntfyTimer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                isShow = false;
            }
        };
        // Each call that gets this far creates its own Timer, and the task clears isShow on that
        // timer's thread.
        ntfyTimer.schedule(task, 3000);
    }

    // 是否显示
    public void setShowFlag(boolean b)
    {
        needShow = b;
    }

}
