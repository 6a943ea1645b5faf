/*
 * Keeps its own list of websites, copied from the speed-dial store when built and on refresh, and
 * drives a four-column grid from it through an inner adapter and holder. Taps, long presses and
 * delete taps on a holder call back into the view, which changes the list and the store. An
 * ItemTouchHelper moves tiles within the list while dragging, and the new order is saved once the
 * drag ends. Edit mode and text colour are view-wide fields that each holder reads when bound and
 * when updateVisibleTiles runs.
 */
package com.vs.browser.ui.homeview.website;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.browser.res.R;
import com.vs.browser.database.Website;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.commontools.utils.UrlLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The speed-dial grid of the home page. A tap opens the website. A long press enters edit mode
 * (reported to the delegate) and starts dragging the tile; in edit mode each tile shows a delete
 * badge and tiles can be dragged to a new place. Only the long press reports edit mode:
 * setEditMode never calls the delegate.
 */
public class WebsiteView extends RecyclerView {

    private static final int SPAN_COUNT = 4;

    private BrowserDelegate mDelegate;
    /**
     * The adapter's only data; its indexes are adapter positions, and drags and deletes change it
     * in place.
     */
    private final List<Website> mWebsites = new ArrayList<>();
    private WebsiteAdapter mAdapter;
    private ItemTouchHelper mTouchHelper;
    private boolean mEditMode;
    private int mTextColor;

    public WebsiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextColor = ContextCompat.getColor(context, R.color.default_text_color);
        setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        setNestedScrollingEnabled(false);
        mAdapter = new WebsiteAdapter();
        setAdapter(mAdapter);
        mTouchHelper = new ItemTouchHelper(new DragCallback());
        mTouchHelper.attachToRecyclerView(this);
        // Runs last because loadWebsites notifies mAdapter, which must exist by then.
        loadWebsites();
    }

    private void loadWebsites() {
        // Cleared first so a refresh replaces the tiles rather than appending to them; a null
        // result from the store leaves the grid empty.
        mWebsites.clear();
        List<Website> websites = AppDataProvider.getInstance().getSpeedDial().getWebsites();
        if (websites != null) {
            mWebsites.addAll(websites);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the websites from the store.
     */
    public void refresh() {
        loadWebsites();
    }

    public void release() {
        // Afterwards a long press still enters edit mode but reports it to no one.
        mDelegate = null;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setDelegate(BrowserDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Shows or hides the delete badges. The delegate is not told.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        updateVisibleTiles();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateVisibleTiles();
    }

    /**
     * Applies the edit mode and text color to the tiles on screen without rebinding them, so a drag
     * in progress is kept.
     */
    private void updateVisibleTiles() {
        // Only attached children are touched; tiles scrolled off screen pick up the state in bind
        // when they come back. Each child's holder comes from WebsiteAdapter, the adapter set in
        // the constructor, which makes the cast hold.
        for (int i = 0; i < getChildCount(); i++) {
            ((WebsiteHolder) getChildViewHolder(getChildAt(i))).applyState();
        }
    }

    private void onTileLongClick(WebsiteHolder holder) {
        // Only the first long press enters edit mode and tells the delegate; later ones in edit
        // mode only start a drag. Drags start only here because DragCallback turns off the
        // helper's own long-press drag.
        if (!mEditMode) {
            setEditMode(true);
            if (mDelegate != null) {
                mDelegate.onEditModeChanged(true);
            }
        }
        mTouchHelper.startDrag(holder);
    }

    private void onTileClick(WebsiteHolder holder) {
        int position = holder.getAdapterPosition();
        // Taps open nothing while editing, and a holder whose position waits for a layout pass
        // (NO_POSITION) is ignored.
        if (mEditMode || position == NO_POSITION) {
            return;
        }
        UrlLauncher.openUrl(getContext(), mWebsites.get(position).getUrl(), false);
    }

    private void onDeleteClick(WebsiteHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == NO_POSITION) {
            return;
        }
        // The website leaves the list before the store and the adapter are told, so the adapter
        // already sees the shorter list when it animates the removal.
        Website website = mWebsites.remove(position);
        AppDataProvider.getInstance().getSpeedDial().deleteWebsite(website);
        mAdapter.notifyItemRemoved(position);
    }

    /**
     * Stores the order shown: sort values 1, 2, 3... in grid order.
     */
    private void saveOrder() {
        // Example: after dragging the last of A, B, C to the front the list is C, A, B, and their
        // sorts become 1, 2, 3 in that order. The Website objects are the ones the store returned,
        // so setSort changes them before they are saved.
        for (int i = 0; i < mWebsites.size(); i++) {
            mWebsites.get(i).setSort(i + 1);
        }
        AppDataProvider.getInstance().getSpeedDial().saveWebsites(mWebsites);
    }

    private class WebsiteHolder extends ViewHolder {
        TextView iconView;
        TextView titleView;
        View deleteView;

        WebsiteHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.website_icon);
            titleView = itemView.findViewById(R.id.website_title);
            deleteView = itemView.findViewById(R.id.website_delete);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTileClick(WebsiteHolder.this);
                }
            });
            itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onTileLongClick(WebsiteHolder.this);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for it.
                    return true;
                }
            });
            deleteView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClick(WebsiteHolder.this);
                }
            });
        }

        /**
         * A new oval drawable is made on each bind, since each site has its own colour, and
         * applyState at the end sets the view-wide state so a recycled holder keeps no old badge
         * or colour. Example: a title "news" puts "N" on the icon.
         */
        void bind(Website website) {
            String title = website.getTitle();
            titleView.setText(title);
            // The tile shows the first letter of the title on the site's colour.
            iconView.setText(title == null || title.isEmpty() ? "" : title.substring(0, 1).toUpperCase());
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(parseColor(website.getBgColor()));
            iconView.setBackground(background);
            applyState();
        }

        void applyState() {
            deleteView.setVisibility(mEditMode ? VISIBLE : GONE);
            titleView.setTextColor(mTextColor);
        }

        private int parseColor(String color) {
            try {
                // Any exception from parsing, such as an unknown or malformed colour string, gives
                // the default icon colour instead.
                return Color.parseColor(color);
            } catch (Exception e) {
                return ContextCompat.getColor(getContext(), R.color.website_icon_default);
            }
        }
    }

    private class WebsiteAdapter extends Adapter<WebsiteHolder> {

        @Override
        public WebsiteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_website, parent, false);
            return new WebsiteHolder(view);
        }

        @Override
        public void onBindViewHolder(WebsiteHolder holder, int position) {
            holder.bind(mWebsites.get(position));
        }

        @Override
        public int getItemCount() {
            return mWebsites.size();
        }
    }

    /**
     * Drags start only from onTileLongClick. The new order is stored when a moved tile is dropped.
     */
    private class DragCallback extends ItemTouchHelper.Callback {
        private boolean mMoved;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            // All four directions because tiles move across columns as well as rows; swipe flags
            // are 0, so no tile can be swiped away.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            // Example: moving from 1 to 3 in A, B, C, D swaps 1 with 2, then 2 with 3, giving A,
            // C, D, B. The tile lands at 3 and the ones between shift back by one, which is the
            // move that notifyItemMoved(1, 3) animates.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (from == NO_POSITION || to == NO_POSITION) {
                return false;
            }
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(mWebsites, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(mWebsites, i, i - 1);
                }
            }
            mAdapter.notifyItemMoved(from, to);
            mMoved = true;
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            // ItemTouchHelper calls this when a drag ends. The flag is reset before saving, so the
            // next drag starts unmarked and a drag dropped without any move saves nothing.
            super.clearView(recyclerView, viewHolder);
            if (mMoved) {
                mMoved = false;
                saveOrder();
            }
        }
    }
}
