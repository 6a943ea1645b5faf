/*
 * Binds each OfflinePage to a list row that shows its name, creation date and file size. A
 * checkbox on the row is shown only in edit mode and reflects the page's own checked flag. Taps on
 * the checkbox are passed to the owner as child clicks.
 */
package com.vs.browser.downloadprovider.offline;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.downloadprovider.DownloadResources.IdRes;
import com.vs.commontools.utils.FileSizeFormatter;

import java.text.DateFormat;
import java.util.Date;

public class OfflinePageAdapter extends BaseQuickAdapter<OfflinePage, OfflinePageAdapter.ItemViewHolder> {
    private Context context;
    private int textColor;
    private boolean editMode;
    /**
     * Medium date style in the default locale, created once and reused for every row.
     */
    private DateFormat dateFormat;

    public OfflinePageAdapter(Context context, int layoutResId) {
        super(layoutResId);

        this.context = context;
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    protected void convert(ItemViewHolder itemViewHolder, OfflinePage data) {
        bindView(itemViewHolder, data);
    }

    protected void bindView(ItemViewHolder viewHolder, OfflinePage data) {
        // Every field is set on every bind, because recycled rows would otherwise keep values from
        // an earlier page.
        viewHolder.titleView.setTextColor(textColor);
        viewHolder.titleView.setText(data.getFileName());
        // getCreated is read as milliseconds since the epoch.
        String dateString = dateFormat.format(new Date(data.getCreated()));
        viewHolder.stateView.setText(dateString);
        String fileSize = FileSizeFormatter.formatSize(context, data.getFileSize());
        viewHolder.infoView.setText(fileSize);
        viewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setChecked(data.isChecked());
        // Sends checkbox taps to the adapter's child-click listener.
        viewHolder.addOnClickListener(IdRes.checkbox);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Redraws all rows so that every checkbox appears or hides at once.
        notifyDataSetChanged();
    }

    static class ItemViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView stateView;
        TextView infoView;
        AppCompatCheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // The four child views are looked up once per holder, not on every bind.
            titleView = itemView.findViewById(IdRes.title);
            infoView = itemView.findViewById(IdRes.info);
            stateView = itemView.findViewById(IdRes.state);
            checkBox = itemView.findViewById(IdRes.checkbox);
        }
    }
}
