package com.vs.browser.bookmark.bookmarkhistory.history;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One history entry row (item type 1) of the history list, under a {@link HistorySection}.
 */
public class HistoryItem implements MultiItemEntity {
    public long id;
    public String title;
    public String url;
    /**
     * The stored favicon, or null when the entry has none (the row then shows the default icon).
     */
    public Bitmap favicon;
    /**
     * Adapter position written by HistoryAdapter when the row is bound.
     */
    public int position;

    public HistoryItem(long id, String title, String url, byte[] favicon) {
        this.id = id;
        this.title = title;
        this.url = url;
        if (favicon != null && favicon.length > 0) {
            this.favicon = BitmapFactory.decodeByteArray(favicon, 0, favicon.length);
        }
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
