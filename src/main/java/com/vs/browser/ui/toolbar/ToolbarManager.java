package com.vs.browser.ui.toolbar;

import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabObserver;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.ui.bottombar.MultiBottombar;
import com.vs.browser.ui.fullscreen.FullScreenManager;

/**
 * Keeps the toolbar and the bottom bar in step with the tab model: the tab on screen, its title,
 * loading state, progress and back/forward state, and the tab count. It is the bars'
 * ToolbarDataProvider. Events of tabs in the background are ignored.
 */
public class ToolbarManager implements ToolbarDataProvider {

    private final Toolbar mToolbar;
    private final MultiBottombar mMultiBottombar;
    private final TabModelSelector mTabModel;
    private final ToolbarListener mListener;
    private FullScreenManager mFullScreenManager;

    private final TabObserver mTabObserver = new TabObserver() {
        @Override
        public void onTabSelected(Tab tab) {
            bindTab(tab);
        }

        @Override
        public void onTabListChanged() {
            mMultiBottombar.showCount(true, mTabModel.getTabCount());
        }

        @Override
        public void onContentChanged(Tab tab) {
            // Home view and web page differ in look, so this counts as a change of the tab on
            // screen.
            if (isCurrent(tab)) {
                bindTab(tab);
            }
        }

        @Override
        public void onPageStarted(Tab tab) {
            if (isCurrent(tab)) {
                mToolbar.bindTab(tab);
                mToolbar.setLoading(true);
                mMultiBottombar.updateTab(tab);
                mMultiBottombar.onPageStarted();
                if (mFullScreenManager != null) {
                    mFullScreenManager.update(tab);
                }
            }
        }

        @Override
        public void onPageFinished(Tab tab) {
            if (isCurrent(tab)) {
                mToolbar.bindTab(tab);
                mToolbar.setLoading(false);
                mMultiBottombar.updateTab(tab);
                mMultiBottombar.onPageFinished();
            }
        }

        @Override
        public void onProgressChanged(Tab tab, int progress) {
            if (isCurrent(tab)) {
                mToolbar.setProgress(progress);
            }
        }

        @Override
        public void onTabUpdated(Tab tab) {
            if (isCurrent(tab)) {
                mToolbar.setTitle(tab.getDisplayTitle());
                mMultiBottombar.updateTab(tab);
            }
        }

        @Override
        public void onReceivedError(Tab tab, int errorCode) {
            if (isCurrent(tab)) {
                mToolbar.bindTab(tab);
                mMultiBottombar.updateTab(tab);
            }
        }
    };

    public ToolbarManager(Toolbar toolbar, MultiBottombar multiBottombar, TabModelSelector tabModel, ToolbarListener listener) {
        mToolbar = toolbar;
        mMultiBottombar = multiBottombar;
        mTabModel = tabModel;
        mListener = listener;

        mToolbar.setToolbarDataProvider(this);
        mMultiBottombar.setToolbarDataProvider(this);
        mTabModel.addObserver(mTabObserver);
        if (mTabModel.getCurrentTab() != null) {
            bindTab(mTabModel.getCurrentTab());
        }
    }

    private boolean isCurrent(Tab tab) {
        return tab != null && tab == mTabModel.getCurrentTab();
    }

    private void bindTab(Tab tab) {
        mToolbar.bindTab(tab);
        mMultiBottombar.bindTab(tab);
        mMultiBottombar.showCount(false, mTabModel.getTabCount());
        if (mFullScreenManager != null) {
            mFullScreenManager.update(tab);
        }
        if (mListener != null) {
            mListener.onTabChanged(tab);
        }
    }

    @Override
    public Tab getCurrentTab() {
        return mTabModel.getCurrentTab();
    }

    public void setFullScreenManager(FullScreenManager fullScreenManager) {
        mFullScreenManager = fullScreenManager;
    }

    /**
     * Stops following the tab model. The bars keep this as their provider, so a late click still
     * finds the model's (possibly null) current tab.
     */
    public void release() {
        mTabModel.removeObserver(mTabObserver);
        mFullScreenManager = null;
    }
}
