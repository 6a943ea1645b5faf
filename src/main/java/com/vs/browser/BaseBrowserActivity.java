package com.vs.browser;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.settings.UiSettings;

/**
 * Base of the browser screen: shows the layout of getLayoutResId and sets the fields the screen
 * works with before the subclass's onCreate goes on.
 * <p>
 * The tab model is closed in onDestroy, before the subclass releases its managers, so they keep
 * their own reference to it and must not read it from BrowserCore any more.
 */
public abstract class BaseBrowserActivity extends AppCompatActivity {

    /**
     * Most tabs open at once, normal and incognito together.
     */
    private static final int MAX_TAB_COUNT = 50;

    protected Context mContext;
    protected UiSettings mAppSettings;
    protected IWebSettings mWebSettings;
    protected TabModelSelector mTabModelSelector;

    public abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        mContext = this;
        mAppSettings = AppDataProvider.getInstance().getSettings();

        BrowserCore browserCore = BrowserCore.getInstance();
        mWebSettings = browserCore.getSettings();
        browserCore.createTabModel(this, MAX_TAB_COUNT);
        mTabModelSelector = browserCore.getTabModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BrowserCore.getInstance().closeTabModel();
    }
}
