/*
 * Base class for the download screen fragments that reads the night flag, binds the list and
 * bottom bar, and picks colors from the current theme. onCreate takes the flag from the fragment
 * arguments. initViews finds every view through mRootView, so it needs the root view inflated
 * first, and the delete button must be bound before setDeleteButtonText runs. A theme that is
 * missing, default or user-added falls back to built-in resources; any other theme supplies its
 * own colors.
 */
package com.vs.browser.downloadprovider;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.database.ThemeInfo;
import com.vs.commonview.base.BaseFragment;
import com.vs.commonview.popupmenu.ListPopupMenu;

public abstract class BaseDownloadFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;
    protected View mBottomBarLayout;

    protected RelativeLayout mBottomBarEditLayout;
    protected Button mSelectAllButton;
    protected Button mDeleteButton;
    protected Button mCancelButton;

    protected RelativeLayout mBottomBarNormalLayout;
    protected Button mEditButton;

    protected ListPopupMenu mPopupMenu;

    /**
     * Read from the "night" argument in onCreate; it stays false when the fragment has no
     * arguments.
     */
    protected boolean mNightMode;

    protected int getThemeTextColor() {
        ThemeInfo theme = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        if (theme == null || theme.isDefault() || theme.getUserAdd()) {
            return ContextCompat.getColor(mContext, DownloadResources.ColorRes.black75);
        }

        // A theme text color of 0 means the theme sets none, so it falls back to the same black75
        // color as the default theme.
        int color = theme.getDefaultTextColor();
        if (color == 0) {
            color = ContextCompat.getColor(mContext, DownloadResources.ColorRes.black75);
        }
        return color;
    }

    /**
     * The edit and normal button groups are looked up inside their own layouts, so both layouts
     * must exist under mRootView or the button lookups fail.
     */
    protected void initViews() {
        mRecyclerView = mRootView.findViewById(android.R.id.list);

        mBottomBarLayout = mRootView.findViewById(DownloadResources.IdRes.bottombar);

        mBottomBarEditLayout = mRootView.findViewById(DownloadResources.IdRes.download_edit_layout);
        mSelectAllButton = mBottomBarEditLayout.findViewById(DownloadResources.IdRes.select_all);
        mDeleteButton = mBottomBarEditLayout.findViewById(DownloadResources.IdRes.delete);
        mCancelButton = mBottomBarEditLayout.findViewById(DownloadResources.IdRes.cancel);

        mBottomBarNormalLayout = mRootView.findViewById(DownloadResources.IdRes.download_normal_layout);
        mEditButton = mBottomBarNormalLayout.findViewById(DownloadResources.IdRes.edit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mNightMode = args.getBoolean("night", false);
        }
    }

    protected void setDeleteButtonText(int count) {
        // The bookmark_delete string is used as a format with the count as its one argument.
        String text = String.format(this.getResources().getString(DownloadResources.StringRes.bookmark_delete), count);
        mDeleteButton.setText(text);
        // A count of 0 disables the button, so delete cannot be pressed with nothing selected.
        mDeleteButton.setEnabled(count > 0);
    }

    /**
     * Night mode always uses the night drawable; otherwise custom themes paint a flat bottom bar
     * color from the theme.
     */
    protected void setNightMode(boolean nightMode) {
        if (nightMode) {
            mBottomBarLayout.setBackgroundResource(DownloadResources.BackgroundRes.bottombar_bg_night);
        } else {
            ThemeInfo theme = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if (theme == null || theme.isDefault() || theme.getUserAdd()) {
                mBottomBarLayout.setBackgroundResource(DownloadResources.BackgroundRes.bottombar_bg);
            } else {
                int color = theme.getBottombarColor();
                mBottomBarLayout.setBackgroundColor(color);
            }
        }
    }

}
