/*
 * Holds one static browser core that initialize creates and getInstance returns, with getInstance
 * returning null until initialize has run. Construction picks the platform WebView factory and
 * prepares the bookmark database, the preference-backed settings and the resource interceptor from
 * the given context. The cookie manager and data cleaner are built on first request unless mode is
 * 1, in which case they stay null. The tab model is created by createTabModel and torn down by
 * closeTabModel, after which a new one can be created.
 */
package com.vs.browser.core;

import android.app.Activity;
import android.content.Context;

import com.vs.browser.core.androidwebview.WebCookieManager;
import com.vs.browser.core.apis.BrowserDataCleaner;
import com.vs.browser.core.apis.ICookieManager;
import com.vs.browser.core.apis.WebViewFactory;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.plugin.adblock.ResourceInterceptor;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.settings.PrefWebSettings;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.core.impl.tabmodel.TabModelSelectorImpl;

public class BrowserCore {
    private final Context appContext;
    private final int mode;
    private final WebViewFactory webViewFactory;
    private final IWebSettings settings;
    private BrowserDataCleaner dataCleaner;
    private TabModelSelector tabModel;
    private ICookieManager cookieManager;
    private static  BrowserCore instance = null;
    
    /**
     * Runs only on initialize's first call, so the three inits below happen once per process.
     */
    private BrowserCore(Context context, int mode) {
        appContext = context;
        this.mode = mode;
        webViewFactory = new com.vs.browser.core.androidwebview.AndroidWebViewFactory();
        
        BookmarkDatabase.getInstance().init(context);

        settings = PrefWebSettings.getInstance(context);
        ResourceInterceptor.getInstance().init(context);
    }

    public static BrowserCore getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance, and its context and mode stay fixed for the rest of
     * the process.
     */
    public static void initialize(Context context, int mode) {
        if (instance == null) {
            instance = new BrowserCore(context, mode);
        } else if (instance != null){
            // A different mode on a later call is ignored
            if (instance.mode != mode) {

            }
        }
    }

    /**
     * Later calls keep the existing model and ignore the new activity and limit until
     * closeTabModel clears it.
     */
    public void createTabModel(Activity mainActivity, int limit) {
        if (tabModel == null) {
            tabModel = new TabModelSelectorImpl(mainActivity, limit);
        }
    }

    public WebViewFactory getWebViewFactory() {
        return webViewFactory;
    }

    
    public ICookieManager getCookieManager() {
        if (cookieManager == null) {
            // Mode 1 gets no cookie manager
            if (mode != 1) {
                cookieManager = new WebCookieManager(appContext);
            }
        }

        return cookieManager;
    }
    
    /**
     * As in getCookieManager, mode 1 yields null on every call, so callers must handle a null
     * cleaner.
     */
    public BrowserDataCleaner getDataCleaner() {
        if (dataCleaner == null) {
            if (mode != 1) {
                dataCleaner = new com.vs.browser.core.androidwebview.AndroidDataCleaner(appContext);
            }
        }
        
        return dataCleaner;
    }

    public IWebSettings getSettings() {
        return settings;
    }
    
    public TabModelSelector getTabModel() {
        return tabModel;
    }

    public void closeTabModel() {
        if (tabModel != null) {
            tabModel.destroy();
            tabModel = null;
        }
    }

}
