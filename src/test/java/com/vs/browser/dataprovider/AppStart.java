package com.vs.browser.dataprovider;

import com.vs.browser.BrowserApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app's start (BrowserApplication.onCreate) as a new process would: the data singleton
 * left by an earlier test or start is dropped first.
 */
public final class AppStart {
    private AppStart() {
    }

    public static AppDataProvider start() {
        ReflectionHelpers.setStaticField(AppDataProvider.class, "sInstance", null);
        ((BrowserApplication) RuntimeEnvironment.getApplication()).onCreate();
        return AppDataProvider.getInstance();
    }

    /**
     * The first start after install: no settings and no database yet.
     */
    public static AppDataProvider freshInstall() {
        RuntimeEnvironment.getApplication().deleteSharedPreferences("uisettings");
        RuntimeEnvironment.getApplication().deleteDatabase("app");
        return start();
    }
}
