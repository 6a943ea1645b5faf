/*
 * Runs downloads against a local server held by DownloadKit and checks what happens while no
 * screen watches them: a failed download's error state, its restart when the network returns, and
 * the notification for a finished file and where tapping it leads. setUp starts the kit and
 * tearDown stops it around each test. Network changes are simulated by setting the shadow's active
 * network, broadcasting CONNECTIVITY_ACTION and idling the main looper. Work on other threads is
 * awaited through DownloadKit.waitFor and waitForFile.
 */
package com.vs.browser.downloadprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;
import com.onbibi.browser.R;
import com.vs.browser.downloadprovider.downloaded.FragmentDownloading;
import com.vs.browser.downloadprovider.settings.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * What happens around a download while no screen watches it: the error state and the restart
 * when the network returns, and the progress notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadBackgroundTest {
    private final DownloadKit mKit = new DownloadKit();

    @Before
    public void setUp() throws Exception {
        mKit.start();
    }

    @After
    public void tearDown() {
        mKit.stop();
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) mKit.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        mKit.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper lets registered receivers handle the broadcast before this method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverErrorShowsErrorAndNetworkReturnRestartsIt() throws Exception {
        DownloadService.startDownload(mKit.app, mKit.url("/broken/data.bin"),
                AppSettings.getInstance().getSavePath(), "data.bin", null, null, null);
        // Runs the service the start request created, which begins the download.
        mKit.runServices();
        // The manager is opened on page 0, its downloading fragment; its first row holds this
        // task.
        FragmentDownloading downloading = DownloadKit.fragment(mKit.openManager(0), FragmentDownloading.class);
        final DownloadTask task = (DownloadTask) DownloadKit.rows(downloading).get(0);
        DownloadKit.waitFor("error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.progress.status == Progress.ERROR;
            }
        });
        // The row for a failed task shows the download-error text.
        View row = DownloadKit.row(downloading, 0);
        assertEquals(mKit.app.getString(R.string.download_error),
                ((TextView) row.findViewById(R.id.state)).getText().toString());

        // From here the server answers this path successfully.
        mKit.brokenStatus = 200;
        setNetwork(false);
        // Losing the network leaves the failed task in its error state.
        assertEquals(Progress.ERROR, task.progress.status);
        // The network coming back restarts the task, which now writes the file and finishes.
        setNetwork(true);
        DownloadKit.waitForFile(new File(mKit.saveFolder(), "data.bin"), 2000);
        DownloadKit.waitFor("finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.progress.status == Progress.FINISH;
            }
        });
    }

    @Test
    public void notificationShowsNameAndStateAndTapOpensDownloadedTab() throws Exception {
        mKit.download("/notes", "notes.txt");
        // The notification id is the hash code of the full saved path, save folder plus file name.
        final String tag = AppSettings.getInstance().getSavePath() + "notes.txt";
        final NotificationManager nm = (NotificationManager) mKit.app.getSystemService(Context.NOTIFICATION_SERVICE);
        final String complete = mKit.app.getString(R.string.download_success);
        DownloadKit.waitFor("finish notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification n = shadowOf(nm).getNotification(tag.hashCode());
                // Waits until the notification exists and its state line reads the success text.
                return n != null && complete.equals(text(n, R.id.state));
            }
        });
        Notification notification = shadowOf(nm).getNotification(tag.hashCode());
        assertEquals("notes.txt", text(notification, R.id.title));

        // A newer download posts its own notification; the earlier one must still lead to its file.
        mKit.download("/more", "more.txt");
        final String moreTag = AppSettings.getInstance().getSavePath() + "more.txt";
        DownloadKit.waitFor("second notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification n = shadowOf(nm).getNotification(moreTag.hashCode());
                return n != null && complete.equals(text(n, R.id.state));
            }
        });

        // The intent saved in the first notification's pending intent, as a tap would deliver it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        DownloadManagerActivity manager = mKit.launch(DownloadManagerActivity.class, tap);
        // The tap opens the manager on page 1, the downloaded tab.
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.viewpager)).getCurrentItem());
        // The manager also starts a view activity for the first file, typed text/plain, not for
        // the later one.
        Intent open = shadowOf(manager).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertTrue(open.getData().getPath().endsWith("/notes.txt"));
    }

    private String text(Notification notification, int id) {
        // The notification's remote views are inflated into a throwaway parent so a TextView's
        // text can be read.
        View view = notification.contentView.apply(mKit.app, new FrameLayout(mKit.app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
