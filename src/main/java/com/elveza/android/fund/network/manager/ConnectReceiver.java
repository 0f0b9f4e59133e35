/*
 * Reacts to connectivity broadcasts by asking ConnectivityManager for the active network. When
 * that network is connected it resumes the shared network speed measurement; otherwise it posts a
 * disconnection notice through the NetWorkNtfyManager singleton. The intent's action does not pick
 * a branch, so every broadcast this receiver gets runs the same check.
 */
package com.elveza.android.fund.network.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elveza.android.speedtest.NetworkSpeedMeasurement;

/**
 * 网络状态变化的广播类
 */
public class ConnectReceiver extends BroadcastReceiver
{
    private static final String LOGTAG = "ConnectReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
        intent.getAction();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();

        // A null active network and a network that exists but is not connected both lead to the
        // notice.
        if (netWorkInfo != null)
        {
            boolean connected = netWorkInfo.isConnected();

            if (connected)
            {
                //有网络连接
                // 恢复网速测量
                NetworkSpeedMeasurement.getInstance().resume(true);
            }
            else
            {
                //无网络连接
                // 发出提醒
                sendNotify(context);
            }
        }
        else
        {
            //无网络连接
            // 发出提醒
            sendNotify(context);
        }
    }

    // 发送无网络连接提醒
    private void sendNotify(Context context)
    {
        // getInstance(context) creates the singleton on first use with this context;
        // NetWorkNtfyManager throttles repeats itself, so a burst of broadcasts during an outage
        // does not stack notices.
        NetWorkNtfyManager ntfy = NetWorkNtfyManager.getInstance(context);
        if (ntfy != null)
        {
            ntfy.sendNotify("您的网络似乎已断开连接");
        }
    }
}
