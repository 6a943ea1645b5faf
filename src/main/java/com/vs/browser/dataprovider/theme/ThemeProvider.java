package com.vs.browser.dataprovider.theme;

import com.vs.browser.database.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes the browser can colour itself with, and the one chosen in the settings.
 */
public interface ThemeProvider {

    /**
     * The theme named by the settings; never null (an unknown name gives a theme named "default").
     */
    ThemeInfo getCurrentTheme();

    void saveTheme(ThemeInfo themeInfo);

    void saveThemes(List<ThemeInfo> themes);

    ArrayList<ThemeInfo> getThemes();
}
