/*
 * Loads the browsing history off the UI thread and shows it in a RecyclerView as three expandable
 * sections: today, yesterday, and everything older. onCreate reads the night-mode flag.
 * onActivityCreated then finds the views, wires the clear button and builds the adapter, which
 * starts the loader thread; the views must exist before the loader's result is posted. mHasData is
 * written on the loader thread and read in the runnable it posts to the UI thread. The clear-all
 * dialog and the long-press menu change the database first and the adapter after.
 */
package com.vs.browser.bookmark.bookmarkhistory.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.vs.browser.bookmark.R;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkActions;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.ThreadUtils;
import com.vs.commontools.utils.UrlLauncher;
import com.vs.commonview.base.BaseFragment;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentHistory extends BaseFragment {

    /**
     * The list is found in the fragment's own root view by android.R.id.list.
     */
    private RecyclerView mRecyclerView;
    /**
     * Kept so onDestroy can interrupt the loader if it is still running.
     */
    private Thread mLoadingHistoryThread;
    private HistoryAdapter mAdapter;
    /**
     * Held so onPause can dismiss an open menu, and so the menu's click handler can close it.
     */
    private ListPopupMenu mPopupMenu;
    /**
     * Belongs to the host activity's layout, not this fragment's; it is enabled only when the load
     * found history.
     */
    private Button mClearButton;
    /**
     * Set to true on the loader thread once the database returns at least one entry; never reset
     * to false here.
     */
    private boolean mHasData;
    /**
     * Comes from the "night" argument and picks dark or light styling for the adapter, dialog and
     * popup menu.
     */
    private boolean mNightMode;

    /**
     * 生成部分数据
     */
    private ArrayList<MultiItemEntity> generateData() {
        // Stays empty when the fragment is detached or there is no history, so the adapter shows
        // its empty view.
        ArrayList<MultiItemEntity> res = new ArrayList<>();

        if(getActivity() == null || ! isAdded() ){
            return res;
        }

        try {
            ArrayList<Bookmark> historyList = BookmarkDatabase.getInstance().getHistoryList();
            if (historyList == null || historyList.isEmpty()) {
                return res;
            }

            // Set before the sections are filled, so an exception while sorting entries still
            // leaves the clear button enabled.
            mHasData = true;

            HistorySection today = new HistorySection(getResources().getString(R.string.today));
            HistorySection yesterdaySection = new HistorySection(getResources().getString(R.string.yesterday));
            HistorySection twoDaysAgo = new HistorySection(getResources().getString(R.string.two_days_ago));

            // All three sections are added whenever any history exists, even if a section ends up
            // with no entries.
            res.add(today);
            res.add(yesterdaySection);
            res.add(twoDaysAgo);

            HistoryItem historyItem;
            long todayMillis = getTodayMillis();
            // Yesterday's local midnight, one calendar day before today's, so a day of 23 or 25
            // hours (a daylight-saving change) still ends at the right time.
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTimeInMillis(todayMillis);
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            long yesterdayMillis = yesterday.getTimeInMillis();

            for (Bookmark b : historyList) {
                historyItem = new HistoryItem(
                        b.getId(),
                        b.getTitle(),
                        b.getUrl(),
                        b.getFavicon()
                );

                // The comparisons are strict, so an entry stamped exactly at today's midnight goes
                // to yesterday. With today's midnight T: T+1h goes to today, T−1h to yesterday,
                // and T−30h to the third section.
                if (b.getDate() > todayMillis) {
                    today.addSubItem(historyItem);
                } else if (b.getDate() > yesterdayMillis) {
                    yesterdaySection.addSubItem(historyItem);
                } else {
                    twoDaysAgo.addSubItem(historyItem);
                }
            }
        }catch(Exception e){
            // The exception is only logged, and whatever sections were already built are still
            // returned.
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Falls back to black75 when there is no current theme, the theme is the default or
     * user-added, or the theme's colour is 0, which is treated as unset.
     */
    private int getThemeTextColor() {
        //获取textColor
        ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        int defaultTextColor;
        if (themeInfo == null || themeInfo.isDefault() || themeInfo.getUserAdd()) {
            defaultTextColor = ContextCompat.getColor(mContext, R.color.black75);
        } else {
            defaultTextColor = themeInfo.getDefaultTextColor();
            if (defaultTextColor == 0) {
                defaultTextColor = ContextCompat.getColor(mContext, R.color.black75);
            }
        }
        return defaultTextColor;
    }

    /**
     * Local midnight at the start of today, in the device's default time zone, in epoch
     * milliseconds.
     */
    private long getTodayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    private void initAdapter() {
        // Night mode and the text colour are set before any data arrives, so every bound row
        // already uses them.
        mAdapter = new HistoryAdapter(mContext);
        mAdapter.setNightMode(mNightMode);
        mAdapter.setThemeTextColor(getThemeTextColor());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);

        // The database read happens on a background thread. Results come back through
        // ThreadUtils.post, so the adapter and the button are only touched on the UI
        // thread.
        mLoadingHistoryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the loader thread. generateData reads resources and the database here,
                // and it checks isAdded first because the fragment may detach while loading.
                final ArrayList<MultiItemEntity> list = generateData();

                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setNewData(list);
                        // 默认展开第一个元素
                        mAdapter.expand(0);
                        mClearButton.setEnabled(mHasData);
                    }
                });
            }
        });

        mLoadingHistoryThread.start();

        mAdapter.setEmptyView(LayoutInflater.from(mContext).inflate(R.layout.empty_history, null));
        mAdapter.setItemActionListener(new HistoryAdapter.ItemActionListener() {
            @Override
            public void onItemLongClick(HistoryItem item, View view) {
                // indexOf gives the item's index in the adapter's flat list, which counts section
                // headers and entries of expanded sections. The delete action removes the row at
                // that index.
                showLongClickMenu(view, item, mAdapter.getData().indexOf(item));
            }

            @Override
            public void onItemClick(HistoryItem item, boolean control) {
                // The adapter always passes false, so a plain tap opens the URL.
                if (!control) {
                    UrlLauncher.openUrl(mActivity, item.url, false);
                }
            }
        });
    }

    private void initEvents() {
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearAllHistory();
            }
        });
    }

    private void initViews() {
        mRecyclerView = mRootView.findViewById(android.R.id.list);
        // Looked up through mActivity, so the host activity's layout must contain R.id.clear, and
        // initViews must run after the activity exists.
        mClearButton = mActivity.findViewById(R.id.clear);
    }

    public static FragmentHistory newInstance(boolean nightMode) {
        Bundle bundle = new Bundle();
        // The "night" key is read back in onCreate, and defaults to false when absent.
        bundle.putBoolean("night", nightMode);

        FragmentHistory fragment = new FragmentHistory();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 弹出删除所有历史记录提示对话框
     */
    private void showClearAllHistory() {
        Activity activity = getActivity();
        // Stops the dialog from being built on an activity that is going away.
        if(activity == null || activity.isFinishing() || activity.isDestroyed()){
            return;
        }

        new MaterialDialog.Builder(activity)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.history_delete_all_title)
                .content(R.string.history_delete_all_message)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only the confirm button clears anything; cancel just closes the dialog.
                        // The database is cleared first, then the button and the list.
                        if (which == DialogAction.POSITIVE) {
                            BookmarkDatabase.getInstance().clearHistory();
                            mClearButton.setEnabled(false);
                            mAdapter.setNewData(null);
                        }
                    }
                })
                .show();
    }

    private void showLongClickMenu(View anchor, final HistoryItem item, final int position) {
        Activity activity = getActivity();
        // Unlike the clear dialog, this check does not look at isDestroyed.
        if(activity == null || activity.isFinishing()){
            return;
        }

        mPopupMenu = new ListPopupMenu(getActivity(), anchor, R.menu.history_edit_menu);
        mPopupMenu.setShowIcons(false);
        mPopupMenu.setTheme(mNightMode ? ListPopupMenu.Theme.DARK : ListPopupMenu.Theme.LIGHT);
        mPopupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View v, int stringId, long itemId) {
                // Opens the URL in a background tab next to the current tab, with the same
                // incognito state as the current selection. Failures, including a missing tab
                // model, are ignored.
                if (itemId == R.id.bookmark_menu_open_background) {
                    try {
                        TabModelSelector tabModel = BrowserCore.getInstance().getTabModel();
                        if (tabModel != null) {
                            tabModel.createTab(item.url, TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND,
                                    tabModel.getCurrentTab(), tabModel.isIncognitoSelected());
                        }
                    } catch (Exception e) {
                        // empty
                    }

                } else if (itemId == R.id.bookmark_menu_delete) {
                    try {
                        // The database is deleted from before the list, so a failed delete leaves
                        // the row visible. position is the item's place in the adapter
                        // when the menu opened.
                        BookmarkDatabase.getInstance().deleteHistory(item.id);
                        mAdapter.remove(position);
                    } catch (Exception e) {
                        // empty
                    }

                } else if (itemId == R.id.bookmark_menu_edit) {
                    // Edit and the two "add to" actions hand the entry's id, title and URL to
                    // BookmarkActions and leave this list unchanged.
                    BookmarkActions.showEditDialog(mActivity, item.id, item.title, item.url, null);

                } else if (itemId == R.id.bookmark_menu_addto_bookmark) {
                    BookmarkActions.showAddBookmarkDialog(mContext, -1L, item.title, item.url, null);
                } else if (itemId == R.id.bookmark_menu_addto_speeddial) {
                    BookmarkActions.addToSpeedDial(mContext, item.title, item.url);
                }

                // Every menu choice, including one that matches no known id, closes the menu.
                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                }
            }
        });
        mPopupMenu.show();
    }

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, and the base class uses this as mRootView.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initAdapter needs mRecyclerView and mClearButton from initViews, and
        // its loader posts code that touches both.
        initViews();
        initEvents();
        initAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mNightMode = getArguments().getBoolean("night", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (mLoadingHistoryThread != null && mLoadingHistoryThread.isAlive()) {
                // Interrupting only signals the loader thread; whether the running load stops
                // depends on the code it calls.
                mLoadingHistoryThread.interrupt();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPopupMenu != null) {
            // The reference is dropped so a dismissed menu is not reused.
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
