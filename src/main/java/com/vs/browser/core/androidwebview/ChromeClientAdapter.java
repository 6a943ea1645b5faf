/*
 * Bridges the platform WebChromeClient callbacks to a WebChromeClientApi listener: dialogs,
 * progress, titles, icons, window, geolocation, custom-view and file-chooser events. One instance
 * can be installed on several web views, as TabWebController does, and every event then goes to
 * whatever listener was set last. Most callbacks drop the WebView argument and pass only the event
 * data on.
 */
package com.vs.browser.core.androidwebview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.vs.browser.core.apis.WebChromeClientApi;

public class ChromeClientAdapter extends WebChromeClient {
    /**
     * Read on every callback. Most methods use it without a null check, so it has to be set before
     * the attached web view starts reporting events. The file-chooser paths test it for null.
     */
    private WebChromeClientApi listener;
    
    public void setListener(WebChromeClientApi newListener) {
        listener = newListener;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return listener.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return listener.getVideoLoadingProgressView();
    }

    @Override
    public void onCloseWindow(WebView window) {
        listener.onCloseWindow();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage msg) {
        return listener.onConsoleMessage(msg);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean userGesture, Message resultMsg) {
        return listener.onCreateWindow(view, isDialog, userGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        listener.onGeolocationPermissionsHidePrompt();
    }
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
        listener.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        listener.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
        return listener.onJsAlert(url, message, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,JsResult result) {
        return listener.onJsBeforeUnload(url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,JsResult result) {
        return listener.onJsConfirm(url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
        return listener.onJsPrompt(url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        return listener.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Permission requests are not forwarded to the listener; the base WebChromeClient handling
        // applies to both the request and its cancellation.
        super.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        listener.onProgressChanged(newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        listener.onReceivedIcon(icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        listener.onReceivedTitle(title);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation,CustomViewCallback callback) {
        listener.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The two-argument overload goes to a separately named listener method, so the listener
        // can tell it apart from the overload that carries a requested orientation.
        listener.onShowCustomViewLegacy(view, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returns true, telling the platform the chooser is handled, when no listener is set or
        // the device is below Lollipop. Otherwise the listener's own return value is passed back
        // unchanged.
        return listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? listener.onShowFileChooser(filePathCallback,fileChooserParams) : true;
    }

    /**
     * All three openFileChooser overloads funnel into the two-argument form, and this one supplies
     * an empty accept type. The listener always receives an empty capture string, even when the
     * three-argument form was given one.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        this.openFileChooser(uploadFile, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        if (listener != null) {
            listener.openFileChooser(uploadFile, acceptType, "");
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        this.openFileChooser(uploadFile, acceptType);
    }
}
