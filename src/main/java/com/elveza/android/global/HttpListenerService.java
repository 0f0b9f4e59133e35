/*
 * Background service that registers itself with the shared EmNetManager when created and
 * unregisters when destroyed. Its callbacks do nothing and accept every response, leaving handling
 * to subclasses. sendRequest queues a SpecialRequest with this service as the listener. onBind
 * returns null, so it cannot be bound.
 */
package com.elveza.android.global;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.network.http.SpecialRequest;
import com.elveza.android.network.net.EmNetManager;

public class HttpListenerService extends Service implements HttpListener
{
	protected SharedPreferences pf;

	/**
	 * Loads the default preferences on first use. synchronized keeps concurrent first calls from
	 * creating separate references.
	 */
	public synchronized SharedPreferences getPreference()
	{
		if (pf == null)
		{
			pf = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return pf;
	}

	public void onCreate()
	{
		super.onCreate();
		EmNetManager.getInstance().addHttpListener(this);
	}

	public void onDestroy()
	{
		super.onDestroy();
		EmNetManager.getInstance().removeHttpListener(this);
	}

	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void completed(ResponseInterface response)
	{

	}

	public void exception(Exception e, HttpHandler hh)
	{

	}

	public boolean acceptResponse(RequestInterface ri)
	{
		return true;
	}

	protected void sendRequest(SpecialRequest specialRequest)
	{
		EmNetManager.getInstance().addRequest(specialRequest, false, this);
	}
}
