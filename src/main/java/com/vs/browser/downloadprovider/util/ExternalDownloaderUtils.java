/*
 * Detects four known third-party download manager packages and sends a URL to one of them as an
 * ACTION_VIEW intent. hasExternalDownloader checks the packages only on its first call and caches
 * the results in static flags. openWithExternalDownloader reads those flags, so it must be called
 * after hasExternalDownloader; otherwise no target class is set.
 */
package com.vs.browser.downloadprovider.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vs.commontools.utils.AppInfoUtils;

/**
 * Helper class for open urls with third party download managers.
 */

public class ExternalDownloaderUtils {

    /**
     * Once true, the installed flags are never refreshed, so apps installed or removed later are
     * not noticed until the process restarts.
     */
    private static boolean checked = false;
    private static boolean admInstalled = false;
    private static boolean admPayInstalled = false;
    private static boolean idmInstalled = false;
    private static boolean idmPlusInstalled = false;

    public static boolean hasExternalDownloader(Context context) {
        if (!checked) {
            admInstalled = AppInfoUtils.isAppInstalled(context, "com.dv.adm");
            admPayInstalled = AppInfoUtils.isAppInstalled(context, "com.dv.adm.pay");
            idmInstalled = AppInfoUtils.isAppInstalled(context, "idm.internet.download.manager");
            idmPlusInstalled = AppInfoUtils.isAppInstalled(context, "idm.internet.download.manager.plus");
            checked = true;
        }
        return admInstalled || admPayInstalled || idmInstalled || idmPlusInstalled;
    }

    public static boolean openWithExternalDownloader(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Each setClassName replaces the one before it, so the first package is used only when
            // none of the three later ones is installed.
            if (admInstalled) {
                intent.setClassName("com.dv.adm", "com.dv.adm.AEditor");
            }
            if (admPayInstalled) {
                intent.setClassName("com.dv.adm.pay", "com.dv.adm.pay.AEditor");
            } else if (idmInstalled) {
                intent.setClassName("idm.internet.download.manager", "idm.internet.download.manager.Downloader");
            } else if (idmPlusInstalled) {
                intent.setClassName("idm.internet.download.manager.plus", "idm.internet.download.manager.Downloader");
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (!TextUtils.isEmpty(url)) intent.setData(Uri.parse(url));
            // Any launch failure, such as no matching activity, gives false so the caller can fall
            // back to the built-in download.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
