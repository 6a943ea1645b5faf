package com.vs.browser.core.impl.menu;

/**
 * What was long-pressed on a page: a link (kind 0) or an image (kind 1), with the page it is on.
 */
public class ContextMenuData {
    private int mKind;
    private String mPageUrl;
    private String mLinkUrl;
    private String mImageSrc;

    public static ContextMenuData create(int kind, String pageUrl, String linkUrl, String title, String extra,
                                         String imageSrc, String imageTitle) {
        ContextMenuData data = new ContextMenuData();
        data.mKind = kind;
        data.mPageUrl = pageUrl;
        data.mLinkUrl = linkUrl;
        data.mImageSrc = imageSrc;
        return data;
    }

    public int getKind() {
        return mKind;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String getImageSrc() {
        return mImageSrc;
    }
}
