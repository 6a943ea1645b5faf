package com.vs.browser.core.impl.chrome;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.vs.browser.core.db.BookmarkDatabase;

/**
 * Stores a site's favicon with its history entry and bookmarks. Meant to run off the UI thread.
 */
public class ThumbnailTask implements Runnable
{
    private final String mUrl;
    private final Bitmap mIcon;

    public ThumbnailTask(Context context, String url, Bitmap icon)
    {
        mUrl = url;
        mIcon = icon;
    }

    @Override
    public void run()
    {
        if (TextUtils.isEmpty(mUrl) || mIcon == null) {
            return;
        }
        try {
            BookmarkDatabase.getInstance().updateFavicon(mUrl, mIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
