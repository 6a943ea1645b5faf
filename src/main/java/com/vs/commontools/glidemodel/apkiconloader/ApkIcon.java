package com.vs.commontools.glidemodel.apkiconloader;

/**
 * Image model for {@link com.vs.commontools.utils.ImageLoader}: the icon of an APK file.
 */
public class ApkIcon {

    private final String mApkPath;

    public ApkIcon(String apkPath) {
        mApkPath = apkPath;
    }

    public String getApkPath() {
        return mApkPath;
    }
}
