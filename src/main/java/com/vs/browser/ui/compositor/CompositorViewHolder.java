package com.vs.browser.ui.compositor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vs.browser.core.impl.tab.EmptyTabObserver;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabObserver;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.ui.fullscreen.FullScreenManager;

/**
 * Shows the view of the tab on screen: its web page or the home view. The view is swapped when
 * another tab is selected or the tab switches between the two. It sits below the toolbar and above
 * the bottom bar; the FullScreenManager moves those edges while the bars slide away.
 */
public class CompositorViewHolder extends FrameLayout {

    private TabModelSelector mTabModel;
    private View mContentView;
    private int mTopOffset;
    private int mBottomOffset;

    private final TabObserver mTabObserver = new EmptyTabObserver() {
        @Override
        public void onTabSelected(Tab tab) {
            showCurrentTab();
        }

        @Override
        public void onContentChanged(Tab tab) {
            showCurrentTab();
        }
    };

    public CompositorViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param toolbarHeightRes dimension of the toolbar height, the page's distance from the top
     */
    public void initialize(TabModelSelector tabModel, int toolbarHeightRes) {
        mTabModel = tabModel;
        mTopOffset = getResources().getDimensionPixelSize(toolbarHeightRes);
        mTabModel.addObserver(mTabObserver);
        showCurrentTab();
    }

    public void setFullscreenManager(FullScreenManager fullScreenManager) {
        fullScreenManager.setCompositorViewHolder(this);
    }

    /**
     * Space kept free for the toolbar at the top and the bottom bar at the bottom, in pixels.
     */
    public void setContentOffsets(int top, int bottom) {
        mTopOffset = top;
        mBottomOffset = bottom;
        if (mContentView != null) {
            LayoutParams params = (LayoutParams) mContentView.getLayoutParams();
            if (params.topMargin != top || params.bottomMargin != bottom) {
                params.topMargin = top;
                params.bottomMargin = bottom;
                mContentView.setLayoutParams(params);
            }
        }
    }

    private void showCurrentTab() {
        Tab tab = mTabModel != null ? mTabModel.getCurrentTab() : null;
        View view = tab != null ? tab.getView() : null;
        if (view == mContentView && (view == null || view.getParent() == this)) {
            return;
        }

        if (mContentView != null && mContentView.getParent() == this) {
            removeView(mContentView);
        }
        mContentView = view;
        if (view != null) {
            // The home view is shared by all tabs on the home page; it may still hang elsewhere.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.topMargin = mTopOffset;
            params.bottomMargin = mBottomOffset;
            addView(view, params);
        }
    }

    /**
     * Stops following the tab model and drops the shown view.
     */
    public void release() {
        if (mTabModel != null) {
            mTabModel.removeObserver(mTabObserver);
            mTabModel = null;
        }
        removeAllViews();
        mContentView = null;
    }
}
