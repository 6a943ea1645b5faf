package com.vs.browser.core.impl.plugin.nightmode;

import android.content.Context;

import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.impl.plugin.pagecolor.ScriptInjector;

/**
 * Turns a page dark with injected CSS, or back. The CSS goes into the same style element the
 * page colour uses (ScriptInjector), so night mode replaces a page colour and turning it off
 * removes both.
 */
public class NightModeHelper {

    private static final String NIGHT_CSS = "*{background-color:#1b1b1b !important;color:#a0a0a0 !important;"
            + "border-color:#333333 !important;box-shadow:none !important}"
            + "a,a *{color:#5b86bd !important}"
            + "img,video,canvas{opacity:0.75 !important}";

    public static void apply(Context context, BrowserWebView webView, boolean on) {
        if (webView != null) {
            ScriptInjector.setPageStyle(webView, on ? NIGHT_CSS : null);
        }
    }
}
