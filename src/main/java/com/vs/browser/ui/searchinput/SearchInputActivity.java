/*
 * Hosts the search input screen. startActivity launches it, optionally carrying a URL as intent
 * data, and onCreate hands that URL to the SearchInputView. The view then reports back through the
 * SearchCallback methods. startSearch turns the text into a URL, either directly or through the
 * configured search engine, opens it with UrlLauncher and finishes; cancelSearch only hides the
 * input and finishes. Both launch and finish call overridePendingTransition(0, 0), so no
 * transition animation plays.
 */
package com.vs.browser.ui.searchinput;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.onbibi.browser.R;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.commontools.analytics.Analytics;
import com.vs.commontools.utils.StringUtils;
import com.vs.commontools.utils.UrlLauncher;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class SearchInputActivity extends BaseSwipeBackActivity
        implements SearchInputView.SearchCallback{

    private SearchInputView mSearchInputView;

    public static void startActivity(Context context, String initSearch){
        Intent intent = new Intent(context, SearchInputActivity.class);
        if(StringUtils.isUrl(initSearch) && !initSearch.startsWith("v://")) {
            intent.setData(Uri.parse(initSearch));
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if(context instanceof Activity){
            ((Activity)context).overridePendingTransition(0, 0);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.au;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSearchInputView = findViewById(R.id.ls);

        // The data string is read only when data is present; otherwise null reaches init, which
        // leaves the box empty and hides its clear button.
        String url = null;
        if(getIntent().getData() != null){
            url = getIntent().getDataString();
        }

        mSearchInputView.init(this, url);
        mSearchInputView.applyTheme(AppDataProvider.getInstance().getSettings().isNightMode(), AppDataProvider.getInstance().getThemeManager().getCurrentTheme());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown so the view drops its callback, queued suggestion
        // message and layout listener once the activity is gone.
        mSearchInputView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void cancelSearch() {
        hideSoftInput();
        finish();
    }

    @Override
    public void startSearch(String text) {
        // Empty or null text is ignored and the screen stays open. URL-like text is only
        // normalised by formatUrl. Any other text, e.g. "cats", becomes the selected engine's
        // search URL, is stored in search history unless incognito mode is on, and logs an event
        // named "search_engine_" plus the engine name.
        if(!TextUtils.isEmpty(text)) {
            String searchUrl;

            if(StringUtils.isUrl(text)){
                searchUrl = StringUtils.formatUrl(text);
            }else {
                SearchEngineManager searchEngineManager = AppDataProvider.getInstance().getSearchEngineManager();
                String engineName = AppDataProvider.getInstance().getSettings().getSearchEngine();
                searchUrl = searchEngineManager.buildSearchUrl(engineName, text);

                if (!BrowserCore.getInstance().getSettings().isIncognitoMode()) {
                    AppDataProvider.getInstance().getSearchHistory().add(text);
                }

                Analytics.logEvent("search_engine_" + engineName);
            }

            hideSoftInput();

            UrlLauncher.openUrl(this, searchUrl, false);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }
}
