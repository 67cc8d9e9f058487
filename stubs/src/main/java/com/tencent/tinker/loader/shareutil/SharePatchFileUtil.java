package com.tencent.tinker.loader.shareutil;

import android.content.Context;

import com.tencent.common.utils.Md5Utils;

import java.io.File;

/** Stand-in for the hot-patch library's file helper (Tinker): where patches are kept. */
public class SharePatchFileUtil {
    public static File getPatchDirectory(Context context) {
        return new File(context.getApplicationInfo().dataDir, "tinker");
    }

    public static String getPatchVersionDirectory(String version) {
        if (version == null || version.length() < 8) {
            return null;
        }
        return "patch-" + version.substring(0, 8);
    }

    /** The file's MD5 in lower-case hex, or null when it cannot be read. */
    public static String getMD5(File file) {
        return Md5Utils.getMD5(file);
    }
}
