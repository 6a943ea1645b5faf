package com.vs.commontools.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens app store pages.
 */
public class AppLauncher {

    /**
     * This app's store page (to rate it).
     */
    public static void launchAppStore(Context context) {
        openInMarket(context, context.getPackageName());
    }

    /**
     * The store page of packageName in a market app, or on the web when no market app is there.
     */
    public static void openInMarket(Context context, String packageName) {
        if (!startView(context, "market://details?id=" + packageName)) {
            startView(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private static boolean startView(Context context, String uri) {
        return IntentUtils.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
