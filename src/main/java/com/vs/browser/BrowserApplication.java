package com.vs.browser;

import android.app.Application;

import com.vs.browser.core.BrowserCore;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;

/**
 * Sets up the app-wide data before any screen runs.
 */
public class BrowserApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppDataProvider.init(this);
        // Must run before the speed dial is first read: only a fresh install seeds the default sites.
        AppDataProvider.getInstance().getSettings().checkVersion();
        DownloadManagerUtils.init(this);
        BrowserCore.initialize(this, 0);

    }
}
