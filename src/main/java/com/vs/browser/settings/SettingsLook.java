package com.vs.browser.settings;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.onbibi.browser.R;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.AppDataProvider;
import com.vs.commontools.utils.StatusBarUtils;
import com.vs.commontools.utils.ViewUtils;

/**
 * The three looks of the settings screens: night, a custom theme, and the default (also for a
 * missing or user-added theme). Sets the status bar, the title bar, the page background and the
 * cards' colour; a custom theme with a text colour also gives it to every text.
 */
public class SettingsLook {

    /**
     * @return false for the default look, true for the night and the custom theme look
     */
    public static boolean apply(Activity activity, boolean nightMode, View toolbar, View root, View... cards) {
        ThemeInfo info = nightMode ? null : AppDataProvider.getInstance().getThemeManager().getCurrentTheme();
        boolean themed = info != null && !info.isDefault() && !info.getUserAdd();
        int cardColorRes;
        if (nightMode) {
            StatusBarUtils.setStatusBarMode(activity, true);
            toolbar.setBackgroundResource(R.drawable.cz);
            root.setBackgroundResource(R.color.b9);
            cardColorRes = R.color.ac;
        } else if (themed) {
            StatusBarUtils.setStatusBarColor(activity, false, info.getStatusBarColor());
            toolbar.setBackgroundColor(info.getToolbarColor());
            root.setBackground(info.getThemeDrawable(activity));
            cardColorRes = R.color.ed;
        } else {
            StatusBarUtils.setStatusBarMode(activity, false);
            toolbar.setBackgroundResource(R.drawable.cy);
            root.setBackgroundResource(R.color.b8);
            cardColorRes = R.color.ee;
        }
        int cardBgColor = ContextCompat.getColor(activity, cardColorRes);
        for (View card : cards) {
            card.setBackgroundColor(cardBgColor);
        }
        if (themed && info.getDefaultTextColor() != 0) {
            ViewUtils.setTextColor(root, info.getDefaultTextColor());
        }
        return nightMode || themed;
    }
}
