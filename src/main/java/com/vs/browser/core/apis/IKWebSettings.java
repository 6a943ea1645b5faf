/*
 * Setters and getters for the options of one web view, covering cookies, zoom, text, storage
 * paths, images, geolocation, windows and private browsing.
 */
package com.vs.browser.core.apis;

/**
 * 单个WebView的设置接口, the names follow the platform WebSettings.
 */
public interface IKWebSettings {

    /**
     * Page layout modes passed to setLayoutAlgorithm; the constants match the platform enum by
     * name.
     */
    public enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }

    public void setMinimumFontSize(int size);

    public void setLayoutAlgorithm(LayoutAlgorithm layout);

    public void setDefaultTextEncodingName(String encoding);

    public void setAcceptCookie(boolean enable);

    public boolean getAcceptCookies();

    public String getUserAgentString();

    public void setMinimumLogicalFontSize(int size);

    public void setGeolocationDatabasePath(String path);

    public void setJavaScriptEnabled(boolean enable);

    /**
     * A percentage, where 100 is the normal text size.
     */
    public void setTextZoom(int zoom);

    public void setAppCachePath(String path);

    public void setSupportZoom(boolean supportZoom);

    public void setBuiltInZoomControls(boolean enabled);

    public void setDatabasePath(String path);

    public void setLoadWithOverviewMode(boolean overviewMode);

    public void setUserAgentString(String userAgent);

    public void setUseWideViewPort(boolean wideViewPort);

    public void setSupportMultipleWindows(boolean support);

    public void setGeolocationEnabled(boolean enable);

    public void setAppCacheEnabled(boolean enable);

    public void setDatabaseEnabled(boolean enable);

    public void setDomStorageEnabled(boolean enable);

    public void setSaveFormData(boolean enable);

    public void setSavePassword(boolean enable);

    /**
     * Third-party cookies have their own switch, separate from setAcceptCookie.
     */
    public void setAcceptThirdPartyCookies(boolean enable);

    /**
     * Blocks only images fetched over the network, while setLoadsImagesAutomatically governs
     * whether any images load.
     */
    public void setBlockNetworkImage(boolean block);

    public void setLoadsImagesAutomatically(boolean loadImage);

    public boolean isPrivateBrowsing();

    public void setPrivateBrowsing(boolean privateBrowsing);
}
