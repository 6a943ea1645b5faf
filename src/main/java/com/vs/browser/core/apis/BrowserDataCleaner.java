/*
 * Clears one kind of stored browsing data per call, or every kind at once through clearAll.
 */
package com.vs.browser.core.apis;

/**
 * 浏览数据清理
 */
public interface BrowserDataCleaner {

    public void clearCache();

    public void clearFormData();

    public void clearHttpAuth();

    public void clearPasswords();

    public void clearGeolocationPermissions();

    public void clearHistory();

    public void clearWebStorage();

    /**
     * Every clear step above.
     */
    public void clearAll();
}
