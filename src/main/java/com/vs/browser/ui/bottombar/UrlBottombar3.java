package com.vs.browser.ui.bottombar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * URL bar with the same behaviour as UrlBottombar1; its layout puts the URL field first, before
 * the buttons.
 */
public class UrlBottombar3 extends UrlBottombar1 {

    public UrlBottombar3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
