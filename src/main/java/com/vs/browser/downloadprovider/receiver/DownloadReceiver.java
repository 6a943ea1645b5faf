package com.vs.browser.downloadprovider.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.browser.downloadprovider.util.DownloadManagerUtils;
import com.vs.commontools.utils.NetUtils;

/**
 * Registered for CONNECTIVITY_ACTION by DownloadManagerUtils.init: when a network is connected
 * and auto-resume is on, the downloads that stopped with an error start again.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        if (NetUtils.isNetworkConnected(context) && AppSettings.getInstance().isAutoResumeEnabled()) {
            DownloadManagerUtils.restoreDownloads(context.getApplicationContext());
        }
    }
}
