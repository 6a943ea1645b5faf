/*
 * Starts the app as a test needs it: grants storage and location before building MainActivity, so
 * it forwards straight away, then builds BrowserActivity from the intent MainActivity started and
 * runs posted main-looper tasks before returning the controller.
 */
package com.vs.browser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.vs.browser.dataprovider.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a new process would, launches MainActivity with its permissions granted and
 * follows the intent it starts into BrowserActivity.
 */
public final class BrowserStart {
    private BrowserStart() {
    }

    public static ActivityController<BrowserActivity> launch(Intent intent) {
        AppStart.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return browser;
    }

    public static ActivityController<BrowserActivity> launch() {
        // Without a URL, the launcher intent is used.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }
}
