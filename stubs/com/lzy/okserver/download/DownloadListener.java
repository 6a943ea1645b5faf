/*
 * Small replacement of the okserver download library (com.lzy.okserver), written for this project
 * from its callers in com.vs.browser.downloadprovider. Only the members those callers use are here.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

/**
 * Callbacks of a DownloadTask, all on the main thread. A task keeps one listener per tag.
 * onProgress also comes on each change of status (waiting, loading, pause, error, finish).
 */
public abstract class DownloadListener {

    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    /** result is the downloaded java.io.File. */
    public abstract void onFinish(Object result, Progress progress);

    public abstract void onRemove(Progress progress);
}
