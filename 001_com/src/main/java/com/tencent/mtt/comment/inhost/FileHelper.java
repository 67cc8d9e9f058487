package com.tencent.mtt.comment.inhost;

import com.tencent.common.utils.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Files of the comment module: where it keeps its data, and reading a whole text file.
 */
public class FileHelper {
    public static File getDataDir() {
        return FileUtils.getDataDir();
    }

    /**
     * The file's text (UTF-8), or null when it is missing or unreadable.
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        ByteBuffer data = FileUtils.read(file);
        return data == null ? null : new String(data.array(), 0, data.position(), Charset.forName("UTF-8"));
    }
}
