/*
 * Hosts the bookmark and history pages in a two-page pager with tabs, and owns the toolbar and the
 * bottom bar, whose three layouts showBottombar switches as pages change. onCreate must find the
 * views before it sets up the toolbar, pager and colors, and must select the starting page before
 * it shows the bar. Back presses, the folder screens' results and the paging lock reach the
 * bookmark page through the fragment found among the attached fragments.
 */
package com.vs.browser.bookmark.bookmarkhistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs.browser.bookmark.R;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.FragmentBookmark;
import com.vs.browser.bookmark.bookmarkhistory.history.FragmentHistory;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commonview.base.BaseSwipeBackActivity;
import com.vs.commonview.viewpager.NoScrollViewPager;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;

/**
 * Bookmarks and history screen with two tabs. The bottom bar belongs to this activity and the
 * pages look up their buttons in it: the bookmark page its normal bar (new folder, edit) and its
 * edit bar (delete, cancel), the history page its clear button. Swipe-back is enabled only while
 * the first tab is selected.
 */
public class BookmarkHistoryActivity extends BaseSwipeBackActivity implements ViewPager.OnPageChangeListener {

    /**
     * Pager positions, also used as values of the selectedPage extra.
     */
    public static final int PAGE_BOOKMARK = 0;
    public static final int PAGE_HISTORY = 1;

    private View mToolbar;
    private TextView mTitle;
    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private PageAdapter mPageAdapter;
    private View mBottombar;
    private View mBookmarkEditLayout;
    private View mBookmarkNormalLayout;
    private View mHistoryLayout;
    private boolean mNightMode;

    /**
     * Opens the screen on a page (PAGE_BOOKMARK or PAGE_HISTORY).
     */
    public static void startActivity(Context context, int selectedPage, boolean nightMode) {
        Intent intent = new Intent(context, BookmarkHistoryActivity.class);
        intent.putExtra("nightMode", nightMode);
        intent.putExtra("selectedPage", selectedPage);
        // A context that is not an activity, such as the application, cannot start an activity
        // without FLAG_ACTIVITY_NEW_TASK; startActivity throws otherwise.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bookmark_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mNightMode = intent.getBooleanExtra("nightMode", false);
        int selectedPage = intent.getIntExtra("selectedPage", PAGE_BOOKMARK);

        // First, because every later step uses these fields.
        initViews();
        initToolbar();
        initPageAdapter();
        setNightMode(mNightMode);

        // Any other value is ignored and the pager stays on its current item.
        if (0 <= selectedPage && selectedPage < 2) {
            mViewPager.setCurrentItem(selectedPage);
        }
        // Called directly because onPageSelected fires only when the item changes; a start on page
        // 0 would otherwise leave all three bar layouts as the layout file set them.
        showBottombar(mViewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.removeOnPageChangeListener(this);
    }

    /**
     * Back leaves the bookmark page's edit mode first, then climbs one folder; at the root it
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        FragmentBookmark fragment = getBookmarkFragment();
        // Only on the bookmark page; from the history page, back closes the screen at once.
        if (fragment != null && mViewPager.getCurrentItem() == PAGE_BOOKMARK) {
            if (fragment.isEditMode()) {
                fragment.enableEditMode(false);
                return;
            }
            if (!fragment.isTopStack()) {
                fragment.loadUpperLevelData();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The folder screens are started by the bookmark page with this activity (1: new folder,
     * 3: edit folder), so their results arrive here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled folder screen returns no RESULT_OK, so the list is not reloaded for nothing.
        if ((requestCode == 1 || requestCode == 3) && resultCode == RESULT_OK) {
            FragmentBookmark fragment = getBookmarkFragment();
            if (fragment != null) {
                fragment.loadCurrentLevelData();
            }
        }
    }

    /**
     * Found among the attached fragments, so it is also found after the activity was re-created.
     */
    private FragmentBookmark getBookmarkFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentBookmark) {
                return (FragmentBookmark) fragment;
            }
        }
        return null;
    }

    private void initViews() {
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        mTabLayout = findViewById(R.id.tablayout);
        mViewPager = findViewById(R.id.viewpager);
        mBottombar = findViewById(R.id.bottombar);
        mBookmarkEditLayout = findViewById(R.id.bookmark_edit_layout);
        mBookmarkNormalLayout = findViewById(R.id.bookmark_normal_layout);
        mHistoryLayout = findViewById(R.id.history_layout);
    }

    private void initToolbar() {
        // The title acts as a back button.
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Static and given the application context, so the adapter holds no reference to the activity.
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
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment at
            // this position yet; after re-creation the restored fragments are used instead.
            return position == PAGE_BOOKMARK ?
                    FragmentBookmark.newInstance(mNightMode) :
                    FragmentHistory.newInstance(mNightMode);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == PAGE_BOOKMARK ?
                    mContext.getString(R.string.bookmarks) :
                    mContext.getString(R.string.history);
        }
    }

    private void initPageAdapter() {
        // The application context is passed because the adapter only reads page titles from it.
        mPageAdapter = new PageAdapter(getApplicationContext(), getSupportFragmentManager(), mNightMode);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(this);
        // Keeps both pages created, so switching tabs rebuilds neither page and the bookmark page
        // keeps its current folder.
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * The bookmark page shows its normal bar (edit mode cannot span a page change, paging is
     * locked then), the history page its clear button.
     */
    private void showBottombar(int position) {
        boolean bookmarkPage = position == PAGE_BOOKMARK;
        // The edit bar is hidden on every call, so a page change or the first show never leaves it
        // up.
        mBookmarkEditLayout.setVisibility(View.GONE);
        mBookmarkNormalLayout.setVisibility(bookmarkPage ? View.VISIBLE : View.GONE);
        mHistoryLayout.setVisibility(bookmarkPage ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // On the history page a rightward swipe has to page back to bookmarks, so swipe-back,
        // which reacts to the same gesture, is turned off there.
        setSwipeBackEnable(position == PAGE_BOOKMARK);
        showBottombar(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Night mode ignores the theme. A missing, default or user-added theme uses built-in
     * resources; other themes use their own colors.
     */
    protected void setNightMode(boolean nightMode) {
        if (nightMode) {
            StatusBarUtils.setStatusBarMode(this, true);

            mToolbar.setBackgroundResource(R.drawable.toolbar_bg_night);
            mTabLayout.setBackgroundResource(R.color.black_1d252d);
            mViewPager.setBackgroundResource(R.color.content_bg_night);
            mBottombar.setBackgroundResource(R.drawable.bottombar_bg_night);

            int textColor = ContextCompat.getColor(mContext, R.color.gray_B9B9B9);
            mTitle.setTextColor(textColor);
            ViewUtils.setTabTextColor(mTabLayout, textColor);
            ViewUtils.setTextColor(mBottombar, textColor);
        } else {
            ThemeInfo theme = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            // This branch keeps the bottom bar's background and the text colors that the layout
            // sets.
            if (theme == null || theme.isDefault() || theme.getUserAdd()) {
                StatusBarUtils.setStatusBarMode(this, false);

                mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
                mTabLayout.setBackgroundResource(R.color.white);
                mViewPager.setBackgroundResource(R.color.content_bg);
            } else {
                // A theme supplies its own colors and background drawable; for example a theme
                // with a dark toolbar colors both the toolbar and the tab strip with it, so they
                // read as one bar.
                StatusBarUtils.setStatusBarColor(this, false, theme.getStatusBarColor());

                mToolbar.setBackgroundColor(theme.getToolbarColor());
                mTabLayout.setBackgroundColor(theme.getToolbarColor());
                mViewPager.setBackground(theme.getThemeDrawable(mContext));
                mBottombar.setBackgroundColor(theme.getBottombarColor());

                int textColor = theme.getDefaultTextColor();
                // Zero means the theme gives no text color, and the layout's colors are kept; a
                // color whose value is 0 is skipped as well.
                if (textColor != 0) {
                    mTitle.setTextColor(textColor);
                    ViewUtils.setTabTextColor(mTabLayout, textColor);
                    ViewUtils.setTextColor(mBottombar, textColor);
                }
            }
        }
    }

    /**
     * Toggles both pager scrolling and tab clicks, so the bookmark page's edit mode keeps the
     * page.
     */
    public void setPageAdapterEnable(boolean enabled) {
        // Stops swiping between pages; setEnabled on the TabLayout alone does not stop clicks on
        // its tabs.
        mViewPager.setCanScroll(enabled);
        mTabLayout.setEnabled(enabled);

        try {
            // The TabLayout's first child holds one view per tab, so disabling each of them blocks
            // tab clicks as well.
            LinearLayout layout = (LinearLayout) mTabLayout.getChildAt(0);
            for (int i = 0; i < layout.getChildCount(); i++) {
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
