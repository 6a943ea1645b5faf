package com.vs.browser.core.impl.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.vs.browser.core.apis.IKWebSettings;

/**
 * A web page shown in a tab (KWebPage). The home page of a tab is a plain view from
 * NativePageRegistry and has no ITabPage.
 */
public interface ITabPage {

    /**
     * 2 for a web page.
     */
    int getType();

    View getView();

    /**
     * The web view inside the page, or null before it has been created.
     */
    View getProviderWebView();

    String getUrl();

    String getTitle();

    Bitmap getFavicon();

    /**
     * 0 = http, 1 = https, 2 = https with a sub-resource certificate error accepted, 3 = the
     * page's own certificate error accepted.
     */
    int getSecurityLevel();

    boolean isLoading();

    boolean canScroll();

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    void loadUrl(LoadRequest request);

    void reload();

    void stopLoading();

    void onPause();

    void onResume();

    void destroy();

    /**
     * Null before the web view has been created.
     */
    IKWebSettings getSettings();

    void clearCache(boolean includeDiskFiles);

    void clearFormData();

    void clearHistory();

    String getUserAgentString();

    boolean isDesktopUserAgent();

    void setUseDesktopUserAgent(boolean useDesktopUserAgent, boolean reloadOnUAChange);

    void setForceZoom(boolean forceZoom);

    void setSwipeRefresh(boolean enable);

    void showResourceView(boolean show);

    /**
     * Result of a file chooser started by the page (request code FileChooser.REQUEST_FILE_CHOOSER).
     */
    void onUploadResult(int requestCode, int resultCode, Intent data);
}
