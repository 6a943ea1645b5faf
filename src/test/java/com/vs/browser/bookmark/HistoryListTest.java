/*
 * Drives the History screen end to end. setUp visits three pages through the running browser and
 * waits until all three are stored. It then rewrites two of the stored dates directly in the
 * history table, opens the screen from the browser's menu and waits for its list. Each test reads
 * the list through rows(), which turns every adapter position into a section title or an entry
 * URL, and compares that with history(), the stored URLs. The tests tap section headers, delete an
 * entry, clear everything or follow an entry back to the browser.
 */
package com.vs.browser.bookmark;

import static com.vs.browser.bookmark.BookmarkScreens.await;
import static com.vs.browser.bookmark.BookmarkScreens.choose;
import static com.vs.browser.bookmark.BookmarkScreens.currentTab;
import static com.vs.browser.bookmark.BookmarkScreens.dialog;
import static com.vs.browser.bookmark.BookmarkScreens.followToBrowser;
import static com.vs.browser.bookmark.BookmarkScreens.fragment;
import static com.vs.browser.bookmark.BookmarkScreens.list;
import static com.vs.browser.bookmark.BookmarkScreens.loadPage;
import static com.vs.browser.bookmark.BookmarkScreens.openScreen;
import static com.vs.browser.bookmark.BookmarkScreens.positive;
import static com.vs.browser.bookmark.BookmarkScreens.row;
import static com.vs.browser.bookmark.BookmarkScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteOpenHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vs.browser.BrowserActivity;
import com.vs.browser.BrowserStart;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.bookmark.bookmarkhistory.history.FragmentHistory;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.BookmarkDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The History page reached from the browser's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryListTest {
    private static final String TODAY = "http://127.0.0.1/today.html";
    private static final String YESTERDAY = "http://127.0.0.1/yesterday.html";
    private static final String EARLIER = "http://127.0.0.1/earlier.html";

    private ActivityController<BrowserActivity> browser;
    private BookmarkHistoryActivity screen;
    private RecyclerView list;

    /**
     * Visits three pages; two of the visits are then dated back to yesterday and last week.
     */
    @Before
    public void setUp() throws Exception {
        browser = BrowserStart.launch();
        loadPage(EARLIER, "Earlier page");
        loadPage(YESTERDAY, "Yesterday page");
        loadPage(TODAY, "Today page");
        // The loads return before the visits are stored, so this polls up to 100 times, 20 ms
        // apart, until all three URLs are present. The date updates below would miss any row that
        // had not yet been written.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history().size() == 3;
            }
        });
        // Local midnight at the start of today. With the clock at 15:30, YESTERDAY's visit becomes
        // 12:00 the day before and EARLIER's becomes 00:00 seven days back. Each of the three
        // visits then falls on a different day, and TODAY keeps its load time.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long hour = 60 * 60 * 1000L;
        visitedAt(YESTERDAY, midnight.getTimeInMillis() - 12 * hour);
        visitedAt(EARLIER, midnight.getTimeInMillis() - 7 * 24 * hour);

        // The wait below treats an enabled clear button as the sign that the list has been filled;
        // the clear test shows the button turns disabled when history is empty.
        screen = openScreen(browser.get(), R.id.pm_history);
        list = list(fragment(screen, FragmentHistory.class));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(screen, R.id.clear).isEnabled();
            }
        });
    }

    private static List<String> history() {
        List<String> urls = new ArrayList<>();
        for (Bookmark item : BookmarkDatabase.getInstance().getHistoryList()) {
            urls.add(item.getUrl());
        }
        return urls;
    }

    /**
     * Sets the stored date, in milliseconds since the epoch, of every history row with that URL.
     * The database helper is private, so it is read by reflection from the field named mHelper.
     */
    private static void visitedAt(String url, long date) {
        SQLiteOpenHelper helper = ReflectionHelpers.getField(BookmarkDatabase.getInstance(), "mHelper");
        helper.getWritableDatabase().execSQL("UPDATE history SET date=? WHERE url=?", new Object[]{date, url});
    }

    /**
     * The text of each row as shown: a section's title, an entry's URL.
     */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // Entry rows have a url view and section headers do not, so a missing url view means
            // the row's title text is the section name.
            TextView url = (TextView) row.findViewById(R.id.url);
            texts.add(url != null ? url.getText().toString()
                    : ((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return texts;
    }

    @Test
    public void visitsAreGroupedByDayAndTappedOneLoads() {
        // Only the Today section starts open; Yesterday and Earlier show just their headers.
        assertEquals("[Today, " + TODAY + ", Yesterday, Earlier]", rows().toString());
        // Position 2 is the Yesterday header. Opening it puts its entry at 3 and moves the Earlier
        // header to 4, which is tapped next.
        row(list, 2).performClick();
        row(list, 4).performClick();
        assertEquals("[Today, " + TODAY + ", Yesterday, " + YESTERDAY + ", Earlier, " + EARLIER + "]",
                rows().toString());

        // Position 3 is now YESTERDAY's entry, and tapping it starts the browser with that URL.
        row(list, 3).performClick();
        followToBrowser(screen, browser);
        assertEquals(YESTERDAY, currentTab().getUrl());
    }

    @Test
    public void deletedRowLeavesListAndHistory() {
        // Earlier opens before Yesterday, so the Earlier rows move down after they were shown.
        row(list, 3).performClick();
        row(list, 2).performClick();
        // With both sections open, the order is Today, TODAY, Yesterday, YESTERDAY, Earlier,
        // EARLIER, so position 5 is EARLIER's entry.
        assertEquals(EARLIER, ((TextView) row(list, 5).findViewById(R.id.url)).getText().toString());

        // The long press opens the row's popup menu. Delete removes the entry from both the list
        // and the stored history, and the empty Earlier header stays.
        row(list, 5).performLongClick();
        choose(R.id.bookmark_menu_delete);
        assertEquals("[Today, " + TODAY + ", Yesterday, " + YESTERDAY + ", Earlier]", rows().toString());
        assertEquals("[" + TODAY + ", " + YESTERDAY + "]", history().toString());
        // Closing and reopening the emptied Earlier section still shows no entry.
        row(list, 4).performClick();
        row(list, 4).performClick();
        assertEquals("[Today, " + TODAY + ", Yesterday, " + YESTERDAY + ", Earlier]", rows().toString());
    }

    @Test
    public void clearAsksThenEmptiesHistory() {
        shown(screen, R.id.clear).performClick();
        // Nothing is cleared until the dialog's positive button is pressed.
        positive(dialog());

        assertTrue(history().isEmpty());
        // One row remains after clearing and it has no url view, so it is not an entry.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(null, row(list, 0).findViewById(R.id.url));
        assertFalse(shown(screen, R.id.clear).isEnabled());
    }
}
