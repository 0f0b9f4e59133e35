/*
 * Declares response objects that setData fills from an open connection and stream, and that carry
 * cost time and length.
 */
package com.elveza.android.network.http;

import java.io.InputStream;
import java.net.HttpURLConnection;

public interface ResponseInterface
{
    public void setData(HttpURLConnection conn, InputStream inputStream, RequestInterface request, boolean isCmwap)
            throws Exception;

    public void setCostTime(Long time);

    public Long getCostTime();

    public int getContentLength();
}
