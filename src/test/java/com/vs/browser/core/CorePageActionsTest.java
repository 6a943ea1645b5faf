/*
 * Exercises what a user triggers on an open page: the long-press link menu, downloads through the
 * dialog and in direct mode, a file chooser for uploads, and clearing browsing data. Each test
 * gets a fresh activity from CoreStart.start() and the shared tab model. FocusNodeWebView replaces
 * WebView.requestFocusNodeHref, so the long-press path gets the pressed link from the hit-test
 * result the test sets. The direct download test serves its file from a local HttpServer, which
 * tearDown stops only if a test created one.
 */
package com.vs.browser.core;

import static com.vs.browser.core.CoreStart.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vs.browser.BrowserActivity;
import com.vs.browser.BrowserStart;
import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.apis.BrowserDataCleaner;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.downloadprovider.DownloadResources;
import com.vs.browser.downloadprovider.DownloadService;
import com.vs.browser.downloadprovider.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the user does on a page: the long-press menu, downloads, uploads, clearing browsing data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CorePageActionsTest.FocusNodeWebView.class)
public class CorePageActionsTest {
    private static final String PAGE = "http://127.0.0.1/page.html";
    private static final String LINK = "http://127.0.0.1/linked.html";

    /**
     * The engine's answer to requestFocusNodeHref: the message comes back with the pressed link.
     */
    @Implements(WebView.class)
    public static class FocusNodeWebView extends ShadowWebView {
        /**
         * Puts the extra of the hit-test result, or null when none is set, under "url" in the
         * message's data. The message is then sent to the handler it was obtained for, so the
         * app's code runs when the main looper is idled.
         */
        @Implementation
        protected void requestFocusNodeHref(Message msg) {
            WebView.HitTestResult hit = getHitTestResult();
            msg.getData().putString("url", hit != null ? hit.getExtra() : null);
            msg.sendToTarget();
        }
    }

    private Activity activity;
    private TabModelSelector model;
    private HttpServer server;

    @Before
    public void setUp() {
        activity = CoreStart.start();
        model = BrowserCore.getInstance().getTabModel();
    }

    @After
    public void tearDown() {
        // Only the direct-mode download test creates a server.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Creates a non-incognito tab with no parent and makes its view the activity's content, so the
     * page is in a window while the test acts on it.
     */
    private Tab openShown(String url) {
        Tab tab = model.createTab(url, TabModel.TabLaunchType.FROM_LINK, null, false);
        activity.setContentView(tab.getView());
        return tab;
    }

    private PopupWindow longPress(AWebView webView, int hitType, String extra) {
        // The hit-test result must be set before the long click, because requestFocusNodeHref
        // reads it.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(hitType, extra));
        // The engine hands a long press to the view's long-click listener.
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        // Runs the focus-node message posted during the long click, which leads to the menu popup
        // that is read next.
        ShadowLooper.idleMainLooper();
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void longPressedLinkOpensInBackgroundTab() {
        Tab tab = openShown(PAGE);
        PopupWindow menu = longPress(webView(tab), WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
        ListView items = (ListView) menu.getContentView();
        // The item at position 1 of the menu is the open-in-background entry.
        assertEquals(activity.getString(R.string.menu_open_background), items.getAdapter().getItem(1));

        // Clicks position 1 with id 1; no row view is needed for this call.
        items.performItemClick(null, 1, 1);
        assertEquals(2, model.getTabCount());
        // The new tab is added without being switched to: the pressed tab stays current, and the
        // new one sits at index 1 with the pressed tab as its parent.
        assertSame(tab, model.getCurrentTab());
        Tab opened = model.getCurrentModel().getTabAt(1);
        assertSame(tab, opened.getParentTab());
        assertEquals(LINK, shadowOf(webView(opened)).getLastLoadedUrl());
    }

    @Test
    public void pageDownloadOpensDialogWithNameFromIt() {
        Tab tab = openShown(PAGE);
        // The file name comes from the Content-Disposition argument ("report.pdf") rather than
        // from the URL, whose path ends in "get". The last argument is the content length, here
        // 2048.
        shadowOf(webView(tab)).getDownloadListener().onDownloadStart("http://127.0.0.1/get?id=7", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 2048);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText name = (EditText) dialog.findViewById(DownloadResources.IdRes.filename);
        assertEquals("report.pdf", name.getText().toString());
    }

    @Test
    public void pageDownloadInDirectModeSavesFile() throws Exception {
        final byte[] body = "downloaded by the page".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back into the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The declared length equals the body length, so the response is sent as a
                // fixed-length body.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get?id=7";
        // The app start sets up the download module in the background.
        for (int i = 0; i < 250 && OkGo.getInstance().getContext() != RuntimeEnvironment.getApplication(); i++) {
            Thread.sleep(20);
        }
        // With dialog mode off, the download starts without asking. The folder is set with a
        // trailing separator so the file lands at folder/notes.txt.
        File folder = Files.createTempDirectory("dl").toFile();
        AppSettings.getInstance().setDialogMode(false);
        AppSettings.getInstance().setDownloadFolder(folder.getPath() + File.separator);

        Tab tab = openShown(PAGE);
        shadowOf(webView(tab)).getDownloadListener().onDownloadStart(url, "UA",
                "attachment; filename=\"notes.txt\"", "text/plain", body.length);
        // The download listener only starts DownloadService with an intent. Robolectric does not
        // run started services itself, so the service is built from that intent and given one
        // start command, with flags 0 and start id 1.
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

        File saved = new File(folder, "notes.txt");
        // Polls up to 250 times, 20 ms apart (about 5 seconds), until the file reaches the body's
        // length. The main looper is idled each time so work the download posts there also runs.
        for (int i = 0; i < 250 && saved.length() < body.length; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
    }

    /**
     * A page's file field that takes videos.
     */
    private static Uri[] upload(BrowserActivity browser, AWebView webView, int resultCode, Intent picked) {
        // The one-slot array lets the anonymous callback store its answer. It stays null if the
        // page's callback is never called.
        final Uri[][] answer = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answer[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"video/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        });
        // The chooser must have been started for a result. receiveResult delivers the result code
        // and picked intent back to the browser, which in turn answers the page's callback.
        ShadowActivity.IntentForResult chooser = shadowOf(browser).getNextStartedActivityForResult();
        shadowOf(browser).receiveResult(chooser.intent, resultCode, picked);
        return answer[0];
    }

    @Test
    public void videoUploadHandsPickedFileToPageAndCancelAnswersEmpty() {
        // The browser is launched with a VIEW intent for PAGE, so its current tab holds that page.
        BrowserActivity browser = BrowserStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).get();
        AWebView webView = webView(BrowserCore.getInstance().getTabModel().getCurrentTab());
        Uri video = Uri.parse("content://media/video/7");

        // A confirmed pick with data gives the page exactly that URI. A cancel with no intent
        // gives an empty array rather than null.
        assertArrayEquals(new Uri[]{video}, upload(browser, webView, Activity.RESULT_OK, new Intent().setData(video)));
        assertArrayEquals(new Uri[0], upload(browser, webView, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void cleanerAndCookieManagerEmptyWhatTheyName() {
        // Creates one history entry and one cookie so that each clear has something to remove.
        BookmarkDatabase.getInstance().addHistory("Page", PAGE);
        CookieManager.getInstance().setCookie(PAGE, "sid=1");

        BrowserDataCleaner cleaner = BrowserCore.getInstance().getDataCleaner();
        cleaner.clearHistory();
        cleaner.clearFormData();
        BrowserCore.getInstance().getCookieManager().removeAllCookies();

        assertTrue(BookmarkDatabase.getInstance().getHistoryList().isEmpty());
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        // Form data is checked through the shadow's record of the WebViewDatabase call rather than
        // through any stored data.
        assertTrue(shadowOf(WebViewDatabase.getInstance(activity)).wasClearFormDataCalled());
    }
}
