package com.vs.commontools.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One app-wide pool for background work that need not run on the main thread.
 */
public class ThreadPoolManager {

    private static ThreadPoolManager sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolManager();
        }
        return sInstance;
    }

    /**
     * Runs the task on a pool thread; the caller returns at once.
     */
    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
