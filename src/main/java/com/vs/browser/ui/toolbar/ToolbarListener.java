package com.vs.browser.ui.toolbar;

import com.vs.browser.core.impl.tab.Tab;

/**
 * Told by ToolbarManager when another tab comes on screen, or the tab on screen switches between
 * the home view and its web page.
 */
public interface ToolbarListener {

    /**
     * @param tab the tab now on screen; null when no tab is left
     */
    void onTabChanged(Tab tab);
}
