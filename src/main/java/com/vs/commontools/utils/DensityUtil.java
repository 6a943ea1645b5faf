/*
 * Converts dp to pixels and reads the screen size from the display metrics of the Context's
 * resources.
 */
package com.vs.commontools.utils;

import android.content.Context;

/**
 * Density conversion and screen size in pixels.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 2.75 is 8.25, plus 0.5 is 8.75, giving 8.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
