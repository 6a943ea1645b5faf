package com.vs.browser.ui.toolbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.ui.homeview.BrowserDelegate;

/**
 * The top bar of the browser screen: the title (or URL) of the tab on screen, a stop button while
 * it loads and a refresh button otherwise, the load progress, and the sniffer indicator R.id.oc
 * (driven by SnifferManager). Its children come from the layout; ToolbarManager keeps it in step
 * with the tabs.
 */
public class Toolbar extends FrameLayout implements View.OnClickListener {

    private TextView mTitleView;
    private ImageButton mStopRefreshButton;
    private ProgressBar mProgressBar;
    private BrowserDelegate mDelegate;
    private ToolbarDataProvider mToolbarDataProvider;
    private boolean mNightMode;
    private boolean mLoading;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleView = findViewById(R.id.toolbar_title);
        mStopRefreshButton = findViewById(R.id.toolbar_stop_refresh);
        mProgressBar = findViewById(R.id.toolbar_progress);
        mTitleView.setOnClickListener(this);
        mStopRefreshButton.setOnClickListener(this);
    }

    public void setDelegate(BrowserDelegate delegate) {
        mDelegate = delegate;
    }

    public void setToolbarDataProvider(ToolbarDataProvider provider) {
        mToolbarDataProvider = provider;
    }

    /**
     * Shows the tab's title, loading state and progress; a null tab empties the bar.
     */
    public void bindTab(Tab tab) {
        if (tab == null) {
            setTitle(null);
            setLoading(false);
            return;
        }
        setTitle(tab.getDisplayTitle());
        setLoading(tab.isLoading());
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * While loading, the progress bar shows and the button stops the load; otherwise it reloads.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        if (!loading) {
            mProgressBar.setProgress(0);
        }
        updateButton();
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
        setBackgroundResource(nightMode ? R.drawable.cz : R.drawable.cy);
        mTitleView.setTextColor(ContextCompat.getColor(getContext(), nightMode ? R.color.aj : R.color.bd));
        updateButton();
    }

    private void updateButton() {
        if (mLoading) {
            mStopRefreshButton.setImageResource(mNightMode ? R.mipmap.dr : R.mipmap.dq);
            mStopRefreshButton.setContentDescription(getContext().getString(R.string.toolbar_stop));
        } else {
            mStopRefreshButton.setImageResource(mNightMode ? R.drawable.bottombar_refresh_night : R.drawable.bottombar_refresh);
            mStopRefreshButton.setContentDescription(getContext().getString(R.string.toolbar_refresh));
        }
    }

    @Override
    public void onClick(View v) {
        Tab tab = mToolbarDataProvider != null ? mToolbarDataProvider.getCurrentTab() : null;
        if (tab == null) {
            return;
        }
        if (v == mTitleView) {
            if (mDelegate != null) {
                mDelegate.onHideMultiWindow();
                // On the home page the search input opens empty, otherwise with the page's URL.
                mDelegate.showSearchInputView(tab.isHomePage() ? "" : tab.getUrl());
            }
        } else if (v == mStopRefreshButton) {
            if (mLoading) {
                tab.stopLoading();
            } else {
                tab.reload();
            }
        }
    }
}
