package com.vs.browser.core.impl.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.R;
import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.impl.download.DownloadStarter;
import com.vs.browser.core.impl.plugin.adblock.ResourceInterceptor;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.ClipboardUtils;

/**
 * Carries out the long-press menu items for one page of a tab.
 */
public class ContextMenuHandler {
    private final Tab mTab;
    private final BrowserWebView mWebView;
    private final Activity mActivity;

    public ContextMenuHandler(Tab tab, BrowserWebView webView, Activity activity) {
        mTab = tab;
        mWebView = webView;
        mActivity = activity;
    }

    public void openUrl(String url) {
        mTab.loadUrl(url);
    }

    /**
     * Opens the url in a new tab behind this one, in the same (incognito or normal) mode; the
     * current tab stays selected.
     */
    public void openInBackground(String url) {
        TabModelSelector tabModel = BrowserCore.getInstance().getTabModel();
        if (tabModel != null) {
            tabModel.createTab(url, TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND, mTab, mTab.isIncognito());
        }
    }

    public void copy(String text) {
        ClipboardUtils.copyText(mActivity, text);
    }

    public void share(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.menu_share)));
    }

    /**
     * Downloads the url with this page's user agent, the page being the referer. Name and type
     * are left for the download module to guess.
     */
    public void download(String url, String pageUrl) {
        DownloadStarter.startDownload(mActivity, url, mWebView.getSettings().getUserAgentString(), null, null, 0,
                pageUrl);
    }

    /**
     * Stores the image as an ad element of the page's host (the rule {"src": imageSrc} is added to
     * the host's marked rules) and hides it on the page at once.
     */
    public void markAd(String pageUrl, String imageSrc) {
        JSONObject rule = new JSONObject();
        rule.put("src", imageSrc);
        AppDataProvider.getInstance().getDataManager().addAdblockRule(Uri.parse(pageUrl).getHost(),
                rule.toJSONString());
        ResourceInterceptor.getInstance().injectRules(mWebView, pageUrl);
    }
}
