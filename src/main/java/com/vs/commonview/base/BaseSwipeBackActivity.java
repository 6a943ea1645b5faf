/*
 * Watches every touch in dispatchTouchEvent before the views see it. A down within 24 dp of the
 * left edge starts tracking. A rightward move past the touch slop that is more horizontal than
 * vertical becomes a drag: the views get a cancel and the content view follows the finger. An up
 * or cancel ends the gesture.
 */
package com.vs.commonview.base;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A screen that closes when the user swipes right from its left edge. While the finger moves the
 * content follows it; released past a third of the width the activity finishes, otherwise the
 * content slides back. setSwipeBackEnable(false) turns the gesture off.
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {
    private static final int EDGE_SIZE_DP = 24;

    private boolean mSwipeBackEnable = true;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled, events pass straight through, except that a drag already under way still
        // gets its up or cancel, so the content either returns or the activity finishes.
        if (!mSwipeBackEnable && !mDragging) {
            return super.dispatchTouchEvent(ev);
        }
        View content = findViewById(android.R.id.content);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // For example, density 2 gives a 48-pixel edge: a down at x=40 is tracked and one
                // at x=60 is not.
                float edgeSize = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                mTracking = ev.getX() < edgeSize;
                mDragging = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    float dx = ev.getX() - mDownX;
                    if (!mDragging && dx > ViewConfiguration.get(this).getScaledTouchSlop()
                            && dx > Math.abs(ev.getY() - mDownY)) {
                        mDragging = true;
                        // The views below stop handling this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (mDragging) {
                        // Clamped at 0, so moving left of the start point never shifts the content
                        // left.
                        content.setTranslationX(Math.max(0, dx));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (mDragging) {
                    mDragging = false;
                    float dx = ev.getX() - mDownX;
                    // On content 1080 pixels wide, finishing needs dx above 360; a cancelled
                    // gesture always slides back whatever its distance.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > content.getWidth() / 3f) {
                        finish();
                    } else {
                        content.animate().translationX(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
