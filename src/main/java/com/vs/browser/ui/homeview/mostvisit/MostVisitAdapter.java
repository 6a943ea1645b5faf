/*
 * Binds each bookmark to a title TextView that shows its title, with the favicon as a compound
 * drawable. The icon goes on the right in RTL layouts and on the left otherwise. Icons are a
 * square 22dp. The text colour lives in the adapter, and changing it rebinds every row. Stored
 * favicons are decoded on each bind, and rows without one share a single default icon.
 */
package com.vs.browser.ui.homeview.mostvisit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pure.browser.res.R;
import com.vs.browser.core.db.Bookmark;
import com.vs.commontools.utils.DensityUtil;
import com.vs.commontools.utils.DeviceUtils;

public class MostVisitAdapter extends BaseQuickAdapter<Bookmark, MostVisitAdapter.ItemHolder> {
    private final Context context;
    private final int iconWidth;
    private final int iconHeight;
    private int textColor;
    private Drawable defaultFavicon;

    public MostVisitAdapter(Context context, int layoutResId) {
        super(layoutResId);
        this.context = context;
        // 22dp is converted to pixels once, and the width equals the height, giving a square icon.
        iconHeight = DensityUtil.dp2px(context, 22.0F);
        iconWidth = iconHeight;
        textColor = ContextCompat.getColor(this.context, R.color.default_text_color);
    }

    @Override
    protected void convert(ItemHolder holder, Bookmark item) {
        bindItem(holder, item);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // The colour is applied only in bindItem, so all rows must be rebound to pick up a new
        // one.
        notifyDataSetChanged();
    }

    protected void bindItem(ItemHolder holder, Bookmark bookmark) {
        holder.titleView.setText(bookmark.getTitle());
        byte[] faviconData = bookmark.getFavicon();
        if (null != faviconData) {
            try {
                // Decodes the stored bytes on every bind. If decoding throws or runs out of
                // memory, the icon and text colour are left unset for that bind.
                Bitmap bitmap = BitmapFactory.decodeByteArray(faviconData, 0, faviconData.length);
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                // Bounds are required because setCompoundDrawables, unlike the intrinsic-bounds
                // variant, uses the drawable's own bounds.
                drawable.setBounds(0, 0, iconWidth, iconHeight);
                if (DeviceUtils.isRtl()) {
                    holder.titleView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    holder.titleView.setCompoundDrawables(drawable, null, null, null);
                }
                holder.titleView.setTextColor(textColor);
            } catch (Exception | OutOfMemoryError e) {
            }
        } else {
            // Loaded on first need and shared by every row without a favicon. Its bounds are set
            // once here.
            if (defaultFavicon == null) {
                defaultFavicon = ContextCompat.getDrawable(context, R.mipmap.ic_default_favicon);
                defaultFavicon.setBounds(0, 0, iconWidth, iconHeight);
            }

            if (DeviceUtils.isRtl()) {
                holder.titleView.setCompoundDrawables(null, null, defaultFavicon, null);
            } else {
                holder.titleView.setCompoundDrawables(defaultFavicon, null, null, null);
            }
            holder.titleView.setTextColor(textColor);
        }
    }

    /**
     * Holds the row's title view so each bind avoids a fresh lookup.
     */
    static class ItemHolder extends BaseViewHolder {
        TextView titleView;

        ItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
