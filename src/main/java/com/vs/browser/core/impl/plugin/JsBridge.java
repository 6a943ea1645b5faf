package com.vs.browser.core.impl.plugin;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.impl.plugin.sniffer.RecordHelper;

/**
 * The object pages see as "OnbibiBrowser": callbacks of the scripts the browser injects. The
 * methods run on the WebView's JavaBridge thread, not on the UI thread.
 */
public class JsBridge {

    public JsBridge(Context context, BrowserWebView webView) {
    }

    /**
     * Called by the sniffer recorder for each media url of a video or audio element; type is the
     * declared MIME type, or "video/*" / "audio/*" from the element.
     */
    @JavascriptInterface
    public void onMediaFound(String title, String pageUrl, String url, String type) {
        RecordHelper.record(title, pageUrl, url, type);
    }
}
