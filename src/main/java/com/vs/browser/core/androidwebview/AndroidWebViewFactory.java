package com.vs.browser.core.androidwebview;

import android.content.Context;

import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.apis.WebViewFactory;

public class AndroidWebViewFactory implements WebViewFactory {

    @Override
    public BrowserWebView createWebView(Context context, boolean privateMode, boolean useWebViewCache) {
        // useWebViewCache selects the multi-entry TabWebController. These two are the owner types
        // WebClientAdapter expects.
        if (useWebViewCache) return new TabWebController(context,privateMode);
        return new WebViewAdapter(context, privateMode);

    }

}
