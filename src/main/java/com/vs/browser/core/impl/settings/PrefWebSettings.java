/*
 * Keeps browser page settings in a private preferences file and pushes them into page settings
 * objects. One instance is created lazily and shared. registerSettings applies every current value
 * to a new IKWebSettings and keeps it in a list, so most setters can both save the new value and
 * update each registered object at once. Registered listeners hear about night mode and page color
 * changes. Getters read stored values with fixed defaults, and setters write through one shared
 * editor with apply().
 */
package com.vs.browser.core.impl.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.vs.browser.core.apis.IKWebSettings;
import com.vs.browser.core.db.BookmarkDatabase;
import com.vs.browser.core.db.UserAgent;
import com.vs.browser.core.impl.nativepage.NativePageRegistry;
import com.vs.commontools.utils.NetUtils;
import com.vs.commontools.utils.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 网页配置实现
 */

public class PrefWebSettings implements IWebSettings {
    /**
     * Created by the first getInstance call; peekInstance returns null until then.
     */
    private static PrefWebSettings instance = null;
    /**
     * Both user agent fields are static and are filled once, from the first registered settings
     * object or from a temporary WebView in getDefaultUserAgent. chromeUserAgent is the same agent
     * with its Chrome version capped.
     */
    private static String defaultUserAgent = null;
    private static String chromeUserAgent = null;
    private final Context context;
    private final Resources resources;
    private final SharedPreferences prefs;
    /**
     * A single editor shared by every setter; each put is followed by apply(), so the write is
     * made in memory at once and saved to disk later.
     */
    private final SharedPreferences.Editor prefsEditor;
    private final String appCachePath;
    private final String databasePath;
    private final String geolocationPath;
    /**
     * The settings objects to update live, in registration order; register and unregister lock
     * this list while changing it.
     */
    private final LinkedList<IKWebSettings> webSettingsList;
    private final LinkedList<SettingsChangeListener> listeners;


    private PrefWebSettings(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.prefs = context.getSharedPreferences("webconfig", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        // getDir creates each folder if it does not exist. These paths are later handed to every
        // settings object for app cache, databases and geolocation data.
        this.appCachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        this.databasePath = context.getDir("databases", Context.MODE_PRIVATE).getPath();
        this.geolocationPath = context.getDir("geolocation", Context.MODE_PRIVATE).getPath();
        this.webSettingsList = new LinkedList<>();
        this.listeners = new LinkedList<>();
    }

    public static PrefWebSettings peekInstance() {
        return instance;
    }

    public static String getChromeUserAgent() {
        return chromeUserAgent;
    }

    /**
     * Compares with the stored open_link value, whose default of 1 means a new tab.
     */
    private boolean isOpenLinkNewTab() {
        return (1 == getOpenLink());
    }

    /**
     * Evaluated fresh on each call: Default never blocks, BlockImage always blocks, and
     * BlockImageMobileNet blocks only when Wi-Fi is not connected. A later network change has no
     * effect until this runs again.
     */
    private boolean shouldBlockImages() {
        boolean block = false;
        BlockImageMode mode = getBlockImageMode();
        if (mode != BlockImageMode.Default) {
            if (mode == BlockImageMode.BlockImage) {
                block = true;
            } else if (mode == BlockImageMode.BlockImageMobileNet) {
                block = !NetUtils.isWifiConnected(context);
            }
        }
        return block;
    }

    public static PrefWebSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PrefWebSettings(context);
        }
        return instance;
    }

    /**
     * The engine's own agent must be read before setUserAgentString below replaces it; otherwise
     * the cached default would be the chosen option rather than the built-in agent.
     */
    private void applySettings(IKWebSettings settings) {
        if (defaultUserAgent == null) {
            defaultUserAgent = settings.getUserAgentString();
            chromeUserAgent = normalizeUserAgent(defaultUserAgent);
        }
        settings.setJavaScriptEnabled(isJavascriptEnabled());
        settings.setUseWideViewPort(true);
        settings.setUserAgentString(userAgentFor(getUserAgent()));
        settings.setLayoutAlgorithm(IKWebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportMultipleWindows(isOpenLinkNewTab());
        settings.setDefaultTextEncodingName("GBK");
        settings.setMinimumFontSize(8);
        settings.setMinimumLogicalFontSize(8);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(textZoomFor(getFontSize()));
        settings.setAcceptCookie(isAcceptCookies());

        settings.setBlockNetworkImage(shouldBlockImages());
        // Form data and passwords are saved only when neither this settings object is private nor
        // global incognito mode is on.
        if (!settings.isPrivateBrowsing() && !isIncognitoMode()) {
            settings.setSaveFormData(isSaveFormData());
            settings.setSavePassword(isRememberPasswords());
        } else {
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
        }
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(appCachePath);
        settings.setDatabasePath(databasePath);
        settings.setGeolocationDatabasePath(geolocationPath);
        settings.setGeolocationEnabled(true);
    }

    /**
     * On API levels above KITKAT, a Chrome major version over 46 is rewritten. For example,
     * "Chrome/58.0.3029.83 Mobile" becomes "Chrome/46.0.2987.132 Mobile". The offset of 7 skips
     * "Chrome" and the character after it. A version token with no following space is left
     * unchanged. Any parsing error returns the input unchanged.
     */
    private static String normalizeUserAgent(String ua) {
        // Caps the Chrome version in the user agent at 46
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !TextUtils.isEmpty(ua) && ua.contains("Chrome")) {
                //Trim the string to extract the version number
                String afterChrome = ua.substring(ua.indexOf("Chrome") + 7);
                int spacePos = afterChrome.indexOf(" ");
                if (spacePos > 0) {
                    String[] versionArray = afterChrome.substring(0, spacePos).split("\\.");
                    if (versionArray.length > 0) {
                        int version = Integer.parseInt(versionArray[0]);
                        //Check if the version is over 46
                        if (version > 46) {
                            ua = ua.replaceAll("Chrome/[0-9.]+ ", "Chrome/46.0.2987.132 ");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return ua;
    }

    /**
     * Maps the stored font size index to a text zoom percentage from the resource array. The
     * default index 2 picks the third entry, and any index outside the array gives 100.
     */
    private int textZoomFor(int option) {
        int[] fontSizes = resources
                .getIntArray(com.vs.browser.core.R.array.font_size_value_array);
        if (0 <= option && option < fontSizes.length) {
            return fontSizes[option];
        } else {
            return 100;
        }
    }

    /**
     * Picks the agent by index from the resource array. Option 4 is replaced by the custom agent
     * from the bookmark database when one exists. An empty result, for example from an index past
     * the array end, falls back to the default agent.
     */
    private String userAgentFor(int option) {
        String ua = "";
        String[] uaStrings = resources
                .getStringArray(com.vs.browser.core.R.array.ua_value_array);
        if (0 <= option && option < uaStrings.length) {
            ua = uaStrings[option];
        }
        if (option == 4) {
            UserAgent customUa = BookmarkDatabase.getInstance().getCustomUserAgent();
            if (customUa != null) {
                ua = customUa.getValue();
            }
        }
        if (TextUtils.isEmpty(ua)) {
            ua = getDefaultUserAgent();
        }
        return ua;
    }

    /**
     * The next three options are read-only here and are not part of IWebSettings.
     */
    public boolean isBlockPopupWindow() {
        return prefs.getBoolean("block_popup_window", false);
    }

    public boolean isResourcesSniffer() {
        return prefs.getBoolean("resources_sniffer", true);
    }

    /**
     * Compares the exact stored string, so an uppercase "#FFFFFF" counts as not white.
     */
    public boolean isWebPageColorWhite() {
        return "#ffffff".equals(prefs.getString("web_page_color", "#ffffff"));
    }

    /**
     * Stores the raw index; textZoomFor converts it for each registered object.
     */
    @Override
    public void setFontSize(int size) {
        prefsEditor.putInt("font_size", size).apply();
        for (IKWebSettings settings : webSettingsList) {
            settings.setTextZoom(textZoomFor(size));
        }
    }

    @Override
    public void setAdBlockCount(long count) {
        prefsEditor.putLong("ad_block_count", count).apply();
    }

    /**
     * Applying the values while holding the lock means a setter that locks the list cannot
     * interleave with the first setup. Duplicate listeners are not checked, so registering one
     * twice gives two callbacks.
     */
    public void registerSettings(IKWebSettings webSettings, SettingsChangeListener listener) {
        synchronized (webSettingsList) {
            applySettings(webSettings);
            webSettingsList.add(webSettings);
        }
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Saves the ordinal, then each object gets shouldBlockImages(), which reads the mode back and
     * checks the current network.
     */
    @Override
    public void setBlockImageMode(BlockImageMode mode) {
        //BlockImageMode.Default/BlockImageMode.BlockImage/BlockImageMode.BlockImageMobileNet
        prefsEditor.putInt("load_images", mode.ordinal()).apply();
        for (IKWebSettings settings : webSettingsList) {
            settings.setBlockNetworkImage(shouldBlockImages());
        }
    }

    @Override
    public void setHomepageUrl(String homepage) {
        prefsEditor.putString("homepage_url", homepage).apply();
    }

    @Override
    public void setJavascriptEnabled(boolean flag) {
        prefsEditor.putBoolean("enable_javascript", flag).apply();
        for (IKWebSettings settings : webSettingsList) {
            settings.setJavaScriptEnabled(flag);
        }
    }

    @Override
    public boolean isJavascriptEnabled() {
        return prefs.getBoolean("enable_javascript", true);
    }

    @Override
    public boolean isTitleHighlight() {
        return prefs.getBoolean("title_highlight", false);
    }

    @Override
    public int getFontSize() {
        return prefs.getInt("font_size", 2);
    }

    @Override
    public void setUserAgent(int option) {
        prefsEditor.putInt("user_agent", option).apply();
        for (IKWebSettings settings : webSettingsList) {
            settings.setUserAgentString(userAgentFor(option));
        }
    }

    /**
     * Both removals go by identity, not equals(), and remove only the first match.
     */
    public void unregisterSettings(IKWebSettings webSettings, SettingsChangeListener listener) {
        synchronized (webSettingsList) {
            for (Iterator<IKWebSettings> iterator = webSettingsList.iterator(); iterator
                    .hasNext(); ) {
                if (iterator.next() == webSettings) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (listener != null) {
            synchronized (listeners) {
                for (Iterator<SettingsChangeListener> iterator = listeners.iterator(); iterator
                        .hasNext(); ) {
                    if (iterator.next() == listener) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empty values and any value not exactly 7 characters long are silently ignored. For example,
     * "#000000" is saved and passed to listeners, but "#000" does nothing.
     */
    @Override
    public void setWebPageColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            if (color.length() == 7) {
                prefsEditor.putString("web_page_color", color).apply();
                for (SettingsChangeListener item : listeners) {
                    item.onWebPageColorChanged(color);
                }
            }
        }
    }

    @Override
    public void setAcceptCookies(boolean flag) {
        prefsEditor.putBoolean("accept_cookies", flag).apply();
        for (IKWebSettings settings : webSettingsList) {
            settings.setAcceptCookie(flag);
        }
    }

    @Override
    public int getUserAgent() {
        return prefs.getInt("user_agent", 0);
    }

    /**
     * Recomputes from the stored value, so only mode 1 turns multiple windows on.
     */
    @Override
    public void setOpenLink(int mode) {
        prefsEditor.putInt("open_link", mode).apply();
        for (IKWebSettings settings : webSettingsList) {
            settings.setSupportMultipleWindows(isOpenLinkNewTab());
        }
    }

    @Override
    public void setRememberPasswords(boolean flag) {
        prefsEditor.putBoolean("remember_passwords", flag).apply();
        for (IKWebSettings settings : webSettingsList) {
            // A password is saved for an object only if the flag is on and that object is neither
            // private nor in global incognito mode.
            settings.setSavePassword(flag && !settings.isPrivateBrowsing() && !isIncognitoMode());
        }
    }

    /**
     * If no agent is cached yet, builds a throwaway WebView to read its agent, caches it and the
     * capped Chrome form, then destroys the view. If that fails or returns empty, the result is
     * null.
     */
    @Override
    public String getDefaultUserAgent() {
        if (defaultUserAgent == null) {
            try {
                WebView webView = new WebView(context);
                WebSettings webSettings = webView.getSettings();
                String userAgent = webSettings.getUserAgentString();
                if (!TextUtils.isEmpty(userAgent)) {
                    defaultUserAgent = userAgent;
                    chromeUserAgent = normalizeUserAgent(defaultUserAgent);
                }
                webView.destroy();
            } catch (Exception e) {
            }
        }
        return defaultUserAgent;
    }

    @Override
    public void setAccessLocation(int mode) {
        prefsEditor.putInt("access_location", mode).apply();
    }

    @Override
    public void setSaveFormData(boolean flag) {
        // isSaveFormData reads this same key, so the two must stay identical.
        prefsEditor.putBoolean("save_fromdata", flag).apply();
        for (IKWebSettings settings : webSettingsList) {
            settings.setSaveFormData(flag && !settings.isPrivateBrowsing() && !isIncognitoMode());
        }
    }

    /**
     * Returns the fourth resource entry only when the array has exactly four entries; otherwise it
     * returns an empty string.
     */
    @Override
    public String getCustomUserAgent() {
        String uaString = "";
        String[] uaStrings = resources
                .getStringArray(com.vs.browser.core.R.array.ua_value_array);
        if (uaStrings.length == 4) {
            uaString = uaStrings[3];
        }
        return uaString;
    }

    @Override
    public void setSslWarning(int mode) {
        prefsEditor.putInt("ssl_warning", mode).apply();
    }

    @Override
    public void setDoNotTrack(boolean flag) {
        prefsEditor.putBoolean("do_not_track", flag).apply();
    }

    /**
     * Notifies under the listeners lock, so registering or removing listeners waits until every
     * callback returns.
     */
    @Override
    public void setNightMode(boolean flag) {
        prefsEditor.putBoolean("night_mode", flag).apply();
        synchronized (listeners) {
            for (SettingsChangeListener item : listeners) {
                item.onNightModeChanged(flag);
            }
        }
    }

    @Override
    public boolean isAcceptCookies() {
        return prefs.getBoolean("accept_cookies", true);
    }

    @Override
    public void setAdBlock(boolean flag) {
        prefsEditor.putBoolean("ad_block", flag).apply();
    }

    @Override
    public boolean isRememberPasswords() {
        return prefs.getBoolean("remember_passwords", true);
    }

    @Override
    public void setPowerAdblock(boolean flag) {
        prefsEditor.putBoolean("power_adblock", flag).apply();
    }

    @Override
    public boolean isSaveFormData() {
        return prefs.getBoolean("save_fromdata", true);
    }

    @Override
    public void setAdBlockHint(boolean flag) {
        prefsEditor.putBoolean("ad_block_hint", flag).apply();
    }

    @Override
    public boolean isDoNotTrack() {
        return prefs.getBoolean("do_not_track", false);
    }

    /**
     * Reads the stored form data and password preferences once before the loop. When turning
     * incognito off, each object becomes non-private and gets those stored values back. When
     * turning it on, both are forced off.
     */
    @Override
    public void setIncognitoMode(boolean flag) {
        // form data and passwords are not saved while incognito
        prefsEditor.putBoolean("incognito_mode", flag).apply();
        boolean saveFormData = isSaveFormData();
        boolean rememberPasswords = isRememberPasswords();
        for (IKWebSettings settings : webSettingsList) {
            settings.setPrivateBrowsing(flag);
            if (flag) {
                settings.setSaveFormData(false);
                settings.setSavePassword(false);
            } else {
                settings.setSaveFormData(saveFormData);
                settings.setSavePassword(rememberPasswords);
            }
        }
    }

    @Override
    public boolean isNightMode() {
        return prefs.getBoolean("night_mode", false);
    }

    @Override
    public void setForceZoom(boolean flag) {
        prefsEditor.putBoolean("force_zoom", flag).apply();
    }

    @Override
    public boolean isAdBlock() {
        return prefs.getBoolean("ad_block", true);
    }

    @Override
    public void setPullRefresh(boolean flag) {
        prefsEditor.putBoolean("pull_refresh", flag).apply();
    }

    @Override
    public boolean isPowerAdblock() {
        return prefs.getBoolean("power_adblock", false);
    }

    @Override
    public void setThirdApp(boolean flag) {
        prefsEditor.putBoolean("third_app", flag).apply();
    }

    @Override
    public boolean isAdBlockHint() {
        return prefs.getBoolean("ad_block_hint", true);
    }

    @Override
    public long getAdBlockCount() {
        return prefs.getLong("ad_block_count", 0);
    }

    @Override
    public void setWebviewCache(boolean flag) {
        prefsEditor.putBoolean("webview_cache", flag).apply();
    }

    /**
     * Any stored number outside the enum ordinal range, such as 5, falls back to Default.
     */
    @Override
    public BlockImageMode getBlockImageMode() {
        int mode = prefs.getInt("load_images", BlockImageMode.Default.ordinal());
        if (mode >= BlockImageMode.Default.ordinal() && mode <= BlockImageMode.BlockImageMobileNet.ordinal()) {
            return BlockImageMode.values()[mode];
        } else {
            return BlockImageMode.Default;
        }
    }

    @Override
    public boolean isIncognitoMode() {
        return prefs.getBoolean("incognito_mode", false);
    }

    /**
     * A valid URL is normalized by formatUrl. Anything else, including the empty default, becomes
     * the new tab page URL.
     */
    @Override
    public String getHomepageUrl() {
        String homepage = prefs.getString("homepage_url", "");
        if (StringUtils.isUrl(homepage)) {
            homepage = StringUtils.formatUrl(homepage);
        } else if (!NativePageRegistry.NEW_TAB_URL.equals(homepage)) {
            homepage = NativePageRegistry.NEW_TAB_URL;
        }
        return homepage;
    }

    @Override
    public String getWebPageColor() {
        return prefs.getString("web_page_color", "#ffffff");
    }

    @Override
    public int getOpenLink() {
        // The default of 1 makes links open in a new tab.
        return prefs.getInt("open_link", 1);
    }

    @Override
    public boolean isForceZoom() {
        return prefs.getBoolean("force_zoom", false);
    }

    @Override
    public boolean isPullRefresh() {
        return prefs.getBoolean("pull_refresh", false);
    }

    @Override
    public int getAccessLocation() {
        return prefs.getInt("access_location", 0);
    }

    @Override
    public boolean isThirdApp() {
        return prefs.getBoolean("third_app", true);
    }

    @Override
    public int getSslWarning() {
        return prefs.getInt("ssl_warning", 1);
    }

    @Override
    public boolean isWebviewCache() {
        return prefs.getBoolean("webview_cache", false);
    }

    /**
     * Removes every key from the webconfig file. Registered settings objects are not re-applied,
     * so they keep their current values until the next setter call or registration.
     */
    @Override
    public void clear() {
        prefsEditor.clear().apply();
    }
}
