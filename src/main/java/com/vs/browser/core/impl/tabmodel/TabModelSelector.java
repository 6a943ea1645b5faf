package com.vs.browser.core.impl.tabmodel;

import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabObserver;

/**
 * The browser's tabs: a normal and an incognito list, one of them selected, each with its current
 * tab. The same object is the activity's tab selector and the creator of new tabs.
 */
public interface TabModelSelector extends TabCreator {

    /**
     * The selected list (normal or incognito).
     */
    TabModel getCurrentModel();

    boolean isIncognitoSelected();

    /**
     * The normal (false) or the incognito (true) list, selected or not.
     */
    TabModel getModel(boolean incognito);

    /**
     * A creator whose launchNtp opens the page in the normal or the incognito list.
     */
    TabCreator getTabCreator(boolean incognito);

    /**
     * The current tab of the selected list, or null.
     */
    Tab getCurrentTab();

    /**
     * Number of tabs in the selected list.
     */
    int getTabCount();

    /**
     * Number of normal and incognito tabs together.
     */
    int getTotalTabCount();

    /**
     * Makes the tab the current one and selects its list.
     */
    void selectTab(Tab tab);

    /**
     * Closes and destroys the tab. If it was the current one, its parent becomes current, else
     * the tab before it, else the one after it.
     */
    void closeTab(Tab tab);

    /**
     * Stores the urls of the normal tabs and the current index.
     */
    void saveState();

    /**
     * Reads the stored tab list; restoreTabs opens it.
     */
    void loadState();

    /**
     * Opens the tabs read by loadState and, with setActiveTab, shows the stored current one.
     */
    void restoreTabs(boolean setActiveTab);

    /**
     * Number of tabs the last restoreTabs opened.
     */
    int getRestoredTabCount();

    /**
     * Deletes the stored tab list.
     */
    void clearState();

    void addObserver(TabObserver observer);

    void removeObserver(TabObserver observer);

    /**
     * Destroys every tab and drops the observers.
     */
    void destroy();
}
