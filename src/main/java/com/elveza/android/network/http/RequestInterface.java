/*
 * Declares what the HTTP layer reads from a request: a type byte matching the TYPE_ constants,
 * URL, retry count, body bytes and length, headers, timeout, start and entry times, and a
 * listener. Requests can form a tree through getParent and getSubRequests.
 */
package com.elveza.android.network.http;

import java.util.Hashtable;
import java.util.List;

public interface RequestInterface
{
    public final static byte TYPE_COMMON = 0x00;
    public final static byte TYPE_INFO = 0x01;
    public final static byte TYPE_TRADE = 0x02;
    public final static byte TYPE_SPECIAL = 0x03;
    public final static byte TYPE_IMAGE = 0x04;

    public byte getType();

    public long getStartTime();

    public void setStartTime(long startTime);

    public long getEntryTime();

    public void setEntryTime(long entryTime);

    public String getUrl();

    public int getRetryTimes();

    public String getTypes();

    public int getContentLength();

    public byte[] getContent();

    public List<RequestInterface> getSubRequests();

    public RequestInterface getParent();

    public void setHttpListener(HttpListener listener);

    public HttpListener getHttpListener();

    public Hashtable<?, ?> getRequestProperty();

    public long getTimeout();

    public void setTimeout(long timeout);
}
