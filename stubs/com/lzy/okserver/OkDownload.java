/*
 * Small replacement of the okserver download library (com.lzy.okserver), written for this project
 * from its callers in com.vs.browser.downloadprovider. Only the members those callers use are here.
 */
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.download.DownloadThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live download tasks by tag, the default folder and the pool the downloads run on.
 */
public class OkDownload {

    private static OkDownload sInstance;

    private String mFolder;
    private final DownloadThreadPool mThreadPool = new DownloadThreadPool();
    private final Map<String, DownloadTask> mTaskMap = new ConcurrentHashMap<>();

    private OkDownload() {
        mFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + File.separator;
    }

    public static synchronized OkDownload getInstance() {
        if (sInstance == null) {
            sInstance = new OkDownload();
        }
        return sInstance;
    }

    /** The task with this tag if there is one, else a new task (status NONE) for the request. */
    public static DownloadTask request(String tag, GetRequest request) {
        Map<String, DownloadTask> taskMap = getInstance().getTaskMap();
        DownloadTask task = taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            taskMap.put(tag, task);
        }
        return task;
    }

    /** One task per stored row, in the same order; a tag already live gives its live task. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        if (progressList == null) {
            return tasks;
        }
        Map<String, DownloadTask> taskMap = getInstance().getTaskMap();
        for (Progress progress : progressList) {
            DownloadTask task = taskMap.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                taskMap.put(progress.tag, task);
            }
            tasks.add(task);
        }
        return tasks;
    }

    /** The folder new tasks download into. */
    public OkDownload setFolder(String folder) {
        mFolder = folder;
        return this;
    }

    public String getFolder() {
        return mFolder;
    }

    public DownloadThreadPool getThreadPool() {
        return mThreadPool;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return mTaskMap;
    }

    public DownloadTask removeTask(String tag) {
        return mTaskMap.remove(tag);
    }
}
