/*
 * Tests the Bookmarks screen opened from the browser menu, using the BookmarkScreens helpers to
 * open screens, answer dialogs, follow started activities and read list rows. setUp starts a fresh
 * browser before each test, and most checks look at both the RecyclerView of FragmentBookmark and
 * BookmarkDatabase. Screens started from the list, such as the folder editors, are followed with
 * follow and handed back to the list through returnResult before the list is read again.
 */
package com.vs.browser.bookmark;

import static com.vs.browser.bookmark.BookmarkScreens.currentTab;
import static com.vs.browser.bookmark.BookmarkScreens.dialog;
import static com.vs.browser.bookmark.BookmarkScreens.follow;
import static com.vs.browser.bookmark.BookmarkScreens.followToBrowser;
import static com.vs.browser.bookmark.BookmarkScreens.fragment;
import static com.vs.browser.bookmark.BookmarkScreens.list;
import static com.vs.browser.bookmark.BookmarkScreens.loadPage;
import static com.vs.browser.bookmark.BookmarkScreens.menu;
import static com.vs.browser.bookmark.BookmarkScreens.openScreen;
import static com.vs.browser.bookmark.BookmarkScreens.positive;
import static com.vs.browser.bookmark.BookmarkScreens.returnResult;
import static com.vs.browser.bookmark.BookmarkScreens.row;
import static com.vs.browser.bookmark.BookmarkScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vs.browser.BrowserActivity;
import com.vs.browser.BrowserStart;
import com.vs.browser.bookmark.addbookmark.EditBookmarkFolderActivity;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.FragmentBookmark;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder.AddBookmarkFolderActivity;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.BookmarkDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bookmarks page reached from the browser's menu: adding and opening bookmarks, folders, edit
 * mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkListTest {
    private static final String PAGE = "http://127.0.0.1/page.html";
    private static final String OTHER = "http://127.0.0.1/other.html";

    /**
     * Kept as a controller because followToBrowser takes it, while the other helpers take the
     * activity.
     */
    private ActivityController<BrowserActivity> browser;

    @Before
    public void setUp() {
        browser = BrowserStart.launch();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Looks the field up inside the dialog's custom view.
     */
    private static EditText input(MaterialDialog dialog, int id) {
        return (EditText) dialog.getCustomView().findViewById(id);
    }

    /**
     * Titles of a folder's direct children in the order queryChildren returns; the tests pass 0
     * for the top level, the same id used when adding bookmarks there.
     */
    private static List<String> titles(long folderId) {
        List<String> titles = new ArrayList<>();
        for (Bookmark bookmark : BookmarkDatabase.getInstance().queryChildren(folderId)) {
            titles.add(bookmark.getTitle());
        }
        return titles;
    }

    @Test
    public void addedBookmarkIsListedAndOpensInBrowser() {
        // The dialog comes prefilled with the loaded page's URL; only the title is changed before
        // saving.
        loadPage(PAGE, "Test page");
        menu(browser.get(), R.id.pm_add_bookmark);
        MaterialDialog dialog = dialog();
        assertEquals(PAGE, input(dialog, R.id.bookmark_url).getText().toString());
        input(dialog, R.id.bookmark_title).setText("My page");
        positive(dialog);

        // Loading a second page first means the final check can pass only if tapping the row
        // opened the bookmark.
        loadPage(OTHER, "Other page");
        BookmarkHistoryActivity screen = openScreen(browser.get(), R.id.pm_bookmarks);
        View row = row(list(fragment(screen, FragmentBookmark.class)), 0);
        assertEquals("My page", text(row, R.id.title));
        assertEquals(PAGE, text(row, R.id.url));

        row.performClick();
        followToBrowser(screen, browser);
        assertEquals(PAGE, currentTab().getUrl());
    }

    @Test
    public void newFolderOpensToItsBookmarksAndBackClimbsToRoot() {
        BookmarkHistoryActivity screen = openScreen(browser.get(), R.id.pm_bookmarks);
        // The left button starts the add-folder screen; done with an empty name keeps it open and
        // sets an error on the field.
        shown(screen, R.id.left_button).performClick();
        AddBookmarkFolderActivity add = follow(screen, AddBookmarkFolderActivity.class);
        EditText name = (EditText) add.findViewById(R.id.folder_name);
        add.findViewById(R.id.done).performClick();
        assertFalse(add.isFinishing());
        assertNotNull(name.getError());
        name.setText("Work");
        add.findViewById(R.id.done).performClick();
        returnResult(add, screen);

        FragmentBookmark bookmarks = fragment(screen, FragmentBookmark.class);
        RecyclerView list = list(bookmarks);
        assertEquals("Work", text(row(list, 0), R.id.title));

        // The page is added to the new folder, chosen in the dialog.
        loadPage(PAGE, "Test page");
        menu(browser.get(), R.id.pm_add_bookmark);
        // Index 1 in the folder spinner is picked; the top-level count of 1 afterwards shows the
        // bookmark went into Work and not beside it.
        MaterialDialog dialog = dialog();
        ((Spinner) dialog.getCustomView().findViewById(R.id.bookmark_folder)).setSelection(1);
        positive(dialog);
        assertEquals(1, list.getAdapter().getItemCount());

        // Opening the folder replaces the rows with its bookmarks and takes the fragment off the
        // top of its stack; Back climbs one level and stays on the screen instead of finishing it.
        row(list, 0).performClick();
        assertEquals(PAGE, text(row(list, 0), R.id.url));
        assertFalse(bookmarks.isTopStack());
        screen.onBackPressed();
        assertEquals("Work", text(row(list, 0), R.id.title));
        assertTrue(bookmarks.isTopStack());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void checkedBookmarksAreDeletedInEditMode() {
        BookmarkDatabase database = BookmarkDatabase.getInstance();
        database.addBookmark("A", "http://127.0.0.1/a", 0);
        database.addBookmark("B", "http://127.0.0.1/b", 0);
        database.addBookmark("C", "http://127.0.0.1/c", 0);
        BookmarkHistoryActivity screen = openScreen(browser.get(), R.id.pm_bookmarks);
        RecyclerView list = list(fragment(screen, FragmentBookmark.class));

        // In edit mode a tap on a row and a tap on its checkbox both check it, so A and C are
        // checked and the button label carries the count 2.
        shown(screen, R.id.edit).performClick();
        row(list, 0).performClick();
        row(list, 2).findViewById(R.id.checkbox).performClick();
        Button delete = (Button) shown(screen, R.id.delete);
        assertEquals(screen.getString(R.string.bookmark_delete, 2), delete.getText().toString());
        delete.performClick();

        // Only B is left, in the list and in storage, and the left button shows again.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("B", text(row(list, 0), R.id.title));
        assertEquals("[B]", titles(0).toString());
        assertTrue(shown(screen, R.id.left_button).isShown());
    }

    @Test
    public void draggedBookmarkKeepsItsNewPlace() {
        BookmarkDatabase database = BookmarkDatabase.getInstance();
        database.addBookmark("A", "http://127.0.0.1/a", 0);
        database.addBookmark("B", "http://127.0.0.1/b", 0);
        database.addBookmark("C", "http://127.0.0.1/c", 0);
        BookmarkHistoryActivity screen = openScreen(browser.get(), R.id.pm_bookmarks);
        FragmentBookmark bookmarks = fragment(screen, FragmentBookmark.class);
        RecyclerView list = list(bookmarks);
        shown(screen, R.id.edit).performClick();

        // What ItemTouchHelper does when C is dragged by its handle to the top and dropped.
        ItemTouchHelper helper = ReflectionHelpers.getField(bookmarks, "mItemTouchHelper");
        // The helper and its callback are private fields read by reflection, so renaming either
        // field breaks this test; the calls replay a drag without touch events.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        RecyclerView.ViewHolder dragged = list.getChildViewHolder(row(list, 2));
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        // Each onMove steps one place: A, B, C becomes A, C, B, then C, A, B; the same dragged
        // holder is passed both times.
        callback.onMove(list, dragged, list.getChildViewHolder(row(list, 1)));
        callback.onMove(list, dragged, list.getChildViewHolder(row(list, 0)));
        // clearView is the drop; the stored order checked below must then be [C, A, B].
        callback.clearView(list, dragged);

        assertEquals("C", text(row(list, 0), R.id.title));
        assertEquals("[C, A, B]", titles(0).toString());
    }

    @Test
    public void renamedFolderShowsNewName() {
        // The folder is the only row at the top level.
        BookmarkDatabase.getInstance().addFolder("Work", 0);
        BookmarkHistoryActivity screen = openScreen(browser.get(), R.id.pm_bookmarks);
        RecyclerView list = list(fragment(screen, FragmentBookmark.class));

        // The menu's edit item starts the folder editor, which must come prefilled with the
        // current name.
        row(list, 0).performLongClick();
        BookmarkScreens.choose(R.id.bookmark_menu_edit);
        EditBookmarkFolderActivity edit = follow(screen, EditBookmarkFolderActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.folder_name);
        assertEquals("Work", name.getText().toString());
        name.setText("Home");
        edit.findViewById(R.id.done).performClick();
        returnResult(edit, screen);

        assertEquals("Home", text(row(list, 0), R.id.title));
    }
}
