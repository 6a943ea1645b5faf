package com.vs.browser.core.impl.tab;

import java.util.HashMap;

/**
 * A URL to load, with optional extra request headers.
 */
public class LoadRequest {
    private String mUrl;
    private HashMap<String, String> mHeaders;

    public LoadRequest(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Null when there are no extra headers.
     */
    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }
}
