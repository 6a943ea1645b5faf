package com.vs.browser.core.impl.tab;

/**
 * Hears what the tab model and its tabs report, e.g. for the toolbar. Page events come from every
 * tab, also from tabs in the background: compare the tab with the model's current tab.
 */
public interface TabObserver {

    /**
     * Another tab became the current one; null when no tab is left.
     */
    void onTabSelected(Tab tab);

    /**
     * A tab was added or closed, so the tab count changed.
     */
    void onTabListChanged();

    /**
     * The tab now shows another view (home view or web page): read getView() again.
     */
    void onContentChanged(Tab tab);

    void onPageStarted(Tab tab);

    void onPageFinished(Tab tab);

    void onProgressChanged(Tab tab, int progress);

    /**
     * Title, url, favicon or security level changed: read them again.
     */
    void onTabUpdated(Tab tab);

    void onReceivedError(Tab tab, int errorCode);
}
