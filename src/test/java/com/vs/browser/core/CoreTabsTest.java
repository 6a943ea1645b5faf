/*
 * Exercises the tab model that BrowserCore builds on a fresh activity for each test, driving
 * Robolectric's WebView shadow by hand where a real engine would report events. setUp restarts the
 * app through CoreStart, keeps the selector, and registers a plain View as the home page so
 * new-tab pages can be matched by identity. Navigations are simulated by commit, which gives the
 * shadow a history entry before firing the page events, so back and forward have pages to move
 * through. Each test then checks the current tab, the shown view, the URL or the saved state
 * through the selector.
 */
package com.vs.browser.core;

import static com.vs.browser.core.CoreStart.pageLoad;
import static com.vs.browser.core.CoreStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.impl.nativepage.NativePageRegistry;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Tabs of the tab model BrowserCore creates: loading, back and forward, closing, save and restore.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTabsTest {
    /**
     * Two distinct page URLs; the shadow WebView only records what it is asked to load, so nothing
     * is fetched.
     */
    private static final String A = "http://127.0.0.1/a.html";
    private static final String B = "http://127.0.0.1/b.html";

    private Activity activity;
    private BrowserCore core;
    private TabModelSelector model;
    /**
     * Registered as the home view, so a native new-tab page is checked with assertSame against
     * this exact instance.
     */
    private View home;

    @Before
    public void setUp() {
        // Must run first: it resets the app singletons and creates the tab model that the next two
        // lines read.
        activity = CoreStart.start();
        core = BrowserCore.getInstance();
        model = core.getTabModel();
        home = new View(activity);
        NativePageRegistry.setHomeView(home);
    }

    /**
     * What the engine does when a navigation commits: a history entry, then the page events.
     */
    private static void commit(AWebView webView, String url) {
        // The entry is pushed before the page events, so the shadow's history already holds the
        // page when the tab is told it started and finished.
        shadowOf(webView).pushEntryToHistory(url);
        pageLoad(webView, url);
    }

    @Test
    public void tabForUrlLoadsItAndNewTabShowsHomeView() {
        Tab tab = model.createTab(A, TabModel.TabLaunchType.FROM_LINK, null, false);
        assertSame(tab, model.getCurrentTab());
        assertEquals(A, shadowOf(webView(tab)).getLastLoadedUrl());
        // A web tab shows its web page's own view.
        assertSame(tab.getWebPage().getView(), tab.getView());

        Tab ntp = model.launchNtp();
        assertSame(ntp, model.getCurrentTab());
        // The new-tab page shows the registered home view, not a web view.
        assertSame(home, ntp.getView());
    }

    @Test
    public void backAndForwardMoveThroughLoadedPages() {
        Tab tab = model.createTab(A, TabModel.TabLaunchType.FROM_LINK, null, false);
        AWebView webView = webView(tab);
        // Both pages are committed so the history holds A then B; loadUrl alone only records the
        // load.
        commit(webView, A);
        tab.loadUrl(B);
        commit(webView, B);

        assertTrue(tab.canGoBack());
        tab.goBack();
        // goBack moves the shadow's history; firing the events for the URL the web view now
        // reports lets the tab finish the navigation before its URL is read.
        pageLoad(webView, webView.getUrl());
        assertEquals(A, tab.getUrl());
        assertTrue(tab.canGoForward());
        tab.goForward();
        pageLoad(webView, webView.getUrl());
        assertEquals(B, tab.getUrl());
    }

    @Test
    public void cachedViewPerTappedLinkAndReleasedPageRebuiltWithBridge() {
        // With the cache on, each tapped link gets a new web view and earlier ones are kept up to
        // a limit.
        core.getSettings().setWebviewCache(true);
        Tab tab = model.createTab(A, TabModel.TabLaunchType.FROM_LINK, null, false);
        AWebView first = webView(tab);
        commit(first, A);
        AWebView current = first;
        // Twelve pages: only the ten before the current one keep their view.
        for (int i = 1; i <= 11; i++) {
            String url = "http://127.0.0.1/" + i + ".html";
            // An anchor hit-test result makes the load look like a tapped link, which the client
            // takes over, returning true.
            shadowOf(current).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
            assertTrue(CoreStart.client(current).shouldOverrideUrlLoading(current, url));
            assertNotSame(current, webView(tab));
            current = webView(tab);
            commit(current, url);
        }
        // Twelve pages exist: A plus pages 1 to 11. From page 11, the ten before it (1 to 10) kept
        // their views, so eleven steps back reach A, whose view was released.
        for (int i = 1; i <= 11; i++) {
            tab.goBack();
        }
        AWebView rebuilt = webView(tab);
        // A released page is rebuilt in a new web view, which loads A again.
        assertNotSame(first, rebuilt);
        assertEquals(A, shadowOf(rebuilt).getLastLoadedUrl());
        pageLoad(rebuilt, A);
        // After the rebuilt page loads, the JavaScript bridge is registered again under its name.
        assertNotNull(shadowOf(rebuilt).getJavascriptInterface("OnbibiBrowser"));
    }

    @Test
    public void backFromFirstPageOfNewTabShowsHomeViewAgain() {
        Tab tab = model.launchNtp();
        tab.loadUrl(A);
        commit(webView(tab), A);
        // Committing A replaces the native page with the web page.
        assertFalse(tab.isNativePage());

        // The web history holds only A, yet going back is possible: the new-tab page before it
        // counts as a back step, and going back shows the home view.
        assertTrue(tab.canGoBack());
        tab.goBack();
        assertSame(home, tab.getView());
        assertTrue(tab.canGoForward());
        tab.goForward();
        assertSame(tab.getWebPage().getView(), tab.getView());
        assertEquals(A, tab.getUrl());
    }

    @Test
    public void closedTabHandsCurrentPlaceToParent() {
        Tab parent = model.createTab(A, TabModel.TabLaunchType.FROM_LINK, null, false);
        model.createTab(B, TabModel.TabLaunchType.FROM_LINK, parent, false);
        // A second child goes after the first one, so the tab before it is not its parent.
        Tab child = model.createTab(B, TabModel.TabLaunchType.FROM_LINK, parent, false);
        // Indices: parent 0, first child 1, second child 2.
        assertEquals(2, model.getCurrentModel().getIndex());

        model.closeTab(child);
        // Current passes to the parent at index 0, not to the neighbouring first child at index 1.
        assertSame(parent, model.getCurrentTab());
        assertEquals(2, model.getTabCount());
    }

    @Test
    public void savedTabsComeBackInNewModelUntilStateCleared() {
        model.createTab(A, TabModel.TabLaunchType.FROM_LINK, null, false);
        Tab b = model.createTab(B, TabModel.TabLaunchType.FROM_LINK, null, false);
        model.launchNtp();
        // A fourth tab, created with the last argument true; the restored count below is three, so
        // this one does not come back.
        model.createTab(A, TabModel.TabLaunchType.FROM_LINK, null, true);
        // Selecting b makes index 1 the saved current index.
        model.selectTab(b);
        model.saveState();

        // Closing and recreating the model mimics a new session; loadState must run before
        // restoreTabs.
        core.closeTabModel();
        core.createTabModel(activity, CoreStart.TAB_LIMIT);
        TabModelSelector restored = core.getTabModel();
        restored.loadState();
        restored.restoreTabs(true);
        assertEquals(3, restored.getTotalTabCount());
        TabModel tabs = restored.getCurrentModel();
        assertEquals(A, tabs.getTabAt(0).getUrl());
        assertEquals(B, tabs.getTabAt(1).getUrl());
        // The new-tab page is saved and restored under its native URL.
        assertEquals(NativePageRegistry.NEW_TAB_URL, tabs.getTabAt(2).getUrl());
        assertEquals(1, restored.getCurrentModel().getIndex());
        // Only the current restored tab is checked for loading its page.
        assertEquals(B, shadowOf(webView(restored.getCurrentTab())).getLastLoadedUrl());

        // Once the saved state is cleared, a new model restores nothing.
        restored.clearState();
        core.closeTabModel();
        core.createTabModel(activity, CoreStart.TAB_LIMIT);
        core.getTabModel().loadState();
        core.getTabModel().restoreTabs(true);
        assertEquals(0, core.getTabModel().getTotalTabCount());
    }
}
