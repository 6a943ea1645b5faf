/*
 * Tests the settings hub opened from the browser's menu: the values its rows show, the restore
 * dialog that resets settings only on confirm, the default browser row's three branches, and the
 * About and donation screens. For the default browser row, ShadowPackageManager decides which app
 * resolves a web link, and the intent the row started is read back from the hub's shadow.
 */
package com.vs.browser.settings;

import static com.vs.browser.settings.SettingsNav.checked;
import static com.vs.browser.settings.SettingsNav.dialog;
import static com.vs.browser.settings.SettingsNav.next;
import static com.vs.browser.settings.SettingsNav.openHub;
import static com.vs.browser.settings.SettingsNav.press;
import static com.vs.browser.settings.SettingsNav.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.onbibi.browser.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.MainActivity;
import com.vs.browser.BrowserStart;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.settings.about.AboutActivity;
import com.vs.browser.settings.about.DonationActivity;
import com.vs.browser.settings.defaultbrowser.DefaultBrowserActivity;
import com.vs.commontools.utils.ClipboardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

/**
 * The settings hub reached from the browser's menu: its rows, restore, default browser, About.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    private static UiSettings ui() {
        return AppDataProvider.getInstance().getSettings();
    }

    private static IWebSettings web() {
        return BrowserCore.getInstance().getSettings();
    }

    @Test
    public void hubShowsVersionAndBlockedCountAndRestoresOnlyOnConfirm() {
        BrowserActivity browser = BrowserStart.launch().get();
        // Non-default values are set before the hub opens, so restore has something to reset:
        // blocked count 7, JavaScript off, bottom bar mode 3 and thread count 5.
        web().setAdBlockCount(7);
        web().setJavascriptEnabled(false);
        ui().setBottombarMode(3);
        AppSettings.getInstance().setThreadCount(5);
        CategorySettingsActivity hub = openHub(browser);

        // Both values come from the value text inside each row.
        assertEquals("1.0", value(hub, R.id.m3));
        assertEquals("Blocked: 7", value(hub, R.id.m8));

        // The negative button leaves every value as it was.
        hub.findViewById(R.id.n8).performClick();
        press(dialog(), DialogAction.NEGATIVE);
        assertFalse(web().isJavascriptEnabled());
        assertEquals(3, ui().getBottombarMode());

        // The positive button resets JavaScript to on, the bottom bar to 0, the thread count to 3
        // and the blocked count to 0, and the hub row shows the new count.
        hub.findViewById(R.id.n8).performClick();
        press(dialog(), DialogAction.POSITIVE);
        assertTrue(web().isJavascriptEnabled());
        assertEquals(0, ui().getBottombarMode());
        assertEquals(3, AppSettings.getInstance().getThreadCount());
        assertEquals("Blocked: 0", value(hub, R.id.m8));
    }

    @Test
    public void defaultBrowserRowOpensTheSystemScreenForEachCase() {
        BrowserActivity browser = BrowserStart.launch().get();
        CategorySettingsActivity hub = openHub(browser);
        ShadowPackageManager pm = shadowOf(hub.getPackageManager());
        // A browsable web link; what the package manager resolves for it decides which branch the
        // row takes.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://browser.example"))
                .addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE);

        // With no other handler registered, the row shows as checked, and tapping it opens this
        // app's own details screen.
        assertTrue(checked(hub, R.id.nd));
        hub.findViewById(R.id.nd).performClick();
        Intent details = shadowOf(hub).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + hub.getPackageName(), details.getDataString());

        // Once another browser is registered for the link, the row opens that package's details
        // instead.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.other.browser";
        other.activityInfo.name = "org.other.browser.Main";
        pm.addResolveInfoForIntent(browse, other);
        hub.findViewById(R.id.nd).performClick();
        assertEquals("package:org.other.browser", shadowOf(hub).getNextStartedActivity().getDataString());

        // With the other browser removed and this app's filter cleared, the row starts the system
        // chooser first.
        pm.removeResolveInfosForIntent(browse, "org.other.browser");
        pm.clearIntentFilterForActivity(new ComponentName(hub, MainActivity.class));
        hub.findViewById(R.id.nd).performClick();
        assertEquals("com.android.internal.app.ResolverActivity",
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // DefaultBrowserActivity is started after a delay, so the looper is advanced 200 ms before
        // that second intent is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(DefaultBrowserActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutOpensHomepageInBrowserAndDonationCopiesAddress() {
        // Kept as a controller so the browser can be handed a new intent later.
        ActivityController<BrowserActivity> controller = BrowserStart.launch();
        CategorySettingsActivity hub = openHub(controller.get());
        hub.findViewById(R.id.m3).performClick();
        AboutActivity about = next(hub, AboutActivity.class);

        about.findViewById(R.id.mh).performClick();
        DonationActivity donation = next(about, DonationActivity.class);
        // The copy button puts the donation address on the clipboard.
        donation.findViewById(R.id.c2).performClick();
        assertEquals("support@browser.example", ClipboardUtils.getText(donation));

        // The home page row finishes About and starts an intent, which is then delivered to the
        // existing browser with newIntent; the current tab afterwards shows that address.
        about.findViewById(R.id.mw).performClick();
        assertTrue(about.isFinishing());
        controller.newIntent(shadowOf(about).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals("https://browser.example",
                BrowserCore.getInstance().getTabModel().getCurrentTab().getUrl());
    }
}
