package com.vs.browser.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.plugin.adblock.ResourceInterceptor;
import com.vs.browser.core.impl.settings.PrefWebSettings;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.view.KWebPage;
import com.vs.browser.dataprovider.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a new process would (the core singletons left by an earlier test are
 * dropped first), then gives the browser core its tab model on a fresh activity.
 */
final class CoreStart {
    static final int TAB_LIMIT = 10;

    private CoreStart() {
    }

    static Activity start() {
        ReflectionHelpers.setStaticField(BrowserCore.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefWebSettings.class, "instance", null);
        ReflectionHelpers.setField(BookmarkDatabase.getInstance(), "mHelper", null);
        ReflectionHelpers.setStaticField(ResourceInterceptor.class, "sInstance", null);
        AppStart.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserCore.getInstance().createTabModel(activity, TAB_LIMIT);
        return activity;
    }

    static AWebView webView(Tab tab) {
        return ((KWebPage) tab.getWebPage()).getWebView();
    }

    static WebViewClient client(AWebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * What the engine reports for a page that loads: start, then finish.
     */
    static void pageLoad(AWebView webView, String url) {
        client(webView).onPageStarted(webView, url, null);
        client(webView).onPageFinished(webView, url);
    }
}
