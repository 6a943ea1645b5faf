package com.vs.browser.ui.fullscreen;

import android.app.Activity;
import android.view.View;

import com.vs.browser.core.apis.ScrollListener;
import com.vs.browser.core.impl.tab.ITabPage;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.core.impl.view.KWebPage;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.ui.bottombar.MultiBottombar;
import com.vs.browser.ui.compositor.CompositorViewHolder;
import com.vs.commontools.utils.DensityUtil;

/**
 * Auto-hide of the bars: with UiSettings.isAutoHideToolbar on, the toolbar and the bottom bar
 * slide away while the page is scrolled down and come back when it is scrolled up (or reaches the
 * top). The page then uses the space they leave. The home page keeps its bars.
 */
public class FullScreenManager {
    private static final long ANIMATION_DURATION = 200L;

    private final Activity mActivity;
    private final TabModelSelector mTabModel;
    private final View mToolbarContainer;
    private final int mToolbarHeightRes;
    private final MultiBottombar mMultiBottombar;
    private final int mBottombarHeightRes;
    private final UiSettings mSettings;
    private final int mScrollSlop;
    private CompositorViewHolder mCompositorView;

    private int mToolbarHeight;
    private int mBottombarHeight;
    private boolean mAutoHide;
    private boolean mBarsHidden;
    private Tab mTab;

    private final ScrollListener mScrollListener = new ScrollListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (!mAutoHide || mTab == null || mTab.isNativePage() || mTab != mTabModel.getCurrentTab()) {
                return;
            }
            int dy = t - oldt;
            if (t <= mToolbarHeight || dy < -mScrollSlop) {
                showBars(true);
            } else if (dy > mScrollSlop) {
                hideBars();
            }
        }
    };

    public FullScreenManager(Activity activity, TabModelSelector tabModel, View toolbarContainer, int toolbarHeightRes,
                             MultiBottombar multiBottombar, int bottombarHeightRes) {
        mActivity = activity;
        mTabModel = tabModel;
        mToolbarContainer = toolbarContainer;
        mToolbarHeightRes = toolbarHeightRes;
        mMultiBottombar = multiBottombar;
        mBottombarHeightRes = bottombarHeightRes;
        mSettings = AppDataProvider.getInstance().getSettings();
        mScrollSlop = DensityUtil.dp2px(activity, 4);
        mAutoHide = mSettings.isAutoHideToolbar();
        readHeights();
    }

    private void readHeights() {
        mToolbarHeight = mActivity.getResources().getDimensionPixelSize(mToolbarHeightRes);
        mBottombarHeight = mActivity.getResources().getDimensionPixelSize(mBottombarHeightRes);
    }

    /**
     * Called by the compositor it serves; it gets the current space for the bars at once.
     */
    public void setCompositorViewHolder(CompositorViewHolder compositorView) {
        mCompositorView = compositorView;
        applyOffsets();
    }

    /**
     * Re-reads the auto-hide setting and follows the tab's page scrolling. The bars come back.
     */
    public void update(Tab tab) {
        mAutoHide = mSettings.isAutoHideToolbar();
        mTab = tab;
        if (tab != null) {
            ITabPage page = tab.getWebPage();
            if (page instanceof KWebPage) {
                // Takes effect once the page has its web view (at the latest when it starts loading).
                ((KWebPage) page).setOnScrollChangedListener(mScrollListener);
            }
        }
        showBars(false);
    }

    /**
     * The bar heights may differ in the new configuration; the bars come back.
     */
    public void onConfigurationChanged() {
        readHeights();
        mBarsHidden = true;
        showBars(false);
    }

    private void hideBars() {
        if (mBarsHidden) {
            return;
        }
        mBarsHidden = true;
        mToolbarContainer.animate().translationY(-mToolbarHeight).setDuration(ANIMATION_DURATION);
        mMultiBottombar.animate().translationY(mBottombarHeight).setDuration(ANIMATION_DURATION);
        applyOffsets();
    }

    private void showBars(boolean animate) {
        if (!mBarsHidden && mToolbarContainer.getTranslationY() == 0 && mMultiBottombar.getTranslationY() == 0) {
            applyOffsets();
            return;
        }
        mBarsHidden = false;
        if (animate) {
            mToolbarContainer.animate().translationY(0).setDuration(ANIMATION_DURATION);
            mMultiBottombar.animate().translationY(0).setDuration(ANIMATION_DURATION);
        } else {
            mToolbarContainer.animate().cancel();
            mMultiBottombar.animate().cancel();
            mToolbarContainer.setTranslationY(0);
            mMultiBottombar.setTranslationY(0);
        }
        applyOffsets();
    }

    private void applyOffsets() {
        if (mCompositorView != null) {
            mCompositorView.setContentOffsets(mBarsHidden ? 0 : mToolbarHeight, mBarsHidden ? 0 : mBottombarHeight);
        }
    }
}
