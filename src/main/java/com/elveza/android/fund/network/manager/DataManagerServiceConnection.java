/*
 * Wraps a Context to start DataManager, bind to it and hand out the bound instance. The
 * constructor starts and binds at once, but service() returns null until the system calls
 * onServiceConnected. That callback stores the instance and then calls the onConnected hook, which
 * subclasses override to begin issuing queries. Close tears down in order: it stops the shared
 * requester through the service, unbinds, then stops the service.
 */
package com.elveza.android.fund.network.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 网络请求池服务与activity的连接管理类
 */
public class DataManagerServiceConnection extends ContextWrapper
{
    /**
     * Null before the connection is made and again after onServiceDisconnected, so callers of
     * service() must check it.
     */
    private DataManager data_manager = null;

    public void onConnected()
    {
    };

    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The cast works only with the in-process LocalBinder returned by DataManager.onBind.
            data_manager = ((DataManager.LocalBinder) service).getService();
            onConnected();
        }

        public void onServiceDisconnected(ComponentName className)
        {
            data_manager = null;
        }
    };

    public DataManagerServiceConnection(Context base)
    {
        super(base);
        // Starting before binding keeps the service running on its own, so it survives the unbind
        // until stopService in Close.
        startService(new Intent(this, DataManager.class));
        doBindService();
    }

	private boolean mIsBound;

    public boolean ismIsBound()
    {
        return mIsBound;
    }

    private void doBindService()
    {
        bindService(new Intent(this, DataManager.class), mConnection, Context.BIND_AUTO_CREATE);
        // Set right after bindService whatever it returns, so it records that a bind was
        // requested, not that the connection is live.
        mIsBound = true;
    }

    private void doUnbindService()
    {
        if (mIsBound)
        {
            // Detach our existing connection.
            try
            {
                unbindService(mConnection);
                // If unbindService throws, the exception is swallowed and mIsBound stays true.
                mIsBound = false;
            }
            catch (Exception e)
            {
                // Nothing to take care of
            }
        }
    }

    public DataManager service()
    {
        return data_manager;
    }

    public void Close()
    {
        if (data_manager != null)
        {
            // Calls the service's onDestroy directly, which stops the static HttpRequester before
            // the unbind.
            data_manager.onDestroy();
        }

        doUnbindService();
        stopService(new Intent(this, DataManager.class));
    }
}
