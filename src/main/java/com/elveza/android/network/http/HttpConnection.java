/*
 * Thin wrapper over an HttpURLConnection supplied through setConnEx. setConnEx must be called
 * before any other method, because each of them delegates to that connection. The wrapper adds a
 * cached status code and a numeric header reader, and close disconnects the connection.
 */
package com.elveza.android.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 基本功能类，主要用于连接和读取数字流
 */
public class HttpConnection {
    private HttpURLConnection connEx;

    // 缓存状态码
    private int resCode = Integer.MIN_VALUE;

    /**
     * 获取网络连接
     *
     * @return
     */
    public HttpURLConnection getConnEx() {
        return connEx;
    }

    /**
     * 得到Request域
     *
     * @param field
     * @return
     */
    public String getRequestProperty(String field) {
        return connEx.getRequestProperty(field);
    }

    /**
     * 设置Request域
     *
     * @param field
     * @param newValue
     */
    public void setRequestProperty(String field, String newValue)
            throws IOException {
        connEx.setRequestProperty(field, newValue);
    }

    /**
     * 设置上传方式
     *
     * @param arg
     */
    public void setRequestMethod(String arg) throws IOException {
        connEx.setRequestMethod(arg);
    }

    /**
     * 设置网络连接
     *
     * @param aConn
     */
    public void setConnEx(HttpURLConnection aConn) {
        connEx = aConn;
    }

    /**
     * 获取访问状态码
     *
     * @return
     */
    public int getResponseCode() throws IOException
    {
        int ret = 0;
        try
        {
        	// Integer.MIN_VALUE marks a status that has not been read yet. Once read, later calls
        	// return the cached value without asking the connection; if the read throws, the cache
        	// stays unset and the next call tries again.
        	if(resCode == Integer.MIN_VALUE)
            {
            	resCode = connEx.getResponseCode();
            	ret = connEx.getResponseCode();
            }
            else
            {
            	ret = resCode;
            }
            return ret;
        } catch (IOException e)
        {
            throw e;
        }
    }

    /**
     * 读取相关header值
     *
     * @param key
     * @return
     */
    public String getHeaderField(String key) {
        // Parses the header as an int and returns it as decimal text; a missing or non-numeric
        // header gives the default 1024.
        String result = String.valueOf(connEx.getHeaderFieldInt(key, 1024));
        return result;
    }

    /**
     * 输入流
     *
     * @return
     */
    public InputStream openInputStream() throws IOException {
        return connEx.getInputStream();
    }

    /**
     * 输出流
     *
     * @return
     */
    public OutputStream openOutputStream() throws IOException {
        return connEx.getOutputStream();
    }

    /**
     * 错误流
     *
     * @return
     * @throws IOException
     */
    public InputStream openErrorInputStream() throws IOException {
        return connEx.getErrorStream();
    }

    /**
     * 获取数据长度
     *
     * @return
     */
    public long getLength() {
        // HttpURLConnection reports -1 when the length is unknown.
        return connEx.getContentLength();
    }

    /**
     * 获取上传方式
     */
    public String getRequestMethod() {
        return connEx.getRequestMethod();
    }

    public void close() throws IOException {
        // Disconnects the underlying connection; the wrapper keeps its reference to it.
        connEx.disconnect();
    }

    public final static String HEAD = "HEAD";
    public final static String GET = "GET";
    public final static String POST = "POST";
    /**
     * HttpClient compares statuses with this value to choose the body stream or to treat a reply
     * as success.
     */
    public final static int HTTP_OK = 200;

    public HttpURLConnection getHttpURLConnection() {
        return connEx;
    }
}
