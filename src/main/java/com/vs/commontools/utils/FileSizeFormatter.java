package com.vs.commontools.utils;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Human-readable file sizes, such as "1.5 MB".
 */
public class FileSizeFormatter {

    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
