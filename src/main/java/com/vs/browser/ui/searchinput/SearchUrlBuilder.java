package com.vs.browser.ui.searchinput;

import android.net.Uri;
import android.text.TextUtils;

import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.searchengine.SearchEngine;

import java.util.List;

/**
 * Turns the URL of the current page into the text shown in the search box.
 */
public class SearchUrlBuilder {

    private static final String SEARCH_TERMS = "{searchTerms}";

    /**
     * The keywords when the URL is a results page of one of the search engines (same host and
     * path as the engine's search URL, with the keywords in its query parameter); "" for the
     * browser's own pages ("v://..."); otherwise the URL itself.
     * Example: "https://duckduckgo.com/?q=hello+world" gives "hello world".
     */
    public static String toDisplayText(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("v://")) {
            return "";
        }

        List<SearchEngine> engines = AppDataProvider.getInstance().getSearchEngineManager().getEngines();
        if (engines != null) {
            Uri uri = Uri.parse(url);
            for (SearchEngine engine : engines) {
                String keywords = getKeywords(uri, engine.getSearchUri());
                if (!TextUtils.isEmpty(keywords)) {
                    return keywords;
                }
            }
        }
        return url;
    }

    /**
     * The value of the parameter that holds {searchTerms} in the engine's search URL, or null
     * when the URL is not a results page of that engine.
     */
    private static String getKeywords(Uri uri, String searchUri) {
        if (TextUtils.isEmpty(searchUri) || !uri.isHierarchical() || uri.getHost() == null) {
            return null;
        }
        Uri template = Uri.parse(searchUri);
        if (!template.isHierarchical() || !uri.getHost().equalsIgnoreCase(template.getHost())
                || !getPath(uri).equals(getPath(template))) {
            return null;
        }
        for (String name : template.getQueryParameterNames()) {
            if (SEARCH_TERMS.equals(template.getQueryParameter(name))) {
                return uri.getQueryParameter(name);
            }
        }
        return null;
    }

    /**
     * "https://host?q=" and "https://host/?q=" are the same page.
     */
    private static String getPath(Uri uri) {
        String path = uri.getPath();
        return TextUtils.isEmpty(path) ? "/" : path;
    }
}
