/*
 * Runs the app's launch path once under Robolectric and prints what it finds rather than
 * asserting: which activity MainActivity starts, the texts shown on the browser screen that
 * follows, and the tab count and current tab.
 */
package com.vs.browser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does and prints what the browser screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Both permissions are granted beforehand so permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup drives the activity through create, start and resume; anything it starts is
        // recorded by the shadow, not launched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("MainActivity started: " + (next == null ? "nothing" : next.getComponent().getClassName())
                + (main.isFinishing() ? " (and finished)" : ""));
        // With nothing started there is no browser screen to inspect.
        if (next == null) {
            return;
        }

        // The browser is built from the very intent MainActivity sent, and the looper is idled so
        // work posted during startup runs before the screen is read.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println("Screen texts:");
        printTexts(browser.getWindow().getDecorView());
        TabModelSelector tabs = BrowserCore.getInstance().getTabModel();
        Tab tab = tabs.getCurrentTab();
        System.out.println("Tabs: " + tabs.getTotalTabCount());
        System.out.println("Current tab: " + (tab == null ? "none" : tab.getUrl() + " \"" + tab.getDisplayTitle() + "\""));
    }

    /**
     * Walks the tree depth first and skips any view that is not shown, children included. A
     * TextView prints its text, or its hint marked (hint) when the text is empty; empty text with
     * no hint prints nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                System.out.println("  " + textView.getText());
            } else if (textView.getHint() != null && textView.getHint().length() > 0) {
                System.out.println("  (hint) " + textView.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
