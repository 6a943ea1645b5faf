/*
 * Reads and opens the system's handling of https links for browsers, with no shared state between
 * its static methods. One intent builder (VIEW with the DEFAULT and BROWSABLE categories on a
 * fixed https URL) is used both to ask the package manager which package is the default handler
 * and to open the system resolver. getDefaultBrowserPackage feeds isThisAppDefaultBrowser and
 * containsDefaultBrowser. The other methods start a system screen or this app's instruction
 * activity, and exceptions from starting activities are caught.
 */
package com.vs.browser.settings.defaultbrowser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.vs.commontools.log.Logger;
import com.vs.commontools.utils.ThreadUtils;

import java.util.List;

public class DefaultBrowserHelper {

    /**
     * A new intent is built on each call, so callers can add extras or a component without
     * affecting other callers.
     */
    private static Intent createBrowserIntent() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(Uri.parse("https://browser.example"), null); // 设置为 https 默认浏览器
        return intent;
    }

    public static void openDefaultBrowserChooser(Activity activity) {
        try {
            final Intent intent = createBrowserIntent();
            // 拉起系统的选择浏览器弹出框，方便用户去修改默认浏览器
            intent.putExtra("set_browser_congratulation", "set_browser_congratulation");
            // The intent is aimed at the platform's internal resolver activity instead of being
            // routed by the system. If that component cannot be started, the exception is caught
            // below and only printed.
            intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开指定应用的系统详情页，方便用户手动删除默认浏览器
     * 
     * @param context
     */
    public static void openAppDetailsSettings(Context context, String pkgName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a URI of the form package:com.example.app, which is the data the app-details
            // settings action reads to pick the app.
            Uri uri = Uri.fromParts("package", pkgName, null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * 是否包含默认浏览器标识
     * 
     * @param context
     * @return
     */
    public static boolean containsDefaultBrowser(Context context) {
        // Returns true only when the resolved default package also appears among the activities
        // that handle the browser intent. If no default could be resolved, the name is the empty
        // string, nothing matches, and the result is false.
        PackageManager pm = context.getPackageManager();
        String defaultBrowserPkgName = getDefaultBrowserPackage(context);
        Logger.debug("defaultBrowserPkgName = %s", defaultBrowserPkgName);
        try {
            Intent intent = createBrowserIntent();
            // With flags 0 the query lists every handler, unlike the MATCH_DEFAULT_ONLY resolve
            // used to find the default package.
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo info : infos) {
                Logger.debug("info appName = %s, pkgName= %s", info.loadLabel(pm).toString(),
                        info.activityInfo.packageName);
                if (defaultBrowserPkgName.equals(info.activityInfo.packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception, for example while loading a label, stops the scan and falls through
            // to false.
            e.printStackTrace();
        }

        return false;
    }
    /**
     * 延迟100毫秒后，打开默认浏览器设置页面
     * @param activity
     */
    public static void launchDefaultBrowserPageDelayed(final Activity activity) {

        // Starts the instruction screen 100 ms later, using the activity captured by the Runnable
        // as the context.
        ThreadUtils.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(activity, DefaultBrowserActivity.class);
                activity.startActivity(intent);
            }
        }, 100);
    }

    public static boolean isThisAppDefaultBrowser(Context context) {
        String defaultBrowserPkgName = getDefaultBrowserPackage(context);
        String thisAppPkgName = context.getPackageName();
        // An empty default name never equals a real package name, so a failed resolve gives false
        // here.
        return defaultBrowserPkgName.equals(thisAppPkgName);
    }

    public static String getDefaultBrowserPackage(Context context) {
        // Starts as the empty string, so any failure, including a null ResolveInfo that throws on
        // access, returns "" rather than null. Callers call equals on the result without a null
        // check.
        String packageName = "";
        try {
            PackageManager pm = context.getPackageManager();
            ResolveInfo resolveInfo = pm.resolveActivity(createBrowserIntent(),
                    PackageManager.MATCH_DEFAULT_ONLY);
            packageName = resolveInfo.activityInfo.packageName;
        } catch (Exception e) {
        }
        return packageName;
    }
}
