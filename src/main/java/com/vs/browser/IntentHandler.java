package com.vs.browser;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.text.TextUtils;

import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.StringUtils;
import com.vs.commontools.utils.UrlLauncher;

/**
 * Opens what the intent that started (or was sent again to) the browser asks for: the URL of an
 * ACTION_VIEW intent, or the query of an ACTION_WEB_SEARCH intent searched with the chosen engine.
 * Any other intent, such as the launcher's MAIN, opens nothing.
 */
public class IntentHandler {

    /**
     * Prefix UrlLauncher callers put before file: and content: URLs.
     */
    private static final String LOCAL_PREFIX = "v://";

    public static void handleIntent(Activity activity, TabModelSelector tabModel, Intent intent) {
        if (intent == null || tabModel == null) {
            return;
        }

        String url = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            url = intent.getDataString();
            if (url != null && url.startsWith(LOCAL_PREFIX)) {
                String local = url.substring(LOCAL_PREFIX.length());
                if (local.startsWith("file:") || local.startsWith("content:")) {
                    url = local;
                }
            }
        } else if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query)) {
                url = toUrl(query);
            }
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Links from other apps carry no extra: they open in a new tab. A home page that has no
        // history yet (the one opened at start) is used instead of adding a tab beside it.
        boolean newTab = intent.getBooleanExtra(UrlLauncher.EXTRA_NEW_TAB, true);
        Tab tab = tabModel.getCurrentTab();
        if (tab != null && (!newTab || tab.isHomePage() && !tab.canGoBack() && !tab.canGoForward())) {
            tab.loadUrl(url);
        } else {
            tabModel.createTab(url, TabModel.TabLaunchType.FROM_LINK, null, tabModel.isIncognitoSelected());
        }
    }

    /**
     * Typed or scanned text as a URL to load: a URL as it is (with "http://" added when it has no
     * scheme), other text as the chosen engine's search URL.
     */
    static String toUrl(String text) {
        if (StringUtils.isUrl(text)) {
            return StringUtils.formatUrl(text);
        }
        AppDataProvider provider = AppDataProvider.getInstance();
        return provider.getSearchEngineManager().buildSearchUrl(provider.getSettings().getSearchEngine(), text.trim());
    }
}
