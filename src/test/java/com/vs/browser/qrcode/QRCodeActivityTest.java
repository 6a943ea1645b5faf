/*
 * Checks the QR scanner screen without a camera: pictures picked from the album are decoded and
 * returned to the caller, or rejected with a toast, and the flashlight button follows the device's
 * flash feature. Test pictures are drawn into bitmaps, saved as PNG in the cache folder and
 * returned through receiveResult as a file uri, as a picker would. The LEGACY graphics mode is
 * needed for decoding files in this JVM.
 */
package com.vs.browser.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

// LEGACY: the native BitmapFactory.decodeFile needs --add-opens java.base/java.io, which the test JVM lacks.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class QRCodeActivityTest {

    @Test
    public void albumPictureOfQrCodeIsReturnedToCaller() throws Exception {
        // The scanner is started for a result, so its request code and intent can be taken from
        // the caller's shadow.
        Activity caller = Robolectric.setupActivity(Activity.class);
        QRCodeActivity.startActivity(caller);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.REQUEST_CODE_SCAN, started.requestCode);

        // Built from the caller's intent, so the activity sees the same extras as when started for
        // real.
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup().get();
        pickFromAlbum(activity, qrPng("https://example.com/qr?q=1"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The decoded text comes back in the SCAN_RESULT extra with RESULT_OK.
        assertEquals("https://example.com/qr?q=1", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void albumPictureWithoutCodeShowsInvalidImage() throws Exception {
        QRCodeActivity activity = Robolectric.setupActivity(QRCodeActivity.class);
        // A plain white 200 by 200 picture has no code to find; the activity must stay open and
        // show the invalid-image toast.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pickFromAlbum(activity, png(blank, "blank.png"));

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(ResourceIds.string.qr_code_image_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashlightButtonHiddenWithoutFlash() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The feature is read when the activity is created, so a new activity is set up after each
        // change.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        QRCodeActivity activity = Robolectric.setupActivity(QRCodeActivity.class);
        assertEquals(View.GONE, activity.findViewById(ResourceIds.id.flashlight).getVisibility());

        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        activity = Robolectric.setupActivity(QRCodeActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.id.flashlight).getVisibility());
    }

    /** Presses the album button and answers the picker with the given file. */
    private static void pickFromAlbum(QRCodeActivity activity, File picture) {
        // The album button must ask for any image through ACTION_GET_CONTENT before the result is
        // fed back.
        activity.findViewById(ResourceIds.id.open_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static File qrPng(String text) throws Exception {
        // Encodes the text as a 300 by 300 matrix; set modules become black pixels and the rest
        // white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return png(bitmap, "qr.png");
    }

    private static File png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect on the pixels written.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
