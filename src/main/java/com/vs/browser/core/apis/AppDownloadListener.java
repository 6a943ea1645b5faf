/*
 * Reports a download started by a page, with its URL, MIME type and length.
 */
package com.vs.browser.core.apis;

/**
 * 下载监听
 */
public interface AppDownloadListener {

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
