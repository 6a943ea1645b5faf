/*
 * Erases stored browsing data on demand: the shared WebView cache, saved form, HTTP-auth and site
 * passwords, geolocation grants, web storage, and the app's own history in BookmarkDatabase. Each
 * clear method wraps its single call in a try/catch that only prints the stack trace. As a result,
 * clearAll runs all seven steps in turn, and a failure in one does not stop the rest.
 */
package com.vs.browser.core.androidwebview;

import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.vs.browser.core.apis.BrowserDataCleaner;
import com.vs.browser.core.db.BookmarkDatabase;

public class AndroidDataCleaner implements BrowserDataCleaner {
    private Context context;
    /**
     * Fetched once in the constructor and reused by the form-data, HTTP-auth and password clear
     * methods.
     */
    private WebViewDatabase webViewDatabase;

    public AndroidDataCleaner(Context ctx) {
        context = ctx;
        webViewDatabase = WebViewDatabase.getInstance(ctx);
    }
    
    @Override
    public void clearCache() {
        try {
            // The cache is cleared through a short-lived WebView built from the stored context and
            // destroyed right after. Passing true also removes the cache files on disk.
            WebView webView = new WebView(context);

            webView.clearCache(true);
            webView.destroy();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearFormData() {
        try {
            webViewDatabase.clearFormData();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearHttpAuth() {
        try {
            webViewDatabase.clearHttpAuthUsernamePassword();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearPasswords() {
        try {
            webViewDatabase.clearUsernamePassword();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearGeolocationPermissions() {
        try {
            GeolocationPermissions.getInstance().clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearHistory() {
        try {
            BookmarkDatabase.getInstance().clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearWebStorage() {
        try {
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearAll() {
        clearCache();
        clearFormData();
        clearHttpAuth();
        clearPasswords();
        clearGeolocationPermissions();
        clearHistory();
        clearWebStorage();
    }

}
