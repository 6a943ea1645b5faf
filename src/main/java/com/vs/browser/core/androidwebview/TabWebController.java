/*
 * Presents one browser tab as a stack of web views, one per history entry, so earlier pages stay
 * alive for back navigation while links can open in a fresh view. history and currentIndex form
 * the stack, and webView and settings track the entry at currentIndex. Most BrowserWebView calls
 * go to that view alone, but JavaScript injection and evaluation reach every live view. Navigation
 * first uses a view's own back/forward list and only then moves between entries, pausing the old
 * view and resuming or rebuilding the new one. The shared client adapters and the frame are
 * created once in the constructor and wired into every view.
 */
package com.vs.browser.core.androidwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.vs.browser.core.apis.AppDownloadListener;
import com.vs.browser.core.apis.BackForwardList;
import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.apis.CacheChangeListener;
import com.vs.browser.core.apis.FindListener;
import com.vs.browser.core.apis.IKWebSettings;
import com.vs.browser.core.apis.ResultCallback;
import com.vs.browser.core.apis.ScrollListener;
import com.vs.browser.core.apis.TouchEventListener;
import com.vs.browser.core.apis.WebChromeClientApi;
import com.vs.browser.core.apis.WebViewClientApi;
import com.vs.browser.core.impl.capture.BitmapCaptureTask;
import com.vs.browser.core.impl.chrome.TabWebChromeClient;
import com.vs.browser.core.impl.settings.PrefWebSettings;
import com.vs.browser.core.impl.settings.SettingsChangeListener;
import com.vs.browser.core.impl.tab.LoadRequest;
import com.vs.browser.core.impl.url.check.UrlChecker;
import com.vs.commontools.utils.StringUtils;
import com.vs.commontools.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TabWebController implements BrowserWebView {
    /**
     * One tab page. view and settings become null once destroyOldEntries releases it, and
     * switchEntry rebuilds them from url when the entry becomes current again. javascriptInjected
     * records whether addJavascriptInterface has already reached this view.
     */
    public static class HistoryEntry {
        AWebView                    view;
        String                      url;
        WebSettingsImpl             settings;
        boolean                     javascriptInjected;
    }
    
    /**
     * Creates the tab's first view, makes it current and pushes it as a new entry; the request's
     * url is only recorded in the entry here, not loaded. Its settings are registered with the
     * shared settings manager only when the client listener implements SettingsChangeListener.
     */
    @Override
    public void initWebViewItem(LoadRequest request) {
        HistoryEntry entry;
        AWebView view;
        WebSettingsImpl viewSettings;
        SettingsChangeListener settingsListener;
        WebViewClientApi client;
        
        view = newWebView();
        viewSettings = new WebSettingsImpl(view,view.getSettings(),privateMode);
        
        client = webClient.getListener();
        if (client instanceof SettingsChangeListener) {
            settingsListener = (SettingsChangeListener)client;
            settingsManager.registerSettings(viewSettings,settingsListener);
        }
        
        webView = view;
        settings = viewSettings;
        
        entry = new HistoryEntry();
        entry.url = request.getUrl();
        entry.view = view;
        entry.settings = viewSettings;
        pushEntry(entry);
    }
    
    private void pushEntry(HistoryEntry entryToAdd) {
        int     i,sz;
        
        sz = history.size();
        
        // Pushing while not at the end drops every forward entry and destroys their views.
        // Example: with five entries and currentIndex 2, indices 4 then 3 are removed, and the new
        // entry lands at index 3. On the first push currentIndex is -1 and nothing is removed.
        if (currentIndex >= 0 &&  currentIndex < (sz-1)) {
            //delete all the forward history
            for (i=sz-1;i>=(currentIndex+1);i--) {
                HistoryEntry item;
                
                item = history.remove(i);
                if (item.view != null) {
                    item.view.destroy();
                    // Unlike registration, this cast is unconditional, so the client listener must
                    // implement SettingsChangeListener whenever live views are removed.
                    settingsManager.unregisterSettings(item.settings,(SettingsChangeListener)webClient.getListener());
                }
            }
        }
        currentIndex++;
        history.add(entryToAdd);

        
        // The frame is told to show the last entry only after the append; then views too far
        // behind the new current entry are released.
        frame.showLast();
        destroyOldEntries();
    }
    
    /**
     * Pauses the outgoing view and makes newEntry current. If its view was released, a new one is
     * built with the same wiring, settings registration and Chrome user-agent rule as createEntry,
     * loads the stored url and refreshes the frame. cacheChangeListener is notified on every call.
     */
    private void switchEntry(HistoryEntry oldEntry,HistoryEntry newEntry,boolean isBack) {
        if (oldEntry != null) {
            oldEntry.view.onPause();
        }
        
        if (newEntry != null) {
            if (newEntry.view == null) {
                AWebView view;
                WebSettingsImpl viewSettings;
                WebViewClientApi client;
                
                view = newWebView();
                viewSettings = new WebSettingsImpl(view,view.getSettings(),privateMode);
                
                client = webClient.getListener();
                if (client instanceof SettingsChangeListener) {
                    SettingsChangeListener settingsListener = (SettingsChangeListener)client;
                    settingsManager.registerSettings(viewSettings,settingsListener);
                }
                if(UrlChecker.needsChromeUserAgent(newEntry.url)) {

                    final String chromeUserAgent = PrefWebSettings.getChromeUserAgent();
                    if (!TextUtils.isEmpty(chromeUserAgent)) viewSettings.setUserAgentString(chromeUserAgent);
                }

                // The released page is fetched again from its stored url; the old view's in-view
                // back/forward list is gone.
                view.loadUrl(newEntry.url);
                
                newEntry.view = view;
                newEntry.settings = viewSettings;
                frame.refresh();
            }
            newEntry.view.onResume();
            webView = newEntry.view;
            settings = newEntry.settings;
        }
        
        if (cacheChangeListener != null) cacheChangeListener.onCacheChanged();
    }

    /**
     * The adapters and both forwarding listeners are created here, before any view exists, because
     * newWebView installs them on every view it builds.
     */
    public TabWebController(Context ctx, boolean isInPrivateMode) {
        this.context = ctx;
        this.privateMode = isInPrivateMode;
        settingsManager = PrefWebSettings.peekInstance();

        createFrame();
        createWebViewClient();
        createChromeClient();
        createDownloadListener();
        createFindListener();
    }

    private void createFrame() {
        frame = new AFrameLayout(context,history);
    }

    private void createWebViewClient() {
        this.webClient = new WebClientAdapter(this);
    }

    private void createChromeClient() {
        this.chromeClient = new ChromeClientAdapter();
    }

    private void createDownloadListener() {
        // Forwards to whichever AppDownloadListener is set when the download starts, so
        // setDownloadListener also takes effect on views created earlier. While it is null,
        // downloads are ignored.
        this.platformDownloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (downloadListener != null) {
                    downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            }
        };
    }

    private void createFindListener() {
        // Like the download wrapper, it reads findResultListener on each result, so a later
        // setFindListener applies to every view.
        this.platformFindListener = new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                if (findResultListener != null) {
                    findResultListener.onFindResult(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                }
            }
        };
    }
    
    private boolean hasHitTestTarget() {
        com.vs.browser.core.apis.HitTestData data;
        boolean hasTarget;
        
        hasTarget = true;
        data = getHitTestResult();
        // A target needs a hit-test result with a non-null extra and a known type. Only then may
        // loadUrlInNewEntry open a new entry.
        if (data == null || data.getExtra() == null || data.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
            hasTarget = false;
        }

        return hasTarget;
    }

    private AWebView newWebView() {
        AWebView view;

        view = new AWebView(context);
        // Night mode forces a black background. Otherwise a non-white page-color setting is parsed
        // as a color string, and an unparsable value leaves the view's default background.
        if (settingsManager.isNightMode()) {
            view.setBackgroundColor(Color.BLACK);
        } else if (!settingsManager.isWebPageColorWhite()) {
            try {
                view.setBackgroundColor(Color.parseColor(settingsManager.getWebPageColor()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The client adapters are shared by all views. The long-click, scroll and touch listeners
        // are read from the fields now, so setting them later only affects views created
        // afterwards.
        view.setWebViewClient(webClient);
        view.setWebChromeClient(chromeClient);
        view.setOnLongClickListener(longClickListener);
        view.setOnScrollChangedListener(scrollListener);
        view.setOnTouchEventListener(touchListener);
        view.setFindListener(platformFindListener);
        view.setDownloadListener(platformDownloadListener);

        return view;
    }
    
    /**
     * Opens url in a fresh view stacked above the current entry and returns true. With no hit-test
     * target it does nothing and returns false, which lets the current view navigate. pushEntry
     * runs before the pause because webView still points at the old view until it is reassigned
     * below.
     */
    public boolean loadUrlInNewEntry(String url) {
        boolean success;
        
        success = false;
        
        if (hasHitTestTarget()) {
            HistoryEntry newEntry;
            WebViewClientApi client;
            
            newEntry = createEntry(url);
            pushEntry(newEntry);
            
            if (webView != null) webView.onPause();
            
            webView = newEntry.view;
            settings = newEntry.settings;

            client = webClient.getListener();

            // Only a TabWebChromeClient listener gets its JavaScript interface added, and this
            // happens before the url is loaded into the new view.
            if (client instanceof TabWebChromeClient) {
                ((TabWebChromeClient)client).addJsInterface();
            }

            webView.loadUrl(url);
            success = true;
        }

        return success;
    }
    
    /**
     * Builds an entry with a live view but neither loads it nor makes it current; callers do both.
     * The Chrome user agent is applied only when UrlChecker asks for it and the stored agent
     * string is non-empty.
     */
    private HistoryEntry createEntry(String url) {
        AWebView view;
        WebSettingsImpl viewSettings;
        SettingsChangeListener settingsListener;
        WebViewClientApi client;
        HistoryEntry newEntry;
        
        view = newWebView();
        viewSettings = new WebSettingsImpl(view,view.getSettings(),privateMode);
        
        client = webClient.getListener();
        if (client instanceof SettingsChangeListener) {
            settingsListener = (SettingsChangeListener)client;
            settingsManager.registerSettings(viewSettings,settingsListener);
        }
        if(UrlChecker.needsChromeUserAgent(url)) {

            final String chromeUserAgent = PrefWebSettings.getChromeUserAgent();
            if (!TextUtils.isEmpty(chromeUserAgent)) viewSettings.setUserAgentString(chromeUserAgent);
        }
        
        newEntry = new HistoryEntry();
        newEntry.view = view;
        newEntry.url = url;
        newEntry.settings = viewSettings;
        
        return newEntry;
    }
    
    // only the ten entries before the current one keep their web view
    private void destroyOldEntries() {
        int i,removeBefore;
        
        // Example: with currentIndex 12, removeBefore is 2, so indices 2, 1 and 0 lose their views
        // and 3 through 12 stay alive. While currentIndex is below 10 the loop does not run.
        removeBefore = currentIndex - 10;
        
        for (i=removeBefore;i>=0;i--) {
            final HistoryEntry entry;
            
            entry = history.get(i);
            // Already released entries are skipped. Released entries keep their url so switchEntry
            // can rebuild them, and the injection flag resets because a rebuilt view starts
            // without interfaces.
            if (entry.view != null) {
                entry.view.destroy();
                settingsManager.unregisterSettings(entry.settings,(SettingsChangeListener)webClient.getListener());
                entry.view = null;
                entry.settings = null;
                entry.javascriptInjected = false;
            }
        }
    }
    
    private HistoryEntry currentEntry() {
        HistoryEntry entry;
        
        entry = null;
        
        // Returns null for an empty stack (currentIndex -1) or an index past the end.
        if (currentIndex >= 0 && currentIndex < history.size()) {
            entry = history.get(currentIndex);
        }
        
        return entry;
    }

    /**
     * Unlike reload, this always issues a fresh loadUrl of the view's url. If the view has none,
     * it falls back to getUrl, which yields the last requested url or an empty string.
     */
    public void reloadWithUrl() {
        if (webView != null) {
            String url;

            url = webView.getUrl();
            if (StringUtils.isNotEmpty(url)) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(getUrl());
            }
        }
    }

    public void setCurrentUrl(String url){
        this.currentUrl = url;
    }

    /**
     * originalUrl is the url last passed to loadUrl or loadDataWithBaseURL and is getUrl's
     * fallback. currentUrl is overwritten by the page callbacks through setCurrentUrl and by every
     * getUrl call.
     */
    private String                  originalUrl;
    private String                  currentUrl;
    
    private final boolean privateMode;
    private final ArrayList<HistoryEntry> history = new ArrayList<HistoryEntry>();
    /**
     * -1 means no entry yet; otherwise this is the index in history of the shown entry.
     */
    private int currentIndex = -1;

    private AFrameLayout frame;
    private Context context;
    /**
     * The current entry's view and settings, reassigned on each entry switch.
     */
    private  AWebView webView;
    private  WebSettingsImpl settings;
    private AppDownloadListener downloadListener;
    private DownloadListener platformDownloadListener;
    private FindListener findResultListener;
    private WebView.FindListener platformFindListener;
    private CacheChangeListener cacheChangeListener;

    private WebClientAdapter webClient;
    private ChromeClientAdapter chromeClient;

    private PrefWebSettings         settingsManager;
    private ScrollListener       scrollListener;
    private TouchEventListener  touchListener;
    private View.OnLongClickListener longClickListener;

    @Override
    public void addJavascriptInterface(Object object, String name) {
        int i,sz;
        
        sz = history.size();
        for (i=0;i<sz;i++) {
            HistoryEntry entry;

            entry = history.get(i);
            // Injects into every live view that lacks the interface. Views created later, or
            // rebuilt after release, get none until this is called again.
            if (entry.view != null && !entry.javascriptInjected) {
                entry.view.addJavascriptInterface(object,name);
                entry.javascriptInjected = true;
            }
        }
    }

    @Override
    public boolean canGoBack() {
        boolean canGo;
        
        canGo = false;
        // Back is possible inside the current view or, failing that, by returning to an earlier
        // entry.
        if (webView.canGoBack() || currentIndex > 0) {
            canGo = true;
        }
        
        return canGo;
    }

    @Override
    public boolean canGoForward() {
        boolean canGo;
        
        canGo = true;
        // Before the last entry, a later entry exists, so forward is possible. At the last entry
        // it depends on the current view's own forward list, and with no entry it is false.
        if (currentIndex >= (history.size() - 1)) {
            HistoryEntry entry;
            
            entry = currentEntry();
            if (entry == null || !entry.view.canGoForward()) {
                canGo = false;
            }
        }

        return canGo;
    }

    @Override
    public Picture capturePicture() {
        return webView.capturePicture();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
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

    /**
     * Destroys every live view and unregisters its settings, then signals the frame. The history
     * list and currentIndex are not changed.
     */
    @Override
    public void destroy() {
        int i,sz;
        
        sz = history.size();
        for (i=0;i<sz;i++) {
            HistoryEntry entry;

            entry = history.get(i);
            if (entry.view != null) {
                entry.view.destroy();
                settingsManager.unregisterSettings(entry.settings, (SettingsChangeListener) webClient.getListener());
            }
        }

        frame.onReady();
    }

    @Override
    @Deprecated
    public void evaluateJavascript(String script, boolean syncMode) {
        this.evaluateJavascript(script,syncMode,null);
    }

    /**
     * Runs the script in every live view of the history, not only the current one. From KitKat on,
     * callback can therefore receive one value per live view; earlier versions use a javascript:
     * url and never call callback. syncMode runs the task on the calling thread; otherwise it is
     * posted through ThreadUtils.
     */
    @Override
    public void evaluateJavascript(final String script, boolean syncMode, final ValueCallback<String> callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    int i,sz;
                    boolean isAndroid4_4Plus;

                    sz = history.size();

                    isAndroid4_4Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

                    if (isAndroid4_4Plus) {
                        for (i=0;i<sz;i++) {
                            if (history.get(i).view != null) {
                                history.get(i).view.evaluateJavascript(script,callback);
                            }
                        }
                    } else {
                        for (i=0;i<sz;i++) {
                            if (history.get(i).view != null) {
                                history.get(i).view.loadUrl("javascript:"+script);
                            }
                        }
                    }
                }catch (Exception e) {}
            }
        };

        if (syncMode) {
            task.run();
        } else {
            ThreadUtils.post(task);
        }
    }

    @Override
    public void findNext(boolean forward) {
        webView.findNext(forward);
    }

    @Override
    public void findString(String text) {
        webView.findAllAsync(text);
    }

    @Override
    public void freeMemory() {
        webView.freeMemory();
    }

    @Override
    public Bitmap getBitmap(Bitmap.Config config, int outputWidth, int outputHeight) {
        BitmapCaptureTask task;

        task = new BitmapCaptureTask((WebView) getView(),outputWidth,outputHeight,config);

        ThreadUtils.runOnUiThread(task);

        return task.getBitmap();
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
    public com.vs.browser.core.apis.HitTestData getHitTestResult() {
        WebView.HitTestResult hitTestResult;
        com.vs.browser.core.apis.HitTestData result;

        hitTestResult=null;
        // A failure from the platform call is printed and treated as no result, so callers get
        // null.
        try {
            hitTestResult = webView.getHitTestResult();
        } catch (Exception e) {
            e.printStackTrace();
        }

        result = null;
        if (hitTestResult != null) {
            result = new HitTestData(hitTestResult);
        }
        return result;
    }

    @Override
    public String getOriginalUrl() {
        return this.originalUrl;
    }

    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    @Override
    public int getProgress() {
        return webView.getProgress();
    }

    @Override
    public IKWebSettings getSettings() {
        return this.settings;
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    // falls back to the last loaded url when the web view has none or is off the main thread
    @Override
    public String getUrl() {
        String url = null;

        if (webView != null && ThreadUtils.isOnUiThread()) {
            url = webView.getUrl();
        }
        if (!StringUtils.isNotEmpty(url)) {
            url = this.originalUrl;
            if (url == null) url = "";
        }
        
        // Every call also refreshes currentUrl with the value it returns.
        this.currentUrl = url;
        
        return currentUrl;
    }

    @Override
    public int getVerticalScrollRange() {
        return webView.getVerticalScrollRange();
    }

    @Override
    public View getView() {
        return frame;
    }

    @Override
    public AWebView getWebView() {
        return webView;
    }

    @Override
    public void goBack() {
        // In-view history is used first. Only when it is exhausted does the tab step back one
        // entry, pausing the current view and resuming or rebuilding the previous one before the
        // frame shows it.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (currentIndex > 0) {
            HistoryEntry oldEntry,newEntry;
            
            oldEntry = currentEntry();

            currentIndex--;

            newEntry = currentEntry();
            if (newEntry != null) {
                switchEntry(oldEntry,newEntry,true);
                frame.goPrevious();
            }
        }
    }

    @Override
    public void goForward() {
        HistoryEntry entry;
        
        entry = currentEntry();
        if (entry != null) {
            // Mirrors goBack: the view's own forward list first, then the next entry if one
            // exists.
            if (entry.view.canGoForward()) {
                entry.view.goForward();
            } else if (currentIndex < (history.size() - 1)) {
                HistoryEntry oldEntry,newEntry;

                oldEntry = currentEntry();

                currentIndex++;

                newEntry = currentEntry();
                if (newEntry != null) {
                    switchEntry(oldEntry,newEntry,false);
                    frame.goNext();
                }
            }
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
            String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // Both url fields take the base url, so getUrl falls back to it while the view reports no
        // url.
        currentUrl = baseUrl;
        this.originalUrl = baseUrl;
    }
 
    @Override
    public void loadUrl(LoadRequest request) {
        String url;
        HashMap<String,String> headers;
        
        url = request.getUrl();
        headers = request.getHeaders();
        
        // Extra headers are sent only when the request carries a header map.
        if (headers != null) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
        currentUrl = url;
        this.originalUrl = url;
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
            String url;

            url = webView.getUrl();
            // A view without a committed url cannot simply reload, so the last requested url is
            // loaded instead.
            if (StringUtils.isNotEmpty(url)) {
                webView.reload();
            } else {
                webView.loadUrl(getUrl());
            }
        }
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
        int i,sz;
        
        sz = history.size();
        
        for (i=0;i<sz;i++) {
            HistoryEntry entry;
            
            entry = history.get(i);
            // Clears the injection flag on every live view, so a later addJavascriptInterface
            // injects again.
            if (entry.view != null) {
                entry.view.removeJavascriptInterface(interfaceName);
                entry.javascriptInjected = false;
            }
        }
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
    public void setCacheChangeListener(CacheChangeListener listener) {
        this.cacheChangeListener = listener;
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
        this.downloadListener = listener;
    }

    @Override
    public void setFindListener(FindListener listener) {
        this.findResultListener = listener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        this.longClickListener = l;
    }

    @Override
    public void setOnScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void setOnTouchEventListener(TouchEventListener listener) {
        this.touchListener = listener;
    }

    @Override
    public void setWebViewChromeClient(WebChromeClientApi client) {
        // The adapters are shared by all views, so a new listener applies to every entry at once.
        this.chromeClient.setListener(client);
    }

    @Override
    public void setWebViewClient(WebViewClientApi client) {
        this.webClient.setListener(client);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    @Override
    public void saveWebArchive(String basename, boolean autoname, ResultCallback<String> callback) {
        // Adapts the platform ValueCallback to ResultCallback; with a null callback the file name
        // is dropped.
        webView.saveWebArchive(basename, autoname, new ValueCallback<String>() {
            public void receive(String filename) {
                if (callback != null) callback.onResult(filename);
            }

            @Override
            public void onReceiveValue(String value) {
                receive(value);
            }
        });
    }
}
