package com.vs.browser.core.impl.nativepage;

import android.view.View;

/**
 * Holds the views of the browser's own pages. It serves the new-tab page "v://newtab/" with the
 * home view the activity registers. Tabs showing that page all share the one view.
 */
public class NativePageRegistry {
    public static final String NEW_TAB_URL = "v://newtab/";

    private static View sHomeView;
    private static String sHomeTitle;

    public static void setHomeView(View view) {
        sHomeView = view;
    }

    public static void setHomeTitle(String title) {
        sHomeTitle = title;
    }

    /**
     * Null when no home view is registered.
     */
    public static View getHomeView() {
        return sHomeView;
    }

    public static String getHomeTitle() {
        return sHomeTitle;
    }

    /**
     * Whether the url is one of the pages served here rather than a web page.
     */
    public static boolean isNativeUrl(String url) {
        return NEW_TAB_URL.equals(url);
    }

    /**
     * Drops the registered view and title, so a released home view is not handed out any more.
     */
    public static void clear() {
        sHomeView = null;
        sHomeTitle = null;
    }
}
