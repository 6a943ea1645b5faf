/*
 * Hosts six bottom-bar variants as ViewStubs and shows one at a time. Each one is inflated the
 * first time showBar picks it and reused after that. The shown bar becomes currentBar, and each
 * public tab, title, count, theme and page-event call is passed on to it, doing nothing before any
 * bar has been shown. Night mode and title highlight are kept here so each newly shown bar matches
 * them, and showing a bar also binds the current tab and sets the count from the shared tab model.
 * The provider and delegate should be set before showBar, because a bar receives them only when it
 * is first inflated.
 */
package com.vs.browser.ui.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.onbibi.browser.R;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.browser.ui.toolbar.ToolbarDataProvider;

public class MultiBottombar extends LinearLayout {

    private ToolbarDataProvider toolbarDataProvider;
    private BrowserDelegate browserDelegate;
    private ViewStub standardStub1;
    private StandardBottombar1 standardBar1;
    private ViewStub standardStub2;
    private StandardBottombar2 standardBar2;
    private ViewStub standardStub3;
    private StandardBottombar3 standardBar3;
    private ViewStub urlStub1;
    private UrlBottombar1 urlBar1;
    private ViewStub urlStub2;
    private UrlBottombar2 urlBar2;
    private ViewStub urlStub3;
    private UrlBottombar3 urlBar3;
    /**
     * The bar most recently shown by showBar; it is null until the first call, which is why every
     * forwarding method checks it.
     */
    private BaseBottombar currentBar;
    /**
     * Last flags from applyDisplayMode or setTitleHighlight; both start false and are re-applied
     * whenever a bar is shown.
     */
    private boolean nightMode;
    private boolean titleHighlight;

    public MultiBottombar(Context context) {
        this(context, null);
    }

    public MultiBottombar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiBottombar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The inflated layout must hold all six stubs; they are looked up once here and inflated
        // only on demand.
        LayoutInflater.from(context).inflate(R.layout.dq, this);
        findStubs();
    }

    private void findStubs() {
        standardStub1 = findViewById(R.id.b_);
        standardStub2 = findViewById(R.id.bd);
        standardStub3 = findViewById(R.id.bh);
        urlStub1 = findViewById(R.id.br);
        urlStub2 = findViewById(R.id.bs);
        urlStub3 = findViewById(R.id.bt);

    }

    /**
     * Shown for any showBar type outside 1 to 5.
     */
    private void showStandardBar1() {
        hideAllBars();
        if (standardBar1 == null) {
            // ViewStub.inflate can run only once per stub, because the stub leaves its parent, so
            // the null check limits it to the first show. The cast requires the stub's layout root
            // to be a StandardBottombar1.
            standardBar1 = (StandardBottombar1) standardStub1.inflate();
            // The provider and delegate are handed over only here. A later setBrowserDelegate
            // never reaches this bar, and a later setToolbarDataProvider reaches it only while it
            // is current.
            standardBar1.setToolbarDataProvider(toolbarDataProvider);
            standardBar1.setBrowserDelegate(browserDelegate);
        }
        standardBar1.setVisibility(VISIBLE);
        currentBar = standardBar1;
        Tab tab = null;
        // With no provider or no tab, the bar is drawn as if on the home page. That value is
        // passed as isHomePage.
        boolean homePage = true;
        if (toolbarDataProvider != null) {
            tab = toolbarDataProvider.getCurrentTab();
            if (tab != null) {
                homePage = tab.isHomePage();
            }
        }
        standardBar1.applyDisplayMode(homePage, nightMode, titleHighlight);
        ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        // applyTheme sets a background only for a user-added theme; the applyDisplayMode call
        // after it sets the final look, including the dark background.
        standardBar1.applyTheme(tab, themeInfo);
        standardBar1.applyDisplayMode(homePage, nightMode, titleHighlight);
        if (tab != null) {
            // This goes through currentBar, so currentBar has to point at this bar before this
            // line.
            bindTab(tab);
            // The count is set without animation, so with 4 open tabs the title reads "4" at once.
            showCount(false, BrowserCore.getInstance().getTabModel().getTabCount());
        }
    }

    /**
     * Shown for showBar type 1, with the same lazy inflation and styling steps as the other bars.
     */
    private void showStandardBar2() {
        hideAllBars();
        if (standardBar2 == null) {
            standardBar2 = (StandardBottombar2) standardStub2.inflate();
            standardBar2.setToolbarDataProvider(toolbarDataProvider);
            standardBar2.setBrowserDelegate(browserDelegate);
        }
        standardBar2.setVisibility(VISIBLE);
        currentBar = standardBar2;
        Tab tab = null;
        boolean homePage = true;
        if (toolbarDataProvider != null) {
            tab = toolbarDataProvider.getCurrentTab();
            if (tab != null) {
                homePage = tab.isHomePage();
            }
        }

        ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        // The theme goes first and the display mode last, so in dark mode the dark background
        // overrides anything the theme set.
        standardBar2.applyTheme(tab, themeInfo);
        standardBar2.applyDisplayMode(homePage, nightMode, titleHighlight);
        if (tab != null) {
            bindTab(tab);
            showCount(false, BrowserCore.getInstance().getTabModel().getTabCount());
        }
    }

    /**
     * Shown for showBar type 2.
     */
    private void showStandardBar3() {
        hideAllBars();
        if (standardBar3 == null) {
            standardBar3 = (StandardBottombar3) standardStub3.inflate();
            standardBar3.setToolbarDataProvider(toolbarDataProvider);
            standardBar3.setBrowserDelegate(browserDelegate);
        }
        standardBar3.setVisibility(VISIBLE);
        currentBar = standardBar3;
        Tab tab = null;
        boolean homePage = true;
        if (toolbarDataProvider != null) {
            tab = toolbarDataProvider.getCurrentTab();
            if (tab != null) {
                homePage = tab.isHomePage();
            }
        }

        ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        standardBar3.applyTheme(tab, themeInfo);
        standardBar3.applyDisplayMode(homePage, nightMode, titleHighlight);
        if (tab != null) {
            bindTab(tab);
            showCount(false, BrowserCore.getInstance().getTabModel().getTabCount());
        }
    }

    /**
     * The tab's home-page state is passed as isHomePage, which picks the background under a user-added
     * theme.
     */
    private void showUrlBar1() {
        hideAllBars();
        if (urlBar1 == null) {
            // The cast requires this stub's layout root to be a UrlBottombar1, whose extra views
            // must be in that layout.
            urlBar1 = (UrlBottombar1) urlStub1.inflate();
            urlBar1.setToolbarDataProvider(toolbarDataProvider);
            urlBar1.setBrowserDelegate(browserDelegate);
        }
        urlBar1.setVisibility(VISIBLE);
        currentBar = urlBar1;
        Tab tab = null;
        boolean homePage = true;
        if (toolbarDataProvider != null) {
            tab = toolbarDataProvider.getCurrentTab();
            if (tab != null) {
                homePage = tab.isHomePage();
            }
        }
        ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        urlBar1.applyTheme(tab, themeInfo);
        urlBar1.applyDisplayMode(homePage, nightMode, titleHighlight);
        if (tab != null) {
            bindTab(tab);
            showCount(false, BrowserCore.getInstance().getTabModel().getTabCount());
        }
    }

    /**
     * Shown for showBar type 4.
     */
    private void showUrlBar2() {
        hideAllBars();
        if (urlBar2 == null) {
            urlBar2 = (UrlBottombar2) urlStub2.inflate();
            urlBar2.setToolbarDataProvider(toolbarDataProvider);
            urlBar2.setBrowserDelegate(browserDelegate);
        }
        urlBar2.setVisibility(VISIBLE);
        currentBar = urlBar2;
        Tab tab = null;
        boolean homePage = true;
        if (toolbarDataProvider != null) {
            tab = toolbarDataProvider.getCurrentTab();
            if (tab != null) {
                homePage = tab.isHomePage();
            }
        }
        ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        urlBar2.applyTheme(tab, themeInfo);
        urlBar2.applyDisplayMode(homePage, nightMode, titleHighlight);
        if (tab != null) {
            bindTab(tab);
            showCount(false, BrowserCore.getInstance().getTabModel().getTabCount());
        }
    }

    /**
     * Shown for showBar type 5.
     */
    private void showUrlBar3() {
        hideAllBars();
        if (urlBar3 == null) {
            urlBar3 = (UrlBottombar3) urlStub3.inflate();
            urlBar3.setToolbarDataProvider(toolbarDataProvider);
            urlBar3.setBrowserDelegate(browserDelegate);
        }
        urlBar3.setVisibility(VISIBLE);
        currentBar = urlBar3;
        Tab tab = null;
        boolean homePage = true;
        if (toolbarDataProvider != null) {
            tab = toolbarDataProvider.getCurrentTab();
            if (tab != null) {
                homePage = tab.isHomePage();
            }
        }
        ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        urlBar3.applyTheme(tab, themeInfo);
        urlBar3.applyDisplayMode(homePage, nightMode, titleHighlight);
        if (tab != null) {
            bindTab(tab);
            showCount(false, BrowserCore.getInstance().getTabModel().getTabCount());
        }
    }

    /**
     * Hides every bar inflated so far, so the one shown next is the only visible bar; stubs not
     * yet inflated are skipped because their fields are still null.
     */
    private void hideAllBars() {
        if (standardBar1 != null) {
            standardBar1.setVisibility(GONE);
        }
        if (standardBar2 != null) {
            standardBar2.setVisibility(GONE);
        }
        if (standardBar3 != null) {
            standardBar3.setVisibility(GONE);
        }
        if (urlBar1 != null) {
            urlBar1.setVisibility(GONE);
        }
        if (urlBar2 != null) {
            urlBar2.setVisibility(GONE);
        }
        if (urlBar3 != null) {
            urlBar3.setVisibility(GONE);
        }
    }

    /**
     * Only the current bar hears page events. A hidden bar catches up on its button and tab state
     * through bindTab when it is shown again.
     */
    public void onPageStarted() {
        if (currentBar != null) {
            currentBar.onPageStarted();
        }
    }

    /**
     * Maps the type to a bar: 1 is the second standard bar, 2 the third, and 3, 4 and 5 are URL
     * bars 1, 2 and 3. Any other value, such as 0 or -1, shows the first standard bar. Repeating a
     * type re-applies style and tab state without inflating again.
     */
    public void showBar(int type) {
        switch (type) {
            case 1:
                showStandardBar2();
                break;
            case 2:
                showStandardBar3();
                break;
            case 3:
                showUrlBar1();
                break;
            case 4:
                showUrlBar2();
                break;
            case 5:
                showUrlBar3();
                break;
            default:
                showStandardBar1();
                break;
        }
    }

    public void bindTab(Tab tab) {
        if (currentBar != null) {
            currentBar.bindTab(tab);
        }
    }

    public void updateTab(Tab tab) {
        if (currentBar != null) {
            currentBar.updateTab(tab);
        }
    }

    public void applyTheme(Tab tab, ThemeInfo info) {
        if (currentBar != null) {
            currentBar.applyTheme(tab, info);
        }
    }

    public void setTitle(String title) {
        if (currentBar != null) {
            currentBar.setTitle(title);
        }
    }

    /**
     * The flag is stored even when no bar is shown yet, so the next bar shown picks it up.
     */
    public void setTitleHighlight(boolean highlight) {
        this.titleHighlight = highlight;
        if (currentBar != null) {
            currentBar.setTitleHighlight(highlight);
        }
    }

    public void showCount(boolean animation, int count) {
        if (currentBar != null) {
            currentBar.showCount(animation, count);
        }
    }

    /**
     * Both flags are stored, so a bar shown later starts with the same look.
     */
    public void applyDisplayMode(boolean isHomePage, boolean isDarkMode, boolean titleHighlight) {
        this.nightMode = isDarkMode;
        this.titleHighlight = titleHighlight;
        if (currentBar != null) {
            currentBar.applyDisplayMode(isHomePage, isDarkMode, titleHighlight);
        }
    }

    public void onPageFinished() {
        if (currentBar != null) {
            currentBar.onPageFinished();
        }
    }

    /**
     * Not passed on, so bars already inflated keep the delegate they received when they were
     * inflated.
     */
    public void setBrowserDelegate(BrowserDelegate browserDelegate) {
        this.browserDelegate = browserDelegate;
    }

    /**
     * Only the current bar gets the new provider; bars that were inflated earlier and are now
     * hidden keep the provider they were given.
     */
    public void setToolbarDataProvider(ToolbarDataProvider provider) {
        this.toolbarDataProvider = provider;
        if (currentBar != null) {
            currentBar.setToolbarDataProvider(provider);
        }
    }
}
