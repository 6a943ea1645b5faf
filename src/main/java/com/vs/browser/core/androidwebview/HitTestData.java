/*
 * Copies the type and extra of a WebView hit-test result at construction, so later reads return
 * those stored values through the core hit-test interface.
 */
package com.vs.browser.core.androidwebview;

import android.webkit.WebView;

public class HitTestData implements com.vs.browser.core.apis.HitTestData {
    private int type;
    private String extra;
    
    public HitTestData(WebView.HitTestResult result) {
        type = result.getType();
        extra = result.getExtra();
    }
    
    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getExtra() {
        return extra;
    }
}
