/*
 * Builds the home screen as a vertical layout holding a search bar, a website grid and an optional
 * most-visited card, and passes lifecycle, delegate and styling calls on to those children. The
 * most-visited card sits behind a ViewStub. It is inflated the first time the card setting is on,
 * and after that it is only shown or hidden. The delegate and the night-mode flag are kept in
 * fields so that a card inflated later still receives them. Each method that touches the card
 * checks it for null first, because it may never have been inflated.
 */
package com.vs.browser.ui.homeview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.pure.browser.res.R;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.ui.homeview.mostvisit.MostVisitView;
import com.vs.browser.ui.homeview.searchbar.SearchBar;
import com.vs.browser.ui.homeview.website.WebsiteView;

public class HomeView extends LinearLayout implements HomeViewContract {
    /**
     * Holds the application context and is used only for colour lookups, so this field does not
     * keep an activity alive.
     */
    private Context context;
    private BrowserDelegate delegate;
    private SearchBar searchBar;
    private WebsiteView websiteView;
    private MostVisitView mostVisitView;
    private ViewStub mostVisitStub;
    /**
     * The last value passed to setNightMode, applied again when the card is inflated after that
     * call.
     */
    private boolean nightMode;

    public HomeView(Context context) {
        this(context, null);
    }

    public HomeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Inflation below uses the caller's context rather than this stored one, so layout
        // attributes resolve against the caller's theme.
        this.context = context.getApplicationContext();
        LayoutInflater.from(context).inflate(R.layout.view_home, this);
        initViews();
        // Must run after initViews, which finds the stub. The delegate is still null at this
        // point, so a card inflated here has no delegate until setBrowserDelegate runs.
        updateMostVisit();
        initListeners();
    }

    private void initViews() {
        searchBar = findViewById(R.id.search_bar);
        websiteView = findViewById(R.id.website_view);
        mostVisitStub = findViewById(R.id.mostvisit_view_stub);
    }

    private void updateMostVisit() {
        if (AppDataProvider.getInstance().getSettings().isCardMostVisit()) {
            if (mostVisitView == null) {
                // A ViewStub can be inflated only once because it removes itself from the
                // hierarchy, so the null check sends every later call to the visibility branch.
                mostVisitView = (MostVisitView) mostVisitStub.inflate();
                mostVisitView.setDelegate(delegate);
                // Re-running setNightMode styles the search bar and website view again as well,
                // and gives the new card the stored colour and mode.
                setNightMode(nightMode);
            } else {
                mostVisitView.setVisibility(VISIBLE);
            }
        } else {
            // If the card was never inflated there is nothing to hide, and the stub stays
            // uninflated.
            if (mostVisitView != null)
                mostVisitView.setVisibility(GONE);
        }
    }

    private void initListeners() {
    }

    @Override
    public void onResume() {
        // Reloads the card from the database so it shows the latest visit counts on each resume.
        if (mostVisitView != null)
            mostVisitView.loadItems();
    }

    @Override
    public void onAppEvent(int event) {
        // 262 is posted when the most-visit card setting is toggled
        if (event == 262) {
            // Rereads the card setting, then creates, shows or hides the card to match it.
            updateMostVisit();
        } else if (event == 273) {
            searchBar.update();
        }
    }

    @Override
    public void refreshSearchBar() {
        searchBar.refresh();
    }

    @Override
    public void refreshWebsites() {
        websiteView.refresh();
    }

    @Override
    public void release() {
        // Children are released, but the card only has its delegate detached.
        websiteView.release();
        searchBar.release();
        if (mostVisitView != null)
            mostVisitView.detachDelegate();

        delegate = null;
    }

    @Override
    public boolean isEditing() {
        return websiteView.isEditMode();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setBrowserDelegate(BrowserDelegate delegate) {
        // Stored so that a card inflated after this call can still get the delegate.
        this.delegate = delegate;
        searchBar.setDelegate(delegate);
        websiteView.setDelegate(delegate);
        if (mostVisitView != null)
            mostVisitView.setDelegate(delegate);
    }

    @Override
    public void setEditMode(boolean editMode) {
        websiteView.setEditMode(editMode);
    }

    @Override
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // Three cases: night mode uses style (true, false); day with no theme or the default theme
        // uses (false, false); day with a custom theme uses (false, true) and the theme's text
        // colour.
        if (nightMode) {
            searchBar.updateStyle(true, false);
            int textColor = ContextCompat.getColor(context, R.color.default_text_color);
            searchBar.setTextColor(textColor);
            websiteView.setTextColor(textColor);
            if (mostVisitView != null)
                mostVisitView.setTextColor(textColor);
        } else {
            ThemeInfo theme = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if (theme == null || theme.isDefault()) {
                searchBar.updateStyle(false, false);
                int textColor = ContextCompat.getColor(context, R.color.default_text_color);
                searchBar.setTextColor(textColor);
                websiteView.setTextColor(textColor);
                if (mostVisitView != null)
                    mostVisitView.setTextColor(textColor);
            } else {
                searchBar.updateStyle(false, true);
                int textColor = theme.getDefaultTextColor();
                // A theme colour of 0, which is fully transparent in ARGB, falls back to the
                // default text colour.
                if (textColor == 0)
                    textColor = ContextCompat.getColor(context, R.color.default_text_color);
                searchBar.setTextColor(textColor);
                websiteView.setTextColor(textColor);
                if (mostVisitView != null)
                    mostVisitView.setTextColor(textColor);
            }
        }

        // Only an already inflated card is updated; a card inflated later gets the stored mode then.
        if (mostVisitView != null) {
            mostVisitView.setNightMode(nightMode);
        }
    }
}
