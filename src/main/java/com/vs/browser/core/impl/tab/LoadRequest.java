package com.vs.browser.core.impl.tab;

import com.vs.browser.core.BrowserCore;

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
     * Extra request headers: "DNT: 1" while "Do not track" is on, else null.
     */
    public HashMap<String, String> getHeaders() {
        if (!BrowserCore.getInstance().getSettings().isDoNotTrack()) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("DNT", "1");
        return headers;
    }
}
