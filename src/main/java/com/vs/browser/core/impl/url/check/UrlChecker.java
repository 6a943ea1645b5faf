package com.vs.browser.core.impl.url.check;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Tells which sites must be loaded with PrefWebSettings.getChromeUserAgent() instead of the
 * configured user agent.
 */
public class UrlChecker {
    /**
     * Hosts (and their subdomains) that need the Chrome user agent. The list is empty, so every
     * site keeps the configured agent.
     */
    private static final String[] CHROME_UA_HOSTS = {};

    public static boolean needsChromeUserAgent(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String item : CHROME_UA_HOSTS) {
            if (host.equals(item) || host.endsWith("." + item)) {
                return true;
            }
        }
        return false;
    }
}
