package com.vs.browser.core.db;

/**
 * One row of {@link BookmarkDatabase}: a bookmark, a bookmark folder (type 1) or a history entry.
 * Rows are built only by the database; the checked flag is UI state and is not stored.
 */
public class Bookmark {
    /** Type of a bookmark that holds a URL. */
    static final int TYPE_URL = 0;
    /** Type of a bookmark folder. */
    static final int TYPE_FOLDER = 1;

    long mId;
    String mTitle;
    String mUrl;
    byte[] mFavicon;
    /** Last visit for history entries, creation time for bookmarks and folders (ms). */
    long mDate;
    int mType;
    /** Id of the parent folder; 0 is the root. */
    long mFolderId;
    int mSortId;
    /** True when the row comes from the history table, false for bookmarks and folders. */
    boolean mHistory;

    private boolean mChecked;

    Bookmark() {
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public byte[] getFavicon() {
        return mFavicon;
    }

    public long getDate() {
        return mDate;
    }

    /**
     * 0 = URL bookmark (and history entries), 1 = folder.
     */
    public Integer getType() {
        return mType;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public boolean isBookmarkFolder() {
        return mType == TYPE_FOLDER;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /**
     * Only changes this object; {@link BookmarkDatabase#updateSortIds} stores it.
     */
    public void setSortId(int sortId) {
        mSortId = sortId;
    }
}
