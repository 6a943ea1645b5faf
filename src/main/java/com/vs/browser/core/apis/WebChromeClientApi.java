/*
 * Callback interface for page-level browser events: load progress, title and icon, JavaScript
 * dialogs, console messages, full-screen custom views, new windows, file choosers and geolocation
 * prompts. None of its methods take a WebView parameter; WebViewAdapter passes an implementation
 * to its chrome adapter through setListener.
 */
package com.vs.browser.core.apis;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 访问Web时,Chrome全局处理
 */
public interface WebChromeClientApi {

    public void onProgressChanged(int newProgress);

    public void onReceivedTitle(String title);

    public void onReceivedIcon(Bitmap bitmap);

    public void onRequestFocus() ;

    public void onCloseWindow() ;

    public boolean onJsAlert(String url, String message, JsResult jsResult)  ;

    public boolean onJsConfirm( String url, String message, JsResult jsResult) ;

    public boolean onJsPrompt( String url, String message, String defaultValue, JsPromptResult jsPromptResult) ;

    public boolean onJsBeforeUnload( String url, String message, JsResult jsResult) ;

    public boolean onConsoleMessage( ConsoleMessage consoleMessage)  ;

    public Bitmap getDefaultVideoPoster()  ;

    public View getVideoLoadingProgressView()  ;

    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback)  ;

    /**
     * Variant of onShowCustomView without a requested orientation.
     */
    public void onShowCustomViewLegacy(View view, WebChromeClient.CustomViewCallback customViewCallback)  ;

    public void onHideCustomView() ;

    public boolean onCreateWindow( View view, boolean isDialog, boolean isUserGesture, Message message) ;


    /**
     * File-chooser callback with a single-Uri result; onShowFileChooser below is the variant that
     * returns a Uri array and receives chooser parameters.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture)  ;

    public boolean onBackPressed() ;


    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) ;

    public void onGeolocationPermissionsHidePrompt() ;

    public boolean onJsTimeout() ;

    public boolean onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) ;


}
