package com.vs.commontools.utils;

import java.util.Locale;

/**
 * String and URL text helpers.
 */
public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Whether typed text is an address rather than search words: it has no spaces and either
     * starts with a scheme ("http://", "v://", "about:", ...), or its host is "localhost", an IPv4
     * address or a dotted name ending in a letter label (e.g. "example.com/path").
     */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String url = text.trim();
        if (url.length() == 0) {
            return false;
        }
        for (int i = 0; i < url.length(); i++) {
            if (Character.isWhitespace(url.charAt(i))) {
                return false;
            }
        }
        if (hasScheme(url)) {
            return true;
        }
        String host = getHost(url);
        if (host.length() == 0) {
            return false;
        }
        if ("localhost".equals(host) || isIpAddress(host)) {
            return true;
        }
        String[] labels = host.split("\\.", -1);
        if (labels.length < 2) {
            return false;
        }
        for (String label : labels) {
            if (label.length() == 0 || !label.matches("[a-z0-9\\-_]+")) {
                return false;
            }
        }
        return labels[labels.length - 1].matches("[a-z][a-z0-9\\-]*[a-z0-9]");
    }

    /**
     * Makes typed address text loadable: trimmed, with "http://" in front when it has no scheme.
     */
    public static String formatUrl(String text) {
        if (text == null) {
            return null;
        }
        String url = text.trim();
        if (hasScheme(url)) {
            return url;
        }
        return "http://" + url;
    }

    /**
     * The host of a URL without scheme, user, port, path or leading "www.", in lower case, e.g.
     * "https://www.Example.com/a?b" gives "example.com".
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String host = getHost(url.trim());
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }

    public static boolean isHttps(String url) {
        return url != null && url.trim().toLowerCase(Locale.US).startsWith("https://");
    }

    private static boolean hasScheme(String url) {
        String lower = url.toLowerCase(Locale.US);
        if (lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("data:")) {
            return true;
        }
        int index = url.indexOf("://");
        return index > 0 && url.substring(0, index).matches("[a-zA-Z][a-zA-Z0-9+.\\-]*");
    }

    private static String getHost(String url) {
        String host = url;
        int index = host.indexOf("://");
        if (index >= 0) {
            host = host.substring(index + 3);
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                host = host.substring(0, i);
                break;
            }
        }
        index = host.lastIndexOf('@');
        if (index >= 0) {
            host = host.substring(index + 1);
        }
        index = host.indexOf(':');
        if (index >= 0) {
            host = host.substring(0, index);
        }
        return host.toLowerCase(Locale.US);
    }

    private static boolean isIpAddress(String host) {
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
