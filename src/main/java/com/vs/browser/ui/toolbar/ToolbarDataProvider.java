package com.vs.browser.ui.toolbar;

import com.vs.browser.core.impl.tab.Tab;

/**
 * Gives the bars the tab they act on.
 */
public interface ToolbarDataProvider {

    /**
     * The tab on screen, or null when there is none.
     */
    Tab getCurrentTab();
}
