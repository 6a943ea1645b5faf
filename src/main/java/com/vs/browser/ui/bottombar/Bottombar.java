/*
 * A self-contained bottom bar that inflates its own layout in the constructor. It wires back,
 * forward, menu, home, tab-count, refresh, stop and search-input views to the current tab and a
 * BrowserDelegate. Its click and long-click handling matches BaseBottombar's but is written out
 * here, because it does not extend that class. setDisplayMode switches between showing the URL
 * area and showing the back button. A ToolbarDataProvider must be set before any click or long
 * click, because both read it without a null check.
 */
package com.vs.browser.ui.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.browser.ui.toolbar.ToolbarDataProvider;
import com.vs.commontools.analytics.Analytics;

public class Bottombar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private ToolbarDataProvider toolbarDataProvider;
    private BrowserDelegate browserDelegate;
    protected ImageButton backButton;
    protected ImageButton forwardButton;
    protected ImageButton menuButton;
    protected ImageButton homeButton;
    protected View multiTabsView;
    protected TextView titleView;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private TextView searchInput;
    private View urlContainer;
    private Context context;

    public Bottombar(Context context) {
        this(context, null);
    }

    public Bottombar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating into this view and looking up the children in the constructor means every field is
     * ready as soon as the object exists, without waiting for onFinishInflate.
     */
    public Bottombar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.b0, this);
        findViews();
        bindListeners();
    }

    /**
     * Every id must exist in the inflated layout, because bindListeners dereferences each field
     * and a missing view would leave it null.
     */
    private void findViews() {
        urlContainer = findViewById(R.id.q9);
        searchInput = findViewById(R.id.q3);
        refreshButton = findViewById(R.id.bw);
        stopButton = findViewById(R.id.c0);
        backButton = findViewById(R.id.ik);
        forwardButton = findViewById(R.id.il);
        menuButton = findViewById(R.id.in);
        homeButton = findViewById(R.id.im);
        multiTabsView = findViewById(R.id.io);
        titleView = findViewById(R.id.ip);
    }

    /**
     * Refresh, stop and the search input get click handling along with the shared buttons, while
     * long clicks stay limited to menu and tab count.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        multiTabsView.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        menuButton.setOnLongClickListener(this);
        multiTabsView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no current tab, every click is dropped, even for views such as menu that never
        // touch the tab.
        Tab tab = toolbarDataProvider.getCurrentTab();
        if (tab != null) {
            switch (v.getId()) {
                case R.id.ik:
                    if (browserDelegate != null) {
                        browserDelegate.onHideMultiWindow();
                    }
                    tab.goBack();
                    Analytics.logEvent("bottombar_goback");
                    break;
                case R.id.il:
                    if (browserDelegate != null) {
                        browserDelegate.onHideMultiWindow();
                    }
                    tab.goForward();
                    Analytics.logEvent("bottombar_forward");
                    break;
                case R.id.in:
                    if (browserDelegate != null) {
                        browserDelegate.onHideMultiWindow();
                        browserDelegate.onShowPopupMenu();
                    }
                    Analytics.logEvent("bottombar_menu");
                    break;
                case R.id.im:
                    if (browserDelegate != null) {
                        browserDelegate.onHideMultiWindow();
                    }
                    tab.goHome();
                    Analytics.logEvent("bottombar_gohome");
                    break;
                case R.id.io:
                    if (browserDelegate != null) {
                        browserDelegate.onShowMultiWindow();
                    }
                    Analytics.logEvent("bottombar_multitabs");
                    break;
                case R.id.bw:
                    if (browserDelegate != null) {
                        browserDelegate.onHideMultiWindow();
                    }
                    // Refresh and stop act on the tab directly; this class never changes which of
                    // the two is visible.
                    tab.reload();
                    Analytics.logEvent("bottombar_refresh");
                    break;
                case R.id.c0:
                    if (browserDelegate != null) {
                        browserDelegate.onHideMultiWindow();
                    }
                    tab.stopLoading();
                    Analytics.logEvent("bottombar_stop");
                    break;
                case R.id.q3:
                    if (browserDelegate != null) {
                        browserDelegate.onHideMultiWindow();
                        // On the home page the search input opens with an empty string; elsewhere
                        // it is seeded with the current URL.
                        browserDelegate.showSearchInputView(tab.isHomePage() ? "" : tab.getUrl());
                    }
                    Analytics.logEvent("bottombar_search_input");
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Stays false, so the event is not consumed, when there is no tab, no delegate, or the
        // view is neither menu nor tab count.
        boolean handled = false;
        Tab tab = toolbarDataProvider.getCurrentTab();
        if (tab != null && browserDelegate != null) {
            if (v == menuButton) {
                browserDelegate.onHideMultiWindow();
                browserDelegate.showSearchInputView(null);
                handled = true;
            } else if (v == multiTabsView) {
                // A long press on the tab count adds a new tab before the multi-window view is
                // hidden.
                browserDelegate.onAddNewTab();
                browserDelegate.onHideMultiWindow();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Named setDelegate here, while the BaseBottombar family uses setBrowserDelegate.
     */
    public void setDelegate(BrowserDelegate delegate) {
        this.browserDelegate = delegate;
    }

    /**
     * The two layouts exclude each other: true hides the URL container and shows back, and false
     * shows the URL container and hides back. Every other view keeps its visibility.
     */
    public void setDisplayMode(boolean isUrl) {
        urlContainer.setVisibility(isUrl ? View.GONE : View.VISIBLE);
        backButton.setVisibility(isUrl ? View.VISIBLE : View.GONE);
    }

    public void setToolbarDataProvider(ToolbarDataProvider toolbarDataProvider) {
        this.toolbarDataProvider = toolbarDataProvider;
    }
}
