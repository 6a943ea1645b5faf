package com.vs.browser.ui.searchinput.suggestion;

import com.vs.browser.ui.searchinput.SuggestionItem;

import java.util.ArrayList;

/**
 * Receives the suggestions of one request, on the main thread.
 */
public interface SuggestionCallback {
    void onSuggestionsLoaded(ArrayList<SuggestionItem> items);
}
