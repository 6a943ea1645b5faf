package com.vs.browser.ui.searchinput;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.commontools.analytics.Analytics;
import com.vs.commontools.utils.StringUtils;

/**
 * The search overlay of the browser screen: a SearchInputView shown over the page in the
 * container. A search opens in the current tab.
 */
public class SearchInputManager implements SearchInputView.SearchCallback {

    private Activity mActivity;
    private ViewGroup mContainer;
    private SearchInputView mSearchInputView;

    public SearchInputManager(Activity activity, ViewGroup container) {
        mActivity = activity;
        mContainer = container;

        mSearchInputView = new SearchInputView(activity);
        mSearchInputView.init(this, null);
        mContainer.addView(mSearchInputView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay with the display text of the url (keywords of a results page, "" for the
     * home page), focused, with the keyboard.
     */
    public void show(String url) {
        mContainer.setVisibility(View.VISIBLE);
        mSearchInputView.setSearchUrl(url);
    }

    public boolean isShowing() {
        return mContainer.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        mSearchInputView.cancelPendingSearch();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);
        }
        mContainer.setVisibility(View.GONE);
    }

    public void onNightModeChanged(boolean nightMode, ThemeInfo themeInfo) {
        mSearchInputView.applyTheme(nightMode, themeInfo);
    }

    /**
     * Suggestions then come from the new engine's service. The engine icon is updated on the next
     * show.
     */
    public void onSearchEngineChanged() {
        mSearchInputView.cancelPendingSearch();
        mSearchInputView.chooseSuggestionSource();
    }

    @Override
    public void cancelSearch() {
        hide();
    }

    /**
     * A URL is opened as typed (with "http://" added when it has no scheme); other text is
     * searched with the chosen engine and kept in the search history unless incognito. Empty text
     * does nothing.
     */
    @Override
    public void startSearch(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        TabModelSelector tabModel = BrowserCore.getInstance().getTabModel();
        String searchUrl;
        if (StringUtils.isUrl(text)) {
            searchUrl = StringUtils.formatUrl(text);
        } else {
            SearchEngineManager searchEngineManager = AppDataProvider.getInstance().getSearchEngineManager();
            String engineName = AppDataProvider.getInstance().getSettings().getSearchEngine();
            searchUrl = searchEngineManager.buildSearchUrl(engineName, text);

            // Incognito searches (incognito setting or incognito tabs) are not added to the history.
            if (!BrowserCore.getInstance().getSettings().isIncognitoMode() && !tabModel.isIncognitoSelected()) {
                AppDataProvider.getInstance().getSearchHistory().add(text);
            }

            Analytics.logEvent("search_engine_" + engineName);
        }

        Tab tab = tabModel.getCurrentTab();
        if (tab != null) {
            tab.loadUrl(searchUrl);
        } else {
            tabModel.createTab(searchUrl, TabModel.TabLaunchType.FROM_LINK, null, tabModel.isIncognitoSelected());
        }
        hide();
    }
}
