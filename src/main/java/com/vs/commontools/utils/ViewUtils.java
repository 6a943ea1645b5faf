package com.vs.commontools.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text colours for themed screens.
 */
public class ViewUtils {

    /**
     * Sets the text colour of root and of every TextView below it.
     */
    public static void setTextColor(View root, int color) {
        if (root instanceof TextView) {
            ((TextView) root).setTextColor(color);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Tab titles in the colour: the selected tab in full, the others at 60% opacity.
     */
    public static void setTabTextColor(TabLayout tabLayout, int color) {
        int normalColor = (color & 0x00FFFFFF) | 0x99000000;
        tabLayout.setTabTextColors(normalColor, color);
    }
}
