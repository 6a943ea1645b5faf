/*
 * Tests how an open page reacts to engine events by calling the tab web view's WebViewClient and
 * WebChromeClient directly. Results are read back from the history database, the shared
 * PrefWebSettings, the shadow's record of loads and evaluated JavaScript, the SslErrorHandler
 * shadows, and the media sniffer's PerfStats list. The test registers itself on the EventBus in
 * setUp and unregisters in tearDown, and onEvent adds every EventMessage it receives to events,
 * which the sniffer tests count. Tabs are created through the tab model but are not shown, except
 * when the media list is opened.
 */
package com.vs.browser.core;

import static com.vs.browser.core.CoreStart.client;
import static com.vs.browser.core.CoreStart.pageLoad;
import static com.vs.browser.core.CoreStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.eventbus.annotation.EventSubscriber;
import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.settings.PrefWebSettings;
import com.vs.browser.core.impl.sniffer.resource.PerfStats;
import com.vs.browser.core.impl.sniffer.resource.ResourceInfo;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.view.KWebPage;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * What an open page does with the engine's events: history, ad blocking, settings, error page,
 * media sniffing.
 */
@RunWith(RobolectricTestRunner.class)
public class CorePageEventsTest {
    private static final String PAGE = "http://127.0.0.1/page.html";

    private Activity activity;
    private TabModelSelector model;
    private PrefWebSettings settings;
    /**
     * Filled by onEvent during a test; the sniffer tests assert its size and contents.
     */
    private final List<EventMessage> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = CoreStart.start();
        model = BrowserCore.getInstance().getTabModel();
        // Cast to PrefWebSettings for the setters and the ad-block counter the tests use.
        settings = (PrefWebSettings) BrowserCore.getInstance().getSettings();
        // Paired with unregister in tearDown, so that only the running test collects events.
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
    }

    @EventSubscriber
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    /**
     * Returns the web view of a new tab opened from a link with no parent; incognito decides
     * whether the tab is private.
     */
    private AWebView open(String url, boolean incognito) {
        Tab tab = model.createTab(url, TabModel.TabLaunchType.FROM_LINK, null, incognito);
        return webView(tab);
    }

    /**
     * A GET request with no headers and no gesture. It counts as main frame only when its URL is
     * PAGE, so any other URL is treated as a subresource of the page.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return url.equals(PAGE);
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private static WebResourceError error(final int code, final String description) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        };
    }

    /**
     * Scans the stored history for the URL and returns null if it is absent.
     */
    private static Bookmark history(String url) {
        for (Bookmark item : BookmarkDatabase.getInstance().getHistoryList()) {
            if (url.equals(item.getUrl())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void finishedLoadRecordsVisitButIncognitoTabDoesNot() throws Exception {
        String secret = "http://127.0.0.1/secret.html";
        AWebView incognito = open(secret, true);
        pageLoad(incognito, secret);
        // A pop-up window of the incognito page is incognito too.
        String popupPage = "http://127.0.0.1/popup.html";
        // The message belongs to a main-looper handler and carries the incognito view's
        // WebViewTransport. onCreateWindow(view, not a dialog, user gesture, message) must return
        // true and place the new window's web view on that transport.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = incognito.new WebViewTransport();
        assertTrue(shadowOf(incognito).getWebChromeClient().onCreateWindow(incognito, false, true, message));
        AWebView popup = (AWebView) ((WebView.WebViewTransport) message.obj).getWebView();
        popup.loadUrl(popupPage);
        pageLoad(popup, popupPage);

        AWebView webView = open(PAGE, false);
        client(webView).onPageStarted(webView, PAGE, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Test page");
        client(webView).onPageFinished(webView, PAGE);

        // The visit is stored after onPageFinished returns, so this polls for up to about a
        // second.
        for (int i = 0; i < 50 && history(PAGE) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Test page", history(PAGE).getTitle());
        // An absent entry cannot be waited for, so a fixed pause gives any pending history writes
        // time to land before the two nulls are asserted.
        Thread.sleep(200);
        assertNull(history(secret));
        assertNull(history(popupPage));
    }

    @Test
    public void adHostGetsEmptyResponseAndIsCountedNormalRequestPasses() throws Exception {
        AWebView webView = open(PAGE, false);
        WebViewClient client = client(webView);
        client.onPageStarted(webView, PAGE, null);
        // The counter is read after the page has started, so the check below sees only this page's
        // blocked request.
        long before = settings.getAdBlockCount();

        // A blocked request gets a non-null response whose stream is empty (read gives -1). A null
        // response, as for app.js, lets WebView fetch the resource normally.
        WebResourceResponse ad = client.shouldInterceptRequest(webView, request("http://ad.doubleclick.net/ad.js"));
        assertNotNull(ad);
        assertEquals(-1, ad.getData().read());
        assertNull(client.shouldInterceptRequest(webView, request("http://127.0.0.1/app.js")));

        client.onPageFinished(webView, PAGE);
        // The count is checked after onPageFinished and must have risen by exactly one for the
        // single blocked ad.
        assertEquals(before + 1, settings.getAdBlockCount());
    }

    @Test
    public void powerAdblockBlocksThirdPartyAdPathsOnly() {
        settings.setPowerAdblock(true);
        AWebView webView = open(PAGE, false);
        WebViewClient client = client(webView);
        client.onPageStarted(webView, PAGE, null);

        // With power ad-block on, a /banner/ path is blocked on a third-party host but passes on
        // the page's own host.
        assertNotNull(client.shouldInterceptRequest(webView, request("http://cdn.example.org/banner/top.png")));
        assertNull(client.shouldInterceptRequest(webView, request("http://127.0.0.1/banner/top.png")));
    }

    @Test
    public void changedSettingsReachOpenPage() {
        AWebView webView = open(PAGE, false);
        WebSettings webSettings = webView.getSettings();
        ShadowWebView shadow = shadowOf(webView);

        settings.setJavascriptEnabled(false);
        assertFalse(webSettings.getJavaScriptEnabled());
        settings.setFontSize(4);
        int[] zooms = webView.getResources().getIntArray(R.array.font_size_value_array);
        // Font size 4 becomes the text zoom at index 4 of font_size_value_array.
        assertEquals(zooms[4], webSettings.getTextZoom());

        // Incognito mode keeps passwords and form data unsaved whatever is switched on meanwhile.
        settings.setIncognitoMode(true);
        settings.setRememberPasswords(true);
        settings.setSaveFormData(true);
        assertFalse(webSettings.getSavePassword());
        assertFalse(webSettings.getSaveFormData());
        settings.setIncognitoMode(false);
        // Turning incognito off applies the password and form-data switches that were set while it
        // was on.
        assertTrue(webSettings.getSavePassword());
        assertTrue(webSettings.getSaveFormData());

        settings.setNightMode(true);
        // The night-mode colour reaches the page as evaluated JavaScript only after the main
        // looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(shadow.getLastEvaluatedJavascript().contains("#1b1b1b"));
        settings.setNightMode(false);
        // Night mode is switched off first, and the custom page colour is then applied as a
        // background-color rule.
        settings.setWebPageColor("#e8f4e8");
        ShadowLooper.idleMainLooper();
        assertTrue(shadow.getLastEvaluatedJavascript().contains("background-color:#e8f4e8"));
    }

    @Test
    public void failedMainFrameLoadShowsErrorPageWithFailingUrl() {
        AWebView webView = open(PAGE, false);
        client(webView).onPageStarted(webView, PAGE, null);
        client(webView).onReceivedError(webView, request(PAGE), error(-2, "net::ERR_NAME_NOT_RESOLVED"));

        // The error page is loaded as data whose base URL and history URL are both the failing
        // URL.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(PAGE, page.baseUrl);
        assertEquals(PAGE, page.historyUrl);
        assertTrue(page.data.contains("Web page not available"));
    }

    @Test
    public void failedSubresourceKeepsPageAndNextFailedLoadShowsErrorPageAgain() {
        AWebView webView = open(PAGE, false);
        WebViewClient client = client(webView);
        client.onPageStarted(webView, PAGE, null);
        client.onReceivedError(webView, request("http://127.0.0.1/img.png"), error(-2, "failed"));
        // A failed subresource (img.png is not PAGE) leaves the page alone, so no data load is
        // recorded.
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());

        client.onReceivedError(webView, request(PAGE), error(-2, "failed"));
        ShadowWebView.LoadDataWithBaseURL first = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertNotNull(first);
        // A new page start allows a fresh error page, so the second main-frame failure records a
        // new data load rather than keeping the first.
        client.onPageStarted(webView, PAGE, null);
        client.onReceivedError(webView, request(PAGE), error(-6, "refused"));
        assertNotSame(first, shadowOf(webView).getLastLoadDataWithBaseURL());
    }

    /**
     * A certificate error of the page: what the engine was told.
     */
    private static ShadowSslErrorHandler sslError(AWebView webView) {
        // The handler is created without calling its constructor. Its shadow records whether the
        // app called proceed or cancel for an untrusted-certificate error on PAGE.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client(webView).onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAGE));
        return Shadow.extract(handler);
    }

    /**
     * Clicks the chosen button of the warning dialog shown last.
     */
    private static void answerWarning(DialogAction answer) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer).performClick();
    }

    @Test
    public void certificateErrorsOfPageFollowAnswerToWarning() {
        // Under this warning setting, the first error of a page waits for the user's answer
        // instead of being decided at once.
        settings.setSslWarning(0);
        AWebView webView = open(PAGE, false);
        client(webView).onPageStarted(webView, PAGE, null);
        ShadowSslErrorHandler first = sslError(webView);
        // The first error is neither proceeded nor cancelled while its warning is still open.
        assertFalse(first.wasProceedCalled() || first.wasCancelCalled());
        // While the warning is open, and after it was refused, later errors are refused too.
        ShadowSslErrorHandler meanwhile = sslError(webView);
        assertTrue(meanwhile.wasCancelCalled() && !meanwhile.wasProceedCalled());
        answerWarning(DialogAction.NEGATIVE);
        assertTrue(first.wasCancelCalled());
        ShadowSslErrorHandler after = sslError(webView);
        assertTrue(after.wasCancelCalled() && !after.wasProceedCalled());

        // A new page start lifts the earlier refusal, so the next error opens a warning again.
        client(webView).onPageStarted(webView, PAGE, null);
        ShadowSslErrorHandler accepted = sslError(webView);
        answerWarning(DialogAction.POSITIVE);
        assertTrue(accepted.wasProceedCalled());
        // Once the warning was accepted, a later error on the same page proceeds without asking.
        assertTrue(sslError(webView).wasProceedCalled());
    }

    @Test
    public void snifferRecordsVideoPageLoadsAndPosts1281() {
        AWebView webView = open(PAGE, false);
        WebViewClient client = client(webView);
        client.onPageStarted(webView, PAGE, null);
        client.onLoadResource(webView, "http://127.0.0.1/media/clip.mp4");
        client.onLoadResource(webView, "http://127.0.0.1/app.js");

        List<ResourceInfo> found = PerfStats.getResources();
        // Only the .mp4 load is recorded; app.js is ignored.
        assertEquals(1, found.size());
        assertEquals("http://127.0.0.1/media/clip.mp4", found.get(0).getUrl());
        assertEquals(1, events.size());
        assertEquals(1281, events.get(0).getType());
        // The posted event carries the recorded ResourceInfo as its data.
        assertEquals("http://127.0.0.1/media/clip.mp4", ((ResourceInfo) events.get(0).getData()).getUrl());

        // The page's media list shows it when opened.
        KWebPage page = (KWebPage) model.getCurrentTab().getWebPage();
        // The page must be the activity's content so that its media list is laid out and drawn.
        activity.setContentView(page);
        page.showResourceView(true);
        // The drawer slides in as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms give the drawer about a second of looper time, with a full
            // draw after each round.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
        RecyclerView list = (RecyclerView) page.findViewById(android.R.id.list);
        assertEquals(1, list.getChildCount());
        // The list shows one row whose title matches the recorded resource.
        assertEquals(found.get(0).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void snifferPostsEachVideoOnceAndStartsEmptyOnNextPage() {
        AWebView webView = open(PAGE, false);
        WebViewClient client = client(webView);
        client.onPageStarted(webView, PAGE, null);
        client.onLoadResource(webView, "http://127.0.0.1/media/clip.mp4");
        client.onLoadResource(webView, "http://127.0.0.1/media/clip.mp4");
        // A second load of the same URL adds no event.
        assertEquals(1, events.size());

        client.onPageStarted(webView, "http://127.0.0.1/next.html", null);
        // Starting another page clears the recorded resources.
        assertTrue(PerfStats.getResources().isEmpty());
    }
}
