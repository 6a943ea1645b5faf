package com.vs.commontools.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the UI (main) thread through a main-looper Handler, or on a background pool.
 */
public class ThreadUtils {

    private static Handler sUiHandler;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private static synchronized Handler getUiHandler() {
        Looper mainLooper = Looper.getMainLooper();
        if (sUiHandler == null || sUiHandler.getLooper() != mainLooper) {
            sUiHandler = new Handler(mainLooper);
        }
        return sUiHandler;
    }

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable runnable) {
        getUiHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getUiHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * Runs the runnable on the UI thread and returns only after it has run: directly when called
     * on the UI thread, otherwise posted and waited for.
     */
    public static void runOnUiThread(final Runnable runnable) {
        if (isOnUiThread()) {
            runnable.run();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the runnable on a background thread.
     */
    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
