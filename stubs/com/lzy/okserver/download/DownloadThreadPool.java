/*
 * Small replacement of the okserver download library (com.lzy.okserver), written for this project
 * from its callers in com.vs.browser.downloadprovider. Only the members those callers use are here.
 */
package com.lzy.okserver.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the downloads; the pool size is the number of downloads loading at once, the others wait.
 */
public class DownloadThreadPool {

    private static final int DEFAULT_CORE_POOL_SIZE = 3;

    private final ThreadPoolExecutor mExecutor;

    public DownloadThreadPool() {
        mExecutor = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE, DEFAULT_CORE_POOL_SIZE,
                60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /** At least one download runs at a time, so 0 counts as 1. */
    public synchronized void setCorePoolSize(int corePoolSize) {
        if (corePoolSize < 1) {
            corePoolSize = 1;
        }
        // The core size may never exceed the maximum size, so the order depends on the direction.
        if (corePoolSize > mExecutor.getMaximumPoolSize()) {
            mExecutor.setMaximumPoolSize(corePoolSize);
            mExecutor.setCorePoolSize(corePoolSize);
        } else {
            mExecutor.setCorePoolSize(corePoolSize);
            mExecutor.setMaximumPoolSize(corePoolSize);
        }
    }

    void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /** Takes a waiting download out of the queue. */
    void remove(Runnable runnable) {
        mExecutor.remove(runnable);
    }
}
