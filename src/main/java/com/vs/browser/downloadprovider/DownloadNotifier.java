/*
 * Posts one custom-layout notification per download and keeps it updated from the download
 * library's Progress reports. Each download gets a NotificationHolder keyed by the hash of its
 * tag, and that hash is also the notification id. The holder's RemoteViews and Notification are
 * built once, then refreshed and re-posted in place. Updates while loading are throttled, and
 * non-loading updates attach a click intent for the download manager screen.
 */
package com.vs.browser.downloadprovider;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.lzy.okgo.model.Progress;
import com.vs.browser.downloadprovider.util.DownloadFileUtils;
import com.vs.commontools.utils.FileSizeFormatter;

@SuppressWarnings("deprecation")
public class DownloadNotifier {

    /**
     * Created lazily by getInstance, which keeps the first context it was given; later calls
     * return this instance whatever context they pass.
     */
    private static DownloadNotifier instance = null;

    private Context context;
    private final NotificationManager notificationManager;
    /**
     * Maps notification id to holder. cancelNotification removes an entry, so the next update for
     * that download builds a fresh holder.
     */
    private final LongSparseArray<NotificationHolder> notifications;

    public DownloadNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new LongSparseArray<>(4);
        createNotificationChannel();
    }

    public static DownloadNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadNotifier(context);
        }
        return instance;
    }

    // 更新视图
    private void updateRemoteViews(RemoteViews remoteViews, Progress progress) {
        //icon
        remoteViews.setImageViewResource(DownloadResources.IdRes.icon, DownloadFileUtils.getFileIconRes(progress.filePath));
        //title
        remoteViews.setTextViewText(DownloadResources.IdRes.title, progress.fileName);
        //info
        String currentSizeStr = FileSizeFormatter.formatSize(context, progress.currentSize);
        String totalSizeStr = FileSizeFormatter.formatSize(context, progress.totalSize);
        remoteViews.setTextViewText(DownloadResources.IdRes.info, currentSizeStr + "/" + totalSizeStr);
        //content
        switch (progress.status) {
            case Progress.NONE:
            case Progress.PAUSE:
                remoteViews.setTextViewText(DownloadResources.IdRes.state, context.getString(DownloadResources.StringRes.download_paused));
                remoteViews.setViewVisibility(DownloadResources.IdRes.progress, View.VISIBLE);
                // The bar runs from 0 to 10000 for fine steps, so a fraction of 0.25 becomes 2500.
                remoteViews.setProgressBar(DownloadResources.IdRes.progress, 10000, (int) (progress.fraction * 10000), false);
                break;
            case Progress.LOADING:
                String speedText = FileSizeFormatter.formatSize(context, progress.speed);
                remoteViews.setTextViewText(DownloadResources.IdRes.state, String.format("%s/s", speedText));
                remoteViews.setViewVisibility(DownloadResources.IdRes.progress, View.VISIBLE);
                remoteViews.setProgressBar(DownloadResources.IdRes.progress, 10000, (int) (progress.fraction * 10000), false);
                break;
            // WAITING and ERROR change only the state text and leave the bar's visibility and
            // value as the previous update left them.
            case Progress.WAITING:
                remoteViews.setTextViewText(DownloadResources.IdRes.state, context.getString(DownloadResources.StringRes.download_queued));
                break;
            case Progress.ERROR:
                remoteViews.setTextViewText(DownloadResources.IdRes.state, context.getString(DownloadResources.StringRes.download_error));
                break;
            case Progress.FINISH:
                remoteViews.setViewVisibility(DownloadResources.IdRes.progress, View.GONE);
                remoteViews.setTextViewText(DownloadResources.IdRes.state, context.getString(DownloadResources.StringRes.download_success));
                // Replaces the current/total text set above with the total size alone.
                remoteViews.setTextViewText(DownloadResources.IdRes.info, totalSizeStr);
                break;
        }
    }

    // 创建 Notification
    private Notification createNotification(RemoteViews remoteViews, Progress progress) {
        NotificationCompat.Builder builder = null;
        // From Android O a notification needs a channel id, here the "download" channel from
        // createNotificationChannel. Older versions use the deprecated constructor, which the
        // class-level warning suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "download");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // With auto-cancel the notification is removed once it is tapped.
        builder.setContent(remoteViews)
                .setAutoCancel(true)
                .setTicker(progress.fileName)
                .setSmallIcon(DownloadResources.DrawableRes.download_start);
        return builder.build();
    }

    // 创建点击事件
    private PendingIntent createContentIntent(Progress progress) {
        // The extras are read by DownloadManagerActivity.handleOnNewIntent, which opens the file
        // when the status is FINISH and otherwise shows the downloading tab.
        Intent nfIntent = new Intent("com.pure.browser.intent.action.DOWNLOAD_NOTIFICATION");
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nfIntent.putExtra("filePath", progress.filePath);
        nfIntent.putExtra("id", progress.tag.hashCode());
        nfIntent.putExtra("status", progress.status);

        // One request code per download (its notification id): with a shared code and action they
        // would share one PendingIntent, and FLAG_UPDATE_CURRENT would give it the latest extras.
        int requestCode = progress.tag.hashCode();
        return PendingIntent.getActivity(context, requestCode, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isValidProgress(Progress progress) {
        // Only url and fileName are checked; showNotification ignores any report that lacks either
        // one.
        return progress != null && !TextUtils.isEmpty(progress.url) && !TextUtils.isEmpty(progress.fileName);
    }

    /**
     * Registering an existing channel id again does not add a second channel; DownloadService
     * registers "download" with the same name and importance.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("download",
                    context.getString(DownloadResources.StringRes.download_manager),
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void showNotification(Progress progress) {
        if (isValidProgress(progress)) {
            try {
                int id = progress.tag.hashCode();
                NotificationHolder holder = notifications.get(id);
                if (holder == null) {
                    holder = new NotificationHolder();
                    holder.id = id;
                    holder.remoteViews = new RemoteViews(context.getPackageName(), DownloadResources.LayoutRes.download_success_notification);
                    holder.notification = createNotification(holder.remoteViews, progress);
                    notifications.put(id, holder);
                }

                // lastUpdateTime starts at 0, so the first loading update always posts. A loading
                // update 3000 ms after the last post is dropped, while one 5000 ms after it goes
                // through; other statuses always post.
                if (progress.status == Progress.LOADING) {
                    // 下载中，限制 UI 更新，默认 5 秒更新一次
                    long current = System.currentTimeMillis();
                    if ((current - holder.lastUpdateTime) < 5000) {
                        return;
                    }
                } else {
                    // Only non-loading updates rebuild the click intent, so its status extra
                    // reflects the latest pause, error or finish.
                    holder.notification.contentIntent = createContentIntent(progress);
                }

                updateRemoteViews(holder.remoteViews, progress);
                holder.lastUpdateTime = System.currentTimeMillis();
                // Posting again with the same id replaces the earlier notification instead of
                // adding a new one.
                notificationManager.notify(holder.id, holder.notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelNotification(Progress progress) {
        // Without a tag there is no id to look up, so nothing is cancelled.
        if (progress == null || progress.tag == null) {
            return;
        }

        int id = progress.tag.hashCode();
        NotificationHolder holder = notifications.get(id);
        if (holder != null) {
            notifications.remove(holder.id);
            notificationManager.cancel(holder.id);
        }
    }

    /**
     * Per-download state: the notification id, the time of the last post used by the throttle, and
     * the notification with the views it shows.
     */
    static class NotificationHolder {
        int id;
        long lastUpdateTime;

        Notification notification;
        RemoteViews remoteViews;
    }

}
