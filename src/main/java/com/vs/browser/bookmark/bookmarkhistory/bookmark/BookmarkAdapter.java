/*
 * Binds each Bookmark of one level to a recycled row. Folders get the folder icon and no URL line,
 * and URL bookmarks get their stored favicon or the default icon. The night flag picks between two
 * pairs of title and URL colors. setNightMode and setTextColor take effect only when rows are next
 * bound, while setEditMode rebinds every row itself.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vs.browser.bookmark.R;
import com.vs.browser.core.db.Bookmark;

/**
 * Rows of one bookmark level: folders and URL bookmarks. In edit mode a row shows its checkbox,
 * its edit button and its drag handle; the fragment receives checkbox and edit taps as child
 * clicks and starts drags from the handle.
 */
public class BookmarkAdapter extends BaseItemDraggableAdapter<Bookmark, BaseViewHolder> {
    /**
     * Colors read once from resources in the constructor; unlike mTextColor they cannot be changed
     * later.
     */
    private final int mUrlColor;
    private final int mNightTitleColor;
    private final int mNightUrlColor;

    private int mTextColor;
    private boolean mNightMode;
    private boolean mEditMode;

    public BookmarkAdapter(Context context, int layoutResId) {
        super(layoutResId);

        mTextColor = ContextCompat.getColor(context, R.color.black75);
        mUrlColor = ContextCompat.getColor(context, R.color.gray_B9B9B9);
        mNightTitleColor = ContextCompat.getColor(context, R.color.black_596067);
        mNightUrlColor = ContextCompat.getColor(context, R.color.default_text_color);
    }

    /**
     * Does not rebind; the caller must refresh the list for visible rows to pick up the new
     * colors.
     */
    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
    }

    /**
     * Title color in day mode.
     */
    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    /**
     * Rebinds every row so the edit controls show or hide at once.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, Bookmark bookmark) {
        TextView titleView = holder.getView(R.id.title);
        TextView urlView = holder.getView(R.id.url);
        ImageView faviconView = holder.getView(R.id.favicon);
        AppCompatCheckBox checkBox = holder.getView(R.id.checkbox);

        // Colors, visibility and checked state are set on every bind because a recycled holder
        // keeps whatever the previous bookmark left there.
        titleView.setTextColor(mNightMode ? mNightTitleColor : mTextColor);
        urlView.setTextColor(mNightMode ? mNightUrlColor : mUrlColor);

        String title = bookmark.getTitle();
        // A bookmark with an empty or null title shows its URL as the title.
        titleView.setText(TextUtils.isEmpty(title) ? bookmark.getUrl() : title);

        if (bookmark.isBookmarkFolder()) {
            faviconView.setImageResource(R.drawable.ic_bookmark_folder);
            urlView.setVisibility(View.GONE);
        } else {
            Bitmap favicon = null;
            byte[] bytes = bookmark.getFavicon();
            if (bytes != null && bytes.length > 0) {
                // Decoded again on each bind. Bytes that do not decode give null, so the row falls
                // back to the default favicon.
                favicon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            if (favicon != null) {
                faviconView.setImageBitmap(favicon);
            } else {
                faviconView.setImageResource(R.drawable.ic_default_favicon);
            }
            urlView.setVisibility(View.VISIBLE);
            urlView.setText(bookmark.getUrl());
        }

        int editVisibility = mEditMode ? View.VISIBLE : View.GONE;
        checkBox.setVisibility(editVisibility);
        holder.getView(R.id.edit).setVisibility(editVisibility);
        holder.getView(R.id.drag).setVisibility(editVisibility);
        // Reads the bookmark's unsaved UI flag, so selections survive scrolling only as long as
        // the same Bookmark objects stay in the list.
        checkBox.setChecked(bookmark.isChecked());

        holder.addOnClickListener(R.id.checkbox, R.id.edit);
    }
}
