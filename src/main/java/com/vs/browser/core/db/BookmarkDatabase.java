package com.vs.browser.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The browser's own SQLite store: the bookmark tree (folders are bookmarks of type 1, children
 * point at their folder by folder id, 0 = root, and are ordered by sort id), the visit history
 * (one row per URL with its last visit date and visit count) and the custom user agent.
 * <p>
 * One process-wide instance, set up by {@link #init(Context)} (BrowserCore) and used from the UI
 * thread and from background tasks; every access is synchronized on the instance.
 */
public class BookmarkDatabase {
    private static final String DB_NAME = "browser.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_USER_AGENT = "user_agent";

    private static final String COL_ID = "_id";
    private static final String COL_TITLE = "title";
    private static final String COL_URL = "url";
    private static final String COL_FAVICON = "favicon";
    private static final String COL_DATE = "date";
    private static final String COL_TYPE = "type";
    private static final String COL_FOLDER_ID = "folder_id";
    private static final String COL_SORT_ID = "sort_id";
    private static final String COL_VISITS = "visits";
    private static final String COL_VALUE = "value";

    private static final String[] BOOKMARK_COLUMNS = {
            COL_ID, COL_TITLE, COL_URL, COL_FAVICON, COL_DATE, COL_TYPE, COL_FOLDER_ID, COL_SORT_ID
    };
    private static final String[] HISTORY_COLUMNS = {
            COL_ID, COL_TITLE, COL_URL, COL_FAVICON, COL_DATE
    };

    private static final BookmarkDatabase sInstance = new BookmarkDatabase();

    private DatabaseHelper mHelper;

    private BookmarkDatabase() {
    }

    public static BookmarkDatabase getInstance() {
        return sInstance;
    }

    /**
     * Opens the store; later calls keep the first one.
     */
    public synchronized void init(Context context) {
        if (mHelper == null) {
            mHelper = new DatabaseHelper(context.getApplicationContext());
        }
    }

    private SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    // ---------------------------------------------------------------------------------------
    // Bookmarks and folders
    // ---------------------------------------------------------------------------------------

    /**
     * The bookmarks and folders directly inside a folder (0 = root), in sort-id order.
     */
    public synchronized List<Bookmark> queryChildren(long folderId) {
        ArrayList<Bookmark> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE_BOOKMARKS, BOOKMARK_COLUMNS, COL_FOLDER_ID + "=?",
                new String[]{String.valueOf(folderId)}, null, null,
                COL_SORT_ID + " ASC, " + COL_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(readBookmark(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Adds a URL bookmark at the end of the folder. Returns its id, or -1 on failure.
     */
    public synchronized long addBookmark(String title, String url, long folderId) {
        return insertBookmark(title, url, Bookmark.TYPE_URL, folderId);
    }

    /**
     * Adds a folder at the end of its parent folder. Returns its id, or -1 on failure.
     */
    public synchronized long addFolder(String title, long folderId) {
        return insertBookmark(title, null, Bookmark.TYPE_FOLDER, folderId);
    }

    /**
     * Changes a URL bookmark. Moved to another folder, it goes to the end of that folder.
     */
    public synchronized void updateBookmark(long id, String title, String url, long folderId) {
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, title);
        values.put(COL_URL, url);
        String[] idArgs = {String.valueOf(id)};
        Cursor cursor = db.query(TABLE_BOOKMARKS, new String[]{COL_FOLDER_ID}, COL_ID + "=?",
                idArgs, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getLong(0) != folderId) {
                values.put(COL_FOLDER_ID, folderId);
                values.put(COL_SORT_ID, nextSortId(db, folderId));
            }
        } finally {
            cursor.close();
        }
        db.update(TABLE_BOOKMARKS, values, COL_ID + "=?", idArgs);
    }

    /**
     * Renames a folder.
     */
    public synchronized void updateFolder(long id, String title) {
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, title);
        db().update(TABLE_BOOKMARKS, values, COL_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes a bookmark, or a folder with everything inside it. A history entry (as shown by the
     * most-visited card) only leaves the most-visited list: its visit count is reset and the
     * history keeps it.
     */
    public synchronized void delete(Bookmark bookmark) {
        SQLiteDatabase db = db();
        if (bookmark.mHistory) {
            ContentValues values = new ContentValues();
            values.put(COL_VISITS, 0);
            db.update(TABLE_HISTORY, values, COL_ID + "=?",
                    new String[]{String.valueOf(bookmark.getId())});
            return;
        }

        db.beginTransaction();
        try {
            // Walks the folder tree from the deleted row down, removing each folder with its children.
            ArrayList<Long> pending = new ArrayList<>();
            pending.add(bookmark.getId());
            while (!pending.isEmpty()) {
                String id = String.valueOf(pending.remove(pending.size() - 1));
                Cursor cursor = db.query(TABLE_BOOKMARKS, new String[]{COL_ID},
                        COL_FOLDER_ID + "=? AND " + COL_TYPE + "=?",
                        new String[]{id, String.valueOf(Bookmark.TYPE_FOLDER)}, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        pending.add(cursor.getLong(0));
                    }
                } finally {
                    cursor.close();
                }
                db.delete(TABLE_BOOKMARKS, COL_FOLDER_ID + "=?", new String[]{id});
                db.delete(TABLE_BOOKMARKS, COL_ID + "=?", new String[]{id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the sort id of each bookmark in the list.
     */
    public synchronized void updateSortIds(List<Bookmark> list) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Bookmark bookmark : list) {
                values.put(COL_SORT_ID, bookmark.mSortId);
                db.update(TABLE_BOOKMARKS, values, COL_ID + "=?",
                        new String[]{String.valueOf(bookmark.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private long insertBookmark(String title, String url, int type, long folderId) {
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, title);
        values.put(COL_URL, url);
        values.put(COL_TYPE, type);
        values.put(COL_FOLDER_ID, folderId);
        values.put(COL_SORT_ID, nextSortId(db, folderId));
        values.put(COL_DATE, System.currentTimeMillis());
        return db.insert(TABLE_BOOKMARKS, null, values);
    }

    private static int nextSortId(SQLiteDatabase db, long folderId) {
        Cursor cursor = db.rawQuery("SELECT MAX(" + COL_SORT_ID + ") FROM " + TABLE_BOOKMARKS
                + " WHERE " + COL_FOLDER_ID + "=?", new String[]{String.valueOf(folderId)});
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0) + 1;
            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------------------------------
    // History
    // ---------------------------------------------------------------------------------------

    /**
     * Records a visit: a known URL gets the new title, the current date and one more visit; a new
     * URL gets a row with one visit.
     */
    public synchronized void addHistory(String title, String url) {
        SQLiteDatabase db = db();
        long now = System.currentTimeMillis();
        // An empty title (page title not known yet) keeps the stored one.
        SQLiteStatement update = db.compileStatement("UPDATE " + TABLE_HISTORY + " SET "
                + COL_TITLE + "=COALESCE(NULLIF(?, ''), " + COL_TITLE + "), " + COL_DATE + "=?, "
                + COL_VISITS + "=" + COL_VISITS + "+1 WHERE " + COL_URL + "=?");
        int changed;
        try {
            if (title == null) {
                update.bindNull(1);
            } else {
                update.bindString(1, title);
            }
            update.bindLong(2, now);
            update.bindString(3, url);
            changed = update.executeUpdateDelete();
        } finally {
            update.close();
        }
        if (changed == 0) {
            ContentValues values = new ContentValues();
            values.put(COL_TITLE, title);
            values.put(COL_URL, url);
            values.put(COL_DATE, now);
            values.put(COL_VISITS, 1);
            db.insert(TABLE_HISTORY, null, values);
        }
    }

    /**
     * Stores a site's favicon on its history entry and on the bookmarks with that URL.
     */
    public synchronized void updateFavicon(String url, Bitmap favicon) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        favicon.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues values = new ContentValues();
        values.put(COL_FAVICON, out.toByteArray());
        SQLiteDatabase db = db();
        String[] args = {url};
        db.update(TABLE_HISTORY, values, COL_URL + "=?", args);
        db.update(TABLE_BOOKMARKS, values, COL_URL + "=?", args);
    }

    /**
     * All history entries, latest visit first.
     */
    public synchronized ArrayList<Bookmark> getHistoryList() {
        return queryHistory(null, null, COL_DATE + " DESC", null);
    }

    /**
     * Up to {@code limit} visited entries, most visits first.
     */
    public synchronized ArrayList<Bookmark> getMostVisit(int limit) {
        return queryHistory(COL_VISITS + ">?", new String[]{"0"},
                COL_VISITS + " DESC, " + COL_DATE + " DESC", String.valueOf(limit));
    }

    public synchronized void deleteHistory(long id) {
        db().delete(TABLE_HISTORY, COL_ID + "=?", new String[]{String.valueOf(id)});
    }

    public synchronized void clearHistory() {
        db().delete(TABLE_HISTORY, null, null);
    }

    /**
     * Empties the most-visited list: every visit count goes back to 0, the history stays.
     */
    public synchronized void clearMostVisit() {
        ContentValues values = new ContentValues();
        values.put(COL_VISITS, 0);
        db().update(TABLE_HISTORY, values, null, null);
    }

    /**
     * Clear on exit: the history and the stored site icons. Bookmarks stay.
     */
    public synchronized void clear() {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            clearHistory();
            clearAll();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears the site data this store keeps, the favicons of history entries and bookmarks (the
     * privacy "web storage" choice). Bookmarks, history entries and the custom user agent stay.
     */
    public synchronized void clearAll() {
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.putNull(COL_FAVICON);
        db.update(TABLE_HISTORY, values, null, null);
        db.update(TABLE_BOOKMARKS, values, null, null);
    }

    private ArrayList<Bookmark> queryHistory(String selection, String[] args, String orderBy,
                                             String limit) {
        ArrayList<Bookmark> list = new ArrayList<>();
        String sql = "SELECT " + join(HISTORY_COLUMNS) + " FROM " + TABLE_HISTORY
                + (selection != null ? " WHERE " + selection : "") + " ORDER BY " + orderBy;
        String[] sqlArgs = args;
        if (limit != null) {
            sql += " LIMIT ?";
            int count = args == null ? 0 : args.length;
            sqlArgs = new String[count + 1];
            for (int i = 0; i < count; i++) {
                sqlArgs[i] = args[i];
            }
            sqlArgs[count] = limit;
        }
        Cursor cursor = db().rawQuery(sql, sqlArgs);
        try {
            while (cursor.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                bookmark.mId = cursor.getLong(0);
                bookmark.mTitle = cursor.getString(1);
                bookmark.mUrl = cursor.getString(2);
                bookmark.mFavicon = cursor.getBlob(3);
                bookmark.mDate = cursor.getLong(4);
                bookmark.mType = Bookmark.TYPE_URL;
                bookmark.mHistory = true;
                list.add(bookmark);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String join(String[] columns) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columns[i]);
        }
        return sb.toString();
    }

    private static Bookmark readBookmark(Cursor cursor) {
        Bookmark bookmark = new Bookmark();
        bookmark.mId = cursor.getLong(0);
        bookmark.mTitle = cursor.getString(1);
        bookmark.mUrl = cursor.getString(2);
        bookmark.mFavicon = cursor.getBlob(3);
        bookmark.mDate = cursor.getLong(4);
        bookmark.mType = cursor.getInt(5);
        bookmark.mFolderId = cursor.getLong(6);
        bookmark.mSortId = cursor.getInt(7);
        bookmark.mHistory = false;
        return bookmark;
    }

    // ---------------------------------------------------------------------------------------
    // Custom user agent
    // ---------------------------------------------------------------------------------------

    /**
     * The custom user agent, or null when none was set.
     */
    public synchronized UserAgent getCustomUserAgent() {
        Cursor cursor = db().query(TABLE_USER_AGENT, new String[]{COL_VALUE}, null, null,
                null, null, COL_ID + " DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                return new UserAgent(cursor.getString(0));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the custom user agent.
     */
    public synchronized void setCustomUserAgent(String value) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(TABLE_USER_AGENT, null, null);
            ContentValues values = new ContentValues();
            values.put(COL_VALUE, value);
            db.insert(TABLE_USER_AGENT, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_TITLE + " TEXT, "
                    + COL_URL + " TEXT, "
                    + COL_FAVICON + " BLOB, "
                    + COL_DATE + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_TYPE + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_FOLDER_ID + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_SORT_ID + " INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE INDEX bookmarks_folder ON " + TABLE_BOOKMARKS
                    + " (" + COL_FOLDER_ID + ")");
            db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_TITLE + " TEXT, "
                    + COL_URL + " TEXT NOT NULL UNIQUE, "
                    + COL_FAVICON + " BLOB, "
                    + COL_DATE + " INTEGER NOT NULL DEFAULT 0, "
                    + COL_VISITS + " INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_USER_AGENT + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_VALUE + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only schema so far.
        }
    }
}
