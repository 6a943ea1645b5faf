package com.vs.commontools.log;

import android.util.Log;

/**
 * Debug logging to logcat under one tag.
 */
public class Logger {

    private static final String TAG = "VsBrowser";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * @param fmt a {@link String#format} pattern filled with args
     */
    public static void debug(String fmt, Object... args) {
        Log.d(TAG, String.format(fmt, args));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
