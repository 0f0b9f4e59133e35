/*
 * Reads a whole HTTP response body into the content string, picking charset and decompression from
 * the response headers and the paired SpecialRequest's flags, then records the body's length and
 * the request's msg_id.
 */
package com.elveza.android.network.http;

import com.elveza.android.util.log.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class SpecialResponse implements ResponseInterface
{
    private int length = 0;
    public String content;
    public short msg_id = -1;
    private Long costTime = 0L;

    public void setData(HttpURLConnection conn, InputStream inputStream, RequestInterface requestInterface,
            boolean isCmwap)
            throws Exception
    {
        // A request of any other class makes this cast throw ClassCastException.
        SpecialRequest request = (SpecialRequest) requestInterface;

        InputStreamReader streamReader;
        StringBuffer buffer = new StringBuffer();
        String charSet;
        String iContentType = conn.getHeaderField("content-type");
        if (iContentType != null)
        {
            try
            {
                // For "text/html; charset=UTF-8" this yields "UTF-8"; a header without ';' or '='
                // throws here and falls back to the request's encoding, or to encoding_cm when
                // isCmwap is set.
                iContentType = iContentType.split(";")[1].split("=")[1];
                charSet = iContentType;
            } catch (Exception e)
            {
                charSet = isCmwap ? request.encoding_cm : request.encoding;
            }
        } else
        {
            charSet = isCmwap ? request.encoding_cm : request.encoding;
        }
        Logger.v("Encoding", conn.getHeaderField("content-type") + "");
        String zip = conn.getHeaderField("Content-Encoding");

        // Without needEncoding, the gzip header is ignored and the platform default charset is
        // used.
        if (request.needEncoding)
        {
            if ("gzip".equals(zip))
            {
                Logger.d("ggggggggzip");
                inputStream = new GZIPInputStream(inputStream);
            }
            streamReader = new InputStreamReader(inputStream, charSet);
        } else
        {
            streamReader = new InputStreamReader(inputStream);
        }

        int oneChar;
        while ((oneChar = streamReader.read()) > -1)
        {
            buffer.append((char) oneChar);
        }

        content = buffer.toString();
        // Length counts the decoded text re-encoded in the default charset, not the bytes
        // received.
        length = content.getBytes().length;
        Logger.v("HttpClient", "Response Length = " + length);
        msg_id = request.msg_id;
    }

    public void setCostTime(Long time)
    {
        costTime = time;
    }

    public Long getCostTime()
    {
        return costTime;
    }

    public int getContentLength()
    {
        return length;
    }

}
