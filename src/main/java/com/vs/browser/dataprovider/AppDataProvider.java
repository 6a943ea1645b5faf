package com.vs.browser.dataprovider;

import android.content.Context;

import com.vs.browser.database.AdblockMarkAd;
import com.vs.browser.database.AppDataManager;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.database.SearchHistory;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.browser.dataprovider.searchengine.SearchEngineProviderImpl;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.dataprovider.settings.UiSettingsImpl;
import com.vs.browser.dataprovider.theme.ThemeProvider;
import com.vs.browser.dataprovider.theme.ThemeProviderImpl;
import com.vs.browser.dataprovider.website.WebsiteProvider;
import com.vs.browser.dataprovider.website.WebsiteProviderImpl;
import com.vs.browser.dataprovider.websiteres.WebsiteResProviderImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The one place the app reaches its stored data through: UI settings, themes, search engines,
 * speed-dial websites and their resources, search history, offline pages and marked ads.
 * init(Context) must run once (BrowserApplication) before getInstance() is used.
 */
public class AppDataProvider {

    private static AppDataProvider sInstance;

    private AppDataManager mDataManager;
    private UiSettings mSettings;
    private ThemeProvider mThemeManager;
    private SearchEngineManager mSearchEngineManager;
    private WebsiteProvider mSpeedDial;
    private SearchHistoryStore mSearchHistory;
    private OfflinePageManager mOfflinePageManager;
    private AdblockManager mAdblockManager;

    private AppDataProvider() {
    }

    /**
     * Only the first call does anything. The instance is published before the providers are built,
     * because WebsiteResProviderImpl reaches the data manager through getInstance() while it is
     * being constructed.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new AppDataProvider();
            sInstance.setup(context.getApplicationContext());
        }
    }

    /**
     * Null until init(Context) has run.
     */
    public static AppDataProvider getInstance() {
        return sInstance;
    }

    private void setup(Context context) {
        mDataManager = new AppDataManager(context);
        mSettings = new UiSettingsImpl(context);
        mThemeManager = new ThemeProviderImpl(context, mDataManager);
        mSearchEngineManager = new SearchEngineProviderImpl(context);
        mSpeedDial = new WebsiteProviderImpl(context);
        // Seeds the website resource table on the first start.
        new WebsiteResProviderImpl(context);
        mSearchHistory = new SearchHistoryStore(mDataManager);
        mOfflinePageManager = new OfflinePageManager(mDataManager);
        mAdblockManager = new AdblockManager(mDataManager);
    }

    public AppDataManager getDataManager() {
        return mDataManager;
    }

    public UiSettings getSettings() {
        return mSettings;
    }

    public ThemeProvider getThemeManager() {
        return mThemeManager;
    }

    public SearchEngineManager getSearchEngineManager() {
        return mSearchEngineManager;
    }

    public WebsiteProvider getSpeedDial() {
        return mSpeedDial;
    }

    public SearchHistoryStore getSearchHistory() {
        return mSearchHistory;
    }

    public OfflinePageManager getOfflinePageManager() {
        return mOfflinePageManager;
    }

    public AdblockManager getAdblockManager() {
        return mAdblockManager;
    }

    /**
     * The keywords typed into the search box.
     */
    public static class SearchHistoryStore {
        private final AppDataManager mManager;

        SearchHistoryStore(AppDataManager manager) {
            mManager = manager;
        }

        /**
         * A keyword already stored only gets a new time.
         */
        public void add(String keyword) {
            mManager.recordSearch(keyword);
        }

        /**
         * Newest first.
         */
        public ArrayList<SearchHistory> getAll() {
            return mManager.getSearchHistory();
        }

        public void clear() {
            mManager.clearSearchHistory();
        }
    }

    /**
     * Web pages saved for offline reading.
     */
    public static class OfflinePageManager {
        private final AppDataManager mManager;

        OfflinePageManager(AppDataManager manager) {
            mManager = manager;
        }

        /**
         * Newest first.
         */
        public List<OfflinePage> getAllPages() {
            return mManager.getOfflinePages();
        }

        public void deletePage(OfflinePage page) {
            mManager.deleteOfflinePage(page);
        }

        public void deletePages(ArrayList<OfflinePage> pages) {
            mManager.deleteOfflinePages(pages);
        }

        public void deleteAll() {
            mManager.clearOfflinePages();
        }
    }

    /**
     * Hosts with ad elements the user marked for blocking.
     */
    public static class AdblockManager {
        private final AppDataManager mManager;

        AdblockManager(AppDataManager manager) {
            mManager = manager;
        }

        public List<AdblockMarkAd> getAllMarkAds() {
            return mManager.getAdblockRules();
        }

        public void deleteMarkAd(String host) {
            mManager.deleteAdblockRule(host);
        }
    }
}
