package com.pure.browser.screenshot;

import android.graphics.Bitmap;

/**
 * Holds the last screenshot until it is shown or saved.
 */
public class ScreenshotStore {

    private static ScreenshotStore sInstance;

    /**
     * The last capture, or null.
     */
    public Bitmap bitmap;

    private ScreenshotStore() {
    }

    public static synchronized ScreenshotStore getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenshotStore();
        }
        return sInstance;
    }

    /**
     * Frees the stored capture.
     */
    public void clear() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
