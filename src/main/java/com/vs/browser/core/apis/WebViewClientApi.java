/*
 * Callback interface for navigation and loading events of a web view: URL overrides, page start
 * and finish, resource interception, errors, SSL and HTTP authentication, and scale and key
 * events.
 */
package com.vs.browser.core.apis;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;

/**
 * 访问Web时,Web全局处理
 */
public interface WebViewClientApi {

    public boolean shouldOverrideUrlLoading(String url);


    public void onLoadResource(String url);

    public void onPageFinished(String url);

    public WebResourceResponse shouldInterceptRequest(String url);


    public void onUpdateVisitedHistory(String url, boolean isReload) ;

    public void onPageStarted(String url, Bitmap bitmap);

    /**
     * The only callback here that is handed the BrowserWebView in which the error happened.
     */
    public void onReceivedError(BrowserWebView webView, int errorCode, String description, String failingUrl) ;

    public void onScaleChanged( float oldScale, float newScale) ;

    public void onReceivedSslError(SslErrorHandler sslErrorHandler, SslError sslError) ;

    public boolean onUnhandledKeyEvent( KeyEvent keyEvent) ;

    public void onReceivedHttpAuthRequest(ClientHandler handler) ;

    public boolean shouldOverrideKeyEvent(KeyEvent keyEvent) ;


}
