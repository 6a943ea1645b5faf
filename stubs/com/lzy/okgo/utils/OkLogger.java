/*
 * Small replacement of the okgo download library (com.lzy.okgo), written for this project from
 * its callers in com.vs.browser.downloadprovider. Only the members those callers use are here.
 */
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {

    private static final String TAG = "OkGo";

    private static boolean sDebug = true;

    public static void debug(boolean isEnable) {
        sDebug = isEnable;
    }

    public static void printStackTrace(Throwable t) {
        if (sDebug && t != null) {
            Log.w(TAG, t);
        }
    }
}
