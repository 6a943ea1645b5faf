/*
 * Small replacement of the okgo download library (com.lzy.okgo), written for this project from
 * its callers in com.vs.browser.downloadprovider. Only the members those callers use are here.
 */
package com.lzy.okgo.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET of one url with its headers. The download table stores both, so a task can be resumed
 * after a restart.
 */
public class GetRequest {

    private final String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    public GetRequest(String url) {
        mUrl = url;
    }

    public GetRequest headers(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
