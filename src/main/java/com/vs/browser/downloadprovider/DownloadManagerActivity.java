/*
 * Hosts the download manager screen: a toolbar, a tab strip and a three-page pager for in-progress
 * downloads, finished downloads and offline pages. onCreate binds views, wires the toolbar, builds
 * the pager and applies night mode or theme colors in that order, because each later step uses
 * views bound by an earlier one. It then picks the starting tab from the selectedPage extra or
 * from a download notification intent. Notification intents that arrive while the screen is
 * already open take the same path through onNewIntent. Swipe-back is tied to the first tab, and
 * fragments can lock tab switching through setPageAdapterEnable.
 */
package com.vs.browser.downloadprovider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.downloadprovider.downloaded.FragmentDownloaded;
import com.vs.browser.downloadprovider.downloaded.FragmentDownloading;
import com.vs.browser.downloadprovider.offline.FragmentOfflinePage;
import com.vs.browser.downloadprovider.util.DownloadFileUtils;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;
import com.vs.commonview.permission.PermissionHelper;
import com.vs.commonview.viewpager.NoScrollViewPager;
import com.vs.commontools.utils.DensityUtil;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;

public class DownloadManagerActivity extends BaseSwipeBackActivity implements ViewPager.OnPageChangeListener {

    private View mToolbar;
    private TextView mTitle;
    private TextView mMenuButton;
    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private PageAdapter mPageAdapter;
    /**
     * Taken from the nightMode extra and handed to each page fragment, the settings screen and the
     * permission dialog.
     */
    private boolean mNightMode;

    @Override
    public int getLayoutResId() {
        return DownloadResources.LayoutRes.activity_downloadmanager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mNightMode = intent.getBooleanExtra("nightMode", false);
        int selectedPage = intent.getIntExtra("selectedPage", -1); // 0:downloading, 1:downloaded

        initViews();
        initToolbar();
        initPageAdapter();
        setNightMode(mNightMode);

        // Only 0, 1 and 2 match a page; the default -1 or any larger value leaves the pager on its
        // first page.
        if (0 <= selectedPage && selectedPage < 3) {
            mViewPager.setCurrentItem(selectedPage);
        }

        // Handles a launch from a download notification too. It runs after the selectedPage check,
        // so a notification's tab choice wins; a screen recreated after rotation handles it no more.
        if (savedInstanceState == null) handleOnNewIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initPageAdapter.
        mViewPager.removeOnPageChangeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleOnNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The storage permission dialog is shown only for the storage request code and only when
        // not every permission was granted; other request codes are ignored.
        if (!PermissionHelper.allGranted(grantResults) && requestCode == PermissionHelper.REQUEST_STORAGE) {
            PermissionHelper.showStoragePermissionDialog(DownloadManagerActivity.this, mNightMode);
        }
    }

    /**
     * Acts only on the download notification action, and only when id, status and file path are
     * all present. An intent with that action but no extras, such as the one from
     * DownloadService.buildNotification, leaves the tab unchanged. A finished download switches to
     * the downloaded tab and opens the file; any other status shows the downloading tab.
     */
    private void handleOnNewIntent(Intent intent) {
        if (intent != null) {
            if ("com.pure.browser.intent.action.DOWNLOAD_NOTIFICATION".equals(intent.getAction())) {
                int id = intent.getIntExtra("id", -1);
                int status = intent.getIntExtra("status", -1);
                String filePath = intent.getStringExtra("filePath");
                if (id == -1 || status == -1 || TextUtils.isEmpty(filePath)) {
                    return;
                }

                if (status == Progress.FINISH) {
                    mViewPager.setCurrentItem(1);
                    DownloadFileUtils.openFile(mContext, filePath);
                } else {
                    mViewPager.setCurrentItem(0);
                }
            }
        }
    }

    private void initViews() {
        mToolbar = findViewById(DownloadResources.IdRes.toolbar);
        mTitle = findViewById(DownloadResources.IdRes.title);
        mMenuButton = findViewById(DownloadResources.IdRes.done);
        mTabLayout = findViewById(DownloadResources.IdRes.tablayout);
        mViewPager = findViewById(DownloadResources.IdRes.viewpager);
    }

    private void initToolbar() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title acts as a back button, and the menu button (layout id "done") opens
                // settings.
                if (view == mTitle) {
                    finish();
                } else if (view == mMenuButton) {
                    DownloadManagerUtils.openSettings(DownloadManagerActivity.this, mNightMode);
                }
            }
        };

        mTitle.setText(DownloadResources.StringRes.download_manager);
        mTitle.setOnClickListener(clickListener);

        // 添加菜单
        mMenuButton.setVisibility(View.VISIBLE);
        Drawable drawableRight = ContextCompat.getDrawable(mContext, DownloadResources.DrawableRes.ic_toolbar_more_normal);

        // setCompoundDrawables draws with the drawable's own bounds, so the icon is given a 40dp
        // square first; without bounds it would not be drawn at that size.
        int size = DensityUtil.dp2px(mContext, 40.0f);
        drawableRight.setBounds(0, 0, size, size);
        mMenuButton.setCompoundDrawables(null, null, drawableRight, null);
        mMenuButton.setOnClickListener(clickListener);
    }

    /**
     * Builds pages by position: 0 is downloading, 1 is downloaded, and any other position is the
     * offline page, with titles in the same order. The context it keeps is used only to load the
     * title strings.
     */
    private static class PageAdapter extends FragmentPagerAdapter {

        private Context mContext;
        private boolean mNightMode;

        private PageAdapter(Context context, FragmentManager fragmentManager, boolean nightMode) {
            super(fragmentManager);
            mContext = context;
            mNightMode = nightMode;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ?
                    FragmentDownloading.newInstance(mNightMode) :
                    position == 1 ? FragmentDownloaded.newInstance(mNightMode) :
                    FragmentOfflinePage.newInstance(mNightMode);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ?
                    mContext.getString(DownloadResources.StringRes.downloading) :
                    position == 1 ? mContext.getString(DownloadResources.StringRes.downloaded) :
                    mContext.getString(DownloadResources.StringRes.offline_page);
        }
    }

    private void initPageAdapter() {
        mPageAdapter = new PageAdapter(getApplicationContext(), getSupportFragmentManager(), mNightMode);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(this);
        // With three pages, a limit of 3 keeps every page alive while another is shown, so tab
        // switches do not tear fragments down.
        mViewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipe-back is enabled only while the first tab is selected and switched off on the other
        // two.
        setSwipeBackEnable(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Night mode sets dark status bar mode and night resources. Otherwise a missing, default or
     * user-added theme uses the light built-in resources. Any other theme colors the status bar,
     * toolbar and tabs and draws its own drawable behind the pages.
     */
    protected void setNightMode(boolean nightMode) {
        if (nightMode) {
            StatusBarUtils.setStatusBarMode(this, true);

            mToolbar.setBackgroundResource(DownloadResources.BackgroundRes.toolbar_bg_night);
            mTabLayout.setBackgroundResource(DownloadResources.ColorRes.black_1d252d);
            mViewPager.setBackgroundResource(DownloadResources.ColorRes.content_bg_night);
        } else {
            ThemeInfo theme = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if (theme == null || theme.isDefault() || theme.getUserAdd()) {
                StatusBarUtils.setStatusBarMode(this, false);

                mToolbar.setBackgroundResource(DownloadResources.BackgroundRes.toolbar_bg);
                mTabLayout.setBackgroundResource(DownloadResources.ColorRes.white);
                mViewPager.setBackgroundResource(DownloadResources.ColorRes.content_bg);
            } else {
                StatusBarUtils.setStatusBarColor(this, false, theme.getStatusBarColor());

                mToolbar.setBackgroundColor(theme.getToolbarColor());
                mTabLayout.setBackgroundColor(theme.getToolbarColor());
                mViewPager.setBackground(theme.getThemeDrawable(mContext));

                int textColor = theme.getDefaultTextColor();
                // A text color of 0 means the theme sets none, so the title and tab text keep
                // their layout colors.
                if (textColor != 0) {
                    mTitle.setTextColor(textColor);

                    ViewUtils.setTabTextColor(mTabLayout, textColor);
                }
            }
        }
    }

    /**
     * Locks or unlocks page changes both by swiping and by tapping a tab.
     */
    public void setPageAdapterEnable(boolean enabled) {
        mViewPager.setCanScroll(enabled);
        mTabLayout.setEnabled(enabled);

        try {
            // The TabLayout's first child is taken as the LinearLayout that holds the tab views.
            // If the cast fails, the exception is caught and only the pager and TabLayout flags
            // above have changed.
            LinearLayout layout = (LinearLayout) mTabLayout.getChildAt(0);
            for (int i = 0;i < layout.getChildCount();i++) {
                View child = layout.getChildAt(i);
                if (child != null) {
                    child.setEnabled(enabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
