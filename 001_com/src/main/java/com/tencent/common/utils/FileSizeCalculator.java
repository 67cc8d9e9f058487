package com.tencent.common.utils;

import java.io.File;

/** The size of a file, or of a folder with all it holds. */
public class FileSizeCalculator {
    public long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
