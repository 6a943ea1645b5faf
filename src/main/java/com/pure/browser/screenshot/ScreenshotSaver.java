package com.pure.browser.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the stored screenshot (ScreenshotStore.bitmap) as a PNG file.
 */
public class ScreenshotSaver {

    private Activity mActivity;

    /**
     * Where save() writes the picture; missing folders are created.
     */
    public String filePath;

    public ScreenshotSaver(Activity activity) {
        mActivity = activity;
    }

    /**
     * Writes the picture and lets the media scanner add it to the gallery. False when there is
     * no picture or no path, or the file cannot be written.
     */
    public boolean save() {
        Bitmap bitmap = ScreenshotStore.getInstance().bitmap;
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        MediaScannerConnection.scanFile(mActivity, new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }
}
