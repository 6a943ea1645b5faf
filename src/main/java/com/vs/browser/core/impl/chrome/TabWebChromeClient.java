/*
 * Serves one browser tab as its WebView client, handling page lifecycle, JavaScript dialogs, SSL
 * errors, uploads, new windows and fullscreen video. Page events update the title, url, favicon,
 * loading and security fields and are forwarded to the owning Tab through its notify methods. Page
 * start, commit, title and finish each reapply night mode or the custom page color from
 * PrefWebSettings. Each upload request creates a new FileChooser whose result must come back
 * through onActivityResult, and destroy cancels any chooser that is still unanswered. Per-page
 * flags such as sslDialogShown, jsInterfaceAdded and errorPageLoaded are reset in onPageStarted,
 * so each holds for one page load.
 */
package com.vs.browser.core.impl.chrome;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.R;
import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.apis.ClientHandler;
import com.vs.browser.core.apis.WebChromeClientApi;
import com.vs.browser.core.impl.download.DownloadHandler;
import com.vs.browser.core.impl.plugin.JsBridge;
import com.vs.browser.core.impl.plugin.adblock.ResourceInterceptor;
import com.vs.browser.core.impl.plugin.zoom.ContentFilter;
import com.vs.browser.core.impl.plugin.nightmode.NightModeHelper;
import com.vs.browser.core.impl.plugin.pagecolor.ScriptInjector;
import com.vs.browser.core.impl.sniffer.resource.PerfStats;
import com.vs.browser.core.impl.plugin.sniffer.RecordHelper;
import com.vs.browser.core.impl.ssl.SslErrorDialog;
import com.vs.browser.core.impl.url.UrlUtils;
import com.vs.browser.core.impl.settings.PrefWebSettings;
import com.vs.browser.core.impl.settings.SettingsChangeListener;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabCreator;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.view.KWebPage;
import com.vs.commontools.log.Logger;
import com.vs.commontools.utils.AppLauncher;
import com.vs.commontools.utils.AssetReader;
import com.vs.commontools.utils.IntentUtils;
import com.vs.commontools.utils.StringUtils;
import com.vs.commontools.utils.ThreadUtils;

public class TabWebChromeClient extends BaseTabClient implements WebChromeClientApi, SettingsChangeListener
{
    private final Context appContext;
    private final Activity activity;
    private final PrefWebSettings settings;
    private final ResourceInterceptor resourceInterceptor;
    private final BrowserWebView webView;
    /**
     * Cleared by destroy. Every notify call checks it for null, so WebView events that arrive
     * after destroy no longer reach the tab.
     */
    private Tab tab;

    /**
     * Replaced on every upload request; onActivityResult and cancelFileChooser act only on the
     * latest one.
     */
    private FileChooser fileChooser;
    /**
     * Created lazily by whichever fullscreen-video method runs first.
     */
    private FullscreenVideoHelper videoHelper;
    private JsBridge jsBridge;

    private String title;
    private String url;
    private Bitmap favicon;
    private boolean loading;
    /**
     * Set by destroy and checked by the SSL dialog callback, which may fire after the tab is gone.
     */
    private boolean destroyed = false;
    /**
     * Reset for each page: whether the SSL dialog was shown for this page, and whether the user
     * accepted it.
     */
    private boolean sslDialogShown;
    private boolean sslErrorProcessed;
    private boolean jsInterfaceAdded;
    private boolean errorPageLoaded;
    /**
     * Values set in this class: 0 after http navigation or a refused SSL error, 1 after https
     * navigation, 2 when an SSL error on another URL is accepted while at 1, and 3 when one on the
     * current URL is accepted.
     */
    private int securityLevel = 0;

    /**
     * Error page HTML shared by all instances, read once from the raw resource on first use.
     */
    private static String errorPageHtml = null;

    public TabWebChromeClient(Activity activity, Tab tab, BrowserWebView webView)
    {
        appContext = activity.getApplicationContext();

        this.activity = activity;
        this.tab = tab;
        this.webView = webView;

        // The bridge is built once; addJsInterface and removeJsInterface attach and detach this
        // same object.
        jsBridge = new JsBridge(appContext, webView);
        settings = (PrefWebSettings) BrowserCore.getInstance().getSettings();
        resourceInterceptor = ResourceInterceptor.getInstance();
    }

    /**
     * Offers to open a non-web URL in another app. This happens only when third-app opening is
     * enabled, the URL is not blocked and IntentUtils does not handle it specially. An installed
     * handler gets a confirmation dialog naming the app; with no handler, the intent's package, if
     * it has one, is opened in the market. Returns true in every case, so the WebView never loads
     * such a URL itself.
     */
    private boolean openThirdAppIntent(final Context context, boolean isNight, String url)
    {
        try
        {
            if (settings.isThirdApp() && !resourceInterceptor.isBlocked(url) && !IntentUtils.handleSpecialUrl(context, url))
            {
                // The URL is parsed as an intent: URI. Component and selector are cleared and
                // BROWSABLE is added, so only activities that accept browsable links can be
                // resolved.
                final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                PackageManager pm = context.getPackageManager();
                ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    PackageInfo packageInfo = pm.getPackageInfo(
                            resolveInfo.activityInfo.packageName, PackageManager.GET_ACTIVITIES);
                    CharSequence appName = packageInfo.applicationInfo.loadLabel(pm);
                    String hint = String.format(context.getString(
                            R.string.hint_open_third_app_content), appName);
                    new MaterialDialog.Builder(context).theme(isNight ? Theme.DARK : Theme.LIGHT)
                            .title(R.string.hint_open_third_app_title).content(hint).positiveText(R.string.open)
                            .negativeText(R.string.cancel).onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(MaterialDialog dialog,
                                                DialogAction which) {
                            if (which == DialogAction.POSITIVE) try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    }).show();
                } else {
                    String packageName = intent.getPackage();
                    if (!TextUtils.isEmpty(packageName)) {
                        AppLauncher.openInMarket(appContext, packageName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns false for web-scheme URLs so the WebView loads them; every other scheme is consumed
     * by openThirdAppIntent.
     */
    private boolean handleExternalUrl(String url)
    {
        if (!UrlUtils.isWebScheme(url)) {
            return openThirdAppIntent(activity, settings.isNightMode(), url);
        }
        return false;
    }

    /**
     * The flag makes this method and addJsInterface safe to call repeatedly without double
     * registration or removal.
     */
    private void removeJsInterface()
    {
        if (jsInterfaceAdded) {
            webView.removeJavascriptInterface("OnbibiBrowser");
            jsInterfaceAdded = false;
        }
    }

    private String getErrorPage()
    {
        if (errorPageHtml == null)
            errorPageHtml = AssetReader.readRawResource(appContext, R.raw.errorpage);
        return errorPageHtml;
    }

    @Override
    public void onCloseWindow() {}

    @Override
    public void onZoomChanged(float originZoom, float currentZoom)
    {
        super.onZoomChanged(originZoom, currentZoom);
    }

    @Override
    public void onProgressChanged(int progress)
    {
        if (tab != null) {
            tab.notifyProgressChanged(progress);
        }
    }

    /**
     * The host activity must forward results here. Only REQUEST_FILE_CHOOSER is handled, and it
     * reaches the latest FileChooser.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode) {
            case FileChooser.REQUEST_FILE_CHOOSER:
                if (fileChooser != null)
                    fileChooser.onActivityResult(resultCode, intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceivedIcon(Bitmap icon)
    {
        // Only a new or changed icon is stored. sameAs compares pixels, so a repeated identical
        // icon skips both the thumbnail task and the notification.
        if (icon != null && (favicon == null || !favicon.sameAs(icon)))
        {
            favicon = icon;
            if (tab != null)
            {
                if (!settings.isIncognitoMode()) {
                    // In incognito mode the icon is not passed to ThumbnailTask, but the tab is
                    // still told about it.
                    ThreadUtils.execute(new ThumbnailTask(appContext, webView.getUrl(), icon));
                }
                tab.notifyFaviconChanged();
            }
        }
    }

    /**
     * An error on the current URL sets level 3. An error on another URL sets 2 only when the level
     * was 1; all other cases leave the level unchanged.
     */
    @Override
    public void onSslErrorAccepted(SslError error)
    {
        if (error != null && !TextUtils.isEmpty(error.getUrl()))
        {
            if (error.getUrl().equals(currentUrl())) {
                setSecurityLevel(3);
            } else if (getSecurityLevel() == 1) {
                setSecurityLevel(2);
            }
        }
    }

    /**
     * Left empty; full-screen views are shown through onShowCustomViewLegacy.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {}

    @Override
    public void onShowCustomViewLegacy(View view, WebChromeClient.CustomViewCallback callback)
    {
        if (videoHelper == null) {
            videoHelper = new FullscreenVideoHelper(activity);
        }
        videoHelper.showCustomView(view, callback);
    }

    /**
     * getSslWarning sets the policy: 1 always proceeds, 2 always cancels and stops loading, and
     * any other value asks the user once per page through SslErrorDialog.
     */
    @Override
    public void onReceivedSslError(SslErrorHandler handler, final SslError error)
    {
        int accessSsl = settings.getSslWarning();
        if (accessSsl == 1) {
            handler.proceed();
            onSslErrorAccepted(error);
        } else if (accessSsl == 2) {
            handler.cancel();
            webView.stopLoading();
            setSecurityLevel(0);
        } else {
            Logger.debug("sslDialogShown=" + sslDialogShown + " sslErrorProcessed=" + sslErrorProcessed);
            if (sslDialogShown) {
                // Later errors of the same page follow the user's answer; until then they are refused.
                if (sslErrorProcessed) {
                    handler.proceed();
                    onSslErrorAccepted(error);
                } else {
                    handler.cancel();
                }
            } else {
                // The dialog's return value becomes sslDialogShown. If it returns false, the next
                // error on the page shows the dialog again.
                sslDialogShown = SslErrorDialog.show(activity, settings.isNightMode(), handler, error, new SslErrorDialog.SslErrorCallback() {
                    @Override
                    public void onResult(boolean result)
                    {
                        // The answer may arrive after destroy, in which case it is dropped.
                        if (!destroyed) {
                            try {
                                sslErrorProcessed = result;
                                if (result) {
                                    onSslErrorAccepted(error);
                                } else {
                                    webView.stopLoading();
                                    setSecurityLevel(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture)
    {
        // A fresh FileChooser per request, so callbacks and camera paths never carry over from an
        // earlier upload.
        fileChooser = new FileChooser(activity);
        fileChooser.showAcceptTypeChooser(uploadFile, acceptType);
    }

    @Override
    public void onHttpAuthRequest(ClientHandler handler)
    {
        DownloadHandler.showHttpAuthDialog(activity, handler, settings.isNightMode());
    }

    @Override
    public void onReceivedError(BrowserWebView view, int errorCode, String description, String failingUrl)
    {
        // Only http(s) failures whose URL matches the page being loaded are handled; errors for
        // other URLs are ignored.
        if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(this.url))
        {
            view.stopLoading();
            // errorPageLoaded keeps the error page, which is loaded with the failing URL as its
            // base, from being loaded a second time. It resets on the next onPageStarted.
            if (!errorPageLoaded) {
                errorPageLoaded = true;
                view.loadDataWithBaseURL(failingUrl, getErrorPage(), "text/html", "utf-8", failingUrl);
            }
            loading = false;
            if (tab != null) {
                tab.notifyReceivedError(errorCode);
            }
        }
    }

    @Override
    public void onReceivedTitle(String title)
    {
        this.title = title;
        if (tab != null) {
            tab.notifyTitleChanged();
        }
        // Theming is applied again here, as it is in onPageStarted, onPageCommit and
        // onPageFinished.
        if (settings.isNightMode()) {
            NightModeHelper.apply(appContext, webView, true);
        } else if (!settings.isWebPageColorWhite()) {
            ScriptInjector.applyPageColor(appContext, webView, settings.getWebPageColor());
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon)
    {
        // Starts a page load. It resets per-page SSL, JS-interface and error-page state, notifies
        // the tab, sets the background to match night mode, reapplies theming, adds the JS bridge
        // and resets sniffer stats.
        Logger.debug("onPageStarted url=%s", url);

        this.url = url;
        loading = true;
        sslDialogShown = false;
        sslErrorProcessed = false;
        // The flag is cleared without removing the interface, so addJsInterface below registers
        // the bridge again for the new page.
        jsInterfaceAdded = false;
        errorPageLoaded = false;

        if (tab != null) {
            tab.notifyPageStarted();
        }

        boolean isNight = settings.isNightMode();
        webView.getView().setBackgroundColor(isNight ? Color.BLACK : Color.WHITE);

        if (isNight) {
            NightModeHelper.apply(appContext, webView, true);
        } else if (!settings.isWebPageColorWhite()) {
            ScriptInjector.applyPageColor(appContext, webView, settings.getWebPageColor());
        }

        addJsInterface();

        if (settings.isResourcesSniffer()) {
            PerfStats.reset();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
    {
        // getAccessLocation: 0 prompts the user, 1 grants and retains the choice, 2 denies without
        // retaining it. Any other value leaves the callback unanswered.
        int accessLocation = settings.getAccessLocation();
        if (accessLocation == 0) {
            GeoPermissionHelper.showPrompt(activity, settings.isNightMode(), origin, callback);
        } else if (accessLocation == 1) {
            callback.invoke(origin, true, true);
        } else if (accessLocation == 2) {
            callback.invoke(origin, false, false);
        }
    }

    @Override
    public void onPageCommit(String url, boolean loadByPost)
    {
        if (settings.isNightMode()) {
            NightModeHelper.apply(appContext, webView, true);
        } else if (!settings.isWebPageColorWhite()) {
            ScriptInjector.applyPageColor(appContext, webView, settings.getWebPageColor());
        }
    }

    @Override
    public void applyNightMode(boolean night)
    {
        // Turning night mode off while a custom page color is set applies that color instead of
        // calling NightModeHelper. In every other case NightModeHelper receives the flag as given.
        if (webView != null)
            if (!night && !settings.isWebPageColorWhite()) {
                ScriptInjector.applyPageColor(appContext, webView, settings.getWebPageColor());
            } else {
                NightModeHelper.apply(appContext, webView, night);
            }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateWindow(View view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        if (isUserGesture) {
            try
            {
                TabCreator tabModel = BrowserCore.getInstance().getTabModel();
                if (tabModel != null)
                {
                    Tab newTab = tabModel.createTab("v://newwindow/", TabModel.TabLaunchType.FROM_LINK, tab, tab != null && tab.isIncognito());
                    if (newTab != null)
                    {
                        KWebPage implWebPage = (KWebPage) newTab.getWebPage();
                        AWebView awebView = implWebPage.getWebView();
                        if (awebView != null)
                        {
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(awebView);
                            resultMsg.sendToTarget();
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        return false;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> uploaderCallback, WebChromeClient.FileChooserParams params)
    {
        // Always returns true, so the WebView waits for the callback. FileChooser answers it, or
        // cancelFileChooser answers with an empty result if it never did.
        fileChooser = new FileChooser(activity);
        fileChooser.showFileChooser(uploaderCallback, params);
        return true;
    }

    @Override
    public boolean onJsAlert(String url, String message, JsResult result)
    {
        return false; // let the alert show
    }

    @Override
    public boolean onJsPrompt(String url, String message, String callback, JsPromptResult result)
    {
        // Prompt, confirm and before-unload dialogs are all cancelled and consumed when popup
        // blocking is on. Otherwise returning false lets the WebView show its default dialog.
        boolean block = settings.isBlockPopupWindow();
        if (result != null && block) {
            result.cancel();
        }
        return block;
    }

    @Override
    public void onHideCustomView()
    {
        if (videoHelper == null) {
            videoHelper = new FullscreenVideoHelper(activity);
        }
        videoHelper.hideCustomView();
    }

    public void setSecurityLevel(int securityLevel)
    {
        // Every change is pushed to the tab so its security indicator follows.
        this.securityLevel = securityLevel;
        if (tab != null) {
            tab.notifySecurityLevelChanged();
        }
    }

    @Override
    public void onPageFinished(String url)
    {
        Logger.debug("onPageFinished url=%s", url);
        this.url = url;
        loading = false;

        if (tab != null) {
            tab.notifyPageFinished();
        }

        // History is recorded only when neither the app nor the tab is incognito. It uses only
        // http(s) URLs, taken from the WebView rather than from the callback argument.
        if (!settings.isIncognitoMode() && (tab == null || !tab.isIncognito())) {
            String newUrl = webView.getUrl();
            if (!TextUtils.isEmpty(newUrl) && newUrl.startsWith("http")) {
                ThreadUtils.execute(new HistoryTask(appContext, title, newUrl));
            }
        }

        if (settings.isNightMode()) {
            NightModeHelper.apply(appContext, webView, true);
        } else if (!settings.isWebPageColorWhite()) {
            ScriptInjector.applyPageColor(appContext, webView, settings.getWebPageColor());
        }

        // With sniffing on, the recorder script is injected once the page has finished loading.
        if (settings.isResourcesSniffer()) {
            RecordHelper.injectRecorder(appContext, webView);
        }

        if (settings.isForceZoom()) {
            ContentFilter.applyForceZoom(appContext, webView, true);
        }
        if (tab != null && tab.shouldFilterContent()) {
            ContentFilter.filter(appContext, webView);
        }

        // For http(s) pages with ad-block on, the blocking rules are injected and the blocked
        // count is saved through the settings and the tab.
        if (url.startsWith("http") && settings.isAdBlock())
        {
            resourceInterceptor.injectRules(webView, url);
            resourceInterceptor.saveBlockedCount(settings, tab);
        }
    }

    @Override
    public boolean onJsConfirm(String url, String message, JsResult result)
    {
        boolean block = settings.isBlockPopupWindow();
        if (result != null && block) {
            result.cancel();
        }
        return block;
    }

    @Override
    public Bitmap getDefaultVideoPoster()
    {
        if (videoHelper == null) {
            videoHelper = new FullscreenVideoHelper(activity);
        }
        return videoHelper.getDefaultVideoPoster();
    }

    @Override
    public void onResourceLoaded(String resourceUrl)
    {
        // Resource URLs are recorded against the current title and page URL only while sniffing is
        // on; any failure to record is ignored.
        if (settings.isResourcesSniffer()) {
            try {
                RecordHelper.record(readTitle(), currentUrl(), resourceUrl);
            } catch (Exception e) {}
        }
    }

    @Override
    public boolean onJsBeforeUnload(String url, String message, JsResult result)
    {
        boolean block = settings.isBlockPopupWindow();
        if (result != null && block)
            result.cancel();
        return block;
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        if (videoHelper == null) {
            videoHelper = new FullscreenVideoHelper(activity);
        }
        return videoHelper.getVideoLoadingProgressView();
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url)
    {
        // The security level is reset on every http(s) navigation, 1 for https and 0 otherwise,
        // whether or not an external app took the URL.
        boolean handled = handleExternalUrl(url);
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            setSecurityLevel(StringUtils.isHttps(url) ? 1 : 0);
        }
        return handled;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String requestUrl)
    {
        // Requests go through the interceptor only for http(s) URLs with ad-block on and a page
        // that is not whitelisted; the power flag is passed along. Everything else falls back to
        // the base class.
        boolean adblock = requestUrl.startsWith("http") && settings.isAdBlock()
                && !resourceInterceptor.isWhitelisted(webView.getUrl());
        return adblock ? resourceInterceptor.intercept(webView.getUrl(), requestUrl,
                settings.isPowerAdblock()) : super.shouldInterceptRequest(requestUrl);
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onRequestFocus() {}

    @Override
    public void applyPageColor(String color)
    {
        if (!settings.isNightMode()) {
            ScriptInjector.applyPageColor(appContext, webView, settings.getWebPageColor());
        }
    }

    public void destroy()
    {
        // destroyed is set first so a pending SSL dialog answer is ignored. The tab is then
        // detached, any open upload is answered with an empty result, and the JS bridge is
        // removed.
        destroyed = true;
        tab = null;

        cancelFileChooser();
        removeJsInterface();
    }

    public void addJsInterface()
    {
        if (!jsInterfaceAdded) {
            webView.addJavascriptInterface(jsBridge, "OnbibiBrowser");
            jsInterfaceAdded = true;
        }
    }

    /**
     * Prefers the WebView's current title and caches it; falls back to the last received title
     * when there is no WebView.
     */
    public String readTitle()
    {
        if (webView != null) {
            title = webView.getTitle();
        }
        return title;
    }

    public String currentUrl()
    {
        // Uses the WebView's live URL when one exists, which may differ from the url field set by
        // the page start and finish callbacks.
        return webView != null ? webView.getUrl() : url;
    }

    public Bitmap getFavicon()
    {
        return favicon;
    }

    public int getSecurityLevel()
    {
        return securityLevel;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void cancelFileChooser()
    {
        // Only a chooser that has not delivered yet is cancelled and dropped; a handled one stays
        // referenced.
        if (fileChooser != null && !fileChooser.isHandled()) {
            fileChooser.onActivityResult(Activity.RESULT_CANCELED, null);
            fileChooser = null;
        }
    }
}
