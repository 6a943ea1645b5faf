package com.vs.browser.core.impl.download;

import android.content.Context;
import android.webkit.CookieManager;

import com.vs.browser.core.BrowserCore;
import com.vs.browser.downloadprovider.DownloadTaskDialog;

/**
 * Hands a download started from a page to the download module, together with the page's cookie
 * for the URL so that the download is made in the same session.
 */
public class DownloadStarter {

    public static void startDownload(Context context, String url, String userAgent, String contentDisposition,
                                     String mimeType, long contentLength, String referer) {
        String cookie = CookieManager.getInstance().getCookie(url);
        boolean night = BrowserCore.getInstance().getSettings().isNightMode();
        new DownloadTaskDialog(context, night).handleDownload(url, userAgent, cookie, contentDisposition,
                mimeType, contentLength, referer);
    }
}
