package com.vs.browser.core.impl.tabmodel;

import com.vs.browser.core.impl.tab.Tab;

/**
 * One list of tabs: the normal tabs or the incognito tabs.
 */
public interface TabModel {

    /**
     * How a tab was opened. It decides whether the new tab becomes the current one.
     */
    public enum TabLaunchType {
        /**
         * A link that opens a new window, or "open" from another screen: shown at once.
         */
        FROM_LINK,
        /**
         * "Open in background" from a long-press menu: added without switching to it.
         */
        FROM_LONGPRESS_BACKGROUND,
        /**
         * "Open in new tab" from a long-press menu: shown at once.
         */
        FROM_LONGPRESS_FOREGROUND,
        /**
         * A new-tab page opened from the menu, the tabs button or at start.
         */
        FROM_MENU_OR_OVERVIEW,
        /**
         * A tab rebuilt from the saved tab list; the saved current index decides which is shown.
         */
        FROM_RESTORE,
    }

    int getCount();

    /**
     * The tab at the index of this list, or null when the index is out of range.
     */
    Tab getTabAt(int index);

    /**
     * Index of this list's current tab, -1 while the list is empty.
     */
    int getIndex();
}
