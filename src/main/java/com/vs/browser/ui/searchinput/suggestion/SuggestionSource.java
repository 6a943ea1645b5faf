package com.vs.browser.ui.searchinput.suggestion;

/**
 * Suggestions for typed text. A request answers once, on the main thread, or not at all when it
 * fails (e.g. no network).
 */
public interface SuggestionSource {

    void request(String text, SuggestionCallback callback);

    /**
     * Drops the result of the pending request, if any.
     */
    void cancel();
}
