package com.vs.commontools.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon shade. "dark" means night look: a dark bar with light icons.
 * Colour needs API 21 and dark icons API 23; older systems keep what they can.
 */
public class StatusBarUtils {

    private static final int DAY_COLOR = Color.WHITE;
    private static final int NIGHT_COLOR = 0xFF1D252D;

    /**
     * Night: dark bar with light icons. Day: white bar with dark icons.
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        apply(activity, dark ? NIGHT_COLOR : DAY_COLOR, !dark);
    }

    /**
     * A bar in the given (theme) colour. With dark the icons are light; otherwise they are dark
     * when the colour is light and light when it is dark.
     */
    public static void setStatusBarColor(Activity activity, boolean dark, int color) {
        apply(activity, color, !dark && isLightColor(color));
    }

    private static boolean isLightColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }

    private static void apply(Activity activity, int color, boolean darkIcons) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            if (darkIcons) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(visibility);
        }
    }
}
