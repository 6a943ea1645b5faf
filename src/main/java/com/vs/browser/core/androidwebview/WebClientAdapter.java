/*
 * Bridges WebViewClient callbacks to a WebViewClientApi listener and to the BrowserWebView that
 * owns the views. Page start and finish also push the url into the owner, through setUrl on a
 * WebViewAdapter or setCurrentUrl on a TabWebController. The listener decides url overrides first.
 * For a TabWebController with webview caching enabled in the global settings, an unclaimed link
 * then opens as a new history entry. The listener is read on every callback, so it must be set
 * through setListener before the first page event.
 */
package com.vs.browser.core.androidwebview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.apis.ClientHandler;
import com.vs.browser.core.apis.WebViewClientApi;
import com.vs.browser.core.impl.settings.IWebSettings;

public class WebClientAdapter extends WebViewClient {
    /**
     * Wraps the platform auth handler in the ClientHandler interface, so the listener can supply
     * credentials or cancel without touching WebView types; a new wrapper is made per request.
     */
    private static class HttpAuthRequest implements ClientHandler {
        private HttpAuthHandler handler;
        private String host, realm;
        
        HttpAuthRequest(HttpAuthHandler handler, String host, String realm) {
            this.handler = handler;
            this.host = host;
            this.realm = realm;
        }

        @Override
        public void cancel() {
            handler.cancel();
        }

        @Override
        public void proceed(String username, String password) {
            handler.proceed(username, password);
        }

        @Override
        public String getHost() {
            return this.host;
        }

        @Override
        public String getRealm() {
            return this.realm;
        }
    }
    
    private final BrowserWebView owner;
    private WebViewClientApi listener;
    /**
     * Global browser settings taken from BrowserCore at construction; only isWebviewCache is read,
     * when deciding url overrides.
     */
    private final IWebSettings settings;

    public WebClientAdapter(BrowserWebView owner) {
        this.owner = owner;
        settings = BrowserCore.getInstance().getSettings();
    }
    
    /**
     * Owners of any other type are not told the url.
     */
    private void notifyOwnerPageUrl(String url) {
        if (owner instanceof WebViewAdapter) {
            ((WebViewAdapter)owner).setUrl(url);
        } else if (owner instanceof TabWebController) {
            ((TabWebController)owner).setCurrentUrl(url);
        }
    }

    public WebViewClientApi getListener() {
        return listener;
    }

    public void setListener(WebViewClientApi listener) {
        this.listener = listener;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url,boolean isReload) {
        listener.onUpdateVisitedHistory(url, isReload);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        listener.onLoadResource(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        listener.onPageFinished(url);
        notifyOwnerPageUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // On page start the owner learns the url before the listener runs; on page finish the
        // listener runs first.
        notifyOwnerPageUrl(url);
        listener.onPageStarted(url, favicon);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        listener.onReceivedError(owner,errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view,WebResourceRequest request,WebResourceError error) {
        // This overload reports errors only above API 22, and only those of the main frame. The
        // description is concatenated into a string, so a null description becomes "null".
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1 && request!= null && error != null && request.isForMainFrame())
            listener.onReceivedError(owner,error.getErrorCode(), ""+error.getDescription(), request.getUrl().toString());
    }
    
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        listener.onReceivedHttpAuthRequest(new HttpAuthRequest(handler, host, realm));
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
        listener.onReceivedSslError(handler, error);
    }
    
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        listener.onScaleChanged(oldScale, newScale);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,WebResourceRequest request) {
        // Above API 21 the request is reduced to its url string for the listener; on API 21 the
        // base implementation handles it.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? listener.shouldInterceptRequest("" + request.getUrl()) : super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return listener.shouldInterceptRequest(url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return listener.shouldOverrideKeyEvent(event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
            WebResourceRequest request) {
        // Above API 21 this funnels into the string overload, so both paths share the decision
        // logic below.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? shouldOverrideUrlLoading(view, "" + request.getUrl())
                : super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A WebViewAdapter owner leaves the decision wholly to the listener. For a
        // TabWebController the listener may claim the url first. If it does not and caching is on,
        // loadUrlInNewEntry decides and returns false when no link was hit, so the current view
        // loads the url itself. The cast relies on the owner being one of these two types.
        if (owner instanceof WebViewAdapter) return listener.shouldOverrideUrlLoading(url);
        if (listener.shouldOverrideUrlLoading(url)) return true;
        if (settings.isWebviewCache()) return ((TabWebController) owner).loadUrlInNewEntry(url);
        else return super.shouldOverrideUrlLoading(view, url);
    }
}
