package com.vs.commontools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in this browser by starting BrowserActivity with an ACTION_VIEW intent.
 * <p>
 * The URL is passed unchanged. Local pages are passed wrapped as {@code "v://" + "file://..."}
 * (or {@code "v://content://..."}): the intent then carries no file: or content: Uri, and the
 * browser's IntentHandler strips the "v://" before loading it.
 */
public class UrlLauncher {

    /**
     * Boolean extra: true to open the URL in a new tab, false to load it in the current tab.
     */
    public static final String EXTRA_NEW_TAB = "com.vs.browser.extra.NEW_TAB";

    private static final String BROWSER_ACTIVITY = "com.vs.browser.BrowserActivity";

    public static void openUrl(Context context, String url, boolean newTab) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName(context, BROWSER_ACTIVITY);
        intent.putExtra(EXTRA_NEW_TAB, newTab);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
