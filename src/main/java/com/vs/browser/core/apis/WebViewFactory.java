package com.vs.browser.core.apis;

import android.content.Context;

/**
 * WebView 创建工厂
 */
public interface WebViewFactory {
    /**
     * isIncognito and useWebViewCache are fixed at creation; BrowserWebView has no setters for
     * them.
     */
    public BrowserWebView createWebView(Context context, boolean isIncognito, boolean useWebViewCache);
}
