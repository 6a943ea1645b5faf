package com.vs.browser.core.impl.ssl;

import android.app.Activity;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.webkit.SslErrorHandler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.browser.core.BrowserCore;
import com.vs.browser.core.R;

import java.util.Date;

/**
 * Dialogs about a page's SSL certificate: the "continue anyway?" question on an SSL error, and the
 * certificate details.
 */
public class SslErrorDialog {

    public interface SslErrorCallback {
        void onResult(boolean proceed);
    }

    /**
     * Asks whether to load the page despite the SSL error. The dialog answers the handler itself
     * (proceed or cancel) and then reports the choice. It cannot be cancelled, so the handler is
     * always answered. Returns false when no dialog could be shown: the handler is then cancelled
     * and the callback told so.
     */
    public static boolean show(Activity activity, boolean night, final SslErrorHandler handler, SslError error,
                               final SslErrorCallback callback) {
        if (activity == null || activity.isFinishing()) {
            handler.cancel();
            callback.onResult(false);
            return false;
        }
        new MaterialDialog.Builder(activity)
                .theme(night ? Theme.DARK : Theme.LIGHT)
                .title(R.string.ssl_warning_title)
                .content(activity.getString(R.string.ssl_warning_content, error.getUrl()))
                .positiveText(R.string.ssl_continue)
                .negativeText(R.string.ssl_cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        handler.proceed();
                        callback.onResult(true);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        handler.cancel();
                        callback.onResult(false);
                    }
                })
                .show();
        return true;
    }

    /**
     * Shows who the certificate was issued to and by, and its validity dates. iconRes -1 means no
     * icon; a non-empty message is shown above the details.
     */
    public static void showCertificate(Activity activity, SslCertificate certificate, int titleRes, int iconRes,
                                       String message) {
        if (certificate == null || activity.isFinishing()) return;
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(message)) {
            content.append(message).append("\n\n");
        }
        appendName(activity, content, R.string.ssl_issued_to, certificate.getIssuedTo());
        content.append('\n');
        appendName(activity, content, R.string.ssl_issued_by, certificate.getIssuedBy());
        content.append('\n');
        content.append(activity.getString(R.string.ssl_validity)).append('\n');
        content.append(activity.getString(R.string.ssl_issued_on,
                formatDate(activity, certificate.getValidNotBeforeDate()))).append('\n');
        content.append(activity.getString(R.string.ssl_expires_on,
                formatDate(activity, certificate.getValidNotAfterDate())));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .theme(BrowserCore.getInstance().getSettings().isNightMode() ? Theme.DARK : Theme.LIGHT)
                .title(titleRes)
                .content(content)
                .positiveText(R.string.ssl_ok);
        if (iconRes != -1) {
            builder.iconRes(iconRes);
        }
        builder.show();
    }

    private static void appendName(Activity activity, StringBuilder content, int labelRes, SslCertificate.DName name) {
        content.append(activity.getString(labelRes)).append('\n');
        if (name == null) return;
        content.append(activity.getString(R.string.ssl_common_name, name.getCName())).append('\n');
        content.append(activity.getString(R.string.ssl_org, name.getOName())).append('\n');
        content.append(activity.getString(R.string.ssl_org_unit, name.getUName())).append('\n');
    }

    private static String formatDate(Activity activity, Date date) {
        return date == null ? "" : DateFormat.getDateFormat(activity).format(date);
    }
}
