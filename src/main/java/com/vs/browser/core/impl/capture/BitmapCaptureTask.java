package com.vs.browser.core.impl.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * Draws the visible part of a WebView, scaled to the output width, into a new Bitmap. Run it on
 * the UI thread; getBitmap is null until it has run, and stays null when the view has no size or
 * the bitmap cannot be made.
 */
public class BitmapCaptureTask implements Runnable {
    private final WebView mWebView;
    private final int mWidth;
    private final int mHeight;
    private final Bitmap.Config mConfig;
    private Bitmap mBitmap;

    public BitmapCaptureTask(WebView webView, int width, int height, Bitmap.Config config) {
        mWebView = webView;
        mWidth = width;
        mHeight = height;
        mConfig = config;
    }

    @Override
    public void run() {
        if (mWebView == null || mWidth <= 0 || mHeight <= 0) {
            return;
        }
        int viewWidth = mWebView.getWidth();
        int viewHeight = mWebView.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, mConfig);
            Canvas canvas = new Canvas(bitmap);
            float scale = (float) mWidth / viewWidth;
            canvas.scale(scale, scale);
            canvas.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
            mWebView.draw(canvas);
            mBitmap = bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
