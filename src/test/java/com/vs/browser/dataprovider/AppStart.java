package com.vs.browser.dataprovider;

import com.vs.browser.BrowserApplication;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.plugin.adblock.ResourceInterceptor;
import com.vs.browser.core.impl.settings.PrefWebSettings;
import com.vs.commontools.event.EventBus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Runs the app's start (BrowserApplication.onCreate) as a new process would: the singletons left
 * by an earlier test or start are dropped first.
 */
public final class AppStart {
    private AppStart() {
    }

    public static AppDataProvider start() {
        ReflectionHelpers.setStaticField(AppDataProvider.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BrowserCore.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefWebSettings.class, "instance", null);
        ReflectionHelpers.setField(BookmarkDatabase.getInstance(), "mHelper", null);
        ReflectionHelpers.setStaticField(ResourceInterceptor.class, "sInstance", null);
        // A new process has no subscribers; screens of earlier tests are never destroyed.
        ((List<?>) ReflectionHelpers.getField(EventBus.getInstance(), "mSubscriptions")).clear();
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
