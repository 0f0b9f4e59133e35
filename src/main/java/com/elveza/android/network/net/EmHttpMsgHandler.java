/*
 * Worker that drains the pool's shared queue. Each pass takes the head request, records it in this
 * handler's in-flight slot, runs it on a helper thread bounded by a timeout, and reports the
 * outcome to the request's listener. Results go out only while the listener is still registered
 * with this handler and accepts the request's parent, so removed or outdated callbacks are
 * skipped. Image responses are saved and given the request id before delivery. run() returns once
 * the queue is empty, and the pool starts a fresh thread on this handler when more work arrives.
 */
package com.elveza.android.network.net;

import com.elveza.android.network.http.HttpClient;
import com.elveza.android.network.http.HttpHandler;
import com.elveza.android.network.http.HttpListener;
import com.elveza.android.network.http.ImageRequest;
import com.elveza.android.network.http.ImageResponse;
import com.elveza.android.network.http.RequestInterface;
import com.elveza.android.network.http.ResponseInterface;
import com.elveza.android.util.log.LoggerFile;

/**
 * 表示处理消息的线程
 *
 */
public class EmHttpMsgHandler extends EmAbsMsgLooper
{
	/**
	 * Adds the handler number; when the base constructor calls this, number is still 0.
	 */
	@Override
	protected String tag() {
		return super.tag() + " #" + number;
	}
		
    private RequestInterface request; 
    private ResponseInterface   resp;
    private HttpClient httpClient;
    private EmHttpPool emhttpPool;
    private Thread thread;
    private boolean exception = false;
    /**
     * 线程的编号
     */
    private int number;

    
    public EmHttpMsgHandler(EmHttpPool emhttp, int serverType, int number) 
    {
    	super(serverType);
    	emhttpPool = emhttp;
        httpClient = new HttpClient();
        this.number = number;        
        // Built again here so the logger name carries the real handler number rather than #0.
        logger4j = LoggerFile.getLog4j(tag());
    }    
    
    @Override
	public void run() 
    {	
    	// Several handlers can see a non-empty size at the same moment, so the removal below may
    	// return null, and that case is skipped.
    	while(emhttpPool.getMessagesSize() > 0) {
            request = emhttpPool.removeFirstMessage();
            if(request == null) {
                logger4j.info("the request has been removed");
                continue;
            }
            // Filling the slot lets addMessage reject duplicates of this request while it is in
            // flight; the finally block empties it again.
            emhttpPool.setCurrentHandledRequest(request, number);
           	logger4j.info("get and remove the first message" + " from list,afterwards the message list size is "+emhttpPool.getMessagesSize());
            HttpListener curListener = request.getHttpListener();
            try
            {
                logger4j.info("send length:" + request.getContentLength());
                
                // Either sets resp or throws on failure or timeout.
                runinSubThread();
                
                logger4j.info("receive length:" + resp.getContentLength());
                
                if (request instanceof ImageRequest) 
                {
                	logger4j.info("find image request!!");
                    ImageRequest req = (ImageRequest) request;
                    
                    // The cast expects an ImageRequest to yield an ImageResponse; if it does not,
                    // the cast throws and the exception branch below reports it.
                    ImageResponse res = (ImageResponse) resp;
                    res.save(req);
                    res.setId(req.getId());
                }          
                // 如果该监听器在监听器列表中 
                if(isInHttpListenerList(curListener)) {
                	if (curListener.acceptResponse(request.getParent())) {
                		curListener.completed(resp);
					} else {
						logger4j.info("this response is out of date");
					}
				} else {
					// 可能该回调已经被移除 
					logger4j.info("callback is null or it does not belong to the reponse, ignore this reponse");
				}

            }
            catch (Exception e) 
            {
                logger4j.fatal(tag(),e);
                // 如果该监听器在监听器列表中 
                if(isInHttpListenerList(curListener))
				{
					// 过期请求不处理
					if (curListener.acceptResponse(request.getParent())) {
						// Login URLs outside the excluded host, and the one stock-list URL,
						// replace the caught exception with one whose message is only a fixed
						// marker.
						if(request.getUrl().contains("/auth/login") && !request.getUrl().contains("sso.elveza.com/auth/login")) {
							e = new Exception("special_login");
							logger4j.info("special_login:" + request.getUrl());
						} else if(request.getUrl().contains("mystockapi.elveza.com/mystocks_mobile.php")) {
							logger4j.info("special_free_stock:" + request.getUrl());
							e = new Exception("special_free_stock");
						}
						HttpHandler handler = new HttpHandler(null);
						// 设置exception时需要用到url
						handler.setExceptionUrl(request.getUrl());
						curListener.exception(e, handler);
					}
				}
            } finally {
                request = null;
                // http消息处理完毕
                emhttpPool.removeCurrentHandledRequest(number);
            }
        }
    }
    
    /**
     * Runs the HTTP call on a helper thread and waits at most the request's timeout; on success it
     * leaves the response in resp, and otherwise it throws.
     */
    private void runinSubThread() throws Exception {
    	// The flag must be reset before each request.
    	exception = false;
    	// time limited thread http
    	if(EmNetHelper.isInSpecialList(request.getUrl())) {
    		logger4j.info("sub-thread for request "+request.getUrl()+" is now beginning!!");
    		
    		// Listed URLs always get 10 s, overriding any timeout already set; other requests keep
    		// a positive timeout or default to 30 s.
    		request.setTimeout(SPECIAL_TIMEOUT);
    	} else {
    		logger4j.info("this request "+request.getUrl()+" is not in the list");
    		
    		if(request.getTimeout() <= 0) {
    			request.setTimeout(NORMAL_TIMEOUT);
    		}
    	}

    	// start http sub thread
    	final ResponseInterface[] result = new ResponseInterface[1];
    	// One-element arrays let the anonymous thread hand back its result and failure flag,
    	// because captured locals must be final.
    	final boolean[] failed = new boolean[1];
    	thread = new Thread() {
    		@Override
			public void run() {
    			try {
    				long startTime = System.currentTimeMillis();
    				result[0] = httpClient.getResponse(request);
    				logger4j.info("time cost:" + (System.currentTimeMillis() - startTime));
    			} catch (Exception e) {
    				logger4j.info("http exception!!!");
    				failed[0] = true;
    			} catch (OutOfMemoryError e) {
    				// OutOfMemoryError 处理
    				logger4j.info("OutOfMemoryError");
    				failed[0] = true;
				}
    		}
    	};
    	
    	thread.start();
    	
    	try {
    		logger4j.info("this http request's timeout is "+request.getTimeout()+"ms");
    		
			// 等待所设置的超时时间
    		thread.join(request.getTimeout());
			
		} catch (InterruptedException e) {
			// An interrupted wait is treated as a failure, not as a timeout.
			exception = true;
			logger4j.info("join exception!!!");
		}
		// Result and failure are read only once the helper has ended; if it is still running they
		// are ignored and the timeout branch below fires.
		if (!thread.isAlive()) {
			resp = result[0];
			exception = exception || failed[0];
		}
		
		// 比超时时间更快抛出的异常,认为是非超时异常
		if(exception) {
			logger4j.error("there is no time out, but an exception occurs in an http request monitored in the special list!!");
			throw new Exception("request failed");
		}

		if(thread != null) {
			// 超时
			if(thread.isAlive()) {
				logger4j.error("http time out!!!url is "+request.getUrl());
				thread = null;
				// The helper thread is not stopped; it may keep running after this handler moves
				// on.
				throw new Exception("timeout=" + request.getUrl());
			} else {
				// 无超时,Thread生命结束
				thread = null;
				logger4j.info("there is no time out!! url is "+request.getUrl());
			}
		}
    }
}
