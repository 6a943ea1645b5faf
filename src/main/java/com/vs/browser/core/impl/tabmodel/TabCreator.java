package com.vs.browser.core.impl.tabmodel;

import com.vs.browser.core.impl.tab.Tab;

/**
 * Opens new tabs.
 */
public interface TabCreator {

    /**
     * Opens the url in a new tab after its parent (or at the end) of the normal or the incognito
     * list. Returns null when the tab limit is reached.
     */
    Tab createTab(String url, TabModel.TabLaunchType type, Tab parent, boolean incognito);

    /**
     * Opens a new-tab page ("v://newtab/") and shows it. Returns null when the tab limit is
     * reached.
     */
    Tab launchNtp();
}
