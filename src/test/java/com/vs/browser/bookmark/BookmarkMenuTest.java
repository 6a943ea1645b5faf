/*
 * Exercises the entries of a bookmark's long-press menu in turn on one bookmark saved at the top
 * level, and checks each effect outside the list: the tab model for opening in the background, the
 * row title after editing, the system's pinned shortcuts, and the browser window after adding to
 * the speed dial.
 */
package com.vs.browser.bookmark;

import static com.vs.browser.bookmark.BookmarkScreens.choose;
import static com.vs.browser.bookmark.BookmarkScreens.currentTab;
import static com.vs.browser.bookmark.BookmarkScreens.dialog;
import static com.vs.browser.bookmark.BookmarkScreens.fragment;
import static com.vs.browser.bookmark.BookmarkScreens.list;
import static com.vs.browser.bookmark.BookmarkScreens.loadPage;
import static com.vs.browser.bookmark.BookmarkScreens.openScreen;
import static com.vs.browser.bookmark.BookmarkScreens.positive;
import static com.vs.browser.bookmark.BookmarkScreens.row;
import static com.vs.browser.bookmark.BookmarkScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vs.browser.BrowserActivity;
import com.vs.browser.BrowserStart;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.FragmentBookmark;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The long-press menu of a bookmark on the Bookmarks page: open in background, edit, add to the
 * home screen and to the home page's speed dial.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkMenuTest {
    private static final String PAGE = "http://127.0.0.1/page.html";
    private static final String SAVED = "http://127.0.0.1/saved.html";

    /**
     * Depth-first search for a shown TextView whose text equals text exactly; a hidden view hides
     * its whole subtree, and the first match ends the search.
     */
    private static boolean showsText(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void longPressMenuOpensEditsAndAddsBookmark() {
        ActivityController<BrowserActivity> browser = BrowserStart.launch();
        // A page is loaded in the current tab first; the bookmark stored before the screen opens
        // is the only row, at index 0.
        loadPage(PAGE, "Test page");
        BookmarkDatabase.getInstance().addBookmark("Saved", SAVED, 0);
        BookmarkHistoryActivity screen = openScreen(browser.get(), R.id.pm_bookmarks);
        RecyclerView list = list(fragment(screen, FragmentBookmark.class));
        TabModelSelector tabs = BrowserCore.getInstance().getTabModel();
        Tab current = currentTab();

        // Opening in the background adds a second tab at index 1 with the bookmark's URL while the
        // current tab stays the same.
        row(list, 0).performLongClick();
        choose(R.id.bookmark_menu_open_background);
        assertEquals(2, tabs.getTabCount());
        assertSame(current, currentTab());
        assertEquals(SAVED, tabs.getCurrentModel().getTabAt(1).getUrl());

        row(list, 0).performLongClick();
        choose(R.id.bookmark_menu_edit);
        MaterialDialog dialog = dialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.bookmark_title)).setText("Renamed");
        positive(dialog);
        assertEquals("Renamed", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        // The pinned shortcut takes the edited title as its label and the bookmark's URL as its
        // intent data.
        row(list, 0).performLongClick();
        choose(R.id.bookmark_menu_addto_home);
        List<ShortcutInfo> pinned = screen.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(SAVED, pinned.get(0).getIntent().getDataString());
        assertEquals("Renamed", pinned.get(0).getShortLabel().toString());

        row(list, 0).performLongClick();
        // After the speed dial entry is added, a view in the browser is clicked and the looper
        // idled; the edited title must then be shown somewhere in the browser window.
        choose(R.id.bookmark_menu_addto_speeddial);
        shown(browser.get(), com.onbibi.browser.R.id.im).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(showsText(browser.get().getWindow().getDecorView(), "Renamed"));
    }
}
