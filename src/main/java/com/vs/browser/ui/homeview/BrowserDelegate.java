package com.vs.browser.ui.homeview;

/**
 * Actions the bars and the home page ask of the browser screen (BrowserActivity).
 */
public interface BrowserDelegate {

    /**
     * Opens a new tab on the home page, in the selected (normal or incognito) model.
     */
    void onAddNewTab();

    /**
     * The website grid of the home page entered (true) or left (false) edit mode.
     */
    void onEditModeChanged(boolean editing);

    void onHideMultiWindow();

    void onOpenInBackground(String url);

    void onOpenInNewTab(String url);

    /**
     * The user chose another search engine; the choice is already stored.
     */
    void onSearchEngineChanged();

    /**
     * Shows the tab switcher, or hides it when it is already shown.
     */
    void onShowMultiWindow();

    void onShowPopupMenu();

    /**
     * Opens the search overlay with this text (null or "" opens it empty).
     */
    void showSearchInputView(String url);
}
