package com.vs.browser.core.impl.url;

import android.text.TextUtils;

import java.util.Locale;

/**
 * URL helpers of the web page layer.
 */
public class UrlUtils {
    private static final String[] WEB_SCHEMES = {
            "http:", "https:", "file:", "about:", "data:", "javascript:", "blob:", "v:"
    };

    /**
     * True for the schemes the page (or a native "v://" page) loads itself; anything else, such
     * as intent: or market:, belongs to another app. An empty url counts as web.
     */
    public static boolean isWebScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        for (String scheme : WEB_SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }
}
