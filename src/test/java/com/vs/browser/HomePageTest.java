/*
 * Drives the browser's home page under Robolectric and checks each visible result against the
 * stored data behind it: the speed dial list from AppDataProvider, the visit records in
 * BookmarkDatabase and the search engine setting. Every test launches the browser through
 * BrowserStart and reaches views through the current tab's view, whose root home() measures and
 * lays out before any row is read. Actions are plain performClick or performLongClick calls, and
 * work the app queues on the main looper is flushed with ShadowLooper before the checks that
 * depend on it.
 */
package com.vs.browser;

import static com.vs.browser.core.CoreStart.pageLoad;
import static com.vs.browser.core.CoreStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pure.browser.res.R;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.database.Website;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.AssetReader;
import com.vs.commontools.utils.UrlLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page: speed dial, most visited sites and the search engine chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Reads the tab from the BrowserCore singleton on every call, so a tab switch between calls is
     * seen.
     */
    private static Tab currentTab() {
        return BrowserCore.getInstance().getTabModel().getCurrentTab();
    }

    /**
     * Fails at once unless the current tab shows the home page. Measuring and laying out the whole
     * root at exactly 480 by 1600 pixels is what makes a RecyclerView create its row views;
     * without it getChildCount stays 0. Tests call it again after a change so the rows reflect the
     * adapter's new data.
     */
    private static View home() {
        View home = currentTab().getView();
        assertTrue(currentTab().isHomePage());
        View root = home.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return home;
    }

    /**
     * Collects the text of the view with id textId in each attached row, in child order. Only rows
     * laid out on screen are counted, not every adapter item, so a list taller than the 1600 pixel
     * layout would come back short.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * The edit-mode header over the toolbar, which shows the edit hint.
     */
    private static boolean editHintShown(BrowserActivity activity) {
        // Only direct children of this view are searched; the first TextView whose text equals the
        // hint string decides the result through isShown, and no match gives false.
        ViewGroup root = (ViewGroup) activity.findViewById(com.onbibi.browser.R.id.kt);
        String hint = activity.getString(R.string.home_edit_hint);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && hint.equals(((TextView) child).getText().toString())) {
                return child.isShown();
            }
        }
        return false;
    }

    /**
     * The data provider's list, read fresh on every call, so a count taken before an action can be
     * compared with the list after it.
     */
    private static List<Website> speedDial() {
        return AppDataProvider.getInstance().getSpeedDial().getWebsites();
    }

    @Test
    public void tappedSpeedDialSiteLoadsInCurrentTab() {
        // The controller is kept rather than just the activity, because the test later feeds the
        // opened intent back through newIntent.
        ActivityController<BrowserActivity> browser = BrowserStart.launch();
        Tab tab = currentTab();
        RecyclerView grid = (RecyclerView) home().findViewById(R.id.website_view);
        Website site = speedDial().get(0);
        assertEquals(site.getTitle(), texts(grid, R.id.website_title).get(0));

        grid.getChildAt(0).performClick();
        // Tapping a site does not load it directly but starts an ACTION_VIEW intent. The extra's
        // fallback in the check is true, so an intent without it fails; false means the site stays
        // in the current tab.
        Intent opened = shadowOf(browser.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertFalse(opened.getBooleanExtra(UrlLauncher.EXTRA_NEW_TAB, true));
        // The system hands the intent to the running browser.
        browser.newIntent(opened);
        // The tab captured before the tap must now hold the site's URL, and the total of 1 shows
        // no extra tab was opened.
        assertEquals(site.getUrl(), shadowOf(webView(tab)).getLastLoadedUrl());
        assertEquals(1, BrowserCore.getInstance().getTabModel().getTotalTabCount());
    }

    @Test
    public void longPressEditModeDeletesSite() {
        BrowserActivity activity = BrowserStart.launch().get();
        RecyclerView grid = (RecyclerView) home().findViewById(R.id.website_view);
        // Count and second site are taken before the delete so the shift can be checked: after
        // index 0 is removed, the former index 1 must be the new first entry in storage and in the
        // grid, and both sizes drop by one.
        int count = speedDial().size();
        Website second = speedDial().get(1);

        grid.getChildAt(0).performLongClick();
        assertTrue(editHintShown(activity));
        View badge = grid.getChildAt(0).findViewById(R.id.website_delete);
        assertTrue(badge.isShown());
        badge.performClick();
        // Lays the grid out again so its rows show the data after the delete.
        home();
        assertEquals(count - 1, speedDial().size());
        assertEquals(second.getUrl(), speedDial().get(0).getUrl());
        assertEquals(count - 1, grid.getAdapter().getItemCount());
        assertEquals(second.getTitle(), texts(grid, R.id.website_title).get(0));

        // Back leaves edit mode.
        activity.onBackPressed();
        // The badge is checked at once, the header only after the main looper runs its queued
        // tasks; isFinishing false shows Back ended edit mode instead of closing the browser.
        assertFalse(grid.getChildAt(0).findViewById(R.id.website_delete).isShown());
        ShadowLooper.idleMainLooper();
        assertFalse(editHintShown(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mostVisitedCardListsVisitedSitesOnHomeAndTrashClearsThem() throws Exception {
        BrowserActivity activity = BrowserStart.launch().get();
        Tab tab = currentTab();
        // A fresh launch has no visits, so the card's list starts with no rows.
        RecyclerView card = (RecyclerView) home().findViewById(android.R.id.list);
        assertEquals(0, card.getChildCount());
        String[] urls = {"http://127.0.0.1/kiwi.html", "http://127.0.0.1/fig.html"};
        for (String url : urls) {
            tab.loadUrl(url);
            pageLoad(webView(tab), url);
        }
        // Waits for both visits to reach the database, checking every 20 ms up to 100 times, about
        // 2 seconds in all; it stops as soon as getMostVisit(6) returns two entries, and the
        // asserts below decide if it never does.
        for (int i = 0; i < 100 && BookmarkDatabase.getInstance().getMostVisit(6).size() < 2; i++) {
            Thread.sleep(20);
        }

        // Home shows the visits at once.
        tab.goHome();
        View home = home();
        List<String> shown = texts(card, R.id.title);
        // Rows show the page titles (the test engine reports the address as the title).
        assertEquals(2, shown.size());
        // The order of the two rows is not checked, only that one row names each page.
        assertTrue(shown.get(0).contains("fig") && shown.get(1).contains("kiwi")
                || shown.get(0).contains("kiwi") && shown.get(1).contains("fig"));

        // The trash button asks first; only the dialog's positive button clears the card and the
        // stored visits.
        home.findViewById(R.id.delete_most_visit).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        home();
        assertEquals(0, card.getChildCount());
        assertTrue(BookmarkDatabase.getInstance().getMostVisit(6).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void engineChooserChangesEngineAndSearchBarIcon() {
        BrowserActivity activity = BrowserStart.launch().get();
        View home = home();
        // Starts from the default engine, whose bar icon must differ from the asset icon; sameAs
        // compares bitmap size and pixels, so the later match proves the icon was swapped.
        assertEquals("Onbibi", AppDataProvider.getInstance().getSettings().getSearchEngine());
        Bitmap icon = AssetReader.readBitmap(activity, "search/baidu.png");
        ImageView barIcon = (ImageView) home.findViewById(R.id.search_engine_icon);
        assertFalse(((BitmapDrawable) barIcon.getDrawable()).getBitmap().sameAs(icon));

        barIcon.performClick();
        // The chooser is a PopupWindow, found through the application's shadow as the latest one
        // shown.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup engines = (ViewGroup) popup.getContentView();
        View baidu = null;
        // Rows are matched on the engine name text; if several match, the last one wins.
        for (int i = 0; i < engines.getChildCount(); i++) {
            View row = engines.getChildAt(i);
            if ("Baidu".equals(((TextView) row.findViewById(R.id.engine_name)).getText().toString())) {
                baidu = row;
            }
        }
        baidu.performClick();
        // Pending main-looper tasks run before the checks, so anything the click posted has taken
        // effect.
        ShadowLooper.idleMainLooper();

        assertFalse(popup.isShowing());
        assertEquals("Baidu", AppDataProvider.getInstance().getSettings().getSearchEngine());
        assertTrue(((BitmapDrawable) barIcon.getDrawable()).getBitmap().sameAs(icon));

        // The search overlay opened from the bar shows the same engine.
        home.findViewById(R.id.search_box).performClick();
        ImageView overlayIcon = (ImageView) activity.findViewById(com.onbibi.browser.R.id.lm);
        assertTrue(((BitmapDrawable) overlayIcon.getDrawable()).getBitmap().sameAs(icon));
    }
}
