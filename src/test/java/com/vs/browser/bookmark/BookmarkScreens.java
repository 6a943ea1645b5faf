package com.vs.browser.bookmark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vs.browser.BrowserActivity;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.view.KWebPage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * What the bookmark tests do as a user: load a page, use the browser's menu, open the bookmark and
 * history screen, tap its rows and follow the screens it starts.
 */
final class BookmarkScreens {
    private BookmarkScreens() {
    }

    static Tab currentTab() {
        return BrowserCore.getInstance().getTabModel().getCurrentTab();
    }

    private static AWebView webView(Tab tab) {
        return ((KWebPage) tab.getWebPage()).getWebView();
    }

    /**
     * Loads the URL in the current tab; the engine reports start, title and finish. History gets
     * the reported title; the tab's own title reads WebView.getTitle(), which Robolectric's
     * ShadowWebView answers with the URL.
     */
    static void loadPage(String url, String title) {
        Tab tab = currentTab();
        tab.loadUrl(url);
        AWebView webView = webView(tab);
        shadowOf(webView).pushEntryToHistory(url);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        client.onPageFinished(webView, url);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The shown view with that id, searched from the activity's window.
     */
    static View shown(Activity activity, int id) {
        View view = find(activity.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
        }
        return view;
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the bottom bar's menu button, then the menu entry.
     */
    static void menu(Activity browser, int itemId) {
        shown(browser, com.onbibi.browser.R.id.in).performClick();
        shown(browser, itemId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens Bookmarks or History from the browser's menu.
     */
    static BookmarkHistoryActivity openScreen(Activity browser, int menuItemId) {
        menu(browser, menuItemId);
        return follow(browser, BookmarkHistoryActivity.class);
    }

    /**
     * Starts the activity the given one asked for and returns it set up.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Hands the URL the screen started the browser with to the running browser.
     */
    static void followToBrowser(Activity from, ActivityController<BrowserActivity> browser) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !BrowserActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("did not start the browser: " + intent);
        }
        browser.newIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands the result the finished activity set back to the activity that started it.
     */
    static void returnResult(Activity finished, Activity starter) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the entry with that id in the popup menu shown last.
     */
    static void choose(int itemId) {
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListAdapter adapter = popup.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == itemId) {
                popup.performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + itemId);
    }

    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(Fragment fragment) {
        ShadowLooper.idleMainLooper();
        return (RecyclerView) fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * The laid-out row at the adapter position.
     */
    static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
        }
        return holder.itemView;
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void positive(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for work done on background threads, running what they post to the main thread.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
