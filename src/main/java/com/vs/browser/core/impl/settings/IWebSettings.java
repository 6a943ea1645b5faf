/*
 * Defines the contract for browser page settings: mostly getter and setter pairs for stored
 * options, plus a few read-only values such as the default and custom user agents. Several options
 * are plain int codes rather than enums. PrefWebSettings implements it by storing values in
 * preferences and pushing changes into live page settings objects.
 */
package com.vs.browser.core.impl.settings;

public interface IWebSettings {
    /**
     * Stored by ordinal, so the constant order decides what saved numbers mean;
     * BlockImageMobileNet blocks images only while Wi-Fi is not connected.
     */
    public enum BlockImageMode {
        Default,
        BlockImage,
        BlockImageMobileNet,
    }

    boolean isJavascriptEnabled();

    void setJavascriptEnabled(boolean enabled);

    int getFontSize();

    void setFontSize(int size);

    boolean isTitleHighlight();

    /**
     * Index into the user agent option list; in PrefWebSettings, index 4 instead takes a custom
     * agent from the bookmark database.
     */
    int getUserAgent();

    void setUserAgent(int option);

    String getCustomUserAgent();

    BlockImageMode getBlockImageMode();

    /**
     * 图片开关
     *
     * @param mode 图片开关模式
     */
    void setBlockImageMode(BlockImageMode mode);

    String getHomepageUrl();

    void setHomepageUrl(String homepage);

    String getWebPageColor();

    void setWebPageColor(String color);

    /**
     * A value of 1 means links open in a new tab, which turns on multiple-window support.
     */
    int getOpenLink();

    void setOpenLink(int mode);

    boolean isAcceptCookies();

    /**
     * 接受cookie:true接受cookie,false不接受cookie
     *
     * @param flag true /false
     */
    void setAcceptCookies(boolean flag);

    boolean isForceZoom();

    void setForceZoom(boolean flag);

    boolean isRememberPasswords();

    void setRememberPasswords(boolean flag);

    boolean isPullRefresh();

    void setPullRefresh(boolean flag);

    boolean isSaveFormData();

    void setSaveFormData(boolean flag);

    int getAccessLocation();

    void setAccessLocation(int mode);

    boolean isThirdApp();

    void setThirdApp(boolean flag);

    int getSslWarning();

    void setSslWarning(int mode);

    String getDefaultUserAgent();

    boolean isAdBlock();

    void setAdBlock(boolean flag);

    boolean isPowerAdblock();

    void setPowerAdblock(boolean flag);

    boolean isAdBlockHint();

    void setAdBlockHint(boolean flag);

    long getAdBlockCount();

    void setAdBlockCount(long count);

    boolean isIncognitoMode();


    /**
     * 无痕浏览模式
     */
    void setIncognitoMode(boolean flag);

    boolean isNightMode();

    /**
     * 夜间模式
     */
    void setNightMode(boolean flag);

    boolean isWebviewCache();

    void setWebviewCache(boolean flag);

    /**
     * Erases every stored value, so getters fall back to their defaults.
     */
    void clear();

    boolean isDoNotTrack();

    void setDoNotTrack(boolean doNotTrack);
}
