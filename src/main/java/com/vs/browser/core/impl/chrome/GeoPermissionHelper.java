/*
 * Shows a light or dark dialog naming the origin, with Allow, Deny and a "remember" checkbox, and
 * passes the choice to the geolocation callback. A shared answered flag lets the button handler
 * and the dismiss handler each answer only while the site has not been answered yet.
 */
package com.vs.browser.core.impl.chrome;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.webkit.GeolocationPermissions;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.browser.core.R;

/**
 * Asks the user whether a site may use the device location.
 */
public class GeoPermissionHelper
{
    /**
     * Allow or Deny answers the site, remembered when the box is ticked; closing the dialog any
     * other way denies it this time only.
     */
    public static void showPrompt(Activity activity, boolean night, final String origin,
                                  final GeolocationPermissions.Callback callback)
    {
        // Without a usable activity the request is denied and not remembered, so the page is not
        // left waiting.
        if (activity == null || activity.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        // A one-element array because anonymous classes can only capture final locals; both
        // listeners read and set it.
        final boolean[] answered = {false};
        new MaterialDialog.Builder(activity)
                .theme(night ? Theme.DARK : Theme.LIGHT)
                .title(R.string.geo_prompt_title)
                .content(activity.getString(R.string.geo_prompt_content, origin))
                .checkBoxPromptRes(R.string.geo_prompt_remember, false, null)
                .positiveText(R.string.geo_prompt_allow)
                .negativeText(R.string.geo_prompt_deny)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // onAny is also called for the neutral action, which this dialog has no
                        // button for, so only the two real answers are handled.
                        if (which == DialogAction.POSITIVE || which == DialogAction.NEGATIVE) {
                            answered[0] = true;
                            // The checkbox becomes the retain argument: Allow with the box ticked
                            // gives invoke(origin, true, true).
                            callback.invoke(origin, which == DialogAction.POSITIVE, dialog.isPromptCheckBoxChecked());
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A dismiss also follows each button click, when the flag is already set;
                        // back or a tap outside arrives here unanswered and denies.
                        if (!answered[0]) {
                            answered[0] = true;
                            callback.invoke(origin, false, false);
                        }
                    }
                })
                .show();
    }
}
