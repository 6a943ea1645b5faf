/*
 * Picks a file name from three sources in order: the Content-Disposition header, then the url's
 * last path segment, then the fixed default. The result then has any folder part stripped and,
 * when it lacks an extension, gets one from the MIME type. Header and url values are
 * percent-decoded, and a malformed value is kept as it is.
 */
package com.vs.browser.downloadprovider.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Guesses the name of a downloaded file.
 */
public class UrlFileNameUtils {

    /**
     * Used when no source gives a usable name, and for "." and "..".
     */
    private static final String DEFAULT_NAME = "downloadfile";

    /** filename*=UTF-8''na%20me.pdf (RFC 5987) */
    private static final Pattern EXT_FILENAME_PATTERN = Pattern.compile(
            "filename\\*\\s*=\\s*([^';\\s]*)'[^']*'([^;\\s]+)", Pattern.CASE_INSENSITIVE);
    /** filename="name.pdf" or filename=name.pdf */
    private static final Pattern FILENAME_PATTERN = Pattern.compile(
            "filename\\s*=\\s*(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);

    /**
     * The name given by the Content-Disposition header, else the last path segment of the url,
     * else "downloadfile". A name without an extension gets the one of the MIME type, if known.
     * The result is a plain name: folders in it are dropped.
     */
    public static String buildFileName(String url, String contentDisposition, String mimeType) {
        // An empty header value (for example filename="") falls through to the url.
        String fileName = parseContentDisposition(contentDisposition);
        if (TextUtils.isEmpty(fileName)) {
            fileName = getNameFromUrl(url);
        }
        fileName = stripFolders(fileName);
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = DEFAULT_NAME;
        }
        // A dot at index 0 does not count as an extension: ".config" with text/plain gets the
        // extension for text/plain, as does "report".
        if (fileName.lastIndexOf('.') <= 0) {
            String extension = getExtensionFromMimeType(mimeType);
            if (!TextUtils.isEmpty(extension)) {
                fileName = fileName + "." + extension;
            }
        }
        return fileName;
    }

    private static String parseContentDisposition(String contentDisposition) {
        if (TextUtils.isEmpty(contentDisposition)) {
            return null;
        }
        try {
            Matcher matcher = EXT_FILENAME_PATTERN.matcher(contentDisposition);
            if (matcher.find()) {
                // Group 1 is the charset before the first quote, group 2 the encoded value:
                // filename*=UTF-8''na%20me.pdf gives "na me.pdf". An unknown charset throws, and
                // the plain filename form is tried next.
                String charset = TextUtils.isEmpty(matcher.group(1)) ? "UTF-8" : matcher.group(1);
                return URLDecoder.decode(matcher.group(2), charset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Matcher matcher = FILENAME_PATTERN.matcher(contentDisposition);
        if (matcher.find()) {
            // Group 2 is the quoted content and is null for the bare form, which is then taken
            // whole from group 1; so filename="a b.pdf" gives "a b.pdf".
            String name = matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
            return decode(name);
        }
        return null;
    }

    private static String getNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = url;
        int end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        // Only the path counts: "http://host" or "http://host/" has no file name.
        int schemeEnd = path.indexOf("://");
        if (schemeEnd >= 0) {
            int pathStart = path.indexOf('/', schemeEnd + 3);
            if (pathStart < 0) {
                return null;
            }
            path = path.substring(pathStart);
        }
        int slash = path.lastIndexOf('/');
        // A url ending in "/" yields "", which buildFileName replaces with the default.
        return decode(path.substring(slash + 1));
    }

    private static String stripFolders(String name) {
        if (name == null) {
            return null;
        }
        // Both separators count, so "../../x.apk" and "C:\dir\a.txt" reduce to "x.apk" and
        // "a.txt".
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(separator + 1).trim();
    }

    private static String getExtensionFromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        // "text/html; charset=utf-8" -> "text/html"
        int semicolon = mimeType.indexOf(';');
        if (semicolon >= 0) {
            mimeType = mimeType.substring(0, semicolon);
        }
        // Case is folded before the lookup, so "Application/PDF" is looked up as
        // "application/pdf"; an unknown type returns null and the name stays without an extension.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(
                mimeType.trim().toLowerCase(Locale.US));
    }

    private static String decode(String text) {
        try {
            // "+" is escaped first so it stays a plus: "a+b.zip" decodes to "a+b.zip", not "a
            // b.zip". A bad escape such as "100%.txt" makes the decoder throw, and the raw text is
            // returned.
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
