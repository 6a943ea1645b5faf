/*
 * Small replacement of the okgo download library (com.lzy.okgo), written for this project from
 * its callers in com.vs.browser.downloadprovider. Only the members those callers use are here.
 */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

/**
 * Holds the application context (for the download table) and the OkHttpClient the downloads use.
 */
public class OkGo {

    /** Milliseconds between two progress callbacks of a running download. */
    public static long REFRESH_TIME = 300;

    private static OkGo sInstance;

    private Application mContext;
    private OkHttpClient mOkHttpClient;

    private OkGo() {
    }

    public static synchronized OkGo getInstance() {
        if (sInstance == null) {
            sInstance = new OkGo();
        }
        return sInstance;
    }

    public OkGo init(Application app) {
        mContext = app;
        return this;
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
        return this;
    }

    /** The client given to setOkHttpClient, else a default one. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        return mOkHttpClient;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
