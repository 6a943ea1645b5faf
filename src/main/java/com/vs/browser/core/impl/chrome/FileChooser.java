/*
 * Turns a WebView file-upload request into an Android picker activity and routes the picked or
 * captured file back to the page. showFileChooser (multi-URI callback) and showAcceptTypeChooser
 * (single-URI callback) each check storage permission, store their callback, and read the MIME
 * type and capture hint. They then build a capture intent, a typed GET_CONTENT intent or a
 * combined chooser, and start it under REQUEST_FILE_CHOOSER. The hosting activity must pass the
 * result to onActivityResult, which picks a URI from the returned intent or from the camera file
 * that createCameraIntent prepared, hands it to the stored callback and marks the instance
 * handled. cameraFilePath and cameraUri are shared between intent creation and result handling, so
 * the result has to reach the same instance that launched the picker.
 */
package com.vs.browser.core.impl.chrome;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.io.File;

import com.vs.browser.core.R;
import com.vs.commontools.utils.ProviderAuthority;
import com.vs.commonview.permission.PermissionHelper;

/**
 * Holds the state of one upload request from the moment a picker is launched until its result is
 * delivered.
 */
public class FileChooser
{
    /**
     * Request code of the chooser; the activity hands the result back to onActivityResult.
     */
    public static final int REQUEST_FILE_CHOOSER = 11;

    private Activity activity;
    /**
     * Set by showAcceptTypeChooser. Once it is non-null, later showAcceptTypeChooser calls on this
     * instance return without launching anything.
     */
    private ValueCallback<Uri> singleFileCallback;
    /**
     * Set by showFileChooser. Once it is non-null, later showFileChooser calls on this instance
     * return without launching anything.
     */
    private ValueCallback<Uri[]> multiFileCallback;
    /**
     * Absolute path of the JPEG the camera intent writes to, under DCIM/browser-photos.
     * onActivityResult uses it to recognise a camera capture.
     */
    private String cameraFilePath;
    /**
     * MediaStore row created for cameraFilePath. It is returned to the page when the camera
     * answers OK with no intent.
     */
    private Uri cameraUri = null;
    /**
     * True while the generic content chooser, launched after an ActivityNotFoundException, is
     * pending.
     */
    private boolean usingFallback;
    /**
     * Set once onActivityResult has delivered a result. The owner checks it so the callback is not
     * answered twice.
     */
    private boolean handled;

    public FileChooser(Activity activity) {
        this.activity = activity;
    }

    private Intent createTypeIntent(String mimeType)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        return intent;
    }

    /**
     * Wraps extra intents in a system chooser titled with the choose_upload string. Callers add
     * the main EXTRA_INTENT afterwards, so the extras appear as further choices beside it.
     */
    private Intent createChooserIntent(Intent... intents)
    {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, activity.getResources().getString(R.string.choose_upload));
        return chooser;
    }

    /**
     * Starts the intent for REQUEST_FILE_CHOOSER. If no activity can handle it, it retries once
     * with the all-types chooser from createContentIntent; if that also fails, nothing is
     * launched.
     */
    private void launchIntent(Intent intent)
    {
        try {
            this.activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            try {
                // The flag is set before the retry so onActivityResult knows the pending result
                // came from the fallback.
                usingFallback = true;
                activity.startActivityForResult(createContentIntent(), REQUEST_FILE_CHOOSER);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }

    private Intent createContentIntent()
    {
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("*/*");
        Intent[] extraIntents = { createCameraIntent(), createVideoIntent() };
        Intent chooserIntent = createChooserIntent(extraIntents);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
        return chooserIntent;
    }

    /**
     * Prepares an image-capture intent whose output goes to a new file, creating the directory on
     * demand. It records the path and MediaStore URI for onActivityResult.
     */
    private Intent createCameraIntent()
    {
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String externalPath = Environment.getExternalStorageDirectory().getPath();
        File dcimDir = new File(externalPath + "/" + Environment.DIRECTORY_DCIM);
        File photoDir = new File(dcimDir.getAbsolutePath() + File.separator + "browser-photos");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        // The file is named by the current time in milliseconds, so each capture gets a fresh path
        // in the directory.
        cameraFilePath = photoDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues(1);
        // The row's DATA column holds cameraFilePath, and the content URI of the inserted row
        // becomes the camera's EXTRA_OUTPUT.
        values.put(MediaStore.Images.Media.DATA, cameraFilePath);
        try {
            Uri capturedImageUri = activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            cameraUri = capturedImageUri;
            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    capturedImageUri);
        } catch (Exception e) {
            // If the insert throws, the intent is still returned, but without EXTRA_OUTPUT, and
            // cameraUri keeps its previous value.
            e.printStackTrace();
        }
        return photoCaptureIntent;
    }

    private Intent createVideoIntent()
    {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createAudioIntent()
    {
        return new Intent(
                MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Returns true when write access to external storage is already held or the OS is below 6.0.
     * Otherwise it requests access under PermissionHelper.REQUEST_STORAGE and returns false, so
     * the caller answers the page with null and the user has to retry after granting. Any
     * exception also yields false.
     */
    private boolean checkStoragePermission()
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Okay, we run on 6.0 or higher, do the extra checks
                int write = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (write != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PermissionHelper.REQUEST_STORAGE);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * Resolves the picked or captured file and delivers it to the stored callback. The single
     * callback receives the URI or null; the multi callback receives a one-element array or an
     * empty one. A call with RESULT_CANCELED and a null intent is how the owner cancels a pending
     * request.
     */
    @SuppressWarnings({ "deprecation", "unused" })
    public void onActivityResult(int resultCode, Intent intent)
    {
        if (resultCode == Activity.RESULT_CANCELED && usingFallback) {
            // A cancelled fallback chooser still answers the page below, with no file.
            usingFallback = false;
        }
        try {
            Uri result = null;
            // Only a successful result that carries an intent can hold a picked content URI.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            // When there is no data URI but a camera path is pending, a FileProvider URI for the
            // camera file is built. It is kept only when the result was OK with a non-null intent;
            // otherwise it is cleared again.
            if (result == null && !TextUtils.isEmpty(cameraFilePath)) { // Try to use captured image if any
                File cameraFile = new File(cameraFilePath);
                result = FileProvider.getUriForFile(activity, ProviderAuthority.getAuthority(activity), cameraFile);
                if (intent == null || resultCode != Activity.RESULT_OK) {
                    result = null;
                }
            }

            // A camera that writes to EXTRA_OUTPUT may return OK with no intent. In that case the
            // MediaStore URI is used, but only if the file exists on disk.
            if (result == null && intent == null && resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(cameraFilePath)) {
                File cameraFile = new File(cameraFilePath);
                if (cameraFile.exists()) {
                    result = cameraUri;
                    // Force a media scan to show new filename in gallery
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            // The single-URI callback takes precedence if both callbacks happen to be set.
            if (singleFileCallback != null) {
                singleFileCallback.onReceiveValue(result);
            } else if (multiFileCallback != null) {
                if (result != null) {
                    multiFileCallback.onReceiveValue(new Uri[] { result });
                } else {
                    multiFileCallback.onReceiveValue(new Uri[0]);
                }
            }
            // An exception skips this line, so handled stays false and the owner's
            // cancelFileChooser can still answer the callback.
            handled = true;
            usingFallback = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles requests on Lollipop and later; below API 21 it returns without answering the
     * callback. Without storage permission the callback gets null at once. Otherwise it stores the
     * callback and dispatches on the first accept type and an optional capture hint.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams fileChooserParams)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!checkStoragePermission()) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            return;
        }
        String capture = "";
        if (multiFileCallback != null) {
            return;
        }
        if (fileChooserParams == null) {
            return;
        }
        multiFileCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String acceptType = acceptTypes[0];
        // An accept list of exactly two entries whose first is the literal "capture" sets capture
        // to the second entry.
        if (fileChooserParams.getAcceptTypes().length == 2) {
            if ("capture".equals(fileChooserParams.getAcceptTypes()[0])) {
                capture = fileChooserParams.getAcceptTypes()[1];
            }
        }
        // Cleared so that a path from an earlier capture is never taken for this result. Only the
        // branches that call createCameraIntent set it again.
        cameraFilePath = null;
        // Each MIME family gets one of three shapes: capture only, typed picker only, or a chooser
        // with the typed picker as main intent and the capture intent as an extra.
        if (acceptType.equals("image/*")) {
            if (capture.equals("camera")) {
                // Only camera
                launchIntent(createCameraIntent());
            } else if (capture.equals("filesystem")) {
                // Only fileSystem
                launchIntent(createTypeIntent("image/*"));
            } else {
                // Both
                Intent cameraIntent = createCameraIntent();
                Intent contentSelectionIntent = createTypeIntent("image/*");
                Intent[] intentArray = { cameraIntent };
                Intent chooserIntent = createChooserIntent(intentArray);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                launchIntent(chooserIntent);
            }
        } else if (acceptType.equals("video/*")) {
            if (capture.equals("camcorder")) {
                // Only camcorder
                launchIntent(createVideoIntent());
            } else if (capture.equals("filesystem")) {
                // Only fileSystem
                launchIntent(createTypeIntent("video/*"));
            } else {
                // Both
                Intent videoCaptureIntent = createVideoIntent();
                Intent contentSelectionIntent = createTypeIntent("video/*");
                Intent[] intentArray = { videoCaptureIntent };
                Intent chooserIntent = createChooserIntent(intentArray);
                chooserIntent.putExtra(Intent.EXTRA_INTENT,
                        contentSelectionIntent);
                launchIntent(chooserIntent);
            }
        } else if (acceptType.equals("audio/*")) {
            if (capture.equals("microphone")) {
                // Only microphone
                launchIntent(createAudioIntent());
            } else if (capture.equals("filesystem")) {
                // Only fileSystem
                launchIntent(createTypeIntent("audio/*"));
            } else {
                // Both
                Intent audioCaptureIntent = createAudioIntent();
                Intent contentSelectionIntent = createTypeIntent("audio/*");
                Intent[] intentArray = { audioCaptureIntent };
                Intent chooserIntent = createChooserIntent(intentArray);
                chooserIntent.putExtra(Intent.EXTRA_INTENT,
                        contentSelectionIntent);
                launchIntent(chooserIntent);
            }
        } else {
            // Any other type, e.g. application/pdf, gets the all-types chooser with camera and
            // video extras.
            launchIntent(createContentIntent());
        }
    }

    public void showAcceptTypeChooser(ValueCallback<Uri> uploadFile, String acceptType)
    {
        if (!checkStoragePermission()) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
            }
            return;
        }
        if (singleFileCallback != null) {
            return;
        }
        singleFileCallback = uploadFile;
        String[] acceptTypes = acceptType.split(";");
        String mimeType = acceptTypes[0];
        String capture = "";
        for (String itemType : acceptTypes) {
            // Parts without exactly one '=' or with a different key are ignored; the last capture=
            // part wins.
            String[] keyValue = itemType.split("=");
            if (keyValue.length == 2 && "capture".equals(keyValue[0])) {
                capture = keyValue[1];
            }
        }
        cameraFilePath = null;
        if (mimeType.equals("image/*")) {
            if (capture.equals("camera")) {
                // Only camera
                launchIntent(createCameraIntent());
            } else if (capture.equals("filesystem")) {
                // Only fileSystem
                launchIntent(createTypeIntent("image/*"));
            } else {
                // Both
                Intent cameraIntent = createCameraIntent();
                Intent contentSelectionIntent = createTypeIntent("image/*");
                Intent[] intentArray = { cameraIntent };
                Intent chooserIntent = createChooserIntent(intentArray);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                launchIntent(chooserIntent);
            }
        } else if (mimeType.equals("video/*")) {
            if (capture.equals("camcorder")) {
                // Only camcorder
                launchIntent(createVideoIntent());
            } else if (capture.equals("filesystem")) {
                // Only fileSystem
                launchIntent(createTypeIntent("video/*"));
            } else {
                // Both
                Intent videoCaptureIntent = createVideoIntent();
                Intent contentSelectionIntent = createTypeIntent("video/*");
                Intent[] intentArray = { videoCaptureIntent };
                Intent chooserIntent = createChooserIntent(intentArray);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                launchIntent(chooserIntent);
            }
        } else if (mimeType.equals("audio/*")) {
            if (capture.equals("microphone")) {
                // Only microphone
                launchIntent(createAudioIntent());
            } else if (capture.equals("filesystem")) {
                // Only fileSystem
                launchIntent(createTypeIntent("audio/*"));
            } else {
                // Both
                Intent audioCaptureIntent = createAudioIntent();
                Intent contentSelectionIntent = createTypeIntent("audio/*");
                Intent[] intentArray = { audioCaptureIntent };
                Intent chooserIntent = createChooserIntent(intentArray);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                launchIntent(chooserIntent);
            }
        } else {
            launchIntent(createContentIntent());
        }
    }

    /**
     * True after onActivityResult has delivered a result to the callback.
     */
    public boolean isHandled()
    {
        return handled;
    }
}
