/*
 * Reads the cookies sent for a URL and removes every stored cookie.
 */
package com.vs.browser.core.apis;

/**
 * Cookie管理
 */
public interface ICookieManager {

    public String getCookie(String url);

    public void removeAllCookies();

    /**
     * Same as removeAllCookies.
     */
    public void clearAll();
}
