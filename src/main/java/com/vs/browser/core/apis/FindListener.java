/*
 * Receives in-page search results: the active match, the total and whether counting is done.
 */
package com.vs.browser.core.apis;

/**
 * 页内查找结果监听
 */
public interface FindListener {
    public void onFindResult(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
}
