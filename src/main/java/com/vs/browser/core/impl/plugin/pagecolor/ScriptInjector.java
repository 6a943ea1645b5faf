package com.vs.browser.core.impl.plugin.pagecolor;

import android.content.Context;

import com.vs.browser.core.apis.BrowserWebView;

import java.util.regex.Pattern;

/**
 * Gives a page a background colour with injected CSS. White removes it again. The style element
 * is the one night mode uses (NightModeHelper), so a colour replaces the night CSS.
 */
public class ScriptInjector {

    private static final Pattern COLOR = Pattern.compile("#[0-9a-fA-F]{6}");

    private static final String STYLE_JS = "(function(){var d=document,s=d.getElementById('onbibi_page_style');"
            + "var css=%s;"
            + "if(css==null){if(s)s.parentNode.removeChild(s);return;}"
            + "if(!s){s=d.createElement('style');s.id='onbibi_page_style';(d.head||d.documentElement).appendChild(s);}"
            + "s.textContent=css;})();";

    /**
     * color is "#rrggbb"; anything else is ignored.
     */
    public static void applyPageColor(Context context, BrowserWebView webView, String color) {
        if (webView == null || color == null || !COLOR.matcher(color).matches()) {
            return;
        }
        setPageStyle(webView, "#ffffff".equalsIgnoreCase(color) ? null
                : "*{background-color:" + color + " !important}");
    }

    /**
     * Puts the CSS (no single quotes in it) into the page's style element; null removes the element.
     */
    public static void setPageStyle(BrowserWebView webView, String css) {
        webView.evaluateJavascript(String.format(STYLE_JS, css == null ? "null" : "'" + css + "'"), false);
    }
}
