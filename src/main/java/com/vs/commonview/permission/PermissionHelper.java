package com.vs.commonview.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.onbibi.browser.R;

import java.util.ArrayList;

/**
 * Runtime permission checks and the storage permission request and explanation.
 */
public class PermissionHelper {
    /** Request code of the storage permission request. */
    public static final int REQUEST_STORAGE = 2;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean lacksPermissions(Context context, String[] permissions) {
        return !getMissingPermissions(context, permissions).isEmpty();
    }

    public static ArrayList<String> getMissingPermissions(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static boolean allGranted(int[] grantResults) {
        // An interrupted request delivers no results: that is a refusal.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when storage may be written; otherwise asks for it with request code 2 and returns false.
     */
    public static boolean checkOrRequestStoragePermission(Activity activity) {
        ArrayList<String> missing = getMissingPermissions(activity, STORAGE_PERMISSIONS);
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_STORAGE);
        return false;
    }

    /**
     * Tells the user that storage access is needed, with a button to the app's settings page.
     */
    public static void showStoragePermissionDialog(final Activity activity, boolean night) {
        new AlertDialog.Builder(activity, night ? AlertDialog.THEME_DEVICE_DEFAULT_DARK
                : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.commonview_storage_permission_title)
                .setMessage(R.string.commonview_storage_permission_message)
                .setPositiveButton(R.string.commonview_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
