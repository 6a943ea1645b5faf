/*
 * Drives the download manager screen through DownloadKit. Each test starts the app and the local
 * server, starts downloads through DownloadService and opens the manager on one tab. It then acts
 * on the rows as a user would and checks both the lists and the files on disk. The first two tests
 * use /slow/ paths, whose first answer holds back its last piece until released, so a download
 * stays running long enough to be paused. tearDown stops the server and destroys every activity
 * the kit launched.
 */
package com.vs.browser.downloadprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;
import com.onbibi.browser.R;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.browser.downloadprovider.downloaded.FragmentDownloaded;
import com.vs.browser.downloadprovider.downloaded.FragmentDownloading;
import com.vs.browser.downloadprovider.offline.FragmentOfflinePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The download manager's three tabs: a running download, the finished files and the offline pages.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * A new bench per test; url() only works after start() in setUp, because the server's port is
     * chosen when it is created.
     */
    private final DownloadKit mKit = new DownloadKit();

    @Before
    public void setUp() throws Exception {
        mKit.start();
    }

    @After
    public void tearDown() {
        mKit.stop();
    }

    /**
     * Only valid for lists of DownloadTask, as on the Downloading and Downloaded tabs; the offline
     * tab holds OfflinePage rows and would fail this cast.
     */
    private static String title(List<?> rows, int position) {
        return ((DownloadTask) rows.get(position)).progress.fileName;
    }

    @Test
    public void runningTaskShowsProgressPausesResumesAndMovesToDownloaded() throws Exception {
        // The save path is given with a trailing separator here, while DownloadKit.download passes
        // getSavePath() as it is.
        DownloadService.startDownload(mKit.app, mKit.url("/slow/movie.mp4"),
                mKit.saveFolder().getAbsolutePath() + File.separator, "movie.mp4", null, null, null);
        // startDownload only asks for a service start, which Robolectric records; runServices
        // delivers it to the one DownloadService.
        mKit.runServices();
        DownloadManagerActivity manager = mKit.openManager(0);
        assertEquals(0, ((ViewPager) manager.findViewById(R.id.viewpager)).getCurrentItem());
        final FragmentDownloading downloading = DownloadKit.fragment(manager, FragmentDownloading.class);
        final FragmentDownloaded downloaded = DownloadKit.fragment(manager, FragmentDownloaded.class);
        // Waits until the list has laid out row 0, so the views looked up below exist.
        final View row = DownloadKit.row(downloading, 0);
        final DownloadTask task = (DownloadTask) DownloadKit.rows(downloading).get(0);

        DownloadKit.waitFor("progress shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The body is 20 KB sent in 1 KB pieces 200 ms apart, so progress above 0 comes
                // well before the end.
                return ((ProgressBar) row.findViewById(R.id.progress)).getProgress() > 0;
            }
        });
        row.findViewById(R.id.icon_download_state).performClick();
        DownloadKit.waitFor("paused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return task.progress.status == Progress.PAUSE;
            }
        });
        assertEquals(manager.getString(R.string.download_paused),
                ((TextView) row.findViewById(R.id.state)).getText().toString());
        // This is the first /slow/ answer, so its last piece is held for up to 10 s and
        // releaseSlow is never called here; the pause therefore lands before all 20480 bytes
        // arrive.
        assertTrue(task.progress.currentSize < 20 * 1024);

        // The same icon now resumes; the server answers the follow-up "Range: bytes=N-" request
        // with 206 from N, and that second /slow/ answer is not held back.
        row.findViewById(R.id.icon_download_state).performClick();
        // Delivers any service start the click asked for; with none queued the loop in runServices
        // does nothing.
        mKit.runServices();
        DownloadKit.waitFor("moved to Downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadKit.rows(downloading).isEmpty() && DownloadKit.rows(downloaded).size() == 1;
            }
        });
        assertEquals("movie.mp4", title(DownloadKit.rows(downloaded), 0));
        // The body bytes depend on the path and position, so a resumed part written at the wrong
        // offset would make this comparison fail.
        assertArrayEquals(DownloadKit.body("/slow/movie.mp4", 20 * 1024),
                Files.readAllBytes(new File(mKit.saveFolder(), "movie.mp4").toPath()));
    }

    /**
     * Finds a row by file name, throwing AssertionError when no row has it.
     */
    private static DownloadTask task(List<?> rows, String name) {
        for (Object row : rows) {
            if (name.equals(((DownloadTask) row).progress.fileName)) {
                return (DownloadTask) row;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void recycledRowShowsOnlyItsNewTaskAndFinishedTaskLeavesItsOwnPlace() throws Exception {
        String folder = mKit.saveFolder().getAbsolutePath() + File.separator;
        // first.mp4 is the first /slow/ request of this test, so it is the answer whose last piece
        // the server holds.
        DownloadService.startDownload(mKit.app, mKit.url("/slow/first.mp4"), folder, "first.mp4", null, null, null);
        mKit.runServices();
        FragmentDownloading paused = DownloadKit.fragment(mKit.openManager(0), FragmentDownloading.class);
        final DownloadTask first = task(DownloadKit.rows(paused), "first.mp4");
        DownloadKit.waitFor("first running", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.progress.currentSize > 0;
            }
        });
        DownloadKit.row(paused, 0).findViewById(R.id.icon_download_state).performClick();
        DownloadKit.waitFor("first paused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.progress.status == Progress.PAUSE;
            }
        });
        // Lets the held answer for first.mp4 end so its server thread is freed; second.mp4 is not
        // held because only one answer is ever gated.
        mKit.releaseSlow();
        DownloadService.startDownload(mKit.app, mKit.url("/slow/second.mp4"), folder, "second.mp4", null, null, null);
        mKit.runServices();
        // A second manager activity; it is also tracked by the kit and destroyed in tearDown.
        final FragmentDownloading downloading = DownloadKit.fragment(mKit.openManager(0), FragmentDownloading.class);
        final List<?> rows = DownloadKit.rows(downloading);
        final DownloadTask second = task(rows, "second.mp4");
        // A row the list recycles: it showed the second download and now shows the first.
        RecyclerView.Adapter adapter = DownloadKit.list(downloading).getAdapter();
        // A fresh holder of row 0's view type stands for a row the list reuses: it is bound to
        // second.mp4 and then rebound to first.mp4.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(DownloadKit.list(downloading), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, rows.indexOf(second));
        adapter.bindViewHolder(holder, rows.indexOf(first));
        DownloadKit.waitFor("second download done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.progress.status == Progress.FINISH;
            }
        });
        // Runs the main-looper work queued by the finish, so the checks see what the finished
        // task's updates did to the views.
        ShadowLooper.idleMainLooper();
        assertEquals("first.mp4", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        // rows is the list taken before the finish; the check expects that same list to have lost
        // second.mp4 and kept first.mp4.
        assertEquals(1, rows.size());
        assertEquals("first.mp4", title(rows, 0));
    }

    @Test
    public void downloadedListsNewestFirstDeletesOneWithFileThenAll() throws Exception {
        // Each download waits for its 2000 bytes before the next starts, so they finish in the
        // order a, b, c and the list should show c, b, a.
        File a = mKit.download("/a", "a.txt");
        File b = mKit.download("/b", "b.txt");
        File c = mKit.download("/c", "c.txt");
        DownloadManagerActivity manager = mKit.openManager(1);
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.viewpager)).getCurrentItem());
        FragmentDownloaded downloaded = DownloadKit.fragment(manager, FragmentDownloaded.class);
        List<?> rows = DownloadKit.rows(downloaded);
        assertEquals(3, rows.size());
        assertEquals("c.txt", title(rows, 0));
        assertEquals("b.txt", title(rows, 1));
        assertEquals("a.txt", title(rows, 2));

        // Row 1 is b.txt; confirm() presses OK and returns the dialog, whose prompt checkbox is
        // expected to be checked, and b.txt's file goes with its row.
        DownloadKit.longPressMenu(downloaded, 1, R.id.download_menu_delete);
        assertTrue(DownloadKit.confirm().isPromptCheckBoxChecked());
        rows = DownloadKit.rows(downloaded);
        assertEquals(2, rows.size());
        // a.txt moves up from position 2 to 1 after b.txt's row is removed.
        assertEquals("a.txt", title(rows, 1));
        assertFalse(b.exists());
        assertTrue(a.exists());

        // Delete-all is reached through the same long-press menu, here opened on row 0.
        DownloadKit.longPressMenu(downloaded, 0, R.id.download_menu_delete_all);
        DownloadKit.confirm();
        assertTrue(DownloadKit.rows(downloaded).isEmpty());
        assertFalse(a.exists());
        assertFalse(c.exists());
        // No records with the status this query checks are left in the library's download table.
        assertTrue(DownloadManager.getInstance().query("status=?", new String[]{"5"}).isEmpty());
    }

    @Test
    public void editModeDeletesTheTwoCheckedRows() throws Exception {
        File a = mKit.download("/a", "a.txt");
        File b = mKit.download("/b", "b.txt");
        File c = mKit.download("/c", "c.txt");
        FragmentDownloaded downloaded = DownloadKit.fragment(mKit.openManager(1), FragmentDownloaded.class);
        View root = downloaded.getView();
        Button delete = (Button) root.findViewById(R.id.delete);

        // Edit mode shows a checkbox per row; the delete button stays disabled until at least one
        // is checked.
        root.findViewById(R.id.edit).performClick();
        assertFalse(delete.isEnabled());
        // Rows 0 and 2 are c.txt and a.txt, since the list is newest first.
        DownloadKit.row(downloaded, 0).findViewById(R.id.checkbox).performClick();
        DownloadKit.row(downloaded, 2).findViewById(R.id.checkbox).performClick();
        assertTrue(delete.isEnabled());
        // The button label carries the number of checked rows.
        assertTrue(delete.getText().toString().contains("2"));

        delete.performClick();
        DownloadKit.confirm();
        List<?> rows = DownloadKit.rows(downloaded);
        assertEquals(1, rows.size());
        assertEquals("b.txt", title(rows, 0));
        assertFalse(a.exists());
        assertFalse(c.exists());
        assertTrue(b.exists());
    }

    @Test
    public void offlinePagesListedAndDeletedWithTheirFile() throws Exception {
        File older = new File(mKit.app.getFilesDir(), "older.mht");
        File newer = new File(mKit.app.getFilesDir(), "newer.mht");
        // The files exist before their records are saved, so deleting a page can be checked to
        // remove its file.
        Files.write(older.toPath(), new byte[100]);
        Files.write(newer.toPath(), new byte[200]);
        AppDataProvider data = AppDataProvider.getInstance();
        // The two records differ only in name, file, url, size and the last value; the list is
        // expected to show the newer page first.
        data.getDataManager().saveOfflinePage(new OfflinePage(null, "Older page", older.getPath(), "http://a/", 100, 1000));
        data.getDataManager().saveOfflinePage(new OfflinePage(null, "Newer page", newer.getPath(), "http://b/", 200, 2000));

        FragmentOfflinePage offline = DownloadKit.fragment(mKit.openManager(2), FragmentOfflinePage.class);
        assertEquals("Newer page", ((TextView) DownloadKit.row(offline, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("Older page", ((TextView) DownloadKit.row(offline, 1).findViewById(R.id.title)).getText().toString());

        // No confirm() follows here: the list and the file are checked right after the menu item
        // runs.
        DownloadKit.longPressMenu(offline, 0, R.id.download_menu_delete);
        List<?> rows = DownloadKit.rows(offline);
        assertEquals(1, rows.size());
        assertEquals("Older page", ((OfflinePage) rows.get(0)).getFileName());
        assertFalse(newer.exists());
        // The page is also gone from the stored pages, not only from the list.
        assertEquals(1, data.getOfflinePageManager().getAllPages().size());
    }
}
