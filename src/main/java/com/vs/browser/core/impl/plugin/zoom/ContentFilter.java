package com.vs.browser.core.impl.plugin.zoom;

import android.content.Context;

import com.vs.browser.core.apis.BrowserWebView;

/**
 * Page fitting scripts: force zoom (lets the user zoom pages whose viewport forbids it) and the
 * content filter (keeps wide content inside the screen width).
 */
public class ContentFilter {

    private static final String FORCE_ZOOM_ON_JS = "(function(){var m=document.querySelector('meta[name=viewport]');"
            + "if(!m)return;"
            + "if(!m.hasAttribute('data-onbibi-viewport'))m.setAttribute('data-onbibi-viewport',m.getAttribute('content')||'');"
            + "m.setAttribute('content','width=device-width,initial-scale=1,minimum-scale=0.1,maximum-scale=10,user-scalable=yes');"
            + "})();";

    private static final String FORCE_ZOOM_OFF_JS = "(function(){var m=document.querySelector('meta[name=viewport]');"
            + "if(!m||!m.hasAttribute('data-onbibi-viewport'))return;"
            + "m.setAttribute('content',m.getAttribute('data-onbibi-viewport'));m.removeAttribute('data-onbibi-viewport');"
            + "})();";

    private static final String FILTER_JS = "(function(){var d=document;if(d.getElementById('onbibi_content_filter'))return;"
            + "var s=d.createElement('style');s.id='onbibi_content_filter';"
            + "s.textContent='img{max-width:100% !important;height:auto !important}"
            + "table,pre,iframe,video,embed,object{max-width:100% !important}"
            + "pre{white-space:pre-wrap !important}body{word-wrap:break-word !important}';"
            + "(d.head||d.documentElement).appendChild(s);})();";

    /**
     * On: the page viewport allows zooming from 0.1x to 10x; off: the page's own viewport again.
     */
    public static void applyForceZoom(Context context, BrowserWebView webView, boolean forceZoom) {
        if (webView != null) {
            webView.evaluateJavascript(forceZoom ? FORCE_ZOOM_ON_JS : FORCE_ZOOM_OFF_JS, false);
        }
    }

    public static void filter(Context context, BrowserWebView webView) {
        if (webView != null) {
            webView.evaluateJavascript(FILTER_JS, false);
        }
    }
}
