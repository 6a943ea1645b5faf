package com.vs.browser.core.impl.download;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.browser.core.R;
import com.vs.browser.core.apis.ClientHandler;

/**
 * The HTTP authentication dialog: a page asks for a user name and password.
 */
public class DownloadHandler {

    /**
     * Shows the host and realm with user name and password fields. Sign in passes both to
     * handler.proceed, Cancel calls handler.cancel. The dialog cannot be dismissed otherwise, so the
     * request is always answered; on a finishing activity it is cancelled at once.
     */
    public static void showHttpAuthDialog(Activity activity, final ClientHandler handler, boolean night) {
        if (activity.isFinishing()) {
            handler.cancel();
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dlg_http_auth, null);
        TextView messageTv = view.findViewById(R.id.http_auth_message);
        final EditText userEt = view.findViewById(R.id.http_auth_user);
        final EditText passwordEt = view.findViewById(R.id.http_auth_password);
        messageTv.setText(activity.getString(R.string.http_auth_message, handler.getHost(), handler.getRealm()));
        new MaterialDialog.Builder(activity)
                .theme(night ? Theme.DARK : Theme.LIGHT)
                .title(R.string.http_auth_title)
                .customView(view, true)
                .positiveText(R.string.http_auth_sign_in)
                .negativeText(R.string.http_auth_cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        handler.proceed(userEt.getText().toString(), passwordEt.getText().toString());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        handler.cancel();
                    }
                })
                .show();
    }
}
