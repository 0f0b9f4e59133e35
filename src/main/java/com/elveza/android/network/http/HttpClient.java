/*
 * Sends HTTP requests and fills a response object from each reply. The public getResponse flattens
 * a request tree into its leaf requests with findRequests and picks a response type with
 * createResponse. It then runs each leaf in order through the private getResponse, which opens a
 * connection, applies headers and body, reads the status and hands the stream to the response. The
 * fields conn, inputStream and outputStream hold one attempt at a time and are released by cleanup
 * after every attempt, so attempts on one instance must not overlap. Failed attempts may switch to
 * another server URL and retry, and all leaves share one retry budget.
 */
package com.elveza.android.network.http;

import android.content.Context;

import com.elveza.android.network.net.EmNetHelper;
import com.elveza.android.network.net.EmNetManager;
import com.elveza.android.util.SdkVersion;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.log.LoggerFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * 请求类
 *
 */
public class HttpClient
{
    private static final String TAG = "HttpClient";

    /**
     * The logger name includes this instance's hashCode, so log lines from different clients can
     * be told apart.
     */
    private LoggerFile.Log4jWrapper log4j = LoggerFile.getLog4j(TAG + hashCode());

    /**
     * Flat list of leaf requests, rebuilt on each call of the public getResponse.
     */
    List<RequestInterface> requestList;


    /**
     * Connection of the attempt in progress, set by makeConnection and closed and nulled by
     * cleanup.
     */
    private HttpConnection conn = null;

    private InputStream inputStream = null;

    private OutputStream outputStream = null;

    /**
     * Status of the latest attempt made through getResponse, stored by makeInputStream; the old
     * path does not update it.
     */
    private int resCode;
	/**
	 * Timeout passed to Connector.open for every connection; it stays 20000 unless the
	 * two-argument constructor sets it.
	 */
	private int mTimeOut = 20000;
	private Context mContext = null;

    public int getResCode()
    {
        return resCode;
    }

    public HttpClient()
    {
    }

    /**
     * The message id is not kept.
     */
    public HttpClient( int _msgId )
    {
    }

	public HttpClient(int _msgId, int timeout)
	{
		mTimeOut = timeout;
    }

	public HttpClient(Context context)
	{
		this.mContext = context;
	}

    //新request Response模式
    private boolean getResponse(RequestInterface subRequest,
            ResponseInterface response) throws Exception
    {
        boolean result = true;

        try
        {
            // Order matters here: headers must be set before setContent writes the body, and the
            // status must be read before choosing between the input stream and the error stream.
            try
            {
                 LogNetWorkStep(subRequest.hashCode()+"", "start get resp in HttpClient,url is==>>"+subRequest.getUrl()+",type is ==>>>"+ subRequest.getClass().getSimpleName());
            	LogNetWorkStep(subRequest.hashCode()+"", "user-agent:"+EmNetHelper.USER_AGENT);
                 LogNetWorkStep(subRequest.hashCode()+"", "make Connection start");
                // 链接
                makeConnection(subRequest.getUrl());
                  LogNetWorkStep(subRequest.hashCode()+"", "make Connection end");

                  LogNetWorkStep(subRequest.hashCode()+"", "make setProperty start");
                // 设置property
                setProperty(subRequest);
                  LogNetWorkStep(subRequest.hashCode()+"", "make setProperty end");

                  LogNetWorkStep(subRequest.hashCode()+"", "make setContent start");
                // 设置content
                setContent(subRequest);
                  LogNetWorkStep(subRequest.hashCode()+"", "make setContent end");

                 LogNetWorkStep(subRequest.hashCode()+"", "make getResponseCode start");
                // 获取resCode
                int respCode = conn.getResponseCode();
                 LogNetWorkStep(subRequest.hashCode()+"", "make getResponseCode start");
                // 根据返回码返回inputStream
                 LogNetWorkStep(subRequest.hashCode()+"", "make makeInputStream start");
                makeInputStream(respCode);
                 LogNetWorkStep(subRequest.hashCode()+"", "make makeInputStream start");
                // 如果是3gnet，不用做判断
                String netType = EmNetHelper.sNetType;
                boolean isCmwap = false;
                if (null != netType)
                {
                    if (netType.equalsIgnoreCase("cmwap") || netType.equalsIgnoreCase("uniwap"))
                    {
                        isCmwap = true;
                    }
                }

                 LogNetWorkStep(subRequest.hashCode()+"", "make setHttpData start");
                response.setData(conn.getHttpURLConnection(), inputStream,
                        subRequest, isCmwap);
                 LogNetWorkStep(subRequest.hashCode()+"", "make setHttpData start");

            }
            catch(NullPointerException e)
            {
                // A NullPointerException anywhere in the attempt counts as a retryable failure.
                Logger.e("httpClient_request", "getResponse():retry null");
                e.printStackTrace();
                LogNetWorkStep(subRequest.hashCode()+"", e);
                return false;
            }
            catch(IOException e)
            {
                // A refused connection or an unresolved host is rethrown and ends the whole
                // request without retry; other IOExceptions return false, so the caller may retry.
                if (e instanceof ConnectException
                        || e instanceof UnknownHostException)
                {
                    Logger.e("httpClient_request", "getResponse():go exception2 " + e.getMessage());
                    throw e;
                }
                Logger.e("httpClient_request", "getResponse():retry IOException");
                e.printStackTrace();
                LogNetWorkStep(subRequest.hashCode()+"", e);
                return false;
            }
            catch (Exception e)
            {
                // Any other exception, including a ClassCastException from setProperty, is logged
                // and rethrown.
                e.printStackTrace();
                Logger.e("httpClient_request", "getResponse():go exception " + e.getMessage());
                LogNetWorkStep(subRequest.hashCode()+"", e);
                throw e;
            }
        }
        finally
        {
            // This runs on success, on a false return and on a throw, so the next attempt starts
            // with no open connection or streams.
            cleanup("Func SocketClient.getResponse(bottom) call clean up");
        }

        return result;
    }

    public ResponseInterface getResponse(RequestInterface request) throws Exception
    {
        // A null request, or a request type createResponse does not know, yields null rather than
        // an exception.
        if (null == request)
        {
            return null;
        }

        requestList = new LinkedList<RequestInterface>();
        // If a request has an empty, non-null sub-request list, the list stays empty and the new
        // response is returned without any network call.
        findRequests(requestList, request);

        ResponseInterface response = createResponse(request);
        if (null == response)
        {
            return null;
        }

        int len = requestList.size();
        // 重试次数在所有子请求间共用
        int retryCount = 0 ;
        int i = 0;
        // 普通的请求
        while (i < len)
        {
        	// retryTimes comes from the current leaf but is compared with the shared retryCount.
        	// For example, if leaf 0 used 2 retries and leaf 1 allows 2, then leaf 1 gets no
        	// retry.
        	int retryTimes = requestList.get(i).getRetryTimes();
        	LogNetWorkStep(requestList.get(i).hashCode()+"", "retryCount=>>" + i+", retryTimes=>>" + retryTimes);
            // A failed attempt with budget left rebuilds the response and retries the same index
            // without advancing; once the budget is spent a failure fails the whole request.
            boolean ok = getResponse(requestList.get(i), response);
            if(
            		(!ok)
            				&&(retryCount < retryTimes)
            		)
            {
            	retryCount ++;
            	// A fresh response replaces the previous one before the retry, so any data setData
            	// had already put into the old one is dropped.
            	response = createResponse(request);
            	// The URL change is applied to the top-level request. When that request has no
            	// sub-requests, it is the only list entry, so the retry at index i uses the new
            	// server.
            	changeRequestUrl(request,requestList.get(i).getUrl());
            	continue;
            }
            if (!ok)
            {
                // Reached only once the retry budget is spent; the message names the URL of the
                // failing leaf.
                throw new IOException("failed=" + requestList.get(i).getUrl());
            }
            i++;
        }
        return response;
    }

    private boolean getResponseOld(RequestInterface subRequest,
            ResponseInterface response) throws Exception
    {
        boolean result = true;
        try {
            // The old path also clears any leftover connection and streams before connecting.
            cleanup("Func SocketClient.getResponseOld(head) call clean up");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try
        {
            // 链接
            makeConnection(subRequest.getUrl());

            // 设置property
            setProperty(subRequest);
            // 设置content
            setContent(subRequest);

            int respCode = conn.getResponseCode();
            Logger.v(TAG, "the responseCode is:"+ respCode);
            // Any status other than 200 is a failure here; returning inside the try block still
            // runs the finally cleanup.
            if (respCode != HttpConnection.HTTP_OK)
            {
                return false;
            }

            // 根据返回码返回inputStream
            makeInputStreamOld();

            // 如果是3gnet，不用做判断
            String netType = EmNetHelper.sNetType;
            boolean isCmwap = false;
            if (null != netType)
            {
                if (netType.equalsIgnoreCase("cmwap") || netType.equalsIgnoreCase("uniwap"))
                {
                    isCmwap = true;
                }
            }
            response.setData(conn.getHttpURLConnection(), inputStream,
                    subRequest, isCmwap);
        } catch (Exception e)
        {
            e.printStackTrace();
            LogNetWorkStep(subRequest.hashCode()+"", e);
            throw e;
        }
        finally {
            cleanup("Func SocketClient.getResponseOld(bottom) call clean up");
        }
        return result;
    }

    @SuppressWarnings("unused")
    public ResponseInterface getResponseOld(RequestInterface request)
            throws Exception
    {
        Logger.v(TAG, "getResponseOld start !!!!!!!!!!!!!!!!!!!");
        if (null == request)
        {
            return null;
        }

        ResponseInterface response = createResponse(request);
        if (null == response)
        {
            return null;
        }

        List<RequestInterface> requestList = new LinkedList<RequestInterface>();
        findRequests(requestList, request);

        int len = requestList.size();
        // 普通的请求
        for (int i = 0; i < len; i++)
        {
            // This path never retries: the first failed leaf makes the whole call return null, and
            // exceptions propagate to the caller.
            if (!getResponseOld(requestList.get(i), response))
            {
                return null;
            }
        }

        return response;
    }
    /**
     * Sets newUrl on the four concrete request types that expose setUrl; a plain CommonRequest or
     * any other type is left unchanged.
     */
    private    void RestRequestUrl(RequestInterface request ,String newUrl) {
		if(request instanceof CommonHistoryRequest){
	        	CommonHistoryRequest s = (CommonHistoryRequest) request;
	            s.setUrl(newUrl);
	        	}else if (request instanceof CommonNewRequest) {
	        		CommonNewRequest s = (CommonNewRequest) request;
	                s.setUrl(newUrl);
	        	}
	        	else if (request instanceof CommonOldRequest ) {
	        		CommonOldRequest s = (CommonOldRequest) request;
	                s.setUrl(newUrl);
	        	}
	        	else if (request instanceof SpecialRequest ) {
	        		SpecialRequest s = (SpecialRequest) request;
	                s.setUrl(newUrl);
	        	}else if(request instanceof CommonRequest ){
	        	}
			
		}

    /**
     * Asks EmNetManager for the server that follows oldUrl and stores it on the request; a null
     * answer keeps the current URL. A SpecialRequest gets oldUrl back, and other types are left
     * untouched.
     */
    private    void changeRequestUrl(RequestInterface request ,String oldUrl) {
    	
    	String newUrl ;
    	if(request instanceof CommonHistoryRequest){
        	CommonHistoryRequest s = (CommonHistoryRequest) request;
           newUrl = EmNetManager.getInstance().getNextServer2(oldUrl, 4);
           if(newUrl != null){
        	   s.setUrl(newUrl);
           }
        	}else if (request instanceof CommonNewRequest) {
        		CommonNewRequest s = (CommonNewRequest) request;
        		newUrl = EmNetManager.getInstance().getNextServer2(oldUrl, 1);
        		 if(newUrl != null){
                	   s.setUrl(newUrl);
                  }
        	}
        	else if (request instanceof CommonOldRequest ) {
        		CommonOldRequest s = (CommonOldRequest) request;
        		newUrl = EmNetManager.getInstance().getNextServer2(oldUrl, 2);
        		 if(newUrl != null){
                	   s.setUrl(newUrl);
                  }
        	}
        	else if (request instanceof SpecialRequest ) {
        		SpecialRequest s = (SpecialRequest) request;
                s.setUrl(oldUrl);
        	}else if(request instanceof CommonRequest ){
        	}
		
	}
    
    /**
     * Releases the current attempt's streams and connection through cleanup.
     */
    public void onTimeout()
    {
        cleanup("Func HttpClient.onTimeout call clean up");
    }
    
    /**
     * Maps the request's type byte to a response class: 3 special, 0 common, 1 new info, 2 trade,
     * 4 image; any other value gives null. For type 0 the concrete request class sets the server
     * type: 1 for new, 2 for old, 3 for history. Other classes keep the default.
     */
    private static ResponseInterface createResponse(RequestInterface request)
    {
        ResponseInterface response = null;
        byte requsetType = request.getType();

        if (requsetType == 3)
        {
            response = new SpecialResponse();
        }
        else if (requsetType == 0)
        {
        	CommonResponse cResponse = new CommonResponse();
        	response = cResponse;
        	if (request instanceof CommonNewRequest) {
        		cResponse.setServerType(1);
        	}else if (request instanceof CommonOldRequest ) {
        		cResponse.setServerType(2);
        	}else if (request instanceof CommonHistoryRequest ) {
        		cResponse.setServerType(3);
        	}
			
        }
        else if (requsetType == 1)
        {
            response = new NewInfoResponse();
        }
        else if (requsetType == 2)
        {
            response = new TradeResponse();
        }else if (requsetType == 4)
        {
        	  response = new  ImageResponse();
        } 


        
        return response;
    }

    /**
     * Depth-first walk. A request with a null sub-request list is a leaf and is appended;
     * otherwise its children are visited in order, so a tree A{B, C{D}} yields B, D.
     */
    private static void findRequests(List<RequestInterface> list,
            RequestInterface request)
    {
        List<RequestInterface> subRequests = request.getSubRequests();
        if (null == subRequests)
        {
            list.add(request);
        }
        else
        {
            int len = subRequests.size();
            for (int i = 0; i < len; i++)
            {
                findRequests(list, subRequests.get(i));
            }
        }
    }

    private void makeConnection(String url)
    {
        String tmpUrl = url;
        // A null URL falls back to EmNetHelper.sDefaultOldUrl.
        if (tmpUrl == null)
        {
            tmpUrl = EmNetHelper.sDefaultOldUrl;
        }
        if (!tmpUrl.startsWith("http"))
        {
            tmpUrl = "http://" + tmpUrl;
        }
        // Logs the URL as it was passed in, before the default and the scheme were applied.
        Logger.v(TAG, "Request Url:" + url);
        
        // timeout
		conn = Connector.open(tmpUrl, 3, mTimeOut);
    }

    /**
     * Records the status for getResCode, then opens the body stream for 200 and the error stream
     * for any other status. HttpURLConnection may return null for the error stream when there is
     * no error body.
     */
    private void makeInputStream(int respCode) throws Exception
    {
        this.resCode = respCode;
        if (respCode == HttpConnection.HTTP_OK)
        {

            inputStream = conn.openInputStream();
        }
        else
        {
            inputStream = conn.openErrorInputStream();
        }
    }

    private void makeInputStreamOld() throws Exception
    {
        inputStream = conn.openInputStream();
    }

    private void makeOutputStream() throws Exception
    {
        outputStream = conn.openOutputStream();
    }

    private void setProperty(RequestInterface request) throws Exception
    {
        // Keys and values are cast to String, so a key or value of any other type throws a
        // ClassCastException.
        Hashtable<?, ?> propertys = request.getRequestProperty();
        if (null == propertys)
        {
            return;
        }

        String key = null;
        String value = null;
        Enumeration<?> e = propertys.keys();
        while (e.hasMoreElements())
        {
            key = (String) e.nextElement();
            value = (String) propertys.get(key);
            conn.setRequestProperty(key, value);
        }
    }

    public void setContent(RequestInterface request) throws Exception
    {
        try
        {
            byte[] content = request.getContent();
            if (null != content)
            {
                // A default Content-Type and Content-Length are added only when setProperty set no
                // Content-Type; the length comes from getContentLength, not from the array size.
                if (conn.getRequestProperty("Content-Type") == null)
                {
                    int contentLength = request.getContentLength();
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length",
                            Integer.toString(contentLength));
                }
                // The method has to be set before the output stream is opened.
                conn.setRequestMethod(HttpConnection.POST);
                makeOutputStream();
                outputStream.write(content);
            } 
            else if(Double.valueOf(SdkVersion.getSdkVersion())>=14.0)
            {
            	//SDK 14 及以上，无请求体时关闭输出
            	conn.getHttpURLConnection().setDoOutput(false);
            }
        } catch (Exception e2)
        {
            throw e2;
        }
    }

    /**
     * Closes the input stream, the output stream and the connection in that order, nulling each
     * one; exceptions from closing are swallowed.
     */
    public void cleanup(String str)
    {
    	LogNetWorkStep(TAG, str);
        try
        {
            if (null != inputStream)
            {
                inputStream.close();
                inputStream = null;
            }

            if (null != outputStream)
            {
                outputStream.close();
                outputStream = null;
            }

            if (null != conn)
            {
                conn.close();
                conn = null;
            }
            Logger.i("HTTP_CONN", "HttpClient Cleanup");
        } catch (Exception e)
        {

        }
    }
	
	private void LogNetWorkStep(String reqID,String DESC) {
		
		String logDesc = "reqID===>>"+reqID+" "+DESC;
		log4j.info(logDesc);
	}
	
	/**
	 * Logs the request id at info level, then logs the exception with its stack trace at fatal
	 * level.
	 */
	private void LogNetWorkStep(String reqID,Exception e) {
		
		String logDesc = "reqID===>>"+reqID+" "+", has exception";
		
		log4j.info(logDesc);
		
		log4j.fatal(e, e);

	}
}
