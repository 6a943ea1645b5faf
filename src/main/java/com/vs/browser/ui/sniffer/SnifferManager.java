package com.vs.browser.ui.sniffer;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.vs.browser.core.impl.sniffer.resource.ResourceInfo;
import com.vs.browser.core.impl.tab.EmptyTabObserver;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabObserver;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;

/**
 * The toolbar's sniffer indicator: hidden until media is found on the page on screen (event
 * 1281), hidden again when that page changes or another tab comes on screen. A tap opens the list
 * of found media (the page's KResourceView drawer), where each can be played or downloaded.
 */
public class SnifferManager {

    private final TabModelSelector mTabModel;
    private final View mIndicator;

    private final TabObserver mTabObserver = new EmptyTabObserver() {
        @Override
        public void onTabSelected(Tab tab) {
            reset();
        }

        @Override
        public void onContentChanged(Tab tab) {
            if (tab == mTabModel.getCurrentTab()) {
                reset();
            }
        }

        @Override
        public void onPageStarted(Tab tab) {
            if (tab == mTabModel.getCurrentTab()) {
                reset();
            }
        }
    };

    public SnifferManager(Activity activity, TabModelSelector tabModel, View indicator) {
        mTabModel = tabModel;
        mIndicator = indicator;
        mIndicator.setVisibility(View.GONE);
        mIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tab tab = mTabModel.getCurrentTab();
                if (tab != null && !tab.isNativePage() && tab.getWebPage() != null) {
                    tab.getWebPage().showResourceView(true);
                }
            }
        });
        mTabModel.addObserver(mTabObserver);
    }

    private void reset() {
        mIndicator.clearAnimation();
        mIndicator.setVisibility(View.GONE);
    }

    /**
     * Shows the indicator when the page on screen is a web page; the first find blinks it.
     */
    public void onResourceFound(ResourceInfo info) {
        Tab tab = mTabModel.getCurrentTab();
        if (info == null || tab == null || tab.isNativePage()) {
            return;
        }
        if (mIndicator.getVisibility() != View.VISIBLE) {
            mIndicator.setVisibility(View.VISIBLE);
            AlphaAnimation blink = new AlphaAnimation(0.2f, 1f);
            blink.setDuration(400);
            blink.setRepeatCount(2);
            mIndicator.startAnimation(blink);
        }
    }

    public void release() {
        mTabModel.removeObserver(mTabObserver);
        mIndicator.setOnClickListener(null);
    }
}
