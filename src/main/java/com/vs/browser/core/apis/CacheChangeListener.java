/*
 * Callback with no arguments that signals a change in cached content.
 */
package com.vs.browser.core.apis;

/**
 * 缓存发生变化事件监听
 */
public interface CacheChangeListener {
    public void onCacheChanged();
}
