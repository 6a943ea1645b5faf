/*
 * Drives the browser screen through start, permission answers, back presses, leaving and
 * reopening, checking tabs, history and started activities. Tests that follow the permission
 * request build MainActivity themselves after AppStart.start(), choosing which permissions are
 * already granted; the others start through BrowserStart with every permission granted. The tab
 * model is read through tabs() after each step, since it outlives the activity between launches.
 */
package com.vs.browser;

import static com.vs.browser.core.CoreStart.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onbibi.browser.R;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The browser screen as the user starts, leaves and reopens it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {
    private static final String PAGE = "http://127.0.0.1/page.html";
    private static final String OTHER = "http://127.0.0.1/other.html";
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Starts the launcher's activity and checks it asks for the given permissions only.
     */
    private static MainActivity startMain(String... missing) {
        // Asserts request code 0 and the exact permission array in the order given, so a
        // permission already granted must not appear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(missing, request.requestedPermissions);
        // The browser waits for the answer (the system's permission screen is what started).
        assertFalse(main.isFinishing());
        // Clears whatever started so later getNextStartedActivity calls see only what the
        // permission answer starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static TabModelSelector tabs() {
        return BrowserCore.getInstance().getTabModel();
    }

    @Test
    public void launchAsksPermissionsThenShowsHomePageWithSpeedDial() {
        AppStart.start();
        MainActivity main = startMain(PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        // With both permissions granted the browser must start and MainActivity finish.
        main.onRequestPermissionsResult(0, PERMISSIONS, new int[]{granted, granted});
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, tabs().getTotalTabCount());
        assertTrue(tabs().getCurrentTab().isHomePage());
        View home = tabs().getCurrentTab().getView();
        assertTrue(home.isShown());
        // Requiring at least one stored site keeps the adapter count check from passing as 0
        // equals 0.
        RecyclerView speedDial = (RecyclerView) home.findViewById(com.pure.browser.res.R.id.website_view);
        int sites = AppDataProvider.getInstance().getSpeedDial().getWebsites().size();
        assertTrue(sites > 0);
        assertEquals(sites, speedDial.getAdapter().getItemCount());
        assertEquals(browser.getString(R.string.f3), tabs().getCurrentTab().getDisplayTitle());
    }

    @Test
    public void onlyMissingPermissionIsAskedAndRefusalShowsDialog() {
        AppStart.start();
        // Location is granted up front, so only storage is expected in the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startMain(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A request the system interrupted answers with no results: no permission was given.
        main.onRequestPermissionsResult(0, new String[0], new int[0]);
        // Neither an empty answer nor a refusal may start the browser; a dialog is shown instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertNull(shadowOf(main).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.fv), dialog.getTitleView().getText().toString());

        // The positive button sends the user to the app's system settings page and closes
        // MainActivity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backGoesBackInPageThenClosesChildTabThenHintsAndFinishes() {
        BrowserActivity browser = BrowserStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).get();
        Tab parent = tabs().getCurrentTab();
        // A link of the page opened in a new tab, where the user went on to a second page.
        Tab child = tabs().createTab(OTHER, TabModel.TabLaunchType.FROM_LINK, parent, false);
        // Two history entries give the child tab a page to go back to.
        shadowOf(webView(child)).pushEntryToHistory(OTHER);
        shadowOf(webView(child)).pushEntryToHistory(OTHER + "?next");

        // First back goes back inside the child tab, which stays current.
        browser.onBackPressed();
        assertEquals(1, shadowOf(webView(child)).getGoBackInvocations());
        assertSame(child, tabs().getCurrentTab());

        // Second back closes the child tab and returns to its parent, leaving one tab.
        browser.onBackPressed();
        assertSame(parent, tabs().getCurrentTab());
        assertEquals(1, tabs().getTotalTabCount());

        // Third back takes the parent tab to the home page.
        browser.onBackPressed();
        assertTrue(parent.isHomePage());

        // Fourth back only shows the R.string.g9 hint; a fifth back right after finishes the
        // activity.
        browser.onBackPressed();
        assertEquals(browser.getString(R.string.g9), ShadowToast.getTextOfLatestToast());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void clearOnExitClearsHistoryOnlyWhenBackFinishes() {
        BrowserActivity browser = BrowserStart.launch().get();
        AppDataProvider.getInstance().getSettings().setClearHistoryOnExit(true);
        BookmarkDatabase.getInstance().addHistory("Page", PAGE);

        // The hinting back press keeps history; only the back press that finishes clears it.
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        assertEquals(1, BookmarkDatabase.getInstance().getHistoryList().size());

        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertTrue(BookmarkDatabase.getInstance().getHistoryList().isEmpty());
    }

    @Test
    public void openTabsComeBackOnlyWhenRestoreIsOn() {
        ActivityController<BrowserActivity> first = BrowserStart.launch();
        tabs().getCurrentTab().loadUrl(PAGE);
        first.get().onAddNewTab();
        tabs().getCurrentTab().loadUrl(OTHER);
        // Incognito tabs are never kept.
        tabs().createTab("http://127.0.0.1/secret.html", TabModel.TabLaunchType.FROM_LINK, null, true);
        // The second normal tab is selected before the activity is destroyed, so the restored
        // current tab must be OTHER.
        tabs().selectTab(tabs().getModel(false).getTabAt(1));
        first.pause().stop().destroy();

        BrowserStart.launch();
        // After relaunch both normal tabs come back in order, with the incognito one gone.
        assertEquals(2, tabs().getTotalTabCount());
        assertEquals(0, tabs().getModel(true).getCount());
        assertEquals(PAGE, tabs().getModel(false).getTabAt(0).getUrl());
        assertEquals(OTHER, tabs().getCurrentTab().getUrl());

        // With restore off the next launch opens a single home-page tab.
        AppDataProvider.getInstance().getSettings().setRestoreTabOnStart(false);
        BrowserStart.launch();
        assertEquals(1, tabs().getTotalTabCount());
        assertTrue(tabs().getCurrentTab().isHomePage());
    }

    @Test
    public void viewIntentOpensUrlAtStartAndWhileRunning() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        // Links reach the app through MainActivity, which checks the permissions first.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), handler.activityInfo.name);
        ActivityController<BrowserActivity> browser = BrowserStart.launch(view);
        assertEquals(1, tabs().getTotalTabCount());
        Tab first = tabs().getCurrentTab();
        assertEquals(PAGE, shadowOf(webView(first)).getLastLoadedUrl());

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(OTHER))).setup().get();
        // Passes the intent MainActivity started to the running browser, which must open OTHER in
        // a new tab and keep the first.
        browser.newIntent(shadowOf(main).getNextStartedActivity());
        assertEquals(2, tabs().getTotalTabCount());
        assertNotSame(first, tabs().getCurrentTab());
        assertEquals(OTHER, shadowOf(webView(tabs().getCurrentTab())).getLastLoadedUrl());
    }
}
