package com.vs.browser.downloadprovider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vs.browser.dataprovider.AppStart;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.commonview.popupmenu.ListPopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test bench of the download tests: the app's start, an HTTP server on 127.0.0.1, the service
 * started by the code, the manager screen and bounded waits that run the main looper.
 */
class DownloadKit {
    final Application app = RuntimeEnvironment.getApplication();
    private HttpServer mServer;
    private ServiceController<DownloadService> mService;
    private int mStartId;
    private final List<ActivityController<?>> mActivities = new ArrayList<>();

    /** Holds the last piece of the first /slow/ answer, so that download cannot end by itself. */
    private final CountDownLatch mSlowGate = new CountDownLatch(1);
    private final AtomicBoolean mSlowGated = new AtomicBoolean();
    /** Status the /broken path answers with; 200 serves the file. */
    volatile int brokenStatus = 500;

    /** Runs the app's start as a new process would and starts the server. */
    void start() throws Exception {
        // Process-wide objects left by an earlier test: a new process has none.
        OkDownload.getInstance().getTaskMap().clear();
        ReflectionHelpers.setStaticField(DownloadNotifier.class, "instance", null);
        OkGo.REFRESH_TIME = 0;
        // As on a device, the public Download folder lies inside the external storage folder
        // (Robolectric keeps them apart), which the FileProvider and the folder picker rely on.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        AppStart.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // init finishes on a pool thread; REFRESH_TIME is its last setting.
        waitFor("download init", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OkGo.REFRESH_TIME == 2000 && OkGo.getInstance().getContext() == app;
            }
        });

        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    serve(exchange);
                } catch (Exception ignored) {
                    // the client went away (pause)
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    void stop() {
        mSlowGate.countDown();
        for (ActivityController<?> controller : mActivities) {
            try {
                controller.pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** Lets the held /slow/ answer end. */
    void releaseSlow() {
        mSlowGate.countDown();
    }

    String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /** The body served for a path: its bytes depend on the path, so a mixed-up file shows. */
    static byte[] body(String path, int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (path.hashCode() + i * 31);
        }
        return data;
    }

    /**
     * /slow/NAME trickles 20 KB in 1 KB pieces every 200 ms (the first answer holds back its
     * last piece for 10 s) and honours "Range: bytes=N-";
     * /broken/NAME answers brokenStatus; /cd/... names the file in Content-Disposition;
     * every other path serves 2000 bytes.
     */
    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/broken/") && brokenStatus != 200) {
            exchange.sendResponseHeaders(brokenStatus, -1);
            return;
        }
        boolean slow = path.startsWith("/slow/");
        byte[] data = body(path, slow ? 20 * 1024 : 2000);
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        if (path.startsWith("/cd/")) {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"named.txt\"");
        }
        if (from > 0) {
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        OutputStream out = exchange.getResponseBody();
        boolean gated = slow && mSlowGated.compareAndSet(false, true);
        for (int i = from; i < data.length; i += 1024) {
            if (gated && i + 1024 >= data.length) {
                mSlowGate.await(10, TimeUnit.SECONDS);
            }
            out.write(data, i, Math.min(1024, data.length - i));
            out.flush();
            if (slow) {
                Thread.sleep(200);
            }
        }
        out.close();
    }

    /** Up to 10 s: runs the main looper (moving its clock too) until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Hands every service start the code asked for to the one DownloadService, as the system does. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (mService == null) {
                mService = Robolectric.buildService(DownloadService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, ++mStartId);
        }
    }

    File saveFolder() {
        return new File(AppSettings.getInstance().getSavePath());
    }

    /** Downloads a url through the service into the save folder and waits for the file. */
    File download(String path, String fileName) throws Exception {
        DownloadService.startDownload(app, url(path), AppSettings.getInstance().getSavePath(),
                fileName, null, null, null);
        runServices();
        final File file = new File(saveFolder(), fileName);
        waitForFile(file, 2000);
        return file;
    }

    static void waitForFile(final File file, final long length) throws Exception {
        waitFor(file.getName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.length() == length;
            }
        });
    }

    <T extends AppCompatActivity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mActivities.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Opens the manager the way the app does, on the given tab. */
    DownloadManagerActivity openManager(int tab) {
        DownloadManagerUtils.openManagerPage(app, tab, false);
        return launch(DownloadManagerActivity.class, shadowOf(app).getNextStartedActivity());
    }

    static <F extends Fragment> F fragment(AppCompatActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(android.R.id.list);
    }

    static List<?> rows(Fragment fragment) {
        return ((BaseQuickAdapter<?, ?>) list(fragment).getAdapter()).getData();
    }

    /** The view of a row, once the list has laid it out. */
    static View row(final Fragment fragment, final int position) throws Exception {
        waitFor("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(fragment).findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a row and picks an item of the menu it opens. */
    static void longPressMenu(Fragment fragment, int position, int itemId) throws Exception {
        row(fragment, position).performLongClick();
        ListPopupMenu menu = ((BaseDownloadFragment) fragment).mPopupMenu;
        ListPopupWindow popup = ReflectionHelpers.getField(menu, "mPopup");
        ListAdapter adapter = popup.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == itemId) {
                popup.performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** Presses OK in the confirmation dialog now showing. */
    static MaterialDialog confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        MaterialDialog materialDialog = (MaterialDialog) dialog;
        materialDialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return materialDialog;
    }
}
