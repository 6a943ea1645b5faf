/*
 * Small replacement of the okgo download library (com.lzy.okgo), written for this project from
 * its callers in com.vs.browser.downloadprovider. Only the members those callers use are here.
 */
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.OkLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The table of download rows, one Progress per task, keyed by the tag. Callers query it with
 * their own selections on the columns named in Progress ("status", "date"). Needs
 * OkGo.getInstance().init(Application) first.
 */
public class DownloadManager {

    /**
     * The library keeps the download table in its shared okgo.db database, beside its cache and
     * cookie tables; this stub opens a database file of its own for it.
     */
    private static final String DB_NAME = "okgo_download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download";

    private static DownloadManager sInstance;

    private Context mContext;
    private SQLiteOpenHelper mHelper;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public List<Progress> query(String selection, String[] selectionArgs) {
        return query(null, selection, selectionArgs, null, null, null, null);
    }

    public synchronized List<Progress> query(String[] columns, String selection, String[] selectionArgs,
                                             String groupBy, String having, String orderBy, String limit) {
        List<Progress> list = new ArrayList<>();
        Cursor cursor = getDatabase().query(TABLE, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(toProgress(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Inserts the row, or replaces the row with the same tag. */
    public synchronized void replace(Progress progress) {
        getDatabase().replace(TABLE, null, toValues(progress));
    }

    /** Updates the row with the same tag; a deleted row stays deleted. */
    public synchronized void update(Progress progress) {
        getDatabase().update(TABLE, toValues(progress), Progress.TAG + "=?", new String[]{progress.tag});
    }

    public synchronized void delete(String tag) {
        getDatabase().delete(TABLE, Progress.TAG + "=?", new String[]{tag});
    }

    private SQLiteDatabase getDatabase() {
        Context context = OkGo.getInstance().getContext();
        if (context == null) {
            throw new IllegalStateException("call OkGo.getInstance().init(Application) first");
        }
        if (mHelper == null || mContext != context) {
            if (mHelper != null) {
                mHelper.close();
            }
            mContext = context;
            mHelper = new DownloadOpenHelper(context);
            // No task runs before the table is opened in this process, so rows still waiting or
            // loading were cut off by an earlier process: they become paused.
            ContentValues values = new ContentValues();
            values.put(Progress.STATUS, Progress.PAUSE);
            mHelper.getWritableDatabase().update(TABLE, values, Progress.STATUS + " in(?,?)",
                    new String[]{Progress.WAITING + "", Progress.LOADING + ""});
        }
        return mHelper.getWritableDatabase();
    }

    private static ContentValues toValues(Progress progress) {
        ContentValues values = new ContentValues();
        values.put(Progress.TAG, progress.tag);
        values.put(Progress.URL, progress.url);
        values.put(Progress.FOLDER, progress.folder);
        values.put(Progress.FILE_PATH, progress.filePath);
        values.put(Progress.FILE_NAME, progress.fileName);
        values.put(Progress.FRACTION, progress.fraction);
        values.put(Progress.TOTAL_SIZE, progress.totalSize);
        values.put(Progress.CURRENT_SIZE, progress.currentSize);
        values.put(Progress.STATUS, progress.status);
        values.put(Progress.DATE, progress.date);
        // Only the request headers are written, as a JSON object, while the library serializes the
        // whole request into this column and keeps its method, params and other settings; here
        // toProgress rebuilds a plain GET request from the url column and these headers.
        values.put(Progress.REQUEST, headersToJson(progress.request));
        return values;
    }

    private static Progress toProgress(Cursor cursor) {
        Progress progress = new Progress();
        progress.tag = getString(cursor, Progress.TAG);
        progress.url = getString(cursor, Progress.URL);
        progress.folder = getString(cursor, Progress.FOLDER);
        progress.filePath = getString(cursor, Progress.FILE_PATH);
        progress.fileName = getString(cursor, Progress.FILE_NAME);
        int index = cursor.getColumnIndex(Progress.FRACTION);
        if (index >= 0) {
            progress.fraction = cursor.getFloat(index);
        }
        progress.totalSize = getLong(cursor, Progress.TOTAL_SIZE);
        progress.currentSize = getLong(cursor, Progress.CURRENT_SIZE);
        progress.status = (int) getLong(cursor, Progress.STATUS);
        progress.date = getLong(cursor, Progress.DATE);
        if (progress.url != null) {
            progress.request = jsonToRequest(progress.url, getString(cursor, Progress.REQUEST));
        }
        return progress;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getLong(index) : 0;
    }

    /** The headers as a JSON object; the url has its own column. */
    private static String headersToJson(GetRequest request) {
        if (request == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                json.put(header.getKey(), header.getValue());
            }
        } catch (JSONException e) {
            OkLogger.printStackTrace(e);
        }
        return json.toString();
    }

    private static GetRequest jsonToRequest(String url, String headers) {
        GetRequest request = new GetRequest(url);
        if (headers != null) {
            try {
                JSONObject json = new JSONObject(headers);
                Iterator<String> names = json.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    request.headers(name, json.getString(name));
                }
            } catch (JSONException e) {
                OkLogger.printStackTrace(e);
            }
        }
        return request;
    }

    private static class DownloadOpenHelper extends SQLiteOpenHelper {

        DownloadOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + Progress.TAG + " TEXT PRIMARY KEY NOT NULL, "
                    + Progress.URL + " TEXT, "
                    + Progress.FOLDER + " TEXT, "
                    + Progress.FILE_PATH + " TEXT, "
                    + Progress.FILE_NAME + " TEXT, "
                    + Progress.FRACTION + " REAL, "
                    + Progress.TOTAL_SIZE + " INTEGER, "
                    + Progress.CURRENT_SIZE + " INTEGER, "
                    + Progress.STATUS + " INTEGER, "
                    + Progress.DATE + " INTEGER, "
                    + Progress.REQUEST + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
