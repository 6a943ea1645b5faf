package com.vs.browser.core.apis;

import android.view.MotionEvent;

/**
 * 页面触摸监听; it only observes, the view still handles the event.
 */
public interface TouchEventListener {

    public void onTouchEvent(MotionEvent event);
}
