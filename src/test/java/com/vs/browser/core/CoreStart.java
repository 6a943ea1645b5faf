package com.vs.browser.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.view.KWebPage;
import com.vs.browser.dataprovider.AppStart;

import org.robolectric.Robolectric;

/**
 * Starts the app as a new process would, then gives the browser core its tab model on a fresh
 * activity.
 */
public final class CoreStart {
    static final int TAB_LIMIT = 10;

    private CoreStart() {
    }

    static Activity start() {
        AppStart.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserCore.getInstance().createTabModel(activity, TAB_LIMIT);
        return activity;
    }

    public static AWebView webView(Tab tab) {
        return ((KWebPage) tab.getWebPage()).getWebView();
    }

    public static WebViewClient client(AWebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * What the engine reports for a page that loads: start, then finish.
     */
    public static void pageLoad(AWebView webView, String url) {
        client(webView).onPageStarted(webView, url, null);
        client(webView).onPageFinished(webView, url);
    }
}
