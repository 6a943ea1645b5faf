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

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eventbus.annotation.EventSubscriber;
import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.settings.PrefWebSettings;
import com.vs.browser.core.impl.sniffer.resource.PerfStats;
import com.vs.browser.core.impl.sniffer.resource.ResourceInfo;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModel2;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What an open page does with the engine's events: history, ad blocking, settings, error page,
 * media sniffing.
 */
@RunWith(RobolectricTestRunner.class)
public class CorePageEventsTest {
    private static final String PAGE = "http://127.0.0.1/page.html";

    private TabModel2 model;
    private PrefWebSettings settings;
    private final List<EventMessage> events = new ArrayList<>();

    @Before
    public void setUp() {
        CoreStart.start();
        model = BrowserCore.getInstance().getTabModel();
        settings = (PrefWebSettings) BrowserCore.getInstance().getSettings();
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

    private AWebView open(String url, boolean incognito) {
        Tab tab = model.createTab(url, TabModel.TabLaunchType.FROM_LINK, null, incognito);
        return webView(tab);
    }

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

        for (int i = 0; i < 50 && history(PAGE) == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Test page", history(PAGE).getTitle());
        Thread.sleep(200);
        assertNull(history(secret));
        assertNull(history(popupPage));
    }

    @Test
    public void adHostGetsEmptyResponseAndIsCountedNormalRequestPasses() throws Exception {
        AWebView webView = open(PAGE, false);
        WebViewClient client = client(webView);
        client.onPageStarted(webView, PAGE, null);
        long before = settings.getAdBlockCount();

        WebResourceResponse ad = client.shouldInterceptRequest(webView, request("http://ad.doubleclick.net/ad.js"));
        assertNotNull(ad);
        assertEquals(-1, ad.getData().read());
        assertNull(client.shouldInterceptRequest(webView, request("http://127.0.0.1/app.js")));

        client.onPageFinished(webView, PAGE);
        assertEquals(before + 1, settings.getAdBlockCount());
    }

    @Test
    public void powerAdblockBlocksThirdPartyAdPathsOnly() {
        settings.setPowerAdblock(true);
        AWebView webView = open(PAGE, false);
        WebViewClient client = client(webView);
        client.onPageStarted(webView, PAGE, null);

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
        assertEquals(zooms[4], webSettings.getTextZoom());

        settings.setNightMode(true);
        ShadowLooper.idleMainLooper();
        assertTrue(shadow.getLastEvaluatedJavascript().contains("#1b1b1b"));
        settings.setNightMode(false);
        settings.setWebPageColor("#e8f4e8");
        ShadowLooper.idleMainLooper();
        assertTrue(shadow.getLastEvaluatedJavascript().contains("background-color:#e8f4e8"));
    }

    @Test
    public void failedMainFrameLoadShowsErrorPageWithFailingUrl() {
        AWebView webView = open(PAGE, false);
        client(webView).onPageStarted(webView, PAGE, null);
        client(webView).onReceivedError(webView, request(PAGE), error(-2, "net::ERR_NAME_NOT_RESOLVED"));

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
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());

        client.onReceivedError(webView, request(PAGE), error(-2, "failed"));
        ShadowWebView.LoadDataWithBaseURL first = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertNotNull(first);
        client.onPageStarted(webView, PAGE, null);
        client.onReceivedError(webView, request(PAGE), error(-6, "refused"));
        assertNotSame(first, shadowOf(webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void snifferRecordsVideoPageLoadsAndPosts1281() {
        AWebView webView = open(PAGE, false);
        WebViewClient client = client(webView);
        client.onPageStarted(webView, PAGE, null);
        client.onLoadResource(webView, "http://127.0.0.1/media/clip.mp4");
        client.onLoadResource(webView, "http://127.0.0.1/app.js");

        List<ResourceInfo> found = PerfStats.getResources();
        assertEquals(1, found.size());
        assertEquals("http://127.0.0.1/media/clip.mp4", found.get(0).getUrl());
        assertEquals(1, events.size());
        assertEquals(1281, events.get(0).getType());
        assertEquals("http://127.0.0.1/media/clip.mp4", ((ResourceInfo) events.get(0).getData()).getUrl());
    }

    @Test
    public void snifferPostsEachVideoOnceAndStartsEmptyOnNextPage() {
        AWebView webView = open(PAGE, false);
        WebViewClient client = client(webView);
        client.onPageStarted(webView, PAGE, null);
        client.onLoadResource(webView, "http://127.0.0.1/media/clip.mp4");
        client.onLoadResource(webView, "http://127.0.0.1/media/clip.mp4");
        assertEquals(1, events.size());

        client.onPageStarted(webView, "http://127.0.0.1/next.html", null);
        assertTrue(PerfStats.getResources().isEmpty());
    }
}
