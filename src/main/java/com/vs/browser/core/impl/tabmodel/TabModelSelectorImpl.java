/*
 * Keeps two tab lists, normal and incognito, each with the index of its current tab, plus a flag
 * for which list is selected; the count of both lists together is capped by the limit when that is
 * above zero. Every tab is built with the one mDispatcher observer, which relays each tab event to
 * a copy of the registered observers, so callers subscribe here once instead of on each tab.
 * createTab places a tab and selects it by launch type; selectTab and closeTab move the current
 * index and call onHidden/onShown on the tabs involved. Persistence needs three calls in order:
 * saveState writes the normal urls and current position to shared preferences, loadState reads
 * them into memory, and restoreTabs turns them into tabs and drops the loaded list.
 */
package com.vs.browser.core.impl.tabmodel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vs.browser.core.impl.nativepage.NativePageRegistry;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabObserver;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The tab model of the browser activity: the normal and the incognito tabs, at most limit of them
 * together. Only the normal tabs are saved for "restore tabs on start".
 */
public class TabModelSelectorImpl implements TabModelSelector {
    /**
     * Preferences file that holds only the saved normal tab list; clearState wipes the whole file.
     */
    private static final String PREFS_NAME = "tab_state";
    /**
     * Key for a JSON array string of urls, in tab order.
     */
    private static final String KEY_URLS = "urls";
    /**
     * Key for the current tab's position within the saved url array, not within the tab list; -1
     * when the current tab was not saved.
     */
    private static final String KEY_INDEX = "index";

    /**
     * One list of tabs and the index of its current tab (-1 while empty).
     */
    private static class TabList implements TabModel {
        /**
         * Tabs in shown order; index points into this list.
         */
        final ArrayList<Tab> tabs = new ArrayList<Tab>();
        /**
         * Kept on the same tab by createTab and closeTab, which shift it when a tab is inserted or
         * removed at or before it.
         */
        int index = -1;

        @Override
        public int getCount() {
            return tabs.size();
        }

        Tab current() {
            // Null for -1 or any index past the end, so callers need no range check.
            return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
        }

        @Override
        public Tab getTabAt(int position) {
            return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
        }

        @Override
        public int getIndex() {
            // Reports -1 whenever current() finds no tab, even if index holds a stale out-of-range
            // value.
            return current() != null ? index : -1;
        }
    }

    private final Activity mActivity;
    /**
     * Zero or below means no cap; createTab compares it with both lists together, not with one
     * list.
     */
    private final int mLimit;
    private final TabList mNormalTabs = new TabList();
    private final TabList mIncognitoTabs = new TabList();
    /**
     * selectTab sets it from the chosen tab's list; closeTab clears it when the last incognito tab
     * is closed while current.
     */
    private boolean mIncognitoSelected;

    /**
     * addObserver keeps it free of nulls and duplicates, in order of adding.
     */
    private final ArrayList<TabObserver> mObservers = new ArrayList<TabObserver>();
    /**
     * The single observer handed to every tab.
     */
    private final TabObserver mDispatcher;
    /**
     * Returned by getTabCreator; the two creators differ only in the list their launchNtp targets.
     */
    private final TabCreator mNormalCreator;
    private final TabCreator mIncognitoCreator;

    /**
     * Urls from loadState waiting for restoreTabs; null before loading and after restoreTabs or
     * clearState, which makes restoreTabs open nothing.
     */
    private ArrayList<String> mLoadedUrls;
    /**
     * Saved current position from loadState, matched against the url index in restoreTabs.
     */
    private int mLoadedIndex = -1;
    private int mRestoredTabCount;

    public TabModelSelectorImpl(Activity activity, int limit) {
        mActivity = activity;
        mLimit = limit;
        mDispatcher = new TabObserver() {
            @Override
            public void onTabSelected(Tab tab) {
                for (TabObserver observer : observers()) {
                    observer.onTabSelected(tab);
                }
            }

            @Override
            public void onTabListChanged() {
                for (TabObserver observer : observers()) {
                    observer.onTabListChanged();
                }
            }

            @Override
            public void onContentChanged(Tab tab) {
                for (TabObserver observer : observers()) {
                    observer.onContentChanged(tab);
                }
            }

            @Override
            public void onPageStarted(Tab tab) {
                for (TabObserver observer : observers()) {
                    observer.onPageStarted(tab);
                }
            }

            @Override
            public void onPageFinished(Tab tab) {
                for (TabObserver observer : observers()) {
                    observer.onPageFinished(tab);
                }
            }

            @Override
            public void onProgressChanged(Tab tab, int progress) {
                for (TabObserver observer : observers()) {
                    observer.onProgressChanged(tab, progress);
                }
            }

            @Override
            public void onTabUpdated(Tab tab) {
                for (TabObserver observer : observers()) {
                    observer.onTabUpdated(tab);
                }
            }

            @Override
            public void onReceivedError(Tab tab, int errorCode) {
                for (TabObserver observer : observers()) {
                    observer.onReceivedError(tab, errorCode);
                }
            }
        };
        // Built once, so getTabCreator returns the same instance on every call.
        mNormalCreator = creatorFor(false);
        mIncognitoCreator = creatorFor(true);
    }

    private TabCreator creatorFor(final boolean incognito) {
        return new TabCreator() {
            @Override
            public Tab createTab(String url, TabModel.TabLaunchType type, Tab parent, boolean incognitoTab) {
                // Uses the incognitoTab argument, not the creator's list; only launchNtp is bound
                // to that list.
                return TabModelSelectorImpl.this.createTab(url, type, parent, incognitoTab);
            }

            @Override
            public Tab launchNtp() {
                return openNtp(incognito);
            }
        };
    }

    /**
     * A copy, so an observer may remove itself while being called.
     */
    private ArrayList<TabObserver> observers() {
        return new ArrayList<TabObserver>(mObservers);
    }

    private TabList currentList() {
        return mIncognitoSelected ? mIncognitoTabs : mNormalTabs;
    }

    private TabList listOf(Tab tab) {
        // A tab in neither list gives null, which makes selectTab and closeTab return without
        // doing anything.
        if (mNormalTabs.tabs.contains(tab)) return mNormalTabs;
        if (mIncognitoTabs.tabs.contains(tab)) return mIncognitoTabs;
        return null;
    }

    private Tab openNtp(boolean incognito) {
        // With no parent the page goes to the end of its list and, as FROM_MENU_OR_OVERVIEW,
        // becomes the current tab.
        return createTab(NativePageRegistry.NEW_TAB_URL, TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW, null, incognito);
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The tab goes after its parent and the parent's earlier children, or at the end. It becomes
     * the current tab unless it is opened in the background or restored.
     */
    @Override
    public Tab createTab(String url, TabModel.TabLaunchType type, Tab parent, boolean incognito) {
        // Checked before a Tab is built, so nothing is made when full. Example: limit 10 with 7
        // normal and 3 incognito tabs returns null even for a new normal tab.
        if (mLimit > 0 && getTotalTabCount() >= mLimit) {
            return null;
        }
        TabList list = incognito ? mIncognitoTabs : mNormalTabs;
        Tab tab = new Tab(mActivity, url, parent, incognito, mDispatcher);

        // Default position is the end of the list.
        int position = list.tabs.size();
        // A parent in the other list, or no parent, gives -1 and keeps the end position.
        int parentPosition = parent != null ? list.tabs.indexOf(parent) : -1;
        if (parentPosition >= 0) {
            position = parentPosition + 1;
            // Steps over the parent's children that directly follow it, so siblings keep their
            // opening order. Example: parent at 2 with children at 3 and 4 puts the new tab at 5.
            while (position < list.tabs.size() && list.tabs.get(position).getParentTab() == parent) {
                position++;
            }
        }
        list.tabs.add(position, tab);
        // Keeps index on the same tab: current at 5 and insertion at 5 moves it to 6. An empty
        // list keeps -1.
        if (list.index >= position) {
            list.index++;
        }
        // Sent before any selection, so observers see the new count before onTabSelected.
        mDispatcher.onTabListChanged();

        if (type == TabModel.TabLaunchType.FROM_RESTORE) {
            // restoreTabs selects one when all are open.
        } else if (type != TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND || list.index < 0) {
            // Reached for every type but restore and background, and for a background tab whose
            // list has no current tab yet, so an empty list gets one. selectTab also switches the
            // selected list to the tab's list.
            selectTab(tab);
        }
        return tab;
    }

    @Override
    public Tab launchNtp() {
        // Opens in whichever list is selected now.
        return openNtp(mIncognitoSelected);
    }

    @Override
    public TabModel getCurrentModel() {
        return currentList();
    }

    @Override
    public boolean isIncognitoSelected() {
        return mIncognitoSelected;
    }

    @Override
    public TabModel getModel(boolean incognito) {
        return incognito ? mIncognitoTabs : mNormalTabs;
    }

    @Override
    public TabCreator getTabCreator(boolean incognito) {
        return incognito ? mIncognitoCreator : mNormalCreator;
    }

    @Override
    public Tab getCurrentTab() {
        return currentList().current();
    }

    @Override
    public int getTabCount() {
        return currentList().getCount();
    }

    @Override
    public int getTotalTabCount() {
        return mNormalTabs.getCount() + mIncognitoTabs.getCount();
    }

    @Override
    public void selectTab(Tab tab) {
        TabList list = listOf(tab);
        if (list == null) return;

        // Read before the selected flag changes, so old may be the current tab of the other list.
        Tab old = getCurrentTab();
        mIncognitoSelected = list == mIncognitoTabs;
        list.index = list.tabs.indexOf(tab);
        // Reselecting the current tab only updates index and flag, with no hide, show or
        // notification.
        if (old != tab) {
            if (old != null) {
                old.onHidden();
            }
            tab.onShown();
            mDispatcher.onTabSelected(tab);
        }
    }

    @Override
    public void closeTab(Tab tab) {
        TabList list = listOf(tab);
        if (list == null) return;

        // Taken before removal; a tab that is current only in the unselected list gives false.
        boolean wasCurrent = tab == getCurrentTab();
        int position = list.tabs.indexOf(tab);
        list.tabs.remove(position);
        // New current: the parent if still in this list, else the tab before, else the new first
        // tab, or -1 when empty. Example: A, B, C with B current and no parent; closing B at 1
        // makes A current.
        if (position == list.index) {
            int parentPosition = tab.hasParentTab() ? list.tabs.indexOf(tab.getParentTab()) : -1;
            if (parentPosition >= 0) {
                list.index = parentPosition;
            } else if (position > 0) {
                list.index = position - 1;
            } else {
                list.index = list.tabs.isEmpty() ? -1 : 0;
            }
        } else if (list.index > position) {
            // A tab before the current one left, so the same current tab now sits one lower.
            list.index--;
        }

        // Called whether or not the tab was shown.
        tab.onHidden();
        if (wasCurrent) {
            if (list == mIncognitoTabs && list.tabs.isEmpty()) {
                // The last incognito tab is gone: back to the normal tabs.
                mIncognitoSelected = false;
            }
            // May come from the normal list after the switch above; null is passed on as
            // onTabSelected(null).
            Tab current = getCurrentTab();
            if (current != null) {
                current.onShown();
            }
            mDispatcher.onTabSelected(current);
        }
        // Count change follows the selection change; destroy runs only after observers are told.
        mDispatcher.onTabListChanged();
        tab.destroy();
    }

    @Override
    public void saveState() {
        JSONArray urls = new JSONArray();
        // Stays -1 when the list is empty or the current tab has no url.
        int index = -1;
        for (int i = 0; i < mNormalTabs.tabs.size(); i++) {
            String url = mNormalTabs.tabs.get(i).getUrl();
            // A window tab a page has not navigated yet has no url.
            if (TextUtils.isEmpty(url)) continue;
            // Stores the position in the url array, not in the tab list: tabs a, (no url), c with
            // c current saves [a, c] and index 1.
            if (i == mNormalTabs.index) {
                index = urls.length();
            }
            urls.put(url);
        }
        // apply() writes in the background and does not wait.
        prefs().edit().putString(KEY_URLS, urls.toString()).putInt(KEY_INDEX, index).apply();
    }

    @Override
    public void loadState() {
        SharedPreferences prefs = prefs();
        mLoadedUrls = new ArrayList<String>();
        mLoadedIndex = prefs.getInt(KEY_INDEX, -1);
        try {
            // A missing key parses as an empty array, so restoreTabs opens nothing.
            JSONArray urls = new JSONArray(prefs.getString(KEY_URLS, "[]"));
            for (int i = 0; i < urls.length(); i++) {
                mLoadedUrls.add(urls.getString(i));
            }
        } catch (JSONException e) {
            // mLoadedUrls keeps whatever was added before the exception, possibly nothing, and
            // restoreTabs still opens those.
            e.printStackTrace();
        }
    }

    @Override
    public void restoreTabs(boolean setActiveTab) {
        // Reset even when nothing was loaded.
        mRestoredTabCount = 0;
        if (mLoadedUrls == null) return;

        Tab active = null;
        Tab first = null;
        for (int i = 0; i < mLoadedUrls.size(); i++) {
            // Restored tabs go to the end of the normal list, after any normal tabs already open,
            // and are not selected yet.
            Tab tab = createTab(mLoadedUrls.get(i), TabModel.TabLaunchType.FROM_RESTORE, null, false);
            // Limit reached: the remaining urls are dropped, and a saved index among them leaves
            // active null.
            if (tab == null) break;
            mRestoredTabCount++;
            if (first == null) {
                first = tab;
            }
            // Works because saveState stored the position in the url array, which is the order of
            // mLoadedUrls.
            if (i == mLoadedIndex) {
                active = tab;
            }
        }
        // The loaded list is used once; a second restoreTabs without loadState opens nothing.
        mLoadedUrls = null;

        if (setActiveTab && active != null) {
            selectTab(active);
        } else if (first != null && mNormalTabs.current() == null) {
            selectTab(first);
        }
    }

    @Override
    public int getRestoredTabCount() {
        return mRestoredTabCount;
    }

    @Override
    public void clearState() {
        // Removes both keys; the in-memory loaded list is dropped too.
        prefs().edit().clear().apply();
        mLoadedUrls = null;
    }

    @Override
    public void addObserver(TabObserver observer) {
        // Null is ignored and an observer added twice is kept once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    @Override
    public void removeObserver(TabObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void destroy() {
        // Cleared first, so any event a tab sends while being destroyed reaches no observer.
        mObservers.clear();
        for (Tab tab : mNormalTabs.tabs) {
            tab.destroy();
        }
        for (Tab tab : mIncognitoTabs.tabs) {
            tab.destroy();
        }
        // Lists are emptied without onHidden or observer calls.
        mNormalTabs.tabs.clear();
        mNormalTabs.index = -1;
        mIncognitoTabs.tabs.clear();
        mIncognitoTabs.index = -1;
        mIncognitoSelected = false;
    }
}
