package com.vs.browser.core.impl.settings;

/**
 * Receives the settings that PrefWebSettings pushes to live pages instead of to IKWebSettings.
 */
public interface SettingsChangeListener {

    /**
     * color is a 7-character "#rrggbb" string.
     */
    public void onWebPageColorChanged(String color);

    public void onNightModeChanged(boolean enabled);
}
