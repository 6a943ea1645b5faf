/*
 * Lists download tasks that are still running and takes each one out of the list when it finishes.
 * convert calls bindItem, which sets the holder's tag and title color, draws the current Progress,
 * then registers a listener on the task. Progress and error callbacks redraw the row through the
 * holder's tag check. On finish the listener redraws the row, looks the task up in the adapter's
 * data, removes it from the list and posts an EventBus message carrying the task. Edit mode and
 * text color are adapter-wide state applied during binding.
 */
package com.vs.browser.downloadprovider.downloaded;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.vs.browser.downloadprovider.DownloadResources;
import com.vs.browser.downloadprovider.util.DownloadFileUtils;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.FileSizeFormatter;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Lists tasks still downloading; a task that finishes is taken out of this list. Items are
 * DownloadTask and holders DownloadingViewHolder.
 */
public class DownloadingAdapter extends BaseQuickAdapter<DownloadTask, DownloadingAdapter.DownloadingViewHolder> {
    private Context context;
    private DateFormat dateFormat;
    /**
     * Applied to the title only in bindItem, not on each progress redraw, so a new color shows
     * once rows are rebound.
     */
    private int textColor;
    private boolean editMode;

    public DownloadingAdapter(Context context, int layoutResId) {
        super(layoutResId);
        this.context = context;
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    /**
     * Removes the listener keyed by each task's tag from every task OkDownload holds; any
     * exception is printed and the loop stops there.
     */
    public void unregisterAll() {
        try {
            Map<String, DownloadTask> tasks = OkDownload.getInstance().getTaskMap();
            for (DownloadTask task : tasks.values()) {
                task.unRegister(task.progress.tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    protected void bindItem(final DownloadingViewHolder holder, final DownloadTask task) {
        // Set first because updateProgress ignores any Progress whose tag differs from this one,
        // and a fresh holder's tag is null.
        holder.tag = task.progress.tag;
        holder.titleView.setTextColor(textColor);
        holder.updateProgress(task.progress);

        holder.addOnClickListener(DownloadResources.IdRes.icon_download_state);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(task.isChecked());

        holder.addOnClickListener(DownloadResources.IdRes.checkbox);

        // Registered after the first draw; the anonymous listener captures both holder and task,
        // and onStart and onRemove do nothing, so a started row is next redrawn by the first
        // onProgress.
        task.register(new DownloadListener(task.progress.tag) {

            @Override
            public void onStart(Progress progress) {

            }

            @Override
            public void onProgress(Progress progress) {
                holder.updateProgress(progress);
            }

            @Override
            public void onError(Progress progress) {
                holder.updateProgress(progress);
            }

            @Override
            public void onFinish(Object data, Progress progress) {
                onFileReady((File) data, progress);
            }

            @Override
            public void onRemove(Progress progress) {

            }

            public void onFileReady(File file, Progress progress) {
                // Any exception while redrawing or removing is swallowed, so the finish callback
                // never throws.
                try {
                    holder.updateProgress(progress);
                    // The task's own place in the list, since the holder may show another task by
                    // now. A task no longer listed is neither removed nor posted.
                    int position = mData.indexOf(task);
                    if (position >= 0 && position < mData.size()) {
                        // Finished tasks leave this list and are announced to other listeners
                        remove(position);
                        EventBus.getInstance().post(new EventMessage(1025, task));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void setEditMode(boolean mode) {
        // Rebinds every row so each checkbox shows or hides to match the new mode.
        this.editMode = mode;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(DownloadingViewHolder helper, DownloadTask item) {
        bindItem(helper, item);
    }

    /**
     * Finds each child view once when the row is created; updateProgress then changes only these
     * views.
     */
    class DownloadingViewHolder extends BaseViewHolder {
        ImageView fileTypeIcon;
        TextView titleView;
        ProgressBar progressBar;
        TextView infoView;
        TextView stateView;
        ImageView stateIcon;
        AppCompatCheckBox checkBox;
        // The tag of the task this row shows now; a recycled row ignores its earlier task.
        String tag;

        public DownloadingViewHolder(View convertView) {
            super(convertView);
            fileTypeIcon = convertView.findViewById(DownloadResources.IdRes.icon_file_type);
            titleView = convertView.findViewById(DownloadResources.IdRes.title);
            progressBar = convertView.findViewById(DownloadResources.IdRes.progress);
            infoView = convertView.findViewById(DownloadResources.IdRes.info);
            stateView = convertView.findViewById(DownloadResources.IdRes.state);
            stateIcon = convertView.findViewById(DownloadResources.IdRes.icon_download_state);
            checkBox = convertView.findViewById(DownloadResources.IdRes.checkbox);
        }

        /**
         * The icon is chosen from the file name alone, and every branch begins from the same
         * current/total size text.
         */
        public void updateProgress(Progress progress) {
            if (!progress.tag.equals(tag)) return;
            fileTypeIcon.setImageResource(DownloadFileUtils.getFileIconRes(progress.fileName));
            titleView.setText(progress.fileName);
            String currentSize = FileSizeFormatter.formatSize(context, progress.currentSize);
            String totalSize = FileSizeFormatter.formatSize(context, progress.totalSize);
            infoView.setText(currentSize + "/" + totalSize);
            switch (progress.status) {
                case Progress.NONE:
                case Progress.PAUSE:
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(DownloadResources.DrawableRes.download_start);
                    stateView.setText(context.getString(DownloadResources.StringRes.download_paused));
                    progressBar.setVisibility(View.VISIBLE);
                    // Fraction from 0 to 1 scaled by 10000, so 0.25 gives 2500.
                    progressBar.setProgress((int) (progress.fraction * 10000));
                    break;
                case Progress.LOADING:
                    String speed = FileSizeFormatter.formatSize(context, progress.speed);
                    stateView.setText(String.format("%s/s", speed));
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(DownloadResources.DrawableRes.download_pause);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress((int) (progress.fraction * 10000));
                    break;
                // Only the text changes; the icon and bar keep what the last update on this row
                // set.
                case Progress.WAITING:
                    stateView.setText(context.getString(DownloadResources.StringRes.download_queued));
                    break;
                // The bar stays visible with the fraction reached so far, so a task that failed at
                // 0.3 still shows 3000.
                case Progress.ERROR:
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(DownloadResources.DrawableRes.download_start);
                    stateView.setText(context.getString(DownloadResources.StringRes.download_error));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress((int) (progress.fraction * 10000));
                    break;
                case Progress.FINISH:
                    // The bar is removed and the icon made INVISIBLE so it keeps its space;
                    // progress.date is read as milliseconds, and the info shows the total size
                    // only.
                    progressBar.setVisibility(View.GONE);
                    stateIcon.setVisibility(View.INVISIBLE);
                    stateView.setText(dateFormat.format(new Date(progress.date)));
                    infoView.setText(totalSize);
                    break;
            }
        }
    }
}
