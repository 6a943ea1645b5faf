/*
 * Each load records a fresh token for its view in a weak map, decodes on a three-thread pool, and
 * posts the result back to the main thread, where it is applied only if the view's token is still
 * the same. The target size is read from the view before the work starts and caps how large the
 * decoded bitmap gets. Decoding picks a path by model type and turns any exception or
 * out-of-memory error into null, which leaves the placeholder.
 */
package com.vs.commontools.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vs.commontools.glidemodel.apkiconloader.ApkIcon;
import com.vs.commontools.glidemodel.videocoverloader.VideoCoverModel;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images in ImageViews. A resource id is set at once. Other models are decoded on a
 * background thread while the placeholder shows, and the placeholder stays when that fails:
 * an {@link ApkIcon} gives the APK file's icon, a {@link VideoCoverModel} a frame of the video,
 * and a file path a sampled bitmap of the image (or a frame when the file is a video).
 * Call from the main thread.
 */
public class ImageLoader {

    /**
     * Fallback target edge in dp when neither the view nor its layout params give a positive size;
     * at density 2 this is 192 pixels.
     */
    private static final int DEFAULT_SIZE_DP = 96;

    /**
     * At most three decodes run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

    // The last request for each view, so a late result does not overwrite a newer one when a
    // list row is reused. Touched on the main thread only.
    private static final Map<ImageView, Object> sRequests = new WeakHashMap<>();

    public static void load(Context context, int resId, ImageView imageView) {
        // Recording the resId as the view's request makes a pending background load for the same
        // view no longer match, so its late result is dropped.
        sRequests.put(imageView, resId);
        imageView.setImageResource(resId);
    }

    public static void load(Context context, final Object model, int placeholderRes,
                            final ImageView imageView) {
        imageView.setImageResource(placeholderRes);
        // A new Object equals only itself, so two loads of the same model on one view still get
        // distinct tokens and only the latest applies.
        final Object request = new Object();
        sRequests.put(imageView, request);
        final Context appContext = context.getApplicationContext();
        // Read here, on the calling thread, before the task starts.
        final int size = getTargetSize(imageView);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = decode(appContext, model, size);
                // A failed decode posts nothing, so the placeholder set above stays.
                if (drawable == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check on the main thread, where sRequests is written: a later
                        // load for this view replaced the token, so this result is discarded.
                        if (sRequests.get(imageView) == request) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }

    private static int getTargetSize(ImageView imageView) {
        // A view not yet laid out has width and height 0, so the layout params are tried next;
        // MATCH_PARENT and WRAP_CONTENT are negative and fail the positive test.
        int size = Math.max(imageView.getWidth(), imageView.getHeight());
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (size <= 0 && params != null) {
            size = Math.max(params.width, params.height);
        }
        if (size <= 0) {
            // The product is truncated, not rounded.
            size = (int) (DEFAULT_SIZE_DP
                    * imageView.getResources().getDisplayMetrics().density);
        }
        return size;
    }

    private static Drawable decode(Context context, Object model, int size) {
        try {
            if (model instanceof ApkIcon) {
                // APK icons come back as the package manager loads them, with no scaling to size.
                return loadApkIcon(context, ((ApkIcon) model).getApkPath());
            }
            Bitmap bitmap = null;
            if (model instanceof VideoCoverModel) {
                bitmap = loadVideoFrame(((VideoCoverModel) model).getUrl(), size);
            } else if (model instanceof String) {
                // A string is tried as an image first; when its bounds cannot be read, e.g. for a
                // video file or a URL, it is tried as a video.
                bitmap = decodeSampledBitmap((String) model, size);
                if (bitmap == null) {
                    bitmap = loadVideoFrame((String) model, size);
                }
            }
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static Drawable loadApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Parses the APK file without installing it; an unreadable or non-APK file gives null.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // Without these the icon would be looked up in an installed package.
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        return appInfo.loadIcon(pm);
    }

    private static Bitmap decodeSampledBitmap(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds are not positive when the file cannot be decoded as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size while both halved sides stay at least size: 4000x3000 with size
        // 300 passes at 2, 4 and 8, stops before 16 (250 < 300), and decodes about 500x375.
        while (options.outWidth / (sampleSize * 2) >= size
                && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap loadVideoFrame(String url, int size) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network URLs use the overload with a headers map; any other string is treated as a
            // local path.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // The no-argument call returns a representative frame, which may be null; scaleDown
            // handles that.
            return scaleDown(retriever.getFrameAtTime(), size);
        } finally {
            try {
                // Releasing in finally frees the retriever even when setDataSource throws, and a
                // failure here is swallowed so it cannot replace the result or the original
                // exception.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static Bitmap scaleDown(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap whose longer side already fits is returned unchanged.
        if (Math.max(width, height) <= size) {
            return bitmap;
        }
        // Scales the longer side to exactly size, keeping the aspect ratio: 1920x1080 with size
        // 300 gives 0.15625, so 300x169; the max with 1 keeps a very thin frame from getting a
        // zero side.
        float scale = size / (float) Math.max(width, height);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)),
                true);
        // createScaledBitmap can hand back the same bitmap, so the source is recycled only when a
        // new one was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
