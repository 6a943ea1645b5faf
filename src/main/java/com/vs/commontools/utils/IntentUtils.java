package com.vs.commontools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Hands URLs the browser cannot load to the system apps meant for them.
 */
public class IntentUtils {

    /**
     * Opens "mailto:" in a mail app, "tel:" in the dialer and "sms:"/"smsto:" in a messaging app.
     *
     * @return true when the URL was such a link and an app was started for it
     */
    public static boolean handleSpecialUrl(Context context, String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        Intent intent;
        if (lower.startsWith("mailto:") || lower.startsWith("sms:") || lower.startsWith("smsto:")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        } else if (lower.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else {
            return false;
        }
        return startActivity(context, intent);
    }

    /**
     * Starts the intent, in a new task when context is not an Activity.
     *
     * @return false when no app could be started for it
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
