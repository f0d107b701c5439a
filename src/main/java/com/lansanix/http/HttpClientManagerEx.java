/*
 * Builds a single DefaultHttpClient backed by a PoolingClientConnectionManager on first use, and
 * returns that same instance to every caller.
 */
package com.lansanix.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Holds the one HttpClient that all API worker threads share. Its pooled connection manager lets
 * the threads run requests at the same time.
 */
public class HttpClientManagerEx {

    private static DefaultHttpClient httpClient;

    /**
     * Creates the client on first call. The result is a DefaultHttpClient.
     */
    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            // With the connection manager's default limits, at most two connections per route run
            // at once.
            httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        }
        return httpClient;
    }

}
