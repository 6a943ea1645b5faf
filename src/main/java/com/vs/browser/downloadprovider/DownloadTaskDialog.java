/*
 * Turns one download request into either a bottom dialog or an immediate download, depending on
 * whether dialog mode is on in AppSettings. Both paths first try to hand the URL to an external
 * downloader, but only if that option is enabled, one is installed and it launches. Otherwise they
 * start DownloadService with a name that does not clash with an existing file, then show a
 * snackbar. The request values are kept in fields so the dialog's click handler can use them
 * later. While the dialog exists, this object is registered on the event bus so that path changes
 * update the shown path.
 */
package com.vs.browser.downloadprovider;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eventbus.annotation.EventSubscriber;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.downloadprovider.settings.DownloadPathSettingActivity;
import com.vs.browser.downloadprovider.util.DownloadFileUtils;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.browser.downloadprovider.util.ExternalDownloaderUtils;
import com.vs.browser.downloadprovider.util.UrlFileNameUtils;
import com.vs.commontools.event.EventBus;
import com.vs.commontools.event.EventMessage;
import com.vs.commontools.utils.ClipboardUtils;
import com.vs.commontools.utils.FileSizeFormatter;
import com.vs.commonview.dialog.BottomDialog;

/**
 * Download Manager Dialog
 */

public class DownloadTaskDialog {

    /**
     * Set only when the content length is positive; otherwise the size row keeps its layout
     * default.
     */
    private String sizeText;
    private String fileName;
    private String savePath;
    private String uniqueFileName;
    /**
     * Filled by whichever path handleDownload takes, then read by startDownloadService and the
     * copy-link click, so they must be set before either runs.
     */
    private String url, userAgent, cookie, referer;
    private Context context;
    private BottomDialog dialog;
    private View contentView;
    private EditText fileNameEdit, savePathEdit;
    private TextView sizeInfoView;
    private TextView downloadButton, copyLinkButton;
    /**
     * Passed on to the path setting screen and the manager page, and used to choose the dark
     * dialog background.
     */
    private boolean nightMode;

    public DownloadTaskDialog(Context context, boolean nightMode) {
        this.context = context;
        this.nightMode = nightMode;
    }

    /**
     * A single listener serves all three views and tells them apart by identity. It depends on the
     * views and the dialog having been created in showDownloadDialog first.
     */
    private void bindClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == savePathEdit) {
                    DownloadPathSettingActivity.startActivity(context, nightMode, true);
                } else if (view == downloadButton) {
                    // The && chain stops early. hasExternalDownloader must run before
                    // openWithExternalDownloader because it fills the installed-app flags the
                    // second call reads. If the launch throws, it returns false, so the built-in
                    // download runs instead.
                    if (!((AppSettings.getInstance().isExternalDownloaderEnabled())
                            && ExternalDownloaderUtils.hasExternalDownloader(context)
                            && ExternalDownloaderUtils.openWithExternalDownloader(context, url))) {
                        downloadWithSelectedName();
                    }
                    // The dialog closes in both cases, and that fires the dismiss listener, which
                    // unregisters from the event bus.
                    dialog.dismiss();
                } else if (view == copyLinkButton) {
                    ClipboardUtils.copyText(context, url);
                }
            }
        };

        savePathEdit.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        copyLinkButton.setOnClickListener(clickListener);
    }

    /**
     * Reads the name from the edit field at click time, so the user's edits apply. The path,
     * though, comes from settings rather than from the read-only-looking field. If starting the
     * service throws, the snackbar is skipped.
     */
    private void downloadWithSelectedName() {
        try {
            savePath = AppSettings.getInstance().getSavePath();
            fileName = fileNameEdit.getText().toString();
            // For example, if the save folder already holds "a.zip", the name can become
            // "a(1).zip".
            uniqueFileName = DownloadFileUtils.getAvailableFileNameInSavePath(fileName);
            startDownloadService();
            showAddTaskSnackbar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接开始下载，而不经过对话框
     */
    private void downloadDirectly(String url, String userAgent, String cookie,
                                  String contentDisposition, String mimeType, long contentLength, String referer) {
        this.url = url;
        this.userAgent = userAgent;
        this.cookie = cookie;
        this.referer = referer;

        // Built from the URL, the content disposition and the mime type, just as the dialog path
        // builds it.
        fileName = UrlFileNameUtils.buildFileName(url, contentDisposition, mimeType);
        savePath = AppSettings.getInstance().getSavePath();
        uniqueFileName = DownloadFileUtils.getAvailableFileNameInSavePath(fileName);
        if (!(AppSettings.getInstance().isExternalDownloaderEnabled()
                && ExternalDownloaderUtils.hasExternalDownloader(context)
                && ExternalDownloaderUtils.openWithExternalDownloader(context, this.url))) {
            startDownloadService();
            showAddTaskSnackbar();
        }
    }

    /**
     * Show snackbar tip if the task is added.
     */
    private void showAddTaskSnackbar() {
        // Nothing is shown for a non-Activity context or an Activity that is finishing.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                // Anchored to the view with the snack_bar_anchor_stub id, which must exist in the
                // activity's current layout.
                Snackbar snackbar = Snackbar.make(
                        activity.findViewById(
                                DownloadResources.IdRes.snack_bar_anchor_stub),
                        DownloadResources.StringRes.download_hint_add_task,
                        Snackbar.LENGTH_SHORT);
                snackbar.setAction(DownloadResources.StringRes.
                                download_hint_click_view,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tab 0 of the manager page is opened.
                                DownloadManagerUtils.openManagerPage(activity, 0, nightMode);
                            }
                        });
                snackbar.show();
            }
        }
    }


    /**
     * Show download task add dialog.
     */
    private void showDownloadDialog(String url, String userAgent, String cookie,
                                    String contentDisposition, String mimeType, long contentLength, String referer) {
        try {
            contentView = LayoutInflater.from(context).
                    inflate(DownloadResources.LayoutRes.view_web_download, null);
            fileNameEdit = contentView.findViewById(DownloadResources.IdRes.filename);
            savePathEdit = contentView.findViewById(DownloadResources.IdRes.savepath);
            sizeInfoView = contentView.findViewById(DownloadResources.IdRes.size_info);
            downloadButton = contentView.findViewById(DownloadResources.IdRes.download);
            copyLinkButton = contentView.findViewById(DownloadResources.IdRes.download_copy_link);

            if (nightMode) {
                contentView.setBackgroundResource(
                        DownloadResources.NightDrawableRes.bg_bottom_dialog_shape_night);
            }

            // The dialog is built before the listeners are bound because the download click
            // dismisses it.
            dialog = new BottomDialog(this.context,
                    DownloadResources.StyleRes.BottomViewTheme_Default,
                    contentView);
            bindClickListeners();
            // Registered before the view is filled and shown. Every exit undoes it: the dismiss
            // listener or the catch block below.
            EventBus.getInstance().register(this);
            // initialize the default values
            this.url = url;
            this.userAgent = userAgent;
            this.cookie = cookie;
            this.referer = referer;
            fileName = UrlFileNameUtils.buildFileName(url, contentDisposition, mimeType);
            savePath = AppSettings.getInstance().getSavePath();

            // A non-positive length, such as -1 when the size is unknown, leaves the size row
            // untouched.
            if (contentLength > 0) {
                sizeText = FileSizeFormatter.formatSize(context, contentLength);
                sizeInfoView.setVisibility(View.VISIBLE);
                sizeInfoView.setText(context.getString(
                        DownloadResources.StringRes.download_size)
                        + sizeText);
            }
            fileNameEdit.setText(fileName);
            savePathEdit.setText(savePath);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getInstance().unregister(DownloadTaskDialog.this);
                }
            });
        } catch (Exception e) {
            // Unregisters so that a setup failure does not leave this object subscribed with no
            // dialog to dismiss.
            EventBus.getInstance().unregister(this);
            e.printStackTrace();
        }
    }

    private void startDownloadService() {
        DownloadService.startDownload(context, this.url, savePath,
                uniqueFileName, userAgent, cookie, referer);
    }

    /**
     * Public entry point. Any exception from either path is swallowed, so a failed request just
     * does nothing.
     */
    public void handleDownload(String url, String userAgent, String cookie,
                               String contentDisposition, String mimeType, long contentLength, String referer) {
        try {
            if (AppSettings.getInstance().isDialogMode()) {
                showDownloadDialog(url, userAgent, cookie, contentDisposition,
                        mimeType, contentLength, referer);
            } else {
                downloadDirectly(url, userAgent, cookie, contentDisposition, mimeType,
                        contentLength, referer);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Events can only reach this while it is registered, which is while the dialog is up, so
     * savePathEdit is set by then.
     */
    @EventSubscriber
    public void onDownloadPathChanged(EventMessage eventMessage) {
        // 1027: the download path was changed
        if (eventMessage.getType() == 1027) {
            savePath = AppSettings.getInstance().getSavePath();
            savePathEdit.setText(savePath);
        }
    }
}
