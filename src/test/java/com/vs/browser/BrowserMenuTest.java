/*
 * Runs each browser menu entry against a page opened in a launched BrowserActivity and checks what
 * the entry changes: the screen, the WebView's settings and state, stored data, toasts and started
 * activities. EngineWebView replaces WebView's engine-side calls, records find-in-page calls and
 * writes its own web archive so tests can read back what the menu asked of the engine. openPage
 * must run first in each test, since it sets the activity and tab that tapMenu, bar and engine
 * read. tapMenu drives the menu as a user would, including the switch to the tools level.
 */
package com.vs.browser;

import static com.vs.browser.core.CoreStart.pageLoad;
import static com.vs.browser.core.CoreStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onbibi.browser.R;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.downloadprovider.DownloadManagerActivity;
import com.vs.browser.qrcode.QRCodeActivity;
import com.vs.browser.ui.bottombar.BaseBottombar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Each entry of the browser menu, opened from the bottom bar's menu button, on an open page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserMenuTest.EngineWebView.class)
public class BrowserMenuTest {
    private static final String PAGE = "http://127.0.0.1/page.html";

    /**
     * The engine's side of the page's size, find in page and saving a web archive.
     */
    @Implements(WebView.class)
    public static class EngineWebView extends ShadowWebView {
        /**
         * The WebView this shadow stands in for, which setFrame passes to WebView's private
         * access.
         */
        @RealObject
        WebView realWebView;
        /**
         * Last text passed to findAllAsync, read by the find-in-page test to see that typing
         * reached the engine.
         */
        String lastFind;
        boolean matchesCleared;
        /**
         * Listener the app registers, kept so a test can deliver find results by calling it
         * directly.
         */
        WebView.FindListener findListener;
        /**
         * Bytes written as the saved archive; a test swaps it for a longer string to see the
         * stored file size change, "archive" being 7 bytes and "a longer archive" 16.
         */
        String archive = "archive";

        /**
         * The engine takes the frame the view is laid out at, through WebView's private access.
         */
        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls super_setFrame through the hidden WebView$PrivateAccess so the frame from
            // layout lands on the view itself; screenshotWritesImageFile depends on this when it
            // checks the WebView height is above zero.
            try {
                Object access = ReflectionHelpers.callConstructor(Class.forName("android.webkit.WebView$PrivateAccess"),
                        ClassParameter.from(WebView.class, realWebView));
                return ReflectionHelpers.callInstanceMethod(access, "super_setFrame",
                        ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                        ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
            } catch (ClassNotFoundException e) {
                // Fails the test outright when the hidden class cannot be found, rather than
                // leaving the frame unset.
                throw new AssertionError(e);
            }
        }

        @Implementation
        protected void setFindListener(WebView.FindListener listener) {
            findListener = listener;
        }

        @Implementation
        protected void findAllAsync(String find) {
            lastFind = find;
        }

        @Implementation
        protected void clearMatches() {
            matchesCleared = true;
        }

        @Implementation
        protected void saveWebArchive(String path, boolean autoname, ValueCallback<String> callback) {
            // Writes the archive string to the path the app chose and reports that path, the way a
            // finished save reports the file; any IOException reports null instead.
            try {
                FileOutputStream out = new FileOutputStream(path);
                out.write(archive.getBytes());
                out.close();
                callback.onReceiveValue(path);
            } catch (IOException e) {
                callback.onReceiveValue(null);
            }
        }
    }

    private BrowserActivity activity;
    private Tab tab;

    /**
     * Launches through MainActivity with a view intent for PAGE, then loads PAGE into the current
     * tab's WebView so the menu acts on an open page.
     */
    private void openPage() {
        activity = BrowserStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).get();
        tab = BrowserCore.getInstance().getTabModel().getCurrentTab();
        pageLoad(webView(tab), PAGE);
    }

    private static BaseBottombar bar(Activity activity) {
        // Looks through the children of R.id.ih and returns the first BaseBottombar that is shown;
        // an AssertionError ends the test if none is shown.
        ViewGroup multi = (ViewGroup) activity.findViewById(R.id.ih);
        for (int i = 0; i < multi.getChildCount(); i++) {
            if (multi.getChildAt(i) instanceof BaseBottombar && multi.getChildAt(i).isShown()) {
                return (BaseBottombar) multi.getChildAt(i);
            }
        }
        throw new AssertionError("no bottom bar");
    }

    /**
     * Opens the menu with the bottom bar's button and taps the entry; tools entries are in the
     * second level.
     */
    private void tapMenu(int id) {
        bar(activity).findViewById(R.id.in).performClick();
        // The first menu level R.id.jy must be visible after the button click; an entry missing
        // from it is looked for in R.id.p_, reached through the tools entry.
        assertTrue(activity.findViewById(R.id.jy).isShown());
        if (activity.findViewById(R.id.jy).findViewById(id) == null) {
            activity.findViewById(R.id.pm_tools).performClick();
            assertTrue(activity.findViewById(R.id.p_).isShown());
        }
        activity.findViewById(id).performClick();
        // Both levels must be hidden after the tap, so every entry is expected to close the menu.
        assertFalse(activity.findViewById(R.id.jy).isShown());
        assertFalse(activity.findViewById(R.id.p_).isShown());
    }

    private EngineWebView engine() {
        // Returns the shadow registered through @Config, which holds what the engine was asked to
        // do.
        return (EngineWebView) Shadow.extract(webView(tab));
    }

    @Test
    public void findInPageSearchesPageAndShowsCount() {
        openPage();
        tapMenu(R.id.pm_find_in_page);
        View bar = activity.findViewById(R.id.fip_bar);
        assertTrue(bar.isShown());

        ((EditText) activity.findViewById(R.id.fip_input)).setText("kiwi");
        assertEquals("kiwi", engine().lastFind);
        // The ordinal is zero-based, so active match 1 of 3 is shown as "2/3".
        engine().findListener.onFindResultReceived(1, 3, true);
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.fip_count)).getText().toString());

        activity.findViewById(R.id.fip_close).performClick();
        assertFalse(bar.isShown());
        // Closing the bar must both hide it and clear highlighted matches in the engine.
        assertTrue(engine().matchesCleared);
    }

    @Test
    public void nightModeChangesScreenAndPage() {
        openPage();
        tapMenu(R.id.pm_night_mode);
        // Runs tasks posted to the main looper so the night-mode change has reached the views and
        // the page before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(AppDataProvider.getInstance().getSettings().isNightMode());
        assertEquals(ContextCompat.getColor(activity, R.color.b9),
                ((ColorDrawable) activity.findViewById(R.id.kt).getBackground()).getColor());
        assertTrue(shadowOf(webView(tab)).getLastEvaluatedJavascript().contains("#1b1b1b"));

        // Reopens the menu to check that the entry now shows its selected state.
        bar(activity).findViewById(R.id.in).performClick();
        assertTrue(activity.findViewById(R.id.pm_night_mode).isSelected());
    }

    @Test
    public void fullScreenHidesSystemBarsAndComesBack() {
        openPage();
        tapMenu(R.id.pm_full_screen);
        assertTrue(AppDataProvider.getInstance().getSettings().isFullscreen());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // A second tap turns full screen off again, and both the window flag and the system UI
        // flag must be cleared.
        tapMenu(R.id.pm_full_screen);
        assertFalse(AppDataProvider.getInstance().getSettings().isFullscreen());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    public void noImageAndDesktopSiteChangePageSettings() {
        openPage();
        WebSettings settings = webView(tab).getSettings();
        assertFalse(settings.getBlockNetworkImage());
        tapMenu(R.id.pm_no_image);
        assertTrue(settings.getBlockNetworkImage());
        assertEquals(activity.getString(R.string.pm_no_image_on), ShadowToast.getTextOfLatestToast());

        // Reload count taken before the tap so exactly one reload can be required of the
        // desktop-site entry.
        int reloads = shadowOf(webView(tab)).getReloadInvocations();
        tapMenu(R.id.pm_desktop_site);
        assertTrue(settings.getUserAgentString().contains("Windows NT"));
        assertEquals(reloads + 1, shadowOf(webView(tab)).getReloadInvocations());
    }

    @Test
    public void saveOfflineAddsPageToOfflineList() {
        openPage();
        // Gives the page a title through the chrome client, as a loaded page would report it,
        // before saving.
        shadowOf(webView(tab)).getWebChromeClient().onReceivedTitle(webView(tab), "Kiwi: a fruit");
        tapMenu(R.id.pm_save_offline);

        List<OfflinePage> pages = AppDataProvider.getInstance().getOfflinePageManager().getAllPages();
        assertEquals(1, pages.size());
        assertEquals(PAGE, pages.get(0).getUrl());
        assertTrue(new File(pages.get(0).getFilePath()).exists());
        assertEquals(activity.getString(R.string.pm_saved_offline), ShadowToast.getTextOfLatestToast());

        // Saved again after the page grew: one entry, with the new size.
        engine().archive = "a longer archive";
        tapMenu(R.id.pm_save_offline);
        pages = AppDataProvider.getInstance().getOfflinePageManager().getAllPages();
        assertEquals(1, pages.size());
        assertEquals(engine().archive.length(), pages.get(0).getFileSize());
    }

    @Test
    public void pageInfoShowsTitleAndUrlAndCertificateOnlyWhereThereIsOne() {
        openPage();
        tapMenu(R.id.pm_page_info);
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(webView(tab).getTitle(), ((TextView) info.findViewById(com.pure.browser.res.R.id.title)).getText().toString());
        assertEquals(PAGE, ((TextView) info.findViewById(com.pure.browser.res.R.id.url)).getText().toString());
        // An http page has no certificate to view.
        assertEquals(View.GONE, info.getActionButton(DialogAction.NEUTRAL).getVisibility());
    }

    @Test
    public void screenshotWritesImageFile() {
        openPage();
        View root = activity.getWindow().getDecorView();
        // Lays the window out at 480 by 800 so the WebView has a real size to capture; without it
        // the screenshot would have nothing to draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertTrue(webView(tab).getHeight() > 0);
        tapMenu(R.id.pm_screenshot);

        // Exactly one file must land in the Screenshots directory, it must be a non-empty PNG, and
        // the toast must name its full path.
        File[] shots = activity.getExternalFilesDir("Screenshots").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png"));
        assertTrue(shots[0].length() > 0);
        assertEquals(activity.getString(R.string.pm_screenshot_saved, shots[0].getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsOpensManagerAndExitFinishes() {
        openPage();
        tapMenu(R.id.pm_downloads);
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), manager.getComponent().getClassName());

        // Exit from the menu finishes the activity.
        tapMenu(R.id.pm_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannedUrlLoadsAndScannedWordsAreSearched() {
        openPage();
        tapMenu(R.id.pm_scan_qrcode);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(QRCodeActivity.REQUEST_CODE_SCAN, scan.requestCode);

        // A scan the user cancels changes nothing.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        AWebView webView = webView(tab);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        tapMenu(R.id.pm_scan_qrcode);
        scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1/qr.html"));
        // A scanned URL loads as it is into the same WebView.
        assertEquals("http://127.0.0.1/qr.html", shadowOf(webView).getLastLoadedUrl());

        tapMenu(R.id.pm_scan_qrcode);
        scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "kiwi"));
        // Text that is not a URL is searched with the engine chosen in settings, built by the same
        // manager the app uses, and the tab count staying at 1 shows the search opened in the
        // current tab.
        String engine = AppDataProvider.getInstance().getSettings().getSearchEngine();
        assertEquals(AppDataProvider.getInstance().getSearchEngineManager().buildSearchUrl(engine, "kiwi"),
                shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, BrowserCore.getInstance().getTabModel().getTotalTabCount());
    }
}
