/*
 * Shows download tasks as list rows through BaseQuickAdapter, one row per DownloadTask. convert
 * hands each row to bindItem, which records the task's tag on the holder, attaches a
 * ProgressListener to the task and draws the task's current Progress at once. Later start,
 * progress, error and finish callbacks redraw through that same holder. The holder drops any
 * Progress whose tag differs from the one it holds now, so a recycled row is not drawn over by the
 * task it showed before. Edit mode and title color are adapter-wide state read while binding and
 * drawing.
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
import com.vs.commontools.utils.FileSizeFormatter;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Lists download tasks as rows. Each bound row registers a listener that redraws it as the task
 * reports. Items are DownloadTask and holders DownloadedViewHolder.
 */
public class DownloadedAdapter extends BaseQuickAdapter<DownloadTask, DownloadedAdapter.DownloadedViewHolder> {
    /**
     * Needed to resolve strings and to format sizes and file icons while drawing rows.
     */
    private Context context;
    /**
     * Medium-length date in the default locale, used only to show when a finished task completed.
     */
    private DateFormat dateFormat;
    private int titleColor;
    /**
     * Decides whether each row's checkbox is shown; it is read on every bind.
     */
    private boolean editMode;

    public DownloadedAdapter(Context context, int layoutResId) {
        super(layoutResId);
        this.context = context;
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    public void unregisterAll() {
        // Walks every task OkDownload holds, not only those in this list, and removes each
        // listener by the task's own tag, the same key bindItem registers under.
        Map<String, DownloadTask> tasks = OkDownload.getInstance().getTaskMap();
        for (DownloadTask task : tasks.values()) {
            task.unRegister(task.progress.tag);
        }
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    /**
     * The tag must be set before updateProgress, because that method returns at once when the tag
     * differs; a fresh holder starts with a null tag, so drawing first would leave the row blank.
     */
    protected void bindItem(final DownloadedViewHolder holder, final DownloadTask task) {
        holder.tag = task.progress.tag;
        // A new listener is made on each bind, keyed by the task's tag, and it holds this holder.
        task.register(new ProgressListener(task.progress.tag, holder));

        holder.updateProgress(task.progress);

        // Clicks on the state icon and the checkbox reach the adapter's item-child click callback;
        // the handler there decides what they do.
        holder.addOnClickListener(DownloadResources.IdRes.icon_download_state);
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(task.isChecked());

        holder.addOnClickListener(DownloadResources.IdRes.checkbox);
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
        // Rebinds every row so each checkbox appears or hides to match the new mode.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(DownloadedViewHolder helper, DownloadTask item) {
        bindItem(helper, item);
    }

    class DownloadedViewHolder extends BaseViewHolder {
        ImageView fileTypeIcon;
        TextView titleView;
        ProgressBar progressBar;
        TextView infoView;
        TextView stateView;
        ImageView stateIcon;
        AppCompatCheckBox checkBox;
        // The tag of the task this row shows now; a recycled row ignores its earlier task.
        String tag;

        public DownloadedViewHolder(View convertView) {
            super(convertView);
            fileTypeIcon = convertView.findViewById(DownloadResources.IdRes.icon_file_type);
            titleView = convertView.findViewById(DownloadResources.IdRes.title);
            progressBar = convertView.findViewById(DownloadResources.IdRes.progress);
            infoView = convertView.findViewById(DownloadResources.IdRes.info);
            stateView = convertView.findViewById(DownloadResources.IdRes.state);
            stateIcon = convertView.findViewById(DownloadResources.IdRes.icon_download_state);
            checkBox = convertView.findViewById(DownloadResources.IdRes.checkbox);
        }

        public void updateProgress(Progress progress) {
            // Reached both from bindItem and from listener callbacks; title color is reapplied on
            // each call, so a color change shows on the next update.
            if (!progress.tag.equals(tag)) return;
            DownloadFileUtils.showFileIcon(context, progress.filePath, fileTypeIcon);
            titleView.setTextColor(titleColor);
            titleView.setText(progress.fileName);
            String currentSize = FileSizeFormatter.formatSize(context, progress.currentSize);
            String totalSize = FileSizeFormatter.formatSize(context, progress.totalSize);
            infoView.setText(currentSize + "/" + totalSize);
            // NONE and PAUSE share one branch; WAITING changes only the text, so the icon and bar
            // keep whatever the last update on this row left.
            switch (progress.status) {
                case Progress.NONE:
                case Progress.PAUSE:
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(DownloadResources.DrawableRes.download_start);
                    stateView.setText(context.getString(DownloadResources.StringRes.download_paused));
                    progressBar.setVisibility(View.VISIBLE);
                    // Fraction runs from 0 to 1 and is scaled by 10000, so 0.4567 gives 4567.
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
                case Progress.WAITING:
                    stateView.setText(context.getString(DownloadResources.StringRes.download_queued));
                    break;
                // The progress bar is left as the previous state set it.
                case Progress.ERROR:
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(DownloadResources.DrawableRes.download_start);
                    stateView.setText(context.getString(DownloadResources.StringRes.download_error));
                    break;
                case Progress.FINISH:
                    // The bar is removed and the icon set INVISIBLE, so it keeps its space;
                    // progress.date is read as milliseconds, and the info text drops the current
                    // size and shows only the total.
                    progressBar.setVisibility(View.GONE);
                    stateIcon.setVisibility(View.INVISIBLE);
                    stateView.setText(dateFormat.format(new Date(progress.date)));
                    infoView.setText(totalSize);
                    break;
            }
        }
    }

    /**
     * Static, so it refers to no adapter directly; every callback except onRemove funnels into the
     * holder's tag-checked updateProgress.
     */
    private static class ProgressListener extends DownloadListener {
        DownloadedViewHolder holder;

        ProgressListener(Object tag, DownloadedViewHolder viewHolder) {
            super(tag);
            holder = viewHolder;
        }

        @Override
        public void onStart(Progress progress) {
            holder.updateProgress(progress);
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
            // The finish payload is cast to File before being handed on; onFileReady only redraws
            // the row.
            onFileReady((File) data, progress);
        }

        @Override
        public void onRemove(Progress progress) {
        }

        public void onFileReady(File file, Progress progress) {
            holder.updateProgress(progress);
        }
    }
}
