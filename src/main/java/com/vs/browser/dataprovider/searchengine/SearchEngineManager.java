package com.vs.browser.dataprovider.searchengine;

import java.util.List;

/**
 * The search engines offered by the browser, read from the bundled engine list.
 */
public interface SearchEngineManager {

    /**
     * Returns the engine with exactly this name, or null if the name is empty or unknown.
     */
    SearchEngine findEngine(String searchEngineName);

    /**
     * Builds the search URL of the named engine for the typed input.
     */
    String buildSearchUrl(String searchEngineName, String input);

    /**
     * Returns all engines, or null if the list could not be read.
     */
    List<SearchEngine> getEngines();
}
