/*
 * Each test launches BrowserActivity on a local page through an ACTION_VIEW intent, passes the
 * page to pageLoad on the current tab's WebView, and then drives the bottom bar and nearby views
 * with clicks, long clicks and touch events under Robolectric. Tab state is read through the
 * BrowserCore singleton's tab model. The visible bar is found as the single visible BaseBottombar
 * child of one container. The tab switcher is laid out by hand before its list children are read.
 */
package com.vs.browser;

import static com.vs.browser.core.CoreStart.pageLoad;
import static com.vs.browser.core.CoreStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.onbibi.browser.R;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.ui.bottombar.BaseBottombar;
import com.vs.browser.ui.bottombar.StandardBottombar1;
import com.vs.browser.ui.bottombar.StandardBottombar2;
import com.vs.browser.ui.bottombar.StandardBottombar3;
import com.vs.browser.ui.bottombar.UrlBottombar1;
import com.vs.browser.ui.bottombar.UrlBottombar2;
import com.vs.browser.ui.bottombar.UrlBottombar3;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bottom bar's buttons, the edge swipes, the tab switcher and the six bar styles.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {
    /**
     * A loopback address, so no outside host is involved; it is also the text the tests expect on
     * the switcher card and in the URL field.
     */
    private static final String PAGE = "http://127.0.0.1/page.html";

    private static TabModelSelector tabs() {
        return BrowserCore.getInstance().getTabModel();
    }

    private static BrowserActivity launchOn(String url) {
        BrowserActivity activity = BrowserStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url))).get();
        Tab tab = tabs().getCurrentTab();
        pageLoad(webView(tab), url);
        return activity;
    }

    /**
     * The bar style shown in the bottom bar.
     */
    private static BaseBottombar bar(BrowserActivity activity) {
        // Several bar styles can sit in this container; the loop fails the test if more than one
        // is visible, and assertNotNull fails it if none is.
        ViewGroup multi = (ViewGroup) activity.findViewById(R.id.ih);
        BaseBottombar shown = null;
        for (int i = 0; i < multi.getChildCount(); i++) {
            View child = multi.getChildAt(i);
            if (child instanceof BaseBottombar && child.getVisibility() == View.VISIBLE) {
                assertTrue("one bar at a time", shown == null);
                shown = (BaseBottombar) child;
            }
        }
        assertNotNull(shown);
        return shown;
    }

    private static void layout(BrowserActivity activity) {
        View root = activity.getWindow().getDecorView();
        // A fixed 480×800 pass gives the views a size, and idling the main looper then runs posted
        // work, so the RecyclerView has laid out its cards before the tests read them.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backForwardAndHomeActOnCurrentTab() {
        BrowserActivity activity = launchOn(PAGE);
        Tab tab = tabs().getCurrentTab();
        View page = tab.getView();
        assertTrue(page.isShown());

        // After this click the same tab shows its home page view, and the loaded page's view is
        // hidden.
        bar(activity).findViewById(R.id.ik).performClick();
        assertTrue(tab.isHomePage());
        assertTrue(tab.getView().isShown());
        assertFalse(page.isShown());

        // The test expects this click to bring back the page and its earlier view.
        bar(activity).findViewById(R.id.il).performClick();
        assertFalse(tab.isHomePage());
        assertTrue(page.isShown());

        // The test expects this click to reach the home page again without opening or switching
        // tabs, leaving one tab in total.
        bar(activity).findViewById(R.id.im).performClick();
        assertTrue(tab.isHomePage());
        assertSame(tab, tabs().getCurrentTab());
        assertEquals(1, tabs().getTotalTabCount());
    }

    private static void swipe(View edge, float fromX, float toX) {
        // Only a down and an up 50 ms later are sent, with no moves, so the outcome depends on the
        // two x positions alone; y stays at 300.
        edge.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        edge.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void edgeSwipesGoBackAndForwardOnCurrentTab() {
        BrowserActivity activity = launchOn(PAGE);
        Tab tab = tabs().getCurrentTab();
        // Swipe back is on by default, so the edges are there from the start.
        View left = activity.findViewById(R.id.qg);
        View right = activity.findViewById(R.id.qh);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // A tap on the edge is no swipe.
        swipe(left, 5, 10);
        assertFalse(tab.isHomePage());
        // A drag from x=5 to x=300 on the left edge is expected to reach the home page, and the
        // same distance leftward on the right edge to bring the page back.
        swipe(left, 5, 300);
        assertTrue(tab.isHomePage());
        swipe(right, 5, -300);
        assertFalse(tab.isHomePage());
    }

    @Test
    public void tabsButtonOpensSwitcherThatSelectsClosesAndOpensIncognito() {
        BrowserActivity activity = launchOn(PAGE);
        Tab first = tabs().getCurrentTab();
        // The test expects a long press here to open a second tab, which becomes current and shows
        // its home page.
        bar(activity).findViewById(R.id.io).performLongClick();
        assertEquals(2, tabs().getTabCount());
        assertTrue(tabs().getCurrentTab().isHomePage());
        assertEquals("2", ((TextView) bar(activity).findViewById(R.id.ip)).getText().toString());

        View switcher = activity.findViewById(R.id.ij);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mw_list);
        bar(activity).findViewById(R.id.io).performClick();
        // The switcher's RecyclerView has no children until it is laid out, so each time the
        // switcher opens the test lays it out before reading cards.
        layout(activity);
        assertTrue(switcher.isShown());
        assertEquals(2, list.getChildCount());
        // The first card belongs to the loaded tab and is titled with its URL.
        assertEquals(PAGE, ((TextView) list.getChildAt(0).findViewById(R.id.mw_card_title)).getText().toString());
        list.getChildAt(0).performClick();
        assertSame(first, tabs().getCurrentTab());
        assertFalse(switcher.isShown());

        bar(activity).findViewById(R.id.io).performClick();
        layout(activity);
        list.getChildAt(1).findViewById(R.id.mw_card_close).performClick();
        // Laid out again so that the list reflects the closed tab before its child count is
        // checked.
        layout(activity);
        assertEquals(1, tabs().getTotalTabCount());
        assertEquals(1, list.getChildCount());
        assertSame(first, tabs().getCurrentTab());

        activity.findViewById(R.id.mw_incognito).performClick();
        activity.findViewById(R.id.mw_add).performClick();
        assertFalse(switcher.isShown());
        assertTrue(tabs().isIncognitoSelected());
        assertTrue(tabs().getCurrentTab().isIncognito());
        assertTrue(tabs().getCurrentTab().isHomePage());
        assertEquals(1, tabs().getModel(true).getCount());

        // While incognito is selected, the long press opens another incognito tab.
        bar(activity).findViewById(R.id.io).performLongClick();
        assertEquals(2, tabs().getModel(true).getCount());
        assertTrue(tabs().getCurrentTab().isIncognito());
    }

    @Test
    public void closingLastTabInSwitcherLeavesNewTabPage() {
        BrowserActivity activity = launchOn(PAGE);
        Tab only = tabs().getCurrentTab();
        bar(activity).findViewById(R.id.io).performClick();
        layout(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mw_list);
        list.getChildAt(0).findViewById(R.id.mw_card_close).performClick();

        assertFalse(activity.findViewById(R.id.ij).isShown());
        assertEquals(1, tabs().getTotalTabCount());
        // Closing the only tab does not leave zero tabs: a different tab on its home page takes
        // its place, and the count text drops to "1".
        assertTrue(only != tabs().getCurrentTab());
        assertTrue(tabs().getCurrentTab().isHomePage());
        assertTrue(tabs().getCurrentTab().getView().isShown());
        assertEquals("1", ((TextView) bar(activity).findViewById(R.id.ip)).getText().toString());
    }

    @Test
    public void eachBarStyleShowsAndItsButtonsWork() {
        // Indexed by bottom bar mode number, so mode 0 must show StandardBottombar1 and mode 5
        // UrlBottombar3.
        Class<?>[] styles = {StandardBottombar1.class, StandardBottombar2.class, StandardBottombar3.class,
                UrlBottombar1.class, UrlBottombar2.class, UrlBottombar3.class};
        BrowserActivity activity = launchOn(PAGE);
        Tab tab = tabs().getCurrentTab();
        View switcher = activity.findViewById(R.id.ij);
        View menu = activity.findViewById(R.id.jy);
        View search = activity.findViewById(R.id.ln);

        for (int mode = 0; mode < styles.length; mode++) {
            // What the bar style screen does when a style is picked.
            AppDataProvider.getInstance().getSettings().setBottombarMode(mode);
            // Posted after the mode is saved; the bar read next must then be the style for this
            // mode.
            EventBus.getInstance().post(new EventMessage(257));
            BaseBottombar bar = bar(activity);
            assertSame(styles[mode], bar.getClass());

            bar.findViewById(R.id.io).performClick();
            // In every style the same view both opens and closes the switcher.
            assertTrue(switcher.isShown());
            bar.findViewById(R.id.io).performClick();
            assertFalse(switcher.isShown());

            bar.findViewById(R.id.in).performClick();
            assertTrue(menu.isShown());
            activity.onBackPressed();
            assertFalse(menu.isShown());

            View url = bar.findViewById(R.id.q3);
            // Only some styles have this view; where it exists, it shows the page URL, and
            // clicking it opens the search panel with the URL filled in, which back then closes.
            if (url != null) {
                assertEquals(PAGE, ((TextView) url).getText().toString());
                url.performClick();
                assertTrue(search.isShown());
                assertEquals(PAGE, ((EditText) search.findViewById(R.id.f5)).getText().toString());
                activity.onBackPressed();
                assertFalse(search.isShown());
            }

            View refresh = bar.findViewById(R.id.bw);
            // Styles without this view skip the check; where it exists, one click must cause
            // exactly one reload, as counted by the Robolectric shadow of the WebView.
            if (refresh != null) {
                int reloads = shadowOf(webView(tab)).getReloadInvocations();
                refresh.performClick();
                assertEquals(reloads + 1, shadowOf(webView(tab)).getReloadInvocations());
            }

            bar.findViewById(R.id.ik).performClick();
            assertTrue(tab.isHomePage());
            View forward = bar.findViewById(R.id.il);
            // Some styles hide this view; in that case goForward is called directly, so the tab is
            // back on the page before the next check.
            if (forward.isShown()) {
                forward.performClick();
                assertFalse(tab.isHomePage());
            } else {
                tab.goForward();
            }
            View home = bar.findViewById(R.id.im);
            // Where shown, it goes to the home page and goBack returns, so every pass ends on the
            // page and the next style starts from the same state.
            if (home.isShown()) {
                home.performClick();
                assertTrue(tab.isHomePage());
                tab.goBack();
            }
            assertFalse(tab.isHomePage());
        }
    }
}
