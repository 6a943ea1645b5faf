package com.vs.browser.core.impl.tab;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.nativepage.NativePageRegistry;
import com.vs.browser.core.impl.view.KWebPage;

/**
 * One tab. It shows either its web page (a KWebPage, built on the first web url) or the home view
 * registered in NativePageRegistry ("v://newtab/"), and passes the page's events on to the
 * model's observer.
 * <p>
 * Back and forward also move between the two: a web page opened from the home page goes back to
 * it, and the home page opened with goHome goes back to the web page.
 */
public class Tab {
    /**
     * A tab for a window a page opens; its web view is handed to the opener.
     */
    private static final String NEW_WINDOW_URL = "v://newwindow/";

    private final Activity mActivity;
    private final Tab mParent;
    private final boolean mIncognito;
    private final TabObserver mObserver;

    private KWebPage mWebPage;
    // Url of the native page while it is shown.
    private String mNativeUrl;
    // The home view is shown instead of mWebPage.
    private boolean mShowNative;
    // The home page comes before the first entry of mWebPage.
    private boolean mNativeBeforeWeb;
    // While the home view is shown: mWebPage is ahead of it (reached by going back), else behind.
    private boolean mWebAhead;
    private boolean mShown;
    private boolean mClosing;

    /**
     * @param observer told of every page event; may be null
     */
    public Tab(Activity activity, String url, Tab parent, boolean incognito, TabObserver observer) {
        mActivity = activity;
        mParent = parent;
        mIncognito = incognito;
        mObserver = observer;

        if (NEW_WINDOW_URL.equals(url)) {
            // The opener navigates this page's web view itself, so it must exist at once and must
            // not have loaded anything.
            mWebPage = createWebPage("", false);
        } else if (NativePageRegistry.isNativeUrl(url)) {
            mNativeUrl = url;
            mShowNative = true;
        } else if (!TextUtils.isEmpty(url)) {
            mWebPage = createWebPage(url, isWebViewCache());
        }
    }

    private KWebPage createWebPage(String url, boolean deferred) {
        KWebPage page = new KWebPage(mActivity);
        page.init(null, url, mActivity, this, deferred);
        return page;
    }

    private boolean isWebViewCache() {
        return BrowserCore.getInstance().getSettings().isWebviewCache();
    }

    private void showNative(boolean webAhead) {
        if (mWebPage != null) {
            mWebPage.onPause();
        }
        mShowNative = true;
        mWebAhead = webAhead;
        notifyContentChanged();
    }

    private void showWebPage() {
        mShowNative = false;
        if (mShown) {
            // With the web view cache on, this also builds the web view of a deferred page.
            mWebPage.onResume();
        }
        notifyContentChanged();
    }

    private void notifyContentChanged() {
        if (mObserver != null) {
            mObserver.onContentChanged(this);
        }
    }

    private void notifyTabUpdated() {
        if (mObserver != null) {
            mObserver.onTabUpdated(this);
        }
    }

    /**
     * Opens the url in this tab: "v://newtab/" shows the home view, any other url the web page.
     * An empty url is ignored.
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) return;

        if (NativePageRegistry.isNativeUrl(url)) {
            mNativeUrl = url;
            if (!mShowNative) {
                showNative(false);
            }
            return;
        }

        if (mWebPage == null || mShowNative && mWebAhead) {
            // A fresh page whose history starts after the home page. A page ahead of the home
            // page is dropped, as a new navigation drops the forward history.
            boolean nativeBefore = mShowNative;
            if (mWebPage != null) {
                mWebPage.destroy();
            }
            mWebPage = createWebPage(url, isWebViewCache());
            mNativeBeforeWeb = nativeBefore;
            showWebPage();
        } else {
            mWebPage.loadUrl(new LoadRequest(url));
            if (mShowNative) {
                showWebPage();
            }
        }
    }

    public boolean canGoBack() {
        if (mShowNative) {
            return mWebPage != null && !mWebAhead;
        }
        return mWebPage != null && (mWebPage.canGoBack() || mNativeBeforeWeb);
    }

    public boolean canGoForward() {
        if (mShowNative) {
            return mWebPage != null && mWebAhead;
        }
        return mWebPage != null && mWebPage.canGoForward();
    }

    public void goBack() {
        if (mShowNative) {
            if (mWebPage != null && !mWebAhead) {
                showWebPage();
            }
        } else if (mWebPage != null) {
            if (mWebPage.canGoBack()) {
                mWebPage.goBack();
            } else if (mNativeBeforeWeb) {
                showNative(true);
            }
        }
    }

    public void goForward() {
        if (mShowNative) {
            if (mWebPage != null && mWebAhead) {
                showWebPage();
            }
        } else if (mWebPage != null) {
            mWebPage.goForward();
        }
    }

    /**
     * Opens the home page set in the settings ("v://newtab/" or a web url).
     */
    public void goHome() {
        loadUrl(BrowserCore.getInstance().getSettings().getHomepageUrl());
    }

    public void reload() {
        if (!mShowNative && mWebPage != null) {
            mWebPage.reload();
        }
    }

    public void stopLoading() {
        if (!mShowNative && mWebPage != null) {
            mWebPage.stopLoading();
        }
    }

    public boolean isLoading() {
        return !mShowNative && mWebPage != null && mWebPage.isLoading();
    }

    public boolean isNativePage() {
        return mShowNative;
    }

    public boolean isHomePage() {
        return mShowNative && NativePageRegistry.NEW_TAB_URL.equals(mNativeUrl);
    }

    public String getUrl() {
        if (mShowNative) {
            return mNativeUrl;
        }
        return mWebPage != null ? mWebPage.getUrl() : "";
    }

    public String getTitle() {
        if (mShowNative) {
            return NativePageRegistry.getHomeTitle();
        }
        return mWebPage != null ? mWebPage.getTitle() : null;
    }

    /**
     * The title, or the url while the page has no title.
     */
    public String getDisplayTitle() {
        String title = getTitle();
        return TextUtils.isEmpty(title) ? getUrl() : title;
    }

    /**
     * The view to show: the home view or the web page (a KWebPage, not the WebView inside it).
     */
    public View getView() {
        if (mShowNative) {
            return NativePageRegistry.getHomeView();
        }
        return mWebPage != null ? mWebPage.getView() : null;
    }

    /**
     * The tab's web page, also while the home view is shown; null before the first web url.
     */
    public ITabPage getWebPage() {
        return mWebPage;
    }

    /**
     * True for an incognito tab.
     */
    public boolean isIncognito() {
        return mIncognito;
    }

    public Tab getParentTab() {
        return mParent;
    }

    /**
     * True while the tab that opened this one is still open.
     */
    public boolean hasParentTab() {
        return mParent != null && !mParent.isClosing();
    }

    public boolean isClosing() {
        return mClosing;
    }

    public void onPause() {
        if (!mShowNative && mWebPage != null) {
            mWebPage.onPause();
        }
    }

    public void onResume() {
        if (!mShowNative && mWebPage != null) {
            mWebPage.onResume();
        }
    }

    /**
     * The tab became the one on screen. A web page deferred by the web view cache is built now.
     */
    public void onShown() {
        mShown = true;
        onResume();
    }

    public void onHidden() {
        mShown = false;
        onPause();
    }

    /**
     * Clears the page's cache, form data and back-forward history.
     */
    public void clearData() {
        if (mWebPage != null) {
            mWebPage.clearCache(true);
            mWebPage.clearFormData();
            mWebPage.clearHistory();
        }
    }

    /**
     * Whether wide content is kept inside the screen width after each load. No setting turns
     * this on.
     */
    public boolean shouldFilterContent() {
        return false;
    }

    /**
     * The web view cache showed another entry: url, title and back-forward state changed.
     */
    public void onWebViewCacheChanged() {
        notifyTabUpdated();
    }

    public void notifyPageStarted() {
        if (mObserver != null) {
            mObserver.onPageStarted(this);
        }
    }

    public void notifyPageFinished() {
        if (mObserver != null) {
            mObserver.onPageFinished(this);
        }
    }

    public void notifyProgressChanged(int progress) {
        if (mObserver != null) {
            mObserver.onProgressChanged(this, progress);
        }
    }

    public void notifyTitleChanged() {
        notifyTabUpdated();
    }

    public void notifyFaviconChanged() {
        notifyTabUpdated();
    }

    /**
     * The security level of the page changed.
     */
    public void notifySecurityLevelChanged() {
        notifyTabUpdated();
    }

    public void notifyReceivedError(int errorCode) {
        if (mObserver != null) {
            mObserver.onReceivedError(this, errorCode);
        }
    }

    /**
     * Called by the model when the tab is closed. The tab must not be used afterwards.
     */
    public void destroy() {
        mClosing = true;
        if (mWebPage != null) {
            mWebPage.destroy();
            mWebPage = null;
        }
    }
}
