package com.vs.browser.dataprovider.searchengine;

/**
 * One engine of the engine list (assets/search/searchengines*.json), built by fastjson.
 */
public class SearchEngine {

    /** Shown in the choosers and stored as the chosen engine. */
    private String name;

    /** Search URL; "{searchTerms}" stands for the typed input. */
    private String searchUri;

    /** Icon as "assets://path/in/assets". */
    private String searchIcon;

    public SearchEngine() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearchUri() {
        return searchUri;
    }

    public void setSearchUri(String searchUri) {
        this.searchUri = searchUri;
    }

    public String getSearchIcon() {
        return searchIcon;
    }

    public void setSearchIcon(String searchIcon) {
        this.searchIcon = searchIcon;
    }
}
