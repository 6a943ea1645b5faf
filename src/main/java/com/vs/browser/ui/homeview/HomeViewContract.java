package com.vs.browser.ui.homeview;

import android.view.View;

/**
 * The home page as HomeViewController drives it.
 */
public interface HomeViewContract {

    void onResume();

    /**
     * Settings events posted on the bus (262 most-visit card, 273 logo).
     */
    void onAppEvent(int event);

    /**
     * Reloads the search engine icon.
     */
    void refreshSearchBar();

    /**
     * Reloads the speed-dial websites.
     */
    void refreshWebsites();

    void release();

    /**
     * Whether the website grid is in edit mode.
     */
    boolean isEditing();

    View getView();

    void setBrowserDelegate(BrowserDelegate delegate);

    /**
     * Sets the grid's edit mode without reporting back to the delegate.
     */
    void setEditMode(boolean editMode);

    void setNightMode(boolean nightMode);
}
