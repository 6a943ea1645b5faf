/*
 * Starts downloads the way a page does, through DownloadStarter with url, user agent, content
 * disposition, mime type and length, and checks what follows in direct mode and in dialog mode. A
 * bare Activity built in setUp serves as the page's context. In direct mode a service start is
 * requested at once; in dialog mode nothing starts until the dialog's button is pressed. The last
 * test changes the folder and the mode through the settings screens and checks that the next
 * download follows them.
 */
package com.vs.browser.downloadprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okserver.OkDownload;
import com.onbibi.browser.R;
import com.vs.browser.core.impl.download.DownloadStarter;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.downloadprovider.settings.DownloadPathSettingActivity;
import com.vs.browser.downloadprovider.settings.DownloadSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * A download handed over by a page (DownloadStarter, as KWebPage does), in direct and dialog
 * mode, and the download settings that steer it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStartTest {
    private final DownloadKit mKit = new DownloadKit();
    /**
     * The context handed to DownloadStarter; built fresh for each test.
     */
    private Activity mPage;

    @Before
    public void setUp() throws Exception {
        mKit.start();
        mPage = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mKit.stop();
    }

    /**
     * User agent and mime type are fixed; only the path, the content disposition and the length
     * vary.
     */
    private void startFromPage(String path, String contentDisposition, long length) {
        DownloadStarter.startDownload(mPage, mKit.url(path), "TestAgent", contentDisposition,
                "application/pdf", length, null);
    }

    @Test
    public void directModeSavesUnderUrlNameAndNumbersARepeat() throws Exception {
        // Turns dialog mode off; the dialog test below shows a dialog without touching this
        // setting.
        AppSettings.getInstance().setDialogMode(false);

        startFromPage("/files/report.pdf", null, 2000);
        mKit.runServices();
        // With no content disposition the file takes the url's last segment as its name.
        File first = new File(mKit.saveFolder(), "report.pdf");
        DownloadKit.waitForFile(first, 2000);
        assertArrayEquals(DownloadKit.body("/files/report.pdf", 2000), Files.readAllBytes(first.toPath()));

        startFromPage("/files/report.pdf", null, 2000);
        mKit.runServices();
        // report.pdf already exists, so the repeat is saved as report(1).pdf.
        DownloadKit.waitForFile(new File(mKit.saveFolder(), "report(1).pdf"), 2000);
    }

    @Test
    public void dialogShowsHeaderNameAndSizeAndItsButtonDownloads() throws Exception {
        // The /cd/ path also makes the server send the same Content-Disposition header.
        startFromPage("/cd/get", "attachment; filename=\"named.txt\"", 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("named.txt", ((EditText) dialog.findViewById(R.id.filename)).getText().toString());
        TextView size = (TextView) dialog.findViewById(R.id.size_info);
        assertEquals(View.VISIBLE, size.getVisibility());
        assertTrue(size.getText().toString().startsWith(mPage.getString(R.string.download_size)));
        // No service start is queued while the dialog is only showing.
        assertNull(shadowOf(mKit.app).peekNextStartedService());

        dialog.findViewById(R.id.download).performClick();
        mKit.runServices();
        DownloadKit.waitForFile(new File(mKit.saveFolder(), "named.txt"), 2000);
    }

    @Test
    public void typedNameWithFolderOrNoNameIsRefused() throws Exception {
        // "" and "." name the save folder itself, which is no reason to number them.
        for (String typed : new String[]{"../evil.pdf", "", "."}) {
            // Each pass opens a new dialog and types one refused name; a refused name must leave
            // OkDownload's task map empty.
            startFromPage("/files/evil.pdf", null, 2000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.filename)).setText(typed);
            dialog.findViewById(R.id.download).performClick();
            mKit.runServices();
            assertTrue(typed, OkDownload.getInstance().getTaskMap().isEmpty());
        }
        // "../evil.pdf" would resolve to the save folder's parent, so that file must not exist
        // there.
        assertFalse(new File(mKit.saveFolder().getParentFile(), "evil.pdf").exists());
    }

    @Test
    public void settingsChangeFolderAndModeForTheNextDownload() throws Exception {
        // The Books folder lies inside the save folder, so the folder picker can list it.
        File books = new File(mKit.saveFolder(), "Books");
        assertTrue(books.mkdirs());

        DownloadManagerActivity manager = mKit.openManager(0);
        manager.findViewById(R.id.done).performClick();
        DownloadSettingActivity settings = mKit.launch(DownloadSettingActivity.class,
                shadowOf(manager).getNextStartedActivity());

        settings.findViewById(R.id.download_setting_save_path).performClick();
        DownloadPathSettingActivity picker = mKit.launch(DownloadPathSettingActivity.class,
                shadowOf(settings).getNextStartedActivity());
        ListView folders = (ListView) picker.findViewById(R.id.download_setting_path_list);
        // Clicks every list item whose value is "Books".
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Books".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.download_setting_path_select).performClick();
        // Selecting a folder finishes the picker.
        assertTrue(picker.isFinishing());

        // Dialog mode is on by default, so this click turns it off for the next download.
        settings.findViewById(R.id.download_setting_dialog_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Clears earlier dialogs, so a null latest dialog below shows that no dialog opened for
        // this download.
        ShadowDialog.reset();
        startFromPage("/files/manual.pdf", null, 2000);
        assertNull(ShadowDialog.getLatestDialog());
        mKit.runServices();
        // The file lands in Books, proving the chosen folder was used.
        DownloadKit.waitForFile(new File(books, "manual.pdf"), 2000);
    }
}
