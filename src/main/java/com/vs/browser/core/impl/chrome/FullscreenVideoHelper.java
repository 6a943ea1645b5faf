/*
 * Puts a page's full-screen video view in a black, full-size container added to the activity's
 * decor view and makes the window full-screen; hideCustomView undoes this and tells the page
 * through the stored callback. A non-null mCustomView means a view is showing, so show and hide
 * must alternate. The poster and the loading view are built on first request and reused
 * afterwards.
 */
package com.vs.browser.core.impl.chrome;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows a page's full-screen video view over the whole activity and takes it away again.
 */
public class FullscreenVideoHelper
{
    private final Activity mActivity;
    /**
     * Exists only while a custom view is showing; null before showCustomView and after
     * hideCustomView.
     */
    private FrameLayout mFullscreenContainer;
    private View mCustomView;
    /**
     * Kept until hideCustomView so the page learns its view is gone.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private Bitmap mDefaultVideoPoster;
    private View mVideoLoadingProgressView;

    public FullscreenVideoHelper(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * A second view while one is shown is refused: its callback is told it is hidden at once.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        if (mCustomView != null) {
            if (callback != null) {
                callback.onCustomViewHidden();
            }
            return;
        }
        // The decor view is the top of the window's view tree, so the container covers everything
        // the activity shows.
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        mFullscreenContainer = new FrameLayout(mActivity);
        // Black fills the space a video leaves when its aspect ratio differs from the screen's.
        mFullscreenContainer.setBackgroundColor(Color.BLACK);
        mFullscreenContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(mFullscreenContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mCustomView = view;
        mCustomViewCallback = callback;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideCustomView()
    {
        // Hiding with nothing shown, or hiding twice, does nothing, so the callback is told at
        // most once per shown view.
        if (mCustomView == null) {
            return;
        }
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // Detaching the page's view from the container leaves it without a parent, so it can be
        // added to a view again later.
        mFullscreenContainer.removeAllViews();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        // State is cleared before the callback runs, so a callback that calls showCustomView again
        // is accepted.
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }

    /**
     * A blank poster, shown before a video without its own poster starts.
     */
    public Bitmap getDefaultVideoPoster()
    {
        if (mDefaultVideoPoster == null) {
            // A 1x1 ARGB_8888 bitmap starts fully transparent.
            mDefaultVideoPoster = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return mDefaultVideoPoster;
    }

    public View getVideoLoadingProgressView()
    {
        if (mVideoLoadingProgressView == null) {
            // A centred spinner inside a frame; the same frame is returned on later calls.
            FrameLayout frame = new FrameLayout(mActivity);
            ProgressBar progressBar = new ProgressBar(mActivity);
            frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mVideoLoadingProgressView = frame;
        }
        return mVideoLoadingProgressView;
    }
}
