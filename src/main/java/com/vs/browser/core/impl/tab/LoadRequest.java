package com.vs.browser.core.impl.tab;

import java.util.HashMap;

/**
 * A URL to load.
 */
public class LoadRequest {
    private String mUrl;

    public LoadRequest(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Extra request headers: none are ever set, so this is null.
     */
    public HashMap<String, String> getHeaders() {
        return null;
    }
}
