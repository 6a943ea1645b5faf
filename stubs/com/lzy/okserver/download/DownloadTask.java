/*
 * Small replacement of the okserver download library (com.lzy.okserver), written for this project
 * from its callers in com.vs.browser.downloadprovider. Only the members those callers use are here.
 */
package com.lzy.okserver.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.OkLogger;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: its Progress (stored in the DownloadManager table), its listeners keyed by their
 * tag, and the run on the OkDownload pool that fetches the url into folder/fileName. A file left
 * by an earlier run is continued with a Range request. Listeners are called on the main thread.
 */
public class DownloadTask {

    /** Automatic retries after a network failure, counted until resetRetryCount. */
    private static final int MAX_RETRY_COUNT = 3;
    private static final long RETRY_DELAY = 1000;
    private static final int BUFFER_SIZE = 8192;

    private static final int EVENT_START = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_ERROR = 2;
    private static final int EVENT_FINISH = 3;
    private static final int EVENT_REMOVE = 4;

    public Progress progress;

    private final Map<Object, DownloadListener> mListeners = new LinkedHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Held by a run while it works on the file, so a later run of this task waits for it. */
    private final Object mRunLock = new Object();
    /** The run that may change the progress; guarded by this. */
    private DownloadRunnable mRunnable;
    private volatile int mRetryCount;
    private boolean mChecked;

    public DownloadTask(String tag, GetRequest request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
        progress.status = Progress.NONE;
        progress.date = System.currentTimeMillis();
        progress.request = request;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    /** Sets the file path to folder/fileName and stores the row. */
    public DownloadTask save() {
        if (!TextUtils.isEmpty(progress.folder) && !TextUtils.isEmpty(progress.fileName)) {
            progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
        }
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /** A listener with the same tag as an earlier one replaces it. */
    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.put(listener.tag, listener);
            }
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (mListeners) {
            mListeners.remove(tag);
        }
    }

    /**
     * NONE, PAUSE and ERROR wait for the pool and then load. A finished task whose file is there
     * reports finish again; one whose file is gone downloads again. Waiting or loading: nothing.
     */
    public void start() {
        synchronized (this) {
            int status = progress.status;
            if (status == Progress.WAITING || status == Progress.LOADING) {
                return;
            }
            if (status == Progress.FINISH) {
                File file = progress.filePath == null ? null : new File(progress.filePath);
                if (file != null && file.exists()) {
                    post(EVENT_FINISH, file);
                    return;
                }
                resetProgress();
            }
            progress.status = Progress.WAITING;
            progress.speed = 0;
            updateDatabase();
            post(EVENT_START, null);
            post(EVENT_PROGRESS, null);
            mRunnable = new DownloadRunnable();
            OkDownload.getInstance().getThreadPool().execute(mRunnable);
        }
    }

    /** Stops a waiting or loading task; the file stays for a later start. */
    public void pause() {
        synchronized (this) {
            if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) {
                return;
            }
            cancelRunnable(false);
            progress.status = Progress.PAUSE;
            progress.speed = 0;
            updateDatabase();
            post(EVENT_PROGRESS, null);
        }
    }

    /** Stops the task, deletes its file and downloads it again from the beginning. */
    public void restart() {
        synchronized (this) {
            cancelRunnable(true);
            deleteFile();
            resetProgress();
            updateDatabase();
        }
        start();
    }

    /**
     * Stops the task, deletes the file if asked, deletes its row and takes it out of OkDownload.
     * The listeners get onRemove and are then dropped.
     */
    public DownloadTask remove(boolean deleteFile) {
        synchronized (this) {
            cancelRunnable(deleteFile);
        }
        if (deleteFile) {
            deleteFile();
        }
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().removeTask(progress.tag);
        post(EVENT_REMOVE, null);
        return this;
    }

    public void resetRetryCount() {
        mRetryCount = 0;
    }

    /** Selection flag of the download lists. */
    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    // ---- run ----

    private boolean isCurrent(DownloadRunnable runnable) {
        synchronized (this) {
            return !runnable.mCancelled && mRunnable == runnable;
        }
    }

    /** Called with this locked. */
    private void cancelRunnable(boolean deleteFile) {
        DownloadRunnable runnable = mRunnable;
        mRunnable = null;
        if (runnable == null) {
            return;
        }
        runnable.mDeleteFile = deleteFile;
        synchronized (runnable) {
            runnable.mCancelled = true;
            runnable.notifyAll();
        }
        OkDownload.getInstance().getThreadPool().remove(runnable);
        Call call = runnable.mCall;
        if (call != null) {
            call.cancel();
        }
    }

    private void resetProgress() {
        progress.status = Progress.NONE;
        progress.currentSize = 0;
        progress.totalSize = 0;
        progress.fraction = 0;
        progress.speed = 0;
    }

    private void deleteFile() {
        if (progress.filePath != null) {
            new File(progress.filePath).delete();
        }
    }

    private void updateDatabase() {
        try {
            DownloadManager.getInstance().update(progress);
        } catch (Exception e) {
            OkLogger.printStackTrace(e);
        }
    }

    private boolean begin(DownloadRunnable runnable) {
        synchronized (this) {
            if (!isCurrent(runnable)) {
                return false;
            }
            runnable.mStarted = true;
            progress.status = Progress.LOADING;
            progress.speed = 0;
            updateDatabase();
            post(EVENT_PROGRESS, null);
            return true;
        }
    }

    private void download(DownloadRunnable runnable) {
        File file;
        synchronized (this) {
            if (TextUtils.isEmpty(progress.folder)) {
                progress.folder = OkDownload.getInstance().getFolder();
            }
            if (TextUtils.isEmpty(progress.fileName)) {
                String name = Uri.parse(progress.url).getLastPathSegment();
                progress.fileName = TextUtils.isEmpty(name) ? "download" : name;
            }
            file = new File(progress.folder, progress.fileName);
            progress.filePath = file.getAbsolutePath();
        }
        file.getParentFile().mkdirs();
        while (true) {
            try {
                if (transfer(runnable, file)) {
                    finish(runnable, file);
                }
                return;
            } catch (Exception e) {
                if (!isCurrent(runnable)) {
                    return;
                }
                // A network failure is tried again (continuing the file); a server error
                // code or a bad url or header is not.
                if (e instanceof IOException && !(e instanceof HttpStatusException)
                        && mRetryCount < MAX_RETRY_COUNT) {
                    mRetryCount++;
                    OkLogger.printStackTrace(e);
                    if (waitBeforeRetry(runnable)) {
                        continue;
                    }
                    return;
                }
                error(runnable, e);
                return;
            }
        }
    }

    /** Returns false when the run was cancelled (pause, restart, remove) on the way. */
    private boolean transfer(DownloadRunnable runnable, File file) throws IOException {
        long start = progress.currentSize > 0 && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(progress.url);
        if (progress.request != null) {
            for (Map.Entry<String, String> header : progress.request.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (start > 0) {
            builder.header("Range", "bytes=" + start + "-");
        }
        Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        runnable.mCall = call;
        if (runnable.mCancelled) {
            return false;
        }
        Response response = call.execute();
        try {
            if (!isCurrent(runnable)) {
                return false;
            }
            int code = response.code();
            if (code == 416 && start > 0) {
                // The server's file no longer fits the partial one: the next try starts over.
                setSizes(runnable, 0, 0);
                throw new IOException("HTTP 416, starting over");
            }
            if (!response.isSuccessful()) {
                throw new HttpStatusException(code, response.message());
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            if (code != 206) {
                // The whole file came, not the rest of it.
                start = 0;
            }
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.setLength(start);
                out.seek(start);
                long total = length >= 0 ? start + length : 0;
                long current = start;
                if (!setSizes(runnable, current, total)) {
                    return false;
                }
                InputStream in = body.byteStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastTime = System.nanoTime();
                long lastSize = current;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    if (!setSizes(runnable, current, total)) {
                        return false;
                    }
                    long now = System.nanoTime();
                    long elapsed = (now - lastTime) / 1000000;
                    if (elapsed >= OkGo.REFRESH_TIME) {
                        if (!refresh(runnable, elapsed > 0 ? (current - lastSize) * 1000 / elapsed : 0)) {
                            return false;
                        }
                        lastTime = now;
                        lastSize = current;
                    }
                }
            } finally {
                out.close();
            }
            return isCurrent(runnable);
        } finally {
            response.close();
        }
    }

    private boolean setSizes(DownloadRunnable runnable, long current, long total) {
        synchronized (this) {
            if (!isCurrent(runnable)) {
                return false;
            }
            progress.currentSize = current;
            progress.totalSize = total;
            progress.fraction = total > 0 ? (float) current / total : 0;
            return true;
        }
    }

    private boolean refresh(DownloadRunnable runnable, long speed) {
        synchronized (this) {
            if (!isCurrent(runnable)) {
                return false;
            }
            progress.speed = speed;
            updateDatabase();
            post(EVENT_PROGRESS, null);
            return true;
        }
    }

    private void finish(DownloadRunnable runnable, File file) {
        synchronized (this) {
            if (!isCurrent(runnable)) {
                return;
            }
            mRunnable = null;
            progress.status = Progress.FINISH;
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            progress.speed = 0;
            updateDatabase();
            post(EVENT_FINISH, file);
        }
    }

    private void error(DownloadRunnable runnable, Exception e) {
        OkLogger.printStackTrace(e);
        synchronized (this) {
            if (!isCurrent(runnable)) {
                return;
            }
            mRunnable = null;
            progress.status = Progress.ERROR;
            progress.speed = 0;
            updateDatabase();
            post(EVENT_ERROR, null);
        }
    }

    /** Returns false when the run was cancelled while waiting. */
    private boolean waitBeforeRetry(DownloadRunnable runnable) {
        synchronized (runnable) {
            if (!runnable.mCancelled) {
                try {
                    runnable.wait(RETRY_DELAY * mRetryCount);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return isCurrent(runnable);
    }

    /** Calls the listeners registered at the time the event arrives on the main thread. */
    private void post(final int event, final File file) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> listeners;
                synchronized (mListeners) {
                    listeners = new ArrayList<>(mListeners.values());
                    if (event == EVENT_REMOVE) {
                        mListeners.clear();
                    }
                }
                for (DownloadListener listener : listeners) {
                    switch (event) {
                        case EVENT_START:
                            listener.onStart(progress);
                            break;
                        case EVENT_PROGRESS:
                            listener.onProgress(progress);
                            break;
                        case EVENT_ERROR:
                            listener.onProgress(progress);
                            listener.onError(progress);
                            break;
                        case EVENT_FINISH:
                            listener.onProgress(progress);
                            listener.onFinish(file, progress);
                            break;
                        case EVENT_REMOVE:
                            listener.onRemove(progress);
                            break;
                    }
                }
            }
        });
    }

    private class DownloadRunnable implements Runnable {
        volatile boolean mCancelled;
        volatile boolean mDeleteFile;
        volatile boolean mStarted;
        volatile Call mCall;

        @Override
        public void run() {
            synchronized (mRunLock) {
                try {
                    if (begin(this)) {
                        download(this);
                    }
                } finally {
                    // A run cancelled with its file deleted may have written it again meanwhile.
                    if (mStarted && mDeleteFile) {
                        deleteFile();
                    }
                }
            }
        }
    }

    /** A response with a status code other than 2xx. */
    private static class HttpStatusException extends IOException {
        HttpStatusException(int code, String message) {
            super("HTTP " + code + " " + message);
        }
    }
}
