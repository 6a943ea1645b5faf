package com.vs.browser.core.apis;

/**
 * The element under a press; type and extra as in WebView.HitTestResult.
 */
public interface HitTestData {

    public int getType();

    public String getExtra();
}
