/*
 * Eight empty callbacks: a subclass handles only the Tab events it overrides.
 */
package com.vs.browser.core.impl.tab;

/**
 * A TabObserver that ignores every event: subclasses override the ones they need.
 */
public abstract class EmptyTabObserver implements TabObserver {

    @Override
    public void onTabSelected(Tab tab) {
    }

    @Override
    public void onTabListChanged() {
    }

    /**
     * Tab fires this when it switches between the home view and its web page.
     */
    @Override
    public void onContentChanged(Tab tab) {
    }

    @Override
    public void onPageStarted(Tab tab) {
    }

    @Override
    public void onPageFinished(Tab tab) {
    }

    @Override
    public void onProgressChanged(Tab tab, int progress) {
    }

    /**
     * Tab sends title, favicon, security level and web view cache changes here.
     */
    @Override
    public void onTabUpdated(Tab tab) {
    }

    @Override
    public void onReceivedError(Tab tab, int errorCode) {
    }
}
