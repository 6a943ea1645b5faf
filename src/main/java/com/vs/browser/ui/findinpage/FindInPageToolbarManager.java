/*
 * Shows a find-in-page bar over the current tab's web page and routes search work to that page.
 * show() builds the views on first use, ends any search still running, then binds the page's find
 * listener and a tab observer. Typing calls find(), and the keyboard action or the arrow buttons
 * call findNext(). The page reports results back through the listener to showCount(). close()
 * undoes show(): it clears the highlights, unbinds the listener and observer, hides the keyboard
 * and the bar. mWebPage is non-null only between a show() and the next close(), and every search
 * step checks it first.
 */
package com.vs.browser.ui.findinpage;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.core.apis.BrowserWebView;
import com.vs.browser.core.apis.FindListener;
import com.vs.browser.core.impl.tab.EmptyTabObserver;
import com.vs.browser.core.impl.tab.ITabPage;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabObserver;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.AppDataProvider;

/**
 * The find-in-page bar: a text field, the "n/m" match count, previous, next and close, over the
 * top of the current web page. It closes by itself when another tab or view is shown.
 */
public class FindInPageToolbarManager {

    private Activity mActivity;
    private TabModelSelector mTabModel;
    /**
     * When this is null it is swapped for the activity's content view on the first show, not here.
     */
    private ViewGroup mContainer;

    /**
     * Stays null until the first successful show(); initViews() fills this and the other view
     * fields once, and later shows reuse them.
     */
    private View mFindBar;
    private EditText mInput;
    private TextView mCount;
    private TextView mPrevious;
    private TextView mNext;
    private TextView mClose;

    // The page being searched while the bar is shown.
    private BrowserWebView mWebPage;
    /**
     * Built together with the views in initViews(), added to the tab model by each show() and
     * removed by close().
     */
    private TabObserver mTabObserver;

    /**
     * @param container the view the bar is added to; null puts it over the top of the activity's
     *                  content
     */
    public FindInPageToolbarManager(Activity activity, TabModelSelector tabModel, ViewGroup container) {
        mActivity = activity;
        mTabModel = tabModel;
        mContainer = container;
    }

    /**
     * Shows the bar for the page of the current tab, with an empty text field and the keyboard.
     * Nothing happens while the tab shows no web page.
     */
    public void show() {
        Tab tab = mTabModel.getCurrentTab();
        // A native page such as the home view gives null here, so show() returns before anything
        // is built or bound.
        ITabPage page = tab != null && !tab.isNativePage() ? tab.getWebPage() : null;
        if (!(page instanceof BrowserWebView)) {
            return;
        }
        if (mFindBar == null) {
            initViews();
        }
        // A search still bound to a page is ended first, so that page loses its highlights and
        // listener before the new page takes over.
        if (mWebPage != null) {
            close();
        }

        mWebPage = (BrowserWebView) page;
        // The isDoneCounting flag is ignored, so every partial result from the page updates the
        // count.
        mWebPage.setFindListener(new FindListener() {
            @Override
            public void onFindResult(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                showCount(activeMatchOrdinal, numberOfMatches);
            }
        });
        mTabModel.addObserver(mTabObserver);

        applyNightMode(AppDataProvider.getInstance().getSettings().isNightMode());
        // mWebPage is already set, so this setText fires afterTextChanged, which calls find(""),
        // which clears the old matches on the new page along with the count.
        mInput.setText("");
        mCount.setText("");
        mFindBar.setVisibility(View.VISIBLE);
        // Raises the bar above sibling views added to the container later, so it is not hidden
        // behind the page.
        mFindBar.bringToFront();
        mInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void initViews() {
        if (mContainer == null) {
            mContainer = mActivity.findViewById(android.R.id.content);
        }
        // The bar is inflated without attaching so that it gets the container's layout params,
        // then added by hand and kept GONE until show() makes it visible.
        mFindBar = LayoutInflater.from(mActivity).inflate(R.layout.find_in_page_bar, mContainer, false);
        mContainer.addView(mFindBar);
        mFindBar.setVisibility(View.GONE);

        mInput = mFindBar.findViewById(R.id.fip_input);
        mCount = mFindBar.findViewById(R.id.fip_count);
        mPrevious = mFindBar.findViewById(R.id.fip_previous);
        mNext = mFindBar.findViewById(R.id.fip_next);
        mClose = mFindBar.findViewById(R.id.fip_close);

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit searches again with the whole text, so results follow the typing
                // letter by letter.
                find(s.toString());
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the enter key of a hardware keyboard as well as the search key
                // of the soft keyboard; both step forward.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    findNext(true);
                    return true;
                }
                return false;
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mPrevious) {
                    findNext(false);
                } else if (v == mNext) {
                    findNext(true);
                } else if (v == mClose) {
                    close();
                }
            }
        };
        mPrevious.setOnClickListener(clickListener);
        mNext.setOnClickListener(clickListener);
        mClose.setOnClickListener(clickListener);

        // Another tab, or the home page instead of the web page, ends the search.
        mTabObserver = new EmptyTabObserver() {
            @Override
            public void onTabSelected(Tab tab) {
                close();
            }

            @Override
            public void onContentChanged(Tab tab) {
                // Only a content change of the current tab closes the bar; changes in background
                // tabs leave the search alone.
                if (tab == mTabModel.getCurrentTab()) {
                    close();
                }
            }
        };
    }

    /**
     * Empty text clears the highlighted matches and the count.
     */
    private void find(String text) {
        if (mWebPage == null) {
            return;
        }
        if (text.length() == 0) {
            mWebPage.clearFindMatches();
            mCount.setText("");
        } else {
            mWebPage.findString(text);
        }
    }

    private void findNext(boolean forward) {
        // With an empty field there are no matches to step through; the keyboard is hidden so that
        // the highlighted match is not covered.
        if (mWebPage != null && mInput.length() > 0) {
            hideKeyboard();
            mWebPage.findNext(forward);
        }
    }

    /**
     * "2/5" for the second of five matches, "0/0" when there is none.
     */
    private void showCount(int activeMatchOrdinal, int numberOfMatches) {
        // Results that arrive after the field was emptied are dropped, so they cannot overwrite
        // the cleared count.
        if (mCount == null || mInput.length() == 0) {
            return;
        }
        // The ordinal is zero-based. Ordinal 1 with 5 matches shows "2/5", and with no matches the
        // ordinal is ignored, giving "0/0".
        int active = numberOfMatches > 0 ? activeMatchOrdinal + 1 : 0;
        mCount.setText(mActivity.getString(R.string.fip_count, active, numberOfMatches));
    }

    /**
     * Clears the highlights before dropping the listener and the page. Removing the observer stops
     * later tab changes from calling close() again.
     */
    private void close() {
        if (mWebPage != null) {
            mWebPage.clearFindMatches();
            mWebPage.setFindListener(null);
            mWebPage = null;
        }
        mTabModel.removeObserver(mTabObserver);
        hideKeyboard();
        mFindBar.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The input's window token is used, so this only has an effect while the bar is
            // attached.
            imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }

    /**
     * The setting is read at each show(), so a night-mode change takes effect the next time the
     * bar opens.
     */
    private void applyNightMode(boolean night) {
        mFindBar.setBackgroundColor(ContextCompat.getColor(mActivity,
                night ? R.color.pm_panel_bg_night : R.color.pm_panel_bg));
        int textColor = ContextCompat.getColor(mActivity, night ? R.color.pm_text_night : R.color.pm_text);
        mInput.setTextColor(textColor);
        mPrevious.setTextColor(textColor);
        mNext.setTextColor(textColor);
        mClose.setTextColor(textColor);
    }
}
