/*
 * Checks the browser's search overlay: what Go does with an address, with words and with blank
 * input, which suggestions appear while typing, and which saved searches show when the box is
 * empty. The tests that need suggestions start a local com.sun.net.httpserver server through
 * serve, which also stores the server's address as the suggest_url preference so the app's
 * requests reach it; tearDown stops it afterwards. The overlay is opened by clicking the home
 * page's search box or the toolbar title, and results are read from the current tab's WebView
 * shadow and from AppDataProvider's search history.
 */
package com.vs.browser;

import static com.vs.browser.core.CoreStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.database.SearchHistory;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.ui.searchinput.SearchInputActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The search overlay: what typing and Go do, suggestions from the suggestion service and the
 * saved searches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchInputTest {
    /**
     * Null until serve runs; serve sets it and tearDown stops it after the test.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    /**
     * A suggestion service on 127.0.0.1 that answers every request with the body; the app's
     * suggestion sources are pointed at it. Returns the queries it receives.
     */
    private List<String> serve(BrowserActivity activity, final byte[] body, final String contentType)
            throws IOException {
        // Queries are added from the server's thread and read by the test only after awaitRows has
        // waited for the answer.
        final List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back below through getAddress; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ac", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Records the raw query string, so typing kiwi is recorded as q=kiwi.
                asked.add(exchange.getRequestURI().getQuery());
                exchange.getResponseHeaders().add("Content-Type", contentType);
                // The body length is sent as the exact Content-Length before the body is written,
                // and closing the stream ends the exchange.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        activity.getSharedPreferences("uisettings", Context.MODE_PRIVATE).edit()
                .putString("suggest_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ac?q=%s")
                .commit();
        return asked;
    }

    private static Tab currentTab() {
        return BrowserCore.getInstance().getTabModel().getCurrentTab();
    }

    /**
     * Keywords in the order getAll returns them.
     */
    private static List<String> savedSearches() {
        List<String> keywords = new ArrayList<>();
        for (SearchHistory item : AppDataProvider.getInstance().getSearchHistory().getAll()) {
            keywords.add(item.getKeyword());
        }
        return keywords;
    }

    /**
     * The rows the suggestion list shows.
     */
    private static List<String> rows(BrowserActivity activity) {
        // The decor view is measured and laid out at exactly 480 by 800 so the suggestion list
        // creates its row views before they are read.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ko);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.po);
            // Children without this text view are skipped, so only rows that carry one are
            // counted.
            if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        return rows;
    }

    /**
     * The request leaves after a pause in typing; its answer comes back on the main thread.
     */
    private static List<String> awaitRows(BrowserActivity activity, int count) throws InterruptedException {
        // Moves the paused main looper's clock 500 ms ahead, which runs the delayed send without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Then polls every 20 ms, up to 250 times or about 5 seconds, idling the main looper each
        // round so the answer posted back is handled; it returns whatever rows show once count is
        // reached or time runs out.
        for (int i = 0; i < 250 && rows(activity).size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return rows(activity);
    }

    @Test
    public void goLoadsUrlOrEngineSearchInCurrentTabAndIgnoresEmptyInput() {
        BrowserActivity activity = BrowserStart.launch().get();
        Tab tab = currentTab();
        View overlay = activity.findViewById(R.id.ln);
        EditText input = (EditText) activity.findViewById(R.id.f5);

        // The home page's search box.
        tab.getView().findViewById(com.pure.browser.res.R.id.search_box).performClick();
        assertTrue(overlay.isShown());
        input.setText("127.0.0.1/page.html");
        activity.findViewById(R.id.by).performClick();
        // Go hides the overlay and loads in the same tab, and an address is not stored as a
        // search.
        assertFalse(overlay.isShown());
        assertSame(tab, currentTab());
        assertEquals("http://127.0.0.1/page.html", shadowOf(webView(tab)).getLastLoadedUrl());
        assertTrue(savedSearches().isEmpty());

        // The page's address in the toolbar.
        activity.findViewById(R.id.toolbar_title).performClick();
        // Reopening from the toolbar title fills the box with the current page's address.
        assertEquals("http://127.0.0.1/page.html", input.getText().toString());
        input.setText("fish & chips");
        activity.findViewById(R.id.by).performClick();
        String engine = AppDataProvider.getInstance().getSettings().getSearchEngine();
        // The expected URL comes from the current engine's template: the space becomes %20 and the
        // ampersand %26, so fish & chips becomes fish%20%26%20chips.
        String expected = AppDataProvider.getInstance().getSearchEngineManager().findEngine(engine)
                .getSearchUri().replace("{searchTerms}", "fish%20%26%20chips");
        assertEquals(expected, shadowOf(webView(tab)).getLastLoadedUrl());
        // Only one tab exists, and the words are stored as typed.
        assertEquals(1, BrowserCore.getInstance().getTabModel().getTotalTabCount());
        assertEquals("fish & chips", savedSearches().get(0));

        // On the results page the box shows the words as typed.
        activity.findViewById(R.id.toolbar_title).performClick();
        assertEquals("fish & chips", input.getText().toString());
        // Three spaces hide the button, and Go from the keyboard does nothing: the overlay stays,
        // and the last URL and the single saved search are unchanged.
        input.setText("   ");
        assertEquals(View.GONE, activity.findViewById(R.id.by).getVisibility());
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(overlay.isShown());
        assertEquals(expected, shadowOf(webView(tab)).getLastLoadedUrl());
        assertEquals(1, savedSearches().size());
    }

    @Test
    public void typedWordsShowServiceSuggestionsAndEmptyBoxShowsSavedSearches() throws Exception {
        BrowserActivity activity = BrowserStart.launch().get();
        // The body is a JSON array of objects whose phrase fields are the suggestions.
        List<String> asked = serve(activity, "[{\"phrase\":\"kiwi fruit\"},{\"phrase\":\"kiwi bird\"}]"
                .getBytes(StandardCharsets.UTF_8), "application/json");
        Tab tab = currentTab();
        EditText input = (EditText) activity.findViewById(R.id.f5);

        tab.getView().findViewById(com.pure.browser.res.R.id.search_box).performClick();
        // Two changes with no time passing between them: only the last text is requested, so the
        // server sees a single query.
        input.setText("kiw");
        input.setText("kiwi");
        List<String> rows = awaitRows(activity, 2);
        assertEquals(1, asked.size());
        assertEquals("q=kiwi", asked.get(0));
        assertEquals(2, rows.size());
        assertEquals("kiwi fruit", rows.get(0));

        ((RecyclerView) activity.findViewById(R.id.ko)).getChildAt(0).performClick();
        assertEquals("kiwi fruit", savedSearches().get(0));
        assertTrue(shadowOf(webView(tab)).getLastLoadedUrl().contains("kiwi%20fruit"));

        activity.findViewById(R.id.toolbar_title).performClick();
        // Emptying the box lists saved searches rather than asking the server, so rows is read
        // without waiting; the single row is the one stored above.
        input.setText("");
        rows = rows(activity);
        assertEquals(1, rows.size());
        assertEquals("kiwi fruit", rows.get(0));
    }

    @Test
    public void engineChosenInOverlayGetsItsOwnSuggestions() throws Exception {
        BrowserActivity activity = BrowserStart.launch().get();
        // Baidu's answer: JSONP in the charset the server names.
        serve(activity, "window.baidu.sug({q:\"kiwi\",p:false,s:[\"\u5947\u5f02\u679c\",\"kiwi bird\"]});"
                .getBytes("GBK"), "text/javascript; charset=gbk");
        currentTab().getView().findViewById(com.pure.browser.res.R.id.search_box).performClick();

        activity.findViewById(R.id.lm).performClick();
        // The chooser is the latest PopupWindow shown; rows are matched on their engine name text
        // and each match is clicked.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup engines = (ViewGroup) popup.getContentView();
        for (int i = 0; i < engines.getChildCount(); i++) {
            TextView name = (TextView) engines.getChildAt(i).findViewById(com.pure.browser.res.R.id.engine_name);
            if ("Baidu".equals(name.getText().toString())) {
                engines.getChildAt(i).performClick();
            }
        }
        // The choice made in the overlay changes the same stored setting the home page's chooser
        // writes.
        assertEquals("Baidu", AppDataProvider.getInstance().getSettings().getSearchEngine());

        ((EditText) activity.findViewById(R.id.f5)).setText("kiwi");
        List<String> rows = awaitRows(activity, 2);
        assertEquals(2, rows.size());
        // The first row must equal the first string of the s array, which holds only if the body
        // is decoded with the charset named in the Content-Type header.
        assertEquals("\u5947\u5f02\u679c", rows.get(0));
    }

    @Test
    public void searchScreenStartsFromAppContextWithTypedUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // Started from the Application rather than an activity; the shadow records the intent,
        // which must name SearchInputActivity and carry the URL as its data.
        SearchInputActivity.startActivity(app, "http://127.0.0.1/a.html");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchInputActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.html", started.getDataString());
    }
}
