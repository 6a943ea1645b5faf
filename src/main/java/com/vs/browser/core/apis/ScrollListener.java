/*
 * Receives a page's new left and top scroll offsets and the previous ones.
 */
package com.vs.browser.core.apis;

/**
 * 页面滚动监听
 */
public interface ScrollListener {

    public void onScrollChanged(int l, int t, int oldl, int oldt);
}
