/*
 * Helpers for images held in the browser cache: copy one into the host's media directory and tell
 * the media scanner, find where that copy would be, read the cached bytes into memory, and shift a
 * point by a view's screen position. The copy and the lookup build the same file name: the cache
 * file name plus an extension taken from the URL, or "bmp" when there is none or it is longer than
 * four characters. Because of this, getMediaImagePath finds only the first, unnumbered copy.
 */
package com.tencent.mtt.businesscenter.page;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.cache.UrlCacheHelper;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PageUtils {
    /**
     * Returns null if the URL is null, no cache name exists, the cache file is missing or the copy
     * fails. Otherwise it returns the new file in the media directory.
     */
    public static File copyCachedImageToMedia(String imageUrl) {
        if (imageUrl == null) {
            return null;
        }
        LogUtils.d("PageUtils", "imageUrl=" + imageUrl);
        String fileName = UrlCacheHelper.getCacheFileName(imageUrl);
        LogUtils.d("PageUtils", "fileName=" + fileName);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File cacheFile = new File(FileUtils.getWebViewCacheDir(), fileName);
        if (!cacheFile.exists()) {
            return null;
        }
        File saveFile;
        UrlUtils.guessFileName(imageUrl, null, null);
        String fileExt = FileUtils.getFileExt(imageUrl);
        if (fileExt != null) {
            // "jpeg" has four characters and is kept, while a five-character extension such as
            // "image" becomes "bmp".
            if (fileExt.length() > 4) {
                fileExt = "bmp";
            }
        } else {
            fileExt = "bmp";
        }
        LogUtils.d("PageUtils", "md5Name is " + fileName);
        File mediaDir = QBContext.getInstance().getService(IHostFileServer.class).getMediaDir(2);
        saveFile = new File(mediaDir, fileName + "." + fileExt);
        // Append a counter until the name is free
        int i = 1;
        // If abc.png exists, the loop tries abc(1).png, then abc(2).png, and so on.
        while (saveFile.exists()) {
            saveFile = new File(QBContext.getInstance().getService(IHostFileServer.class).getMediaDir(2), fileName + "(" + i + ")." + fileExt);
            i++;
        }
        if (!FileUtils.copyFile(cacheFile.getAbsolutePath(), saveFile.getAbsolutePath())) {
            return null;
        }
        // Let the media scanner pick up the copied file
        Uri uri = Uri.parse("file://" + saveFile);
        ContextHolder.getAppContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        LogUtils.d("imagefile", saveFile.getPath() + " + " + saveFile.getName());
        return saveFile;
    }

    /**
     * Returns the path only when the unnumbered name from copyCachedImageToMedia exists, so a
     * numbered duplicate such as abc(1).png is never returned. It returns an empty string, never
     * null, on a miss.
     */
    public static String getMediaImagePath(String imageUrl) {
        if (imageUrl == null) {
            return "";
        }
        LogUtils.d("PageUtils", "imageUrl=" + imageUrl);
        String fileName = UrlCacheHelper.getCacheFileName(imageUrl);
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        UrlUtils.guessFileName(imageUrl, null, null);
        String fileExt = FileUtils.getFileExt(imageUrl);
        if (fileExt == null || fileExt.length() > 4) {
            fileExt = "bmp";
        }
        LogUtils.d("PageUtils", "md5Name is " + fileName);
        File target = new File(QBContext.getInstance().getService(IHostFileServer.class).getMediaDir(2), fileName + "." + fileExt);
        if (target.exists()) {
            return target.getAbsolutePath().toString();
        }
        return "";
    }

    /**
     * Returns null when there is no cache stream, when reading fails with an IOException, or when
     * an OutOfMemoryError occurs. Any other Throwable is rethrown after the stream is closed.
     */
    public static byte[] loadImageBytes(String imageUrl) {
        byte[] bytes = null;
        InputStream in = UrlCacheHelper.openCacheStream(imageUrl);
        if (in != null) {
            try {
                // Reads until the end of the stream; for an empty stream the result is a
                // zero-length array.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                bytes = out.toByteArray();
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            } catch (OutOfMemoryError e) {
                // The OutOfMemoryError is swallowed, so bytes stays null and callers cannot tell
                // this case apart from a cache miss.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            } catch (IOException e) {
                LogUtils.e("PageUtils", e);
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            } catch (Throwable t) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                throw t;
            }
        }
        return bytes;
    }

    /**
     * Returns null for a null point and the same Point object when the view is null. Otherwise it
     * returns a new Point, so a view at (10,20) on screen with pt (5,5) gives (15,25).
     */
    public static Point toScreenLocation(final View view, final Point pt) {
        LogUtils.d("PageUtils", "getLocationOnScreen");
        if (pt == null) {
            return null;
        }
        if (view == null) {
            return pt;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0] + pt.x, location[1] + pt.y);
    }
}
