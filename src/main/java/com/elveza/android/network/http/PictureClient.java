/*
 * Downloads an image over HTTP and decodes it into a Bitmap in one blocking call, passing the URI
 * through ServerIPManager.toBaseAddress first.
 */
package com.elveza.android.network.http;

import com.elveza.android.fund.util.ServerIPManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elveza.android.util.log.LoggerFile;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PictureClient
{
    private static LoggerFile.Log4jWrapper logger4j = LoggerFile.getLog4j("emnet:picture");

    private static final String TAG = "emnet:picture";

    public static Bitmap getbitmap(String imageUri)
    {
        Bitmap bitmap = null;
        // A null or empty URI skips the network and yields null.
        if (imageUri != null && !imageUri.equals(""))
        {
            try
            {
                URL myFileUrl = new URL(ServerIPManager.toBaseAddress(imageUri));
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap decoded = BitmapFactory.decodeStream(is);
                is.close();

                logger4j.info("image download finished." + imageUri);
                bitmap = decoded;
            } catch (Exception e)
            {
                // Any failure, from a bad URL to a network or read error, is logged and null is
                // returned; a stream BitmapFactory cannot decode also gives null.
                logger4j.error(e, e);
            }
        }

        return bitmap;
    }
}
