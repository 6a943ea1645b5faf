/*
 * Shows the saved offline pages as a list, opens one when tapped, and deletes pages one at a time,
 * in a selected batch or all at once. Rows come from the offline page manager through
 * OfflinePageAdapter. Bottom-bar buttons switch edit mode, in which rows show checkboxes. The
 * checked rows are gathered in mDeleteDatas, and each deletion path removes the row, the database
 * record and the file on disk. mEditMode decides whether taps open a page or only toggle
 * selection.
 */
package com.vs.browser.downloadprovider.offline;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.downloadprovider.BaseDownloadFragment;
import com.vs.browser.downloadprovider.DownloadManagerActivity;
import com.vs.browser.downloadprovider.DownloadResources.IdRes;
import com.vs.browser.downloadprovider.DownloadResources.LayoutRes;
import com.vs.browser.downloadprovider.DownloadResources.MenuRes;
import com.vs.browser.downloadprovider.DownloadResources.StringRes;
import com.vs.commontools.utils.FileUtils;
import com.vs.commontools.utils.UrlLauncher;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentOfflinePage extends BaseDownloadFragment {
    private OfflinePageAdapter mAdapter;
    private boolean mEditMode;
    /**
     * Pages checked in edit mode, kept in step with each page's checked flag; its size is the
     * count shown on the delete button.
     */
    protected ArrayList<OfflinePage> mDeleteDatas = new ArrayList<OfflinePage>();

    public static FragmentOfflinePage newInstance(boolean nightMode) {
        Bundle args = new Bundle();
        // The night flag travels in the arguments bundle under the "night" key.
        args.putBoolean("night", nightMode);
        FragmentOfflinePage fragment = new FragmentOfflinePage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_offline_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initEvents and initBottomBarEvents attach listeners to mAdapter and the buttons, so
        // initAdapter has to run before them.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initAdapter();
        initEvents();
        initBottomBarEvents();
        setNightMode(mNightMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void enableEditMode(boolean enable) {
        // Selection is cleared and the delete count reset to zero both on entering and on leaving
        // edit mode, so a new edit session always starts empty.
        mEditMode = enable;
        mAdapter.setEditMode(mEditMode);
        mDeleteDatas.clear();
        setDeleteButtonText(0);
        if (enable) {
            mBottomBarEditLayout.setVisibility(View.VISIBLE);
            mBottomBarNormalLayout.setVisibility(View.GONE);
            ((DownloadManagerActivity) mActivity).setPageAdapterEnable(false);
        } else {
            mBottomBarEditLayout.setVisibility(View.GONE);
            mBottomBarNormalLayout.setVisibility(View.VISIBLE);
            ((DownloadManagerActivity) mActivity).setPageAdapterEnable(true);
            // reset data
            List<OfflinePage> data = mAdapter.getData();
            // The checked flag lives on the page objects, which the adapter reuses, so without
            // this reset old ticks would reappear on the next entry into edit mode.
            for (OfflinePage item : data) {
                item.setChecked(false);
            }
        }
    }

    private List<OfflinePage> generateData() {
        // Loads every stored page in one synchronous call on the calling thread.
        return AppDataProvider.getInstance().getOfflinePageManager().getAllPages();
    }

    private void initAdapter() {
        mAdapter = new OfflinePageAdapter(mContext, LayoutRes.item_offline_page);
        int textColor = getThemeTextColor();
        mAdapter.setTextColor(textColor);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // The adapter is bound to the list before data is set, which lets later child-click
        // handling look up row views by position.
        mAdapter.bindToRecyclerView(mRecyclerView);
        List<OfflinePage> datas = generateData();
        mAdapter.setNewData(datas);
        // The empty view is inflated with no parent and is shown by the adapter when the page list
        // has no rows.
        View emptyView = LayoutInflater.from(getContext()).inflate(LayoutRes.empty_file_download, null);
        mAdapter.setEmptyView(emptyView);
    }

    private void initBottomBarEvents() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == mEditButton) {
                    enableEditMode(true);
                } else if (view == mCancelButton) {
                    enableEditMode(false);
                } else if (view == mSelectAllButton) {
                    try {
                        // Clearing first keeps a page from being listed twice. With three pages,
                        // two of them already ticked, the count ends at 3 rather than 5.
                        mDeleteDatas.clear();
                        List<OfflinePage> data = mAdapter.getData();
                        for (OfflinePage item : data) {
                            item.setChecked(true);
                            mDeleteDatas.add(item);
                        }
                        setDeleteButtonText(mDeleteDatas.size());
                        // A full refresh redraws every checkbox from the new checked flags.
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (view == mDeleteButton) {
                    try {
                        showDeleteSelectedDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mEditButton.setOnClickListener(listener);
        mSelectAllButton.setOnClickListener(listener);
        mDeleteButton.setOnClickListener(listener);
        mCancelButton.setOnClickListener(listener);
    }

    private void initEvents() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View convertView, int position) {
                // Outside edit mode a tap opens the page. In edit mode only the checkbox reacts,
                // through the child-click listener.
                if (!mEditMode) {
                    List<OfflinePage> data = mAdapter.getData();
                    // A stale position from a list that has just changed is ignored instead of
                    // throwing.
                    if (position < 0 || position >= data.size()) return;
                    OfflinePage page = data.get(position);
                    String path = page.getFilePath();
                    if (FileUtils.exists(path)) {
                        try {
                            UrlLauncher.openUrl(mContext, "v://" + Uri.fromFile(new File(path)).toString(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs outside the try, so the activity closes even if opening the page
                        // threw. When the file is missing, nothing happens at all.
                        mActivity.finish();
                    }
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View convertView, int position) {
                if (!mEditMode) {
                    List<OfflinePage> data = mAdapter.getData();
                    if (position < 0 || position >= data.size()) return true;
                    OfflinePage page = data.get(position);
                    showLongClickMenu(convertView, page, position);
                }
                // The long press is consumed in every case, so it never also counts as a tap.
                return true;
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                List<OfflinePage> data = mAdapter.getData();
                if (position < 0 || position >= data.size()) return;
                OfflinePage page = data.get(position);
                try {
                    // The checkbox has already changed state by the time this runs, so its current
                    // state is copied into the page instead of being toggled here. A missing row
                    // view makes the cast or read throw, and the catch below logs it.
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) baseQuickAdapter.getViewByPosition(position, IdRes.checkbox);
                    boolean checked = checkBox.isChecked();
                    page.setChecked(checked);
                    if (checked) {
                        mDeleteDatas.add(page);
                    } else {
                        // Removal matches by equals, so unticking a page that is not in the list
                        // changes nothing.
                        mDeleteDatas.remove(page);
                    }
                    setDeleteButtonText(mDeleteDatas.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showDeleteAllDialog() {
        // The dialog is skipped once the activity is gone or finishing.
        if (mActivity == null || mActivity.isFinishing()) return;

        new MaterialDialog.Builder(mActivity)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(StringRes.download_delete_all_title)
                .content(StringRes.download_delete_all_offline_message)
                .negativeText(StringRes.cancel)
                .positiveText(StringRes.confirm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            // keep the pages so their files can be deleted after the adapter is cleared
                            List<OfflinePage> pages = mAdapter.getData();
                            // Passing null empties the list shown by the adapter.
                            mAdapter.setNewData(null);
                            AppDataProvider.getInstance().getOfflinePageManager().deleteAll();
                            for (OfflinePage page : pages) {
                                // Files are deleted one by one only after every database record is
                                // gone.
                                FileUtils.deleteFile(page.getFilePath());
                            }
                        }
                    }
                }).show();
    }

    private void showDeleteSelectedDialog() {
        if (mActivity == null || mActivity.isFinishing()) return;
        new MaterialDialog.Builder(mActivity)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(StringRes.download_delete_selected_title)
                .content(StringRes.download_delete_selected_offline_message)
                .negativeText(StringRes.cancel)
                .positiveText(StringRes.confirm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            try {
                                List<OfflinePage> data = mAdapter.getData();
                                // Rows and files go first; the records follow in one batch call,
                                // and only then does enableEditMode clear mDeleteDatas. Clearing
                                // it earlier would send an empty list to deletePages.
                                for (OfflinePage item: mDeleteDatas) {
                                    data.remove(item);
                                    FileUtils.deleteFile(item.getFilePath());
                                }
                                AppDataProvider.getInstance().getOfflinePageManager().deletePages(mDeleteDatas);
                                enableEditMode(false);
                                // The rows were removed straight from the adapter's list, so the
                                // view is refreshed here.
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
    }

    private void showLongClickMenu(View anchor, final OfflinePage page, final int position) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        // The menu is kept in mPopupMenu so that the click handler can dismiss it.
        mPopupMenu = new ListPopupMenu(mActivity, anchor, MenuRes.offline_edit_menu);
        mPopupMenu.setCheckable(false);
        mPopupMenu.setTheme(mNightMode ? ListPopupMenu.Theme.DARK : ListPopupMenu.Theme.LIGHT);
        mPopupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View itemView, int itemPosition, long itemId) {
                if (itemId == IdRes.download_menu_delete) {
                    // Uses the position captured at long-press time. This single delete removes
                    // the row, the stored record and the file with no confirmation.
                    mAdapter.remove(position);
                    AppDataProvider.getInstance().getOfflinePageManager().deletePage(page);
                    FileUtils.deleteFile(page.getFilePath());
                } else if (itemId == IdRes.download_menu_delete_all) {
                    // Delete-all asks for confirmation first through its own dialog.
                    showDeleteAllDialog();
                }
                // The menu closes after any item, including ones that are not handled.
                mPopupMenu.dismiss();
            }
        });
        mPopupMenu.show();
    }
}
