package com.vs.browser.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vs.browser.database.AdblockMarkAd;
import com.vs.browser.database.AppDataManager;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.database.SearchHistory;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.database.Website;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataStartTest {

    @Test
    public void firstStartSeedsSpeedDialAndThemesOnce() {
        AppDataProvider provider = AppStart.freshInstall();
        assertTrue(provider.getSettings().isFreshInstall());
        ArrayList<Website> sites = provider.getSpeedDial().getWebsites();
        assertFalse(sites.isEmpty());
        ArrayList<ThemeInfo> themes = provider.getThemeManager().getThemes();
        assertTrue(themes.size() > 1);

        AppDataProvider second = AppStart.start();
        assertFalse(second.getSettings().isFreshInstall());
        assertEquals(sites.size(), second.getSpeedDial().getWebsites().size());
        assertEquals(themes.size(), second.getDataManager().getThemeInfos().size());
    }

    @Test
    public void repeatedKeywordMovesToTopAndHistoryClears() throws Exception {
        AppDataProvider.SearchHistoryStore history = AppStart.start().getSearchHistory();
        history.add("robolectric");
        Thread.sleep(5);
        history.add("maven");
        Thread.sleep(5);
        history.add("robolectric");

        List<SearchHistory> rows = history.getAll();
        assertEquals(2, rows.size());
        assertEquals("robolectric", rows.get(0).getKeyword());

        history.clear();
        assertTrue(history.getAll().isEmpty());
    }

    @Test
    public void currentThemeByStoredNameElseDefault() {
        AppDataProvider provider = AppStart.start();
        provider.getSettings().setTheme("green");
        assertEquals("green", provider.getThemeManager().getCurrentTheme().getName());

        provider.getSettings().setTheme("no-such-theme");
        ThemeInfo fallback = provider.getThemeManager().getCurrentTheme();
        assertEquals("default", fallback.getName());
        assertTrue(fallback.isDefault());
    }

    @Test
    public void offlinePagesAndMarkedAdsNewestFirstAndDeleted() throws Exception {
        AppDataProvider provider = AppStart.start();
        AppDataManager manager = provider.getDataManager();
        manager.saveOfflinePage(new OfflinePage(null, "a.mht", "/tmp/a.mht", "http://a.test/", 10L, 1000L));
        manager.saveOfflinePage(new OfflinePage(null, "b.mht", "/tmp/b.mht", "http://b.test/", 20L, 2000L));
        List<OfflinePage> pages = provider.getOfflinePageManager().getAllPages();
        assertEquals(2, pages.size());
        assertEquals("b.mht", pages.get(0).getFileName());
        provider.getOfflinePageManager().deletePage(pages.get(0));
        assertEquals(1, provider.getOfflinePageManager().getAllPages().size());

        assertNotNull(manager.addAdblockRule("ads.test", "{\"selector\":\"div.banner\"}"));
        List<AdblockMarkAd> ads = provider.getAdblockManager().getAllMarkAds();
        assertEquals(1, ads.size());
        provider.getAdblockManager().deleteMarkAd(ads.get(0).getHost());
        assertTrue(provider.getAdblockManager().getAllMarkAds().isEmpty());
    }
}
