package com.vs.browser.ui.searchinput;

/**
 * One row of the search overlay's list: a saved search (type 3, no subtitle) or a suggestion
 * from the engine's suggestion service (type 1).
 */
public class SuggestionItem {

    private String title;
    private String subtitle;
    private int type;

    public SuggestionItem(String title, String subtitle, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    /**
     * The text searched for when the row is tapped.
     */
    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }
}
