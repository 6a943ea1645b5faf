package com.vs.browser.dataprovider.website;

import com.vs.browser.database.Website;

import java.util.ArrayList;
import java.util.List;

/**
 * The speed-dial websites of the home page.
 */
public interface WebsiteProvider {

    /**
     * All websites in sort order; on a fresh install an empty store is first seeded with the
     * bundled defaults.
     */
    ArrayList<Website> getWebsites();

    void saveWebsite(Website newWebsite);

    void saveWebsites(List<Website> websites);

    /**
     * Whether a website with exactly this URL is stored.
     */
    boolean containsWebsite(String url);

    /**
     * The largest sort value in use (0 when empty).
     */
    int getMaxWebsiteSort();

    void deleteWebsite(Website w);
}
