package com.pure.browser.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * Captures a whole web page.
 */
public class ScreenshotCapturer {

    /**
     * The whole page from its top, as wide as the WebView and as tall as the page's content at
     * the current zoom (at least the WebView's height). Null while the WebView has no size.
     * Large pages may throw OutOfMemoryError.
     * On Android 5+ the WebView draws beyond its visible part only when
     * WebView.enableSlowWholeDocumentDraw() was called before the first WebView was created.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap captureWebView(Context context, WebView webView) {
        int width = webView.getWidth();
        int height = Math.max(webView.getHeight(),
                Math.round(webView.getContentHeight() * webView.getScale()));
        if (width <= 0 || height <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
