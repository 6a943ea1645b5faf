package com.vs.commontools.utils;

import android.content.Context;

/**
 * The app's FileProvider authority; the manifest's provider must declare the same one.
 */
public class ProviderAuthority {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
