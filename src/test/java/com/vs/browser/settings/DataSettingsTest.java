/*
 * Checks that the Privacy, Advanced and Ad block screens, each opened from the settings hub
 * through SettingsNav, write IWebSettings or UiSettings, and that each change reaches live
 * objects. Those objects are the cookie manager, the current page's WebView and its request
 * headers, the WebViewClient's request interception, and the stored history, bookmarks and ad
 * block rules. Each test first loads PAGE so that a current tab with an AWebView exists, and
 * pageWebView reads it from the tab model.
 */
package com.vs.browser.settings;

import static com.vs.browser.settings.SettingsNav.choose;
import static com.vs.browser.settings.SettingsNav.dialog;
import static com.vs.browser.settings.SettingsNav.next;
import static com.vs.browser.settings.SettingsNav.openHub;
import static com.vs.browser.settings.SettingsNav.press;
import static com.vs.browser.settings.SettingsNav.tapItem;
import static com.vs.browser.settings.SettingsNav.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onbibi.browser.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.BrowserStart;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.view.KWebPage;
import com.vs.browser.database.AppDataManager;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.settings.adblock.AdblockMarkedActivity;
import com.vs.browser.settings.adblock.AdblockSettingsActivity;
import com.vs.browser.settings.advenced.AdvancedSettingsActivity;
import com.vs.browser.settings.privacy.PrivacySettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Privacy, Advanced and Ad block settings, reached from the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSettingsTest {
    private static final String PAGE = "http://127.0.0.1/page.html";

    private static IWebSettings web() {
        return BrowserCore.getInstance().getSettings();
    }

    private static BrowserActivity launchWithPage() {
        return BrowserStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).get();
    }

    /**
     * Reads the current tab on each call, so it returns the WebView even after a new load in that
     * tab.
     */
    private static AWebView pageWebView() {
        return ((KWebPage) BrowserCore.getInstance().getTabModel().getCurrentTab().getWebPage()).getWebView();
    }

    @Test
    public void privacyTogglesReachCookiesAndPageLoadsAndClearDataEmptiesHistoryAndCookiesOnly() {
        BrowserActivity browser = launchWithPage();
        // Seeds one history entry, one bookmark under parent 0 and one cookie; clearing data must
        // remove the first and third and keep the bookmark.
        BookmarkDatabase db = BookmarkDatabase.getInstance();
        db.addHistory("Visited", "http://127.0.0.1/visited.html");
        db.addBookmark("Kept", "http://127.0.0.1/kept.html", 0);
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=1");
        // Cookies start out accepted, so the privacy toggle below has something to turn off.
        assertTrue(CookieManager.getInstance().acceptCookie());
        CategorySettingsActivity hub = openHub(browser);
        hub.findViewById(R.id.n5).performClick();
        PrivacySettingsActivity privacy = next(hub, PrivacySettingsActivity.class);

        // Five rows clicked in turn, each flipping one stored flag that is asserted below.
        for (int row : new int[]{R.id.na, R.id.m4, R.id.nb, R.id.mg, R.id.me}) {
            privacy.findViewById(row).performClick();
        }
        assertFalse(web().isSaveFormData());
        assertFalse(web().isAcceptCookies());
        // The cookie flag is pushed to CookieManager at once, not only stored.
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertFalse(web().isRememberPasswords());
        assertTrue(web().isDoNotTrack());
        assertTrue(AppDataProvider.getInstance().getSettings().isClearHistoryOnExit());
        // With Do Not Track on, a new load must send a DNT header set to 1.
        BrowserCore.getInstance().getTabModel().getCurrentTab().loadUrl("http://127.0.0.1/next.html");
        assertEquals("1", shadowOf(pageWebView()).getLastAdditionalHttpHeaders().get("DNT"));

        privacy.findViewById(R.id.md).performClick();
        MaterialDialog clear = dialog();
        // Items are tapped in the multi-choice dialog; the clearing and the saved selection both
        // happen on the positive press, so every assertion follows it.
        tapItem(clear, 1);
        tapItem(clear, 2);
        tapItem(clear, 5);
        press(clear, DialogAction.POSITIVE);

        assertTrue(db.getHistoryList().isEmpty());
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
        // Bookmarks are not cleared, so the seeded bookmark is still the first child of parent 0.
        assertEquals("http://127.0.0.1/kept.html", db.queryChildren(0).get(0).getUrl());
        assertArrayEquals(new Integer[]{0, 5}, AppDataProvider.getInstance().getSettings().getClearDataSelects());
    }

    @Test
    public void advancedChoicesReachWebSettingsAndOpenPage() {
        BrowserActivity browser = launchWithPage();
        CategorySettingsActivity hub = openHub(browser);
        hub.findViewById(R.id.m9).performClick();
        AdvancedSettingsActivity advanced = next(hub, AdvancedSettingsActivity.class);

        // Three toggles, then two list choices, each of which taps a row and an item position.
        advanced.findViewById(R.id.my).performClick();
        advanced.findViewById(R.id.n3).performClick();
        advanced.findViewById(R.id.nh).performClick();
        choose(advanced, R.id.m5, 1);
        choose(advanced, R.id.ng, 2);

        assertFalse(web().isJavascriptEnabled());
        // Turning JavaScript off reaches the open page's WebView settings, not only the stored
        // flag.
        assertFalse(pageWebView().getSettings().getJavaScriptEnabled());
        assertFalse(web().isThirdApp());
        assertTrue(web().isWebviewCache());
        assertEquals(1, web().getAccessLocation());
        // Row values are compared with string resources rather than literal text.
        assertEquals(advanced.getString(R.string.af), value(advanced, R.id.m5));
        assertEquals(2, web().getSslWarning());
        assertEquals(advanced.getString(R.string.cg), value(advanced, R.id.ng));
    }

    @Test
    public void adBlockOffLetsAdThroughAndMarkedAdCanBeDeleted() {
        BrowserActivity browser = launchWithPage();
        AppDataManager data = AppDataProvider.getInstance().getDataManager();
        // Two marked rules are stored before the page starts; the second argument is a JSON string
        // holding a selector.
        data.addAdblockRule("ads.example.com", "{\"selector\":\"div.ad\"}");
        data.addAdblockRule("track.example.org", "{\"selector\":\"#banner\"}");
        AWebView webView = pageWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client is driven by hand: onPageStarted for PAGE, then an ad request, which gets a
        // non-null response while ad block is on, so the WebView would not load it from the
        // network.
        client.onPageStarted(webView, PAGE, null);
        assertNotNull(client.shouldInterceptRequest(webView, "http://ad.doubleclick.net/ad.js"));

        CategorySettingsActivity hub = openHub(browser);
        hub.findViewById(R.id.m8).performClick();
        AdblockSettingsActivity adblock = next(hub, AdblockSettingsActivity.class);
        adblock.findViewById(R.id.settings_adblock_enable).performClick();
        // After the enable toggle is clicked, the same request returns null and would load
        // normally.
        assertNull(client.shouldInterceptRequest(webView, "http://ad.doubleclick.net/ad.js"));

        adblock.findViewById(R.id.settings_adblock_marked).performClick();
        AdblockMarkedActivity marked = next(adblock, AdblockMarkedActivity.class);
        RecyclerView list = (RecyclerView) marked.findViewById(android.R.id.list);
        // Idling lets the list bind its rows, so a view holder exists at position 0.
        ShadowLooper.idleMainLooper();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("ads.example.com", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Total: 1, Blocked: 0", ((TextView) first.findViewById(R.id.qd)).getText().toString());

        // Deleting from the row removes it from the list and from the stored rules, leaving only
        // the other host.
        first.findViewById(R.id.e_).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, data.getAdblockRules().size());
        assertEquals("track.example.org", data.getAdblockRules().get(0).getHost());
    }
}
