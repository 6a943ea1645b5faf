/*
 * Checks that UiSettingsImpl reads back, in a new instance, what an earlier one wrote to the
 * "uisettings" preferences, and that stored values it cannot accept are replaced by defaults when
 * read.
 */
package com.vs.browser.dataprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.dataprovider.settings.UiSettingsImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiSettingsImplTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSurviveANewInstance() {
        // The app start is run first; its settings object writes the values.
        UiSettings settings = AppStart.start().getSettings();
        settings.setBottombarMode(4);
        settings.setSearchEngine("Bing");
        settings.setRotation(2);
        settings.setSlideBack(false);
        settings.setClearDataSelects(new Integer[]{0, 2});

        // A new instance has no memory of the first, so every value below comes from the stored
        // preferences.
        UiSettings again = new UiSettingsImpl(mContext);
        assertEquals(4, again.getBottombarMode());
        // Bottom-bar mode 4 means the bar is hidden.
        assertFalse(again.isBottombarVisible());
        assertEquals("Bing", again.getSearchEngine());
        assertEquals(2, again.getRotation());
        assertFalse(again.isSlideBack());
        assertArrayEquals(new Integer[]{0, 2}, again.getClearDataSelects());
    }

    @Test
    public void badStoredValuesFallBackToDefaults() {
        // Raw values under the keys the class reads: a rotation of 7, a list with a non-number in
        // it, and a search engine name the settings reject.
        mContext.getSharedPreferences("uisettings", Context.MODE_PRIVATE).edit()
                .putInt("rotation", 7)
                .putString("clear_data_selects", "0,x,")
                .putString("search", "YouTube")
                .commit();

        UiSettings settings = new UiSettingsImpl(mContext);
        assertEquals(0, settings.getRotation());
        // One bad item replaces the whole list with the default {0, 1, 2}, not just the rest of it
        // ({0}).
        assertArrayEquals(new Integer[]{0, 1, 2}, settings.getClearDataSelects());
        assertEquals("Onbibi", settings.getSearchEngine());
    }
}
