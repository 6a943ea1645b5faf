package com.vs.browser.bookmark.bookmarkhistory.history;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A collapsible header of the history list (item type 0): today, yesterday or earlier, holding the
 * entries of that period.
 */
public class HistorySection extends AbstractExpandableItem<HistoryItem> implements MultiItemEntity {
    public String title;

    public HistorySection(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
