/*
 * A fragment that lists every download whose stored status is not FINISH and lets the user start,
 * pause, open, delete or re-download them. onActivityCreated fetches the OkDownload instance and
 * then builds views, the adapter, row listeners and bottom-bar listeners, in that order, because
 * the listeners attach to the adapter made in initAdapter. Edit mode shows checkboxes and gathers
 * the checked tasks in mDeleteDatas for a batch delete. Starting or restarting a task registers a
 * DownloadTaskListener, which mirrors progress into notifications, and starts DownloadService;
 * several delete and finish paths ask that service to stop when idle.
 */
package com.vs.browser.downloadprovider.downloaded;

import android.content.Context;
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
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.vs.browser.downloadprovider.BaseDownloadFragment;
import com.vs.browser.downloadprovider.DownloadManagerActivity;
import com.vs.browser.downloadprovider.DownloadNotifier;
import com.vs.browser.downloadprovider.DownloadResources;
import com.vs.browser.downloadprovider.DownloadService;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.downloadprovider.util.DownloadFileUtils;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.commontools.utils.ClipboardUtils;
import com.vs.commonview.permission.PermissionHelper;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recycler view, bottom-bar layouts, buttons, mActivity, mContext, mNightMode and mPopupMenu
 * used here are not declared in this class, so they come from BaseDownloadFragment.
 */
public class FragmentDownloading extends BaseDownloadFragment {
    /**
     * Created in initAdapter; every listener and onDestroy dereference it, so it must exist before
     * any of them run.
     */
    private DownloadingAdapter mAdapter;
    /**
     * While true, row taps, state-icon taps and long presses are ignored and only checkbox taps
     * change anything.
     */
    private boolean mEditMode;
    /**
     * Stays null if OkDownload.getInstance throws in onActivityCreated, so each removeTask call
     * checks it first.
     */
    private OkDownload okDownload;
    /**
     * Tasks checked in edit mode; the count shown on the delete button is its size.
     */
    protected ArrayList<DownloadTask> mDeleteDatas = new ArrayList<>();

    /**
     * Entering or leaving edit mode always empties the selection and resets the delete button
     * count to 0, so a selection never carries over between sessions.
     */
    private void enableEditMode(boolean enable) {
        mEditMode = enable;
        mAdapter.setEditMode(mEditMode);
        mDeleteDatas.clear();
        setDeleteButtonText(0);
        if (enable) {
            mBottomBarEditLayout.setVisibility(View.VISIBLE);
            mBottomBarNormalLayout.setVisibility(View.GONE);
            ((DownloadManagerActivity)mActivity).setPageAdapterEnable(false);
        }
        else {
            mBottomBarEditLayout.setVisibility(View.GONE);
            mBottomBarNormalLayout.setVisibility(View.VISIBLE);
            ((DownloadManagerActivity)mActivity).setPageAdapterEnable(true);
            // Clearing each task's checked flag on exit keeps old ticks from reappearing when edit
            // mode is entered again; this method does not refresh the rows itself.
            final List<DownloadTask> downloadTasks = mAdapter.getData();
            for (final DownloadTask downloadTask : downloadTasks)
                downloadTask.setChecked(false);
        }
    }

    /**
     * Queries saved progress rows whose status differs from Progress.FINISH (bound as a string to
     * the single placeholder), newest date first, and turns them back into DownloadTask objects.
     */
    private List<DownloadTask> generateData() {
        // Restore every task that has not finished yet
        List<Progress> progressList = DownloadManager.getInstance().query(null, "status not in(?)", new String[]{Progress.FINISH + ""}, null, null, "date DESC", null);
        return OkDownload.restore(progressList);
    }

    private void initAdapter() {
        mAdapter = new DownloadingAdapter(mContext, DownloadResources.LayoutRes.item_file_download);

        int textColor = getThemeTextColor();
        mAdapter.setTextColor(textColor);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        // Binding to the recycler view is what lets the checkbox handler later call
        // getViewByPosition.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(generateData());

        // Shown whenever the list is empty, for example after delete-all sets the data to null.
        View noContentView = LayoutInflater.from(getContext()).inflate(DownloadResources.LayoutRes.empty_file_download, null);
        mAdapter.setEmptyView(noContentView);
    }

    private void initBottomBarEvents() {
        // One listener serves all four bottom-bar buttons, dispatching on which view was clicked.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == mEditButton) {
                    enableEditMode(true);
                }
                else if (view == mCancelButton) {
                    enableEditMode(false);
                }
                else if (view == mSelectAllButton) {
                    try {
                        // Cleared first so pressing select-all twice does not add each task twice.
                        mDeleteDatas.clear();
                        final List<DownloadTask> datas = mAdapter.getData();
                        for(DownloadTask downloadTask : datas) {
                            downloadTask.setChecked(true);
                            mDeleteDatas.add(downloadTask);
                        }
                        setDeleteButtonText(mDeleteDatas.size());
                        // A full refresh is needed because every row's checkbox may have changed.
                        mAdapter.notifyDataSetChanged();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else  if (view == mDeleteButton) {
                    try {
                        final boolean showNotify = AppSettings.getInstance().isNotificationEnabled();
                        List<DownloadTask> datas = mAdapter.getData();
                        // Each selected task is taken out of the adapter's list, removed through
                        // its own remove(true) and the OkDownload registry by tag, and loses its
                        // notification when notifications are on.
                        for (final DownloadTask downloadTask : mDeleteDatas) {
                            datas.remove(downloadTask);
                            downloadTask.remove(true);
                            if (okDownload != null)
                                okDownload.removeTask(downloadTask.progress.tag);
                            if (showNotify)
                                DownloadNotifier.getInstance(mContext).cancelNotification(downloadTask.progress);
                        }
                        // Must come after the loop, since it clears mDeleteDatas, which the loop
                        // iterates.
                        enableEditMode(false);
                        mAdapter.notifyDataSetChanged();
                        // Called once after all deletions, once the tasks have been removed.
                        DownloadManagerUtils.stopDownloadServiceIfIdle(mContext);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        mEditButton.setOnClickListener(clickListener);
        mSelectAllButton.setOnClickListener(clickListener);
        mDeleteButton.setOnClickListener(clickListener);
        mCancelButton.setOnClickListener(clickListener);
    }

    private void initEvents() {
        // Outside edit mode a row tap opens a FINISH task's file, pauses a LOADING one and starts
        // anything else. Rows are loaded without finished tasks, so the open branch applies to
        // tasks whose status reached FINISH after loading.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mEditMode) {
                    return;
                }
                List<DownloadTask> datas = mAdapter.getData();
                if (position < 0 || position >= datas.size()) {
                    return;
                }
                DownloadTask downloadTask = datas.get(position);
                if (downloadTask.progress.status == Progress.FINISH) {
                    DownloadFileUtils.openFile(mActivity, downloadTask.progress.filePath);
                }
                else if (downloadTask.progress.status == Progress.LOADING) {
                    downloadTask.pause();
                }
                else {
                    startDownload(downloadTask);
                }
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    List<DownloadTask> datas = mAdapter.getData();
                    if (position < 0 || position >= datas.size()) {
                        return;
                    }
                    DownloadTask downloadTask = datas.get(position);
                    int viewId = view.getId();
                    // The state icon only toggles between pause and start; unlike a row tap it
                    // never opens a file.
                    if (viewId == DownloadResources.IdRes.icon_download_state) {
                        if (mEditMode) {
                            return;
                        }

                        if (downloadTask.progress.status == Progress.LOADING) {
                            downloadTask.pause();
                        }
                        else {
                            startDownload(downloadTask);
                        }
                    }
                    else if (viewId == DownloadResources.IdRes.checkbox) {
                        if (!mEditMode) {
                            return;
                        }
                        // The box has already toggled when this runs, so its state is read back
                        // from the view: tapping an unchecked box gives true, the task is added,
                        // and the count goes, say, from 2 to 3.
                        AppCompatCheckBox checkBox = (AppCompatCheckBox)adapter.getViewByPosition(position, DownloadResources.IdRes.checkbox);
                        boolean isChecked = checkBox.isChecked();
                        downloadTask.setChecked(isChecked);
                        if (isChecked)
                            mDeleteDatas.add(downloadTask);
                        else
                            mDeleteDatas.remove(downloadTask);
                        setDeleteButtonText(mDeleteDatas.size());
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Always returns true so the long press is consumed, even when ignored in edit mode or for
        // an out-of-range position.
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final BaseQuickAdapter baseQuickAdapter, View view, final int position) {
                if (mEditMode) {
                    return true;
                }
                List<DownloadTask> datas = mAdapter.getData();
                if (position >= datas.size()) {
                    return true;
                }

                final DownloadTask downloadTask = datas.get(position);
                showLongClickMenu(view, downloadTask, position);
                return true;
            }
        });
    }

    /**
     * The night-mode flag travels in the fragment arguments under the key "night".
     */
    public static FragmentDownloading newInstance(boolean nightMode) {
        Bundle args = new Bundle();
        args.putBoolean("night", nightMode);
        FragmentDownloading fragment = new FragmentDownloading();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same flow as startDownload but calls restart() instead of resetting retries and calling
     * start(); nothing happens when the storage permission check returns false.
     */
    private void restartDownload(DownloadTask downloadTask) {
        try {
            if (PermissionHelper.checkOrRequestStoragePermission(mActivity)) {
                downloadTask.restart();
                // The listener tag is the URL's hashCode as a string, so tasks with the same URL
                // get the same tag.
                downloadTask.register(new DownloadTaskListener(mContext, downloadTask.progress.url.hashCode() + ""));
                DownloadService.start(mContext);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation and, on the positive button only, removes every listed task, cancels
     * their notifications and empties the adapter; the cancel button does nothing.
     */
    private void showDeleteAllDialog() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mActivity);
        builder.theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(DownloadResources.StringRes.download_delete_all_title)
                .content(DownloadResources.StringRes.download_delete_all_message)
                .negativeText(DownloadResources.StringRes.cancel)
                .positiveText(DownloadResources.StringRes.confirm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            final boolean showNotify = AppSettings.getInstance().isNotificationEnabled();
                            final DownloadNotifier notifier = DownloadNotifier.getInstance(mContext);
                            final List<DownloadTask> datas = mAdapter.getData();
                            for (final DownloadTask downloadTask : datas) {
                                downloadTask.remove(true);
                                if (showNotify)
                                    notifier.cancelNotification(downloadTask.progress);
                            }
                            mAdapter.setNewData(null);
                        }
                    }
                })
                .show();
    }

    /**
     * The menu is kept in mPopupMenu so onPause can dismiss it. The position was captured at
     * long-press time, so delete checks it is still in range before removing the row, and removes
     * the task either way.
     */
    private void showLongClickMenu(View view, final DownloadTask downloadTask, final int position) {
        if (mActivity == null || mActivity.isFinishing())
            return;
        mPopupMenu = new ListPopupMenu(mActivity, view, DownloadResources.MenuRes.download_edit_menu);
        mPopupMenu.setCheckable(false);
        mPopupMenu.setTheme(mNightMode ? ListPopupMenu.Theme.DARK : ListPopupMenu.Theme.LIGHT);
        mPopupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int index, long menuId) {
                if (menuId == DownloadResources.IdRes.download_menu_delete) {
                    try {
                        if (position < mAdapter.getData().size())
                            mAdapter.remove(position);
                        downloadTask.remove(true);
                        if (okDownload != null)
                            okDownload.removeTask(downloadTask.progress.tag);
                        if(AppSettings.getInstance().isNotificationEnabled())
                            DownloadNotifier.getInstance(mContext).cancelNotification(downloadTask.progress);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (menuId == DownloadResources.IdRes.download_menu_redownload) {
                    try {
                        restartDownload(downloadTask);
                        // Refreshes the row so it reflects the restarted task's state.
                        mAdapter.notifyItemChanged(position);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (menuId == DownloadResources.IdRes.download_menu_delete_all) {
                    showDeleteAllDialog();
                }
                else if (menuId == DownloadResources.IdRes.download_copy_link) {
                    ClipboardUtils.copyText(mContext, downloadTask.progress.url);
                }

                // Whichever item was chosen, the menu closes afterwards.
                if (mPopupMenu != null)
                    mPopupMenu.dismiss();
            }
        });
        mPopupMenu.show();
    }

    /**
     * Runs only when the storage permission check returns true. Resetting the retry count before
     * start() means earlier failed attempts do not count against the new run.
     */
    private void startDownload(DownloadTask downloadTask) {
        try {
            if (PermissionHelper.checkOrRequestStoragePermission(mActivity)) {
                downloadTask.resetRetryCount();

                downloadTask.start();
                // Registered after start() with a tag built from the URL's hashCode, as in
                // restartDownload.
                downloadTask.register(new DownloadTaskListener(mContext, downloadTask.progress.url.hashCode() + ""));
                DownloadService.start(mContext);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(DownloadResources.LayoutRes.fragment_downloaded, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Failure here is caught so the fragment still builds its list; okDownload then stays
            // null.
            okDownload = OkDownload.getInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Views first, then the adapter, then the listeners that need it, then night mode.
        initViews();
        initAdapter();
        initEvents();
        initBottomBarEvents();
        setNightMode(mNightMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on mAdapter having been created in onActivityCreated.
        mAdapter.unregisterAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the menu on pause stops a stale popup from staying attached to the row's view.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    /**
     * Forwards task progress to system notifications and handles completion; the notification
     * setting is read once, when the listener is built.
     */
    static class DownloadTaskListener extends DownloadListener {
        private DownloadNotifier notifier;
        private Context context;
        /**
         * notifier is fetched only when this is true, and every use checks the same flag, so it is
         * never used while null.
         */
        private boolean notificationEnabled;

        DownloadTaskListener(Context context, Object tag) {
            super(tag);
            this.context = context;
            notificationEnabled = AppSettings.getInstance().isNotificationEnabled();
            if (notificationEnabled)
                notifier = DownloadNotifier.getInstance(this.context);
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            if (notificationEnabled)
                notifier.showNotification(progress);
        }

        @Override
        public void onError(Progress progress) {
            if (notificationEnabled)
                notifier.showNotification(progress);
        }

        /**
         * The finished result is cast to File before being handed on.
         */
        @Override
        public void onFinish(Object t, Progress progress) {
            onDownloadFinished((File)t, progress);
        }

        @Override
        public void onRemove(Progress progress) {
        }

        /**
         * On completion it shows a final notification if enabled, asks the media scanner to index
         * the file, and lets the download service stop if nothing else is running.
         */
        public void onDownloadFinished(File file, Progress progress) {
            if (notificationEnabled)
                notifier.showNotification(progress);
            DownloadFileUtils.scanMediaFile(context, file);
            DownloadManagerUtils.stopDownloadServiceIfIdle(context);
        }
    }
}
