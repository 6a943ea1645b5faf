/*
 * Adds its inflated layout to the given container once, and shows or hides the whole switcher
 * through that container's visibility. One flag, mShowIncognito, picks which TabModel of the
 * selector the adapter reads; every bind, count and card tap goes through getModel, so the flag
 * must be set before the adapter is told to refresh. The night-mode setting is read in show and
 * used for the colours of every later bind until the next show. Tab actions go to the selector,
 * and the switcher then either hides or refreshes.
 */
package com.vs.browser.ui.multiwindow;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.AppDataProvider;

/**
 * The tab switcher: a card per tab of the normal or the incognito tabs, shown over the page.
 * A tap on a card shows that tab, its close button closes it, "+" opens a new tab in the list
 * shown, and the two titles at the top switch between the lists.
 */
public class MultiWindowManager {

    private Activity mActivity;
    private TabModelSelector mTabModel;
    private ViewGroup mContainer;

    private View mRootView;
    private TextView mNormalTitle;
    private TextView mIncognitoTitle;
    private TextView mEmptyView;
    private View mBottomBar;
    private TextView mAddButton;
    private TextView mDoneButton;
    private TabAdapter mAdapter;

    // The list shown: incognito tabs or normal tabs.
    private boolean mShowIncognito;
    /**
     * Night-mode setting as read by the last show; textColor and the card backgrounds use it.
     */
    private boolean mNightMode;

    public MultiWindowManager(Activity activity, TabModelSelector tabModel, ViewGroup container) {
        mActivity = activity;
        mTabModel = tabModel;
        mContainer = container;

        // Inflated with the container as parent only to get layout params, then added by hand; the
        // container starts hidden, so isShowing is false until show.
        mRootView = LayoutInflater.from(activity).inflate(R.layout.multi_window, mContainer, false);
        mContainer.addView(mRootView);
        mContainer.setVisibility(View.GONE);

        mNormalTitle = mRootView.findViewById(R.id.mw_normal);
        mIncognitoTitle = mRootView.findViewById(R.id.mw_incognito);
        mEmptyView = mRootView.findViewById(R.id.mw_empty);
        mBottomBar = mRootView.findViewById(R.id.mw_bottom);
        mAddButton = mRootView.findViewById(R.id.mw_add);
        mDoneButton = mRootView.findViewById(R.id.mw_done);

        RecyclerView list = mRootView.findViewById(R.id.mw_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new TabAdapter();
        list.setAdapter(mAdapter);

        // One listener serves the two titles and the two bottom buttons, told apart by identity.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mNormalTitle) {
                    showList(false);
                } else if (v == mIncognitoTitle) {
                    showList(true);
                } else if (v == mAddButton) {
                    // The new tab opens in the list being shown, so "+" on the incognito list
                    // opens an incognito tab; the switcher then hides.
                    mTabModel.getTabCreator(mShowIncognito).launchNtp();
                    hide();
                } else if (v == mDoneButton) {
                    hide();
                }
            }
        };
        mNormalTitle.setOnClickListener(clickListener);
        mIncognitoTitle.setOnClickListener(clickListener);
        mAddButton.setOnClickListener(clickListener);
        mDoneButton.setOnClickListener(clickListener);
    }

    public boolean isShowing() {
        return mContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the list the current tab belongs to.
     */
    public void show() {
        // Read on each show, so a night-mode change made while the switcher was hidden applies the
        // next time it opens.
        mNightMode = AppDataProvider.getInstance().getSettings().isNightMode();
        mRootView.setBackgroundColor(color(mNightMode ? R.color.b9 : R.color.b7));
        mBottomBar.setBackgroundColor(color(mNightMode ? R.color.pm_panel_bg_night : R.color.pm_panel_bg));
        int textColor = textColor();
        mAddButton.setTextColor(textColor);
        mDoneButton.setTextColor(textColor);
        // Opens on the list of the selected model, not on the one shown last.
        showList(mTabModel.isIncognitoSelected());
        mContainer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mContainer.setVisibility(View.GONE);
    }

    private void showList(boolean incognito) {
        mShowIncognito = incognito;
        // The chosen title gets the "on" colour and the other the disabled one; for example
        // showList(true) greys the normal title.
        mNormalTitle.setTextColor(incognito ? color(R.color.pm_text_disabled) : color(R.color.pm_text_on));
        mIncognitoTitle.setTextColor(incognito ? color(R.color.pm_text_on) : color(R.color.pm_text_disabled));
        refresh();
    }

    private void refresh() {
        // Rebinds every card. The empty text shows only when the model shown has no tabs, for
        // example the incognito list before any incognito tab is opened.
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(getModel().getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private TabModel getModel() {
        return mTabModel.getModel(mShowIncognito);
    }

    /**
     * When the last tab of all is closed, a new tab page opens, so the browser is never without a
     * tab.
     */
    private void closeTab(Tab tab) {
        mTabModel.closeTab(tab);
        // The new tab page opened here is always a normal one, whichever list was shown; otherwise
        // the cards are rebound and the empty text is checked again.
        if (mTabModel.getTotalTabCount() == 0) {
            mTabModel.getTabCreator(false).launchNtp();
            hide();
        } else {
            refresh();
        }
    }

    private int textColor() {
        // Used for the bottom buttons and every card title.
        return color(mNightMode ? R.color.pm_text_night : R.color.pm_text);
    }

    private int color(int resId) {
        return ContextCompat.getColor(mActivity, resId);
    }

    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> {

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_multi_window, parent, false);
            return new TabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TabViewHolder holder, int position) {
            Tab tab = getModel().getTabAt(position);
            if (tab == null) {
                return;
            }
            String title = tab.getDisplayTitle();
            // Null and empty titles both become "".
            holder.mTitle.setText(TextUtils.isEmpty(title) ? "" : title);
            holder.mTitle.setTextColor(textColor());
            // The home page shows only its title.
            holder.mUrl.setText(tab.isNativePage() ? "" : tab.getUrl());
            holder.itemView.setBackgroundResource(mNightMode ? R.drawable.mw_card_bg_night : R.drawable.mw_card_bg);
            // Compared by reference with the selector's current tab, so only the card of that tab
            // object is drawn selected.
            holder.itemView.setSelected(tab == mTabModel.getCurrentTab());
        }

        @Override
        public int getItemCount() {
            return getModel().getCount();
        }
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mUrl;

        TabViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.mw_card_title);
            mUrl = itemView.findViewById(R.id.mw_card_url);
            View close = itemView.findViewById(R.id.mw_card_close);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is looked up at tap time from the holder's adapter position in the
                    // model shown, so a card bound before other tabs closed still picks the tab
                    // now at its place; a null tab makes the tap do nothing.
                    Tab tab = getModel().getTabAt(getAdapterPosition());
                    if (tab != null) {
                        mTabModel.selectTab(tab);
                        hide();
                    }
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tab tab = getModel().getTabAt(getAdapterPosition());
                    if (tab != null) {
                        closeTab(tab);
                    }
                }
            });
        }
    }
}
