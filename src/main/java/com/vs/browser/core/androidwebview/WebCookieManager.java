/*
 * Implements the core cookie interface over the process-wide platform CookieManager, so reads and
 * clears affect cookies for every WebView in the app. The constructor also creates the
 * CookieSyncManager singleton, which older platform versions need before cookies are used.
 */
package com.vs.browser.core.androidwebview;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.vs.browser.core.apis.ICookieManager;

public class WebCookieManager implements ICookieManager {
    private CookieManager cookieManager;
    private CookieSyncManager syncManager;
    
    public WebCookieManager(Context context) {
        cookieManager = CookieManager.getInstance();
        syncManager = CookieSyncManager.createInstance(context);
    }
    
    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void removeAllCookies() {
        // Lollipop and later clear asynchronously, and the empty callback means this method
        // returns before removal finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }
    }

    @Override
    public void clearAll() {
        removeAllCookies();
    }
}
