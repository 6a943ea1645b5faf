/*
 * Shares the behaviour of a bottom navigation bar that is inflated from XML. Once inflation
 * finishes, it looks up the back, forward, menu, home, tab-count and title views and sends their
 * clicks and long clicks to the current tab or to a BrowserDelegate. The current tab comes from a
 * ToolbarDataProvider, which must be set before any click, long click or button-state update,
 * because those read it without a null check. Page start and finish events become reason codes for
 * updateButtonStates, and each subclass decides in refreshTabState what a tab change redraws.
 * applyDisplayMode and setTitleHighlight share the darkMode flag, which picks the title's
 * background when it is not highlighted.
 */
package com.vs.browser.ui.bottombar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.browser.ui.toolbar.ToolbarDataProvider;
import com.vs.commontools.analytics.Analytics;

/**
 * Subclasses supply refreshTabState and may extend findViews, bindListeners, disableButtons and
 * the page events, calling super so the shared buttons keep working.
 */
public abstract class BaseBottombar extends LinearLayout implements View.OnClickListener,
                                                          View.OnLongClickListener {

    protected ImageButton backButton;
    protected ImageButton forwardButton;
    protected ImageButton menuButton;
    protected ImageButton homeButton;
    protected View multiTabsView;
    protected TextView titleView;
    protected ToolbarDataProvider toolbarDataProvider;
    protected BrowserDelegate browserDelegate;
    protected Context context;
    /**
     * Holds the last dark-mode flag given to applyDisplayMode and stays false until that first
     * call, so an early setTitleHighlight(false) picks the light background.
     */
    protected boolean darkMode;

    public BaseBottombar(Context context) {
        this(context, null);
    }

    public BaseBottombar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are not looked up here because the children only exist after inflation, so every view
     * field stays null until onFinishInflate runs.
     */
    public BaseBottombar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Every one of these ids must exist in the inflated layout, because bindListeners dereferences
     * each field and a missing id would leave it null.
     */
    protected void findViews() {
        backButton = findViewById(R.id.ik);
        forwardButton = findViewById(R.id.il);
        menuButton = findViewById(R.id.in);
        homeButton = findViewById(R.id.im);
        multiTabsView = findViewById(R.id.io);
        titleView = findViewById(R.id.ip);
    }

    /**
     * Only the menu and tab-count views get long-click handling; onLongClick returns false for any
     * other view.
     */
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        multiTabsView.setOnClickListener(this);
        menuButton.setOnLongClickListener(this);
        multiTabsView.setOnLongClickListener(this);
    }

    /**
     * Only types 1 and 3 change back and forward. Any other value, such as the 2 from
     * onPageStarted, leaves them as they are. The provider must be set before this runs, because it
     * is read without a null check. Nothing happens when there is no current tab.
     */
    public void updateButtonStates(int reason) {
        Tab tab = toolbarDataProvider.getCurrentTab();
        if (tab != null) {
            // Reason 1 comes from the subclasses' refreshTabState and reason 3 from
            // onPageFinished.
            switch (reason) {
                case 1:
                case 3:

                    backButton.setEnabled(tab.canGoBack());
                    forwardButton.setEnabled(tab.canGoForward());
                    break;
            }
        }
    }

    /**
     * Null tabs are dropped here and in updateTab, so refreshTabState implementations can rely on
     * a non-null tab.
     */
    public void bindTab(Tab tab) {
        if (tab != null) {
            refreshTabState(tab);
        }
    }

    /**
     * Base bars show no page title; UrlBottombar1 overrides this to write into its search input.
     */
    public void setTitle(String title) {
        //NO-OP
    }

    /**
     * The highlighted look is the same in both modes, while the plain look picks between two
     * drawables by darkMode, so the flag must be current before this runs.
     */
    public void setTitleHighlight(boolean highlight) {
        if (highlight) {

            titleView.setBackgroundResource(R.mipmap.cr);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.cx));
        } else {

            titleView.setBackgroundResource(darkMode ? R.drawable.bt : R.drawable.bs);
            titleView.setTextColor(ContextCompat.getColor(context, R.color.bd));
        }
    }

    /**
     * The count is turned into text by string concatenation, so 3 becomes "3". With animation set,
     * the animation is loaded and started afresh on each call.
     */
    public void showCount(boolean animation, int count) {
        titleView.setText(count + "");
        if (animation) {
            titleView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.a5));
        }
    }

    /**
     * darkMode is stored first because setTitleHighlight at the end reads it. isHomePage only matters
     * for a user-added theme in light mode. A missing or default theme uses the default drawable.
     * Any other theme uses its own bottom bar color.
     */
    public void applyDisplayMode(boolean isHomePage, boolean isDarkMode, boolean titleHighlight) {
        darkMode = isDarkMode;
        if (isDarkMode) {
            setBackgroundResource(R.drawable.aw);
            backButton.setImageResource(R.drawable.bl);
            forwardButton.setImageResource(R.drawable.bn);
            menuButton.setImageResource(R.drawable.br);
            homeButton.setImageResource(R.drawable.bp);
        } else {
            // The theme is read only in light mode; dark mode ignores it entirely.
            ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if (themeInfo == null || themeInfo.isDefault()) {
                setBackgroundResource(R.drawable.av);
            } else if (themeInfo.getUserAdd()) {
                if (isHomePage) {
                    setBackgroundResource(R.drawable.a_);
                } else {
                    setBackgroundResource(R.drawable.av);
                }
            } else {
                // A theme that is neither default nor user-added paints a solid color rather than
                // a drawable.
                setBackgroundColor(themeInfo.getBottombarColor());
            }

            backButton.setImageResource(R.drawable.bk);
            forwardButton.setImageResource(R.drawable.bm);
            menuButton.setImageResource(R.drawable.bq);
            homeButton.setImageResource(R.drawable.bo);
        }
        setTitleHighlight(titleHighlight);
    }

    /**
     * This only acts with a tab and a user-added, non-default theme, and then it makes the same
     * home-page choice that applyDisplayMode makes in light mode. It does not look at dark mode.
     * MultiBottombar calls applyDisplayMode after it, and that call sets the dark background.
     */
    public void applyTheme(Tab tab, ThemeInfo info) {
        if (tab == null || info == null || info.isDefault() || !info.getUserAdd()) {
            return;
        }

            if (tab.isHomePage()) {
                setBackgroundResource(R.drawable.a_);
            } else {
                setBackgroundResource(R.drawable.av);
            }

    }

    public void updateTab(Tab tab) {
        if (tab != null) {
            refreshTabState(tab);
        }
    }

    /**
     * Called only through bindTab and updateTab, always with a non-null tab; implementations
     * redraw whatever the tab's state drives.
     */
    public abstract void refreshTabState(Tab tab);

    /**
     * Subclasses extend this; UrlBottombar1 calls super and then shows its stop button.
     */
    public void onPageStarted() {
        updateButtonStates(2);
    }

    /**
     * Reason 3 re-reads whether the tab can go back and forward once loading ends.
     */
    public void onPageFinished() {
        updateButtonStates(3);
    }

    /**
     * Removes the click listeners and disables every shared view, so no click reaches onClick.
     * Long-click listeners stay attached, but long clicks are switched off on menu and tab count.
     * Nothing in these files turns them back on short of calling bindListeners again.
     */
    public void disableButtons() {
        backButton.setOnClickListener(null);
        forwardButton.setOnClickListener(null);
        menuButton.setOnClickListener(null);
        homeButton.setOnClickListener(null);
        multiTabsView.setOnClickListener(null);

        backButton.setClickable(false);
        backButton.setEnabled(false);

        forwardButton.setClickable(false);
        forwardButton.setEnabled(false);

        menuButton.setClickable(false);
        menuButton.setEnabled(false);
        menuButton.setLongClickable(false);

        homeButton.setClickable(false);
        homeButton.setEnabled(false);

        multiTabsView.setClickable(false);
        multiTabsView.setEnabled(false);
        multiTabsView.setLongClickable(false);
    }

    @Override
    public void onClick(View v) {
        // With no current tab, every click is dropped, including menu and tab count, which never
        // use the tab.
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
                // The refresh, stop and search-input cases fire only when a subclass registers
                // those views with this listener, as UrlBottombar1 does for stop and the search
                // input.
                case R.id.bw:
                    if (browserDelegate != null) {
                        browserDelegate.onHideMultiWindow();
                    }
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
                        // On the home page the search input opens with an empty string; anywhere
                        // else it opens with the tab's URL.
                        browserDelegate.showSearchInputView(tab.isHomePage() ? "" : tab.getUrl());
                    }
                    Analytics.logEvent("bottombar_search_input");
                    break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Runs once the XML children exist, which is why the lookups and listener binding happen
        // here and not in the constructor.
        super.onFinishInflate();
        findViews();
        bindListeners();
    }

    @Override
    public boolean onLongClick(View v) {
        // Stays false, leaving the long click unconsumed, when there is no tab, no delegate, or
        // the view is neither menu nor tab count.
        boolean handled = false;
        Tab tab = toolbarDataProvider.getCurrentTab();
        if (tab != null && browserDelegate != null) {
            if (v == menuButton) {
                browserDelegate.onHideMultiWindow();
                // A long press on menu opens the search input with null, unlike a tap on the
                // input, which passes the URL or an empty string.
                browserDelegate.showSearchInputView(null);
                handled = true;
            } else if (v == multiTabsView) {
                browserDelegate.onAddNewTab();
                browserDelegate.onHideMultiWindow();
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Only stored; MultiBottombar passes it in right after it first inflates each bar.
     */
    public void setBrowserDelegate(BrowserDelegate browserDelegate) {
        this.browserDelegate = browserDelegate;
    }

    public void setToolbarDataProvider(ToolbarDataProvider provider) {
        this.toolbarDataProvider = provider;
    }
}
