package com.tencent.mtt.video.browser.export.db;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Video cover images, one file per cover URL under the app's files.
 */
public class VideoFileUtils {

    public static File getVideoPicRootDir() {
        File dir = new File(ContextHolder.getAppContext().getFilesDir(), "video_pic");
        dir.mkdirs();
        return dir;
    }

    private static File getPicFile(String url) {
        return new File(getVideoPicRootDir(), Md5Utils.getMD5(url));
    }

    /** The stored image, or null; deleteAfterLoad removes the file once read. */
    public static byte[] loadVideoPicFromDisk(String url, boolean deleteAfterLoad) {
        File file = getPicFile(url);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (deleteAfterLoad) {
                file.delete();
            }
        }
    }

    public static boolean saveVideoPicFile(String url, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getPicFile(url));
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
