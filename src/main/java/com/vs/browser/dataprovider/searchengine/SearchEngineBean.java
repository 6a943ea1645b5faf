/*
 * Holds the engines array of the list file; engines stays null until set, for example when the
 * field is absent.
 */
package com.vs.browser.dataprovider.searchengine;

import java.util.List;

/**
 * Root of the engine list file: {"engines":[...]}.
 */
public class SearchEngineBean {

    private List<SearchEngine> engines;

    public SearchEngineBean() {
    }

    public List<SearchEngine> getEngines() {
        return engines;
    }

    public void setEngines(List<SearchEngine> engines) {
        this.engines = engines;
    }
}
