/*
 * Keeps one shared instance and opens image URLs with HttpURLConnection. It returns the open body
 * stream for the caller to read and close. The connection stays open on success and is
 * disconnected only on a non-200 status or an exception.
 */
package com.lansanix.http;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens image downloads for the image loader.
 */
public class HttpWrapper {

    private static HttpWrapper mHttpWrapper;

    private Context mContext;

    private HttpWrapper(Context context) {
        this.mContext = context;
    }

    /**
     * Only the first call's context is kept.
     */
    public static synchronized HttpWrapper getInstance(Context context) {
        if (mHttpWrapper == null) {
            mHttpWrapper = new HttpWrapper(context);
        }
        return mHttpWrapper;
    }

    /**
     * Returns the body of a 200 response as a stream. Returns null on any other status or on
     * failure.
     */
    public InputStream getImageInputStreamFromURL(String url) {
        HttpURLConnection conn = null;
        try {
            // A malformed url, or a scheme whose connection is not an HttpURLConnection, throws
            // here, and the catch turns that into null.
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Same 10 second limits as the API requests.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // getResponseCode sends the request and waits within the limits above. A 404 or a 304,
            // for example, returns null rather than an error body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            // The caller owns the returned stream and must close it.
            return conn.getInputStream();
        }
        catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }
    }

}
