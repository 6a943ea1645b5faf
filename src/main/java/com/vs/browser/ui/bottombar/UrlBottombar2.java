package com.vs.browser.ui.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.onbibi.browser.R;
import com.vs.browser.core.impl.tab.Tab;

/**
 * URL bar like UrlBottombar1 with a refresh button in the URL field, shown in place of the stop
 * button while the page is not loading. Its clicks reach the base onClick refresh case.
 */
public class UrlBottombar2 extends UrlBottombar1 {

    private ImageButton refreshButton;

    public UrlBottombar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        super.findViews();
        refreshButton = findViewById(R.id.bw);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        refreshButton.setOnClickListener(this);
    }

    @Override
    public void applyDisplayMode(boolean isHomePage, boolean isDarkMode, boolean titleHighlight) {
        super.applyDisplayMode(isHomePage, isDarkMode, titleHighlight);
        refreshButton.setImageResource(isDarkMode ? R.drawable.bottombar_refresh_night : R.drawable.bottombar_refresh);
    }

    @Override
    public void disableButtons() {
        super.disableButtons();
        refreshButton.setOnClickListener(null);
    }

    @Override
    public void refreshTabState(Tab tab) {
        super.refreshTabState(tab);
        refreshButton.setVisibility(tab.isLoading() ? ImageButton.GONE : ImageButton.VISIBLE);
    }

    @Override
    public void onPageStarted() {
        super.onPageStarted();
        refreshButton.setVisibility(ImageButton.GONE);
    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();
        refreshButton.setVisibility(ImageButton.VISIBLE);
    }
}
