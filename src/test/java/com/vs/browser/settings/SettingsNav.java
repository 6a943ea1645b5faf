/*
 * Test helpers that move through the settings screens as a user does, in Robolectric. They tap a
 * row and then build the screen it started from the recorded intent, or wait for the dialog it
 * showed and tap its items or buttons. The helpers that trigger posted work (dialog, tapItem,
 * press and choose) idle the main looper before returning, so callers can assert right away. A row
 * is read through one of two children found by id: a TextView holding its value or a ToggleButton
 * holding its state.
 */
package com.vs.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onbibi.browser.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.ui.bottombar.BaseBottombar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Moves through the settings screens as the user does: the browser's menu, rows, dialogs.
 */
final class SettingsNav {
    private SettingsNav() {
    }

    /**
     * Opens the browser's menu from the visible bottom bar and taps Settings.
     */
    static CategorySettingsActivity openHub(BrowserActivity browser) {
        // The menu button is looked up in whichever bottom bar is visible, because the browser can
        // show any of several bars.
        visibleBar(browser).findViewById(R.id.in).performClick();
        browser.findViewById(R.id.pm_settings).performClick();
        return next(browser, CategorySettingsActivity.class);
    }

    /**
     * Hub, then its Browser row.
     */
    static com.vs.browser.settings.browsing.BrowserSettingsActivity openBrowserSettings(BrowserActivity browser) {
        CategorySettingsActivity hub = openHub(browser);
        hub.findViewById(R.id.mc).performClick();
        return next(hub, com.vs.browser.settings.browsing.BrowserSettingsActivity.class);
    }

    /**
     * Builds the screen the activity started last, checking it is the expected one.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent the activity started and fails unless it targets type; setup runs
        // the activity through create, start and resume, so the screen is ready to click.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the first visible BaseBottombar child of the bar container, or null when none is
     * visible.
     */
    static View visibleBar(BrowserActivity browser) {
        ViewGroup bars = (ViewGroup) browser.findViewById(R.id.ih);
        for (int i = 0; i < bars.getChildCount(); i++) {
            View child = bars.getChildAt(i);
            if (child instanceof BaseBottombar && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    /**
     * Depth-first search that also tests the root itself; returns the first match in child order,
     * or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the TextView inside the row that holds its current value.
     */
    static String value(Activity screen, int rowId) {
        return ((TextView) screen.findViewById(rowId).findViewById(R.id.qd)).getText().toString();
    }

    static boolean checked(Activity screen, int rowId) {
        return ((ToggleButton) screen.findViewById(rowId).findViewById(R.id.p7)).isChecked();
    }

    /**
     * Idles first so that a dialog shown by posted work exists; returns the latest dialog shown,
     * whether or not it is still open.
     */
    static MaterialDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the row, then the item at position in the list dialog it opens.
     */
    static void choose(Activity screen, int rowId, int position) {
        screen.findViewById(rowId).performClick();
        tapItem(dialog(), position);
    }

    /**
     * Measures and lays out the list by hand so that view holders exist; the 4000-pixel height
     * limit must reach the item at position, or findViewHolderForAdapterPosition returns null.
     */
    static void tapItem(MaterialDialog dialog, int position) {
        RecyclerView list = dialog.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks the dialog's action button and then runs what its handler posted.
     */
    static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }
}
