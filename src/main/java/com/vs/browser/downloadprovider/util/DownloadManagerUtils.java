/*
 * Wires the app's download settings into the OkGo/OkDownload library and offers the shared
 * operations the rest of the module calls. These cover setup, the concurrent task limit, the save
 * folder, querying stored task rows, restarting failed tasks and opening the manager and settings
 * screens. Settings changes are written to the library and to AppSettings together so the two stay
 * in step. Setup runs its settings and library initialisation on a background pool, but registers
 * the network receiver on the calling thread.
 */
package com.vs.browser.downloadprovider.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.OkLogger;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.vs.browser.downloadprovider.DownloadManagerActivity;
import com.vs.browser.downloadprovider.DownloadNotifier;
import com.vs.browser.downloadprovider.DownloadService;
import com.vs.browser.downloadprovider.receiver.DownloadReceiver;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.downloadprovider.settings.DownloadSettingActivity;
import com.vs.commontools.utils.FileUtils;

import java.io.File;
import java.util.List;

public class DownloadManagerUtils {

    /**
     * Set the max task count which is download simultaneously
     *
     * @param count between 0 and 6. Other values fall back to 3.
     */
    public static void setThreadCount(int count) {
        // Out-of-range values are replaced, not clamped, so 9 or -1 becomes 3, while 0 through 6
        // are kept.
        if (count < 0 || count > 6) count = 3;
        OkDownload.getInstance().getThreadPool().setCorePoolSize(count);
        AppSettings.getInstance().setThreadCount(count);
    }

    public static void init(final Application app) {
        // The settings, the HTTP client and the pool size are initialised off the calling thread.
        // Code that reads AppSettings right after init returns may run before this finishes.
        com.vs.commontools.thread.ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final AppSettings appSettings = AppSettings.getInstance();
                appSettings.init(app);
                OkGo.getInstance().init(app)
                        .setOkHttpClient(com.vs.commontools.net.HttpClientProvider.getInstance().getClient());

                // set the max task count to the stored value.
                OkDownload.getInstance().getThreadPool().setCorePoolSize(appSettings.getThreadCount());

                String downloadFolder = appSettings.getSavePath();
                // A stored path is applied only if FileUtils accepts it; otherwise the library
                // keeps its own folder.
                if(FileUtils.isValidPath(downloadFolder)) {
                    OkDownload.getInstance().setFolder(downloadFolder);
                }

                OkGo.REFRESH_TIME = 2000;
                OkLogger.debug(false);
            }
        });
        // Runs right away on the caller's thread without waiting for the background setup above.
        registerNetworkReceiver(app);
    }

    public static void stopDownloadServiceIfIdle(Context context) {
        // A failed query counts as no active tasks, so the service is stopped in that case too.
        if(!hasActiveTasks()) {
            DownloadService.stop(context);
        }
    }

    public static void openManagerPage(Context context, int selectedTab, boolean nightMode) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.putExtra("nightMode", nightMode);
        intent.putExtra("selectedPage", selectedTab);
        // Starting an activity from a non-Activity context such as the Application needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openManagerWithIntent(Context context, Intent intent, boolean nightMode) {
        // The caller's intent is re-targeted at the manager screen, so any extras it carries are
        // passed along.
        intent.setClass(context, DownloadManagerActivity.class);
        intent.putExtra("nightMode", nightMode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openSettings(Context context, boolean nightMode) {
        Intent intent = new Intent(context, DownloadSettingActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    public static void setDownloadFolder(String path) {
        OkDownload.getInstance().setFolder(path);
        AppSettings.getInstance().setDownloadFolder(path);
    }

    public static boolean hasActiveTasks() {
        boolean hasActiveTask = false;
        try {
            List<Progress> activeTasks = DownloadManager.getInstance()
                    .query("status in('1','2')", null);
            if(activeTasks != null && !activeTasks.isEmpty()) {
                hasActiveTask = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return hasActiveTask;
    }

    /**
     * Restarts the stored tasks whose status is 4 (stopped with an error).
     */
    public static void restoreDownloads(final Context context) {
        try {
            final DownloadNotifier notifier = DownloadNotifier.getInstance(
                    context.getApplicationContext());
            // Read once here, so toggling the setting later does not change the listeners
            // registered below.
            final boolean enableNotification = AppSettings.getInstance().isNotificationEnabled();
            List<Progress> progressList = DownloadManager.getInstance().query(null,
                    "status=?", new String[]{Progress.ERROR + ""}, null, null,
                    "date DESC", null);
            List<DownloadTask> taskList = OkDownload.restore(progressList);
            for (DownloadTask task : taskList) {
                // The retry count is reset so that each restored task gets its full set of retries
                // again.
                task.resetRetryCount();
                task.start();
                // The listener tag is the URL's hash code, which is the same for any two tasks
                // with the same URL.
                task.register(new DownloadListener("" +
                        task.progress.url.hashCode()) {
                    @Override
                    public void onStart(Progress progress) {
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        if (enableNotification) {
                            notifier.showNotification(progress);
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {
                    }

                    public void handleFinished(File result, Progress progress) {
                        if (enableNotification) {
                            notifier.showNotification(progress);
                        }
                        // Finished files are sent to the media scanner as well as getting a final
                        // notification.
                        DownloadFileUtils.scanMediaFile(context, result);
                    }

                    @Override
                    public void onFinish(Object result, Progress progress) {
                        handleFinished((File) result, progress);
                    }

                    @Override
                    public void onError(Progress progress) {
                        if (enableNotification) {
                            notifier.showNotification(progress);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void registerNetworkReceiver(Context appContext) {
        // Listens for connectivity changes for the life of the application context; nothing here
        // unregisters it.
        appContext.registerReceiver(new DownloadReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
