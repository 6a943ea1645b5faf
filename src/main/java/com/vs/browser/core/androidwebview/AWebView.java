/*
 * A WebView that forwards scroll and touch events to optional listeners, which may be set at any
 * time; with none set it behaves as a plain WebView. Touch events reach the listener first and
 * then WebView's own handling, whose result is returned, so the listener only observes.
 */
package com.vs.browser.core.androidwebview;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.vs.browser.core.apis.ScrollListener;
import com.vs.browser.core.apis.TouchEventListener;

/**
 * A WebView that reports its scroll changes and touch events to the listeners set on it.
 */
public class AWebView extends WebView {
    private ScrollListener mScrollListener;
    private TouchEventListener mTouchEventListener;

    public AWebView(Context context) {
        super(context);
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    public void setOnTouchEventListener(TouchEventListener listener) {
        mTouchEventListener = listener;
    }

    /**
     * The height of the whole scrollable content, in pixels.
     */
    public int getVerticalScrollRange() {
        // computeVerticalScrollRange is protected in View, so this makes it callable from outside
        // the view.
        return computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchEventListener != null) {
            mTouchEventListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
