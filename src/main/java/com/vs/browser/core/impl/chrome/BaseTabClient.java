package com.vs.browser.core.impl.chrome;

import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;

import com.vs.browser.core.apis.ClientHandler;
import com.vs.browser.core.apis.WebViewClientApi;
import com.vs.browser.core.impl.settings.SettingsChangeListener;

/**
 * Routes the engine and settings callbacks to the tab client's hooks: a loaded resource goes to
 * onResourceLoaded, a history update to onPageCommit, a scale change to onZoomChanged, key events to
 * dispatchKeyEvent, an HTTP-auth request to onHttpAuthRequest, a night-mode change to applyNightMode
 * and a page colour change to applyPageColor.
 */
public abstract class BaseTabClient implements WebViewClientApi, SettingsChangeListener
{
    public abstract void onSslErrorAccepted(SslError error);

    public abstract void onHttpAuthRequest(ClientHandler handler);

    public abstract void onPageCommit(String url, boolean loadByPost);

    public abstract void applyNightMode(boolean night);

    public abstract void onResourceLoaded(String resourceUrl);

    public abstract void applyPageColor(String color);

    public void onZoomChanged(float originZoom, float currentZoom) {}

    /**
     * Return true when the key was handled here; false lets the web view handle it.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url)
    {
        return null;
    }

    @Override
    public void onLoadResource(String url)
    {
        onResourceLoaded(url);
    }

    @Override
    public void onUpdateVisitedHistory(String url, boolean isReload)
    {
        onPageCommit(url, false);
    }

    @Override
    public void onScaleChanged(float oldScale, float newScale)
    {
        onZoomChanged(oldScale, newScale);
    }

    @Override
    public boolean onUnhandledKeyEvent(KeyEvent keyEvent)
    {
        return dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean shouldOverrideKeyEvent(KeyEvent keyEvent)
    {
        return dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onReceivedHttpAuthRequest(ClientHandler handler)
    {
        onHttpAuthRequest(handler);
    }

    @Override
    public void onNightModeChanged(boolean night)
    {
        applyNightMode(night);
    }

    @Override
    public void onWebPageColorChanged(String color)
    {
        applyPageColor(color);
    }

    public void onGeolocationPermissionsHidePrompt() {}

    /**
     * True lets the platform stop the long-running script, as the platform default does.
     */
    public boolean onJsTimeout()
    {
        return true;
    }
}
