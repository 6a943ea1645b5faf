/*
 * Static lookups that each read one fact through a Context: this app's version from the package
 * manager, language and region from the resource configuration's locale, the theme preference,
 * whether another package is installed, and foreground and screen state from system services. No
 * state is kept between calls. The version lookups, the install check and the system-service
 * checks return a fallback of 0, "" or false instead of throwing when the lookup fails or the
 * service is missing.
 */
package com.vs.commontools.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import java.util.List;
import java.util.Locale;

/**
 * Facts about this app, other installed apps and the device state.
 */
public class AppInfoUtils {

    /**
     * Reads this app's own PackageInfo with no extra flags; any failure is printed and gives 0, so
     * callers cannot tell a failed lookup from a real version code of 0.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup as getVersionCode; a failure gives "", while a versionName left unset in the
     * package is returned as null.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static Locale getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Falls back to the default locale when the configuration carries none.
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * Whether the app's language is English.
     */
    public static boolean isEnglish(Context context) {
        // Compares only the language part, ignoring case, so "en" with any region, e.g. en-GB or
        // en-US, counts as English.
        return "en".equalsIgnoreCase(getLocale(context).getLanguage());
    }

    /**
     * Every region except mainland China counts as international.
     */
    public static boolean isInternational(Context context) {
        // Compares only the country part, so a locale with no country, e.g. plain "zh", has ""
        // here and counts as international.
        return !"CN".equalsIgnoreCase(getLocale(context).getCountry());
    }

    /**
     * Whether the chosen theme (pref "theme" in "uisettings", default "default") is the default one.
     */
    public static boolean isDefaultTheme(Context context) {
        String theme = context.getSharedPreferences("uisettings", Context.MODE_PRIVATE)
                .getString("theme", "default");
        // The comparison is case-sensitive, so a stored "Default" counts as a non-default theme.
        return "default".equals(theme);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException is caught; any other failure of the lookup reaches the
            // caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether this app's process is the one in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // This list can be null, which gives false rather than an exception.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process counts only when its name equals the package name, so other processes of
            // the app (e.g. "pkg:remote") are never matched, and only IMPORTANCE_FOREGROUND
            // counts, not merely visible.
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        }
        // isInteractive exists from API 20 (KITKAT_WATCH) on; older releases use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        }
        return pm.isScreenOn();
    }
}
