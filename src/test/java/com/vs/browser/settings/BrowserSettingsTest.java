/*
 * Drives the browser settings screen in Robolectric the way a user would, through the SettingsNav
 * helpers, and checks each change twice: once in the stored settings read from the UiSettings and
 * IWebSettings singletons, and once in the open BrowserActivity or its current page. Each test
 * launches BrowserActivity through BrowserStart, opens the hub and then its browser row, and
 * clicks rows or picks dialog items. It idles the main looper so posted work runs before anything
 * is asserted. The bottom bar, home page and user agent screens are built from the intent the
 * previous screen started, and the user agent screen's result is handed back by returnResult.
 */
package com.vs.browser.settings;

import static com.vs.browser.settings.SettingsNav.choose;
import static com.vs.browser.settings.SettingsNav.dialog;
import static com.vs.browser.settings.SettingsNav.find;
import static com.vs.browser.settings.SettingsNav.next;
import static com.vs.browser.settings.SettingsNav.openBrowserSettings;
import static com.vs.browser.settings.SettingsNav.press;
import static com.vs.browser.settings.SettingsNav.value;
import static com.vs.browser.settings.SettingsNav.visibleBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onbibi.browser.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.BrowserStart;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.view.KWebPage;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.searchengine.SearchEngine;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.settings.bottombar.BottomSettingActivity;
import com.vs.browser.settings.browsing.BrowserSettingsActivity;
import com.vs.browser.settings.homepage.HomePageSettingActivity;
import com.vs.browser.settings.useragent.UserAgentActivity;
import com.vs.browser.ui.bottombar.UrlBottombar2;
import com.vs.browser.ui.homeview.mostvisit.MostVisitView;
import com.vs.commontools.utils.AssetReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Browser settings, bottom bar, home page and user agent, opened from the browser's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsTest {
    /**
     * Loaded through a VIEW intent so the browser opens with a current tab holding a page whose
     * WebView the tests can inspect.
     */
    private static final String PAGE = "http://127.0.0.1/page.html";

    private static UiSettings ui() {
        return AppDataProvider.getInstance().getSettings();
    }

    private static IWebSettings web() {
        return BrowserCore.getInstance().getSettings();
    }

    /**
     * Looks up the current tab on each call and casts its page to KWebPage, which is what exposes
     * getWebView and getView.
     */
    private static KWebPage currentPage() {
        return (KWebPage) BrowserCore.getInstance().getTabModel().getCurrentTab().getWebPage();
    }

    /**
     * BrowserStart.launch returns a controller, and get takes the activity from it; the VIEW
     * intent makes PAGE the first thing loaded.
     */
    private static BrowserActivity launchWithPage() {
        return BrowserStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).get();
    }

    @Test
    public void togglesAreStoredAndReachOpenBrowser() {
        BrowserActivity browser = launchWithPage();
        KWebPage page = currentPage();
        // Container of the bottom bars; its translationY tells whether scrolling slid the bar
        // away.
        View bottombar = browser.findViewById(R.id.ih);
        BrowserSettingsActivity settings = openBrowserSettings(browser);

        // Five row clicks, each flipping one stored flag; the assertions below give the end state
        // of each, so every one of these rows must start from the opposite value.
        settings.findViewById(R.id.m_).performClick();
        settings.findViewById(R.id.ne).performClick();
        settings.findViewById(R.id.mu).performClick();
        settings.findViewById(R.id.n6).performClick();
        settings.findViewById(R.id.n9).performClick();
        // Runs whatever the row clicks posted to the main looper, so the stored values are read
        // after it.
        ShadowLooper.idleMainLooper();

        assertFalse(ui().isAutoHideToolbar());
        assertFalse(ui().isSlideBack());
        assertTrue(web().isForceZoom());
        assertTrue(web().isPullRefresh());
        assertFalse(ui().isRestoreTabOnStart());
        // Scrolls far down and lets one second of looper time pass so any bar animation finishes;
        // a translationY of 0 then shows the bar did not move.
        page.getWebView().scrollTo(0, 3000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, bottombar.getTranslationY(), 0f);
        assertEquals(View.GONE, browser.findViewById(R.id.qg).getVisibility());
        // Force zoom reaches the page as evaluated JavaScript; the shadow keeps only the most
        // recent script, so this checks the last one the page ran.
        assertTrue(shadowOf(page.getWebView()).getLastEvaluatedJavascript().contains("user-scalable=yes"));
        // The first SwipeRefreshLayout found depth-first under the page view carries the
        // pull-to-refresh state.
        assertTrue(find(page.getView(), SwipeRefreshLayout.class).isEnabled());

        // Clicking the first two rows again turns their flags back, so the hidden view shows again
        // and scrolling now moves the bar.
        settings.findViewById(R.id.m_).performClick();
        settings.findViewById(R.id.ne).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.qg).getVisibility());
        // A different offset from the 3000 above, so the WebView sees a new scroll position.
        page.getWebView().scrollTo(0, 6000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(0f, bottombar.getTranslationY(), 0f);
    }

    @Test
    public void choicesAreStoredAndShown() {
        BrowserActivity browser = BrowserStart.launch().get();
        BrowserSettingsActivity settings = openBrowserSettings(browser);

        // choose taps a row and then a zero-based item in its list dialog; for example, position 4
        // in the first list is stored as font size 4 and shown as Largest.
        choose(settings, R.id.mt, 4);
        choose(settings, R.id.n_, 1);
        choose(settings, R.id.n2, 0);
        choose(settings, R.id.nj, 2);

        assertEquals(4, web().getFontSize());
        assertEquals("Largest", value(settings, R.id.mt));
        assertEquals(1, ui().getRotation());
        assertEquals("Landscape", value(settings, R.id.n_));
        // The rotation choice is applied to the open browser at once, as its requested
        // orientation, not only stored.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        assertEquals(0, web().getOpenLink());
        assertEquals("Current tab", value(settings, R.id.n2));
        // The translation language is stored as a code: position 2 becomes de and the row shows
        // German.
        assertEquals("de", ui().getTransLanguage());
        assertEquals("German", value(settings, R.id.nj));
    }

    @Test
    public void outOfRangeStoredChoicesShowTheirDefaults() {
        BrowserActivity browser = BrowserStart.launch().get();
        // Each stored value here lies outside its list (9, -1, 5 and an unknown code) and is
        // written before the screen opens, so every row must fall back to its default label.
        web().setFontSize(9);
        web().setUserAgent(-1);
        web().setOpenLink(5);
        ui().setTransLanguage("xx");
        BrowserSettingsActivity settings = openBrowserSettings(browser);

        assertEquals("Normal", value(settings, R.id.mt));
        assertEquals("Default", value(settings, R.id.nk));
        assertEquals("Current tab", value(settings, R.id.n2));
        assertEquals("English", value(settings, R.id.nj));
    }

    @Test
    public void searchEngineDialogChangesEngineOfHomePage() {
        BrowserActivity browser = BrowserStart.launch().get();
        BrowserSettingsActivity settings = openBrowserSettings(browser);
        // The loop keeps the first engine row whose name differs from this one, so the click below
        // makes a real change; at least two engines must be listed for row to be found.
        String before = ui().getSearchEngine();

        settings.findViewById(R.id.nc).performClick();
        MaterialDialog dialog = dialog();
        // The engine rows sit inside the first child of the dialog's custom view.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.getCustomView()).getChildAt(0);
        View row = null;
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.engine_name)).getText().toString();
            if (!name.equals(before)) {
                row = rows.getChildAt(i);
            }
        }
        String chosen = ((TextView) row.findViewById(R.id.engine_name)).getText().toString();
        row.performClick();
        ShadowLooper.idleMainLooper();

        // Tapping an engine row closes the dialog by itself, with no positive button.
        assertFalse(dialog.isShowing());
        assertEquals(chosen, ui().getSearchEngine());
        assertEquals(chosen, value(settings, R.id.nc));
        SearchEngine engine = AppDataProvider.getInstance().getSearchEngineManager().findEngine(chosen);
        // substring(9) drops the first nine characters of the engine's icon path to get what
        // AssetReader reads; sameAs compares pixels, so the home page icon must have been redrawn
        // from the new engine.
        Bitmap expected = AssetReader.readBitmap(browser, engine.getSearchIcon().substring(9));
        ImageView icon = (ImageView) browser.findViewById(R.id.search_engine_icon);
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(expected));
    }

    @Test
    public void chosenBottomBarIsStoredAndShownByBrowser() {
        BrowserActivity browser = BrowserStart.launch().get();
        BrowserSettingsActivity settings = openBrowserSettings(browser);
        settings.findViewById(R.id.mz).performClick();
        // next checks that the click started BottomSettingActivity and builds it from that intent.
        BottomSettingActivity bottom = next(settings, BottomSettingActivity.class);

        bottom.findViewById(R.id.bm).performClick();
        ShadowLooper.idleMainLooper();

        // The tapped option stores mode 4, swaps which of two views the screen shows, and makes
        // UrlBottombar2 the browser's visible bar.
        assertEquals(4, ui().getBottombarMode());
        assertEquals(View.VISIBLE, bottom.findViewById(R.id.bn).getVisibility());
        assertEquals(View.GONE, bottom.findViewById(R.id.b9).getVisibility());
        assertEquals(UrlBottombar2.class, visibleBar(browser).getClass());
    }

    @Test
    public void homePageSettingsChangeHomePageAndInvalidUrlKeepsDialog() {
        BrowserActivity browser = BrowserStart.launch().get();
        BrowserSettingsActivity settings = openBrowserSettings(browser);
        settings.findViewById(R.id.mw).performClick();
        HomePageSettingActivity home = next(settings, HomePageSettingActivity.class);
        // Before any change, the home page shows the most-visited view.
        assertEquals(View.VISIBLE, find(browser.getWindow().getDecorView(), MostVisitView.class).getVisibility());

        // Two home page rows are toggled; afterwards the logo shows and the most-visited view is
        // hidden.
        home.findViewById(R.id.mx).performClick();
        home.findViewById(R.id.n1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.home_logo).getVisibility());
        assertEquals(View.GONE, find(browser.getWindow().getDecorView(), MostVisitView.class).getVisibility());

        // Position 1 in this row's list opens an input dialog for a custom address.
        choose(home, R.id.mf, 1);
        MaterialDialog input = dialog();
        input.getInputEditText().setText("not a url");
        // Invalid text keeps the dialog open with the R.string.e9 error on the field and leaves
        // the stored home page unchanged.
        press(input, DialogAction.POSITIVE);
        assertTrue(input.isShowing());
        assertEquals(home.getString(R.string.e9), input.getInputEditText().getError().toString());
        assertEquals("v://newtab/", web().getHomepageUrl());

        // A valid URL closes the dialog, is stored, and becomes the row's value.
        input.getInputEditText().setText("https://example.com/start");
        press(input, DialogAction.POSITIVE);
        assertFalse(input.isShowing());
        assertEquals("https://example.com/start", web().getHomepageUrl());
        assertEquals("https://example.com/start", value(home, R.id.mf));
    }

    @Test
    public void userAgentChoiceIsUsedByPageAndShownInRow() {
        BrowserActivity browser = launchWithPage();
        BrowserSettingsActivity settings = openBrowserSettings(browser);
        // User agent strings from the core resources, indexed like the radio buttons, so choice 3
        // maps to agents[3].
        String[] agents = browser.getResources().getStringArray(com.vs.browser.core.R.array.ua_value_array);

        // Opens the user agent screen and then picks the radio button at index 3.
        UserAgentActivity ua = openUserAgent(settings);
        ((RadioGroup) ua.findViewById(R.id.settings_ua_group)).getChildAt(3).performClick();
        // The settings row and the page only change once the result is received, so these
        // assertions must come after returnResult.
        returnResult(ua, settings);
        assertEquals(3, web().getUserAgent());
        assertEquals("Desktop", value(settings, R.id.nk));
        // The new agent is applied to the WebView of the page already loaded, not only to later
        // pages.
        assertEquals(agents[3], currentPage().getWebView().getSettings().getUserAgentString());

        // Index 4 is the custom option; its text is kept only through the save button, which also
        // finishes the screen.
        ua = openUserAgent(settings);
        ((RadioGroup) ua.findViewById(R.id.settings_ua_group)).getChildAt(4).performClick();
        ((TextView) ua.findViewById(R.id.settings_ua_custom_input)).setText("MyAgent/1.0");
        ua.findViewById(R.id.settings_ua_custom_save).performClick();
        assertTrue(ua.isFinishing());
        returnResult(ua, settings);
        assertEquals("Custom", value(settings, R.id.nk));
        assertEquals("MyAgent/1.0", currentPage().getWebView().getSettings().getUserAgentString());
    }

    /**
     * Taps the user agent row and builds the screen it started; that row starts it for a result,
     * which returnResult later delivers.
     */
    private static UserAgentActivity openUserAgent(BrowserSettingsActivity settings) {
        settings.findViewById(R.id.nk).performClick();
        return next(settings, UserAgentActivity.class);
    }

    /**
     * What the system does when the screen closes: its result goes back to the screen that asked.
     */
    private static void returnResult(Activity screen, BrowserSettingsActivity caller) {
        // Takes the oldest request the settings screen started for a result and delivers it, with
        // the code and data the finished screen set, to the caller's onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }
}
