/*
 * Checks the data layer across simulated process starts from AppStart: seeding on first install,
 * an upgrade of the theme table, search-history order, current-theme lookup, and the offline-page
 * and marked-ad stores. freshInstall deletes the settings file and the database before starting,
 * while start keeps them, so calling one and then the other models an install followed by a
 * relaunch. Each test reads results through AppDataProvider's managers and the AppDataManager
 * beneath them.
 */
package com.vs.browser.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.vs.browser.database.AdblockMarkAd;
import com.vs.browser.database.AppDataManager;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.database.SearchHistory;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.database.Website;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataStartTest {

    @Test
    public void firstStartSeedsSpeedDialAndThemesOnce() {
        AppDataProvider provider = AppStart.freshInstall();
        // Only a start with no settings and no database counts as a fresh install.
        assertTrue(provider.getSettings().isFreshInstall());
        ArrayList<Website> sites = provider.getSpeedDial().getWebsites();
        assertFalse(sites.isEmpty());
        ArrayList<ThemeInfo> themes = provider.getThemeManager().getThemes();
        assertTrue(themes.size() > 1);

        // A saved theme is stored beside the bundled ones.
        provider.getThemeManager().saveThemes(Collections.singletonList(userTheme("mine")));

        // A relaunch keeps the database: it is no longer fresh, speed dial is not seeded a second
        // time, and the themes are the bundled ones plus the one saved.
        AppDataProvider second = AppStart.start();
        assertFalse(second.getSettings().isFreshInstall());
        assertEquals(sites.size(), second.getSpeedDial().getWebsites().size());
        assertEquals(themes.size() + 1, second.getDataManager().getThemeInfos().size());
    }

    private static ThemeInfo userTheme(String name) {
        return new ThemeInfo(null, name, "#ff0000", "#ff0000", null, null, null, null, null, true, true, null, null);
    }

    /**
     * Names of every stored theme, read straight from the data manager.
     */
    private static List<String> themeNames(AppDataProvider provider) {
        List<String> names = new ArrayList<>();
        for (ThemeInfo theme : provider.getDataManager().getThemeInfos()) {
            names.add(theme.getName());
        }
        return names;
    }

    @Test
    public void upgradeFromVersion10KeepsBundledAndUserThemesWithDefaultTheme() {
        // Bundled theme count after a fresh install, the baseline for the upgrade check.
        int bundled = AppStart.freshInstall().getThemeManager().getThemes().size();
        // The theme table as version 10 had it, holding one theme the user added.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("app").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // The table is replaced so its columns match the older layout and it holds only the user's
        // theme.
        db.execSQL("DROP TABLE THEME_INFO");
        db.execSQL("CREATE TABLE THEME_INFO (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, TOP_COLOR TEXT,"
                + " BOTTOM_COLOR TEXT, MIDDLE_START_COLOR TEXT, MIDDLE_END_COLOR TEXT, MIDDLE_RES TEXT, TEXT_COLOR TEXT,"
                + " USER_ADD INTEGER NOT NULL, DELETE_ABLE INTEGER NOT NULL, ASSETS_IMG_URL TEXT, LOADING_IMG_URL TEXT)");
        // Both flag columns are NOT NULL, so they get 1 here.
        db.execSQL("INSERT INTO THEME_INFO (NAME, TOP_COLOR, USER_ADD, DELETE_ABLE) VALUES (?, ?, 1, 1)",
                new Object[]{"mine", "#ff0000"});
        // Setting the user version to 10 makes the next open of the database run the upgrade path
        // from version 10.
        db.setVersion(10);
        db.close();

        // After the upgrade the bundled themes are present again, among them "green", beside the
        // user's "mine": bundled plus one.
        List<String> names = themeNames(AppStart.start());
        assertEquals(bundled + 1, names.size());
        assertTrue(names.contains("mine"));
        assertTrue(names.contains("green"));
    }

    @Test
    public void repeatedKeywordMovesToTopAndHistoryClears() throws Exception {
        AppDataProvider.SearchHistoryStore history = AppStart.start().getSearchHistory();
        history.add("robolectric");
        // The pauses put each add at a later clock time, so the order by time is unambiguous.
        Thread.sleep(5);
        history.add("maven");
        Thread.sleep(5);
        history.add("robolectric");

        List<SearchHistory> rows = history.getAll();
        // Adding a keyword again does not create a second row; it moves the existing one to the
        // top.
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

        // A stored name that matches no theme falls back to the theme named "default", which is
        // flagged as default.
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
        // b.mht, saved second and with the larger values, comes first.
        assertEquals("b.mht", pages.get(0).getFileName());
        provider.getOfflinePageManager().deletePage(pages.get(0));
        assertEquals(1, provider.getOfflinePageManager().getAllPages().size());

        // A marked ad is stored for a host with a JSON element selector and is deleted by that
        // host.
        assertNotNull(manager.addAdblockRule("ads.test", "{\"selector\":\"div.banner\"}"));
        List<AdblockMarkAd> ads = provider.getAdblockManager().getAllMarkAds();
        assertEquals(1, ads.size());
        provider.getAdblockManager().deleteMarkAd(ads.get(0).getHost());
        assertTrue(provider.getAdblockManager().getAllMarkAds().isEmpty());
    }
}
