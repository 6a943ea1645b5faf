package com.vs.browser.core.impl.chrome;

import android.content.Context;
import android.text.TextUtils;

import com.vs.browser.core.db.BookmarkDatabase;

/**
 * Records a page visit in the history. Meant to run off the UI thread.
 */
public class HistoryTask implements Runnable
{
    private final String mTitle;
    private final String mUrl;

    public HistoryTask(Context context, String title, String url)
    {
        mTitle = title;
        mUrl = url;
    }

    @Override
    public void run()
    {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        try {
            BookmarkDatabase.getInstance().addHistory(mTitle, mUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
