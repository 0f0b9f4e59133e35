/*
 * Holds the shared queue of pending requests and one slot per handler for the request it has in
 * flight, and runs a looper that a subclass supplies. addMessage drops requests that are already
 * in flight or already queued for the same listener, and merges requests of the same type.
 * Otherwise it enqueues at the head or the tail, and removeFirstMessage pops the head for a
 * worker. Queue edits happen under the messageList monitor, and listener registration is passed on
 * to the looper.
 */
package com.elveza.android.network.net;

import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.server.EmServerInfo;
import com.elveza.android.util.log.LoggerFile;

public abstract class EmAbsNet 
{  
	private final String TAG = "EmNet";
		
    protected long startupTime;    
    protected EmMessageList messageList;
    
    private String name = "";
    
    private Thread mThread;
    protected EmAbsMsgLooper mMessageLooper;
    protected LoggerFile.Log4jWrapper logger4j;
    
    public EmAbsNet (int serverType, int poolCount) throws Exception
    {
    	name = EmServerInfo.getServerName(serverType);
        // poolCount sizes the in-flight slot array, one slot per handler index.
        messageList = new EmMessageList(poolCount);

        logger4j = LoggerFile.getLog4j(tag());
    }

    /**
     * Whole seconds since startupTime; for example 2,500 ms elapsed gives 2 by integer division.
     */
    public long getRunTime()
    {
        return (System.currentTimeMillis() - startupTime) / 1000;
    }
    
    public void startLooper()
    {
    	// Runs whatever looper the subclass assigned to mMessageLooper, since this class never
    	// assigns it.
    	mThread = new Thread(mMessageLooper);
    	mThread.start();
    }
    
    protected String tag() {
    	return TAG + ":" + name;
    }
    
    /**
     * 添加消息
     * 
     * @param req
     *            加入的新请求
     * @param add2First
     *            是否将消息加到队列头部
     * @return 当前添加是否成功
     */
	public boolean addMessage(RequestInterface req, boolean add2First) {
		boolean addOK = false;
		if (req == null) {
			logger4j.info("who has sent an empty request??");
			return false;
		}
		// 与正在处理的请求比较,相同则忽略
		RequestInterface[] requestArray = messageList.getCurrentHandledRequests();

		// Read outside the messageList lock; a slot is null while its handler is idle.
		if(requestArray != null) {
			for(int j = 0; j < requestArray.length; j++) {
				RequestInterface request = requestArray[j];
				if(request == null) {
					logger4j.info("there is no sending request!!");
					continue;
				}
				
				// A match needs equal requests and the very same listener object, so an equal
				// request from a different listener still goes through.
				if(request.equals(req)
						&& request.getHttpListener() == req.getHttpListener()) {
					logger4j.info("this request #" + j + " is same as the one of the requests which has not come back!! ignore it. "+ j +":" + req.getUrl());
					return false;
				}
				logger4j.info("this request is not the same as the one of the requests which has not come back!! compare it from the message list. "+j+":self:"+req.getUrl()+" target:" + request.getUrl());
			}
		}

		synchronized (messageList) {
			for (int i = 0; i < messageList.size(); i++) {
				RequestInterface request = messageList.get(i);
				// Queued entries with no listener, or with another listener, are never treated as
				// duplicates or merged.
				if(request.getHttpListener() == null || request.getHttpListener() != req.getHttpListener())
				{
					logger4j.info("it\'s not the same listener");
					if(request.getHttpListener() != null && req.getHttpListener() != null) {
						logger4j.info(request.getHttpListener().getClass().getSimpleName() + " " +  req.getHttpListener().getClass().getSimpleName());
					}
					continue;
				}
				// 列表中已有相同请求,忽略本次请求
				if (request.equals(req)) {
					logger4j.info("find same message in the list, so ignore this request");
					return false;
				}
				// 当列表中类型为null时,跳过该请求(否则NullPointerException)
				if (request.getTypes() == null) {
					logger4j.fatal("request types must not be null",new NullPointerException());
					continue;
				}
				// Same type but not equal counts as similar: the queued entry is either
				// reprioritised or swapped for the new one, and false is returned in both cases,
				// so no new slot is used.
				if (request.getTypes().equals(req.getTypes())) {
					// 为了请求优先发送，取列表中request的starttime和req的相同
					if (add2First) {
						request.setStartTime(req.getStartTime());
						logger4j.info("this is a \"resent\" message, but there is a similar message in the list, so ignore it.");
					} else {
						// The replacement keeps the old position; set() does not go through the
						// overridden add, so no new entry time is stamped.
						messageList.set(i, req);
						logger4j.info("find similar message, so replace the old one.");
					}
					return false;
				}
			}

			// add request to the messageList
			if (add2First) {
				messageList.add(0, req);
			} else {
				messageList.add(req);
			}
			addOK = true;
		}
		logger4j.info("add new message to list, the message list size is "+ messageList.size());
		return addOK;
	}
    
    /**
     * 从队列中取出首消息
     * 
     * @return 一个request的实例
     */
	public RequestInterface removeFirstMessage() {
		synchronized (messageList) {
			return messageList.size() > 0 ? messageList.remove(0) : null;
		}
	}

	/**
	 * 清空所有的request消息
	 */
	public void clearAllMessages(){
		synchronized(messageList) {
			messageList.clear();
		}
		logger4j.info("clear all messages!!!");
	}
	
	public void clearMessages(HttpListener httpListener)
	{
		synchronized(messageList)
		{
			// The size is read again on each pass, and the i-- undoes the shift after a removal,
			// so adjacent matching entries are all removed.
			for(int i=0;i<getMessagesSize();i++)
			{
				RequestInterface ri = messageList.get(i);
				HttpListener listener = ri.getHttpListener();
				
				// 两者都不为null,并且是同一个监听器
                if(listener != null && listener == httpListener)
                {
                	logger4j.info("clear message " + ri + ", with httplistener " + ri.getHttpListener().getClass().getSimpleName());
                	messageList.remove(i--);
                }
			} 
		}
	}
    
    public int getMessagesSize()
    {
        return messageList.size();
    }
        
    public void addHttpListener(HttpListener httpListener)
    {
    	
		// Needs mMessageLooper to be set; EmHttpPool overrides this to reach every handler
		// instead.
		mMessageLooper.addHttpListener(httpListener);    	
    }
    
    public void removeHttpListener(HttpListener httpListener)
    {
    	mMessageLooper.removeHttpListener(httpListener);
    }
    
    public void removeAllCurrentHandledRequests() {
    	messageList.removeAllCurrentHandledRequests();
    }
    
    public void removeCurrentHandledRequest(int position) {
    	messageList.removeCurrentHandledRequest(position);
    }
    
    public void setCurrentHandledRequest(RequestInterface req, int position) {
    	messageList.setCurrentHandledRequest(req, position);
    }
    
}
