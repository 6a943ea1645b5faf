/*
 * Writes and reads plain text through the system clipboard service, doing nothing or returning
 * null when that service is absent.
 */
package com.vs.commontools.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain text on the system clipboard.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip has no label and replaces whatever the clipboard held before.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * The clipboard's first item as text, or null when the clipboard is empty.
     */
    public static String getText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a non-text item, such as a Uri or an Intent, into text, so the
        // result is not limited to plain-text clips.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : null;
    }
}
