/*
 * Hosts one browser tab's web content inside a DrawerLayout: a full-size frame holds a
 * pull-to-refresh layout that wraps the web view, and a resource list can slide in from the end
 * edge. The constructor builds the drawer, frame and refresh layout, and init stores the title,
 * load request, activity and tab. The BrowserWebView provider is then built at once, or, when web
 * view caching is requested, on the first onResume. initWebViewProvider wires one
 * TabWebChromeClient subclass as both page and chrome client, loads the request and adds the
 * provider's view. Most interface methods forward to mProvider and return null, 0, "" or false
 * while it is unset.
 */
package com.vs.browser.core.impl.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.R;
import com.vs.browser.core.androidwebview.AWebView;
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
import com.vs.browser.core.impl.chrome.TabWebChromeClient;
import com.vs.browser.core.impl.download.DownloadStarter;
import com.vs.browser.core.impl.plugin.zoom.ContentFilter;
import com.vs.browser.core.impl.url.check.UrlChecker;
import com.vs.browser.core.impl.menu.ContextMenuData;
import com.vs.browser.core.impl.menu.ContextMenuDialog;
import com.vs.browser.core.impl.menu.ContextMenuHandler;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.settings.PrefWebSettings;
import com.vs.browser.core.impl.ssl.SslErrorDialog;
import com.vs.browser.core.impl.tab.ITabPage;
import com.vs.browser.core.impl.tab.LoadRequest;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.commontools.utils.DensityUtil;
import com.vs.commontools.utils.StringUtils;
import com.vs.commontools.utils.ThreadUtils;

/**
 *  内核返回的浏览器用户界面，可用于展示网页内容
 */
public class KWebPage extends DrawerLayout implements BrowserWebView, ITabPage {

    /**
     * Context passed to the constructor; used to build the frame, refresh layout and resource
     * view.
     */
    private Context mContext;
    // 网页浏览组件
    private BrowserWebView mProvider;
    /**
     * Null until showResourceView runs for the first time, so every use checks it or creates it
     * first.
     */
    private KResourceView mResourceView;

    /**
     * Serves as both page client and chrome client of the provider, and supplies the current URL,
     * title, favicon, loading state and security level; null until the provider is built.
     */
    private TabWebChromeClient mWebViewClientImpl;
    private FrameLayout mMainLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shared settings store read for night mode, page color, pull refresh, caching and ad block;
     * taken once in the constructor.
     */
    private PrefWebSettings mWebSettingsImpl;

    /**
     * Tab this page belongs to; set by init and read without null checks when the provider is
     * built and when context menus open.
     */
    private Tab mTab;
    /**
     * Last known URL; getUrl replaces it with the client's current URL once a client exists, so
     * before that it holds the URL given to init.
     */
    private String mUrl;
    private String mTitle; //延迟加载，当网页标题等信息需要时才读取
    private DrawerListener mDrawerListener;
    /**
     * Request loaded when the provider is built, which may be later than init when creation waits
     * for onResume.
     */
    private LoadRequest mLoadRequest;
    private Activity mActivity;

    /**
     * Static, so one pair of coordinates is shared by all pages; dispatchTouchEvent writes it and
     * showContextMenu reads it.
     */
    protected static int sLongPressX;
    protected static int sLongPressY;

    public KWebPage(Context context) {
        this(context, null);
    }

    public KWebPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The settings must be read before initSwipeRefreshLayout, which reads the pull-refresh flag,
     * and the frame must exist before the refresh layout is added into it.
     */
    public KWebPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        mWebSettingsImpl = PrefWebSettings.peekInstance();
        initDrawerLayout();
        initMainLayout();
        initSwipeRefreshLayout();
    }

    /**
     * Locking the drawer closed stops edge swipes from opening it; it opens only through the
     * openDrawer calls in showResourceView.
     */
    private void initDrawerLayout() {
        //设置滑动区域
        super.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Only the opened event does any work; slide, close and state changes are ignored.
        mDrawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                //当资源列表打开的时候加载资源
                if (mResourceView != null) {
                    // Runs each time the drawer finishes opening, so the list is reloaded on every
                    // opening, not just the first.
                    mResourceView.loadResources();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {


            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };
        // Kept in a field so releaseDrawerLayout can remove the same listener instance on destroy.
        super.addDrawerListener(mDrawerListener);
    }

    private void initMainLayout() {
        // Added first and without a gravity, so DrawerLayout treats this frame as its content view
        // rather than a drawer.
        mMainLayout = new FrameLayout(mContext);
        addView(mMainLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initResourceLayout() {
        // The night-mode flag is read once at creation; showResourceView updates it on every later
        // show.
        mResourceView = new KResourceView(mContext, mWebSettingsImpl.isNightMode());
        // Drawer width is four fifths of the screen width, using integer math; for example a 1080
        // px screen gives 1080 * 4 / 5 = 864 px.
        int right = DensityUtil.getScreenWidth(mContext) * 4 / 5;
        LayoutParams rightLayoutParams = new LayoutParams(right, ViewGroup.LayoutParams.MATCH_PARENT);
        // The END gravity makes this view the end-side drawer, which is what the Gravity.END open,
        // close and isDrawerOpen calls elsewhere act on.
        rightLayoutParams.gravity = Gravity.RIGHT | Gravity.END;
        addView(mResourceView, rightLayoutParams);
        //设置资源列表callback事件
        mResourceView.setToolbarClickListener(new KResourceView.ToolbarClickListener() {
            @Override
            public void onToolbarClick() {
                // Tapping the resource view's toolbar closes the drawer through the same path as
                // goBack.
                showResourceView(false);
            }
        });
    }

    /**
     * The trigger distance is 96 dp in pixels; at density 3.0 that is (int) (48 * 2 * 3.0) = 288
     * px of pull before a refresh starts.
     */
    private void initSwipeRefreshLayout() {
        //下拉刷新距离设置
        int distanceToTriggerSync = (int) (48 * 2 * getResources().getDisplayMetrics().density);

        mSwipeRefreshLayout = new SwipeRefreshLayout(mContext);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent12);
        // The spinner appears between 50 and 100 px from the top; these are raw pixels, not scaled
        // by density.
        mSwipeRefreshLayout.setProgressViewOffset(false, 50,
                100);//设置下拉刷新的样式和距离
        mSwipeRefreshLayout.setDistanceToTriggerSync(distanceToTriggerSync);   //设置手指在屏幕上下拉多长距离开始刷新
        mMainLayout.addView(mSwipeRefreshLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (mProvider != null) {
                    // A pull refresh reloads the current page; the spinner is stopped later by the
                    // page-finished or error override.
                    mProvider.reload();
                }
            }
        });
        // The refresh layout cannot see the web view's own scroll position, so this callback
        // reports it. A pull refreshes only when the page is scrolled to the top, or when no web
        // view exists yet.
        mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return getWebView() != null && getWebView().getScrollY() > 0;
            }
        });

        // The initial state follows the setting; each page-finished event and setSwipeRefresh can
        // change it later.
        mSwipeRefreshLayout.setEnabled(mWebSettingsImpl.isPullRefresh());
    }

    /**
     * Call this only after init has set mTab, mActivity and mLoadRequest, because all three are
     * used here without null checks.
     */
    private void initWebViewProvider() {
        //初始化WebViewProvider,设置夜间模式或者白色背景
        if (mWebSettingsImpl.isNightMode()) {
            // Night mode takes precedence; a custom page color is applied only when night mode is
            // off and the white page color is not selected.
            setBackgroundColor(Color.BLACK);
        } else if (!mWebSettingsImpl.isWebPageColorWhite()) {
            //设置白色以外的背景颜色
            try {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // the exception is printed and the background is left unchanged.
                int color = Color.parseColor(mWebSettingsImpl.getWebPageColor());
                setBackgroundColor(color);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Read once here, this flag chooses between the two setup paths below, so a page built
        // with caching never registers with the settings store.
        boolean isWebviewCache = mWebSettingsImpl.isWebviewCache();
        // The factory gets the activity, the tab's incognito flag and the cache flag; the returned
        // provider is not assigned to mProvider until it is fully wired.
        BrowserWebView provider = BrowserCore.getInstance().getWebViewFactory().createWebView(mActivity,
                mTab.isIncognito(), isWebviewCache);
        // -- 设置WebViewClientImp
        mWebViewClientImpl = new TabWebChromeClient(mActivity, mTab, provider) {
            // After a load error the refresh spinner would otherwise keep spinning, so it is
            // stopped here after the base handling.
            @Override
            public void onReceivedError(BrowserWebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            // After the base handling, the spinner stops and pull refresh is re-enabled only when
            // the setting is on and the URL is non-null and does not contain "map". For example, a
            // URL containing "maps" turns pull refresh off for that page.
            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(mWebSettingsImpl.isPullRefresh() && url != null && !url.contains("map"));
                }
            }
        };
        // The same client object is registered twice, as page client and as chrome client.
        provider.setWebViewClient(mWebViewClientImpl);
        provider.setWebViewChromeClient(mWebViewClientImpl);
        provider.setDownloadListener(new AppDownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download gets the page URL as it stands when the download starts, read
                // through getUrl.
                DownloadStarter.startDownload(mActivity, url, userAgent, contentDisposition, mimetype, contentLength, getUrl());
            }
        });
        provider.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu is built from the provider's hit test at the time of the long press;
                // returning false reports the long click as not consumed.
                if (mProvider != null) {
                    showContextMenu(mProvider.getHitTestResult());
                }
                return false;
            }
        });
        // Without caching, the provider's settings are registered with the settings store together
        // with the client. With caching, cache changes are forwarded to the tab and the provider
        // receives the load request through initWebViewItem.
        if (!isWebviewCache) {
            //当且仅当webview的WebView缓存关闭的时候执行
            mWebSettingsImpl.registerSettings(provider.getSettings(), mWebViewClientImpl);
        } else {
            //设置缓存
            provider.setCacheChangeListener(new CacheChangeListener() {
                @Override
                public void onCacheChanged() {
                    mTab.onWebViewCacheChanged();
                }
            });
            //初始化WebView
            provider.initWebViewItem(mLoadRequest);
        }
        // The earlier setBackgroundColor calls ran while mProvider was not yet this provider, so
        // they could not forward the color; here it is set on the provider's views. Night mode
        // colors the web view itself, while a custom color goes to the provider's outer view.
        if (mWebSettingsImpl.isNightMode()) {
            provider.getWebView().setBackgroundColor(Color.BLACK);
        } else if (!mWebSettingsImpl.isWebPageColorWhite()) {
            try {
                int pageColor = Color.parseColor(mWebSettingsImpl.getWebPageColor());
                provider.getView().setBackgroundColor(pageColor);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Must come before loadUrl, which returns without loading anything while mProvider is
        // null.
        this.mProvider = provider;

        //构造完毕后再添加js，加载网页
        mWebViewClientImpl.addJsInterface();
        // The JavaScript interfaces are added first so they exist for the first page load.
        loadUrl(mLoadRequest);
        // The provider's view is added last and fills the refresh layout.
        mSwipeRefreshLayout.addView(provider.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void releaseDrawerLayout() {
        // Removes the listener added in initDrawerLayout; called from destroy whether or not a
        // provider was ever built.
        super.removeDrawerListener(mDrawerListener);
    }

    /**
     * A null hit result and types EDIT_TEXT_TYPE and UNKNOWN_TYPE show no menu. Types other than
     * IMAGE_TYPE, SRC_IMAGE_ANCHOR_TYPE, ANCHOR_TYPE and SRC_ANCHOR_TYPE reach the handler but show
     * nothing.
     */
    private void showContextMenu(HitTestData data) {
        // With no provider, getHitTestResult is never reached; the long-click path only calls this
        // when mProvider is set.
        if (data == null) return;

        final int type = data.getType();
        if (type == WebView.HitTestResult.EDIT_TEXT_TYPE || type == WebView.HitTestResult.UNKNOWN_TYPE) {
            // Do nothing.
            return;
        }

        // The provider fills this Handler's message with details of the focused node. The Handler
        // is bound to the thread that creates it, so the menu is shown on that thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Retrieve the temporary data...
                Bundle bundle = msg.getData();
                String title = null;
                String href = null;
                String src = null;
                if (bundle != null) {
                    // These are the keys WebView.requestFocusNodeHref uses; any missing key leaves
                    // its value null.
                    title = bundle.getString("title");
                    href = bundle.getString("url");
                    src = bundle.getString("src");
                }

                ContextMenuData result;
                switch (type) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        // When the bundle has no src, the hit result's extra is used. For
                        // IMAGE_TYPE the href is then cleared.
                        if (TextUtils.isEmpty(src)) {
                            src = data.getExtra();
                        }
                        if (type == WebView.HitTestResult.IMAGE_TYPE)
                            href = "";
                        if (!TextUtils.isEmpty(src)) {
                            // An image menu is shown only when some image source was found; the
                            // first argument is 1 for image menus and 0 for link menus.
                            result = ContextMenuData.create(1, getUrl(), href, title, "", src, title);
                            ContextMenuDialog imageMenu = new ContextMenuDialog(mActivity, result, new
                                    ContextMenuHandler(mTab, mProvider, mActivity));
                            // sLongPressX and sLongPressY are static, so every page shares the last
                            // recorded press position.
                            imageMenu.show(KWebPage.this,mWebSettingsImpl.isNightMode(),
                                    sLongPressX,sLongPressY,mWebSettingsImpl.isAdBlock());
                        }
                        break;
                    case WebView.HitTestResult.ANCHOR_TYPE:
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                        // When the bundle has no link, the hit result's extra is used, and the
                        // link menu is shown even if the link is still empty.
                        if (TextUtils.isEmpty(href)) {
                            href = data.getExtra();
                        }
                        result = ContextMenuData.create(0, getUrl(), href, title, "", src, title);
                        ContextMenuDialog linkMenu = new ContextMenuDialog(mActivity, result, new
                                ContextMenuHandler(mTab, mProvider, mActivity));
                        linkMenu.show(KWebPage.this,mWebSettingsImpl.isNightMode(),
                                sLongPressX,sLongPressY,mWebSettingsImpl.isAdBlock());
                        break;
                }
            }
        };
        // The message goes to the provider; when mProvider is null it is never sent and no menu
        // appears.
        requestFocusNodeHref(handler.obtainMessage());
    }

    /**
     * Touch coordinates are relative to this page, and the event is always passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch-down is kept as the point where a long-press menu would open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            sLongPressX = (int) ev.getX();
            sLongPressY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void addJavascriptInterface(Object object, String interfaceName) {
        if (mProvider != null) {
            mProvider.addJavascriptInterface(object, interfaceName);
        }
    }

    @Override
    public boolean canGoBack() {
        // Because && binds tighter than ||, this is true whenever the end drawer is open. A back
        // press then closes the drawer through goBack before any page history is used.
        return super.isDrawerOpen(Gravity.END) || mProvider != null && mProvider.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return mProvider != null && mProvider.canGoForward();
    }

    @Override
    public boolean canScroll() {
        // Always reports that the page can scroll, whether or not a provider exists.
        return true;
    }

    @Override
    public Picture capturePicture() {
        if (mProvider != null) {
            return mProvider.capturePicture();
        }
        return null;
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (mProvider != null) {
            mProvider.clearCache(includeDiskFiles);
        }
    }

    @Override
    public void clearFindMatches() {
        if (mProvider != null) {
            mProvider.clearFindMatches();
        }
    }


    @Override
    public void clearFormData() {
        if (mProvider != null) {
            mProvider.clearFormData();
        }
    }

    @Override
    public void clearHistory() {
        if (mProvider != null) {
            mProvider.clearHistory();
        }
    }

    @Override
    public void clearSslPreferences() {
        if (mProvider != null) {
            mProvider.clearSslPreferences();
        }
    }


    @Override
    public BackForwardList copyBackForwardList() {
        if (mProvider != null) {
            return mProvider.copyBackForwardList();
        }
        return null;
    }

    /**
     * Order matters: the client is destroyed, then the provider's settings are unregistered, then
     * the provider is destroyed. If the provider was never built, only the drawer listener is
     * removed.
     */
    @Override
    public void destroy() {
        if (mProvider != null) {
            if (mWebViewClientImpl != null) {
                mWebViewClientImpl.destroy();
            }
            mWebSettingsImpl.unregisterSettings(mProvider.getSettings(), mWebViewClientImpl);
            mProvider.destroy();
        }
        releaseDrawerLayout();
    }

    @Override
    public void evaluateJavascript(String script, boolean useWebView) {
        if (mProvider != null) {
            mProvider.evaluateJavascript(script, useWebView);
        }
    }

    @Override
    public void evaluateJavascript(String script, boolean useWebView, ValueCallback<String> resultCallback) {
        if (mProvider != null) {
            mProvider.evaluateJavascript(script, useWebView, resultCallback);
        }
    }

    @Override
    public void findNext(boolean forward) {
        if (mProvider != null) {
            mProvider.findNext(forward);
        }
    }

    @Override
    public void findString(String text) {
        if (mProvider != null) {
            mProvider.findString(text);
        }
    }


    @Override
    public void freeMemory() {
        if (mProvider != null) {
            mProvider.freeMemory();
        }
    }

    @Override
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        if (mProvider != null) return mProvider.getBitmap(config, width, height);
        return null;
    }

    @Override
    public SslCertificate getCertificate() {
        if (mProvider != null) {
            return mProvider.getCertificate();
        }
        return null;
    }

    @Override
    public int getContentHeight() {
        if (mProvider != null) {
            return mProvider.getContentHeight();
        }
        return 0;
    }

    @Override
    public Bitmap getFavicon() {
        // The favicon comes from the client, not the provider, so it is null until the provider is
        // built.
        if (mWebViewClientImpl == null) return null;
        return mWebViewClientImpl.getFavicon();
    }

    @Override
    public HitTestData getHitTestResult() {
        if (mProvider != null) {
            return mProvider.getHitTestResult();
        }
        return null;
    }

    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        // Always returns an empty array; no stored credentials are read.
        return new String[0];
    }

    @Override
    public String getOriginalUrl() {
        if (mProvider != null) {
            return mProvider.getOriginalUrl();
        }
        // Returns an empty string rather than null while there is no provider.
        return "";
    }

    @Override
    public int getProgress() {
        if (mProvider != null) {
            return mProvider.getProgress();
        }
        return 0;
    }

    /**
     * Returns the provider's outer view, which sits inside the refresh layout; getView returns
     * this page instead.
     */
    public View getProviderView() {
        if (mProvider != null) {
            return mProvider.getView();
        }
        return null;
    }

    @Override
    public View getProviderWebView() {
        if (mProvider != null) {
            return mProvider.getWebView();
        }
        return null;
    }

    @Override
    public int getSecurityLevel() {
        // The level is the one loadUrl last set on the client; it is 0 while there is no client.
        if (mWebViewClientImpl == null) return 0;
        return mWebViewClientImpl.getSecurityLevel();
    }

    @Override
    public IKWebSettings getSettings() {
        if (mProvider != null) {
            return mProvider.getSettings();
        }
        return null;
    }

    @Override
    public String getTitle() {
        //延时读取
        if (mWebViewClientImpl != null) {
            // Read from the client on every call, so once a client exists the title given to init
            // is replaced.
            mTitle = mWebViewClientImpl.readTitle();
        }
        return mTitle;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getUrl() {
        //延时读取
        if (mWebViewClientImpl != null) {
            // Refreshed from the client on each call; before the provider exists it returns the
            // URL from init or from the last loadUrl.
            mUrl = mWebViewClientImpl.currentUrl();
        }
        return mUrl;
    }

    @Override
    public String getUserAgentString() {
        // Reads the agent string from the provider's settings on each call, so it reflects any
        // change made by loadUrl or setUseDesktopUserAgent.
        return mProvider == null ? "" : mProvider.getSettings().getUserAgentString();
    }

    @Override
    public int getVerticalScrollRange() {
        if (mProvider != null) {
            return mProvider.getVerticalScrollRange();
        }
        return 0;
    }

    @Override
    public View getView() {
        // Returns this whole page, drawer included, not the inner web view.
        return this;
    }

    @Override
    public AWebView getWebView() {
        if (mProvider != null) {
            return mProvider.getWebView();
        }
        return null;

    }

    @Override
    public void goBack() {
        // An open resource drawer is closed instead of navigating back, which matches canGoBack.
        if (super.isDrawerOpen(Gravity.END)) {
            showResourceView(false);
        } else if (mProvider != null) {
            mProvider.goBack();
        }
    }

    @Override
    public void goForward() {
        if (mProvider != null) {
            mProvider.goForward();
        }
    }

    @Override
    public void initWebViewItem(LoadRequest params) {

    }

    /**
     * isWebViewCache为true时不立即创建BrowserWebView，延迟到onResume时再创建
     */
    public void init(String title, LoadRequest params, Activity activity, Tab tab, boolean
            isWebViewCache) {

        // Fields are stored before any provider work, because initWebViewProvider reads mTab,
        // mActivity and mLoadRequest without null checks.
        mTitle = title;
        mLoadRequest = params;
        mUrl = params.getUrl();
        mTab = tab;
        mActivity = activity;

        // With caching requested, nothing is built now; onResume builds the provider the first
        // time it finds mProvider null.
        if (isWebViewCache) return;
        initWebViewProvider();
    }

    public void init(String title, String url, Activity activity, Tab tab, boolean
            isWebViewCache) {
        mTitle = title;
        mUrl = url;
        // This overload wraps the plain URL in a new LoadRequest and then follows the same path as
        // the other init.
        mLoadRequest = new LoadRequest(mUrl);
        mTab = tab;
        mActivity = activity;

        if (isWebViewCache) return;
        initWebViewProvider();
    }



    @Override
    public boolean isDesktopUserAgent() {

        boolean isDesktopUA = false;
        if (mProvider != null) {
            // Desktop mode is detected by exact string equality between the provider's current
            // agent and the configured custom agent.
            String currentUserAgent = mProvider.getSettings().getUserAgentString();
            isDesktopUA = BrowserCore.getInstance().getSettings().getCustomUserAgent().equals(currentUserAgent);
        }
        return isDesktopUA;
    }

    @Override
    public boolean isLoading() {
        return mWebViewClientImpl != null && mWebViewClientImpl.isLoading();
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String
            encoding, String historyUrl) {
        if (mProvider != null) {
            mProvider.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadUrl(LoadRequest params) {
        String url = params.getUrl();
        // Requests with an empty URL, or made before a provider exists, are ignored without any
        // change to mUrl.
        if (mProvider == null || TextUtils.isEmpty(url)) return;
        if (UrlChecker.needsChromeUserAgent(url)) {
            String userAgent = PrefWebSettings.getChromeUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                // The Chrome agent is applied only when one is configured; this method never
                // restores the previous agent.
                mProvider.getSettings().setUserAgentString(userAgent);
            }
        }
        mProvider.loadUrl(params);
        this.mUrl = url;
        //根据url设置安全等级
        mWebViewClientImpl.setSecurityLevel(StringUtils.isHttps(url) ? 1 : 0);
    }

    @Override
    public void onPause() {
        if (mProvider != null) {
            mProvider.onPause();
        }
    }

    @Override
    public void onResume() {
        // This is where deferred creation happens: the first resume of a cached page builds the
        // provider, so init must already have run.
        if (mProvider == null) {
            initWebViewProvider();
        }
        if (mProvider != null) {
            mProvider.onResume();
        }
    }

    @Override
    public void onUploadResult(int requestCode, int resultCode, Intent data) {
        if (mWebViewClientImpl != null) {
            // Results from a started activity, such as a file chooser, go to the client that
            // started it.
            mWebViewClientImpl.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return mProvider != null && mProvider.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        return mProvider != null && mProvider.pageUp(top);
    }

    @Override
    public void pauseTimers() {
        if (mProvider != null) {
            mProvider.pauseTimers();
        }
    }

    @Override
    public void reload() {
        if (mProvider != null) {
            mProvider.reload();
        }
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
        if (mProvider != null) {
            mProvider.removeJavascriptInterface(interfaceName);
        }
    }

    @Override
    public void requestFocusNodeHref(Message msg) {
        if (mProvider != null) {
            mProvider.requestFocusNodeHref(msg);
        }
    }

    public BackForwardList restoreState(Bundle inState) {
        // Returns null without reading the bundle; saveState also returns null without writing to
        // its bundle.
        return null;
    }

    @Override
    public void resumeTimers() {
        if (mProvider != null) {
            mProvider.resumeTimers();
        }
    }

    public BackForwardList saveState(Bundle outState) {
        return null;
    }

    @Override
    public void saveWebArchive(String filename, boolean autoname, ResultCallback<String>
            resultCallback) {
        if (mProvider != null) {
            mProvider.saveWebArchive(filename, autoname, resultCallback);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Also forwards to the provider when one exists; during provider creation it only colors
        // this layout.
        super.setBackgroundColor(color);
        if (mProvider != null) {
            mProvider.setBackgroundColor(color);
        }
    }

    @Override
    public void setCacheChangeListener(CacheChangeListener listener) {
        if (mProvider != null) {
            mProvider.setCacheChangeListener(listener);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
        if (mProvider != null) {
            mProvider.setDownloadListener(listener);
        }
    }

    @Override
    public void setFindListener(FindListener listener) {
        if (mProvider != null) {
            mProvider.setFindListener(listener);
        }
    }

    @Override
    public void setForceZoom(boolean forceZoom) {

        if (mProvider != null) {
            // Uses the activity's application context, so mActivity must already be set by init.
            ContentFilter.applyForceZoom(mActivity.getApplicationContext(), mProvider, forceZoom);
        }
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        if (mProvider != null) {
            mProvider.setOnLongClickListener(listener);
        }
    }

    @Override
    public void setOnScrollChangedListener(ScrollListener listener) {
        if (mProvider != null) {
            mProvider.setOnScrollChangedListener(listener);
        }
    }

    @Override
    public void setOnTouchEventListener(TouchEventListener listener) {
        if (mProvider != null) {
            mProvider.setOnTouchEventListener(listener);
        }
    }

    @Override
    public void setSwipeRefresh(boolean enable) {
        // This override lasts only until the next page finishes loading, when the page-finished
        // handler recomputes the enabled state from the setting and the URL.
        mSwipeRefreshLayout.setEnabled(enable);
    }

    @Override
    public void setUseDesktopUserAgent(boolean useDesktopUserAgent, boolean reloadOnUAChange) {
        if (mProvider != null) {
            IWebSettings webSettings = BrowserCore.getInstance().getSettings();
            // The desktop agent is the configured custom agent and the mobile one is the default
            // agent; nothing changes when there is no provider.
            String userAgent = useDesktopUserAgent ? webSettings.getCustomUserAgent() :
                    webSettings.getDefaultUserAgent();
            mProvider.getSettings().setUserAgentString(userAgent);

            if (reloadOnUAChange) {
                // The new agent reaches the server only on the next request, so a reload is done
                // only when the caller asks for it.
                mProvider.reload();
            }
        }
    }

    @Override
    public void setWebViewChromeClient(WebChromeClientApi client) {
        if (mProvider != null) {
            mProvider.setWebViewChromeClient(client);
        }
    }

    @Override
    public void setWebViewClient(WebViewClientApi client) {
        if (mProvider != null) {
            mProvider.setWebViewClient(client);
        }
    }

    @Override
    public void showResourceView(boolean show) {
        // Tracks whether this call created the resource view, which decides below whether opening
        // is delayed.
        boolean resourceViewCreated = false;
        if (mResourceView == null) {
            resourceViewCreated = true;
            initResourceLayout();
        }
        if (show) {
            // The night-mode flag is refreshed on each show, because the view keeps the value it
            // was created with.
            mResourceView.setNightMode(mWebSettingsImpl.isNightMode());
            if (resourceViewCreated) {
                // Opening a drawer that was just added is posted 50 ms later, while later shows
                // open it at once. A close request with no resource view yet still creates the
                // view before closing.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openDrawer(Gravity.END);
                    }
                }, 50);
            } else {
                super.openDrawer(Gravity.END);
            }
        } else {
            super.closeDrawer(Gravity.END);
        }
    }

    public void showWebPageInfo() {
        // Title and URL show on every page; "View certificate" only where the page has one.
        if (mProvider != null && !mActivity.isFinishing()) {
            String title = mProvider.getTitle();
            String url = mProvider.getUrl();
            View view = LayoutInflater.from(mActivity).inflate(R.layout.dlg_webpage_info, null);
            TextView titleTv = view.findViewById(R.id.title);
            TextView urlTv = view.findViewById(R.id.url);
            titleTv.setText(title);
            urlTv.setText(url);
            new MaterialDialog.Builder(mActivity)
                    .theme(mWebSettingsImpl.isNightMode() ? Theme.DARK : Theme.LIGHT)
                    .title(R.string.web_page_info_titile)
                    .customView(view, false)
                    .negativeText(R.string.cancel)
                    .neutralText(mProvider.getCertificate() != null ? R.string.view_certificate : 0)
                    .cancelable(true)
                    .autoDismiss(false)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (which == DialogAction.NEGATIVE) {
                                dialog.dismiss();
                            } else if (which == DialogAction.NEUTRAL) {
                                SslErrorDialog.showCertificate(mActivity, mProvider.getCertificate(), R.string
                                        .certificate_info_titile, -1, "");
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void stopLoading() {
        // Stops the current load; the refresh spinner is left to the error and page-finished
        // handlers.
        if (mProvider != null) {
            mProvider.stopLoading();
        }
    }

}
