package com.vs.browser.core.impl.sniffer.resource;

/**
 * A media resource (video or audio) sniffed on a web page. The content disposition and length
 * are not known when the resource is found: they stay null and 0.
 */
public class ResourceInfo {

    private final String mUrl;
    private final String mTitle;
    private final String mMimeType;
    private final String mReferer;

    /**
     * @param title    title of the page the resource was found on
     * @param mimeType "video/..." or "audio/..." (other types count as video)
     * @param referer  url of the page the resource was found on
     */
    public ResourceInfo(String url, String title, String mimeType, String referer) {
        mUrl = url;
        mTitle = title;
        mMimeType = mimeType;
        mReferer = referer;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getReferer() {
        return mReferer;
    }

    public String getContentDisposition() {
        return null;
    }

    public long getContentLength() {
        return 0;
    }

    public boolean isAudio() {
        return mMimeType != null && mMimeType.startsWith("audio/");
    }
}
