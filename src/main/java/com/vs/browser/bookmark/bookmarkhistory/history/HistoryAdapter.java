/*
 * Adapts a flat list of section headers (type 0) and history entries (type 1) for an expandable
 * RecyclerView. Tapping a header expands or collapses its section. Entry rows are coloured by
 * night mode or the theme colour. One click listener and one long-click listener are shared by all
 * entry rows; each reads its row's item from the view tag and passes it to ItemActionListener. The
 * setters only affect rows bound after they are called.
 */
package com.vs.browser.bookmark.bookmarkhistory.history;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.vs.browser.bookmark.R;

public class HistoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, HistoryAdapter.HistoryViewHolder> {
    /**
     * All four colours are resolved once, from the context given to the constructor.
     */
    private final int defaultUrlColor;
    private final int defaultTitleColor;
    private final int nightTitleColor;
    private final int nightUrlColor;

    /**
     * Title colour for day mode. It stays 0 until setThemeTextColor is called.
     */
    private int themeTextColor;

    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    private boolean nightMode;

    private ItemActionListener itemActionListener;

    /**
     * The adapter always passes false for control.
     */
    interface ItemActionListener {
        void onItemLongClick(HistoryItem item, View v);
        void onItemClick(HistoryItem item, boolean control);
    }

    public HistoryAdapter(Context ctx) {
        // There is no data at first; rows appear after setNewData.
        super(null);

        // 0: section header, 1: history entry
        addItemType(0, R.layout.item_history_section);
        addItemType(1, R.layout.item_history_data);

        defaultTitleColor = ContextCompat.getColor(ctx, R.color.black75);
        nightTitleColor = ContextCompat.getColor(ctx, R.color.black_596067);
        defaultUrlColor = ContextCompat.getColor(ctx, R.color.gray_B9B9B9);
        nightUrlColor = ContextCompat.getColor(ctx, R.color.default_text_color);

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item comes from the tag set in bindItem. A missing tag or an exception only
                // logs, and nothing is opened.
                try {
                    HistoryItem item = (HistoryItem) v.getTag();
                    if (itemActionListener != null) {
                        itemActionListener.onItemClick(item, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    HistoryItem item = (HistoryItem) v.getTag();
                    if (itemActionListener != null) {
                        itemActionListener.onItemLongClick(item, v);
                        // The long press counts as consumed only when a listener exists. Otherwise
                        // it returns false so the view can handle it.
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    public void setThemeTextColor(int themeTextColor) {
        this.themeTextColor = themeTextColor;
    }

    protected void bindItem(final HistoryViewHolder holder, MultiItemEntity item) {
        int type = item.getItemType();

        // Type 0 must be a HistorySection and type 1 a HistoryItem; any other object under these
        // types fails the cast.
        if (type == 0) {

            final HistorySection section = (HistorySection) item;

            holder.setText(R.id.title, section.title);
            // The arrow icon shows the current state and is updated on rebind after an expand or
            // collapse.
            holder.setImageResource(R.id.value, section.isExpanded() ?
                    R.drawable.history_expand_white : R.drawable.history_collapse_white);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the header is tapped, not when it is bound,
                    // because expanding or collapsing sections above shifts it.
                    int position = holder.getAdapterPosition();
                    if (section.isExpanded()) {
                        collapse(position);
                    } else {
                        expand(position);
                    }
                }
            });

        } else if (type == 1) {

            HistoryItem data = (HistoryItem) item;

            // Colours are set on every bind because recycled views keep the last row's colours.
            if (nightMode) {
                holder.title.setTextColor(nightTitleColor);
                holder.url.setTextColor(nightUrlColor);
            } else {
                holder.title.setTextColor(themeTextColor);
                holder.url.setTextColor(defaultUrlColor);
            }

            holder.title.setText(data.title);
            holder.url.setText(data.url);
            // A null favicon shows the default icon.
            if (data.favicon == null) {
                holder.favicon.setImageResource(R.drawable.ic_default_favicon);
            } else {
                holder.favicon.setImageBitmap(data.favicon);
            }

            // The position saved here is the row's index at bind time.
            data.position = holder.getAdapterPosition();
            // The tag is what the shared listeners below read to find the tapped item.
            holder.itemView.setTag(data);

            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setOnLongClickListener(itemLongClickListener);
        }
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    protected void convert(HistoryViewHolder holder, MultiItemEntity item) {
        bindItem(holder, item);
    }

    /**
     * Caches the entry row's views once per holder. A section-header row has none of these ids, so
     * those fields stay null there.
     */
    static class HistoryViewHolder extends BaseViewHolder {
        ImageView control, favicon;
        TextView title, url;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            favicon = itemView.findViewById(R.id.favicon);
            control = itemView.findViewById(R.id.control);
            title = itemView.findViewById(R.id.title);
            url = itemView.findViewById(R.id.url);
        }
    }

}
