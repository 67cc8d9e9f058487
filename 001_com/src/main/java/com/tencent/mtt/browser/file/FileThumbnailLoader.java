package com.tencent.mtt.browser.file;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.tencent.common.data.filetype.DownloadFileTypeUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.browser.file.facade.IFileThumbnailLoader;
import com.tencent.mtt.uifw2.base.ui.widget.SizeHolder;

import java.io.File;

/**
 * Thumbnails of local files, cropped to the size asked: a picture scaled down, a frame of a video,
 * the icon of an app package. Other files have none (null).
 */
public class FileThumbnailLoader implements IFileThumbnailLoader {
    @Override
    @SuppressWarnings("deprecation")
    public Bitmap loadThumbnail(String path, SizeHolder size) {
        if (path == null || size == null || size.width <= 0 || size.height <= 0 || !new File(path).isFile()) {
            return null;
        }
        Bitmap source = null;
        switch (DownloadFileTypeUtils.getTypeByName(path)) {
            case DownloadFileTypeUtils.TYPE_IMAGE:
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = Math.max(1, Math.min(bounds.outWidth / size.width, bounds.outHeight / size.height));
                source = BitmapFactory.decodeFile(path, options);
                break;
            case DownloadFileTypeUtils.TYPE_VIDEO:
                source = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                break;
            case DownloadFileTypeUtils.TYPE_APK:
                PackageManager pm = ContextHolder.getAppContext().getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(path, 0);
                if (info != null && info.applicationInfo != null) {
                    ApplicationInfo app = info.applicationInfo;
                    app.sourceDir = path;
                    app.publicSourceDir = path;
                    source = BitmapUtils.drawableToBitmap(app.loadIcon(pm));
                }
                break;
            default:
                break;
        }
        return source == null ? null : ThumbnailUtils.extractThumbnail(source, size.width, size.height);
    }
}
