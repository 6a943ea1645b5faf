/*
 * Android service that starts downloads through the OkGo and OkDownload libraries and keeps them
 * going in the background. startDownload sends a URL, save folder, file name and optional headers,
 * start wakes the service with no download, and stop ends it. onStartCommand either restores saved
 * downloads when the system restarts the service with a null intent, or starts the download the
 * intent describes; it then may enter the foreground. Each download's listener sends progress,
 * errors and completion to DownloadNotifier. A finished file is passed to
 * DownloadFileUtils.scanMediaFile, and then DownloadManagerUtils.stopDownloadServiceIfIdle is
 * called.
 */
package com.vs.browser.downloadprovider;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.downloadprovider.util.DownloadFileUtils;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.commontools.log.Logger;
import com.vs.commontools.utils.AppInfoUtils;
import com.vs.commontools.utils.NetUtils;

import java.io.File;

public class DownloadService extends Service {

    /**
     * Set on every start command and cleared in onDestroy; start reads it to skip a start while
     * already running.
     */
    private static boolean running = false;

    /**
     * Application context set in onCreate and used for notification strings and the stop-if-idle
     * call.
     */
    private Context appContext = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Logger.log("DownloadService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        Logger.log("DownloadService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("DownloadService onStartCommand");

        running = true;

        try {
            // START_STICKY lets the system restart a killed service with a null intent. That case
            // resumes saved downloads, but only when the network is connected and auto-resume is
            // on.
            if (intent == null) {
                if (NetUtils.isNetworkConnected(getApplicationContext()) && AppSettings.getInstance().isAutoResumeEnabled()) {
                    DownloadManagerUtils.restoreDownloads(getApplicationContext());
                }
            } else {
                // The bare intent sent by start has no url extra, so handleDownload returns at
                // once and only the foreground step runs.
                handleDownload(intent);
            }
            // Runs after both branches, including after a request that handleDownload rejected.
            startForegroundNotification(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }

    // Starts the service if it is not running yet
    public static void start(Context context) {
        // The flag turns true only once onStartCommand runs, so calls made before then still send
        // an intent; each such intent just passes through onStartCommand.
        if (!running) {
            try {
                Intent service = new Intent(context, DownloadService.class);
                context.startService(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 启动服务
    public static void startDownload(Context context, String url, String savePath, String fileName, String userAgent, String cookie, String referer) {
        try {
            Intent service = new Intent(context, DownloadService.class);
            service.putExtra("url", url);
            service.putExtra("savePath", savePath);
            service.putExtra("fileName", fileName);
            service.putExtra("userAgent", userAgent);
            service.putExtra("cookie", cookie);
            service.putExtra("referer", referer);
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleDownload(Intent intent) {
        String userAgent = intent.getStringExtra("userAgent");
        String cookie = intent.getStringExtra("cookie");
        String referer = intent.getStringExtra("referer");
        String savePath = intent.getStringExtra("savePath");
        String fileName = intent.getStringExtra("fileName");
        final String url = intent.getStringExtra("url");
        // A null or empty url or savePath, or a file name that is not a bare name, drops the
        // request without any notification.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath) || !isPlainFileName(fileName)) {
            return;
        }

        final DownloadNotifier notifier = DownloadNotifier.getInstance(getApplicationContext());
        // When notifications are off, no progress, error or finish notification is posted.
        final boolean notificationEnabled = AppSettings.getInstance().isNotificationEnabled();
        
        final GetRequest request = OkGo.get(url);
        if (!TextUtils.isEmpty(userAgent)) {
            request.headers("User-Agent", userAgent);
        }
        if (!TextUtils.isEmpty(cookie)) {
            request.headers("cookie", cookie);
        }
        if (!TextUtils.isEmpty(referer)) {
            request.headers("Referer", referer);
        }

        // The task tag is savePath joined directly to fileName with no separator added, and the
        // listener tag is the URL's hash as text.
        OkDownload.request(savePath + fileName, request)
            .folder(savePath)
            .fileName(fileName)
            .save()
            .register(new DownloadListener("" + url.hashCode()) {
                @Override
                public void onStart(Progress progress) {
                }

                @Override
                public void onProgress(Progress progress) {
                    if (notificationEnabled) {
                        notifier.showNotification(progress);
                    }
                }

                @Override
                public void onError(Progress progress) {
                    if (notificationEnabled) {
                        notifier.showNotification(progress);
                    }
                }

                @Override
                public void onFinish(Object o, Progress progress) {
                    // The library passes the result as an Object, which is cast to File for the
                    // media scan.
                    onDownloadFinished((File) o, progress);
                }

                @Override
                public void onRemove(Progress progress) {
                }

                private void onDownloadFinished(File file, Progress progress) {
                    if (notificationEnabled) {
                        notifier.showNotification(progress);
                    }

                    DownloadFileUtils.scanMediaFile(getApplicationContext(), file);
                    // Called only from the finish path; errors and removals do not reach it.
                    DownloadManagerUtils.stopDownloadServiceIfIdle(appContext);
                }
            })
            .start();
    }

    /**
     * A name passes only if it equals its own last path part and is not "." or "..". For example,
     * "movie.mp4" passes, while "dir/movie.mp4" reduces to "movie.mp4" and fails; null and empty
     * names fail too.
     */
    public static boolean isPlainFileName(String fileName) {
        return !TextUtils.isEmpty(fileName)
                && fileName.equals(new File(fileName).getName())
                && !".".equals(fileName) && !"..".equals(fileName);
    }

    public static void stop(Context context) {
        try {
            Intent service = new Intent(context, DownloadService.class);
            context.stopService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startForegroundNotification(Intent intent) {
        try {
            // The service enters the foreground every time on Android O and later, and on older
            // versions only when the app is not in the foreground or the screen is off.
            if (isForegroundRequired(getApplicationContext())) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    NotificationCompat.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Registers the same "download" channel as DownloadNotifier, so the
                        // progress notifications and the foreground one share a channel.
                        NotificationChannel notificationChannel = new NotificationChannel("download",
                                appContext.getString(DownloadResources.StringRes.download_manager),
                                NotificationManager.IMPORTANCE_LOW);
                        notificationManager.createNotificationChannel(notificationChannel);
                        builder = new NotificationCompat.Builder(appContext, "download");
                    } else {
                        builder = new NotificationCompat.Builder(appContext);
                    }
                    Notification notification = buildNotification(builder);
                    // A fixed id, so repeated start commands keep replacing a single foreground
                    // notification.
                    startForeground(1193046, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Notification buildNotification(NotificationCompat.Builder builder) {
        Intent nfIntent = new Intent("com.pure.browser.intent.action.DOWNLOAD_NOTIFICATION");
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The intent carries no id, status or file path extras; it uses request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentText(appContext.getString(DownloadResources.StringRes.default_downloader_notification_content))
                .setContentIntent(pendingIntent)
                .setSmallIcon(DownloadResources.DrawableRes.download_start);

        return builder.build();
    }

    private boolean isForegroundRequired(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ||
                !AppInfoUtils.isAppOnForeground(context) || !AppInfoUtils.isScreenOn(context);
    }

}
