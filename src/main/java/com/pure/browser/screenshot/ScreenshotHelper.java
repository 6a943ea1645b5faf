package com.pure.browser.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Captures what the screen shows.
 */
public class ScreenshotHelper {

    /**
     * Draws the activity's window, without its bottom excludeBottomPx pixels (the bottom bar),
     * into ScreenshotStore.bitmap, replacing the previous capture. Nothing is stored while the
     * window has no size.
     */
    public static void captureScreen(Activity activity, int excludeBottomPx) {
        View decorView = activity.getWindow().getDecorView();
        int width = decorView.getWidth();
        int height = decorView.getHeight() - excludeBottomPx;

        ScreenshotStore store = ScreenshotStore.getInstance();
        store.clear();
        if (width <= 0 || height <= 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        store.bitmap = bitmap;
    }
}
