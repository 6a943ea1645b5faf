/*
 * A launch screen that asks for storage and fine location permissions before handing its own
 * launch intent on to BrowserActivity. When every permission is already held, or the request is
 * granted, the browser starts and this activity finishes. When any permission is refused, a
 * non-cancelable dialog offers the app settings screen or ends the process.
 */
package com.vs.browser;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onbibi.browser.R;
import com.vs.commonview.permission.PermissionHelper;

import java.util.ArrayList;

/**
 * 主activity
 */
public class MainActivity extends AppCompatActivity {

    private static final String[] REQUEST_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private void checkPermission() {
        // Only the permissions still missing are requested. Request code 0 is checked again in
        // onRequestPermissionsResult.
        if (PermissionHelper.lacksPermissions(getApplicationContext(), REQUEST_PERMISSIONS)) {
            ArrayList<String> permissions = PermissionHelper.getMissingPermissions(getApplicationContext(), REQUEST_PERMISSIONS);
            if (!permissions.isEmpty()) {
                String[] reqs = new String[permissions.size()];
                permissions.toArray(reqs);
                ActivityCompat.requestPermissions(this, reqs,0);
                return;
            }
        }

        startBrowser();
    }

    private void showMissingPermissionDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.fv)
                .content(R.string.fw)
                .positiveText(R.string.jg)
                .negativeText(R.string.du)
                .cancelable(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            // 授权走起
                            PermissionHelper.openAppSettings(MainActivity.this);
                            dialog.dismiss();
                            MainActivity.this.finish();

                        } else if (which == DialogAction.NEGATIVE) {// 直接杀掉自己
                            dialog.dismiss();
                            // The negative choice ends the whole process, not just this activity.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                })
                .show();
    }

    private void startBrowser() {
        // The incoming intent is reused with only its target class switched, so its action, data
        // and extras reach the browser.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent(this, BrowserActivity.class);
        } else {
            intent.setClass(this, BrowserActivity.class);
        }

        startActivity(intent);
        // Finishing here keeps this screen out of the back stack behind the browser.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.ao);
        checkPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted: the browser starts. Refused: the dialog offers the app settings or exit.
        if (requestCode == 0 && PermissionHelper.allGranted(grantResults)) {
            startBrowser();
        } else {
            showMissingPermissionDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
