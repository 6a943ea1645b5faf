package com.vs.browser.core.impl.sniffer.resource;

import java.util.ArrayList;

/**
 * The media resources sniffed on the current page, in the order they were found, each url once.
 */
public class PerfStats {

    private static final ArrayList<ResourceInfo> sResources = new ArrayList<>();

    public static synchronized void reset() {
        sResources.clear();
    }

    /**
     * Returns false when a resource with the same url is already recorded.
     */
    public static synchronized boolean add(ResourceInfo info) {
        for (ResourceInfo item : sResources) {
            if (item.getUrl().equals(info.getUrl())) {
                return false;
            }
        }
        sResources.add(info);
        return true;
    }

    /**
     * A copy: later finds do not change the returned list.
     */
    public static synchronized ArrayList<ResourceInfo> getResources() {
        return new ArrayList<>(sResources);
    }
}
