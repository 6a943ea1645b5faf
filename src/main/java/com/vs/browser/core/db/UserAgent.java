package com.vs.browser.core.db;

/**
 * The custom user agent kept in {@link BookmarkDatabase} (user agent option 4).
 */
public class UserAgent {
    private final String mValue;

    UserAgent(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
