/*
 * Declares the browser-facing operations on one web view, so tab and UI code can load pages,
 * navigate, search, run scripts and attach listeners without calling the platform WebView class
 * directly. WebViewAdapter implements it by delegating to an AWebView. The listener setters take
 * the app's own callback interfaces, while getWebView and getView still expose the underlying view
 * for code that needs it.
 */
package com.vs.browser.core.apis;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.impl.tab.LoadRequest;

/**
 * WebView基本接口
 */
public interface BrowserWebView {

    public void setWebViewClient(WebViewClientApi clientApi);

    public void setWebViewChromeClient(WebChromeClientApi chromeClientApi);

    public void setOnScrollChangedListener(ScrollListener l);

    public void setOnTouchEventListener(TouchEventListener l);

    public void setDownloadListener(AppDownloadListener downloadListener);

    public void setCacheChangeListener(CacheChangeListener cacheChangeListener);

    public void setFindListener(FindListener findListener);

    public int getProgress();

    public void destroy();

    public void initWebViewItem(LoadRequest request);

    public void loadUrl(LoadRequest request);

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    public String getTitle();

    /**
     * The implementation shown may return a URL it tracked itself rather than the view's current
     * one, and an empty string when none is known.
     */
    public String getUrl();

    public IKWebSettings getSettings();

    public AWebView getWebView();

    public View getView();

    public void freeMemory();

    public boolean canGoBack();

    public boolean canGoForward();

    public void goBack();

    public void goForward();

    public void onPause();

    public void onResume();

    public void pauseTimers();

    public void resumeTimers();


    public void setBackgroundColor(int color);

    public void clearCache(boolean clearDisk);

    public void setOnLongClickListener(final View.OnLongClickListener onLongClickListener);

    public Bitmap getBitmap(final Bitmap.Config config, final int width, final int height);

    public void addJavascriptInterface(final Object object, final String interfaceName);

    public void removeJavascriptInterface(final String interfaceName);

    public boolean pageDown(final boolean bottom);

    public boolean pageUp(final boolean top);

    public void clearFindMatches();

    public void findNext(final boolean forward);

    public void findString(final String findText);

    public void reload();

    public void clearFormData();

    public Picture capturePicture();

    public int getVerticalScrollRange();

    public String getOriginalUrl();

    public HitTestData getHitTestResult();

    @Deprecated
    public void evaluateJavascript(String script, boolean currentThread);

    public int getContentHeight();

    public void evaluateJavascript(String script, boolean currentThread, ValueCallback<String> resultCallback) ;

    public BackForwardList copyBackForwardList();

    public void requestFocusNodeHref(final Message message);

    /**
     * The result arrives through ResultCallback rather than the platform ValueCallback.
     */
    public void saveWebArchive(String fileName, boolean useCustomName, ResultCallback<String> resultCallback) ;

    public void clearHistory();

    public void clearSslPreferences();

    public SslCertificate getCertificate();

    public void stopLoading();

}
