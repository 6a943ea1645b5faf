/*
 * A BaseBottombar variant that adds a search input holding the tab's title, a URL container, and a
 * stop button that is visible while a page loads. It extends the base view lookup, listener
 * binding and disabling with the stop button and search input, and restyles all of them together
 * with the shared buttons in applyDisplayMode. A tab refresh updates back and forward, writes the
 * tab's display title into the input, and shows stop only if the tab is loading. Page start and
 * finish then show and hide stop.
 */
package com.vs.browser.ui.bottombar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;

public class UrlBottombar1 extends BaseBottombar {

    private TextView searchInput;
    private View urlContainer;
    private ImageButton stopButton;

    public UrlBottombar1(Context context) {
        super(context);
    }

    public UrlBottombar1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        // super runs first so the shared button fields exist; these three ids must be in this
        // bar's layout, because later binding and styling dereference them.
        super.findViews();
        urlContainer = findViewById(R.id.q9);
        searchInput = findViewById(R.id.q3);
        stopButton = findViewById(R.id.c0);
    }

    @Override
    public void setTitle(String title) {
        // The title only fills the input's text; tapping the input opens the search view with the
        // URL or an empty string, not with this title.
        searchInput.setText(title);
    }

    @Override
    public void applyDisplayMode(boolean isHomePage, boolean isDarkMode, boolean titleHighlight) {
        // This does not call super, so it repeats the base background choice and adds the URL
        // container, text color and stop icon; a change to the base version has to be repeated
        // here.
        darkMode = isDarkMode;
        if (isDarkMode) {
            setBackgroundResource(R.drawable.aw);
            urlContainer.setBackgroundResource(R.drawable.as);
            searchInput.setTextColor(ContextCompat.getColor(context, R.color.aj));
            stopButton.setImageResource(R.mipmap.dr);
            backButton.setImageResource(R.drawable.bl);
            forwardButton.setImageResource(R.drawable.bn);
            menuButton.setImageResource(R.drawable.br);
            homeButton.setImageResource(R.drawable.bp);
        } else {
            ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
            if (themeInfo == null || themeInfo.isDefault()) {
                setBackgroundResource(R.drawable.av);
                urlContainer.setBackgroundResource(R.drawable.ar);
            } else if (themeInfo.getUserAdd()) {
                if (isHomePage) {
                    setBackgroundResource(R.drawable.a_);
                } else {
                    setBackgroundResource(R.drawable.av);
                }
                // User-added themes and other non-default themes share one container drawable;
                // only the default or missing theme uses its own.
                urlContainer.setBackgroundResource(R.drawable.at);
            } else {
                setBackgroundColor(themeInfo.getBottombarColor());
                urlContainer.setBackgroundResource(R.drawable.at);
            }
            // The text color follows the theme only in light mode; dark mode always uses a fixed
            // color.
            searchInput.setTextColor(getThemeTextColor());
            stopButton.setImageResource(R.mipmap.dq);
            backButton.setImageResource(R.drawable.bk);
            forwardButton.setImageResource(R.drawable.bm);
            menuButton.setImageResource(R.drawable.bq);
            homeButton.setImageResource(R.drawable.bo);
        }
        setTitleHighlight(titleHighlight);
    }

    // Falls back to the default color when the theme sets no text color of its own
    private int getThemeTextColor() {
        int color;
        ThemeInfo themeInfo = AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        // Default, missing and user-added themes always get the fixed color; only other themes are
        // asked for their own text color.
        if (themeInfo == null || themeInfo.isDefault() || themeInfo.getUserAdd()) {
            color = ContextCompat.getColor(context, R.color.bd);
        } else {
            int defaultTextColor = themeInfo.getDefaultTextColor();
            // Only exactly 0 triggers the fallback; any other int, such as 0xFF000000, is used
            // directly as the text color.
            if (defaultTextColor == 0) {
                color = ContextCompat.getColor(context, R.color.bd);
            } else {
                color = defaultTextColor;
            }
        }
        return color;
    }

    @Override
    protected void bindListeners() {
        // The URL container gets no listener; clicks on stop and on the input reach the stop and
        // search-input cases of the base onClick.
        super.bindListeners();
        stopButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);
    }

    @Override
    public void disableButtons() {
        super.disableButtons();
        stopButton.setOnClickListener(null);
        searchInput.setOnClickListener(null);
        // The input is made non-clickable but, unlike the shared buttons, is left enabled.
        searchInput.setClickable(false);
    }

    @Override
    public void refreshTabState(Tab tab) {
        // Reason 1 refreshes back and forward; title and stop then follow the tab, so switching to
        // a tab that is loading shows stop at once.
        updateButtonStates(1);
        setTitle(tab.getDisplayTitle());
        boolean loading = tab.isLoading();
        stopButton.setVisibility(loading ? ImageButton.VISIBLE : ImageButton.GONE);
    }

    @Override
    public void onPageStarted() {
        // super runs first, then stop is shown without checking the tab's loading flag.
        super.onPageStarted();
        stopButton.setVisibility(ImageButton.VISIBLE);
    }

    @Override
    public void onPageFinished() {
        // super re-reads back and forward, then stop is hidden until the next page starts or a
        // refresh finds the tab loading.
        super.onPageFinished();
        stopButton.setVisibility(ImageButton.GONE);
    }
}
