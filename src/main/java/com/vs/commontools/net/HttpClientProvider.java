package com.vs.commontools.net;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the app shares, so its connection pool and threads are reused.
 */
public class HttpClientProvider {

    private static HttpClientProvider sInstance;

    private final OkHttpClient mClient;

    private HttpClientProvider() {
        mClient = new OkHttpClient();
    }

    public static synchronized HttpClientProvider getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClientProvider();
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }
}
