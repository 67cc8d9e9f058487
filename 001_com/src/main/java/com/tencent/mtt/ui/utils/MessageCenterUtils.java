package com.tencent.mtt.ui.utils;

import android.content.Context;

import com.taf.JceStruct;
import com.taf.JceUtil;
import com.tencent.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The message centre's file cache: a folder under the app's files, Jce structs saved in it. */
public class MessageCenterUtils {
    static File sCacheDir;

    public static synchronized void init(Context context) {
        if (sCacheDir == null && context != null) {
            sCacheDir = new File(context.getFilesDir(), "mcenter");
            sCacheDir.mkdirs();
        }
    }

    /** The cache folder, ending with a separator. */
    public static synchronized String getCacheDir() {
        if (sCacheDir == null) {
            sCacheDir = new File(FileUtils.getDataDir(), "mcenter");
            sCacheDir.mkdirs();
        }
        return sCacheDir.getAbsolutePath() + File.separator;
    }

    public static boolean saveObject(String path, JceStruct struct) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(JceUtil.jce2Bytes(struct));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }
}
