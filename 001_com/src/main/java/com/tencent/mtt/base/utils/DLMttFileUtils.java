package com.tencent.mtt.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.common.utils.QSize;
import com.tencent.mtt.ContextHolder;

import java.io.File;

/** Icons of downloaded files. */
public class DLMttFileUtils {
    /** The square an icon of a download takes: 48dp. */
    public static QSize getDownloadFileTypeIconSize(Context context) {
        float d = context != null ? context.getResources().getDisplayMetrics().density : 1f;
        int px = Math.round(48 * d);
        return new QSize(px, px);
    }

    /** The icon of a downloaded apk, or null for other files. */
    public static Bitmap getDownloadTypeIcon(String fileName, String folderPath) {
        if (fileName == null || folderPath == null || !fileName.toLowerCase().endsWith(".apk")) {
            return null;
        }
        Drawable d = PackageUtils2.getApkIcon(ContextHolder.getAppContext(), new File(folderPath, fileName).getAbsolutePath());
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        QSize size = getDownloadFileTypeIconSize(ContextHolder.getAppContext());
        Bitmap b = Bitmap.createBitmap(size.mWidth, size.mHeight, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, size.mWidth, size.mHeight);
        d.draw(new Canvas(b));
        return b;
    }
}
