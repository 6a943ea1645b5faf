/*
 * Wraps one AWebView behind the BrowserWebView interface and passes most calls straight to it. The
 * constructor builds the view and a WebSettingsImpl over its settings with the incognito flag. It
 * then installs the client, chrome, download and find listeners once; the later setter calls only
 * swap the app-level listener that those installed objects forward to. The adapter also keeps the
 * URL it was last told to load in its own fields, so getUrl can answer off the UI thread or before
 * the view reports a URL. destroy releases the view and clears the reference; getTitle, getUrl,
 * reload, loadCurrentUrl and evaluateJavascript check for that null.
 */
package com.vs.browser.core.androidwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.vs.browser.core.apis.AppDownloadListener;
import com.vs.browser.core.apis.BackForwardList;
import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.apis.CacheChangeListener;
import com.vs.browser.core.apis.FindListener;
import com.vs.browser.core.apis.HitTestData;
import com.vs.browser.core.apis.IKWebSettings;
import com.vs.browser.core.apis.ResultCallback;
import com.vs.browser.core.apis.ScrollListener;
import com.vs.browser.core.apis.TouchEventListener;
import com.vs.browser.core.apis.WebChromeClientApi;
import com.vs.browser.core.apis.WebViewClientApi;
import com.vs.browser.core.impl.capture.BitmapCaptureTask;
import com.vs.browser.core.impl.tab.LoadRequest;
import com.vs.commontools.utils.StringUtils;
import com.vs.commontools.utils.ThreadUtils;

import java.util.HashMap;

/**
 * WebView 适配器
 */
public class WebViewAdapter implements BrowserWebView {

    /**
     * Set once in the constructor and set to null by destroy.
     */
    private AWebView webView = null;
    private WebSettingsImpl settings;
    private AppDownloadListener downloadListener;
    private FindListener findListener;
    private WebClientAdapter webViewClient;
    private ChromeClientAdapter webChromeClient;
    /**
     * Cached URL that getUrl returns while it is non-empty; it is written by setUrl, loadUrl,
     * loadDataWithBaseURL and by getUrl itself when it resolves a value.
     */
    private String url;
    /**
     * URL of the last loadUrl or loadDataWithBaseURL call; getUrl falls back to it when neither
     * the cache nor the view has a URL.
     */
    private String originalUrl;

    /**
     * The view must exist before the settings and listeners, because each init step registers on
     * it; the client and chrome adapters are built here so that setWebViewClient and
     * setWebViewChromeClient always have an object to hand the listener to.
     */
    public WebViewAdapter(Context context, boolean isIncognito) {
        webView = new AWebView(context);
        settings = new WebSettingsImpl(webView, webView.getSettings(), isIncognito);
        initWebViewClient();
        initWebChromeClient();
        initDownloadListener();
        initFindListener();
    }

    /**
     * 初始化Web客户端
     */
    private void initWebViewClient() {
        // Kept in a field so setWebViewClient can later attach the app-level listener to this same
        // registered instance.
        webViewClient = new WebClientAdapter(this);
        webView.setWebViewClient(webViewClient);
    }


    /**
     * 初始化Chrome客户端
     */
    private void initWebChromeClient() {
        webChromeClient = new ChromeClientAdapter();
        webView.setWebChromeClient(webChromeClient);
    }


    /**
     * 初始化下载监听
     */
    private void initDownloadListener() {
        // Registered once; the callback reads downloadListener at event time, so
        // setDownloadListener can replace or clear it without touching the view, and events are
        // dropped while it is null.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (downloadListener != null) {//回调到外面。
                    downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    /**
     * 初始化查询监听
     */
    private void initFindListener() {
        // Same late binding: findListener is read for each result, and results are dropped while
        // it is null.
        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                if (findListener != null) {
                    findListener.onFindResult(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                }
            }
        });
    }

    /**
     * 重新加载当前页面
     */
    public void loadCurrentUrl() {
        // Prefers the view's own URL; when the view reports null or empty, it loads getUrl(),
        // which falls back to the cached url, then originalUrl, then an empty string.
        if (webView != null) {
            String viewUrl = webView.getUrl();
            if (StringUtils.isNotEmpty(viewUrl)) {
                webView.loadUrl(viewUrl);
            } else {
                webView.loadUrl(getUrl());
            }
        }
    }


    /**
     * Overrides the cached URL; while it is non-empty, getUrl returns it without asking the view.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public Picture capturePicture() {
        return webView.capturePicture();
    }

    @Override
    public void clearCache(boolean disk) {
        webView.clearCache(disk);
    }

    @Override
    public void clearFindMatches() {
        webView.clearMatches();
    }

    @Override
    public void clearFormData() {
        webView.clearFormData();
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void clearSslPreferences() {
        webView.clearSslPreferences();
    }

    @Override
    public BackForwardList copyBackForwardList() {
        return null;
    }

    @Override
    public void destroy() {
        // A second call finds webView null and does nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }


    @Override
    @Deprecated
    public void evaluateJavascript(String script, boolean currentThread) {
        // Runs without a result callback.
        evaluateJavascript(script, currentThread, null);
    }

    @Override
    public void evaluateJavascript(String script, boolean currentThread, ValueCallback<String> valueCallback) {
        // Direct path: the caller must already be on a thread where the view may be used; any
        // exception is swallowed, so failures are silent.
        if (currentThread) {//当前线程直接执行
            if (webView != null) {
                try {
                    // Below KITKAT the script runs through a javascript: URL, and valueCallback is
                    // never invoked on that branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(script, valueCallback);
                    } else {
                        webView.loadUrl("javascript:" + script);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Deferred path: webView is read when the runnable runs, not when it is posted, so a
            // destroy in between leaves view null and the script is skipped.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    AWebView view = webView;
                    try {
                        if (view != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                view.evaluateJavascript(script, valueCallback);
                            } else {
                                view.loadUrl("javascript:" + script);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void findNext(boolean forward) {
        webView.findNext(forward);
    }

    @Override
    public void findString(String query) {
        webView.findAllAsync(query);
    }

    @Override
    public void freeMemory() {
        webView.freeMemory();
    }

    @Override
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        BitmapCaptureTask capture = new BitmapCaptureTask(webView, width, height, config);
        // getBitmap is read right after runOnUiThread, so the capture must be complete when it
        // returns.
        ThreadUtils.runOnUiThread(capture);
        return capture.getBitmap();
    }

    @Override
    public SslCertificate getCertificate() {
        return webView.getCertificate();
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public HitTestData getHitTestResult() {
        // An exception from the view is printed and treated as no result, so callers get null both
        // on failure and when the view returns null.
        WebView.HitTestResult hitTestResult = null;
        try {
            hitTestResult = webView.getHitTestResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wraps the platform result in this package's HitTestData, which must be a subtype of the
        // apis HitTestData that this method returns.
        return hitTestResult != null ? new com.vs.browser.core.androidwebview.HitTestData(hitTestResult) : null;
    }

    @Override
    public String getOriginalUrl() {
        return originalUrl;
    }

    @Override
    public int getProgress() {
        return webView.getProgress();
    }

    @Override
    public IKWebSettings getSettings() {
        return settings;
    }

    @Override
    public String getTitle() {
        // Returns an empty string after destroy rather than null.
        return webView == null ? "" : webView.getTitle();
    }

    @Override
    public String getUrl() {
        // Resolution order: the cached url if non-empty, else the view's URL (read only when
        // ThreadUtils.isOnUiThread() is true), else originalUrl, else an empty string. Example:
        // after loadUrl with URL A, url is A and is returned here at once; with url empty, a call
        // off the UI thread and originalUrl null, the result is "".
        if (StringUtils.isNotEmpty(url)) {
            return url;
        }

        String viewUrl = null;
        if (webView != null && ThreadUtils.isOnUiThread()) {
            viewUrl = webView.getUrl();
        }
        if (StringUtils.isNotEmpty(viewUrl)) {
            // Caching a non-empty result means later calls return it even if the view moves
            // elsewhere, until setUrl or one of the load methods here replaces it.
            this.url = viewUrl;
        } else {
            this.url = originalUrl;
            if (this.url == null) {
                // Stored as an empty string, which does not stick: the next call sees it as empty
                // and tries the view again.
                this.url = "";
            }
        }
        return this.url;
    }

    @Override
    public int getVerticalScrollRange() {
        return webView.getVerticalScrollRange();
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public AWebView getWebView() {
        return webView;
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void initWebViewItem(LoadRequest req) {

    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // Both fields take baseUrl, not historyUrl, so getUrl and getOriginalUrl report the base
        // URL.
        url = baseUrl;
        originalUrl = baseUrl;
    }

    @Override
    public void loadUrl(LoadRequest request) {
        String url = request.getUrl();
        HashMap<String, String> headers = request.getHeaders();
        // Headers are sent only when the request carries a non-null map; an empty map still goes
        // through the headers overload.
        if (headers != null) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
        // The local url shadows the field; both fields record the requested URL at the moment the
        // load starts.
        this.url = url;
        originalUrl = url;
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return webView.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        return webView.pageUp(top);
    }

    @Override
    public void pauseTimers() {
        webView.pauseTimers();
    }

    @Override
    public void reload() {
        if (webView != null) {
            // Uses the view's reload only when the view has a URL; otherwise it loads getUrl(), so
            // a view that never reported a page can still be reloaded from the tracked URL.
            String viewUrl = webView.getUrl();
            if (StringUtils.isNotEmpty(viewUrl)) {
                webView.reload();
            } else {
                webView.loadUrl(getUrl());
            }
        }
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
        webView.removeJavascriptInterface(interfaceName);
    }

    @Override
    public void requestFocusNodeHref(Message msg) {
        webView.requestFocusNodeHref(msg);
    }

    @Override
    public void resumeTimers() {
        webView.resumeTimers();
    }

    @Override
    public void saveWebArchive(String filename, boolean autoname, ResultCallback<String> resultCallback) {
        // Adapts the platform ValueCallback to the app's ResultCallback; a null resultCallback is
        // allowed, and the value is then dropped.
        webView.saveWebArchive(filename, autoname, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (resultCallback != null) {
                    resultCallback.onResult(value);
                }
            }
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    @Override
    public void setCacheChangeListener(CacheChangeListener listener) {
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
        // Takes effect at once, because the listener installed in initDownloadListener reads this
        // field on each event.
        downloadListener = listener;
    }

    @Override
    public void setFindListener(FindListener listener) {
        findListener = listener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        webView.setOnLongClickListener(listener);
    }

    @Override
    public void setOnScrollChangedListener(ScrollListener listener) {
        webView.setOnScrollChangedListener(listener);
    }

    @Override
    public void setOnTouchEventListener(TouchEventListener listener) {
        webView.setOnTouchEventListener(listener);
    }


    @Override
    public void setWebViewChromeClient(WebChromeClientApi listener) {
        // Only swaps the listener inside the chrome adapter installed in the constructor; the
        // view's chrome client object itself stays the same.
        webChromeClient.setListener(listener);
    }

    @Override
    public void setWebViewClient(WebViewClientApi listener) {
        // Same pattern for the web client adapter.
        webViewClient.setListener(listener);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }
}
