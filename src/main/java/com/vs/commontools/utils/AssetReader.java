package com.vs.commontools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bundled assets and raw resources. Every reader returns null when the file cannot be read.
 */
public class AssetReader {

    /**
     * The whole asset at path (e.g. "theme/theme.dat") as UTF-8 text.
     */
    public static String read(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return readText(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap readBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The whole raw resource (R.raw.*) as UTF-8 text.
     */
    public static String readRawResource(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            return readText(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), "UTF-8");
    }
}
