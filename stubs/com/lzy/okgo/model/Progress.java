/*
 * Small replacement of the okgo download library (com.lzy.okgo), written for this project from
 * its callers in com.vs.browser.downloadprovider. Only the members those callers use are here.
 */
package com.lzy.okgo.model;

import com.lzy.okgo.request.GetRequest;

/**
 * The state of one download, stored as one row of the download table (see DownloadManager).
 */
public class Progress {

    // Status values. The callers also write them as numbers in SQL ("status in('1','2')").
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    // Column names of the download table; the callers' selections use "status" and "date".
    public static final String TAG = "tag";
    public static final String URL = "url";
    public static final String FOLDER = "folder";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_NAME = "fileName";
    public static final String FRACTION = "fraction";
    public static final String TOTAL_SIZE = "totalSize";
    public static final String CURRENT_SIZE = "currentSize";
    public static final String STATUS = "status";
    public static final String DATE = "date";
    public static final String REQUEST = "request";

    /** The task key. */
    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** 0..1 */
    public float fraction;
    /** 0 while the size is not known. */
    public long totalSize;
    public long currentSize;
    /** Bytes per second; 0 when not loading. */
    public long speed;
    public int status;
    /** Creation time, epoch milliseconds. */
    public long date;
    /** The url and headers, used again when the download resumes. */
    public GetRequest request;
}
