/*
 * Base for runnable message workers, each keeping its own list of HttpListener callbacks that are
 * compared by object identity. Subclasses supply run(). The list is guarded by synchronizing on
 * the list itself, so other threads can add, remove and check callbacks while a worker asks
 * whether a callback is still registered before delivering to it. Log output is tagged with a
 * fixed prefix plus the server name looked up from the server type.
 */
package com.elveza.android.network.net;

import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.server.EmServerInfo;
import com.elveza.android.util.log.LoggerFile;

import java.util.ArrayList;
import java.util.List;

public abstract class EmAbsMsgLooper implements Runnable
{
    private final String TAG = "EmNetMsgLooper";
    
    /**
     * 标记的HttpListenr的线程是特殊的等待时间
     */
    protected static final int SPECIAL_TIMEOUT = 10000;
    
    /**
     * 普通的HttpListener的线程的等待时间
     */
    protected static final int NORMAL_TIMEOUT = 30000;
    
    /**
     * 请求的名称(用于日志打印)
     */
    private String name;       
    
    /**
     * 监听器列表
     */
    protected List<HttpListener>  httpListeners;
    
    /**
     * 日志输出对象
     */
    protected LoggerFile.Log4jWrapper logger4j;

    /**
     * The constructor calls this to name the logger, so an override runs there before the
     * subclass's own fields are assigned.
     */
    protected String tag() {
        return TAG + ":" + name;
    }
            
    /**
     * @param serverType (已在EmServerInfo中定义)
     */
    public EmAbsMsgLooper(int serverType) 
    {
        // Must be set before tag() is used for the logger below.
        name = EmServerInfo.getServerName(serverType);
        httpListeners = new ArrayList<HttpListener>();  
        logger4j = LoggerFile.getLog4j(tag());          
    }
    
    /**
     * 添加HttpListener(有的话不添加)
     * @param httpListener
     */
    public void addHttpListener(HttpListener httpListener)
    {
    	// 已在列表中的监听器不重复添加
        synchronized (httpListeners)
        {
            // Identity (==), not equals, decides whether the listener is already present, so two
            // equal but distinct listeners are both kept.
            for(int i = 0; i < httpListeners.size(); i ++) {
                if( httpListener == httpListeners.get(i) ) return;
            }           
            httpListeners.add(httpListener);
        }
    }
    
    /**
     * 删除HttpListener
     * @param httpListener
     */
    public void removeHttpListener(HttpListener httpListener)
    {
        synchronized (httpListeners)
        {
        	// 删除列表中所有相同的监听器
        	for(int i = 0; i < httpListeners.size();i++)
        	{
        		if(httpListener == httpListeners.get(i))
        		{
        			// The i-- undoes the index shift after a removal, so the element that slides
        			// into slot i is checked too and every identical entry is removed.
        			httpListeners.remove(i--);
        		}
        	}
        }
    }
    
    /**
     * 判断HttpListener是否在httpListeners列表中
     * @param httpListener 要判断的HttpListener
     * @return true 在,false 不在
     */
    public boolean isInHttpListenerList(HttpListener httpListener)
    {
    	synchronized(httpListeners)
    	{
    		for(HttpListener listener : httpListeners)
    		{
    			if(listener == httpListener)
    			{
    				return true;
    			}
    		}
    	}
    	return false;
    }

    @Override
	public abstract void run() ;
}
