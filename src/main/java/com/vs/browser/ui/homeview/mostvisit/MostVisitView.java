/*
 * Card that lists up to six most-visited bookmarks from BookmarkDatabase in a two-column grid. A
 * hint opens ManageCardsActivity, and a button clears the whole list after confirmation. Its
 * children and adapter are created in onFinishInflate, so it must be inflated from its layout, as
 * HomeView does through a ViewStub, before setTextColor or loadItems are called. Tapping an item
 * opens its URL, and a long press offers new tab, background tab, speed dial or delete. The
 * delegate and night-mode flag come from the owner, and the flag only picks the dialog theme and
 * is handed on to ManageCardsActivity.
 */
package com.vs.browser.ui.homeview.mostvisit;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pure.browser.res.R;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkActions;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.browser.ui.homeview.managecards.ManageCardsActivity;
import com.vs.commontools.analytics.Analytics;
import com.vs.commontools.utils.UrlLauncher;

import java.util.ArrayList;
import java.util.List;

public class MostVisitView extends LinearLayout {
    private BrowserDelegate delegate;
    private GridLayoutManager layoutManager;
    private MostVisitAdapter adapter;
    private Context context;
    private int textColor;

    private TextView hintView;
    private ImageView deleteButton;
    private RecyclerView recyclerView;
    private boolean nightMode;

    public MostVisitView(Context context) {
        this(context, null);
    }

    public MostVisitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MostVisitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        this.context = context;
        // A two-column grid. Auto-measure lets the list size to its content inside this layout.
        layoutManager = new GridLayoutManager(this.context, 2);
        layoutManager.setAutoMeasureEnabled(true);
    }

    private void showItemMenu(final Bookmark bookmark, final int position) {
        // No menu is shown unless the context is an Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Skipped when the activity is finishing or destroyed, because a dialog window cannot
            // be attached to it.
            if (activity.isFinishing() || activity.isDestroyed()) return;

            // The array order fixes the meaning of which in the switch below: 0 opens a new tab, 1
            // a background tab, 2 adds to speed dial and 3 deletes.
            String[] menuItems = new String[]{
                    this.context.getString(R.string.contextmenu_open_in_new_tab),
                    this.context.getString(R.string.contextmenu_open_in_background),
                    this.context.getString(R.string.bookmark_menu_addto_speeddial),
                    this.context.getString(R.string.delete),
            };

            try {
                new MaterialDialog.Builder(this.context).theme(nightMode ? Theme.DARK : Theme.LIGHT).items(menuItems).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                // The delegate is null before one is set or after detachDelegate,
                                // and then these choices do nothing.
                                if (delegate != null) delegate.onOpenInNewTab(bookmark.getUrl());
                                break;
                            case 1:
                                if (delegate != null) delegate.onOpenInBackground(bookmark.getUrl());
                                break;
                            case 2:
                                // Checks for duplicates by URL. An existing entry shows a toast
                                // instead of being added again.
                                if (AppDataProvider.getInstance().getSpeedDial().containsWebsite(bookmark.getUrl())) {
                                    Toast.makeText(context.getApplicationContext(), R.string.hint_speeddial_url_exist, Toast.LENGTH_SHORT).show();
                                } else {
                                    BookmarkActions.addToSpeedDial(context, bookmark.getTitle(), bookmark.getUrl());
                                }
                                break;
                            case 3:
                                try {
                                    // The database row is deleted first, then the item at the
                                    // position captured at long press is removed. If the delete
                                    // throws, the grid is left unchanged.
                                    BookmarkDatabase.getInstance().delete(bookmark);
                                    adapter.remove(position);
                                } catch (Exception e) {
                                }
                                break;
                        }
                    }
                }).show();
            } catch (Exception e) {
            }
        }
    }

    public void loadItems() {
        // Asks the database for at most six entries.
        ArrayList<Bookmark> items = BookmarkDatabase.getInstance().getMostVisit(6);
        // Replaces the adapter's whole list with the new result.
        adapter.setNewData(items);
    }

    private void bindListeners() {
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current night flag as the activity's intent extra.
                ManageCardsActivity.startActivity(context, nightMode);
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteAll();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<Object> items = adapter.getData();
                // Ignores a position outside the current list.
                if (position >= 0 && position < items.size()) {
                    Bookmark item = (Bookmark) items.get(position);
                    UrlLauncher.openUrl(context, item.getUrl(), false);
                    Analytics.logEvent("most_visit");
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                boolean handled = false;
                List<Object> items = adapter.getData();
                if (position >= 0 && position < items.size()) {
                    Bookmark item = (Bookmark) items.get(position);
                    showItemMenu(item, position);
                    handled = true;
                }
                // Returns false for an out-of-range position, so the long press is not consumed.
                return handled;
            }
        });
    }

    private void confirmDeleteAll() {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) return;

                // onAny fires for both buttons. Only the positive one clears.
                new MaterialDialog.Builder(context).items(new CharSequence[]{}).theme(nightMode ? Theme.DARK : Theme.LIGHT).title(R.string.history_delete_all_title).content(R.string.history_delete_all_mostvisit_message).negativeText(R.string.cancel).positiveText(R.string.confirm).onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            BookmarkDatabase.getInstance().clearMostVisit();
                            // Empties the grid directly without querying the database again.
                            adapter.setNewData(null);
                        }
                    }
                }).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only drops the delegate. The list and its data stay as they are.
     */
    public void detachDelegate() {
        delegate = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hintView = findViewById(R.id.hint_most_visit);
        deleteButton = findViewById(R.id.delete_most_visit);
        recyclerView = findViewById(android.R.id.list);
        // The adapter is created before loadItems fills it, and bindListeners runs after, because
        // it registers listeners on the adapter.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new MostVisitAdapter(context, R.layout.item_most_visit);
        recyclerView.setAdapter(adapter);
        loadItems();
        bindListeners();
    }

    public void setDelegate(BrowserDelegate delegate) {
        this.delegate = delegate;
    }

    public void setNightMode(boolean enable) {
        // Only stores the flag. It does not restyle anything that is already shown.
        nightMode = enable;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Requires onFinishInflate to have run, since hintView and adapter are created there.
        hintView.setTextColor(textColor);
        adapter.setTextColor(textColor);
    }
}
