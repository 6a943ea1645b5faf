/*
 * A bottom bar with only the shared buttons, shown for showBar type 1; a tab refresh only updates
 * the back and forward enabled states.
 */
package com.vs.browser.ui.bottombar;

import android.content.Context;
import android.util.AttributeSet;

import com.vs.browser.core.impl.tab.Tab;

public class StandardBottombar2 extends BaseBottombar {

    public StandardBottombar2(Context context) {
        super(context);
    }

    public StandardBottombar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refreshTabState(Tab tab) {
        updateButtonStates(1);
    }
}
