/*
 * Re-exports app resource ids as constants in nested holder classes, so data-layer code reads them
 * here instead of from the app's R class.
 */
package com.vs.browser.database;

import com.onbibi.browser.R;

/**
 * Resource ids of the app that the data layer looks up.
 */
public final class ResourceIds {

    /**
     * This private constructor and those of the nested classes keep all three holders from being
     * instantiated.
     */
    private ResourceIds() {
    }

    public static final class Arrays {

        /** Language codes offered as translation targets. */
        public static final int language_code = R.array.language_code;

        private Arrays() {
        }
    }

    public static final class Colors {

        /** Speed-dial tile backgrounds picked at random. */
        public static final int random_bg_color_1 = R.color.random_bg_color_1;
        /**
         * Numbered 1 to 10; another colour needs its own constant here to be reachable through
         * this class.
         */
        public static final int random_bg_color_2 = R.color.random_bg_color_2;
        public static final int random_bg_color_3 = R.color.random_bg_color_3;
        public static final int random_bg_color_4 = R.color.random_bg_color_4;
        public static final int random_bg_color_5 = R.color.random_bg_color_5;
        public static final int random_bg_color_6 = R.color.random_bg_color_6;
        public static final int random_bg_color_7 = R.color.random_bg_color_7;
        public static final int random_bg_color_8 = R.color.random_bg_color_8;
        public static final int random_bg_color_9 = R.color.random_bg_color_9;
        public static final int random_bg_color_10 = R.color.random_bg_color_10;

        private Colors() {
        }
    }
}
