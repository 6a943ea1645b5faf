package com.vs.browser.downloadprovider.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The download module's own preferences: save folder, dialog or direct mode, simultaneous
 * downloads, notifications, auto-resume and the external downloader. Until init has run (it runs on
 * a background thread from DownloadManagerUtils.init) every getter returns its default.
 */
public class AppSettings {

    private static final String PREFS_NAME = "download_settings";

    private static final String KEY_SAVE_PATH = "save_path";
    private static final String KEY_DIALOG_MODE = "dialog_mode";
    private static final String KEY_THREAD_COUNT = "thread_count";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_AUTO_RESUME = "auto_resume";
    private static final String KEY_EXTERNAL_DOWNLOADER = "external_downloader";

    private static final int DEFAULT_THREAD_COUNT = 3;

    private static AppSettings sInstance;

    private volatile SharedPreferences mPrefs;

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance() {
        if (sInstance == null) {
            sInstance = new AppSettings();
        }
        return sInstance;
    }

    public void init(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Back to the defaults: every stored value is removed.
     */
    public void reset() {
        if (mPrefs != null) {
            mPrefs.edit().clear().apply();
        }
    }

    /**
     * The folder downloads are saved to, ending with a separator ("/sdcard/Download/"), since the
     * service joins it directly with the file name. Default: the public Download folder.
     */
    public String getSavePath() {
        String defaultPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
        return mPrefs == null ? defaultPath : mPrefs.getString(KEY_SAVE_PATH, defaultPath);
    }

    public void setDownloadFolder(String path) {
        putString(KEY_SAVE_PATH, path);
    }

    /**
     * True: a dialog lets the user edit the name before downloading; false: downloads start at once.
     */
    public boolean isDialogMode() {
        return getBoolean(KEY_DIALOG_MODE, true);
    }

    public void setDialogMode(boolean dialogMode) {
        putBoolean(KEY_DIALOG_MODE, dialogMode);
    }

    /**
     * How many downloads load at the same time.
     */
    public int getThreadCount() {
        return mPrefs == null ? DEFAULT_THREAD_COUNT : mPrefs.getInt(KEY_THREAD_COUNT, DEFAULT_THREAD_COUNT);
    }

    public void setThreadCount(int count) {
        if (mPrefs != null) {
            mPrefs.edit().putInt(KEY_THREAD_COUNT, count).apply();
        }
    }

    /**
     * Whether a notification shows the progress of each download.
     */
    public boolean isNotificationEnabled() {
        return getBoolean(KEY_NOTIFICATION, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        putBoolean(KEY_NOTIFICATION, enabled);
    }

    /**
     * Whether failed downloads start again when the network comes back.
     */
    public boolean isAutoResumeEnabled() {
        return getBoolean(KEY_AUTO_RESUME, true);
    }

    public void setAutoResumeEnabled(boolean enabled) {
        putBoolean(KEY_AUTO_RESUME, enabled);
    }

    /**
     * Whether an installed external downloader (ADM, IDM) takes the downloads.
     */
    public boolean isExternalDownloaderEnabled() {
        return getBoolean(KEY_EXTERNAL_DOWNLOADER, false);
    }

    public void setExternalDownloaderEnabled(boolean enabled) {
        putBoolean(KEY_EXTERNAL_DOWNLOADER, enabled);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs == null ? defaultValue : mPrefs.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        if (mPrefs != null) {
            mPrefs.edit().putBoolean(key, value).apply();
        }
    }

    private void putString(String key, String value) {
        if (mPrefs != null) {
            mPrefs.edit().putString(key, value).apply();
        }
    }
}
