package com.vs.commontools.utils;

/**
 * URL checks for settings input.
 */
public class UrlUtils {

    /**
     * Same rule as {@link StringUtils#isUrl}, so what the home page setting saves is also what
     * the web settings accept as a home page.
     */
    public static boolean isValidUrl(String url) {
        return StringUtils.isUrl(url);
    }
}
