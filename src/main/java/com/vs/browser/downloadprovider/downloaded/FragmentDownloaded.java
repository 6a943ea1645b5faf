/*
 * Shows the finished downloads in a list and lets the user open, pause, resume, re-download, copy
 * the link of, or delete them. onActivityCreated reads the finished records from the download
 * database, newest first, into the adapter. It then wires the item, child, long-press and
 * bottom-bar listeners. Edit mode, held in mEditMode, swaps the two bottom bars, disables the page
 * adapter of the host DownloadManagerActivity and collects checked tasks in mDeleteDatas, which
 * the bulk delete dialog consumes. Newly finished downloads arrive through an event-bus
 * subscription and are inserted at the top. PersistingDownloadListener turns task progress into
 * notifications when they are enabled.
 */
package com.vs.browser.downloadprovider.downloaded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eventbus.annotation.EventSubscriber;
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
import com.vs.browser.downloadprovider.DownloadResources;
import com.vs.browser.downloadprovider.DownloadService;
import com.vs.browser.downloadprovider.DownloadNotifier;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.downloadprovider.util.DownloadFileUtils;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.ClipboardUtils;
import com.vs.commonview.permission.PermissionHelper;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已下载文件页面
 */
public class FragmentDownloaded extends BaseDownloadFragment {

    /**
     * Created in initAdapter. Every listener, dialog and event handler below reads or changes its
     * backing list, so it must exist before initEvents and initBottomBarEvents run.
     */
    private DownloadedAdapter mAdapter;

    /**编辑模式**/
    private boolean mEditMode;

    /**
     * Download manager singleton fetched in onActivityCreated. The delete dialogs use it to drop a
     * task's entry by its progress tag.
     */
    private OkDownload okDownload;

    /**
     * Tasks checked in edit mode. They are the same objects held by the adapter list, so
     * data.remove(task) in the bulk delete finds them. Every call to enableEditMode clears it.
     */
    protected ArrayList<DownloadTask> mDeleteDatas = new ArrayList<>();

    /**
     * 切换编辑模式
     */
    private void enableEditMode(boolean editMode) {
        mEditMode = editMode;
        mAdapter.setEditMode(mEditMode);
        // A selection never survives a mode change, so the list and the count shown on the delete
        // button are reset together.
        mDeleteDatas.clear();
        setDeleteButtonText(0);

        if (mEditMode) {
            mBottomBarEditLayout.setVisibility(View.VISIBLE);
            mBottomBarNormalLayout.setVisibility(View.GONE);

            ((DownloadManagerActivity) mActivity).setPageAdapterEnable(false);
        } else {
            // Leaving edit mode restores the normal bar and, below, unchecks every task, so no row
            // stays flagged after mDeleteDatas was emptied.
            mBottomBarEditLayout.setVisibility(View.GONE);
            mBottomBarNormalLayout.setVisibility(View.VISIBLE);

            ((DownloadManagerActivity) mActivity).setPageAdapterEnable(true);

            List<DownloadTask> tasks = mAdapter.getData();
            for (DownloadTask item : tasks) {
                item.setChecked(false);
            }
        }
    }

    /**
     * 查询已完成的下载任务，按日期倒序
     */
    private List<DownloadTask> generateData() {
        // Only records whose status equals Progress.FINISH are read; that constant is passed as a
        // string bind argument. The "date DESC" order puts the most recent finish at index 0, and
        // restore turns each record into a DownloadTask.
        List<Progress> progressList = DownloadManager.getInstance().query(null, "status=?", new String[] { Progress.FINISH + "" },
                null, null, "date DESC",null);

        return OkDownload.restore(progressList);
    }

    /**
     * 适配器
     */
    private void initAdapter() {
        mAdapter = new DownloadedAdapter(mContext, DownloadResources.LayoutRes.item_file_download);

        // 设置文字颜色
        int textColor = getThemeTextColor();
        mAdapter.setTitleColor(textColor);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // Binding lets the adapter look up row views later, which the checkbox handler relies on
        // through getViewByPosition.
        mAdapter.bindToRecyclerView(mRecyclerView);

        // 设置数据
        List<DownloadTask> data = generateData();
        mAdapter.setNewData(data);

        // 设置空数据View
        View emptyView = LayoutInflater.from(getContext()).inflate(DownloadResources.LayoutRes.empty_file_download, null);
        // Shown whenever the data is empty, for example on first launch with no finished records
        // or after delete-all sets the data to null.
        mAdapter.setEmptyView(emptyView);
    }

    private void initBottomBarEvents() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all four bottom-bar buttons and tells them apart by view
                // identity; any other view is ignored.
                if (v == mEditButton) {
                    // 进入编辑模式，显示底部编辑栏
                    enableEditMode(true);
                } else if (v == mCancelButton) {
                    // 退出编辑模式，显示底部导航栏
                    enableEditMode(false);
                } else if (v == mSelectAllButton) {
                    // 全选
                    try {
                        // Clearing first keeps a second tap on select-all from adding each task to
                        // the selection twice; with 3 rows the button count stays 3, not 6.
                        mDeleteDatas.clear();
                        List<DownloadTask> data = mAdapter.getData();

                        for (DownloadTask task : data) {
                            task.setChecked(true);
                            mDeleteDatas.add(task);
                        }

                        setDeleteButtonText(mDeleteDatas.size());
                        // A full refresh is used so every row's checkbox redraws as checked.
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v == mDeleteButton) {
                    // 删除
                    try {
                        showDeleteSelectedDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // 底部导航栏
        mEditButton.setOnClickListener(clickListener);
        // 底部编辑模式工具栏
        mSelectAllButton.setOnClickListener(clickListener);
        mDeleteButton.setOnClickListener(clickListener);
        mCancelButton.setOnClickListener(clickListener);
    }

    /**
     * 事件
     */
    private void initEvents() {
        // 点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In edit mode row taps do nothing; selection only changes through the checkbox
                // child view.
                if (!mEditMode) {
                    List<DownloadTask> data = mAdapter.getData();
                    // Positions outside the current list, such as -1 or one past the end after a
                    // removal, return without action.
                    if (position < 0 || position >= data.size()) return;

                    DownloadTask task = data.get(position);
                    // A finished file is opened and a loading task is paused. Any other status
                    // goes through startDownload, which may stop early when storage permission is
                    // missing.
                    if (task.progress.status == Progress.FINISH) {
                        DownloadFileUtils.openFile(mActivity, task.progress.filePath);
                    } else if (task.progress.status == Progress.LOADING) {
                        task.pause();
                    } else {
                        startDownload(task);
                    }
                }
            }
        });
        // 子item点击事件
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    List<DownloadTask> data = mAdapter.getData();
                    if (position < 0 || position >= data.size()) return;

                    DownloadTask task = data.get(position);
                    int viewId = view.getId();

                    // Child ids are compared with resource ids. Only the state icon and the
                    // checkbox are handled; clicks on other child views are ignored.
                    if (viewId == DownloadResources.IdRes.icon_download_state) {
                        if (!mEditMode) {
                            // 状态图标点击事件
                            if (task.progress.status == Progress.LOADING) {
                                task.pause();
                            } else {
                                startDownload(task);
                            }
                        }
                    } else if (viewId == DownloadResources.IdRes.checkbox) {
                        // 列表项目CheckBox点击事件
                        if (!mEditMode) return;

                        // The checkbox has already toggled when this click fires, so its current
                        // state is the new selection. That state is copied into the task and into
                        // mDeleteDatas.
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) adapter.getViewByPosition(position, DownloadResources.IdRes.checkbox);
                        boolean checked = checkBox.isChecked();
                        task.setChecked(checked);
                        if (checked) {
                            mDeleteDatas.add(task);
                        } else {
                            mDeleteDatas.remove(task);
                        }
                        // The label follows the count; checking two rows and then unchecking one
                        // shows 1.
                        setDeleteButtonText(mDeleteDatas.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 长按事件
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (!mEditMode) {
                    List<DownloadTask> data = mAdapter.getData();
                    // Returning true even for an ignored press consumes the long press, so no
                    // ordinary click follows it.
                    if (position < 0 || position >= data.size()) return true;

                    DownloadTask task = data.get(position);
                    showLongClickMenu(view, task, position);
                }
                return true;
            }
        });
    }

    /**
     * The night flag is only written here, into the arguments under the key "night". The
     * mNightMode value used below is inherited and not read from this bundle in this file.
     */
    public static FragmentDownloaded newInstance(boolean nightMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("night", nightMode);
        FragmentDownloaded downloaded = new FragmentDownloaded();
        downloaded.setArguments(bundle);
        return downloaded;
    }

    /**
     * 显示弹出菜单
     */
    private void showLongClickMenu(View anchor, final DownloadTask task, final int position) {
        Activity context = getActivity();
        // A popup needs a live window, so nothing is shown when the fragment is detached or its
        // activity is finishing or destroyed.
        if (context == null || context.isFinishing() || context.isDestroyed()) return;

        // Kept in the inherited mPopupMenu field so that onPause can dismiss it.
        mPopupMenu = new ListPopupMenu(context, anchor, DownloadResources.MenuRes.download_edit_menu);
        mPopupMenu.setModal(false);

        // 设置弹窗菜单的主题
        mPopupMenu.setTheme(mNightMode ? ListPopupMenu.Theme.DARK : ListPopupMenu.Theme.LIGHT);

        // 设置菜单项点击事件监听器
        mPopupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View menuView, int menuPosition, long menuItemId) {
                if (menuItemId == DownloadResources.IdRes.download_menu_delete) {
                    showDeleteFileDialog(task, position);
                } else if (menuItemId == DownloadResources.IdRes.download_menu_redownload) {
                    try {
                        restartDownload(task);
                        // The row is redrawn at once so it reflects the restarted task's new
                        // state.
                        mAdapter.notifyItemChanged(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (menuItemId == DownloadResources.IdRes.download_menu_delete_all) {
                    showDeleteAllDialog();
                } else if (menuItemId == DownloadResources.IdRes.download_copy_link) {
                    // 复制下载链接
                    ClipboardUtils.copyText(mContext, task.progress.url);
                }

                // The menu closes after any item, including one whose id matches none of the
                // branches above.
                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                }
            }
        });

        mPopupMenu.show();
    }

    /**
     * 删除所选择的文件
     */
    private void showDeleteSelectedDialog() {
        Activity context = getActivity();
        // The same liveness check as the popup guards every dialog, because the builder needs a
        // running activity.
        if (context == null || context.isFinishing() || context.isDestroyed()) return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(DownloadResources.StringRes.download_delete_selected_title)
                .content(DownloadResources.StringRes.download_delete_selected_message)
                .checkBoxPromptRes(DownloadResources.StringRes.download_delete_source_file, true, null)
                .negativeText(DownloadResources.StringRes.cancel)
                .positiveText(DownloadResources.StringRes.confirm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            try {
                                boolean notificationEnabled = AppSettings.getInstance().isNotificationEnabled();
                                DownloadNotifier notifier = DownloadNotifier.getInstance(mContext);
                                // The prompt box starts ticked, so by default the files on disk
                                // are deleted along with the records.
                                boolean deleteSource = dialog.isPromptCheckBoxChecked();

                                List<DownloadTask> data = mAdapter.getData();

                                // Iterates mDeleteDatas rather than the adapter list, so removing
                                // entries from data inside the loop cannot disturb this iteration.
                                // Both lists hold the same task objects, so data.remove(task) finds
                                // each selected item.
                                for (DownloadTask task : mDeleteDatas) {
                                    data.remove(task);
                                    task.remove(deleteSource);

                                    if (okDownload != null) {
                                        okDownload.removeTask(task.progress.tag);
                                    }
                                    // The notification setting is read once before the loop, so
                                    // every removed task sees the same value.
                                    if (notificationEnabled) {
                                        notifier.cancelNotification(task.progress);
                                    }
                                }
                                // Leaving edit mode clears mDeleteDatas, so this call must come
                                // after the loop that reads that list.
                                enableEditMode(false);

                                // 刷新数据
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
    }

    /**
     * 删除文件提示（带确认）
     */
    private void showDeleteFileDialog(final DownloadTask task, final int position) {
        Activity context = getActivity();
        if (context == null || context.isFinishing() || context.isDestroyed()) return;

        // Built from the delete label, a space, the file name and a question mark; for a label L
        // and file a.zip the text is "L a.zip?".
        String message = getString(DownloadResources.StringRes.delete) + " " + task.progress.fileName + "?";

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.theme(mNightMode ? Theme.DARK : Theme.LIGHT)
            .title(DownloadResources.StringRes.delete)
            .content(message)
            .checkBoxPromptRes(DownloadResources.StringRes.download_delete_source_file, true, null)
            .negativeText(DownloadResources.StringRes.cancel)
            .positiveText(DownloadResources.StringRes.confirm)
            .onAny(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if (which == DialogAction.POSITIVE) {
                        try {
                            // 列表项目移除
                            mAdapter.remove(mAdapter.getData().indexOf(task));
                            // The task is removed from the list first, then its record is deleted,
                            // together with the file when the prompt box is ticked.
                            task.remove(dialog.isPromptCheckBoxChecked());
                            okDownload.removeTask(task.progress.tag);

                            if (AppSettings.getInstance().isNotificationEnabled()) {
                                DownloadNotifier.getInstance(mContext).cancelNotification(task.progress);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).show();
    }

    /**
     * 删除所有文件 提示
     */
    private void showDeleteAllDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(DownloadResources.StringRes.download_delete_all_title)
                .content(DownloadResources.StringRes.download_delete_all_message)
                .checkBoxPromptRes(DownloadResources.StringRes.download_delete_source_file, true, null)
                .negativeText(DownloadResources.StringRes.cancel)
                .positiveText(DownloadResources.StringRes.confirm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            try {
                                boolean notificationEnabled = AppSettings.getInstance().isNotificationEnabled();
                                DownloadNotifier notifier = DownloadNotifier.getInstance(mContext);
                                boolean deleteSource = dialog.isPromptCheckBoxChecked();

                                List<DownloadTask> data = mAdapter.getData();
                                // The adapter list is only read inside this loop, and it is
                                // cleared in a single step afterwards with setNewData(null).
                                for (DownloadTask item : data) {
                                    item.remove(deleteSource);
                                    if (notificationEnabled) {
                                        notifier.cancelNotification(item.progress);
                                    }
                                }

                                // 移除所有数据
                                mAdapter.setNewData(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
    }

    /**
     * 开始下载
     */
    private void startDownload(DownloadTask task) {
        try {
            // 请求开启存储权限，有就开启下载
            if (!PermissionHelper.checkOrRequestStoragePermission(mActivity)) return;

            // 重置重试次数并开始下载
            task.resetRetryCount();
            // The listener is registered after the task starts, under a tag built from the URL's
            // hash code; a URL whose hashCode is 42 gets the tag "42".
            task.start();
            task.register(new PersistingDownloadListener(mContext, "" + task.progress.url.hashCode()));
            // The service is started on every launch. Any exception here, including one from
            // start, is only logged.
            DownloadService.start(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新下载
     */
    private void restartDownload(DownloadTask task) {
        try {
            // 请求开启存储权限，有就开启下载
            if (!PermissionHelper.checkOrRequestStoragePermission(mActivity)) return;

            // Unlike startDownload, the retry count is not reset before restarting.
            task.restart();
            task.register(new PersistingDownloadListener(mContext, "" + task.progress.url.hashCode()));
            DownloadService.start(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////////// 继承 Fragment /////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(DownloadResources.LayoutRes.fragment_downloaded, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initAdapter must run before the two listener setups, because both reference mAdapter.
        // The theme is applied only after the views and the adapter exist.
        okDownload = OkDownload.getInstance();
        initViews();
        initAdapter();
        initEvents();
        initBottomBarEvents();
        setNightMode(mNightMode);

        // 注册事件分发
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.unregisterAll();

        // 取消注册事件分发
        EventBus.getInstance().unregister(this);
    }

    /**
     * 下载完成，添加到列表顶部
     */
    @EventSubscriber
    public void onDownloadFinish(EventMessage msg) {
        int msgId = msg.getType();

        // 1025: 下载完成事件
        if (msgId == 1025) {
            try {
                // The payload is cast to DownloadTask. Any other payload type throws a
                // ClassCastException, which the catch logs, and the list stays unchanged.
                DownloadTask task = (DownloadTask) msg.getData();
                // Inserting at index 0 matches the newest-first order produced by generateData.
                mAdapter.addData(0, task);

                // 滚动到第一项
                mRecyclerView.smoothScrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu is dismissed and the field is dropped, so a later pause does not dismiss it
        // again.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    /**
     * Download callback that shows a notification on progress, error and finish when the
     * notification setting was on at construction. The start and remove callbacks do nothing.
     */
    static class PersistingDownloadListener extends DownloadListener {

        private DownloadNotifier notifier;
        private boolean notificationEnabled;
        private Context context;

        PersistingDownloadListener(Context context, Object tag) {
            super(tag);
            this.context = context;
            // The setting is captured when the listener is built, so later changes do not affect
            // it. notifier is only obtained when the setting is enabled, which is why every use is
            // guarded by notificationEnabled.
            notificationEnabled = AppSettings.getInstance().isNotificationEnabled();
            if (notificationEnabled) {
                notifier = DownloadNotifier.getInstance(this.context);

            }
        }

        /**
         * Not an override. It is reached only through onFinish, which passes the finished file and
         * its progress.
         */
        public void onDownloadFinished(File file, Progress progress) {
            if (notificationEnabled) {
                notifier.showNotification(progress);
            }
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {
            // Each progress update refreshes the task's notification with its latest Progress.
            if (notificationEnabled) {
                notifier.showNotification(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            // Errors reuse the same notification call, so the last state shown reflects the failed
            // Progress.
            if (notificationEnabled) {
                notifier.showNotification(progress);
            }
        }

        @Override
        public void onFinish(Object o, Progress progress) {
            // The finish payload is cast to File before being handed to onDownloadFinished.
            onDownloadFinished((File)o, progress);
        }

        @Override
        public void onRemove(Progress progress) {

        }

    }
}
