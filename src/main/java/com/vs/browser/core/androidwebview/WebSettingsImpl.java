/*
 * Most setters pass their value straight to the held platform WebSettings, and getUserAgentString
 * reads back from it. Cookie acceptance instead goes to the process-wide CookieManager, with the
 * third-party part scoped to the wrapped view. The accept-cookies and private-browsing flags are
 * kept in fields that only their getters read. Layout values are translated constant by constant
 * into the platform enum.
 */
package com.vs.browser.core.androidwebview;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.vs.browser.core.apis.IKWebSettings;

/**
 * Adapts IKWebSettings onto the platform WebSettings of one AWebView.
 */
public class WebSettingsImpl implements IKWebSettings {
    private WebSettings webSettings;
    /**
     * Starts false and reflects only setAcceptCookie calls, not the CookieManager state or direct
     * setAcceptThirdPartyCookies calls.
     */
    private boolean acceptCookies;
    private boolean privateBrowsing;
    /**
     * Needed only for the per-view third-party cookie switch.
     */
    private final AWebView webView;
    
    public WebSettingsImpl(AWebView aWebView, WebSettings settings, boolean privateMode) {
        webView = aWebView;
        webSettings = settings;
        privateBrowsing = privateMode;
    }
    
    /**
     * Maps each core layout constant to the platform constant of the same name; any constant not
     * listed falls back to NARROW_COLUMNS, and a null layout throws NullPointerException at the
     * switch.
     */
    private WebSettings.LayoutAlgorithm toPlatformLayout(LayoutAlgorithm layout) {
        WebSettings.LayoutAlgorithm retVal;

        switch (layout) {
        case NORMAL:
            retVal = WebSettings.LayoutAlgorithm.NORMAL;
            break;
        case SINGLE_COLUMN:
            retVal = WebSettings.LayoutAlgorithm.SINGLE_COLUMN;
            break;
        case NARROW_COLUMNS:
            retVal = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
            break;
        case TEXT_AUTOSIZING:
            retVal = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING;
            break;
        default:
            retVal = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        }
        
        return retVal;
    }

    @Override
    public void setMinimumFontSize(int size) {
        webSettings.setMinimumFontSize(size);
    }
    
    
    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm layout) {
        webSettings.setLayoutAlgorithm(toPlatformLayout(layout));
    }
    
    @Override
    public void setDefaultTextEncodingName(String encoding) {
        webSettings.setDefaultTextEncodingName(encoding);
    }
    
    @Override
    public void setAcceptCookie(boolean enable) {
        acceptCookies = enable;
        setAcceptThirdPartyCookies(enable);
    }
    
    @Override
    public boolean getAcceptCookies() {
        return acceptCookies;
    }
    
    @Override
    public String getUserAgentString() {
        return webSettings.getUserAgentString();
    }

    @Override
    public void setMinimumLogicalFontSize(int size) {
        webSettings.setMinimumLogicalFontSize(size);
    }

    @Override
    public void setGeolocationDatabasePath(String path) {
        webSettings.setGeolocationDatabasePath(path);
    }

    @Override
    public void setJavaScriptEnabled(boolean enable) {
        // Any exception from the platform call is caught and dropped, so the method returns
        // normally and the earlier JavaScript setting stays in effect.
        try {
            webSettings.setJavaScriptEnabled(enable);
        } catch (Exception e) {
            
        }
    }

    @Override
    public void setTextZoom(int zoom) {
        // Zoom is a percentage of normal text size: 150 shows text at one and a half times its
        // size, 100 at normal size.
        webSettings.setTextZoom(zoom);
    }

    @Override
    public void setAppCachePath(String path) {
        webSettings.setAppCachePath(path);
    }

    @Override
    public void setSupportZoom(boolean supportZoom) {
        webSettings.setSupportZoom(supportZoom);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        webSettings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setDatabasePath(String path) {
        webSettings.setDatabasePath(path);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overviewMode) {
        webSettings.setLoadWithOverviewMode(overviewMode);
    }

    @Override
    public void setUserAgentString(String userAgent) {
        webSettings.setUserAgentString(userAgent);
    }

    @Override
    public void setUseWideViewPort(boolean wideViewPort) {
        webSettings.setUseWideViewPort(wideViewPort);
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        webSettings.setSupportMultipleWindows(support);
    }

    @Override
    public void setGeolocationEnabled(boolean enable) {
        webSettings.setGeolocationEnabled(enable);
    }

    @Override
    public void setAppCacheEnabled(boolean enable) {
        webSettings.setAppCacheEnabled(enable);
    }

    @Override
    public void setDatabaseEnabled(boolean enable) {
        webSettings.setDatabaseEnabled(enable);
    }

    @Override
    public void setDomStorageEnabled(boolean enable) {
        webSettings.setDomStorageEnabled(enable);
    }

    @Override
    public void setSaveFormData(boolean enable) {
        webSettings.setSaveFormData(enable);
    }

    @Override
    public void setSavePassword(boolean enable) {
        webSettings.setSavePassword(enable);
    }

    @Override
    public void setAcceptThirdPartyCookies(boolean enable) {
        // The platform CookieManager is shared by the whole process, so this first switch changes
        // cookie acceptance for every WebView, not only this one.
        CookieManager.getInstance().setAcceptCookie(enable);
        // Before Lollipop there is no per-view third-party setting, so only the global switch
        // above applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, enable);
        }
    }

    @Override
    public void setBlockNetworkImage(boolean block) {
        webSettings.setBlockNetworkImage(block);
    }

    @Override
    public void setLoadsImagesAutomatically(boolean loadImage) {
        webSettings.setLoadsImagesAutomatically(loadImage);
    }

    @Override
    public boolean isPrivateBrowsing() {
        // Returns the constructor's privateMode until setPrivateBrowsing replaces it.
        return privateBrowsing;
    }

    /**
     * Only the flag is stored; the caller turns off saving form data and passwords itself.
     */
    @Override
    public void setPrivateBrowsing(boolean privateBrowsing) {
        this.privateBrowsing = privateBrowsing;
    }
}
