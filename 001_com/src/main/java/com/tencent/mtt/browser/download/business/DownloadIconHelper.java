/*
 * Finds and stores small icon bitmaps for downloads. saveIconFromUrl takes the bitmap from the
 * image cache when it is present. Otherwise it fetches the image with a PictureTask, whose
 * callback stores the bytes in the cache, decodes them back as a bitmap and hands it to
 * scaleAndSaveIcon. getDownloadIcon reads cached icons at the same target size that scaling uses.
 */
package com.tencent.mtt.browser.download.business;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.imagecache.QImage;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.QSize;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.browser.download.engine.DownloadTask;

import java.io.File;

public class DownloadIconHelper {
    public static void saveIconFromUrl(final String iconUrl, final String fileName, final String folderPath) {
        if (TextUtils.isEmpty(iconUrl) || iconUrl.startsWith("file://"))
            return;

        ImageCacheManager icm = ImageCacheManager.getInstance();
        QImage image = icm.get(iconUrl);
        Bitmap iconImage = null;
        if (image != null)
            iconImage = image.getBitmap();

        if (iconImage != null) {
            // A cached bitmap is saved at its own size, without the scaling done on the fetch
            // path.
            saveIconImage(fileName, folderPath, iconImage);
        } else {
            TaskCallback callBack = new TaskCallback() {
                @Override
                public void onTaskCompleted(Task t) {
                    super.onTaskCompleted(t);
                    cacheAndSaveIcon(fileName, folderPath, ((PictureTask) t).getResponseData(), iconUrl);
                }

                @Override
                public void onTaskFailed(Task t) {
                    super.onTaskFailed(t);
                    // On failure no bytes are passed, so cacheAndSaveIcon does nothing.
                    cacheAndSaveIcon(fileName, folderPath, null, iconUrl);
                }
            };
            PictureTask pictureTask = new PictureTask(iconUrl, callBack, false, null, (byte) 0);
            TaskScheduler.getInstance().addTask(pictureTask);
        }

    }

    static void cacheAndSaveIcon(final String fileName, final String folderPath, final byte[] data, String iconUrl) {
        if (data != null) {
            ImageCacheManager icm = ImageCacheManager.getInstance();
            // The bytes are stored first so that the following get decodes them through the cache;
            // if no bitmap comes back, nothing is saved.
            icm.put(iconUrl, data);
            QImage image = icm.get(iconUrl);
            Bitmap iconImage = null;
            if (image != null)
                iconImage = image.getBitmap();
            if (iconImage != null) {
                scaleAndSaveIcon(iconImage, fileName, folderPath);
            }
        }
    }

    public static Bitmap getDownloadIcon(DownloadTask task) {
        Bitmap mFileIcon = null;
        try {
            String iconUrl = task.getIconUrl();
            // A value of "0" is treated the same as no icon URL.
            if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals("0")) {
                ImageCacheManager icm = ImageCacheManager.getInstance();
                try {
                    QSize iconSize = DLMttFileUtils.getDownloadFileTypeIconSize(ContextHolder.getAppContext());
                    QImage image = icm.get(iconUrl, iconSize.mWidth, iconSize.mHeight);
                    if (image != null)
                        mFileIcon = image.getBitmap();

                    if (mFileIcon != null)
                        return mFileIcon;
                } catch (OutOfMemoryError e) {
                    // Running out of memory while decoding returns null here and skips the apk
                    // fallback below.
                    return mFileIcon;
                }
            }

            // Only apk files fall back to an icon built from the file name and folder; other types
            // with no cached icon end with null.
            if (task.isApkFile()) {
                try {
                    return DLMttFileUtils.getDownloadTypeIcon(task.getFileName(),
                            task.getFileFolderPath());
                } catch (OutOfMemoryError e) {
                }
            }
        } catch (IncompatibleClassChangeError e) {
        }

        return null;
    }

    public static Bitmap scaleAndSaveIcon(Bitmap orgImage, String fileName, String folderPath) {
        QSize iconSize = DLMttFileUtils.getDownloadFileTypeIconSize(ContextHolder.getAppContext());
        Bitmap iconImage = orgImage;
        // Only a bitmap whose width or height differs from the target is scaled and written; one
        // already at the target size is returned as is without being saved.
        if (iconImage != null && (iconImage.getWidth() != iconSize.mWidth || iconImage.getHeight() != iconSize.mHeight)) {
            try {
                // If scaling runs out of memory, iconImage still holds the original, so the
                // unscaled bitmap is saved and returned.
                iconImage = Bitmap.createScaledBitmap(iconImage, iconSize.mWidth,
                        iconSize.mHeight, true);
            } catch (OutOfMemoryError e) {
            }

            if (iconImage != null) {
                saveIconImage(fileName, folderPath, iconImage);
            }
        }

        return iconImage;
    }

    static void saveIconImage(String fileName, String folderPath, Bitmap iconImage) {
        if (!TextUtils.isEmpty(fileName) && iconImage != null) {
            // The icon sits next to the download under a dot-prefixed name: for fileName "app.apk"
            // it is ".app.apk.png.icon" inside folderPath.
            File file = new File(folderPath, "." + fileName + ".png.icon");
            FileUtils.saveImage(file, iconImage);
        }
    }
}
