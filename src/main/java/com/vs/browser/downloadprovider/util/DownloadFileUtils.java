/*
 * Helpers for downloaded files: splitting out extensions, picking a free file name, choosing
 * icons, and opening files or media through ACTION_VIEW intents. The two free-name methods append
 * "(n)" to the base name until they find a path that does not exist, trying at most 99 numbers.
 * They return the given name unchanged if every candidate is taken or something throws.
 * showFileIcon and getFileIconRes sort extensions into the same groups case-insensitively: one
 * loads images or thumbnails into a view, the other just returns a drawable id.
 */
package com.vs.browser.downloadprovider.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.vs.browser.downloadprovider.DownloadResources;
import com.vs.browser.downloadprovider.DownloadService;
import com.vs.browser.downloadprovider.settings.AppSettings;
import com.vs.commontools.glidemodel.apkiconloader.ApkIcon;
import com.vs.commontools.utils.FileUtils;
import com.vs.commontools.utils.ImageLoader;
import com.vs.commontools.utils.ProviderAuthority;

import java.io.File;

/**
 * Utility functions for file manipulations.
 */

public class DownloadFileUtils {
    /**
     * 获取文件的后缀名
     *
     * @param path the full file path.
     * @return file extension
     */
    public static String getExtension(String path) {
        // The text after the last dot is returned. For example, "a.tar.gz" gives "gz". With no
        // dot, or a dot as the last character ("file."), the input is returned whole, and null or
        // "" comes back as is.
        String fileExtension = path;
        if (fileExtension != null && fileExtension.length() > 0) {
            int i = fileExtension.lastIndexOf('.');
            if (i > -1 && i < fileExtension.length() - 1) {
                fileExtension = fileExtension.substring(i + 1);
            }
        }
        return fileExtension;
    }

    /**
     * Rename the assignedFileName if there is a same one in the target path.
     *
     * @param targetPath       the save path.
     * @param assignedFileName the assigned file name chose by user.
     * @return the file name to save with
     */
    public static String getAvailableFileNameInDir(String targetPath, String assignedFileName) {
        String fileName = assignedFileName;
        try {
            // An empty folder or an empty name skips the check and returns the name untouched.
            if (!TextUtils.isEmpty(targetPath) && !TextUtils.isEmpty(fileName)) {
                if (!targetPath.endsWith("/")) {
                    targetPath = targetPath + "/";
                }
                String testPath = targetPath + fileName;
                File targetFile = new File(testPath);
                // The numbered search runs only when the plain name is taken.
                if (targetFile.exists()) {
                    String namePart = FileUtils.getNameWithoutExtension(fileName);
                    String extensionPart = FileUtils.getExtension(fileName);

                    String destFileName;
                    String destFilePath;
                    for (int i = 1; i < 100; i++) {
                        // With name part "report" and extension "pdf", this tries report(1).pdf up
                        // to report(99).pdf. The dot is added even when the extension part is
                        // empty.
                        destFileName = namePart + "(" + i + ")" + "." + extensionPart;
                        destFilePath = targetPath + destFileName;
                        if (!FileUtils.exists(destFilePath)) {
                            fileName = destFileName;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    public static void scanMediaFile(Context context, File toBeScanned) {
        try {
            // Asks the media scanner to index the file so that it shows up in media apps; failures
            // are only logged.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(toBeScanned));
            context.sendBroadcast(scanFileIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFile(Context context, String targetPath) {
        if (!TextUtils.isEmpty(targetPath)) {
            File targetFile = new File(targetPath);
            if (targetFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String ext = DownloadFileUtils.getExtension(targetPath);
                // The type comes from the extension alone. An unknown extension gives null, which
                // leaves the type unset in the intent.
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(context,
                            ProviderAuthority.getAuthority(context), targetFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, type);
                } else {
                    intent.setDataAndType(Uri.fromFile(targetFile), type);
                }
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A missing file shows a short toast, and an empty path does nothing at all.
                Toast.makeText(context,
                        context.getString(DownloadResources.StringRes.download_hint_file_not_exist),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void showFileIcon(Context context, String filePath,
                                    ImageView fileIconView) {
        String ext = getExtension(filePath);

        // APK, video and image files get loaded thumbnails with a type drawable as the
        // placeholder. The other groups get only their drawable, and anything unmatched gets the
        // unknown-file icon.
        if ("apk".equalsIgnoreCase(ext)) {
            // Show apk icon
            ImageLoader.load(context,
                    new ApkIcon(filePath),
                    DownloadResources.DrawableRes.ic_file_apk,
                    fileIconView);
        } else if ("avi".equalsIgnoreCase(ext)
                || "mp4".equalsIgnoreCase(ext)
                || "wmv".equalsIgnoreCase(ext)
                || "3gp".equalsIgnoreCase(ext)) {
            // Show video thumbnail.
            ImageLoader.load(context,
                    filePath,
                    DownloadResources.DrawableRes.ic_file_video,
                    fileIconView);
        } else if ("mp3".equalsIgnoreCase(ext)
                || "wav".equalsIgnoreCase(ext)
                || "amr".equalsIgnoreCase(ext)
                || "ape".equalsIgnoreCase(ext)) {
            ImageLoader.load(context, DownloadResources.DrawableRes.ic_file_music, fileIconView);
        } else if ("jpg".equalsIgnoreCase(ext)
                || "jpeg".equalsIgnoreCase(ext)
                || "png".equalsIgnoreCase(ext)
                || "gif".equalsIgnoreCase(ext)) {
            // Show image thumbnail
            ImageLoader.load(context,
                    filePath,
                    DownloadResources.DrawableRes.ic_file_pic,
                    fileIconView);
        } else if ("doc".equalsIgnoreCase(ext)
                || "txt".equalsIgnoreCase(ext)
                || "docx".equalsIgnoreCase(ext)) {
            ImageLoader.load(context, DownloadResources.DrawableRes.ic_file_doc, fileIconView);
        } else if ("rar".equalsIgnoreCase(ext)
                || "zip".equalsIgnoreCase(ext)) {
            ImageLoader.load(context, DownloadResources.DrawableRes.ic_file_zip, fileIconView);
        } else {
            ImageLoader.load(context, DownloadResources.DrawableRes.ic_file_unkown, fileIconView);
        }
    }

    public static void playMedia(Context context, String filePath, boolean isAudio) {
        try {
            if (!TextUtils.isEmpty(filePath)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only a broad audio or video type is set, not one derived from the extension.
                String type = isAudio ? "audio/*" : "video/*";
                Uri uri = Uri.parse(filePath);
                // A local file goes through the file provider, as openFile does.
                if (filePath.startsWith("/")) {
                    uri = FileProvider.getUriForFile(context, ProviderAuthority.getAuthority(context), new File(filePath));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setDataAndType(uri, type);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getFileIconRes(String fileName) {
        // Stays the unknown-file icon for an empty or null extension and for any extension outside
        // the groups below.
        int iconResId = DownloadResources.DrawableRes.ic_file_unkown;
        String ext = getExtension(fileName);
        if (!TextUtils.isEmpty(ext)) {
            if (ext.equalsIgnoreCase("apk")) {
                iconResId = DownloadResources.DrawableRes.ic_file_apk;
            } else if (ext.equalsIgnoreCase("avi")
                    || ext.equalsIgnoreCase("mp4")
                    || ext.equalsIgnoreCase("wmv")
                    || ext.equalsIgnoreCase("3gp")) {
                iconResId = DownloadResources.DrawableRes.ic_file_video;
            } else if (ext.equalsIgnoreCase("mp3")
                    || ext.equalsIgnoreCase("wav")
                    || ext.equalsIgnoreCase("amr")
                    || ext.equalsIgnoreCase("ape")) {
                iconResId = DownloadResources.DrawableRes.ic_file_music;
            } else if (ext.equalsIgnoreCase("jpg")
                    || ext.equalsIgnoreCase("jpeg")
                    || ext.equalsIgnoreCase("png")
                    || ext.equalsIgnoreCase("gif")) {
                iconResId = DownloadResources.DrawableRes.ic_file_pic;
            } else if (ext.equalsIgnoreCase("doc")
                    || ext.equalsIgnoreCase("txt")
                    || ext.equalsIgnoreCase("docx")) {
                iconResId = DownloadResources.DrawableRes.ic_file_doc;
            } else if (ext.equalsIgnoreCase("rar")
                    || ext.equalsIgnoreCase("zip")) {
                iconResId = DownloadResources.DrawableRes.ic_file_zip;
            }
        }
        return iconResId;
    }

    /**
     * Like getAvailableFileNameInDir, but the folder is always the save path from AppSettings.
     * This is the version DownloadTaskDialog uses.
     */
    public static String getAvailableFileNameInSavePath(String assignedFileName) {
        String fileName = assignedFileName;
        try {
            String targetPath = AppSettings.getInstance().getSavePath();
            if (!targetPath.endsWith("/")) {
                targetPath = targetPath + "/";
            }
            String testPath = targetPath + fileName;
            File targetFile = new File(testPath);
            // A name the service refuses is passed on as it is: "" or "." would name the folder.
            if (DownloadService.isPlainFileName(fileName) && targetFile.exists()) {
                String namePart = FileUtils.getNameWithoutExtension(fileName);
                String extensionPart = FileUtils.getExtension(fileName);

                String destFileName;
                String destFilePath;
                for (int i = 1; i < 100; i++) {
                    // An empty extension adds no dot, so "README" becomes "README(1)", while
                    // "a.zip" becomes "a(1).zip".
                    destFileName = namePart + "(" + i + ")" + (extensionPart.isEmpty() ? "" : "." + extensionPart);
                    destFilePath = targetPath + destFileName;
                    if (!FileUtils.exists(destFilePath)) {
                        fileName = destFileName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }
}
