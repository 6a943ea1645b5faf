package com.vs.browser.dataprovider.websiteres;

import com.vs.browser.database.WebsiteRes;

/**
 * Bundled per-host resources of speed-dial tiles.
 */
public interface WebsiteResProvider {

    /**
     * The resources of the address's host, or null for an empty address or no match.
     */
    WebsiteRes getWebsiteRes(String address);
}
